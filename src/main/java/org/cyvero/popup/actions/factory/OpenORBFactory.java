/*
 * Builds the IORB named "openorb", the value stored for OpenORB.
 */
package org.cyvero.popup.actions.factory;

public class OpenORBFactory implements IORBFactory {
	public IORB createORB() {
		return new ORBImpl("openorb", "org.openorb.orb.core.ORB", "org.openorb.orb.core.ORBSingleton");
	}
}
