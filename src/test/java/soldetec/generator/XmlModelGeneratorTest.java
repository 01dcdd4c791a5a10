/*
 * Runs the reverse pipeline in process on small sources and checks the XML model it writes.
 * reverse writes the given files under the temporary folder and makes an options file that
 * reverses the folder's src directory, with progress display off plus the test's own option
 * elements. It loads that file into a ReverseConfigModel and has a Driver translate into
 * model.xml, closing each stream before returning. Tests then parse the model with DOM and query
 * it through XPath.
 */
package soldetec.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import soldetec.Driver;
import soldetec.ReverseConfigModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reverses small sources as Main does (options file, ReverseConfigModel, Driver.translate) and
 * reads the XML the generator writes.
 */
public class XmlModelGeneratorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String HEADER = "class B {};\nclass C : public B\n{\npublic:\n\tint f(int x);\n};\n";
	private static final String SOURCE = "#include \"a.h\"\nint C::f(int x)\n{\n\treturn x;\n}\n";

	/**
	 * Writes files (name, text, ...) under the temporary folder and reverses its src directory
	 * with the given option elements; ROOT in them stands for the folder.
	 */
	private File reverse(String options, String... files) throws Exception
	{
		String root = tmp.getRoot().getPath();
		for (int i = 0; i < files.length; i += 2)
		{
			File f = new File(root, files[i]);
			// Creates any subdirectory that a name such as src/skip/s.cpp needs.
			f.getParentFile().mkdirs();
			Files.writeString(f.toPath(), files[i + 1]);
		}
		File opts = new File(root, "options.xml");
		// ROOT in the option text is replaced by the folder path, so options can name directories
		// inside it.
		Files.writeString(opts.toPath(), "<options><reverse-source path=\"" + root + "/src\"/>"
				+ "<option name=\"show-progress\" value=\"off\"/>" + options.replace("ROOT", root) + "</options>");
		ReverseConfigModel model = new ReverseConfigModel();
		try (InputStream in = new FileInputStream(opts))
		{
			model.readOptions(in);
		}
		File out = new File(root, "model.xml");
		try (OutputStream os = new FileOutputStream(out))
		{
			new Driver().translate(model, os, null);
		}
		return out;
	}

	private static Document parse(File f) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
	}

	/**
	 * The expression is converted to a string, so a missing node gives "", a count gives a whole
	 * number such as "0", and concat lets one assertion check several attributes.
	 */
	private static String xp(Document doc, String expr) throws Exception
	{
		return XPathFactory.newInstance().newXPath().evaluate(expr, doc);
	}

	@Test
	public void writesEachEntityWithItsFacts() throws Exception
	{
		Document doc = parse(reverse("<extract-inner-uses client-kind=\"class\" value=\"on\"/>", "src/m.cpp",
				"namespace geo\n{\n"
				+ "class Base {};\n"
				+ "class Used {};\n"
				+ "/// a shape\n"
				+ "class Shape : public virtual Base\n{\npublic:\n"
				+ "\tvirtual double area() const = 0;\n"
				+ "\tstatic int count(Used *u, int n = 2) { Used w; return n; }\n"
				+ "protected:\n"
				+ "\tint flags : 3;\n"
				+ "\tenum Kind { ROUND = 1, SQUARE };\n"
				+ "\ttypedef Base *BasePtr;\n"
				+ "};\n"
				+ "template <class T> class Box { T item; };\n"
				+ "}\n"));
		String shape = "//namespace[@name='geo']/class[@name='Shape']";
		assertEquals("class", xp(doc, shape + "/@key"));
		assertEquals("1 6", xp(doc, "concat(//namespace[@name='geo']/@line, ' ', " + shape + "/@line)"));
		// Removing the slashes and normalizing spaces turns "/// a shape" into "a shape".
		assertEquals("a shape", xp(doc, "normalize-space(translate(" + shape + "/comment, '/', ''))"));
		assertEquals("true", xp(doc, shape + "/base/@virtual"));
		assertEquals("geo::Base", xp(doc, shape + "/base/destination/@name"));
		assertEquals("geo::Used", xp(doc, shape + "/use/destination/@name"));
		String area = shape + "/operation[@name='area']";
		assertEquals("public true true true double", xp(doc, "concat(" + area + "/@access, ' ', " + area + "/@const, ' ', "
				+ area + "/@virtual, ' ', " + area + "/@pure, ' ', " + area + "/return/@type)"));
		String count = shape + "/operation[@name='count']";
		assertEquals("true", xp(doc, count + "/@static"));
		assertEquals("geo::Used *", xp(doc, count + "/parameter[@name='u']/@type"));
		assertEquals(xp(doc, "//class[@name='Used']/@id"), xp(doc, count + "/parameter[@name='u']/destination/@refid"));
		assertEquals("2", xp(doc, count + "/parameter[@name='n']/@default"));
		assertTrue(xp(doc, count + "/body").contains("return n;"));
		assertEquals("protected int 3", xp(doc, "concat(" + shape + "/attribute[@name='flags']/@access, ' ', " + shape
				+ "/attribute[@name='flags']/@type, ' ', " + shape + "/attribute[@name='flags']/@bits)"));
		assertEquals("1", xp(doc, shape + "/enum[@name='Kind']/enumerator[@name='ROUND']/@value"));
		assertEquals("geo::Base *", xp(doc, shape + "/typedef[@name='BasePtr']/@type"));
		assertEquals("true T T", xp(doc, "concat(//class[@name='Box']/@template, ' ', //class[@name='Box']/template-parameter/@name, ' ', "
				+ "//class[@name='Box']/attribute[@name='item']/@type)"));
	}

	@Test
	public void templateParameterDefaultsOfEveryDeclarationAreKept() throws Exception
	{
		// Buf gets its defaults only in its definition and Fwd only in its forward declaration;
		// both are kept, giving char 4 int.
		Document doc = parse(reverse("", "src/m.cpp", "template <class T, int N> class Buf;\n"
				+ "template <class T = char, int N = 4> class Buf { public: T d[N]; };\n"
				+ "template <class U = int> class Fwd;\ntemplate <class U> class Fwd { public: U u; };\n"));
		assertEquals("char 4 int", xp(doc, "concat(//class[@name='Buf']/template-parameter[@name='T']/@default, ' ', "
				+ "//class[@name='Buf']/template-parameter[@name='N']/@default, ' ', //class[@name='Fwd']/template-parameter/@default)"));
	}

	@Test
	public void linksToEntitiesWithoutAnElementCarryTheirNameOnly() throws Exception
	{
		Document doc = parse(reverse("<extract-inner-uses client-kind=\"class\" value=\"on\"/>", "src/m.cpp",
				"class Known { public: int k; };\ntemplate <class T = char, int N = 4> class Buf { public: T d[N]; };\n"
				+ "class Holder {\npublic:\n\tUnknown* m_u;\n\tBuf<> m_b;\n\tvoid run();\n};\n"
				+ "void Holder::run() { Buf<int, 2> t; Known k; }\n"));
		// Every refid in the model must equal some element's id.
		assertEquals("0", xp(doc, "count(//@refid[not(. = //@id)])"));
		// Unknown is never declared, so its link carries a name and no refid.
		assertEquals("Unknown 0", xp(doc, "concat(//attribute[@name='m_u']/destination/@name, ' ', count(//attribute[@name='m_u']/destination/@refid))"));
		assertEquals(xp(doc, "//class[@name='Known']/@id"), xp(doc, "//class[@name='Holder']/use/destination[@name='Known']/@refid"));
	}

	@Test
	public void namespacesAndTheGlobalScopeRecordTheUsesOfTheirFunctions() throws Exception
	{
		PrintStream err = System.err;
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		// System.err is swapped for a buffer and restored in finally, so the model must be written
		// with nothing printed to it, even at debug level 1.
		System.setErr(new PrintStream(errors, true));
		Document doc;
		try
		{
			doc = parse(reverse("<extract-inner-uses client-kind=\"namespace\" value=\"on\"/><extract-inner-uses client-kind=\"class\" value=\"on\"/>"
					+ "<extract-inner-uses client-kind=\"template\" value=\"on\"/><debug level=\"1\"/>", "src/m.cpp",
					"namespace n {\nclass Known { public: int k; };\nint freeFn(int a) { Known k; return a; }\n"
					+ "template <class T> class Box { public: T get() { Known k; Box<int> b; return T(); } };\n}\n"
					+ "int globalFn() { n::Known k; return 0; }\n"));
		}
		finally
		{
			System.setErr(err);
		}
		assertEquals("", errors.toString());
		String known = xp(doc, "//class[@name='Known']/@id");
		// The local Known in freeFn is recorded as a use of namespace n, and the one in globalFn
		// as a use of the model root.
		assertEquals(known, xp(doc, "//namespace[@name='n']/use/destination/@refid"));
		assertEquals(known, xp(doc, "/model/use/destination/@refid"));
		// Box<int> inside Box's own body does not add a second Box element.
		assertEquals("1", xp(doc, "count(//namespace[@name='n']/class[@name='Box'])"));
	}

	@Test
	public void aCommentAfterADeclarationOnItsLineGoesToThatDeclaration() throws Exception
	{
		// Expected placement: a comment before a declaration goes to it, even across a blank line,
		// and one after it on the same line also goes to it, so g gets both; int after gets none.
		Document doc = parse(reverse("", "src/m.cpp", "/* file header */\n\nnamespace n {\n\n/// A class.\nclass A {\npublic:\n"
				+ "    int x; // the x\n    /** compute */\n    int f();\n    int y; /* the y */\n}; // end of A\n\n"
				+ "// free function\nint g(int a); // trailing g\n\nenum E { E1, E2 }; // end of E\n\n} // namespace n\n\nint after;\n"));
		StringBuilder placed = new StringBuilder();
		NodeList comments = doc.getElementsByTagName("comment");
		for (int i = 0; i < comments.getLength(); i++)
		{
			placed.append(((Element) comments.item(i).getParentNode()).getAttribute("name") + " " + comments.item(i).getTextContent().trim() + "\n");
		}
		// getElementsByTagName gives document order, so each element's own comments come before
		// those of its members.
		assertEquals("n /* file header */\nn // namespace n\nA /// A class.\nA // end of A\nx // the x\nf /** compute */\n"
				+ "y /* the y */\ng // free function\ng // trailing g\nE // end of E\n", placed.toString());
	}

	@Test
	public void classOfHeaderHasIdAndItsMemberDefinitionsInTheSourceRefid() throws Exception
	{
		Document doc = parse(reverse("", "src/a.h", HEADER, "src/a.cpp", SOURCE));
		String id = xp(doc, "//file[contains(@path, 'a.h')]/class[@name='C']/@id");
		assertFalse(id.isEmpty());
		// The header's C holds the id, and the source's C, which holds only the definition of f,
		// points to it by refid, as f does.
		assertEquals(id, xp(doc, "//file[contains(@path, 'a.cpp')]/class[@name='C']/@refid"));
		assertEquals(xp(doc, "//file[contains(@path, 'a.h')]/class/operation[@name='f']/@id"),
				xp(doc, "//file[contains(@path, 'a.cpp')]/class/operation[@name='f']/@refid"));
		assertTrue(xp(doc, "//file[contains(@path, 'a.cpp')]/class/operation[@name='f']/body").contains("return x;"));
		// Expected lines: C on 2 and f on 5 in the header, and the definition of f on 2 in the
		// source.
		assertEquals("2 5 2", xp(doc, "concat(//file[contains(@path, 'a.h')]/class[@name='C']/@line, ' ', "
				+ "//file[contains(@path, 'a.h')]/class/operation[@name='f']/@line, ' ', //file[contains(@path, 'a.cpp')]/class/operation/@line)"));
	}

	@Test
	public void postProcessLeavesOneClassElementHoldingDeclarationAndDefinition() throws Exception
	{
		File out = reverse("", "src/a.h", HEADER, "src/a.cpp", SOURCE);
		// postProcess rewrites model.xml in place; afterwards only destination links keep a refid,
		// and C appears once, holding f with both its parameter and its body.
		new Driver().postProcess(out);
		Document doc = parse(out);
		assertEquals("1", xp(doc, "count(//class[@name='C'])"));
		assertEquals("0", xp(doc, "count(//*[@refid and not(self::destination)])"));
		String f = "//class[@name='C']/operation[@name='f']";
		assertEquals("1 int", xp(doc, "concat(count(" + f + "), ' ', " + f + "/parameter[@name='x']/@type)"));
		assertTrue(xp(doc, f + "/body").contains("return x;"));
	}

	@Test
	public void containerAndAttributeTypesApplyToDataMembers() throws Exception
	{
		Document doc = parse(reverse("<container-type match=\"vector\" type-arg-index=\"0\" multiplicity=\"*\"/>"
				+ "<attribute-type match=\"QString\" type-name=\"string\" multiplicity=\"1\"/>", "src/m.cpp",
				"template <class T> class vector {};\nclass QString {};\nclass Item {};\n"
				+ "class List\n{\n\tvector<Item> items;\n\tQString name;\n};\n"));
		String items = "//class[@name='List']/attribute[@name='items']";
		// The vector mapping takes type argument 0 as the type, so vector<Item> becomes Item with
		// multiplicity *, and it records vector as a tagged value.
		assertEquals("Item *", xp(doc, "concat(" + items + "/@type, ' ', " + items + "/@multiplicity)"));
		assertEquals("vector", xp(doc, items + "/tagged-value/tag-parameter"));
		String name = "//class[@name='List']/attribute[@name='name']";
		// The QString mapping replaces the type with string and multiplicity 1, and adds no child
		// element.
		assertEquals("string 1 0", xp(doc, "concat(" + name + "/@type, ' ', " + name + "/@multiplicity, ' ', count(" + name + "/*))"));
	}

	@Test
	public void excludedClassesAndNamespacesAreNotWritten() throws Exception
	{
		Document doc = parse(reverse("<exclude-class name=\"::Hidden\"/><exclude-class name=\"ns::Inner\"/><exclude-namespace name=\"secret\"/>", "src/m.cpp",
				"class Hidden { int h; };\nnamespace secret { class S {}; }\nclass Shown { Hidden *p; };\nnamespace ns { class Inner { int i; }; }\n"));
		assertEquals("1", xp(doc, "count(//class[@name='Shown'])"));
		// Excluding ::Hidden, ns::Inner and namespace secret leaves no element anywhere, links
		// included, that carries their names or their members' names, while Shown is still
		// written.
		assertEquals("0", xp(doc, "count(//*[@name='Hidden' or @name='::Hidden' or @name='S' or @name='secret' or @name='h' or @name='Inner' or @name='i'])"));
	}

	@Test
	public void headersFoundThroughUseIncludePathsAreMarkedUsed() throws Exception
	{
		Document doc = parse(reverse("<use-include path=\"ROOT/lib\"/>", "lib/lib.h", "class L {};\n", "src/m.cpp",
				"#include \"lib.h\"\nclass M { L *l; };\n"));
		// lib.h is found only through the use-include path, so its file has the use policy and L
		// is marked used, while m.cpp keeps the reverse policy and M has no used attribute.
		assertEquals("use true", xp(doc, "concat(//file[contains(@path, 'lib.h')]/@policy, ' ', //class[@name='L']/@used)"));
		assertEquals("reverse 0", xp(doc, "concat(//file[contains(@path, 'm.cpp')]/@policy, ' ', count(//class[@name='M']/@used))"));
	}

	@Test
	public void sourceAndPreprocessingOptionsApply() throws Exception
	{
		Document doc = parse(reverse("<exclude-sources path=\"ROOT/src/skip\"/><define name=\"1BAD\" value=\"x\"/>"
				+ "<define name=\"SQ(x)\" value=\"((x)*(x))\"/>"
				+ "<option name=\"ms-extensions\" value=\"on\"/><option name=\"extract-comments\" value=\"off\"/>",
				"src/skip/s.cpp", "class Skipped {};\n", "src/m.cpp", "/// doc\nclass A { __int64 big(int n = SQ(3)); };\n",
				"src/a/x.cpp", "int x;\n", "src/ab/y.cpp", "int y;\n"));
		// src/skip is excluded, so Skipped is absent, and extract-comments off leaves no comment,
		// even for the /// doc before A.
		assertEquals("0 0", xp(doc, "concat(count(//class[@name='Skipped']), ' ', count(//comment))"));
		String big = "//class[@name='A']/operation[@name='big']";
		// ms-extensions lets __int64 pass as a return type, and the define expands the default
		// SQ(3) into ((3)*(3)).
		assertEquals("__int64 ((3)*(3))", xp(doc, "concat(" + big + "/return/@type, ' ', " + big + "/parameter/@default)"));
		// a directory whose name begins with another's is its sibling
		assertEquals(new File(tmp.getRoot(), "src").getPath(), xp(doc, "//directory[file[contains(@path, 'y.cpp')]]/../@path"));
	}
}
