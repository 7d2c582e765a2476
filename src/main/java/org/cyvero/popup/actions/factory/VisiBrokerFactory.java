/*
 * Builds the IORB named "visibroker", matching the VisiBroker preference value.
 */
package org.cyvero.popup.actions.factory;

public class VisiBrokerFactory implements IORBFactory {
	public IORB createORB() {
		return new ORBImpl("visibroker", "com.inprise.vbroker.orb.ORB", "com.inprise.vbroker.orb.ORBSingleton");
	}
}
