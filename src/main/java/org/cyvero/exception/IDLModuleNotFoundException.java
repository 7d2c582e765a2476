/*
 * Checked exception holding just a message; it adds no fields or behavior.
 */
package org.cyvero.exception;

public class IDLModuleNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public IDLModuleNotFoundException(String message) {
		super(message);
	}
}
