package org.cyvero.common;

import java.io.File;

public class SystemUtil {
	private SystemUtil() {
	}

	/**
	 * Replaces every occurrence of from in src with to.
	 */
	public static String strReplace(String src, String from, String to) {
		return src.replace(from, to);
	}

	/**
	 * Deletes the directory with everything below it.
	 */
	public static void removeDirectory(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					removeDirectory(children[i]);
				} else {
					children[i].delete();
				}
			}
		}
		dir.delete();
	}
}
