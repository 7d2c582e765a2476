/*
 * Factory method that builds an IORB describing a single ORB.
 */
package org.cyvero.popup.actions.factory;

public interface IORBFactory {
	public IORB createORB();
}
