/*
 * Deletes the directories generated for an IDL file. It parses the IDL to learn its root module
 * names, then removes each matching directory directly under the project directory. A parse error,
 * or an IDL lacking an interface or a module, skips all deletion and is logged.
 */
package org.cyvero.popup.actions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.cyvero.CyveRoPlugin;
import org.cyvero.common.SystemBase;
import org.cyvero.common.SystemUtil;
import org.cyvero.common.parser.idl.IDLParser;
import org.cyvero.exception.IDLInterfaceNotFoundException;
import org.cyvero.exception.IDLModuleNotFoundException;
import org.cyvero.exception.IDLParseErrorException;
import org.cyvero.wizards.server.WizardUtil;

public class ActionUtil {
	private ActionUtil() {
	}

	public static void removeGeneratedFiles(String prjDirectory, String idlFileName) throws CoreException {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(idlFileName);
		} catch (FileNotFoundException ex) {
			// A missing IDL file is reported through WizardUtil's throwCoreException with the file
			// name.
			WizardUtil.getInstance().throwCoreException("No "+idlFileName+" found.");

		}
		IDLParser idlParser = new IDLParser(fis);
		try {
			idlParser.parse();
		} catch (IDLParseErrorException ex) {
			// Parse errors are only logged, and the method returns before any directory is
			// touched.
			CyveRoPlugin.info_log("SKIP DELETION OF STUB/SKELTON FILES BECAUSE OF IDL PARSING ERROR: " + ex.toString());
			return;
		} catch (IDLInterfaceNotFoundException ex) {
			CyveRoPlugin.info_log("IDL does not have any Interface paragraph so it doesn''t remove responding directories." + ex.toString());
			WizardUtil.getInstance().throwCoreException("No INTERFACE found in your idl. Clean action ignored.");
			return;
		} catch (IDLModuleNotFoundException ex) {
			CyveRoPlugin.info_log("IDL does not have any Module paragraph so it doesn't remove responding directories." + ex.toString());
			WizardUtil.getInstance().throwCoreException("No MODULE found in your idl. Clean action ignored.");
			return;
		}finally{
			// Runs on every path out of the parse, including the early returns.
			try{fis.close();}catch(IOException e){}
		}

		String rootdirs[] = idlParser.getRootModuleNames();
		File targetDirectory;
		for (int i = 0; i < rootdirs.length; i++) {
			// Each root module maps to one top-level directory. For example, project /ws/p with
			// module Bank gives /ws/p/Bank. Names with no such directory, or that name a plain
			// file, are skipped.
			String dirPath = prjDirectory + SystemBase.getInstance().getFileSeparator() + rootdirs[i];
			targetDirectory = new File(dirPath);
			if (targetDirectory.isDirectory()) {
				SystemUtil.removeDirectory(targetDirectory);
			}
		}
	}

}
