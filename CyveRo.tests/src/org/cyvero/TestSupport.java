package org.cyvero;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.PlatformUI;

/**
 * Test support: a Java project in the workspace, and a wizard run in a WizardDialog the way the
 * workbench runs a New wizard.
 */
public class TestSupport extends WizardDialog {

	public static final String BANK_IDL = "module Bank {\n  interface Account { };\n  interface Teller { };\n};\n";

	/**
	 * A Java project with a src folder holding the package an IDL compiler made for module Bank.
	 */
	public static IProject createJavaProject(String name) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IFolder src = project.getFolder("src");
		src.create(true, true, null);
		JavaCore.create(project).setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) },
			project.getFullPath().append("bin"), null);
		src.getFolder("Bank").create(true, true, null);
		createFile(project, "src/Bank/AccountPOA.java", "package Bank;\n");
		return project;
	}

	public static IFile createFile(IProject project, String path, String contents) throws CoreException {
		IFile file = project.getFile(path);
		file.create(new ByteArrayInputStream(contents.getBytes()), true, null);
		return file;
	}

	/**
	 * Opens the wizard, initialised on the selection, in a dialog that does not block.
	 */
	public static TestSupport open(INewWizard wizard, Object selected) {
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selected));
		TestSupport dialog = new TestSupport((Wizard) wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Opens the wizard as open does, where the wizard shows a message while it adds its pages: the
	 * message is answered with OK.
	 */
	public static TestSupport openPastMessage(INewWizard wizard, Object selected) {
		final Display display = Display.getCurrent();
		display.asyncExec(new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					if (shell.getData() instanceof MessageDialog) {
						((MessageDialog) shell.getData()).close();
					}
				}
			}
		});
		return open(wizard, selected);
	}

	private TestSupport(Wizard wizard) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
	}

	/**
	 * Presses Finish and lets the workbench run what the wizard posted.
	 */
	public void finish() {
		finishPressed();
		while (Display.getCurrent().readAndDispatch()) {
		}
	}

	/**
	 * The page's controls of a type, in the order the page created them.
	 */
	public static <T extends Control> List<T> controls(IWizardPage page, Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Control control : ((Composite) page.getControl()).getChildren()) {
			if (type.isInstance(control)) {
				list.add(type.cast(control));
			}
		}
		return list;
	}

	/**
	 * Selects the item as a user does, so that the combo's selection listeners run.
	 */
	public static void choose(Combo combo, String item) {
		combo.select(combo.indexOf(item));
		combo.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Page 1 of a client or server wizard: chooses the project's IDL file and the interface, and
	 * types the package.
	 */
	public static void fillFirstPage(IWizardPage page, String idlPath, String interfaceName, String packageName) {
		List<Combo> combos = controls(page, Combo.class);
		choose(combos.get(0), idlPath);
		choose(combos.get(1), interfaceName);
		combos.get(2).setText(packageName);
	}
}
