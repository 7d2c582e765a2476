/*
 * Preference page with one radio group of five ORBs, backed by the plugin's preference store. GRID
 * lays out the field editor, and init needs no workbench state.
 */
package org.cyvero.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.cyvero.CyveRoPlugin;

/**
 * Chooses the ORB that CyveRoPlugin.getCurrentORB reads from the "orblife.orb" preference.
 */
public class ORBPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public ORBPreferencePage() {
		super(GRID);
		setPreferenceStore(CyveRoPlugin.getDefault().getPreferenceStore());
		setDescription("The ORB that generated CORBA clients are set up for.");
	}

	public void createFieldEditors() {
		// Each stored value equals the name one factory gives its ORBImpl, e.g. "javaidl" for
		// JavaIDLFactory; the first entry of each pair is only the label shown.
		addField(new RadioGroupFieldEditor("orblife.orb", "ORB:", 1, new String[][] {
			{ "JacORB", "jacorb" },
			{ "VisiBroker", "visibroker" },
			{ "OpenORB", "openorb" },
			{ "Orbix", "orbix" },
			{ "Java IDL", "javaidl" } }, getFieldEditorParent()));
	}

	public void init(IWorkbench workbench) {
	}
}
