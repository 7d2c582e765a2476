/*
 * Runs each of the four server wizards on idl/bank.idl for Bank.Account into package server. It
 * sets the two options on the second page and checks the names of the generated files and some key
 * lines in them. generate drives the dialog, and then requires every file in src/server to be in
 * package server with no "%%%" marker left. Before each test, project "Server" is built with the
 * IDL in an idl subfolder; after each test it is deleted.
 */
package org.cyvero.wizards.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cyvero.TestSupport;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.ui.INewWizard;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ServerWizardsTest {
	private IProject project;

	@Before
	public void createProject() throws Exception {
		project = TestSupport.createJavaProject("Server");
		// The IDL sits in a subfolder, so its path in the combo is "/Server/idl/bank.idl".
		project.getFolder("idl").create(true, true, null);
		TestSupport.createFile(project, "idl/bank.idl", TestSupport.BANK_IDL);
	}

	@After
	public void deleteProject() throws Exception {
		project.delete(true, null);
	}

	/**
	 * Runs the wizard on the IDL file for Bank.Account into package "server" and returns the
	 * names of the files it generated there.
	 */
	private List<String> generate(INewWizard wizard, boolean tie, boolean server) throws Exception {
		// The selection is the IDL file itself, not the project.
		TestSupport dialog = TestSupport.open(wizard, project.getFile("idl/bank.idl"));
		IWizardPage page = dialog.getCurrentPage();
		Combo packages = TestSupport.controls(page, Combo.class).get(2);
		// Package Bank comes from the src/Bank folder that createJavaProject makes.
		assertTrue(Arrays.asList(packages.getItems()).contains("Bank"));
		TestSupport.fillFirstPage(page, "/Server/idl/bank.idl", "Bank.Account", "server");
		// Once this IDL file is chosen, the package Bank of its root module must no longer be
		// offered.
		assertFalse(Arrays.asList(packages.getItems()).contains("Bank"));

		// On the second page, the first Button is the tie option and the second is the server
		// option.
		List<Button> options = TestSupport.controls(page.getNextPage(), Button.class);
		options.get(0).setSelection(tie);
		options.get(1).setSelection(server);
		dialog.finish();

		List<String> names = new ArrayList<String>();
		// Every file in the package must pass the checks, so any extra file also shows up in the
		// returned names.
		for (IResource member : project.getFolder("src/server").members()) {
			String code = source(member.getName());
			assertTrue(code, code.startsWith("package server;"));
			assertFalse(code, code.contains("%%%"));
			names.add(member.getName());
		}
		// The sort makes the comparison independent of the order in which members returns the
		// files.
		Collections.sort(names);
		return names;
	}

	private String source(String name) throws Exception {
		return JavaCore.createCompilationUnitFrom(project.getFile("src/server/" + name)).getSource();
	}

	@Test
	public void activeObjectMapWithTie() throws Exception {
		// With tie chosen, the implementation implements AccountOperations and the server wraps it
		// in AccountPOATie.
		List<String> names = generate(new AOMServerWizard(), true, true);
		assertEquals(Arrays.asList("AccountServerImpl.java", "Server_AOMtie.java"), names);
		assertTrue(source("AccountServerImpl.java").contains("public class AccountServerImpl implements Bank.AccountOperations"));
		assertTrue(source("Server_AOMtie.java").contains("new Bank.AccountPOATie(new AccountServerImpl())"));
	}

	@Test
	public void servantActivatorWithoutServer() throws Exception {
		// With the server option off, no Server_ class is written, but ServantActivatorImpl still
		// is; without tie, the implementation extends AccountPOA.
		List<String> names = generate(new SATServerWizard(), false, false);
		assertEquals(Arrays.asList("AccountServerImpl.java", "ServantActivatorImpl.java"), names);
		assertTrue(source("AccountServerImpl.java").contains("public class AccountServerImpl extends Bank.AccountPOA"));
		assertTrue(source("ServantActivatorImpl.java").contains("return servant(new AccountServerImpl());"));
	}

	@Test
	public void servantLocator() throws Exception {
		List<String> names = generate(new SLTServerWizard(), false, true);
		assertEquals(Arrays.asList("AccountServerImpl.java", "ServantLocatorImpl.java", "Server_ServantLocator.java"), names);
		String server = source("Server_ServantLocator.java");
		assertTrue(server.contains("new ServantLocatorImpl()"));
		// The reference is built from the class name's bytes as the object id, together with the
		// repository id from AccountHelper.
		assertTrue(server.contains("poa.create_reference_with_id(\"AccountServerImpl\".getBytes(), Bank.AccountHelper.id())"));
	}

	@Test
	public void defaultServant() throws Exception {
		// With a default servant, the server sets a single AccountServerImpl on the POA.
		List<String> names = generate(new DLTServerWizard(), false, true);
		assertEquals(Arrays.asList("AccountServerImpl.java", "Server_DefaultServant.java"), names);
		assertTrue(source("Server_DefaultServant.java").contains("poa.set_servant(new AccountServerImpl());"));
	}
}
