/*
 * Builds the IORB named "orbix", matching the Orbix preference value.
 */
package org.cyvero.popup.actions.factory;

public class OrbixFactory implements IORBFactory {
	public IORB createORB() {
		return new ORBImpl("orbix", "com.iona.corba.art.artimpl.ORBImpl", "com.iona.corba.art.artimpl.ORBSingleton");
	}
}
