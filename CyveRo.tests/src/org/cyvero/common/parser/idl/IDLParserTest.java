/*
 * Runs IDL text through IDLParser from an in-memory stream and checks which interface names and
 * root modules it reports. It also checks that comments, preprocessor lines, literals and
 * definitions other than modules and interfaces are read past. Malformed input must give a message
 * that points to the fault. Text with no module, or with modules but no defined interface, must
 * raise the matching exception.
 */
package org.cyvero.common.parser.idl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.cyvero.exception.IDLInterfaceNotFoundException;
import org.cyvero.exception.IDLModuleNotFoundException;
import org.cyvero.exception.IDLParseErrorException;
import org.junit.Test;

public class IDLParserTest {

	/**
	 * getBytes and InputStreamReader both use the platform's default charset, so the text is
	 * decoded back as it was written.
	 */
	private static IDLParser parse(String idl) throws Exception {
		IDLParser parser = new IDLParser(new ByteArrayInputStream(idl.getBytes()));
		parser.parse();
		return parser;
	}

	@Test
	public void interfacesAreQualifiedByTheirModules() throws Exception {
		// Module A is opened twice; its interface G comes last because the order follows the file,
		// and A is still listed only once among the root modules.
		IDLParser parser = parse("module A { module B { interface C { }; }; interface D { }; };\n"
			+ "module E { interface F { }; };\n"
			+ "module A { interface G { }; };\n");
		assertEquals(Arrays.asList("A.B.C", "A.D", "E.F", "A.G"), parser.getInterfaces());
		assertArrayEquals(new String[] { "A", "E" }, parser.getRootModuleNames());
	}

	@Test
	public void otherTextAndDefinitionsArePassedOver() throws Exception {
		// The backslash-newline keeps module Hidden inside the #define line, and the string
		// literal holding "};" is read as a single token. The first "interface Account;" is a
		// forward declaration and is not recorded.
		IDLParser parser = parse("#include <orb.idl>\n"
			+ "#define X \\\n  module Hidden { interface Y { }; };\n"
			+ "// module Comment { interface Z { }; };\n"
			+ "/* module Block {\n interface W { }; }; */\n"
			+ "module Bank {\n"
			+ "  interface Account;\n"
			+ "  typedef sequence<long> Longs;\n"
			+ "  const string S = \"}; interface Q { };\";\n"
			+ "  const char C = '}';\n"
			+ "  struct St { long a; union U switch (long) { case 1: long x; } u; };\n"
			+ "  enum Color { RED, GREEN };\n"
			+ "  exception Refused { string reason; };\n"
			+ "  native Handle;\n"
			+ "  valuetype Money { public long cents; };\n"
			+ "  abstract interface Base { void f(); };\n"
			+ "  local interface Local { };\n"
			+ "  interface Account : Base, ::Bank::Local {\n"
			+ "    readonly attribute long balance;\n"
			+ "    void withdraw(in long amount, out string receipt) raises (Refused);\n"
			+ "  };\n"
			+ "};\n");
		// Base and Local come before Account, following the order of their full definitions; the
		// abstract and local prefixes are dropped from the names.
		assertEquals(Arrays.asList("Bank.Base", "Bank.Local", "Bank.Account"), parser.getInterfaces());
		assertArrayEquals(new String[] { "Bank" }, parser.getRootModuleNames());
	}

	@Test
	public void malformedStructureIsAParseError() throws Exception {
		String[][] cases = {
			{ "module M { interface I { }; };\n};", "Line 2" },
			{ "module M { interface I { };", "Line 1" },
			{ "module { };", "name" },
			{ "module M interface I { }; };", "'{'" },
			{ "module M { interface { }; };", "name" },
			{ "module M { interface I { } };", "';'" },
			{ "module M { interface I { }; }", "';'" },
			{ "module M { typedef long T };", "';'" },
			{ "module M { interface I : A; };", "'{'" },
			{ "module M { /* open", "comment" },
			{ "module M { const string S = \"open;\n };", "literal" },
		};
		// fail(c[0]) names the input that was accepted when it should have been refused.
		for (String[] c : cases) {
			try {
				parse(c[0]);
				fail(c[0]);
			} catch (IDLParseErrorException ex) {
				assertTrue(c[0] + " gave " + ex.getMessage(), ex.getMessage().contains(c[1]));
			}
		}
	}

	@Test(expected = IDLModuleNotFoundException.class)
	public void noModule() throws Exception {
		// The interface parses without error, but it lies outside any module, so the set of root
		// modules stays empty.
		parse("interface I { };");
	}

	@Test(expected = IDLInterfaceNotFoundException.class)
	public void modulesWithoutInterface() throws Exception {
		// The struct is read past, and a forward declaration adds no interface, so the interface
		// list stays empty.
		parse("module M { struct S { long x; }; interface Forward; };");
	}
}
