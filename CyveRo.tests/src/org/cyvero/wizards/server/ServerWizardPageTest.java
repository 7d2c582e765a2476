package org.cyvero.wizards.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.cyvero.exception.ProjectNotOpenedException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class ServerWizardPageTest {

	@Test
	public void selectionWithoutProjectIsRefused() throws Exception {
		try {
			new AOMServerWizardPage(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			fail();
		} catch (ProjectNotOpenedException ex) {
			assertEquals("No Project found.", ex.getMessage());
		}
	}
}
