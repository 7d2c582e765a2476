/*
 * Generates Java CORBA server code from an IDL interface through a two-page wizard. init stores
 * the workbench selection, and addPages builds the first page from it, stopping with a dialog if
 * that page cannot be created and only then adding the options page. performFinish copies the page
 * values and runs doFinish in a forked operation that cannot be cancelled. doFinish creates the
 * package, the servant implementation from a template, an optional server class, and then opens
 * the servant in an editor. Template and resource failures travel as CoreException and end in an
 * error dialog.
 */
package org.cyvero.wizards.server;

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
import org.cyvero.exception.IDLFileNotFoundException;
import org.cyvero.exception.ProjectNotOpenedException;

public class AOMServerWizard extends Wizard implements INewWizard {

	private IWorkbench workbench;
	private IStructuredSelection selection;
	protected String separator = System.getProperties().getProperty("line.separator");

	/**
	 * Returns true only when generation finishes; false keeps the wizard open.
	 */
	public boolean performFinish() {
		// With no page (no IDL file, or the project not open) there is nothing to generate.
		if (aomServerWizardPage == null) return false;

		// Page values are read here on the UI thread, because the forked operation below must not
		// touch SWT widgets.
		final IPackageFragmentRoot packageFragmentRoot = aomServerWizardPage.getPackageFragmentRoot();
		final String packageName = aomServerWizardPage.getPackageName();
		final String interfaceName = aomServerWizardPage.getInterface();
		final String implfileName = aomServerWizardPage.getImplFileName();
		final boolean bTie = aomServerWizardPage2.isTie();
		final boolean bServer = aomServerWizardPage2.isServerNeeded();

		IRunnableWithProgress op = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					doFinish(packageFragmentRoot, packageName, interfaceName, implfileName, bTie, bServer, monitor);
				}
				catch (CoreException ex) {
					// run may throw only InvocationTargetException or InterruptedException, so the
					// CoreException is wrapped and unwrapped below for the dialog.
					throw new InvocationTargetException(ex);
				}
				finally {
					monitor.done();
				}
			}
		};
		try {
			// The first argument forks the work off the UI thread; the second makes it
			// non-cancelable.
			getContainer().run(true, false, op);
			return true;
		} catch (InvocationTargetException ex) {
			Throwable realException = ex.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		} catch (InterruptedException ex) {
			return false;
		}
	}

	/**
	 * Reports four units of work: package, servant, optional server, and editor opening.
	 */
	private void doFinish(IPackageFragmentRoot packageFragmentRoot, String packageName, String interfaceName, String implfileName, boolean bTie, boolean bServer, IProgressMonitor monitor) throws CoreException {
		IPackageFragment packageFragment = null;
		ICompilationUnit compUnitServerImplFile = null;
		ICompilationUnit compUnitServerFile = null;
		
		monitor.beginTask("Creating CORBA server implementation...", 4);
		
		monitor.setTaskName("Creating the package directory...");
		// With force set to false the package is created without overwriting existing resources.
		packageFragment = packageFragmentRoot.createPackageFragment(packageName, false, new NullProgressMonitor());
		monitor.worked(1);

		monitor.setTaskName("Creating Java Servant implementation..." );
		compUnitServerImplFile = createServerImplFile(packageFragment, packageName, implfileName, interfaceName, bTie);
		monitor.worked(1);

		if (bServer) {
			monitor.setTaskName("Creating Java Server implementation...");
			compUnitServerFile = createServerFile(packageFragment, packageName, implfileName, interfaceName, bTie);
		}
		// Counted whether or not the server file was made, so the monitor always reaches its total
		// of four.
		monitor.worked(1);
		
		final IFile file = (IFile)compUnitServerImplFile.getResource();
		monitor.setTaskName("Opening Java servant implementation for editing..." );
		// The editor must be opened on the UI thread, while this method runs in the forked thread,
		// so the call is queued with asyncExec.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					IDE.openEditor(page, file, true);
				} catch (PartInitException e) {}
			}
		});
		monitor.worked(1);
    }

    /**
     * The tie flag picks the template, and the output is named after the class, so "HelloImpl"
     * becomes "HelloImpl.java".
     */
    private ICompilationUnit createServerImplFile(IPackageFragment packageFragment, String packageName, String implfileName, String interfaceName, boolean bTie) throws CoreException {
    	ICompilationUnit compUnitFile = null;
    	String template = null;
    	
		try {
			if (bTie)
				template = CyveRoPlugin.getDefault().getAOMTIEServerImplFileTemplate().toString();
			else
				template = CyveRoPlugin.getDefault().getAOMServerImplFileTemplate().toString();
		}
		catch (IOException ex) {
			WizardUtil.getInstance().throwCoreException(ex.getMessage());
		}
	    compUnitFile = WizardUtil.getInstance().createUnitFile(packageFragment, template, packageName, implfileName, interfaceName, implfileName + ".java");
    	
		return compUnitFile;
    }

    /**
     * Unlike the servant, the output name is fixed by the tie flag and does not depend on the
     * class name.
     */
    private ICompilationUnit createServerFile(IPackageFragment packageFragment, String packageName, String implfileName, String interfaceName, boolean bTie) throws CoreException {
    	ICompilationUnit compUnitFile = null;
    	String output = null;
    	String template = null;
        
		try {
			if (bTie) {
				template = CyveRoPlugin.getDefault().getAOMTIEServerFileTemplate().toString();
				output = "Server_AOMtie.java";
			}
			else {
				template = CyveRoPlugin.getDefault().getAOMServerFileTemplate().toString();
				output = "Server_AOM.java";
			}
		}
		catch (IOException ex) {
			WizardUtil.getInstance().throwCoreException(ex.getMessage());
		}
        compUnitFile = WizardUtil.getInstance().createUnitFile(packageFragment, template, packageName, implfileName, interfaceName, output);
    	
		return compUnitFile;
    }

    // We will accept the selection in the workbench to see if we can initialize from it.
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		// Needed for the progress monitor that performFinish passes to doFinish.
		this.setNeedsProgressMonitor(true);
		this.setWindowTitle("ORB Studio CORBA Wizard");    
	}

	/**
	 * Both stay null when addPages stops early, which performFinish checks before reading them.
	 */
	private AOMServerWizardPage aomServerWizardPage = null;
	private AOMServerWizardPage2 aomServerWizardPage2 = null;
	
	/**
	 * If the first page cannot be built, a dialog is shown and neither page is added.
	 */
	public void addPages() {
		super.addPages();

		try {
			aomServerWizardPage = new AOMServerWizardPage(workbench, selection);
		}
		catch (IDLFileNotFoundException ex) {
			MessageDialog.openWarning(getShell(), "ORB Wizard", ex.getMessage());
			return;
		}
		catch (ProjectNotOpenedException ex) {
			MessageDialog.openWarning(getShell(), "ORB Wizard", ex.getMessage());
			return;
		}
		catch (CoreException ex) {
			MessageDialog.openError(getShell(), "ORB Wizard", ex.getMessage());
			return;
		}
		aomServerWizardPage.setTitle("Server Implementation Wizard 1/2");
		aomServerWizardPage.setDescription("Create a Java server implementation that is based on active object map from the IDL file.");
		// The same icon descriptor is reused for both pages.
		URL url = CyveRoPlugin.getDefault().getIconImage("/icons/server_wiz.gif");
		aomServerWizardPage.setImageDescriptor(ImageDescriptor.createFromURL(url));
		addPage(aomServerWizardPage);

		aomServerWizardPage2 = new AOMServerWizardPage2(workbench, selection);
		aomServerWizardPage2.setTitle("Server Implementation Wizard 2/2");
		aomServerWizardPage2.setDescription("Choose options for code generation.");
		aomServerWizardPage2.setImageDescriptor(ImageDescriptor.createFromURL(url));
		addPage(aomServerWizardPage2);
	}
}
