package org.cyvero.editors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Holds the SWT colours of the IDL labels, read from the preference store, until dispose.
 */
public class IDLColorManager {
	private IPreferenceStore store;
	private Map<RGB, Color> colors = new HashMap<RGB, Color>();

	public IDLColorManager(IPreferenceStore store) {
		this.store = store;
	}

	public void dispose() {
		for (Color color : colors.values()) {
			color.dispose();
		}
		colors.clear();
	}
}
