/*
 * Checked exception that passes its message to Exception and adds nothing else.
 */
package org.cyvero.exception;

public class IDLParseErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public IDLParseErrorException(String message) {
		super(message);
	}
}
