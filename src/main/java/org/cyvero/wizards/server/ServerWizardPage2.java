package org.cyvero.wizards.server;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbench;

/**
 * Second page of the server wizards: the options for code generation.
 */
public class ServerWizardPage2 extends WizardPage {
    private Button tieButton;

    private Button serverButton;

    protected ServerWizardPage2(IWorkbench workbench, IStructuredSelection selection) {
        super("");
    }

    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout());

        tieButton = new Button(composite, SWT.CHECK);
        tieButton.setText("Generate TIE (delegation) implementation(&T)");

        serverButton = new Button(composite, SWT.CHECK);
        serverButton.setText("Generate server main class(&S)");
        serverButton.setSelection(true);

        setControl(composite);
    }

    /**
     * Whether the servant is generated in its TIE variant.
     */
    public boolean isTie() {
        return tieButton.getSelection();
    }

    /**
     * Whether the server main class is generated too.
     */
    public boolean isServerNeeded() {
        return serverButton.getSelection();
    }
}
