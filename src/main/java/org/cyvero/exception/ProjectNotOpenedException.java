/*
 * Checked exception carrying only a message, with no cause or extra state.
 */
package org.cyvero.exception;

public class ProjectNotOpenedException extends Exception {
	private static final long serialVersionUID = 1L;

	public ProjectNotOpenedException(String message) {
		super(message);
	}
}
