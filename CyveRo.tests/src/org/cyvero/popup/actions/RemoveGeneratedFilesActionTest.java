/*
 * Checks the clean action that is contributed for .idl files. Run on an IDL file, it must delete
 * the source folders named after the file's top-level modules and leave every other package in
 * place. Before each test, a project "Clean" is built with src/Bank (from createJavaProject),
 * src/Other and src/Shop; after each test it is deleted. The second test calls ActionUtil
 * directly, with an IDL file that has no module and with one that cannot be parsed.
 */
package org.cyvero.popup.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.cyvero.TestSupport;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RemoveGeneratedFilesActionTest {
	private IProject project;
	private IFolder src;

	@Before
	public void createProject() throws Exception {
		project = TestSupport.createJavaProject("Clean");
		src = project.getFolder("src");
		src.getFolder("Other").create(true, true, null);
		TestSupport.createFile(project, "src/Other/Keep.java", "package Other;\n");
		src.getFolder("Shop").create(true, true, null);
		TestSupport.createFile(project, "src/Shop/CartPOA.java", "package Shop;\n");
	}

	@After
	public void deleteProject() throws Exception {
		project.delete(true, null);
	}

	/**
	 * ActionUtil.removeGeneratedFiles takes file-system paths, so workspace files are turned into
	 * their OS paths.
	 */
	private String path(IFile file) {
		return file.getLocation().toOSString();
	}

	@Test
	public void actionRemovesTheRootModuleDirectories() throws Exception {
		// This file has two root modules, Bank and Shop, and both match folders under src.
		IFile idl = TestSupport.createFile(project, "bank.idl", TestSupport.BANK_IDL + "module Shop { interface Cart { }; };\n");
		IObjectActionDelegate delegate = null;
		// The delegate is taken from the popup-menu contributions of the bundle named "CyveRo". If
		// there are none, delegate stays null and the test fails at selectionChanged.
		for (IConfigurationElement contribution : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.popupMenus")) {
			if (contribution.getContributor().getName().equals("CyveRo")) {
				assertEquals("*.idl", contribution.getAttribute("nameFilter"));
				delegate = (IObjectActionDelegate) contribution.getChildren("action")[0].createExecutableExtension("class");
			}
		}
		// An Action with no behaviour of its own, needed only because the delegate's methods take
		// an IAction.
		IAction action = new Action() {
		};
		delegate.selectionChanged(action, new StructuredSelection(idl));
		delegate.run(action);
		assertFalse(src.getFolder("Bank").exists());
		assertFalse(src.getFolder("Shop").exists());
		// Besides the workspace handle, the folder is checked on disk by its location.
		assertFalse(src.getFolder("Bank").getLocation().toFile().exists());
		// Other is not a module of the IDL, so its file must remain.
		assertTrue(src.getFile("Other/Keep.java").exists());
	}

	@Test
	public void idlWithoutModuleOrUnparsableDeletesNothing() throws Exception {
		String srcPath = src.getLocation().toOSString();
		try {
			// An IDL file without a module makes the call fail with this exact message.
			ActionUtil.removeGeneratedFiles(srcPath, path(TestSupport.createFile(project, "none.idl", "interface Bank { };")));
			fail();
		} catch (CoreException ex) {
			assertEquals("No MODULE found in your idl. Clean action ignored.", ex.getMessage());
		}
		// An IDL file that cannot be parsed makes the call return without error and delete
		// nothing, so Bank is still on disk.
		ActionUtil.removeGeneratedFiles(srcPath, path(TestSupport.createFile(project, "bad.idl", "module Bank { interface Account { };")));
		assertTrue(src.getFolder("Bank").getLocation().toFile().exists());
	}
}
