package org.cyvero.popup.actions.factory;

/**
 * An ORB that generated client code can be set up for.
 */
public interface IORB {
	/**
	 * The Java code that sets the ORB's classes in the client's Properties named props.
	 */
	public StringBuffer getORBPropertiesCode();

	/**
	 * The ORB's name as stored in the "orblife.orb" preference.
	 */
	public String getORBname();
}
