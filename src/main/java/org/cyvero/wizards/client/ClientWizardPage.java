/*
 * Builds a wizard page where the user picks an IDL file from the selected project, an interface
 * declared in it, a target package and a client class name. The constructor resolves the project
 * from the single selected resource and fails when there is none; createControl then lays out a
 * two-column form of labels, combos and a text box. The controls unlock in order: choosing an IDL
 * file parses it and fills the interface combo, and choosing an interface proposes a class name
 * and enables the package combo and name field. Modify listeners on the interface combo and name
 * field report through updateStatus, which marks the page complete only when no error message
 * remains. The getters hand the final text of each control to the owning wizard.
 */
package org.cyvero.wizards.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.cyvero.common.parser.idl.IDLParser;
import org.cyvero.exception.IDLFileNotFoundException;
import org.cyvero.exception.IDLInterfaceNotFoundException;
import org.cyvero.exception.IDLModuleNotFoundException;
import org.cyvero.exception.IDLParseErrorException;
import org.cyvero.exception.ProjectNotOpenedException;
import org.cyvero.wizards.server.WizardUtil;

public class ClientWizardPage extends WizardPage {

	/**
	 * Kept so getProjectContainer can resolve the project from it whenever it is called.
	 */
	private IStructuredSelection selection;
	private Label containerLabel;
	private Combo idlfilesCombo;
	private Combo interfaceCombo;
	private Combo packageCombo;
	private Text implfileText;
		
	protected ClientWizardPage(IWorkbench workbench, IStructuredSelection selection) throws ProjectNotOpenedException, CoreException, IDLFileNotFoundException {
		super("ClientWizard");
		
		this.selection = selection;

		// Obtain IDL files from selection, throw exception if no IDL file found
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Null here means the selection was null, empty, held more than one element, or its first
		// element was not a workspace resource.
		IContainer container = getProjectContainer();
		if (container == null)
			throw new ProjectNotOpenedException("No Project found.");
		
		IProject project = root.getProject(getProjectContainer().getName());
		// The returned array is discarded; createControl fetches it again, and any exception this
		// call raises leaves the constructor.
		WizardUtil.getInstance().getIDLfiles(project);

		// Set page complete to false to disable Finished button
		setPageComplete(false);
	}
	
	/**
	 * Returns the project of the single selected resource, so selecting a file deep inside a
	 * project yields that project; more than one selected element yields null.
	 */
	public IContainer getProjectContainer() {
		IContainer projContainer = null;
		
		if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
			if (selection.size() > 1)
				return null;
			Object obj = selection.getFirstElement();
			if (obj instanceof IResource) {
				projContainer = ((IResource)obj).getProject();
			}
		}
		
		return projContainer;
	}

	/**
	 * Requires getProjectContainer to return a project, and returns the first source root in the
	 * order JDT reports them, or null when there is none or the Java model fails.
	 */
	public IPackageFragmentRoot getPackageFragmentRoot() {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = root.getProject(getProjectContainer().getName());
        IJavaProject javaProject = JavaCore.create(project);

		try {
			IPackageFragmentRoot[] arrayPackageRoot = javaProject.getPackageFragmentRoots();
			for (int i = 0; i < arrayPackageRoot.length; i++) {			
				// Get first kind = source root
				if (arrayPackageRoot[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
					 return arrayPackageRoot[i];
				}
			}
		} catch (JavaModelException e1) {
			e1.printStackTrace();
		}		
		return null;
	}
		
	/**
	 * Get all package fragments found in a project.
	 * @return	An array of IPackageFragment
	 */
	public IPackageFragment[] getPackageFragments() {

		// Collects the children of the source root so they can be returned as a typed array.
		ArrayList<IPackageFragment> list = new ArrayList<IPackageFragment>();
		try {			
			IPackageFragmentRoot srcFolder = getPackageFragmentRoot();
			// A project without a source root yields an empty array, so the package combo simply
			// stays empty.
			if (srcFolder == null)
				return new IPackageFragment[0];
			IJavaElement[] elements = srcFolder.getChildren();
			for (int ii = 0; ii < elements.length; ii++) {
				// Children of a JDT package fragment root are package fragments, which makes this
				// cast hold.
				IPackageFragment packageFragment = (IPackageFragment) elements[ii];
				list.add(packageFragment);
			}			
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
		
		// If the Java model fails partway, the fragments gathered so far are still returned.
		return list.toArray(new IPackageFragment[list.size()]);
	}
	
	/**
	 * Every row is a label followed by its control, filling the two grid columns. The IDL list,
	 * interface list, package list and class name are wired so each later control is enabled only
	 * after the one before it is chosen.
	 */
	public void createControl(Composite parent) {		
		IFile[] idlfiles = null;

		// Obtain Project name from selection
		String projectName = getProjectContainer().getName();

		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		// The layout object is already attached, so setting its fields after setLayout still takes
		// effect.
		layout.numColumns = 2;
		layout.verticalSpacing = 9;
		
		Label label = new Label(composite, SWT.NULL);
		label.setText("Project:");

		containerLabel = new Label(composite, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		containerLabel.setLayoutData(gd);
		containerLabel.setText(projectName);
		
		try {
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IProject project = root.getProject(getProjectContainer().getName());
			// If any exception is caught below, idlfiles stays null and only a stack trace is
			// printed.
			idlfiles = WizardUtil.getInstance().getIDLfiles(project);
		}
		catch (IDLFileNotFoundException ex) {
			ex.printStackTrace();
		}
		catch (ProjectNotOpenedException ex) {
			ex.printStackTrace();
		}
		catch (CoreException ex) {
			ex.printStackTrace();
		}

		label = new Label(composite, SWT.NULL);
		label.setText("IDL filename(&m):");
		idlfilesCombo = new Combo(composite, SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		idlfilesCombo.setLayoutData(gd);
		for (int i = 0; i < idlfiles.length; i++) {
			IFile idlfile = idlfiles[i];
			idlfilesCombo.add(idlfile.getFullPath().toString());
			// Storing each IFile under its path string lets IDLfileSelection turn the chosen item
			// back into the file.
			idlfilesCombo.setData(idlfile.getFullPath().toString(), idlfile);
		}
		idlfilesCombo.addSelectionListener(new IDLfileSelection());
		
		label = new Label(composite, SWT.NULL);
		label.setText("Interface(&I):");
		interfaceCombo = new Combo(composite, SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		interfaceCombo.setLayoutData(gd);
		interfaceCombo.addSelectionListener(new InterfaceSelection());
		// The "Interface" combobox must be disabled until an IDL file is selected
		interfaceCombo.setEnabled(false);
		// Fires whenever the interface text changes, including through setItems or a selection,
		// and keeps the page incomplete while no interface is chosen.
		interfaceCombo.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String interfaceName = interfaceCombo.getText();
				if (interfaceName.length() == 0) {
					updateStatus("Choose an interface to implement.");
					return;
				}
				updateStatus(null);
			}
		});
		
		label = new Label(composite, SWT.NULL);
		label.setText("Package(&P):");
		// Without SWT.READ_ONLY the combo is editable, so a package name not yet in the project
		// can be typed.
		packageCombo = new Combo(composite, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		packageCombo.setLayoutData(gd);
		// Set package combobox with list of packages found in the project's source folder
		IPackageFragment[] packageFragments = getPackageFragments();
		for (int i = 0; i < packageFragments.length; i++) {
			String pkgname = packageFragments[i].getElementName();
			// The default package has an empty name and is left out of the list.
			if (pkgname.equals(""))
				continue;
			packageCombo.add(pkgname);
			// Maps the package name back to its fragment, in the same way the IDL combo maps paths
			// to files.
			packageCombo.setData(pkgname, packageFragments[i]);
		}
		// The "Package" combobox must be disabled until an interface is selected
		packageCombo.setEnabled(false);

		label = new Label(composite, SWT.NULL);
		label.setText("Client classname(&C):");
		implfileText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		implfileText.setLayoutData(gd);
		// The "Client classname" text box must be disabled until an interface is selected
		implfileText.setEnabled(false);
		// Validates the class name on every edit, including the name that InterfaceSelection fills
		// in.
		implfileText.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				String implfileName = implfileText.getText();
				if (implfileName.length() == 0) {
					updateStatus("Enter classname.");
					return;
				}
				
				// A qualified name such as "a.B" is rejected; the package comes from the package
				// combo instead.
				if (implfileName.indexOf('.') >= 0) {
					updateStatus("Please don't include package part in the classname.");
					return;
				}
				updateStatus(null);
			}			
		});
		
		setControl(composite);
	}

	public String getPackageName() {
		return packageCombo.getText();		
	}
	
	public String getImplFileName() {
		return implfileText.getText();
	}
	public String getInterface() {
		return interfaceCombo.getText();
	}
	
	/**
	 * A null message clears the error and completes the page; any other message is shown and
	 * leaves the page incomplete.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	/**
	 * Parses the chosen IDL file and refreshes the interface and package choices from its
	 * contents.
	 */
	private class IDLfileSelection implements SelectionListener {

		public void widgetSelected(SelectionEvent e) {

			Combo combo = (Combo)e.widget;
			int selidx = combo.getSelectionIndex();
			String selectedItem = combo.getItem(selidx);
			// Looks up the IFile stored by createControl under the displayed path.
			IFile idlfile = (IFile)combo.getData(selectedItem);
	        
			// The parser reads from the file system, so the workspace path is turned into a local
			// file.
			File file = idlfile.getLocation().toFile();
			FileInputStream fis;
			// If the file cannot be opened, the handler returns and leaves every control as it
			// was.
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
				return;
			}
	           
			IDLParser idlParser = new IDLParser(fis);
			// Until this file parses, no interface or class name of a previous file can be chosen.
			interfaceCombo.setEnabled(false);
			implfileText.setEnabled(false);
			try {
				idlParser.parse();
			} catch (IDLParseErrorException ex) {
				// On any parse failure the error is shown and the page stays incomplete.
				updateStatus(ex.getMessage());
				return;
			} catch (IDLModuleNotFoundException ex) {
				updateStatus(ex.getMessage());
				return;
			} catch (IDLInterfaceNotFoundException ex) {
				updateStatus(ex.getMessage());
				return;
			}

			// Set interface combobox with list of interfaces found in the IDL file
			ArrayList intfList = idlParser.getInterfaces();
			String[] list = (String[]) intfList.toArray(new String[intfList.size()]);
			// setItems replaces the interfaces of any file chosen before.
			interfaceCombo.setItems(list);
			// Enable the "Interface" combobox when an IDL file is selected
			interfaceCombo.setEnabled(true);
            
			// Remove packages found in the IDL file from the available packages combobox
			String[] rootModuleNames = idlParser.getRootModuleNames();
			for (int i = 0; i < rootModuleNames.length; i++) {
				try {
					packageCombo.remove(rootModuleNames[i]);
				}
				catch (Exception ex) {}
			}
		}

		/**
		 * Not implemented in this class
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}
	
	/**
	 * Proposes a client class name from the chosen interface and unlocks the last two fields.
	 */
	private class InterfaceSelection implements SelectionListener {

		public void widgetSelected(SelectionEvent e) {

			String implfile = interfaceCombo.getText();
           
			// Only the part after the last dot is kept, so "Mod.Hello" becomes "Hello" and the
			// proposed name is "HelloClientImpl".
			int idx = implfile.lastIndexOf('.');
			if (idx >= 0)
				implfile = implfile.substring(idx + 1);

			// Setting the text fires the class-name modify listener, which revalidates the page.
			implfileText.setText(implfile + "ClientImpl");
			implfileText.setEnabled(true);
			packageCombo.setEnabled(true);
		}

		/**
		 * Not necessary to implemented in this class
		 */
		public void widgetDefaultSelected(SelectionEvent e) {
		}
	}
}
