/*
 * Eclipse new-file wizard that generates Java CORBA server sources for the Default Servant style
 * into a chosen package, using options from two pages. init stores the workbench and selection,
 * and addPages builds both pages from them. performFinish reads the page values and runs doFinish
 * as a forked progress operation. doFinish creates the package, writes the servant implementation
 * from one of two templates chosen by the tie option, optionally writes a server file, and then
 * asks the UI thread to open the implementation in an editor. Templates come from CyveRoPlugin and
 * files are written through WizardUtil.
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
 * Wizard for <code>Default Servant</code> server implementation based on 
 * the <code>Default Servant</code>
 */
public class DLTServerWizard extends Wizard implements INewWizard {

	/**
	 * Set by init and handed to both page constructors in addPages, so init has to run before
	 * addPages.
	 */
	private IWorkbench workbench;
	private IStructuredSelection selection;
	/**
	 * Platform line separator, read from the system properties when the wizard object is
	 * constructed.
	 */
	protected String separator = System.getProperties().getProperty("line.separator"); //$NON-NLS-1$
	
	/**
	 * Stays null when the first page's constructor throws in addPages. The second page is created
	 * only after the first succeeds, so a non-null first page means a non-null second page, which
	 * performFinish relies on.
	 */
	private DLTServerWizardPage dltServerWizardPage = null;
	private DLTServerWizardPage2 dltServerWizardPage2 = null;
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// With no page (no IDL file, or the project not open) there is nothing to generate.
		if (dltServerWizardPage == null) return false;
		// All page values are read here, before the work is forked, and kept in final locals so
		// the anonymous runnable can capture them.
		final IPackageFragmentRoot packageFragmentRoot = dltServerWizardPage.getPackageFragmentRoot();
	    final String packageName = dltServerWizardPage.getPackageName();
	    final String interfaceName = dltServerWizardPage.getInterface();
	    final String implfileName = dltServerWizardPage.getImplFileName();
	    final boolean bTie = dltServerWizardPage2.isTie();
	    final boolean bServer = dltServerWizardPage2.isServerNeeded();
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
					// run cannot throw the checked CoreException directly, so it is wrapped; the
					// catch below unwraps it and shows its message in a dialog.
					throw new InvocationTargetException(ex);
				} finally {
					// Ends the monitor task whether doFinish completes or throws.
					monitor.done();
				}
			}
		};

		 try {
				// fork=true runs op off the UI thread and cancelable=false disables cancelling;
				// the container shows a progress bar because init called
				// setNeedsProgressMonitor(true).
				getContainer().run(true, false, op);
	    } catch(InvocationTargetException ex) {
	    	Throwable realException = ex.getTargetException();
	    	MessageDialog.openError(getShell(), "Error", realException.getMessage());//$NON-NLS-1$
	    	// Returning false leaves the wizard open, so the user can change the inputs and finish
	    	// again.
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
		ICompilationUnit compUnitServerFile = null;
		
	    // Four units, one per worked(1) below: package, servant implementation, optional server
	    // file, editor request. The third unit is counted even when bServer is false, so the bar
	    // still reaches 4 of 4.
	    monitor.beginTask("Creating CORBA server implementation...", 4);//$NON-NLS-1$
	    monitor.setTaskName("Creating the package directory...");//$NON-NLS-1$
	    // Progress from package creation goes to a NullProgressMonitor instead of being folded
	    // into this task's four units.
	    packageFragment = packageFragmentRoot.createPackageFragment(packageName, false, new NullProgressMonitor());

	    monitor.worked(1);

	    monitor.setTaskName("Creating Java Servant implementation..."); //$NON-NLS-1$
		compUnitServerImplFile = createServerImplFile(packageFragment, packageName, implfileName, interfaceName, bTie);
		
	    monitor.worked(1);

		if(bServer) {
		    monitor.setTaskName("Creating Java Server implementation..."); //$NON-NLS-1$
			compUnitServerFile = createServerFile(packageFragment, packageName, implfileName, interfaceName, bTie);
		}
		
		monitor.worked(1);
		
		// The servant implementation is created on every path, so it is the file opened for
		// editing; the server file is not opened.
		final IFile file = (IFile)compUnitServerImplFile.getResource();
		monitor.setTaskName("Opening Java servant implementation for editing..."); //$NON-NLS-1$
		// doFinish runs on the forked thread, so opening the editor is posted to the display
		// thread. asyncExec does not wait, so the editor opens after this method returns, and its
		// outcome does not change the value performFinish returns.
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
		
	private ICompilationUnit createServerImplFile(IPackageFragment packageFragment, String packageName, String implfileName, String interfaceName, 
			boolean bTie)
			throws CoreException {
		
		ICompilationUnit compUnitFile = null;

		String template = null;
		// creating template
		try {
			// The tie option picks between two servant implementation templates.
			if(bTie) {
				template = CyveRoPlugin.getDefault().getDLTTIEServerImplFileTemplate().toString();
			} else {
				template = CyveRoPlugin.getDefault().getDLTServerImplFileTemplate().toString();
			}
		} catch(IOException ex) {
			WizardUtil.getInstance().throwCoreException(ex.getMessage());
		}

		// The output name is the implementation name plus .java; for example HelloImpl gives
		// HelloImpl.java. The same name is also passed as a template argument.
		compUnitFile = WizardUtil.getInstance().createUnitFile(packageFragment, template, packageName, implfileName, interfaceName, implfileName + ".java"); //$NON-NLS-1$ 

		return compUnitFile;
	}
	
	private ICompilationUnit createServerFile(IPackageFragment packageFragment, String packageName, String implfileName, String interfaceName,
			boolean bTie)
			throws CoreException {
		
		ICompilationUnit compUnitFile = null;
		String output = null;
		String template = null;
		
		try {
			// Here the tie option decides both the template and the output name: true gives
			// Server_DefaultServantTie.java and false gives Server_DefaultServant.java.
			if(bTie) {
				template = CyveRoPlugin.getDefault().getDLTTIEServerFileTemplate().toString();
				output = "Server_DefaultServantTie.java";//$NON-NLS-1$ 
			} else {
				template = CyveRoPlugin.getDefault().getDLTServerFileTemplate().toString();
				output = "Server_DefaultServant.java";//$NON-NLS-1$ 
			}
		} catch(IOException ex) {
			WizardUtil.getInstance().throwCoreException(ex.getMessage());
		}

		// The server file name is fixed by the branch above and, unlike the implementation file,
		// does not depend on implfileName.
		compUnitFile = WizardUtil.getInstance().createUnitFile(packageFragment, template, packageName, implfileName, interfaceName, output); 

		return compUnitFile;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setNeedsProgressMonitor(true);
		setWindowTitle("ORB Studio CORBA Wizard"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
	
		super.addPages();
			
		try {
			// If this constructor throws IDLFileNotFoundException or ProjectNotOpenedException, a
			// warning is shown; a CoreException shows an error. In each case the method returns
			// before any page is added.
			dltServerWizardPage = new DLTServerWizardPage(workbench, selection);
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
		dltServerWizardPage.setTitle("Server Implementation Wizard 1/2"); //$NON-NLS-1$
		dltServerWizardPage.setDescription("Create a Java server implementation that is based on Default Servant from the IDL file."); //$NON-NLS-1$

		// One icon URL is loaded and reused for the image descriptors of both pages.
		URL url = CyveRoPlugin.getDefault().getIconImage("/icons/server_wiz.gif"); //$NON-NLS-1$
		dltServerWizardPage.setImageDescriptor(ImageDescriptor.createFromURL(url));
		addPage(dltServerWizardPage);
		
		dltServerWizardPage2 = new DLTServerWizardPage2(workbench, selection);
		dltServerWizardPage2.setTitle("Server Implementation Wizard 2/2"); //$NON-NLS-1$
		dltServerWizardPage2.setDescription("Choose options for code generation.");//$NON-NLS-1$
		dltServerWizardPage2.setImageDescriptor(ImageDescriptor.createFromURL(url));
		addPage(dltServerWizardPage2);
	}

}
