/*
 * Builds the IORB named "javaidl", matching the Java IDL preference value.
 */
package org.cyvero.popup.actions.factory;

public class JavaIDLFactory implements IORBFactory {
	public IORB createORB() {
		return new ORBImpl("javaidl", "com.sun.corba.se.impl.orb.ORBImpl", "com.sun.corba.se.impl.orb.ORBSingleton");
	}
}
