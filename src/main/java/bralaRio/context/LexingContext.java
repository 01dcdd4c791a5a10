package bralaRio.context;

import antlr.CharStreamException;
import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamSelector;

import bralaRio.CppPreprocessor;
import bralaRio.LexerSelector;
import bralaRio.WSSavingLexer;
import bralaRio.gen.CondWaterLexer;
import bralaRio.gen.CppLexer;
import bralaRio.sources.CommentDescriptor;
import bralaRio.sources.SourceFileDescriptor;
import bralaRio.util.OpenIncludeFileResult;

import java.io.FileInputStream;
import java.util.LinkedList;

import tracer.Tracer;

// this class contains and manages lexers of various kinds
// the context consists of two main levels of lexers
// m_ccLexer is first level in hierachy of lexers and it resides above every main Cpplexer
// it is used only for water-skipping #if #ifdef constructiuons

public class LexingContext 
{
	private CondWaterLexer m_ccLexer; // cpp-cpp lexer
	
	private boolean m_endOfIncludeFile = false;
	private boolean m_msKeywordsEnabled = false;
	private boolean m_extractComments = true;
	
	private WSSavingLexer m_mainLexer; // main cpp lexer       
	
	private CppPreprocessor m_preprocessor; // root of tree of lexers and entry point of all sources
	
	private LexerSelector m_includeLexerSelector; // A more convenient lexer selector than TokenStreamselector
	
	private TokenStreamSelector m_mainLexerSelector;

	private ParsingContext m_context;
	
	private OpenIncludeFileResult m_lastOpenFileResult = null;
	
	/**
	 * Mirrors include nesting. The main file is at the bottom, and each include is appended on
	 * start and removed on finish.
	 */
	private LinkedList<SourceFileDescriptor> m_sourceFileStack = new LinkedList<SourceFileDescriptor>();
	
	private void trace(String msg)
	{
		Tracer.trace(msg);
	}
	
	/**
	 * Pushes the conditional lexer above the current C++ lexer. isForkWC chooses copying blocks
	 * over skipping them. Pair this with returnToCppLexer.
	 */
	public void selectCCLexer(boolean isForkWC)
	{
		m_includeLexerSelector.push(m_ccLexer);
		
		if (isForkWC)
		{
			m_ccLexer.setCopyBlocks();
		}
		else
		{
			m_ccLexer.setSkipBlocks();
		}
	}
	
	public void returnToCppLexer(Token lastCCToken)
	{
		m_includeLexerSelector.pop();
		
		// After the pop, the top must be a C++ lexer again. Null means pushes and pops got out of
		// step, and this is only reported.
		WSSavingLexer topLex = (WSSavingLexer)m_includeLexerSelector.getCurrentStream();
		
		if (topLex == null)
		{
			Tracer.error("incorrect preprocessor lexer structure in the file: " + m_context.getCurrentFile().getPath().toString());
		}
		else
		{
			// A null token leaves the C++ lexer's last-token state unchanged.
			if (lastCCToken != null)
			{
				topLex.setLastCCToken(lastCCToken);
			}
		}
	}
	
	/**
	 * After the pop, the preprocessor must be selected again. Any other stream is only reported,
	 * not corrected.
	 */
	public void returnToMainLexer()
	{
		m_mainLexerSelector.pop();
		
		CppPreprocessor selectedStream = (CppPreprocessor)m_mainLexerSelector.getCurrentStream();
		
		if (selectedStream != m_preprocessor)
		{
			Tracer.error("incorrect preprocessor-water-waterskip lexer structure in the file: " + m_context.getCurrentFile().getPath().toString());
		}	
	}
	
	/**
	 * Water blocks are entered only while the preprocessor itself is selected. Otherwise false is
	 * returned and nothing changes.
	 */
	public boolean enterWaterBlock()
	{
		CppPreprocessor selectedStream = (CppPreprocessor)m_mainLexerSelector.getCurrentStream();
		
		if (selectedStream != m_preprocessor)
		{
			Tracer.error("incorrect preprocessor lexer structure in the file: " + m_context.getCurrentFile().getPath().toString());
			return false;
		}
		
		m_preprocessor.enterWaterBlock();
		return true;
	}
	
	
	/**
	 * Always returns true.
	 */
	public boolean waterBlockIsFunctionBody()
	{	
		m_preprocessor.waterBlockIsFunctionBody();
		return true;
	}
	
	
	public void startIncludeFile(FileInputStream incStream, SourceFileDescriptor ifd)
	{
		WSSavingLexer lex = new WSSavingLexer(incStream);
		// The name comes from the parsing context's current file, not from ifd.
		lex.setFilename(m_context.getCurrentFile().getPath().toString());
		lex.setContext(m_context);
		lex.setLexingContext(this);
		
		// setting conditional water lexer input state equal to the new cpp lexer input state,
		// so the cc lexer works on the included file
		
		m_ccLexer.setInputState(lex.getInputState()); // this is needed because we are just pushing the lexer onto the stack above cc water lexer
		// The input state must be shared before the push so that the cc lexer reads the included
		// file.
		m_includeLexerSelector.push(lex);
		
		m_sourceFileStack.addLast(ifd);
	}
	
	
	
	/**
	 * Pops the include lexer unless only the bottom lexer remains. The source-file stack is popped
	 * in both cases while it is non-empty.
	 */
	public void finishIncludeFile()
	{
		if (!m_includeLexerSelector.isTopmostLexer())
		{
			m_endOfIncludeFile = true;
			trace("finishing include file: " + m_context.getCurrentFile().getPath().toString());
			
			m_includeLexerSelector.pop();
			WSSavingLexer activeLexer = (WSSavingLexer)m_includeLexerSelector.getCurrentStream();
			
			
			if (activeLexer == null)
			{
				Tracer.error("incorrect c++ lexer structure in the file: " + m_context.getCurrentFile().getPath().toString());
				
			}
			else
			{
				// restoring the state of cc lexer input, so it continues from the exact place,
				// where included file was called
				m_ccLexer.setInputState(activeLexer.getInputState());
				
				trace("include file completely processed, lexing context is restored");
			}
		}
		else
		{
			m_endOfIncludeFile = false;
		}	
		
		if (!m_sourceFileStack.isEmpty())
		{
			m_sourceFileStack.removeLast();
		}
	}
	
	// possible modifications of tree of WS-saving lexers is caused
	// and it should be reflected in the "endOfIncludeFile" variable
	
	public boolean endOfIncludeFile()
	{
		// Recomputed from the selector on every call, so a stale stored flag is never returned.
		if (!m_includeLexerSelector.isTopmostLexer())
		{
			m_endOfIncludeFile = true;
		}
		else
		{
			m_endOfIncludeFile = false;
		}
		
		return m_endOfIncludeFile;
	}
	
	
	
	public void setLastOpenFileResult(OpenIncludeFileResult r)
	{
		m_lastOpenFileResult = r;
	}
	
	
	public OpenIncludeFileResult getLastOpenFileResult()
	{
		return m_lastOpenFileResult;
	}
	
	
	
	/**
	 * sfd becomes the bottom of the source-file stack. ctx must already have a current file,
	 * because its path names the main lexer.
	 */
	public LexingContext(FileInputStream inputStream, SourceFileDescriptor sfd, ParsingContext ctx, boolean msExtensionsEnabled)
	{
		m_sourceFileStack.addLast(sfd);
		m_msKeywordsEnabled = msExtensionsEnabled;
		m_context = ctx;
		
		m_mainLexer = new WSSavingLexer(inputStream);
		m_mainLexer.setFilename(m_context.getCurrentFile().getPath().toString()); // this call MUST be done BEFORE changing lexer input to m_ccLexer 
		
		// The cc lexer shares the main lexer's input state, so both read from the same position.
		m_ccLexer = new CondWaterLexer(m_mainLexer.getInputState());
		
		m_mainLexer.setContext(m_context);
		m_mainLexer.setLexingContext(this);
		
		m_ccLexer.setContext(m_context);
		m_ccLexer.setLexingContext(this);
		
		// Tokens produced by the cc lexer are created as this class.
		m_ccLexer.setTokenObjectClass("bralaRio.SSToken");
		
		
		m_includeLexerSelector = new LexerSelector();
		
		// constructing the tree of lexer streams
		
		m_includeLexerSelector.push(m_mainLexer);
		
		m_preprocessor = new CppPreprocessor(m_includeLexerSelector);
		
		m_preprocessor.setContext(m_context);
		m_preprocessor.setLexingContext(this);
		
		// The parser reads through this selector. The preprocessor is selected first, and
		// returnToMainLexer expects it to be selected again.
		m_mainLexerSelector = new TokenStreamSelector();
		
		m_mainLexerSelector.addInputStream(m_preprocessor, "main");
		m_mainLexerSelector.select(m_preprocessor);
		
		m_endOfIncludeFile = false; // there are no any ways it can be true on object creation
	}
	
	
	public TokenStream getMainInputStream()
	{
		return m_mainLexerSelector;
	}
	
	public WSSavingLexer getMainCppLexer()
	{
		return m_mainLexer;
	}
	
	
	/**
	 * The whitespace methods act on whichever lexer is on top of the include stack. With no lexer
	 * there, the call is only traced.
	 */
	public void waitWS()
	{
		WSSavingLexer currLex = (WSSavingLexer)m_includeLexerSelector.getCurrentStream();
		
		if (currLex == null)
		{
			trace("incorrect active lexer in the file: " + m_context.getCurrentFile().getPath().toString());
		}
		else
		{
			currLex.waitWS();
		}
	}
	
	
	public void ignoreWS()
	{
		WSSavingLexer currLex = (WSSavingLexer)m_includeLexerSelector.getCurrentStream();
		
		if (currLex == null)
		{
			trace("incorrect active lexer in the file: " + m_context.getCurrentFile().getPath().toString());
		}
		else
		{
			currLex.ignoreWS();
		}
	}
	
	public boolean wsEncountered()
	{
		CppLexer currLex = (CppLexer)m_includeLexerSelector.getCurrentStream();
		
		if (currLex == null)
		{
			trace("incorrect active lexer in the file: " + m_context.getCurrentFile().getPath().toString());
			return false;
		}
		
		return currLex.wsEncountered();
	}
	
	public void setWhiteSpaceState(int state)
	{
		WSSavingLexer currLex = (WSSavingLexer)m_includeLexerSelector.getCurrentStream();
		
		if (currLex == null)
		{
			trace("incorrect active lexer in the file: " + m_context.getCurrentFile().getPath());
		}
		else
		{
			currLex.setWhiteSpaceState(state);
		}
	}
	
	public int getWhiteSpaceState()
	{
		WSSavingLexer currLex = (WSSavingLexer)m_includeLexerSelector.getCurrentStream();
		
		if (currLex == null)
		{
			trace("incorrect active lexer in the file: " + m_context.getCurrentFile().getPath());
			// 0 is returned when no lexer is active.
			return 0;
		}
		else
		{
			return currLex.getWhiteSpaceState();
		}
	}
	
	/**
	 * Returns null when no lexer is active or reading fails, so callers must tell null apart from
	 * the line text.
	 */
	public String consumeErrorLine()
	{
		String ret = "";
		
		try
		{
			CppLexer currLex = (CppLexer)m_includeLexerSelector.getCurrentStream();
			
			if (currLex == null)
			{
				Tracer.error("incorrect active lexer during consuming in the file: " + m_context.getCurrentFile().getPath().toString());
				return null;
			}
			else
			{
				ret = currLex.consumeErrorLine();
			}
		}
		catch (CharStreamException ex)
		{
			Tracer.error("error consuming #error line contents: " + m_context.getCurrentFile().getPath().toString());
			return null;
		}
		
		return ret;
	}
	
	public LinkedList<CommentDescriptor> getCommentsBuffer()
	{
		return m_preprocessor.getCommentsBuffer();
	}
	
	public boolean getExtractCommentsOption()
	{
		return m_extractComments;
	}
	
	
	public void setExtractCommentsOption(boolean EC)
	{
		m_extractComments = EC;
	}
	
	
	public void enableMSKeywords()
	{
		m_msKeywordsEnabled = true;
	}
	
	public void disableMSKeywords()
	{
		m_msKeywordsEnabled = false;
	}
	
	public boolean msKeywordsEnabled()
	{
		return m_msKeywordsEnabled;
	}
	
	
	/**
	 * getLast throws NoSuchElementException once finishIncludeFile has emptied the stack.
	 */
	public SourceFileDescriptor getCurrentSourceFile()
	{
		return m_sourceFileStack.getLast();
	}
	
	
}
