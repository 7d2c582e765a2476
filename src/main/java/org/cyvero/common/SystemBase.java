package org.cyvero.common;

import java.io.File;

/**
 * Facts of the running system, shared through one instance.
 */
public class SystemBase {
	private static final SystemBase instance = new SystemBase();

	private SystemBase() {
	}

	public static SystemBase getInstance() {
		return instance;
	}

	public String getFileSeparator() {
		return File.separator;
	}
}
