/*
 * Drives the preprocessor's token stream end to end. open writes the main source and any headers
 * into a temporary folder, gives a ParsingContext an include lookup over the header folder, and
 * wraps main.cpp in a LexingContext. Every token is then pulled through next, which keeps the
 * context's file stack in step with the include markers. preprocess flattens the stream into
 * spaced token texts with include files bracketed, and the other tests inspect line numbers,
 * buffered comments and function bodies read as water.
 */
package bralaRio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import antlr.Token;
import antlr.TokenStream;

import bralaRio.context.LexingContext;
import bralaRio.context.ParsingContext;
import bralaRio.gen.CppLexer;
import bralaRio.gen.CppLexerTokenTypes;
import bralaRio.gen.PreprocessorParserTokenTypes;
import bralaRio.sources.CommentDescriptor;
import bralaRio.sources.ReversePolicy;
import bralaRio.sources.SourceFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Preprocesses sources through LexingContext and CppPreprocessor as Driver joins them; include
 * boundaries are handled as the declaration parser does.
 */
public class PreprocessorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ParsingContext ctx;
	private LexingContext lexContext;
	private SourceFileDescriptor mainFile;

	/** headers are name, text pairs of files found in an include directory */
	private TokenStream open(String source, String... headers) throws IOException
	{
		// TemporaryFolder refuses a name that already exists, so open can run only once per test.
		File incDir = tmp.newFolder("inc");
		for (int i = 0; i < headers.length; i += 2)
			Files.writeString(new File(incDir, headers[i]).toPath(), headers[i + 1]);
		File main = tmp.newFile("main.cpp");
		Files.writeString(main.toPath(), source);
		ctx = new ParsingContext(new IncludeDirectory(incDir));
		mainFile = new SourceFileDescriptor(main, SourceFileDescriptor.skTRANSUNIT, ReversePolicy.REVERSE);
		ctx.enterFile(mainFile);
		lexContext = new LexingContext(new FileInputStream(main), mainFile, ctx, false);
		return lexContext.getMainInputStream();
	}

	private Token next(TokenStream in) throws Exception
	{
		Token t = in.nextToken();
		// The lexer's last opened file is the one this begin marker announces, so its descriptor
		// is entered here; the end marker leaves it, and every token is returned unchanged.
		if (t.getType() == PreprocessorParserTokenTypes.INCLUDE_FILE_BEGIN)
			ctx.enterFile(lexContext.getLastOpenFileResult().inputFileDescriptor);
		else if (t.getType() == PreprocessorParserTokenTypes.INCLUDE_FILE_EOF)
			ctx.leaveCurrentFile();
		return t;
	}

	/** the water token of the body after the first '{', read as the declaration parser reads a function body */
	private Token functionBody(TokenStream in) throws Exception
	{
		Token t = next(in);
		while (t.getType() != PreprocessorParserTokenTypes.LCURLY)
			t = next(in);
		// Marking the block as a function body before entering it makes the next token the whole
		// text between the braces as one WATER token, with the closing '}' following as its own
		// token.
		lexContext.waterBlockIsFunctionBody();
		lexContext.enterWaterBlock();
		return next(in);
	}

	/** token texts up to the end of input; include files between [ and ] */
	private String preprocess(String source, String... headers) throws Exception
	{
		TokenStream in = open(source, headers);
		StringBuilder sb = new StringBuilder();
		for (Token t = next(in); t.getType() != PreprocessorParserTokenTypes.EOF; t = next(in))
		{
			assertTrue("runaway token stream", sb.length() < 10000);
			sb.append(t.getType() == PreprocessorParserTokenTypes.INCLUDE_FILE_BEGIN ? "[" : t.getType() == PreprocessorParserTokenTypes.INCLUDE_FILE_EOF ? "]" : t.getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void includesWithQuotesAndAngleBracketsAreRead() throws Exception
	{
		// Trace: a.h gives [ int a ; ]; <b.h> is found in the same directory and gives [ int b ;
		// ]; b.h again finds B_H defined and gives only [ ]; a.h has no guard, so its second
		// include is read in full.
		assertEquals("[ int a ; ] [ int b ; ] [ ] int m ; [ int a ; ]",
				preprocess("#include \"a.h\"\n#include <b.h>\n#include \"b.h\"\nint m;\n#include \"a.h\"",
						"a.h", "int a;", "b.h", "#ifndef B_H\n#define B_H\nint b;\n#endif\n"));
	}

	@Test
	public void objectAndFunctionMacrosExpandWithStringizingAndConcatenation() throws Exception
	{
		// Trace: STR quotes its argument and escapes the inner quotes; CAT pastes my and var
		// across the line break into myvar; F has a space before '(' so it is an object macro
		// giving ( x ); H becomes STR but, with no '(' after it, stays STR; STR(N) quotes N
		// without expanding it.
		assertEquals("int v [ 10 ] ; const char * s = \"a\\\"b\\\"\" ; int myvar ; int w ( x ) ; STR ; const char * n = \"N\" ;",
				preprocess("#define N 10\n#define STR(x) #x\n#define CAT(a, b) a ## b\n#define F (x)\n#define H STR\n"
						+ "int v[N]; const char* s = STR(a \"b\"); int CAT(my,\n var); int w F;\nH; const char* n = STR(N);\n"));
	}

	@Test
	public void optionDefinitionsAreLexedLineByLineFromOnePushbackReader() throws Exception
	{
		PushbackReader reader = new PushbackReader(new StringReader(""), 8192);
		CppLexer lexer = new CppLexer(reader);
		StringBuilder sb = new StringBuilder();
		for (String line : new String[] { "MAX 0x10", "F(a,b) a->b" })
		{
			reader.unread(line.toCharArray());
			for (Token t = lexer.nextToken(); t.getType() != CppLexerTokenTypes.EOF; t = lexer.nextToken())
				sb.append(t.getText()).append('@').append(t.getType()).append(' ');
			lexer.consume();
		}
		assertEquals("MAX@124 0x10@120 F@124 (@23 a@124 ,@20 b@124 )@24 a@124 ->@82 b@124 ", sb.toString());
	}

	@Test
	public void onlyTheTakenGroupsOfNestedConditionalsRemain() throws Exception
	{
		// Trace: A is 1, so A == 2 fails and defined(A) holds; B is undefined, giving good1. In
		// the failed #ifndef A group, the nested #if 1 ... #endif must still be matched and the
		// apostrophe in don't must not start a literal; #elif 0 fails, giving good2. An #endif
		// inside a comment is not a directive, so #if 0 ends one line later and good3 remains.
		assertEquals("good1 good2 good3",
				preprocess("#define A 1\n#if A == 2\nbad1\n#elif defined(A)\n# ifdef B\nbad2\n# else\ngood1\n"
						+ "# endif\n#else\nbad3\n#endif\n#ifndef A\nbad4 don't\n#if 1\n#else\n#endif\n#elif 0\nbad5\n"
						+ "#else\ngood2\n#endif\n#if 0\n/* #endif */\n#endif\ngood3"));
	}

	@Test
	public void commentsBeforeATokenReachTheCommentsBuffer() throws Exception
	{
		TokenStream in = open("int a;\n/** doc */\n// more\nint b;\n");
		String texts = "";
		for (Token t = next(in); !t.getText().equals("b"); t = next(in))
			texts += t.getText();
		assertEquals("inta;int", texts);
		assertEquals(2, lexContext.getCommentsBuffer().size());
		CommentDescriptor doc = lexContext.getCommentsBuffer().getFirst();
		assertEquals("/** doc */", doc.getCommentToken().getText());
		assertEquals(1, doc.getTokComEols());
		assertTrue(lexContext.getCommentsBuffer().getLast().frozen);
	}

	@Test
	public void tokensCarryTheirLineNumbers() throws Exception
	{
		TokenStream in = open("int a;\n/* two\nlines */\n#if 0\nx\n#endif\nint b \\\n c;\n", "h.h", "");
		Token t = next(in);
		while (!t.getText().equals("b"))
			t = next(in);
		assertEquals(7, t.getLine());
		assertEquals(7, mainFile.getCurrLine());
		assertEquals(8, next(in).getLine());
		assertEquals(8, mainFile.getCurrLine());
	}

	@Test
	public void aFunctionBodyIsOneWaterTokenWithItsText() throws Exception
	{
		TokenStream in = open("#define N 1\nvoid f() {\n  int x = N; // c\n#ifdef Q\n  { \n#endif\n}\nint y;");
		Token water = functionBody(in);
		assertEquals(PreprocessorParserTokenTypes.WATER, water.getType());
		// The body stays raw: N is not expanded, the comment remains, and the Q group with its
		// unmatched '{' is neither evaluated nor counted as a brace.
		assertEquals("\n  int x = N; // c\n#ifdef Q\n  { \n#endif\n", water.getText());
		assertEquals("} int y ;", next(in).getText() + " " + next(in).getText() + " " + next(in).getText() + " "
				+ next(in).getText());
	}

	@Test
	public void aFunctionBodyCutOffByTheEndOfInputEndsThere() throws Exception
	{
		TokenStream in = open("void f() {\n#if 0\n  int x;\n");
		// Input that ends inside the body gives the rest of the text as the water token, then a
		// '}' the source never wrote, then EOF.
		assertEquals("\n#if 0\n  int x;\n", functionBody(in).getText());
		assertEquals(PreprocessorParserTokenTypes.RCURLY, next(in).getType());
		assertEquals(PreprocessorParserTokenTypes.EOF, next(in).getType());
	}
}
