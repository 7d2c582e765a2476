package org.cyvero.popup.actions.factory;

/**
 * An ORB known by its name and the classes that implement its ORB and its singleton ORB.
 */
public class ORBImpl implements IORB {
	private String name;
	private String orbClass;
	private String orbSingletonClass;

	public ORBImpl(String name, String orbClass, String orbSingletonClass) {
		this.name = name;
		this.orbClass = orbClass;
		this.orbSingletonClass = orbSingletonClass;
	}

	public StringBuffer getORBPropertiesCode() {
		StringBuffer sb = new StringBuffer();
		sb.append("props.put(\"org.omg.CORBA.ORBClass\", \"").append(orbClass).append("\"); ");
		sb.append("props.put(\"org.omg.CORBA.ORBSingletonClass\", \"").append(orbSingletonClass).append("\");");
		return sb;
	}

	public String getORBname() {
		return name;
	}
}
