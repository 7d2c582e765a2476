/*
 * Checked exception that carries only a message, with no further state.
 */
package org.cyvero.exception;

public class IDLInterfaceNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public IDLInterfaceNotFoundException(String message) {
		super(message);
	}
}
