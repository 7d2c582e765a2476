/*
 * Subclass of ServerWizardPage2 whose constructor just forwards workbench and selection.
 */
package org.cyvero.wizards.server;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;

public class DLTServerWizardPage2 extends ServerWizardPage2 {
    protected DLTServerWizardPage2(IWorkbench workbench, IStructuredSelection selection) {
        super(workbench, selection);
    }
}
