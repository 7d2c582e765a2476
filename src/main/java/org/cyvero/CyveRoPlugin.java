/*
 * Acts as the plug-in's activator and shared access point. The platform constructs it, which
 * records the instance in a static field. start then loads an optional resource bundle and builds
 * the IDL colour manager, and stop clears the instance and disposes that manager. Callers reach it
 * through getDefault to look up localized strings, write info entries to the plug-in log, pick an
 * ORB implementation from the preference store, and read the code-generation templates bundled
 * with the plug-in as text.
 */
package org.cyvero;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.cyvero.common.SystemBase;
import org.cyvero.editors.IDLColorManager;
import org.cyvero.popup.actions.factory.IORB;
import org.cyvero.popup.actions.factory.IORBFactory;
import org.cyvero.popup.actions.factory.JacORBFactory;
import org.cyvero.popup.actions.factory.JavaIDLFactory;
import org.cyvero.popup.actions.factory.OpenORBFactory;
import org.cyvero.popup.actions.factory.OrbixFactory;
import org.cyvero.popup.actions.factory.VisiBrokerFactory;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class CyveRoPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static CyveRoPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;

	/**
	 * Built in start from the preference store and disposed in stop, so it is null before
	 * activation.
	 */
	private IDLColorManager colorManager;
	/**
	 * The platform line separator, which getTemplate appends after every template line.
	 */
	private String separator;

	public final static String PLUGIN_ID = "CyveRo";
	/**
	 * The constructor.
	 */
	public CyveRoPlugin() {
		super();
		separator = System.getProperty("line.separator");
		// Published before start runs, so getDefault answers from construction until stop clears
		// it.
		plugin = this;
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// The bundle is optional. When it cannot be found the field stays null, and
		// getResourceString then answers every key with the key itself.
		try {
			resourceBundle = ResourceBundle.getBundle("org.cyvero.OrbPluginResources");
		} catch (MissingResourceException x) {
			resourceBundle = null;
		}
		colorManager = new IDLColorManager(getPreferenceStore());
		// Obtains the SystemBase singleton once during activation; the returned instance is not
		// kept here.
		SystemBase.getInstance();
	}

	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		// Cleared first, so getDefault returns null from here on, and the static helpers that go
		// through it need the plug-in active.
		plugin = null;
		colorManager.dispose();

		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static CyveRoPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns an image descriptor for the image file at the given
	 * plug-in relative path.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Maps the orblife.orb preference to a factory and returns the ORB that factory creates. The
	 * stored value must be one of jacorb, visibroker, openorb, orbix or javaidl, since only those
	 * five names select a factory. For example, a store holding visibroker yields
	 * VisiBrokerFactory's createORB result. A new factory and a new ORB are made on every call.
	 */
	public IORB getCurrentORB() {
		IPreferenceStore store = getPreferenceStore();
		String orb = store.getString("orblife.orb");
		IORBFactory factory = null;

		if (orb.equals("jacorb")) {
			factory = new JacORBFactory();
		} else if (orb.equals("visibroker")) {
			factory = new VisiBrokerFactory();
		} else if (orb.equals("openorb")) {
			factory = new OpenORBFactory();
		} else if (orb.equals("orbix")) {
			factory = new OrbixFactory();
		} else if (orb.equals("javaidl")) {
			factory = new JavaIDLFactory();
		}
		return factory.createORB();
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Goes through the shared instance, so it needs the plug-in constructed and not yet
		// stopped.
		ResourceBundle bundle = CyveRoPlugin.getDefault().getResourceBundle();
		try {
			// A null bundle and a missing key both give back the key unchanged.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static String getPLUGIN_ID() {
		return PLUGIN_ID;
	}

	public static void info_log(String message) {
		// Writes an INFO status under the plug-in ID, with code 1 and no exception attached.
		CyveRoPlugin.getDefault().getLog().log(new Status(Status.INFO, getPLUGIN_ID(), 1, message, null));
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	/**
	 * Returns the labels color manager.
	 */
	public IDLColorManager getIDLColorManager() {
		return colorManager;
	}

	/**
	 * Each template getter reads a text file at a fixed path under the plug-in bundle's root
	 * through getTemplate, and fails with IOException if the file is absent or unreadable.
	 */
	public StringBuffer getClientImplFileTemplate() throws IOException{
		return getTemplate("/templates/client/MyServiceClientImpl.txt");
	}
	
	public StringBuffer getSimpleIDLFileTemplate() throws IOException{
		return getTemplate("/templates/idl/simple.txt");
	}

	public StringBuffer getFactoryIDLFileTemplate() throws IOException{
		return getTemplate("/templates/idl/factory.txt");
	}

	public StringBuffer getAOMServerFileTemplate() throws IOException{
		return getTemplate("/templates/server/AOM_Server.txt");
	}

	public StringBuffer getAOMTIEServerFileTemplate() throws IOException{
		return getTemplate("/templates/server/AOM_ServerTIE.txt");
	}

	public StringBuffer getAOMServerImplFileTemplate() throws IOException{
		return getTemplate("/templates/server/AOM_ServerImpl.txt");
	}

	public StringBuffer getAOMTIEServerImplFileTemplate() throws IOException{
		return getTemplate("/templates/server/AOM_ServerImplTIE.txt");
	}

	public StringBuffer getSATServerFileTemplate() throws IOException{
		return getTemplate("/templates/server/SAT_Server.txt");
	}

	public StringBuffer getSATServantActivatorTemplate() throws IOException{
		return getTemplate("/templates/server/SAT_ServantActivator.txt");
	}

	public StringBuffer getSATServerImplFileTemplate() throws IOException{
		return getTemplate("/templates/server/SAT_ServerImpl.txt");
	}

	public StringBuffer getSATTIEServerImplFileTemplate() throws IOException{
		return getTemplate("/templates/server/SAT_ServerImplTIE.txt");
	}

	public StringBuffer getSLTServerFileTemplate() throws IOException{
		return getTemplate("/templates/server/SLT_Server.txt");
	}

	public StringBuffer getSLTServantLocatorTemplate() throws IOException{
		return getTemplate("/templates/server/SLT_ServantLocator.txt");
	}

	public StringBuffer getSLTServerImplFileTemplate() throws IOException{
		return getTemplate("/templates/server/SLT_ServerImpl.txt");
	}

	public StringBuffer getSLTTIEServerImplFileTemplate() throws IOException{
		return getTemplate("/templates/server/SLT_ServerImplTIE.txt");
	}

	public StringBuffer getDLTServerFileTemplate() throws IOException{
		return getTemplate("/templates/server/DLT_Server.txt");
	}

	public StringBuffer getDLTTIEServerFileTemplate() throws IOException{
		return getTemplate("/templates/server/DLT_ServerTIE.txt");
	}

	public StringBuffer getDLTServerImplFileTemplate() throws IOException{
		return getTemplate("/templates/server/DLT_ServerImpl.txt");
	}

	public StringBuffer getDLTTIEServerImplFileTemplate() throws IOException{
		return getTemplate("/templates/server/DLT_ServerImplTIE.txt");
	}

	/**
	 * Reads the bundle entry line by line in the platform default charset and puts this platform's
	 * separator after every line. A file holding lines a and b comes back as a, separator, b,
	 * separator, whatever line endings it had. A missing entry ends in an IOException with no
	 * message.
	 */
	private StringBuffer getTemplate(String file) throws IOException{
		StringBuffer sb = new StringBuffer();
		InputStreamReader isr = null;
		InputStream is = null;
		BufferedReader br = null;
		try{
			URL url = getBundle().getEntry(file);
			if(url==null){
				throw new IOException();
			}
			is = url.openStream();
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);
			String buf = null;
			while((buf = br.readLine()) != null){
				sb.append(buf);
				sb.append(separator);
			}
			return sb;
		}finally{
			// Closing the reader also closes the streams beneath it. Any failure here is
			// swallowed, including the case where no reader exists, so the exception from the try
			// block still propagates.
			try{br.close();}catch(Exception e){}
		}
	}


    public URL getIconImage(String filename){
        // Resolves the path against the shared instance's bundle root; Bundle.getEntry returns
        // null when there is no such entry.
        return CyveRoPlugin.getDefault().getBundle().getEntry(filename);
    }

}
