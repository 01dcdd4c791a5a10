/*
 * Runs the reverse pipeline: translate turns the configured macro definitions into macros, parses
 * each translation unit into one shared ParsingContext, and writes that context as XML to the
 * given stream. Include files are opened through a DefaultFileStreamProvider, whose streams are
 * closed after each unit. A failure in one unit is logged and the next unit still runs.
 * postProcess is a separate pass over a written XML file: it merges every element carrying a refid
 * into the element whose id matches, then saves the file in place.
 */
package soldetec;

import antlr.CharStreamException;
import antlr.EhParserSharedInputState;
import antlr.EhTokenBuffer;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import soldetec.generator.XmlModelGenerator;

import bralaRio.CppDeclarationAnalyser;
import bralaRio.context.LexingContext;
import bralaRio.context.ParsingContext;
import bralaRio.context.macro.FunctionMacro;
import bralaRio.context.macro.MacroTable;
import bralaRio.context.macro.ObjectMacro;
import bralaRio.gen.CppLexer;
import bralaRio.gen.CppLexerTokenTypes;
import bralaRio.sources.ReversePolicy;
import bralaRio.sources.SourceFileDescriptor;
import bralaRio.util.FileStreamProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import tracer.Tracer;

public class Driver
{

	/**
	 * Build the list of macro definitions from user options
	 */
	private void buildOptionMacroDefinitions(ReverseConfigModel dataModel, MacroTable macroTable)
	{
		// token types accepted as macro names and macro parameter names
		BitSet macroNameTypes = new BitSet(256);
		// Keywords are listed along with ID because the lexer gives words such as class, if or
		// define their own token types, and those words must still be accepted as macro and
		// parameter names.
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_class);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_enum);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_namespace);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_operator);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_struct);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_template);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_typedef);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_typename);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_union);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_using);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_throw);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_public);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_bool);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_char);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_double);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_float);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_String);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_long);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_short);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_void);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_wchar_t);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_true);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_false);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_asm);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_const);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_explicit);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_extern);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_event);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_friend);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_inline);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_mutable);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_register);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_signed);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_static);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_unsigned);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_virtual);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_volatile);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_new);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_delete);
		macroNameTypes.add(CppLexerTokenTypes.ID);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_if);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_else);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_include);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_elif);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_endif);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_define);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_undef);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_line);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_error);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_pragma);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_ifdef);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_ifndef);
		macroNameTypes.add(CppLexerTokenTypes.LITERAL_defined);

		// One lexer reads every definition: each line is pushed back into this reader, whose
		// pushback buffer holds 8192 chars; a longer line makes unread throw an IOException,
		// caught by the last catch below.
		PushbackReader macroReader = new PushbackReader(new StringReader(new String("")), 8192);
		CppLexer macroLexer = new CppLexer(macroReader);

		Iterator<XmlOptionMacroDefinition> mit = dataModel.m_macroDefinitions.iterator();
		while (mit.hasNext())
		{
			LinkedList<Token> macroTokens = new LinkedList<Token>();
			LinkedList<Token> macroParams = new LinkedList<Token>();
			XmlOptionMacroDefinition md = mit.next();

			try
			{
				// Name and body are joined into one line, e.g. name MAX(a,b) with body
				// ((a)>(b)?(a):(b)) becomes MAX(a,b) ((a)>(b)?(a):(b)); a null body gives just the
				// name, which defines an object macro with an empty expansion.
				String macroLine = md.getMacroName();
				if (md.getMacroDef() != null)
					macroLine += " " + md.getMacroDef();
				macroReader.unread(macroLine.toCharArray());
				Token macroName = macroLexer.nextToken();

				// Names whose token type is outside macroNameTypes are reported, and the definition is
				// skipped.
				if (!macroNameTypes.member(macroName.getType()))
				{
					Tracer.warning("warning.options.wrongDefine", macroName.getText());
					// the rest of the line is drained, as for a bad function macro below
					macroLexer.consumeUntil(1);
					macroLexer.consume();
					continue;
				}

				boolean functionMacro = false;
				// An LPAREN as the token after the name is what makes this a function macro; any
				// other token starts the expansion of an object macro.
				Token currtok = macroLexer.nextToken();

				if (currtok.getType() == CppLexerTokenTypes.LPAREN)
				{
					// function macro
					functionMacro = true;
					currtok = macroLexer.nextToken();
					// Trace for (a,b): a is stored, COMMA leads to b, b is stored, and RPAREN ends
					// the loop; () stores no parameters and is still valid. A bad token breaks out
					// with currtok not RPAREN, which the check below rejects.
					while (currtok != null && currtok.getType() != CppLexerTokenTypes.RPAREN && currtok.getType() != CppLexerTokenTypes.EOF)
					{
						if (!macroNameTypes.member(currtok.getType()))
						{
							// bad parameter
							Tracer.warning("warning.options.wrongFunctionMacro", macroName.getText());
							break;
						}

						macroParams.add(currtok); // param name

						currtok = macroLexer.nextToken();
						if (currtok.getType() != CppLexerTokenTypes.COMMA && currtok.getType() != CppLexerTokenTypes.RPAREN)
						{
							// expected a comma or a closing parenthesis
							Tracer.warning("warning.options.wrongFunctionMacro", macroName.getText());
							break;
						}

						// prepare to get other params
						if (currtok.getType() == CppLexerTokenTypes.RPAREN)
							continue; // exit
						currtok = macroLexer.nextToken();
					}

					if (currtok == null || currtok.getType() != CppLexerTokenTypes.RPAREN)
					{
						// invalid macro definition
						Tracer.warning("warning.options.wrongFunctionMacro", macroName.getText());
						macroLexer.consumeUntil(1);
						macroLexer.consume();
						continue;
					}

					// get next token (first token of macro expansion)
					currtok = macroLexer.nextToken();
				}

				// Every token left before EOF becomes the expansion, in order.
				for (; currtok != null && currtok.getType() != CppLexerTokenTypes.EOF; currtok = macroLexer.nextToken())
					macroTokens.add(currtok);

				// service token
				macroLexer.consume();

				// Definitions go into the context's macro table, so they are in force before the
				// first translation unit is parsed.
				if (functionMacro)
				{
					// define function macro
					macroTable.defineFunctionMacro(new FunctionMacro(macroName, macroParams, macroTokens, null));
					Tracer.trace("option function macro: " + macroName.getText() + " " + macroParams + " value: "
							+ macroTokens + " is defined");
				}
				else
				{
					// define object macro
					macroTable.defineObjectMacro(new ObjectMacro(macroName, macroTokens, null));
					Tracer.trace("option object macro: " + macroName.getText() + " value: " + macroTokens + " is defined");
				}
			}
			catch (TokenStreamException ex)
			{
				// The lexer is drained as in the bad-name case, and any failure while draining is
				// ignored.
				Tracer.error("error.options.macroParsing", ex.toString());
				try
				{
					macroLexer.consumeUntil(1);
					macroLexer.consume();
				}
				catch (Exception ee)
				{
				}
			}
			catch (CharStreamException ex)
			{
				Tracer.error("error.options.macroParsing", ex.toString());
				try
				{
					macroReader.reset();
				}
				catch (IOException eee)
				{
				}
			}
			catch (IOException ex)
			{
				// Raised by unread, e.g. for a line longer than the pushback buffer; the
				// definition is skipped.
				Tracer.error("error.options.macroParsing", ex.toString());
			}
		}
	}

	/**
	 * Parse all the translation units and generate the xml output
	 * @throws Exception if a parsing/processing error occurs
	 */
	public void translate(ReverseConfigModel dataModel, OutputStream outStream, IReverseProgressBar givenProgressBar)
			throws Exception
	{
		// Clear the message list so that new messages built during parsing
		// will show in the message list
		Tracer.getMessages().clear();

		IReverseProgressBar progressBar;
		// The caller's bar is used only when progress display is on; otherwise an anonymous bar
		// that ignores every call is used, so later calls need no null checks.
		if (dataModel.m_optShowProgress && givenProgressBar != null)
		{
			progressBar = givenProgressBar;
		}
		else
		{
			progressBar = new IReverseProgressBar()
			{
				@Override
				public void setIncludeText(String string)
				{
				}

				@Override
				public void dispose()
				{
				}

				@Override
				public void setMainText(String string)
				{
				}

				@Override
				public void setValue(int unitsProcessed)
				{
				}
			};
		}

		// Parse all source
		double overallParsingTimeStart = System.currentTimeMillis();

		// One provider and one ParsingContext serve all units, so what each unit adds to the
		// context stays there for the XML generator at the end.
		FileStreamProvider fsp = new DefaultFileStreamProvider(dataModel, progressBar);
		ParsingContext context = new ParsingContext(fsp);
		context.setUseClientKinds(dataModel.m_optUseClientKinds);
		Tracer.setContext(context);
		buildOptionMacroDefinitions(dataModel, context.getMacroTable());
		
		if (!dataModel.m_excludedClasses.isEmpty())
		{
			context.setExcludedClasses(dataModel.m_excludedClasses);
		}
		if (!dataModel.m_excludedNamespaces.isEmpty())
		{
			context.setExcludedNamespaces(dataModel.m_excludedNamespaces);
		}

		int nUnitsProcessed = 0;
		Iterator<File> fit = dataModel.m_transUnits.iterator();
		while (fit.hasNext())
		{
			// Every unit starts as a top-level, reversed file; include files get their own policy
			// from the provider.
			SourceFileDescriptor currFile = new SourceFileDescriptor(fit.next(), SourceFileDescriptor.skTRANSUNIT, ReversePolicy.REVERSE);
			FileInputStream inputStream = null;
			try
			{
				double parserSetupTimeStart = System.currentTimeMillis();
				progressBar.setMainText(currFile.getPath().toString());
				inputStream = new FileInputStream(currFile.getPath());
				// enterFile here is paired with leaveCurrentFile after parsing; a parse failure is
				// caught inside, so the pair still completes.
				context.enterFile(currFile);

				LexingContext lexContext = new LexingContext(inputStream, currFile, context,
						dataModel.m_optMSExtensionsEnabled);
				lexContext.setExtractCommentsOption(dataModel.m_optExtractComments);

				// Create the parser
				EhTokenBuffer tokenBuffer = new EhTokenBuffer(lexContext.getMainInputStream());
				EhParserSharedInputState parserState = new EhParserSharedInputState();
				parserState.setEhTokenBuffer(tokenBuffer);

				CppDeclarationAnalyser parser = new CppDeclarationAnalyser(parserState, context, lexContext);
				parser.setFilename(currFile.getPath().toString());

				// Millisecond differences are held as doubles and divided by 1000.0, e.g. 2500 ms
				// is logged as 2.5 seconds.
				Double parserSetupTime = new Double((System.currentTimeMillis() - parserSetupTimeStart) / 1000.0);
				Tracer.trace("Parser setup time: {0} seconds", parserSetupTime);

				// parse the file
				double fileParsingTimeStart = System.currentTimeMillis();

				try
				{
					// An exception here ends parsing of this unit only; it is logged and the loop
					// goes on.
					parser.translation_unit();
				}
				catch (Exception e)
				{
					// no recovery when bad parsing
					Tracer.error("error.parsing.generalError", currFile.getPath().toString(), e.toString());
					e.printStackTrace();
				}

				// exit current file
				context.leaveCurrentFile();

				// The count rises for every unit that got through setup, parsed or not; units
				// whose file failed to open are not counted.
				nUnitsProcessed++;
				progressBar.setValue(nUnitsProcessed);

				inputStream.close();
				inputStream = null;
				// Closes the include streams opened so far; the provider stays in use for the next
				// unit.
				fsp.dispose();

				Double fileParsingTime = new Double((System.currentTimeMillis() - fileParsingTimeStart) / 1000.0);
				Tracer.trace("File parsing time: {0} seconds", fileParsingTime);
			}
			catch (Throwable e)
			{
				// Setup failures, such as a missing unit file, land here; the unit is skipped and
				// its stream closed if it was opened.
				Tracer.error("error.parsing.generalError", currFile.getPath().toString(), e.toString());
				e.printStackTrace();
				if (inputStream != null)
				{
					inputStream.close();
					inputStream = null;
				}
			}
		}

		progressBar.dispose();
		// The window Main opened must close even when its progress is not shown, or the JVM stays up.
		if (givenProgressBar != null && givenProgressBar != progressBar)
		{
			givenProgressBar.dispose();
		}
		Double overallParsingTime = new Double((System.currentTimeMillis() - overallParsingTimeStart) / 1000.0);
		Tracer.trace("Total parsing time: {0} seconds", overallParsingTime);

		// Start output generation
		double genTimeStart = System.currentTimeMillis();

		// Generation runs once, after all units, from the shared context; the attribute and
		// container type lists come from the model.
		new XmlModelGenerator(context, dataModel.m_attrTypes, dataModel.m_containerTypes).writeOutput(outStream);

		Double genTime = new Double((System.currentTimeMillis() - genTimeStart) / 1000.0);
		Tracer.trace("XML generation time: {0} seconds", genTime);
	}

	public void postProcess(File outputFile) throws Exception
	{
		// Postprocessing
		Document doc = loadDocument(outputFile);
		// The file is overwritten with the merged tree; loading and saving errors propagate to the
		// caller.
		reorderRefidNodes(doc);
		saveDocument(outputFile, doc);
	}

	private void reorderRefidNodes(Document doc)
	{
		// TreeMaps give a sorted key order, so refids are handled alphabetically; a repeated id
		// keeps only the last element found.
		Map<String, Element> idMap = new TreeMap<String, Element>();
		Map<String, List<Element>> refMap = new TreeMap<String, List<Element>>();
		// The walk is depth-first in document order, so each refid's list keeps its elements in
		// the order they appear.
		findIdNodes("", doc, idMap, refMap);

		for (String refid : refMap.keySet())
		{
			for (Element refIdElement : refMap.get(refid))
			{
				// Example: an element with id C1 and child a, plus an element with refid C1, name
				// X and child b, end as C1 with children a then b; the refid element is removed
				// and, as C1 has no name, the line name = X instead of is printed.
				Element idElement = idMap.get(refid);
				if (idElement != null && idElement != refIdElement)
				{
					// Add children to idElement
					// Transfer from a list to the other
					while (refIdElement.getFirstChild() != null)
					{
						// appendChild detaches the node from refIdElement, so getFirstChild moves
						// on and the loop ends once it is empty.
						idElement.appendChild(refIdElement.getFirstChild());
					}

					// Compare attributes
					NamedNodeMap attributes = refIdElement.getAttributes();
					// Attribute values on both elements are compared by name, except refid;
					// differences are only printed, and idElement keeps its own values.
					for (int i = 0; i < attributes.getLength(); i++)
					{
						Node attribute = attributes.item(i);
						String attName = attribute.getNodeName();
						if (!attName.equals("refid"))
						{
							String idValue = idElement.getAttribute(attName);
							String refIdValue = attribute.getNodeValue();
							if (!refIdValue.equals(idValue))
							{
								System.out.println(attName + " = " + refIdValue + " instead of " + idValue);
							}
						}
					}

					// Remove refid node
					refIdElement.getParentNode().removeChild(refIdElement);
				}
				else
				{
					// Reached when no element has the refid as its id; the refid element is left
					// in place.
					System.out.println("warning, invalid refid found");
				}
			}
		}
	}

	private Document loadDocument(File outputFile) throws IOException, ParserConfigurationException, SAXException
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		return db.parse(outputFile);
	}

	private void saveDocument(File outputFile, Document doc) throws TransformerFactoryConfigurationError, TransformerException
	{
		try
		{
			Source source = new DOMSource(doc);
			Result result = new StreamResult(outputFile);
			// A Transformer with no stylesheet copies the DOM unchanged, writing it over
			// outputFile.
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.transform(source, result);
		}
		catch (TransformerConfigurationException e)
		{
			// Transform errors reach postProcess, which fails with them.
			throw e;
		}
		catch (TransformerException e)
		{
			throw e;
		}
	}

	/**
	 * Elements with a non-empty id go to idMap; the others, except those named destination, go to
	 * refMap under a non-empty refid, so an element with both attributes is only treated as a
	 * target.
	 */
	private void findIdNodes(String indent, Node n, Map<String, Element> idMap, Map<String, List<Element>> refMap)
	{
		if (n instanceof Element)
		{
			 Element e = (Element) n;
			String id = e.getAttribute("id");
			if ((id != null) && (!id.isEmpty()))
			{
				idMap.put(id, e);
			}
			else
			{
				if (!e.getNodeName().equals("destination"))
				{
					String refid = e.getAttribute("refid");
					if ((refid != null) && (!refid.isEmpty()))
					{
						List<Element> values = refMap.get(refid);
						if (values == null)
						{
							values = new ArrayList<Element>();
						}
						values.add(e);
						refMap.put(refid, values);
					}
				}
			}
		}

		NodeList fils = n.getChildNodes();
		for (int i = 0; i < fils.getLength(); i++)
		{
			findIdNodes(indent, fils.item(i), idMap, refMap);
		}
	}

}
