/*
 * Builds a wizard page where the user picks an IDL file from the project selected in the
 * workbench, then one of the interfaces that file declares, a target package and a server class
 * name. The constructor and createControl both resolve the project from the stored selection and
 * ask WizardUtil for its IDL files. Choosing an IDL file parses it, fills and enables the
 * interface combo, and drops the file's root module names from the package list. Choosing an
 * interface proposes a class name ending in "ServerImpl". Modify listeners route validation
 * through updateStatus, which controls the error message and page completion, and the getters hand
 * the final choices to the caller.
 */
package org.cyvero.wizards.server;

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

/**
 * 
 * GUI class for the wizard page server creation.
 */
public class ServerWizardPage extends WizardPage {
    /**
     * Selection captured at construction; getProjectContainer, and so every project lookup on this
     * page, reads it.
     */
    private IStructuredSelection selection;

    /**
     * Shows the project name, set once in createControl.
     */
    private Label containerLabel;

    /**
     * Each item is an IDL file's full workspace path, and that same string is the setData key for
     * the IFile, so the selection listener can map the chosen item back to its file.
     */
    private Combo idlfilesCombo;

    /**
     * Disabled until an IDL file parses; each successful parse replaces its items.
     */
    private Combo interfaceCombo;

    /**
     * Created with SWT.NULL rather than READ_ONLY, so the user can also type a package that is not
     * listed; items carry their IPackageFragment under the package name.
     */
    private Combo packageCombo;

    /**
     * Disabled until an interface is chosen, since its text is proposed from the interface name.
     */
    private Text implfileText;

    /**
     * 
     * Constructor for <code>ServerWizardPage</code> class.
     */
    protected ServerWizardPage(IWorkbench workbench, IStructuredSelection selection)
        throws ProjectNotOpenedException, CoreException, IDLFileNotFoundException {
        super("");

        this.selection = selection;

        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Null comes back for a null or empty selection, for more than one selected element, or
        // when the first element is not a resource; each of these stops construction.
        IContainer container = getProjectContainer();
        if (container == null) {
            throw new ProjectNotOpenedException("No Project found.");
        }

        IProject project = root.getProject(container.getName());
        // The returned files are discarded; any exception the call throws leaves the constructor,
        // so the page is never built in that case.
        WizardUtil.getInstance().getIDLfiles(project);

        // disabled the OK button until there has been navigation.
        this.setPageComplete(false);
    } // end constructor.

    /**
     * 
     * Retrieve the selected project container.
     */
    public IContainer getProjectContainer() {
        // Stays null unless the first selected element is a resource.
        IContainer projContainer = null;

        if (selection != null && !selection.isEmpty() && (selection instanceof IStructuredSelection)) {
            // A multi-element selection yields null even when every element lies in the same
            // project.
            if (selection.size() > 1)
                return null;

            Object obj = selection.getFirstElement();

            if (obj instanceof IResource) {
                // getProject gives the enclosing project, so selecting a file or folder inside a
                // project works like selecting the project itself.
                projContainer = ((IResource) obj).getProject();
            }
        }

        return projContainer;
    }

    /**
     * 
     * Retrieve the selected src package container.
     */
    public IPackageFragmentRoot getPackageFragmentRoot() {
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        // Assumes a project is selected; the constructor has already rejected selections without
        // one.
        IProject project = root.getProject(getProjectContainer().getName());
        IJavaProject javaProject = JavaCore.create(project);

        try {
            IPackageFragmentRoot[] arrayPackageRoot = javaProject.getPackageFragmentRoots();
            for (int i = 0; i < arrayPackageRoot.length; i++) {
                // Only the first root of kind K_SOURCE in the returned array is used; packages in
                // any later source root are not offered.
                if (arrayPackageRoot[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
                    return arrayPackageRoot[i];
                }
            }
        } catch (JavaModelException e1) {
            e1.printStackTrace();
        }

        // Reached when the project has no source root or the Java model cannot be read.
        return null;
    }

    /**
     * 
     * Retrieve list of packages of the src directory.
     */
    public IPackageFragment[] getPackageFragments() {
        ArrayList<IPackageFragment> list = new ArrayList<IPackageFragment>();
        try {
            IPackageFragmentRoot srcFolder = getPackageFragmentRoot();
            if (srcFolder == null) return new IPackageFragment[0];

            // Children of a source root are package fragments, including the default package with
            // an empty name, which createControl filters out.
            IJavaElement elements[] = srcFolder.getChildren();
            for (int ii = 0; ii < elements.length; ++ii) {
                IPackageFragment packageFragment = (IPackageFragment) elements[ii];
                list.add(packageFragment);
            }
        } catch (JavaModelException e) {
            e.printStackTrace();
        }

        // An empty array is returned when there is no source root or the Java model cannot be read.
        return list.toArray(new IPackageFragment[list.size()]);
    } // end getPackageFragments().

    /**
     * 
     * Paints the GUI board for the wizard page.
     */
    public void createControl(Composite parent) {
        IFile[] idlfiles = null;

        // Relies on the same selected-project precondition as the constructor.
        String projectName = getProjectContainer().getName();

        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        composite.setLayout(layout);
        // Two columns put each label and its field on one row; setting it after setLayout still
        // works because the layout reads numColumns when it lays out.
        layout.numColumns = 2;
        layout.verticalSpacing = 9;

        Label label = new Label(composite, SWT.NULL);
        label.setText("Project:");

        containerLabel = new Label(composite, SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        containerLabel.setLayoutData(gd);
        containerLabel.setText(projectName);

        // Get all the IDL files of the selected project.
        try {
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            IProject project = root.getProject(getProjectContainer().getName());

            // Fetched again here because the constructor discarded its result.
            idlfiles = WizardUtil.getInstance().getIDLfiles(project);
        } catch (IDLFileNotFoundException ex) {
            ex.printStackTrace(System.err);
        } catch (ProjectNotOpenedException ex) {
            ex.printStackTrace(); // Not expected
        } catch (CoreException ex) {
            ex.printStackTrace(); // Not expected
        }

        label = new Label(composite, SWT.NULL);
        label.setText("IDL filename(&m):");

        idlfilesCombo = new Combo(composite, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        idlfilesCombo.setLayoutData(gd);
        // adds the list of IDL files in the combo list.
        for (int i = 0; i < idlfiles.length; i++) {
            IFile idlfile = idlfiles[i];
            idlfilesCombo.add(idlfile.getFullPath().toString());
            // The path string is both the visible item and the lookup key used by
            // IDLfileSelection.
            idlfilesCombo.setData(idlfile.getFullPath().toString(), idlfile);
        }
        // event listener.
        idlfilesCombo.addSelectionListener(new IDLfileSelection());
        label = new Label(composite, SWT.NULL);
        label.setText("Interface(&I):");

        interfaceCombo = new Combo(composite, SWT.READ_ONLY);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        interfaceCombo.setLayoutData(gd);
        // event listener.
        interfaceCombo.addSelectionListener(new InterfaceSelection());
        // Enabled only after a successful parse in IDLfileSelection.
        interfaceCombo.setEnabled(false);
        interfaceCombo.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String interfaceName = interfaceCombo.getText();
                // An empty interface shows this message and keeps the page incomplete; any
                // non-empty text clears the error.
                if (interfaceName.length() == 0) {
                    updateStatus("Choose an interface to implement.");
                    return;
                }
                updateStatus(null);
            } // end modifyText(ModifyEvent e).
        });

        label = new Label(composite, SWT.NULL);
        label.setText("Package(&P):");

        packageCombo = new Combo(composite, SWT.NULL);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        packageCombo.setLayoutData(gd);

        IPackageFragment[] packageFragments = getPackageFragments();
        for (int i = 0; i < packageFragments.length; i++) {
            String pkgname = packageFragments[i].getElementName();
            // Skips the default package, whose element name is empty.
            if (pkgname.equals("")) continue;
            packageCombo.add(pkgname);
            packageCombo.setData(pkgname, packageFragments[i]);
        }

        label = new Label(composite, SWT.NULL);
        label.setText("Server classname(&S):");

        implfileText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        implfileText.setLayoutData(gd);
        // Enabled by InterfaceSelection once a name has been proposed.
        implfileText.setEnabled(false);
        implfileText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                String implfileName = implfileText.getText();
                if (implfileName.length() == 0) {
                    updateStatus("Enter classname.");
                    return;
                }
                // Class names must be simple: "BankServerImpl" passes, while "bank.BankServerImpl"
                // is rejected with this message.
                if (implfileName.indexOf('.') >= 0) {
                    updateStatus("Please don't include package part in the classname.");
                    return;
                }
                updateStatus(null);
            } // end modifyText(ModifyEvent e).
        });

        // Registers the composite as this page's control.
        setControl(composite);
    }

    /**
     * 
     * Gets the package name of the Java file.
     */
    public String getPackageName() {
        // Because the combo is editable, this returns typed text as well as a chosen item, and may
        // be empty.
        return packageCombo.getText();
    }

    /**
     * 
     * Gets the Java file name.
     */
    public String getImplFileName() {
        return implfileText.getText();
    }

    /**
     * 
     * Gets the selected interface.
     */
    public String getInterface() {
        // Returns the interface name exactly as the parser listed it.
        return interfaceCombo.getText();
    }

    /**
     * 
     * Updates the status with a specific message.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        // A null message clears the error and marks the page complete; any other message marks it
        // incomplete.
        setPageComplete(message == null);
    } // end updateStatus(String message).

    /**
     * 
     * Event manager for the "IDL filename" combo list.
     */
    private class IDLfileSelection implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
            Combo combo = (Combo) e.widget;
            int selidx = combo.getSelectionIndex();
            // The item string is the path that createControl used as the data key.
            String selectedItem = combo.getItem(selidx);
            IFile idlfile = (IFile) combo.getData(selectedItem);

            // Parse the IDL file.
            File file = idlfile.getLocation().toFile();
            FileInputStream fis;
            try {
                // A file that vanished from disk is only printed, leaving the page unchanged.
                fis = new FileInputStream(file);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace(); // Not expected...
                return; // ...keeps the compiler quiet.
            }
            // Parsing reads directly from this stream.
            IDLParser idlParser = new IDLParser(fis);
            // Until this file parses, no interface or class name of a previous file can be chosen.
            interfaceCombo.setEnabled(false);
            // Disabling both fields before parsing keeps choices from an earlier file from being
            // used if this one fails.
            implfileText.setEnabled(false);

            try {
                idlParser.parse();

            } catch (IDLParseErrorException ex) {
                // On a parse failure the error is shown and the page stays incomplete.
                updateStatus(ex.getMessage());
                return;
            } catch (IDLModuleNotFoundException ex) {
                // Missing modules are reported the same way as parse errors.
                updateStatus(ex.getMessage());
                return;
            } catch (IDLInterfaceNotFoundException ex) {
                // A file without interfaces likewise leaves the interface combo disabled.
                updateStatus(ex.getMessage());
                return;
            }

            // adds the list of interfaces in the interface combo list.
            ArrayList intfList = idlParser.getInterfaces();
            // The parser's list is a raw ArrayList, so this copy assumes each element is a String;
            // any other element would make toArray fail.
            String[] list = (String[]) intfList.toArray(new String[intfList.size()]);
            // setItems replaces the interfaces of any previously parsed file.
            interfaceCombo.setItems(list);
            interfaceCombo.setEnabled(true);

            // Each root module name is removed from the package list; names removed here are not
            // put back if another IDL file is chosen later.
            String[] rootModuleNames = idlParser.getRootModuleNames();
            for (int i = 0; i < rootModuleNames.length; ++i) {
                try {
                    // remove(String) throws when no item matches, so the empty catch lets module
                    // names absent from the list be skipped.
                    packageCombo.remove(rootModuleNames[i]);
                } catch (Exception e1) {
                }
            }
        } // end widgetSelected(SelectionEvent e).

        /**
         * Default selection, such as pressing Enter, does nothing beyond widgetSelected.
         */
        public void widgetDefaultSelected(SelectionEvent e) {
        } // end widgetDefaultSelected(SelectionEvent e).

    }

    /**
     * 
     * Event manager for the "Interface" combo list.
     */
    private class InterfaceSelection implements SelectionListener {

        public void widgetSelected(SelectionEvent e) {
            String implfile = interfaceCombo.getText();
            // Only the part after the last dot is kept: "Bank.Account" gives "AccountServerImpl",
            // and a name with no dot is used whole.
            int idx = implfile.lastIndexOf('.');
            if (idx >= 0) implfile = implfile.substring(idx + 1);
            // Setting the text fires implfileText's modify listener, which validates the proposed
            // name and updates the page status.
            implfileText.setText(implfile + "ServerImpl");
            // From here the user may edit the proposed class name.
            implfileText.setEnabled(true);
        }

        public void widgetDefaultSelected(SelectionEvent e) {
        } // end widgetDefaultSelected(SelectionEvent e).

    }
} // end ServerWizardPage.
