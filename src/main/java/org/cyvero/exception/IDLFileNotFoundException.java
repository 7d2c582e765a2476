/*
 * Checked exception holding only a message, thrown for a project with no IDL file.
 */
package org.cyvero.exception;

public class IDLFileNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public IDLFileNotFoundException(String message) {
		super(message);
	}
}
