/*
 * Popup action that passes the selected IDL file's path and the file-system path of the project's
 * first source folder to ActionUtil.removeGeneratedFiles, then refreshes the project. The
 * workbench calls setActivePart and selectionChanged before run, which uses the part and file they
 * stored. A CoreException from the Java model or the refresh is shown in an error dialog on the
 * active part's shell.
 */
package org.cyvero.popup.actions;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Popup action on an IDL file: deletes the directories that an IDL compiler generated for its
 * root modules in the project's first source folder.
 */
public class RemoveGeneratedFilesAction implements IObjectActionDelegate {
	private IWorkbenchPart part;
	private IFile idlFile;

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		part = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first, so a selection whose first element is not a file leaves no file from an
		// earlier selection.
		idlFile = null;
		if (selection instanceof IStructuredSelection) {
			Object obj = ((IStructuredSelection) selection).getFirstElement();
			if (obj instanceof IFile) {
				idlFile = (IFile) obj;
			}
		}
	}

	public void run(IAction action) {
		IProject project = idlFile.getProject();
		try {
			IPackageFragmentRoot[] roots = JavaCore.create(project).getPackageFragmentRoots();
			for (int i = 0; i < roots.length; i++) {
				// Only the first source root is used; the break stops there, so in a project with
				// several source folders the others are not searched.
				if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
					ActionUtil.removeGeneratedFiles(roots[i].getResource().getLocation().toOSString(),
						idlFile.getLocation().toOSString());
					break;
				}
			}
			// Refreshes the whole project tree, since changes made through file-system paths are
			// not seen by the workspace until it is refreshed.
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException ex) {
			MessageDialog.openError(part.getSite().getShell(), "ORB Wizard", ex.getMessage());
		}
	}
}
