/*
 * Subclass of ServerWizardPage2 whose constructor only forwards the workbench and selection.
 */
package org.cyvero.wizards.server;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class AOMServerWizardPage2 extends ServerWizardPage2 {
    protected AOMServerWizardPage2(IWorkbench workbench, IStructuredSelection selection) {
        super(workbench, selection);
    }
}
