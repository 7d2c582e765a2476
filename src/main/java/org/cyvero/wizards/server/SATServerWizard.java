/*
 * Eclipse new-file wizard that generates Java CORBA server sources for the Servant Activator style
 * into a chosen package, using options from two pages. init stores the workbench and selection,
 * and addPages builds both pages from them. performFinish reads the page values and runs doFinish
 * as a forked progress operation. doFinish creates the package, writes the servant implementation
 * from a template chosen by the tie option, writes a servant activator file, optionally writes a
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
 * Wizard for <code>Servant Activator</code> server implementation based on 
 * the <code>Servant Activator</code>
 */
public class SATServerWizard extends Wizard implements INewWizard {
	
	/**
	 * Null until addPages builds it, and left null when its constructor throws. The second page is
	 * created only after the first succeeds, so performFinish checks only the first page.
	 */
	private SATServerWizardPage satServerWizardPage;
	private SATServerWizardPage2 satServerWizardPage2;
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

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		// With no page (no IDL file, or the project not open) there is nothing to generate.
		if (satServerWizardPage == null) return false;
		// Page values are read here, on the calling thread, and captured as final locals for the
		// forked runnable.
		final IPackageFragmentRoot packageFragmentRoot = satServerWizardPage.getPackageFragmentRoot();
	    final String packageName = satServerWizardPage.getPackageName();
	    final String interfaceName = satServerWizardPage.getInterface();
	    final String implfileName = satServerWizardPage.getImplFileName();
	    final boolean bTie = satServerWizardPage2.isTie();
	    final boolean bServer = satServerWizardPage2.isServerNeeded();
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
					// A CoreException from doFinish is wrapped because run cannot throw it
					// directly; the catch below unwraps it for the error dialog.
					throw new InvocationTargetException(ex);
				} finally {
					// Ends the monitor task on both normal return and exception.
					monitor.done();
				}
			}
		};

		 try {
				// fork=true runs op on a separate thread and cancelable=false disables cancelling;
				// the progress bar comes from setNeedsProgressMonitor(true) in init.
				getContainer().run(true, false, op);
	    } catch(InvocationTargetException ex) {
	    	Throwable realException = ex.getTargetException();
	    	MessageDialog.openError(getShell(), "Error", realException.getMessage());//$NON-NLS-1$
	    	// false keeps the wizard open after the error dialog, so the user can retry.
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
		ICompilationUnit compUnitServantActivatorFile = null;
		ICompilationUnit compUnitServerFile = null;
		
	    // Five units, one per worked(1) below: package, servant implementation, activator,
	    // optional server file, editor request. The fourth unit is counted even when bServer is
	    // false, so the bar always completes.
	    monitor.beginTask("Creating CORBA server implementation...", 5); //$NON-NLS-1$
	    monitor.setTaskName("Creating the package directory..."); //$NON-NLS-1$
	    // Package creation reports to its own NullProgressMonitor, not to this task.
	    packageFragment = packageFragmentRoot.createPackageFragment(packageName, false, new NullProgressMonitor());

	    monitor.worked(1);

	    monitor.setTaskName("Creating Java Servant implementation..."); //$NON-NLS-1$
		compUnitServerImplFile = createServerImplFile(packageFragment, packageName, implfileName, interfaceName, bTie);
		
	    monitor.worked(1);

	    monitor.setTaskName("Creating Java Servant activator implementation...");//$NON-NLS-1$
		// The activator file is written on every run, regardless of the tie and server options.
		compUnitServantActivatorFile = createServantActivatorFile(packageFragment, packageName, implfileName);
		
	    monitor.worked(1);

		if(bServer) {
		    monitor.setTaskName("Creating Java Server implementation...");//$NON-NLS-1$
			compUnitServerFile = createServerFile(packageFragment, packageName, implfileName, interfaceName, bTie);
		}
		
		monitor.worked(1);
		
		// The servant implementation is the only generated file opened for editing.
		final IFile file = (IFile)compUnitServerImplFile.getResource();
		monitor.setTaskName("Opening Java servant implementation for editing...");//$NON-NLS-1$
		// This code runs on the forked thread, so the editor is opened on the display thread.
		// asyncExec returns at once, so the editor opens after doFinish, and its outcome does not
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
	
	private ICompilationUnit createServantActivatorFile(IPackageFragment packageFragment, String packageName, String implfileName)
			throws CoreException {
		
		ICompilationUnit compUnitFile = null;

		String template = null;
		// creating template
		try {
			template = CyveRoPlugin.getDefault().getSATServantActivatorTemplate().toString();
		} catch(IOException ex) {
			WizardUtil.getInstance().throwCoreException(ex.getMessage());
		}

		// The activator is built from the package and implementation names only: the interface
		// argument is an empty string and the output name is fixed as ServantActivatorImpl.java.
		compUnitFile = WizardUtil.getInstance().createUnitFile(packageFragment, template, packageName, implfileName, "", "ServantActivatorImpl.java"); //$NON-NLS-1$ //$NON-NLS-2$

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
				template = CyveRoPlugin.getDefault().getSATTIEServerImplFileTemplate().toString();
			} else {
				template = CyveRoPlugin.getDefault().getSATServerImplFileTemplate().toString();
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
			// Server_ServantActivator.java, whatever the tie option.
			template = CyveRoPlugin.getDefault().getSATServerFileTemplate().toString();
		} catch(IOException ex) {
			WizardUtil.getInstance().throwCoreException(ex.getMessage());
		}

		compUnitFile = WizardUtil.getInstance().createUnitFile(packageFragment, template, packageName, implfileName, interfaceName, "Server_ServantActivator.java"); //$NON-NLS-1$

		return compUnitFile;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		// Lets the wizard container supply the progress monitor used by the forked run in
		// performFinish.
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
			satServerWizardPage = new SATServerWizardPage(workbench, selection);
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
		satServerWizardPage.setTitle("Server Implementation Wizard 1/2"); //$NON-NLS-1$
		satServerWizardPage.setDescription("Create a Java server implementation that is based on servant activator from the IDL file.");//$NON-NLS-1$

		// One icon URL is loaded once and shared by both pages.
		URL url = CyveRoPlugin.getDefault().getIconImage("/icons/server_wiz.gif"); //$NON-NLS-1$
		satServerWizardPage.setImageDescriptor(ImageDescriptor.createFromURL(url));
		addPage(satServerWizardPage);
		
		satServerWizardPage2 = new SATServerWizardPage2(workbench, selection);
		satServerWizardPage2.setTitle("Server Implementation Wizard 2/2");//$NON-NLS-1$
		satServerWizardPage2.setDescription("Choose options for code generation.");//$NON-NLS-1$
		satServerWizardPage2.setImageDescriptor(ImageDescriptor.createFromURL(url));
		addPage(satServerWizardPage2);
	}

}
