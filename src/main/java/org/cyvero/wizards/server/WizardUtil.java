/*
 * Stateless helpers reached through one shared instance. One finds every .idl file in an open
 * project and fails if there is none; another fills a code template's placeholders and writes the
 * result as a compilation unit. Java model failures are rewrapped through throwCoreException, so
 * callers handle a CoreException carrying the plugin's ID.
 */
package org.cyvero.wizards.server;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IResourceProxyVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.cyvero.CyveRoPlugin;
import org.cyvero.common.SystemUtil;
import org.cyvero.exception.IDLFileNotFoundException;
import org.cyvero.exception.ProjectNotOpenedException;

/**
 * Helpers shared by the wizards.
 */
public class WizardUtil {
	/**
	 * Created eagerly; the private constructor keeps this the only instance.
	 */
	private static final WizardUtil instance = new WizardUtil();

	private WizardUtil() {
	}

	public static WizardUtil getInstance() {
		return instance;
	}

	/**
	 * Always throws a CoreException with an error status of the plugin carrying the message.
	 */
	public void throwCoreException(String message) throws CoreException {
		// Severity ERROR with code OK and no nested exception, so the message is the only detail.
		IStatus status = new Status(IStatus.ERROR, CyveRoPlugin.PLUGIN_ID, IStatus.OK, message, null);
		throw new CoreException(status);
	}

	/**
	 * Returns every *.idl file of the project, at any depth.
	 */
	public IFile[] getIDLfiles(IProject project) throws ProjectNotOpenedException, IDLFileNotFoundException, CoreException {
		// Tested first so a missing or closed project raises ProjectNotOpenedException instead of
		// a failure from accept.
		if (!project.exists() || !project.isOpen()) {
			throw new ProjectNotOpenedException("Project " + project.getName() + " is not opened.");
		}
		final ArrayList<IFile> list = new ArrayList<IFile>();
		project.accept(new IResourceProxyVisitor() {
			public boolean visit(IResourceProxy proxy) {
				// The suffix test is case-sensitive, so a file ending in ".IDL" is not collected.
				if (proxy.getType() == IResource.FILE && proxy.getName().endsWith(".idl")) {
					list.add((IFile) proxy.requestResource());
				}
				// Returning true descends into every container, which finds files at any depth.
				return true;
			}
		}, IResource.NONE);
		// An empty result is an error, so callers never receive an empty array.
		if (list.isEmpty()) {
			throw new IDLFileNotFoundException("No IDL file found in project " + project.getName() + ".");
		}
		return list.toArray(new IFile[list.size()]);
	}

	/**
	 * Fills the template with the servant class and interface names and writes it as fileName
	 * in the package, overwriting a file of that name.
	 */
	public ICompilationUnit createUnitFile(IPackageFragment packageFragment, String template, String packageName,
			String implClassName, String interfaceName, String fileName) throws CoreException {
		// Placeholders are filled in order; e.g. implClassName "EchoImpl" turns
		// %%%SERVERIMPLCLASSNAME%%% into EchoImpl, then interfaceName fills %%%SERVERINTERFACE%%%.
		String code = SystemUtil.strReplace(template, "%%%SERVERIMPLCLASSNAME%%%", implClassName);
		code = SystemUtil.strReplace(code, "%%%SERVERINTERFACE%%%", interfaceName);
		ICompilationUnit unit = null;
		try {
			// The true flag overwrites an existing unit of that name; the null monitor reports no
			// progress.
			unit = packageFragment.createCompilationUnit(fileName, code, true, new NullProgressMonitor());
			// A package declaration is added only outside the default package, which has none.
			if (!packageFragment.isDefaultPackage()) {
				unit.createPackageDeclaration(packageName, new NullProgressMonitor());
			}
		} catch (JavaModelException e) {
			// Always throws, so the return below is reached only when creation succeeded.
			throwCoreException(e.getMessage());
		}
		return unit;
	}
}
