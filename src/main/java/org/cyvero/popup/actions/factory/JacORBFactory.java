/*
 * Builds the IORB named "jacorb", the value stored for JacORB.
 */
package org.cyvero.popup.actions.factory;

public class JacORBFactory implements IORBFactory {
	public IORB createORB() {
		return new ORBImpl("jacorb", "org.jacorb.orb.ORB", "org.jacorb.orb.ORBSingleton");
	}
}
