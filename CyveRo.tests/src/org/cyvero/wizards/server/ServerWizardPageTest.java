/*
 * Checks two edge cases of the first server wizard page: a selection with no project is refused
 * when the page is built, and a project without a Java source folder gets an empty package choice.
 */
package org.cyvero.wizards.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.cyvero.TestSupport;
import org.cyvero.exception.ProjectNotOpenedException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

public class ServerWizardPageTest {

	@Test
	public void selectionWithoutProjectIsRefused() throws Exception {
		try {
			// An empty selection makes the page constructor throw.
			new AOMServerWizardPage(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			fail();
		} catch (ProjectNotOpenedException ex) {
			assertEquals("No Project found.", ex.getMessage());
		}
	}

	@Test
	public void projectWithoutSourceFolderOffersNoPackage() throws Exception {
		// This project is made without createJavaProject, so it has no Java nature, no src folder
		// and no packages.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Plain");
		project.create(null);
		project.open(null);
		try {
			TestSupport.createFile(project, "bank.idl", TestSupport.BANK_IDL);
			TestSupport dialog = TestSupport.open(new AOMServerWizard(), project);
			// The third combo on the page is the package choice.
			assertEquals(0, TestSupport.controls(dialog.getCurrentPage(), Combo.class).get(2).getItemCount());
			dialog.close();
		} finally {
			// The finally block deletes the project even when the assertion fails.
			project.delete(true, null);
		}
	}
}
