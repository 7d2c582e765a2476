/*
 * Generates a Java CORBA client class from a bundled template and opens it in an editor. init
 * stores the workbench and selection, and addPages builds the single ClientWizardPage from them.
 * performFinish reads the page's package root, package, interface and class name, then runs
 * doFinish on a worker thread under the wizard's progress dialog. doFinish fills the template's
 * markers using the ORB chosen in the preferences, creates the compilation unit, and passes editor
 * opening back to the UI thread.
 */
package org.cyvero.wizards.client;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.cyvero.CyveRoPlugin;
import org.cyvero.common.SystemUtil;
import org.cyvero.exception.IDLFileNotFoundException;
import org.cyvero.exception.ProjectNotOpenedException;
import org.cyvero.popup.actions.factory.IORB;
import org.cyvero.wizards.server.WizardUtil;

/**
 * Wizard that creates a Java CORBA client implementation from a template
 * and opens it in an editor.
 */

public class ClientImplWizard extends Wizard implements INewWizard {

	protected IStructuredSelection selection;
	protected IWorkbench workbench;
	protected String separator;

	/**
	 * Stays null when addPages could not build the page, which performFinish checks first.
	 */
	private ClientWizardPage clientWizardPage;

	/**
	 * Constructor for ClientImplWizard.
	 */
	public ClientImplWizard() {
		separator = System.getProperty("line.separator");
	}

	public boolean performFinish() {
		// With no page (no IDL file, or the project not open) there is nothing to generate.
		if (clientWizardPage == null) return false;
		// Page values are read here on the UI thread and captured as finals, because the operation
		// below runs on another thread.
		final IPackageFragmentRoot packageFragmentRoot = clientWizardPage.getPackageFragmentRoot();
		final String packageName = clientWizardPage.getPackageName();
		final String interfaceName = clientWizardPage.getInterface();
		final String implfileName = clientWizardPage.getImplFileName();

		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					doFinish(packageFragmentRoot, packageName, interfaceName, implfileName, monitor);
				} catch (CoreException ex) {
					throw new InvocationTargetException(ex);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			// Forks a thread (true) and offers no cancel button (false). A CoreException from
			// doFinish arrives wrapped in InvocationTargetException; its message is shown, and
			// returning false keeps the wizard open.
			getContainer().run(true, false, op);
		} catch (InvocationTargetException ex) {
			Throwable realException = ex.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}

	private void doFinish(
		IPackageFragmentRoot packageFragmentRoot, 
		String packageName,
		String interfaceName,
		String implfileName,
		IProgressMonitor monitor)
		throws CoreException {

		IPackageFragment packageFragment = null;
		ICompilationUnit compUnitClientImplFile = null;
		
		// Supplies the properties code and the ORB name used for the substitutions below.
		IORB currentORB = CyveRoPlugin.getDefault().getCurrentORB();

		// メインタスク数
		monitor.beginTask("Creating CORBA client implementation...", 3);
		try {
			monitor.setTaskName("Creating the package directory...");
			packageFragment =
				packageFragmentRoot.createPackageFragment(packageName, false, new NullProgressMonitor());
			monitor.worked(1);

			StringBuffer sb = null;
			try{
				 sb = CyveRoPlugin.getDefault().getClientImplFileTemplate();
			}catch(IOException ex){
				// A missing or unreadable template is turned into a CoreException through
				// WizardUtil.
				WizardUtil.getInstance().throwCoreException(ex.getMessage());
			}
			String code = sb.toString();
			// Substitutes the class name, the interface name and the current ORB's properties code
			// into their markers.
			code = SystemUtil.strReplace(code, "%%%CLIENTIMPLCLASSNAME%%%", implfileName);
			code = SystemUtil.strReplace(code, "%%%CLIENTINTERFACE%%%", interfaceName);
			code = SystemUtil.strReplace(code, "%%%CLIENTPROPERTIES%%%", currentORB.getORBPropertiesCode().toString());
			
			// For the javaidl ORB the marker becomes "// ", so whatever follows it on that line
			// turns into a Java comment. For any other ORB the marker is removed.
			if(currentORB.getORBname().equals("javaidl")){
				code = SystemUtil.strReplace(code, "%%%JAVAIDL_COMMENTOUT%%%", "// ");
			}else{
				code = SystemUtil.strReplace(code, "%%%JAVAIDL_COMMENTOUT%%%", "");
			}

			monitor.setTaskName("Creating Java implementation...");
			// Passing true lets an existing file with the same name be overwritten.
			compUnitClientImplFile =
				packageFragment.createCompilationUnit(
					implfileName + ".java",
					code,
					true,
					new NullProgressMonitor());

			// Named packages get a declaration matching packageName; the default package needs
			// none.
			if (!packageFragment.isDefaultPackage()) {
				compUnitClientImplFile.createPackageDeclaration(packageName, new NullProgressMonitor());
			}
		} catch (JavaModelException e) {
			WizardUtil.getInstance().throwCoreException(e.getMessage());
		}
		monitor.worked(1);
		final IFile file = (IFile) compUnitClientImplFile.getResource();

		monitor.setTaskName("Opening file for editing...");
		// Editors must be opened on the UI thread, while doFinish runs on the forked one, so
		// opening is posted with asyncExec and may happen after the wizard closes. A
		// PartInitException is ignored, which leaves the file created but not opened.
		getShell().getDisplay().asyncExec(new Runnable() {

			public void run() {
				IWorkbenchPage page =
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					IDE.openEditor(page, file, true);
				} catch (PartInitException e) {
				}
			}
		});

		monitor.worked(1);
	}

	/**
	 * Adds the client wizard page, or reports why it could not be created.
	 */
	public void addPages() {
		super.addPages();
		try{
			// The page constructor can refuse. With no IDL file, a closed project or a
			// CoreException, a dialog explains why, no page is added, and performFinish later
			// returns false.
			clientWizardPage =
			           new ClientWizardPage(workbench, selection);
		}catch(IDLFileNotFoundException ex){
			MessageDialog.openWarning(getShell(), "ORB Wizard", ex.getMessage());
			return;
		}catch(ProjectNotOpenedException ex){
			MessageDialog.openWarning(getShell(), "ORB Wizard", ex.getMessage());
			return;
		}catch(CoreException ex){
			MessageDialog.openError(getShell(), "ORB Wizard", ex.getMessage());
			return;
		}
		clientWizardPage.setTitle("CORBA Client Wizard");
		clientWizardPage.setDescription("Create a Java client implementation from the IDL file.");
		URL url = CyveRoPlugin.getDefault().getIconImage("/icons/client_wiz.gif");
		clientWizardPage.setImageDescriptor(ImageDescriptor.createFromURL(url));
		addPage(clientWizardPage);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		// Lets getContainer().run in performFinish show a progress bar for the three steps
		// doFinish reports.
		setNeedsProgressMonitor(true);
		this.setWindowTitle("CyveRo CORBA Wizard");
	}
}
