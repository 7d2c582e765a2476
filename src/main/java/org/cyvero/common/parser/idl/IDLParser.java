package org.cyvero.common.parser.idl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.cyvero.exception.IDLInterfaceNotFoundException;
import org.cyvero.exception.IDLModuleNotFoundException;
import org.cyvero.exception.IDLParseErrorException;

/**
 * Reads the modules and interfaces of an IDL file, for the wizards: the interfaces it defines,
 * named as the IDL-to-Java mapping names them, and its top-level modules. Every other definition
 * is read past by its braces and semicolons; this is no IDL compiler.
 */
public class IDLParser {
	private InputStream input;
	private String text;
	private int pos;
	private int line;
	private boolean lineStart;
	private String token;
	private int tokenLine;
	private boolean identifier;

	private ArrayList<String> interfaces = new ArrayList<String>();
	private LinkedHashSet<String> rootModules = new LinkedHashSet<String>();

	public IDLParser(InputStream input) {
		this.input = input;
	}

	/**
	 * Parses the whole text of the stream.
	 */
	public void parse() throws IDLParseErrorException, IDLModuleNotFoundException, IDLInterfaceNotFoundException {
		StringBuilder sb = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(input);
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
			reader.close();
		} catch (IOException ex) {
			throw new IDLParseErrorException("Cannot read the IDL: " + ex.getMessage());
		}
		text = sb.toString();
		pos = 0;
		line = 1;
		lineStart = true;
		interfaces.clear();
		rootModules.clear();

		next();
		while (token != null) {
			if (token.equals("}")) {
				throw error("'}' without its '{'");
			}
			definition("");
		}
		if (rootModules.isEmpty()) {
			throw new IDLModuleNotFoundException("No module found in the IDL.");
		}
		if (interfaces.isEmpty()) {
			throw new IDLInterfaceNotFoundException("No interface found in the IDL.");
		}
	}

	/**
	 * The interfaces the IDL defines, in file order, qualified by their modules with '.'.
	 */
	public ArrayList<String> getInterfaces() {
		return interfaces;
	}

	/**
	 * The names of the top-level modules, in file order, each once.
	 */
	public String[] getRootModuleNames() {
		return rootModules.toArray(new String[rootModules.size()]);
	}

	/**
	 * Reads one definition starting at the current token; scope is the enclosing modules' prefix.
	 */
	private void definition(String scope) throws IDLParseErrorException {
		if (token.equals("module")) {
			next();
			String name = name("module");
			expect("{", "module " + name);
			if (scope.length() == 0) {
				rootModules.add(name);
			}
			while (!"}".equals(token)) {
				if (token == null) {
					throw error("input ends inside module " + name);
				}
				definition(scope + name + ".");
			}
			next();
			expect(";", "module " + name);
			return;
		}
		// "abstract" and "local" may stand before "interface"; before anything else they start
		// a definition that is read past below.
		if (token.equals("abstract") || token.equals("local")) {
			next();
		}
		if ("interface".equals(token)) {
			next();
			String name = name("interface");
			if (";".equals(token)) {
				next();
				return;
			}
			if (":".equals(token)) {
				while (token != null && !token.equals("{")) {
					if (token.equals(";") || token.equals("}")) {
						throw error("'{' expected after the bases of interface " + name);
					}
					next();
				}
			}
			expect("{", "interface " + name);
			skipBody("interface " + name);
			expect(";", "interface " + name);
			interfaces.add(scope + name);
			return;
		}
		// Any other definition ends with a ';' outside of braces.
		int startLine = tokenLine;
		while (!";".equals(token)) {
			if (token == null) {
				throw error("input ends inside the definition on line " + startLine);
			}
			if (token.equals("}")) {
				throw error("';' expected after the definition on line " + startLine);
			}
			if (token.equals("{")) {
				next();
				skipBody("the definition on line " + startLine);
			} else {
				next();
			}
		}
		next();
	}

	/**
	 * Reads past a body whose '{' was just read, up to the token after its '}'.
	 */
	private void skipBody(String what) throws IDLParseErrorException {
		int depth = 1;
		while (depth > 0) {
			if (token == null) {
				throw error("input ends inside " + what + ": '}' missing");
			}
			if (token.equals("{")) {
				depth++;
			} else if (token.equals("}")) {
				depth--;
			}
			next();
		}
	}

	private String name(String keyword) throws IDLParseErrorException {
		if (token == null || !identifier) {
			throw error("name expected after '" + keyword + "'");
		}
		String name = token;
		next();
		return name;
	}

	private void expect(String expected, String what) throws IDLParseErrorException {
		if (!expected.equals(token)) {
			throw error("'" + expected + "' expected for " + what);
		}
		next();
	}

	private IDLParseErrorException error(String message) {
		return new IDLParseErrorException("Line " + (token == null ? line : tokenLine) + ": " + message + ".");
	}

	/**
	 * Reads the next token, passing over white space, comments and preprocessor lines; token is
	 * null at the end of the input. A string or character literal comes back as one token.
	 */
	private void next() throws IDLParseErrorException {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == '\n') {
				line++;
				lineStart = true;
				pos++;
			} else if (Character.isWhitespace(c)) {
				pos++;
			} else if (c == '#' && lineStart) {
				while (pos < text.length() && text.charAt(pos) != '\n') {
					if (text.charAt(pos) == '\\' && pos + 1 < text.length() && text.charAt(pos + 1) == '\n') {
						line++;
						pos++;
					}
					pos++;
				}
			} else if (text.startsWith("//", pos)) {
				while (pos < text.length() && text.charAt(pos) != '\n') {
					pos++;
				}
			} else if (text.startsWith("/*", pos)) {
				int end = text.indexOf("*/", pos + 2);
				if (end < 0) {
					throw new IDLParseErrorException("Line " + line + ": unterminated comment.");
				}
				for (int i = pos; i < end; i++) {
					if (text.charAt(i) == '\n') {
						line++;
					}
				}
				pos = end + 2;
			} else {
				break;
			}
		}
		identifier = false;
		tokenLine = line;
		if (pos >= text.length()) {
			token = null;
			return;
		}
		lineStart = false;
		int start = pos;
		char c = text.charAt(pos);
		if (Character.isLetter(c) || c == '_') {
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
				pos++;
			}
			identifier = true;
		} else if (c == '"' || c == '\'') {
			pos++;
			while (pos < text.length() && text.charAt(pos) != c && text.charAt(pos) != '\n') {
				pos += text.charAt(pos) == '\\' ? 2 : 1;
			}
			if (pos >= text.length() || text.charAt(pos) != c) {
				throw new IDLParseErrorException("Line " + line + ": unterminated literal.");
			}
			pos++;
		} else {
			pos++;
		}
		token = text.substring(start, pos);
	}
}
