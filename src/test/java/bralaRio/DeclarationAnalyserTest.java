/*
 * Writes a C++ source into a temporary folder, runs CppDeclarationAnalyser over it as one
 * translation unit, and checks the entities, types and code elements left in the ParsingContext.
 * parse is the single entry point: it creates the include folder and the context on its first call
 * in a test and reuses them on later calls, so a second parse adds to the same name table. Each
 * test then reads entities back from the global scope through get and type. After every parse,
 * parse asserts that the file stack, the scope stack and the open code element are back at their
 * starting state.
 */
package bralaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import antlr.EhParserSharedInputState;
import antlr.EhTokenBuffer;

import bralaRio.context.LexingContext;
import bralaRio.context.ParsingContext;
import bralaRio.entities.AccessRule;
import bralaRio.entities.ClassDescriptor;
import bralaRio.entities.ClassTemplate;
import bralaRio.entities.EntityDescriptor;
import bralaRio.entities.EntityKind;
import bralaRio.entities.EntityState;
import bralaRio.entities.EnumDescriptor;
import bralaRio.entities.EnumeratorDescriptor;
import bralaRio.entities.EventDescriptor;
import bralaRio.entities.FunctionDescriptor;
import bralaRio.entities.FunctionTemplate;
import bralaRio.entities.NamespaceDescriptor;
import bralaRio.entities.OverloadedFunctionSet;
import bralaRio.entities.ParentLink;
import bralaRio.entities.Scope;
import bralaRio.entities.TypeParameterDescriptor;
import bralaRio.entities.TypedefDescriptor;
import bralaRio.entities.VariableDescriptor;
import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupType;
import bralaRio.sources.LinkageBlock;
import bralaRio.sources.ReversePolicy;
import bralaRio.sources.SourceFileDescriptor;
import bralaRio.types.TypeExpression;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.TreeSet;

import tracer.Tracer;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Parses sources through CppDeclarationAnalyser as Driver joins it and checks the model in the
 * ParsingContext.
 */
public class DeclarationAnalyserTest
{
	/**
	 * JUnit creates the folder before each test and deletes it afterwards, so headers from one
	 * test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Null at the start of each test, because JUnit 4 makes a new instance per test method; set by
	 * the first parse and reused by later ones in the same test.
	 */
	private ParsingContext ctx;
	/**
	 * Descriptor of the unit parsed last; namespacesAndLinkage reads its code elements to find the
	 * linkage block.
	 */
	private SourceFileDescriptor mainFile;
	/**
	 * Holds both the headers and main.cpp, and is the include directory the context searches.
	 */
	private File incDir;

	@BeforeClass
	public static void quiet()
	{
		// Runs once, before any test of the class.
		Tracer.setTraceLevel(1);
	}

	/** headers are name, text pairs of files found in an include directory */
	private Scope parse(String source, boolean ms, String... headers) throws Exception
	{
		// Created lazily so that a second parse in one test writes into the same directory as the
		// first.
		if (incDir == null)
			incDir = tmp.newFolder();
		// headers must hold an even count of strings, name then text; an odd count makes headers[i
		// + 1] run past the end of the array.
		for (int i = 0; i < headers.length; i += 2)
			Files.writeString(new File(incDir, headers[i]).toPath(), headers[i + 1]);
		// main.cpp is rewritten on every call, so only the latest source is parsed as the unit.
		File main = new File(incDir, "main.cpp");
		Files.writeString(main.toPath(), source);
		// The context is built only once per test, which lets includesAndExclusions set exclusion
		// lists between two parses and have them apply to the second.
		if (ctx == null)
			ctx = new ParsingContext(new IncludeDirectory(incDir));
		// Asks the context to record uses of classes; functionsDeclaratorsBodiesAndUses reads them
		// back through getUsedEntities.
		ctx.setUseClientKinds(EntityKind.CLASS);
		mainFile = new SourceFileDescriptor(main, SourceFileDescriptor.skTRANSUNIT, ReversePolicy.REVERSE);
		// Entered before the lexer is built, and left only after the stack checks below, so the
		// unit is the one file on the stack while those checks run.
		ctx.enterFile(mainFile);
		// ms is passed straight through; only cliConstructs passes true.
		LexingContext lexContext = new LexingContext(new FileInputStream(main), mainFile, ctx, ms);
		EhParserSharedInputState state = new EhParserSharedInputState();
		state.setEhTokenBuffer(new EhTokenBuffer(lexContext.getMainInputStream()));
		CppDeclarationAnalyser parser = new CppDeclarationAnalyser(state, ctx, lexContext);
		parser.setFilename(main.getPath());
		// Parses the whole unit, including any quoted headers that it pulls in.
		parser.translation_unit();
		// The stacks must unwind to one file and one scope, the unit and the global scope, even
		// after includes and syntax errors; a level left on either stack would make this fail.
		assertEquals("file stack back to the unit", 1, ctx.getFileStackSize());
		assertEquals("scope stack back to global", 1, ctx.getCurrentScopeLevel());
		assertEquals(null, mainFile.getCurrentCodeElement());
		ctx.leaveCurrentFile();
		// The same global scope is returned on every call, because the name table belongs to the
		// shared context.
		return ctx.getNameTable().getGlobalScope();
	}

	private static EntityDescriptor get(Scope s, String name)
	{
		// Searches only s itself, for entities of any kind, and returns the first match; members
		// of enclosing or used namespaces are not found this way.
		return s.findHere(name, new LookupHints(EntityKind.ALL, LookupType.SEARCH_LOCAL, 0)).getEntity(0);
	}

	private static String type(EntityDescriptor e)
	{
		// Type text as TypeExpression prints it with no scope argument, with the surrounding
		// spaces trimmed.
		return e.getType().toString(null).trim();
	}

	@Test
	public void namespacesAliasesUsingAndLinkage() throws Exception
	{
		Scope g = parse("namespace a { namespace b { class C {}; } }\n"
				+ "namespace a { int v; }\n"
				+ "namespace { int hidden; }\n"
				+ "namespace ab = a::b;\n"
				+ "using namespace a;\n"
				+ "extern \"C\" { int cf(int); }\n"
				+ "ab::C *p;\n", false);
		NamespaceDescriptor a = (NamespaceDescriptor) get(g, "a");
		NamespaceDescriptor b = (NamespaceDescriptor) get(a, "b");
		assertTrue(get(b, "C") instanceof ClassDescriptor);
		assertTrue(get(a, "v") instanceof VariableDescriptor);
		// The member of the unnamed namespace is reached from the global scope only through a full
		// search.
		assertEquals("hidden", g.lookup("hidden", new LookupHints(EntityKind.ALL, LookupType.SEARCH_FULL, 0)).getEntity(0).getNameStr());
		assertEquals(EntityKind.NAMESPACEALIAS, get(g, "ab").getKind());
		// A full search finds v through the using directive, and its owner shows it is still a::v.
		assertEquals("a", g.lookup("v", new LookupHints(EntityKind.ALL, LookupType.SEARCH_FULL, 0)).getEntity(0).getOwnerScope().getNameStr());
		// The alias is resolved when the type is recorded, so ab::C is printed as a::b::C.
		assertEquals("a::b::C *", type(get(g, "p")));
		assertTrue(get(g, "cf") instanceof FunctionDescriptor);
		// The extern "C" block is kept as a code element that holds exactly one nested element,
		// the declaration of cf.
		assertTrue(mainFile.getCodeElements().stream().anyMatch(e -> e instanceof LinkageBlock
				&& ((LinkageBlock) e).getLinkageType().equals("C") && e.getNestedElements().size() == 1));
	}

	@Test
	public void classesBasesAccessFriendsNested() throws Exception
	{
		Scope g = parse("class Base {};\n"
				+ "struct Mixin;\n"
				+ "class D : public Base, protected virtual Mixin {\n"
				+ "  int priv;\n"
				+ "public:\n"
				+ "  friend class Base;\n"
				+ "  friend void helper(D&);\n"
				+ "  struct Inner { int i; };\n"
				+ "  union { int u1; float u2; };\n"
				+ "protected:\n"
				+ "  Inner in;\n"
				+ "};\n", false);
		ClassDescriptor d = (ClassDescriptor) get(g, "D");
		ArrayList<ParentLink> bases = new ArrayList<ParentLink>(d.getBaseClasses());
		// Bases are kept in declaration order: Base first, then Mixin.
		assertEquals("Base", bases.get(0).getEntity().getNameStr());
		assertEquals(AccessRule.PUBLIC, bases.get(0).getAccessRule());
		assertTrue(!bases.get(0).isVirtual() && bases.get(1).isVirtual());
		assertEquals(AccessRule.PROTECTED, bases.get(1).getAccessRule());
		// Members before the first access label of a class take the private default.
		assertEquals(AccessRule.PRIVATE, get(d, "priv").getAccessRule());
		assertEquals(AccessRule.PROTECTED, get(d, "in").getAccessRule());
		assertEquals("D::Inner", type(get(d, "in")));
		assertEquals(ClassDescriptor.ckSTRUCT, ((ClassDescriptor) get(d, "Inner")).getKey());
		// Members of an anonymous union are found by a local search in the enclosing class.
		assertEquals("float", type(d.findHere("u2", new LookupHints(EntityKind.ALL, LookupType.SEARCH_LOCAL, 0)).getEntity(0)));
		// the friend function belongs to the namespace, not to the class
		assertTrue(get(g, "helper") instanceof FunctionDescriptor);
		// A friend declaration puts the function in the enclosing namespace and adds nothing to
		// the class's own members.
		assertTrue(d.findHere("helper", new LookupHints(EntityKind.ALL, LookupType.SEARCH_LOCAL, 0)).isEmpty());
	}

	@Test
	public void functionsDeclaratorsBodiesAndUses() throws Exception
	{
		Scope g = parse("class Used {};\n"
				+ "class A {\n"
				+ "public:\n"
				+ "  A(int x);\n"
				+ "  virtual ~A();\n"
				+ "  virtual int f(int a = 3, ...) const throw() = 0;\n"
				+ "  operator bool() const;\n"
				+ "  A& operator=(const A& o);\n"
				+ "  static int count;\n"
				+ "  unsigned flag : 1;\n"
				+ "  int grid[3][4];\n"
				+ "  void (*cb)(int);\n"
				+ "  void g();\n"
				+ "};\n"
				+ "int A::count = 7;\n"
				+ "A::A(int x) : flag(x) { }\n"
				+ "void A::g() try { Used u; } catch (...) { }\n", false);
		ClassDescriptor a = (ClassDescriptor) get(g, "A");
		FunctionDescriptor f = (FunctionDescriptor) get(a, "f");
		// A single declarator sets all five flags: virtual, pure, const, the ellipsis and the
		// throw clause.
		assertTrue(f.isVirtual() && f.isPureVirtual() && f.isConst() && f.hasEllipsis() && f.hasThrowClause());
		// The first parameter, a, keeps its default argument as text.
		VariableDescriptor p = (VariableDescriptor) f.getParameters().iterator().next();
		assertEquals("3", p.getInitExpr());
		FunctionDescriptor ctor = (FunctionDescriptor) get(a, "A");
		assertTrue(ctor.isConstructor());
		// The constructor initializer list is stored as text, apart from the body.
		assertEquals("flag(x)", ctor.getCtorInit());
		assertNotNull(ctor.getBody());
		assertTrue(((FunctionDescriptor) get(a, "~A")).isDestructor());
		assertTrue(get(a, "operator boolean") instanceof FunctionDescriptor);
		assertEquals("A &", type(get(a, "operator =")).trim());
		assertEquals("7", ((VariableDescriptor) get(a, "count")).getInitExpr());
		assertEquals("1", ((VariableDescriptor) get(a, "flag")).getBitLength());
		// Each array dimension is kept as its own text entry, in source order.
		assertEquals("[3, 4]", ((VariableDescriptor) get(a, "grid")).getDimensions().toString());
		assertEquals(TypeExpression.PTR, get(a, "cb").getType().getKind());
		FunctionDescriptor fg = (FunctionDescriptor) get(a, "g");
		// The body of a function-try-block includes the statements of its try part.
		assertTrue(fg.hasTryBody() && fg.getBody().contains("Used u;"));
		// Class uses inside the body of A::g are recorded on class A, and Used is in the DEFINED
		// state.
		assertTrue(a.getUsedEntities(EntityKind.CLASS, EntityState.DEFINED).contains(get(g, "Used")));
	}

	@Test
	public void typedefsAndEnums() throws Exception
	{
		Scope g = parse("typedef unsigned long ulong;\n"
				+ "typedef int (*Cmp)(const void*, const void*);\n"
				+ "typedef struct { int a; } Plain;\n"
				+ "enum Color { RED, GREEN = 5, BLUE };\n"
				+ "enum { X1, X2 };\n"
				+ "Color c = GREEN;\n"
				+ "enum Later : int;\n"
				+ "enum Later : int { L1 };\n"
				+ "const ulong cu = 1;\n"
				+ "ulong * const cp = 0;\n"
				+ "struct S;\n"
				+ "ulong S::* mp;\n", false);
		assertEquals("unsigned long", type(get(g, "ulong")));
		// A typedef of a pointer to a function has a type expression of kind PTR.
		assertEquals(TypeExpression.PTR, ((TypedefDescriptor) get(g, "Cmp")).getType().getKind());
		// An unnamed struct declared in a typedef is entered under the typedef name, with its own
		// members.
		ClassDescriptor plain = (ClassDescriptor) get(g, "Plain");
		assertTrue(get(plain, "a") instanceof VariableDescriptor);
		EnumDescriptor color = (EnumDescriptor) get(g, "Color");
		assertEquals(3, color.getMembers().size());
		assertEquals("5", ((EnumeratorDescriptor) get(g, "GREEN")).getValue());
		assertTrue(get(g, "X2") instanceof EnumeratorDescriptor);
		assertEquals("Color", type(get(g, "c")));
		// An opaque enum declaration followed by its definition still yields the enumerators of
		// the definition.
		assertTrue(get(g, "L1") instanceof EnumeratorDescriptor);
		// typedefs expand with the qualifiers and classes of every level
		assertEquals("const unsigned long", get(g, "cu").getType().expandedTypedefsForm().toString(null).trim());
		assertEquals("unsigned long * const", get(g, "cp").getType().expandedTypedefsForm().toString(null).trim());
		assertEquals("unsigned long S::*", get(g, "mp").getType().expandedTypedefsForm().toString(null).trim());
	}

	@Test
	public void templates() throws Exception
	{
		Scope g = parse("template <class T, int N = 4, template <class> class C = Vec> class Box {\n"
				+ "  T items[N];\n"
				+ "public:\n"
				+ "  T get(int i) const;\n"
				+ "  template <class U> void set(U u);\n"
				+ "  void set(int i);\n"
				+ "};\n"
				+ "template <class T> T Box<T>::get(int i) const { return items[i]; }\n"
				+ "template <typename T> T maxOf(T a, T b) { return a > b ? a : b; }\n"
				+ "template <class T> void put(T t);\n"
				+ "void put(int i);\n"
				+ "template <> class Box<bool> { };\n"
				+ "template class Box<char>;\n"
				+ "Box<Box<int>> nested;\n", false);
		ClassTemplate box = (ClassTemplate) get(g, "Box");
		// Parameters come back in declaration order: T, N, then the template template parameter C.
		ArrayList<EntityDescriptor> params = new ArrayList<EntityDescriptor>(box.getParamScope().getMembers());
		assertEquals(3, params.size());
		assertEquals("4", ((VariableDescriptor) params.get(1)).getInitExpr());
		assertTrue(((TypeParameterDescriptor) params.get(2)).isTemplate());
		assertEquals("Vec", ((TypeParameterDescriptor) params.get(2)).getDefaultValue());
		assertNotNull(((FunctionDescriptor) get(box, "get")).getBody());
		assertTrue(get(g, "maxOf") instanceof FunctionTemplate);
		// The function template put and the plain put share one overload set of two functions.
		assertEquals(2, ((OverloadedFunctionSet) get(g, "put")).getFunctions().size());
		assertEquals(2, ((OverloadedFunctionSet) get(box, "set")).getFunctions().size());
		// The explicit specialization and the explicit instantiation are separate classes, each
		// linked back to Box.
		assertEquals(box, ((ClassDescriptor) get(g, "Box<boolean>")).getSpecializedTemplate());
		assertEquals(box, ((ClassDescriptor) get(g, "Box<char>")).getInstantiatedTemplate());
		// Nested template arguments print with no space between the closing brackets.
		assertEquals("Box<Box<int>>", type(get(g, "nested")));
	}

	@Test
	public void cliConstructs() throws Exception
	{
		Scope g = parse("public delegate void Handler(int code);\n"
				+ "interface class IShape { void Paint(); };\n"
				+ "[Serializable]\n"
				+ "public ref class W abstract : IShape {\n"
				+ "public:\n"
				+ "  property int Size { int get() { return m; } void set(int v) { m = v; } }\n"
				+ "  event Handler^ Changed { void add(Handler^ h) { } }\n"
				+ "  virtual void Paint() override;\n"
				+ "  __int64 __stdcall Big(String^ s, int% r);\n"
				+ "  int m;\n"
				+ "};\n"
				+ "enum class Dir { North, South = 2 };\n"
				+ "generic <typename T> where T : IShape ref class Holder { T item; };\n", true);
		// The delegate is entered as a function whose declaration specifiers carry the delegate
		// mark.
		assertTrue(((FunctionDescriptor) get(g, "Handler")).getType().getDeclSpecifiers().isDelegate());
		ClassDescriptor w = (ClassDescriptor) get(g, "W");
		assertEquals(ClassDescriptor.ckREF_CLASS, w.getKey());
		assertEquals(ClassDescriptor.ckINTERFACE_CLASS, ((ClassDescriptor) get(g, "IShape")).getKey());
		VariableDescriptor size = (VariableDescriptor) get(w, "Size");
		// The property's accessors are kept as occurrences of functions named get and set.
		assertEquals("get", size.getGetter().getEntity().getNameStr());
		assertEquals("set", size.getSetter().getEntity().getNameStr());
		assertTrue(((EventDescriptor) get(w, "Changed")).getCode().contains("add"));
		assertEquals("__int64 __stdcall", type(get(w, "Big")).replace(" ^", "").trim());
		assertEquals(ClassDescriptor.ckENUM_CLASS, ((ClassDescriptor) get(g, "Dir")).getKey());
		ClassTemplate holder = (ClassTemplate) get(g, "Holder");
		// The where clause is stored as the constraint text of the generic parameter T.
		assertEquals("IShape", ((TypeParameterDescriptor) get(holder.getParamScope(), "T")).getConstraints());
	}

	@Test
	public void includesAndExclusions() throws Exception
	{
		// Forces a fresh context; the empty parse that follows only builds it, so exclusion lists
		// can be set before the real source is parsed.
		ctx = null;
		parse("", false);
		// The excluded class is named by its qualified name, the excluded namespace by its plain
		// name.
		ctx.setExcludedClasses(new TreeSet<String>(java.util.List.of("::Secret")));
		ctx.setExcludedNamespaces(new TreeSet<String>(java.util.List.of("hid")));
		Scope g = parse("#include \"lib.h\"\nclass Secret { int s; };\nnamespace hid { int x; }\nLib l;\n", false,
				"lib.h", "class Lib { public: int v; };\n");
		assertTrue(get(g, "Lib") instanceof ClassDescriptor);
		assertEquals("Lib", type(get(g, "l")));
		ClassDescriptor secret = (ClassDescriptor) get(g, "Secret");
		// An excluded class stays in the name table, marked excluded, and its body is kept as
		// plain text.
		assertTrue(secret.isExcluded() && secret.getPlainCodeBody().contains("int s;"));
		assertTrue(((NamespaceDescriptor) get(g, "hid")).getPlainCodeBody().contains("int x;"));
	}

	@Test
	public void syntaxErrorInOneMemberKeepsTheOthers() throws Exception
	{
		// One broken member declaration and one broken global declaration; the members before and
		// after, and the later global, must still be entered.
		Scope g = parse("class K {\n"
				+ "  int before;\n"
				+ "  void broken(int x y z);\n"
				+ "  int after;\n"
				+ "};\n"
				+ "int ) junk;\n"
				+ "int last;\n", false);
		ClassDescriptor k = (ClassDescriptor) get(g, "K");
		assertTrue(get(k, "before") instanceof VariableDescriptor);
		assertTrue(get(k, "after") instanceof VariableDescriptor);
		assertTrue(get(g, "last") instanceof VariableDescriptor);
	}
}
