/*
 * Runs the client wizard on bank.idl in project "Client" for Bank.Teller, then checks the
 * TellerClientImpl.java it writes into package client. The ORB preference "orblife.orb" decides
 * which ORB property lines the code gets: JacORB's are live, JavaIDL's are commented out. The
 * preference store belongs to the whole plugin, so cleanUp sets the key back to its default after
 * each test. One test also checks that getCurrentORB follows each preference value.
 */
package org.cyvero.wizards.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.cyvero.CyveRoPlugin;
import org.cyvero.TestSupport;
import org.cyvero.popup.actions.factory.IORB;
import org.eclipse.core.resources.IProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClientImplWizardTest {
	private IProject project;
	/**
	 * The plugin's store is shared with every other test, which is why its changes are undone
	 * after each test.
	 */
	private IPreferenceStore store = CyveRoPlugin.getDefault().getPreferenceStore();

	@Before
	public void createProject() throws Exception {
		project = TestSupport.createJavaProject("Client");
		TestSupport.createFile(project, "bank.idl", TestSupport.BANK_IDL);
	}

	@After
	public void cleanUp() throws Exception {
		// Without this reset, the javaidl value would carry over into any later test.
		store.setToDefault("orblife.orb");
		project.delete(true, null);
	}

	/**
	 * Runs the client wizard for Bank.Teller into package "client" and returns the generated code.
	 */
	private String generate() throws Exception {
		ClientImplWizard wizard = new ClientImplWizard();
		TestSupport dialog = TestSupport.open(wizard, project);
		IWizardPage page = dialog.getCurrentPage();
		TestSupport.fillFirstPage(page, "/Client/bank.idl", "Bank.Teller", "client");
		// The class-name field is filled from the simple name of the chosen interface: Bank.Teller
		// gives TellerClientImpl.
		assertEquals("TellerClientImpl", TestSupport.controls(page, Text.class).get(0).getText());
		dialog.finish();
		// The generated file is read back from the workspace through a JDT compilation unit.
		String code = JavaCore.createCompilationUnitFrom(project.getFile("src/client/TellerClientImpl.java")).getSource();
		assertTrue(code, code.startsWith("package client;"));
		assertTrue(code, code.contains("public class TellerClientImpl"));
		assertTrue(code, code.contains("Bank.Teller target = Bank.TellerHelper.narrow(obj);"));
		// No "%%%" marker may be left in the generated code.
		assertFalse(code, code.contains("%%%"));
		return code;
	}

	@Test
	public void clientForJacORB() throws Exception {
		String code = generate();
		// Under the default jacorb preference, both property lines are live and share one line,
		// separated by "; ".
		assertTrue(code, code.contains("\t\tprops.put(\"org.omg.CORBA.ORBClass\", \"org.jacorb.orb.ORB\"); "
			+ "props.put(\"org.omg.CORBA.ORBSingletonClass\", \"org.jacorb.orb.ORBSingleton\");"));
	}

	@Test
	public void clientForJavaIDLHasTheORBLinesCommented() throws Exception {
		store.setValue("orblife.orb", "javaidl");
		String code = generate();
		assertTrue(code, code.contains("\t\t// props.put(\"org.omg.CORBA.ORBClass\", \"com.sun.corba.se.impl.orb.ORBImpl\");"));
	}

	@Test
	public void currentORBFollowsThePreference() {
		// With nothing stored, the preference falls back to jacorb.
		assertEquals("jacorb", store.getDefaultString("orblife.orb"));
		String[][] orbs = {
			{ "jacorb", "org.jacorb.orb.ORBSingleton" },
			{ "visibroker", "com.inprise.vbroker.orb.ORBSingleton" },
			{ "openorb", "org.openorb.orb.core.ORBSingleton" },
			{ "orbix", "com.iona.corba.art.artimpl.ORBSingleton" },
			{ "javaidl", "com.sun.corba.se.impl.orb.ORBSingleton" } };
		for (String[] orb : orbs) {
			store.setValue("orblife.orb", orb[0]);
			// Each call picks the ORB from the current preference value, so setting the value and
			// then asking gives the matching ORB.
			IORB current = CyveRoPlugin.getDefault().getCurrentORB();
			assertEquals(orb[0], current.getORBname());
			assertTrue(current.getORBPropertiesCode().toString().contains("\"" + orb[1] + "\""));
		}
	}
}
