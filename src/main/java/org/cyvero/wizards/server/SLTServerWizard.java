/*
 * Eclipse new-file wizard that generates Java CORBA server sources for the Servant Locator style
 * into a chosen package, using options from two pages. init stores the workbench and selection,
 * and addPages builds both pages from them. performFinish reads the page values and runs doFinish
 * as a forked progress operation. doFinish creates the package, writes the servant implementation
 * from a template chosen by the tie option, writes a servant locator file, optionally writes a
 * server file, and then asks the UI thread to open the implementation in an editor. Templates come
 * from CyveRoPlugin and files are written through WizardUtil.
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

/**
 * Wizard for <code>Servant Locator</code> server implementation based on 
 * the <code>Servant Locator</code>
 */
public class SLTServerWizard extends Wizard implements INewWizard {
	
	/**
	 * Set by init and passed to both page constructors, so init has to run before addPages.
	 */
	private IWorkbench workbench;
	private IStructuredSelection selection;
	/**
	 * Platform line separator, read from the system properties when the wizard object is
	 * constructed.
	 */
	protected String separator = System.getProperties().getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * Left null when the first page's constructor throws in addPages. The second page is created
	 * only after the first succeeds, so a non-null first page means a non-null second page.
	 */
	private SLTServerWizardPage sltServerWizardPage = null;
	private SLTServerWizardPage2 sltServerWizardPage2 = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// With no page (no IDL file, or the project not open) there is nothing to generate.
		if (sltServerWizardPage == null) return false;
		// Page values are read before forking and kept in final locals so the anonymous runnable
		// can use them.
		final IPackageFragmentRoot packageFragmentRoot = sltServerWizardPage.getPackageFragmentRoot();
	    final String packageName = sltServerWizardPage.getPackageName();
	    final String interfaceName = sltServerWizardPage.getInterface();
	    final String implfileName = sltServerWizardPage.getImplFileName();
	    final boolean bTie = sltServerWizardPage2.isTie();
	    final boolean bServer = sltServerWizardPage2.isServerNeeded();
		IRunnableWithProgress op = new IRunnableWithProgress() {
			/* (non-Javadoc)
			 * 
			 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
			 * 
			 */
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					doFinish(packageFragmentRoot, packageName, interfaceName, implfileName, bTie, bServer, monitor);
				} catch (CoreException ex) {
					// run cannot throw the checked CoreException, so it is wrapped here and
					// unwrapped in performFinish's catch for the error dialog.
					throw new InvocationTargetException(ex);
				} finally {
					// Closes the monitor task whether doFinish returns normally or throws.
					monitor.done();
				}
			}
		};

		 try {
				// fork=true runs op off the UI thread and cancelable=false disables cancelling;
				// the progress bar depends on setNeedsProgressMonitor(true) in init.
				getContainer().run(true, false, op);
	    } catch(InvocationTargetException ex) {
	    	Throwable realException = ex.getTargetException();
	    	MessageDialog.openError(getShell(), "Error", realException.getMessage());//$NON-NLS-1$
	    	// Returning false keeps the wizard open after the error dialog.
	    	return false;
	    } catch(InterruptedException ex) {
	    	return false;
	    }
		
		return true;
	}
	
	private void doFinish(IPackageFragmentRoot packageFragmentRoot, String packageName, String interfaceName, String implfileName, 
			boolean bTie, boolean bServer, IProgressMonitor monitor) throws CoreException {

		IPackageFragment packageFragment = null;
		ICompilationUnit compUnitServerImplFile = null;
		ICompilationUnit compUnitServantLocatorFile = null;
		ICompilationUnit compUnitServerFile = null;
		
	    // Five units, one per worked(1) below: package, servant implementation, locator, optional
	    // server file, editor request. The fourth unit is counted even when bServer is false, so
	    // progress always completes.
	    monitor.beginTask("Creating CORBA server implementation...", 5); //$NON-NLS-1$
	    monitor.setTaskName("Creating the package directory...");//$NON-NLS-1$
	    // Package creation reports to a NullProgressMonitor rather than to this task's five units.
	    packageFragment = packageFragmentRoot.createPackageFragment(packageName, false, new NullProgressMonitor());

	    monitor.worked(1);

	    monitor.setTaskName("Creating Java Servant implementation..."); //$NON-NLS-1$
		compUnitServerImplFile = createServerImplFile(packageFragment, packageName, implfileName, interfaceName, bTie);
		
	    monitor.worked(1);

	    monitor.setTaskName("Creating Java Servant activator implementation...");//$NON-NLS-1$
		// The locator file is written on every run, regardless of the tie and server options.
		compUnitServantLocatorFile = createServantLocatorFile(packageFragment, packageName, implfileName);
		
	    monitor.worked(1);

		if(bServer) {
		    monitor.setTaskName("Creating Java Server implementation...");//$NON-NLS-1$
			compUnitServerFile = createServerFile(packageFragment, packageName, implfileName, interfaceName, bTie);
		}
		
		monitor.worked(1);
		
		// The servant implementation, always created above, is the file opened for editing.
		final IFile file = (IFile)compUnitServerImplFile.getResource();
		monitor.setTaskName("Opening Java servant implementation for editing...");//$NON-NLS-1$
		// This runs on the forked thread, so the editor is opened on the display thread. asyncExec
		// does not wait, so the editor opens after doFinish returns, and its result does not
		// change the value performFinish returns.
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				IWorkbenchPage page= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					IDE.openEditor(page, file, true);
				} catch(PartInitException ex) {

				}				
			}
		});
	
	    monitor.worked(1);
	}
	
	private ICompilationUnit createServantLocatorFile(IPackageFragment packageFragment, String packageName, String implfileName)
			throws CoreException {
		
		ICompilationUnit compUnitFile = null;

		String template = null;
		// creating template
		try {
			template = CyveRoPlugin.getDefault().getSLTServantLocatorTemplate().toString();
		} catch(IOException ex) {
			WizardUtil.getInstance().throwCoreException(ex.getMessage());
		}

		// The locator is built from the package and implementation names only: the interface
		// argument is an empty string and the output name is fixed as ServantLocatorImpl.java.
		compUnitFile = WizardUtil.getInstance().createUnitFile(packageFragment, template, packageName, implfileName, "", "ServantLocatorImpl.java"); //$NON-NLS-1$ //$NON-NLS-2$

		return compUnitFile;
	}
		
	private ICompilationUnit createServerImplFile(IPackageFragment packageFragment, String packageName, String implfileName, String interfaceName, 
			boolean bTie)
			throws CoreException {
		
		ICompilationUnit compUnitFile = null;

		String template = null;
		// creating template
		try {
			// The tie option picks between two servant implementation templates.
			if(bTie) {
				template = CyveRoPlugin.getDefault().getSLTTIEServerImplFileTemplate().toString();
			} else {
				template = CyveRoPlugin.getDefault().getSLTServerImplFileTemplate().toString();
			}
		} catch(IOException ex) {
			WizardUtil.getInstance().throwCoreException(ex.getMessage());
		}

		// The output name is the implementation name plus .java; for example HelloImpl gives
		// HelloImpl.java.
		compUnitFile = WizardUtil.getInstance().createUnitFile(packageFragment, template, packageName, implfileName, interfaceName, implfileName + ".java"); //$NON-NLS-1$

		return compUnitFile;
	}
	
	private ICompilationUnit createServerFile(IPackageFragment packageFragment, String packageName, String implfileName, String interfaceName,
			boolean bTie)
			throws CoreException {
		
		ICompilationUnit compUnitFile = null;
		String template = null;
		
		// creating template
		try {
			// The server file comes from a single template and is written to the fixed name
			// Server_ServantLocator.java, whatever the tie option.
			template = CyveRoPlugin.getDefault().getSLTServerFileTemplate().toString();
		} catch(IOException ex) {
			WizardUtil.getInstance().throwCoreException(ex.getMessage());
		}

		compUnitFile = WizardUtil.getInstance().createUnitFile(packageFragment, template, packageName, implfileName, interfaceName, "Server_ServantLocator.java"); //$NON-NLS-1$

		return compUnitFile;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		// Lets the container provide the progress monitor that the forked run in performFinish
		// reports to.
		setNeedsProgressMonitor(true);
		setWindowTitle("ORB Studio CORBA Wizard"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
	
		super.addPages();
			
		try {
			// If this constructor throws, a warning (no IDL file, project not open) or an error
			// (CoreException) is shown and the method returns before any page is added.
			sltServerWizardPage = new SLTServerWizardPage(workbench, selection);
		} catch (IDLFileNotFoundException ex) {
			MessageDialog.openWarning(getShell(),"ORB Wizard",ex.getMessage()); //$NON-NLS-1$
			return;
		} catch (ProjectNotOpenedException ex) {
			MessageDialog.openWarning(getShell(),"ORB Wizard",ex.getMessage()); //$NON-NLS-1$
			return;
		} catch (CoreException ex) {
			MessageDialog.openError(getShell(),"ORB Wizard",ex.getMessage()); //$NON-NLS-1$
			return;
		}
		sltServerWizardPage.setTitle("Server Implementation Wizard 1/2"); //$NON-NLS-1$
		sltServerWizardPage.setDescription("Create a Java server implementation that is based on servant locator from the IDL file.");//$NON-NLS-1$

		// One icon URL is loaded and reused for the image descriptors of both pages.
		URL url = CyveRoPlugin.getDefault().getIconImage("/icons/server_wiz.gif"); //$NON-NLS-1$
		sltServerWizardPage.setImageDescriptor(ImageDescriptor.createFromURL(url));
		addPage(sltServerWizardPage);
		
		sltServerWizardPage2 = new SLTServerWizardPage2(workbench, selection);
		sltServerWizardPage2.setTitle("Server Implementation Wizard 2/2");//$NON-NLS-1$
		sltServerWizardPage2.setDescription("Choose options for code generation.");//$NON-NLS-1$
		sltServerWizardPage2.setImageDescriptor(ImageDescriptor.createFromURL(url));
		addPage(sltServerWizardPage2);
	}

}
