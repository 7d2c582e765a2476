/*
 * Server wizard page that inherits all behavior from ServerWizardPage; its constructor passes
 * workbench and selection up, letting project, core and IDL-file exceptions through.
 */
package org.cyvero.wizards.server;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbench;
import org.cyvero.exception.IDLFileNotFoundException;
import org.cyvero.exception.ProjectNotOpenedException;

public class SLTServerWizardPage extends ServerWizardPage {
    protected SLTServerWizardPage(IWorkbench workbench, IStructuredSelection selection)
        throws ProjectNotOpenedException, CoreException, IDLFileNotFoundException {
        super(workbench, selection);
    }
}
