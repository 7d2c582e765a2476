/*
 * Checks that the plugin singleton starts, how WizardUtil reacts to projects that have no IDL file
 * or are not open, that every wizard stays open when Finish is pressed without an IDL file, and
 * how the server wizard checks the class name on its first page. Each test that creates a
 * workspace project stores it in the shared field, and the @After method deletes it, so two tests
 * can both use the name "NoIDL".
 */
package org.cyvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.cyvero.exception.IDLFileNotFoundException;
import org.cyvero.exception.ProjectNotOpenedException;
import org.cyvero.wizards.client.ClientImplWizard;
import org.cyvero.wizards.server.AOMServerWizard;
import org.cyvero.wizards.server.DLTServerWizard;
import org.cyvero.wizards.server.SATServerWizard;
import org.cyvero.wizards.server.SLTServerWizard;
import org.cyvero.wizards.server.WizardUtil;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.junit.After;
import org.junit.Test;

public class CyveRoPluginTest {
	/**
	 * Stays null in tests that create no project, and deleteProject then skips the deletion.
	 */
	private IProject project;

	@After
	public void deleteProject() throws Exception {
		if (project != null) {
			// The true argument forces the deletion even where the workspace and the file system
			// disagree.
			project.delete(true, null);
		}
	}

	@Test
	public void pluginActivates() {
		CyveRoPlugin plugin = CyveRoPlugin.getDefault();
		assertNotNull(plugin);
		assertNotNull(plugin.getIDLColorManager());
		// A key that has no resource comes back as itself, not as null.
		assertEquals("no.such.key", CyveRoPlugin.getResourceString("no.such.key"));
	}

	@Test
	public void idlFilesRefusedForClosedProjectAndProjectWithoutIDL() throws Exception {
		project = TestSupport.createJavaProject("NoIDL");
		try {
			// createJavaProject adds src/Bank/AccountPOA.java but no .idl file, so the lookup
			// fails, and the test requires the project name in the message.
			WizardUtil.getInstance().getIDLfiles(project);
			fail();
		} catch (IDLFileNotFoundException ex) {
			assertTrue(ex.getMessage().contains("NoIDL"));
		}
		// Once the project is closed, the same call fails with ProjectNotOpenedException instead.
		project.close(null);
		try {
			WizardUtil.getInstance().getIDLfiles(project);
			fail();
		} catch (ProjectNotOpenedException ex) {
		}
		try {
			// A handle to a project that was never created counts as not opened as well.
			WizardUtil.getInstance().getIDLfiles(ResourcesPlugin.getWorkspace().getRoot().getProject("Missing"));
			fail();
		} catch (ProjectNotOpenedException ex) {
		}
	}

	@Test
	public void finishWithoutIDLFileKeepsEachWizardOpen() throws Exception {
		project = TestSupport.createJavaProject("NoIDL");
		INewWizard[] wizards = { new ClientImplWizard(), new AOMServerWizard(), new SATServerWizard(), new SLTServerWizard(),
			new DLTServerWizard() };
		for (INewWizard wizard : wizards) {
			// The project has no IDL file, so each wizard shows a message while it adds its pages;
			// openPastMessage closes it, and no page is current afterwards.
			TestSupport dialog = TestSupport.openPastMessage(wizard, project);
			assertNull(dialog.getCurrentPage());
			dialog.finish();
			// The dialog still has its shell after Finish, which means the wizard did not close
			// it.
			assertNotNull(dialog.getShell());
			dialog.close();
		}
	}

	@Test
	public void classNameIsChecked() throws Exception {
		project = TestSupport.createJavaProject("ClassName");
		TestSupport.createFile(project, "bank.idl", TestSupport.BANK_IDL);
		AOMServerWizard wizard = new AOMServerWizard();
		TestSupport dialog = TestSupport.open(wizard, project);
		try {
			IWizardPage page = wizard.getStartingPage();
			// The class-name field gets a default value, so Finish is possible as soon as the
			// first page is filled.
			TestSupport.fillFirstPage(page, "/ClassName/bank.idl", "Bank.Account", "server");
			assertTrue(wizard.canFinish());
			// The first Text on the page is the class-name field, and each setText below runs its
			// validation.
			Text className = TestSupport.controls(page, Text.class).get(0);
			className.setText("");
			assertEquals("Enter classname.", page.getErrorMessage());
			assertFalse(wizard.canFinish());
			className.setText("server.AccountServerImpl");
			assertEquals("Please don't include package part in the classname.", page.getErrorMessage());
			assertFalse(wizard.canFinish());
			className.setText("AccountServerImpl");
			assertNull(page.getErrorMessage());
			assertTrue(wizard.canFinish());
		} finally {
			dialog.close();
		}
	}
}
