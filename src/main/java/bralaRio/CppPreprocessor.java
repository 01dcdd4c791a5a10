package bralaRio;

import antlr.ANTLRHashString;
import antlr.CharStreamException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import bralaRio.context.LexingContext;
import bralaRio.context.ParsingContext;
import bralaRio.context.macro.FunctionMacro;
import bralaRio.context.macro.MacroTable;
import bralaRio.context.macro.ObjectMacro;
import bralaRio.gen.CompileTimeExprParser;
import bralaRio.gen.CppLexer;
import bralaRio.gen.PreprocessorParser;
import bralaRio.sources.CommentDescriptor;
import bralaRio.sources.ReversePolicy;
import bralaRio.util.OpenIncludeFileResult;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import tracer.Tracer;

/** Process list of tokens and apply preprocessing directives.
 *  
 */
public class CppPreprocessor extends PreprocessorParser 
	implements TokenStream
{
	// expression parser
	CompileTimeExprParser m_exprParser = null;
	
	// lexer to read concatenated tokens: a lexer instance can only
	// read one token at a time (since is pushback) - thus
	// is designed to be reused
	CppLexer m_concatenatedTokensLexer = null;
	
	// flag to represent parsing water block state
	boolean m_inWaterBlock = false;
	
	// flag to represent parsing a function water block
	boolean m_inWaterFunctionBlock = false;
	
	// current water block level = number of { not yet matched by }
	int m_waterBlockLevel = 0;
	
	// microsoft keywords hash table
	Hashtable<ANTLRHashString, Integer> m_msLiterals = null;

	// number of tokens+comments until the last eol before a token
	// this is updated at the end of every extractable comment
	int m_TokComEols = 1;

	/**
	 * Set when a ## concatenation produces a line comment. It is read by expandTokenList.
	 */
	boolean m_SharpSharpMakeComment = false;
	
	// we need to know if a macro name is being replaced, to avoid
	// endless recursion
	private HashSet<String> m_macrosBeingReplaced = new HashSet<String>();

	LexerSelector m_lexerSelector = null;

	// Instances of true/false persistent tokens for expressions evaluation
	Token m_oneToken = null;
	Token m_zeroToken = null;
	Class m_tokensClass = null;

	// valid macro names
	static BitSet m_validMacroNames = null;
	
	// Stream for holding the tokens forming the pp-expression to be evaluated
    TokenListStream m_exprTokensStream = null;
    
	// StringReader for to hold the string representing the result of
	// concatenatiion ## operator - to be pushed into a lexer to
	// read the token
	StringReader m_tokenStringReader = null;
    
	// PushbackReader for the m_tokenStringReader - has to be created
	// to allow the lexer to getCharsInLine() from its reader to advance
	// in the string
	PushbackReader m_concatenatedTokensReader = null;
	
	// to test microsoft keywords	
	static ANTLRHashString m_mslHashString = null;
	
	// Buffer to contain the potential comments entities. These entities
	// are different from the comments themselves because they
	// contain more information describing where they occurred
	LinkedList<CommentDescriptor> m_CommentsBuffer = new LinkedList<CommentDescriptor>();
	
	// reference to the current last element in the comments buffer
	CommentDescriptor m_lastComment = null;

	// Classes of tokens created by the lexer
	Class m_preprocDirTokensClass = null;
	Class m_waterFuncTokensClass = null;

	/**
	 * All constructors run the same four steps. The concatenation lexer must exist before
	 * setContext or setLexingContext, which forward to it.
	 */
	public CppPreprocessor(TokenBuffer TokenBuf, int k) {
		super(TokenBuf, k);
		initializePersistentTokens();
		initializeValidMacroNames();
		initializeExpressionsParser();
		initializeConcatenatedTokensLexer();
	}

	public CppPreprocessor(TokenBuffer TokenBuf) {
		super(TokenBuf);
		initializePersistentTokens();
		initializeValidMacroNames();
		initializeExpressionsParser();
		initializeConcatenatedTokensLexer();
	}

	public CppPreprocessor(TokenStream Lexer, int k) {
		super(Lexer, k);
		initializePersistentTokens();
		initializeValidMacroNames();
		initializeExpressionsParser();
		initializeConcatenatedTokensLexer();
	}

	public CppPreprocessor(TokenStream Lexer) {
		super(Lexer);
		initializePersistentTokens();
		initializeValidMacroNames();
		initializeExpressionsParser();
		initializeConcatenatedTokensLexer();
	}

	public CppPreprocessor(ParserSharedInputState State) {
		super(State);
		initializePersistentTokens();
		initializeValidMacroNames();
		initializeExpressionsParser();
		initializeConcatenatedTokensLexer();
	}

	public void setContext(ParsingContext ctx) {
		m_context = ctx;
		m_concatenatedTokensLexer.setContext(ctx);
	}

	public void setLexingContext(LexingContext ctx) {
		m_lexContext = ctx;
		// The concatenation lexer shares the context so that it lexes the same way as the main
		// lexer.
		m_concatenatedTokensLexer.setLexingContext(ctx);
		// initialize MS keywords only if option is on
        if ( m_lexContext.msKeywordsEnabled() ) { 
        	initializeMSKeywords();
        }
	}

	/** create the persistent 1/0 tokens and look up the token classes
	 */
	protected void initializePersistentTokens() {
		try {
			// SSToken is also the class for every other token this class creates.
			m_tokensClass = Class.forName("bralaRio.SSToken");
			// create a token holding the string 1: to replace defined directives,
			// if the operand is true (and the ultimate expression value of
			// arising from the preprocessing directives is true)
			m_oneToken = (Token)m_tokensClass.newInstance();
			// INTFLOAT is in the non-macro-name set below, so these 1/0 tokens are never taken as
			// macro names.
			m_oneToken.setType(INTFLOAT);
			m_oneToken.setText("1");
			// create a token holding the string 0: to replace defined directives,
			// if the operand is false (and the ultimate expression value of
			// arising from the preprocessing directives is false)
			m_zeroToken = (Token)m_tokensClass.newInstance();
			m_zeroToken.setType(INTFLOAT);
			m_zeroToken.setText("0");
			// get the class of the preprocessing directive tokens
			// created by the m_context.currentFile.lexer
			m_preprocDirTokensClass = Class.forName("bralaRio.PreprocDirToken");
			// get the class of the macro function preprocessing directive tokens
			// created by the m_context.CurrentFile.lexer
			m_waterFuncTokensClass = Class.forName("bralaRio.WaterFuncBodyToken");
		} catch (Exception e) {
		}
	}
	
	/** initialize table for valid macro names
	 */
	protected void initializeValidMacroNames() {
		if ( m_validMacroNames == null ) {
			BitSet neTokens = new BitSet(256);
			// token types that can never be macro names
			neTokens.add(LCURLY);
			neTokens.add(RCURLY);
			neTokens.add(LPAREN);
			neTokens.add(RPAREN);
			neTokens.add(LSQUARE);
			neTokens.add(RSQUARE);
			neTokens.add(SEMICOLON);
			neTokens.add(COMMA);
			neTokens.add(COLON);
			neTokens.add(ASSIGNEQUAL);
			neTokens.add(QUESTIONMARK);
			neTokens.add(ELLIPSIS);
			neTokens.add(POINTERTO);
			neTokens.add(DOT);
			neTokens.add(POINTERTOMBR);
			neTokens.add(DOTMBR);
			neTokens.add(SCOPE);
			neTokens.add(EQUAL);
			neTokens.add(NOTEQUAL);
			neTokens.add(LESSTHANOREQUALTO);
			neTokens.add(LESSTHAN);
			neTokens.add(GREATERTHANOREQUALTO);
			neTokens.add(GREATERTHAN);
			neTokens.add(AND);
			neTokens.add(NOT);
			neTokens.add(OR);
			neTokens.add(DIVIDE);
			neTokens.add(DIVIDEEQUAL);
			neTokens.add(PLUS);
			neTokens.add(PLUSEQUAL);
			neTokens.add(PLUSPLUS);
			neTokens.add(MINUS);
			neTokens.add(MINUSEQUAL);
			neTokens.add(MINUSMINUS);
			neTokens.add(STAR);
			neTokens.add(TIMESEQUAL);
			neTokens.add(MOD);
			neTokens.add(MODEQUAL);
			neTokens.add(SHIFTRIGHT);
			neTokens.add(SHIFTRIGHTEQUAL);
			neTokens.add(SHIFTLEFT);
			neTokens.add(SHIFTLEFTEQUAL);
			neTokens.add(AMPERSAND);
			neTokens.add(BITWISEANDEQUAL);
			neTokens.add(TILDE);
			neTokens.add(BITWISEOR);
			neTokens.add(BITWISEOREQUAL);
			neTokens.add(BITWISEXOR);
			neTokens.add(BITWISEXOREQUAL);
			neTokens.add(SHARP);
			neTokens.add(SHARPSHARP);
			neTokens.add(HEXINT);
			neTokens.add(INTFLOAT);
			neTokens.add(ZERFLOAT);
			neTokens.add(CharLiteral);
			neTokens.add(StringLiteral);
			neTokens.add(Whitespace);
			neTokens.add(Comment);
			neTokens.add(CPPComment);
			neTokens.add(EndOfLine);
			neTokens.add(BackslashWithFollowingSymbol);
			neTokens.add(DOLLAR);
		    // The table is static and built once for all instances. It holds every type except
		    // those listed.
		    m_validMacroNames = neTokens.not(); 
		}
	}
	
	/** whether a macro name is valid
	 * @param MT the token to be tested
	 * @return true if the token is a valid macro name
	 */
	protected boolean validMacroName (Token MT) {
		// Only the token type is checked, never the text.
		return m_validMacroNames.member(MT.getType());
	}

    /** initialize microsoft keywords
     */
    protected void initializeMSKeywords() {
    	CppLexer mainLexer = m_lexContext.getMainCppLexer();
        // The lookup key is static and reused for every test, which avoids allocating one per
        // token. Its text is overwritten at each call.
        m_mslHashString = new ANTLRHashString("",mainLexer);
        // initialize m_msLiterals from the main lexer
        if ( m_msLiterals == null ) {
        	// The table is built once per instance, even if the lexing context is set again.
        	m_msLiterals = new Hashtable<ANTLRHashString, Integer>();
    		m_msLiterals.put(new ANTLRHashString("__cdecl",mainLexer), new Integer(TK_MSCDECL));
    		m_msLiterals.put(new ANTLRHashString("__int64",mainLexer), new Integer(TK_MSINT64));
    		m_msLiterals.put(new ANTLRHashString("__stdcall",mainLexer), new Integer(TK_MSSTDCALL));
    		m_msLiterals.put(new ANTLRHashString("__fastcall",mainLexer), new Integer(TK_MSFASTCALL));        
        }
    }

    /** set the token type to the microsoft keyword type if its text is one
	 */
    protected void testMSKeyword(Token tok) {
		// initializeMSKeywords must have run first, because both the key and the table are created
		// there.
		m_mslHashString.setString(tok.getText());
		Integer kwdIndex = m_msLiterals.get(m_mslHashString);
		if (kwdIndex != null) {
			tok.setType(kwdIndex.intValue());
		}
    }
	
	/** initialize m_exprParser by creating it and its list of tokens
	 * stream.
	 */
	protected void initializeExpressionsParser() {
		// The parser reads from this reusable stream. evaluateExpression points it at each new
		// token list.
		m_exprTokensStream = new TokenListStream();
		m_exprParser = new CompileTimeExprParser(m_exprTokensStream);
	}
	
	/** initialize the concatenation tokens pushback lexer
	 */
	protected void initializeConcatenatedTokensLexer() {
	    // The underlying string is empty, so the lexer only reads characters that were pushed back
	    // into the reader.
	    m_tokenStringReader = new StringReader(new String(""));
	    m_concatenatedTokensReader = new PushbackReader(m_tokenStringReader,1024);
	    m_concatenatedTokensLexer = new CppLexer (m_concatenatedTokensReader);
	}

	/** clear the preprocessed tokens buffer
	 */
	public void resetBuffers () {
		m_TokenBuffer.clear();
	}
	
	/** enter inWaterBlock state - always on a left curly in
	 * the token found in the tokens buffer
	 */
	public void enterWaterBlock() {
		m_inWaterBlock = true;
		// we suppose we are right before the first word of the water block
		// - simplifies the implementation considerably
		m_waterBlockLevel = 1;
	}
	
	/** force the preprocessor into believing
	 * that the next water block is a function block
	 */
	public void waterBlockIsFunctionBody() {
		// This must be called before the next block is read. exitWaterBlock clears it after every
		// block.
		m_inWaterFunctionBlock = true;
	}
	
	/** exit inWaterBlock state
	 */
	private void exitWaterBlock() {
		// All three fields are reset together so that the next block starts from a clean state.
		m_inWaterBlock = false;
		m_inWaterFunctionBlock = false;
		m_waterBlockLevel = 0;
	}
	
	/* (non-Javadoc)
	 * @see antlr.TokenStream#nextToken()
	 */
	public Token nextToken() throws TokenStreamException {

		// if in water block, return myself an waterblock token containing
		// the contents of the block - add to the tokens buffer the
		// closing } token. Leave the lexer positioned just right
		// after the next right curly
		if (m_inWaterBlock) {
			// On entry the level is already 1, and the loop ends on the RCURLY that brings it back
			// to 0. That token is kept aside instead of being added to the block text.
			LinkedList<Token> waterTokens = new LinkedList<Token>(); // as returned by water_block_line
			LinkedList<Token> waterTextTokens = new LinkedList<Token>(); // for text during the parsing
			StringBuffer waterText = new StringBuffer();
			Token lastRcurly = null;
			// need to parse the whitespace as syntactically significant
	       	m_lexContext.setWhiteSpaceState(2);
			// skip tokens until matching rcurly is found,
			// saving all the tokens on the way
			while (m_waterBlockLevel != 0) {
				// if waterTokens is empty
				// get token to process, from the preprocessed token buffer
				// or else first reading a token from m_currLexer 
				if (waterTokens.isEmpty()) {
					// Tokens already preprocessed into the buffer are consumed before any new line
					// is read from the input.
					if ( ! m_TokenBuffer.isEmpty()) {
						waterTokens.addLast(m_TokenBuffer.removeFirst());
					} else {
						// A recognition error is only logged, and the loop asks for the next line
						// again.
						try {
							// tries to recognize the next entity from the stream
							water_block_line(true, waterTokens);
						} catch (RecognitionException ex) {
							Tracer.error("error.parsing.waterBlockLine",ex.toString());
							// let the loop try again
							continue;
						}
					}
				}
				// get the first token out of waterTokens, which
				// should be filled now
				if (!waterTokens.isEmpty()) {
					Token currTok = waterTokens.removeFirst();
					if (currTok == null) {
						Tracer.error("null token in a water block");
						break;
					}
						
					// update the water block level
					if (currTok.getType() == LCURLY) {
						m_waterBlockLevel++;
						waterTextTokens.addLast(currTok);							
					} else if (currTok.getType() == RCURLY) {
						// we do not include any RCURLY token
						// in the tokens buffer, since we
						// include always manually one of them
						// below
						m_waterBlockLevel--;
						// remember the rcurly token in case it is
						// the last of the water block
						lastRcurly = currTok;
						if (m_waterBlockLevel != 0) {
							waterTextTokens.addLast(currTok);
						}
					} else {
						if (currTok.getType() == EOF) {
							// end of file inside the water block: unbalanced list of tokens.
							// It is not text of the block: the end of input stays to be read,
							// and water_block_line then ends the block.
							continue;
						}
						// a token of the water block to be incorporated
						// as text in such block
						// if it is a preprocessing directive token
						// deliver it as such and forget about it
				        waterTextTokens.addLast(currTok);
						if (currTok instanceof PreprocDirToken) {
			                PreprocDirToken pptok = (PreprocDirToken) currTok;
							switch (pptok.getType()) {
							default :
							{
								// go through the list of 
								// preprocessing directive tokens	        
								Iterator<Token> ltit = pptok.getPPTokens().iterator();
								while(ltit.hasNext()) {
									Token lintok = ltit.next();
									if ( lintok.getType() == EOF ) {
									}
								}
							}
							}
						} // if a preprocessing directive token
					} // token in water block
				} // if current token is not null
			} // while in water block
	       	// Whitespace is significant only while the block is read, so the normal state is
	       	// restored before the text is built.
	       	m_lexContext.setWhiteSpaceState(1);
	        
	        /* now parse the water text */
	        
			Iterator<Token> wtokit = waterTextTokens.iterator();
			// Text is rebuilt from each token plus the whitespace recorded after it, which keeps
			// the original spacing of the block.
			while(wtokit.hasNext()) {
				Token currwtok = wtokit.next();
				if (currwtok instanceof PreprocDirToken) {
					PreprocDirToken pptok = (PreprocDirToken) currwtok;
					switch (pptok.getType()) {
					default :
					{
						// process directive
						// initialize tokens with the list of 
						// preprocessing directive tokens	        
						Iterator<Token> ltit = pptok.getPPTokens().iterator();
						while(ltit.hasNext()) {
							SSToken lintok = (SSToken)ltit.next();
							if ( lintok != null ) {
								waterText.append(lintok.getText());
								if ( lintok.getSpaceAfterToken() != null ) {
									waterText.append(lintok.getSpaceAfterToken().getText());
								}
							}
						}
						//directive tokens are only included in the water text
						//but are not really a part of the water block
						//thus they should not be included in the tokens
						//buffer - also they are already returned as preproc
						//dir tokens
						if ( m_inWaterFunctionBlock ) {
							// In a function body, directive tokens add their text but are removed
							// from the body token list, since they are delivered separately as
							// directive tokens.
							wtokit.remove();
						}
					}
					} // switch
				} else if (currwtok instanceof SSToken){
					SSToken sstok = (SSToken) currwtok;
					// a standard CPP token in a block, but part of a function block
					waterText.append(sstok.getText());
					if ( sstok.getSpaceAfterToken() != null ) {
						waterText.append(sstok.getSpaceAfterToken().getText());
					}
				} else {
					// some unknown token in the block
					waterText.append(currwtok.getText());
				}
			} // while over water tokens

			// include the accumulated text in a water block token 
			// in the first position of m_TokenBuffer
			// if it is a function body include the contents in the
			// waterfunctionbodytoken
			try {
				Token waterToken = null;
		        // A function body keeps its tokens in the token as well as its text. Any other
		        // block carries text only.
		        if (m_inWaterFunctionBlock) {
		        	WaterFuncBodyToken funcBodyToken = (WaterFuncBodyToken)m_waterFuncTokensClass.newInstance();
		        	funcBodyToken.setBodyTokens(waterTextTokens);
		        	waterToken = funcBodyToken;
		        } else {
		        	waterToken = (Token)m_tokensClass.newInstance();
		        }
				waterToken.setType(WATER);
				waterToken.setText(waterText.toString());
				// The block token goes before anything still buffered, so it is the next token
				// returned.
				m_TokenBuffer.addFirst(waterToken);
				
				trace ("function water body: " + waterText);
			} catch (Exception e) {}
			// reset current water block level
			exitWaterBlock();
			// includes the final } of the block in the token buffer,
			// right after the water block token.
			// Note: the } is added to the tokens buffer *before* the
			// original content of waterTokens, so that we preserve
			// the original order
			m_TokenBuffer.add(1,lastRcurly);
			// Slot 0 holds the block token and slot 1 the closing brace. Tokens read past the
			// closing brace come next, in their original order, followed by anything already in
			// the buffer.
			int bufIndex = 2;
			// treat only the non white space/comments tokens
			for (Iterator<Token> tokit = waterTokens.iterator(); tokit.hasNext();) {
				Token currTok = tokit.next();				
				int tt = currTok.getType();
				// These are the same four types filterCommentsWS drops.
				if ( !(tt == EndOfLine || tt == Whitespace || tt == Comment || tt == CPPComment) ) {
					m_TokenBuffer.add(bufIndex, currTok);
					bufIndex++;
				}
			}
		}
		// then start reading next token as usual
		// not in water block, read one token and return it
		boolean parserTokenConsumed = false;
		Token parserToken = null;
		// Last comment seen before this call. It may be flagged at end of file or frozen when a
		// regular token arrives.
		CommentDescriptor lastComment = null;
		if ( ! m_CommentsBuffer.isEmpty() ) {
			lastComment = m_CommentsBuffer.getLast();
		}
		while ( ! parserTokenConsumed ) {
			// preprocessed_token may process a directive that yields no token, so it is called
			// until the buffer holds something.
			while (m_TokenBuffer.isEmpty() ) { 
				boolean preprocResult = false;
				while ( ! preprocResult ) {
					try {
						preprocessed_token(false,0);
						preprocResult = true;
					} catch (RecognitionException ex) {
						// error reading, should not get here if grammar is
						// error free
						preprocResult = false;
						Tracer.error ("error reading the token stream: " + ex.getMessage());
						ex.printStackTrace();
					}
				}
			}
			// take out the first token of the buffer
			parserToken = m_TokenBuffer.removeFirst();
			// if this token is null at this point, something has happened
			// for sure - fake an eof
			if ( parserToken == null ) {
				Tracer.error("unexpected null token preprocessing the file: " +
						 m_lexContext.getCurrentSourceFile().getPath());
				// fake as if it were an eof
				try {
					parserToken = (Token)m_tokensClass.newInstance();
				} catch (Exception e)
				{	
				}
				if ( m_lexContext.endOfIncludeFile() ) {
		    		parserToken.setType(INCLUDE_FILE_EOF);					
				} else {
		    		parserToken.setType(EOF);								
				}
			} 
			// Both end-of-file types end the loop and are returned. The type becomes INCLUDE_FILE_EOF whenever an
			// included file is ending. finishIncludeFile is called in either case.
			if ((parserToken.getType() == EOF) ||
				(parserToken.getType() == INCLUDE_FILE_EOF)) {
				// set the token type to boundary if it is within an included file
		    	if ( m_lexContext.endOfIncludeFile()) {
		    		parserToken.setType(INCLUDE_FILE_EOF);
		    		if ( lastComment != null ) {
		    			lastComment.m_nextIncludeFileEof = true;
		    		}
		    	}
				// signal end of an include file - if we return from include it is ignored
				m_lexContext.finishIncludeFile();
				// consider that eof is regular token - emit it to indicate
				// end of compilation unit
				parserTokenConsumed = true;
				break;
			} else if (parserToken.getType() == INCLUDE_FILE_BEGIN) {
				// token set separator: return it
				parserTokenConsumed = true;
			} else if (parserToken.getType() == EndOfLine) {
				// an end of line is not expected here: skip it
				Tracer.error("unexpected end-of-line");
				parserTokenConsumed = false;
			} else if (
					(parserToken.getType() == Comment) ||
					(parserToken.getType() == CPPComment)
			) {
				if   ( extractCommentsEnabled() ) {
					//Include comments information for preprocessed files
					CommentDescriptor comment = new CommentDescriptor (parserToken,m_TokComEols,0,0);
			    	m_CommentsBuffer.add(comment);
			        lastComment = m_CommentsBuffer.getLast();
				}
				// A line comment ends its line, so that line end is counted here.
				if (parserToken.getType() == CPPComment) {
					// include one end of line for the // comment
					m_TokComEols++;
				}
				// ignore the token
				parserTokenConsumed = false;
			} else {
				// regular token 
				// first reset the end of line before count
				m_TokComEols = 0;
				// before returning the token, emit all the previous comments
				// and update comments consts counts
				if   ( extractCommentsEnabled() ) {
					// A regular token freezes the newest comment. Earlier comments that are not
					// yet frozen get their comment-to-token counts recomputed from back to front,
					// stopping at the first frozen one.
					if ( lastComment != null ) {
						// freeze the top comment
				        lastComment.frozen = true;
				        if ( m_CommentsBuffer.size() > 1 ) {
				        	// lcomit stays one step behind ccomit, so lc is always the comment
				        	// right after cc.
				        	ListIterator<CommentDescriptor> lcomit = m_CommentsBuffer.listIterator(m_CommentsBuffer.size());
				        	ListIterator<CommentDescriptor> ccomit = m_CommentsBuffer.listIterator(m_CommentsBuffer.size()-1);
				        	boolean notFrozen = true;
					        while (notFrozen) {
					    		CommentDescriptor cc = ccomit.previous();
					        	if (cc.frozen) {
					        		notFrozen = false;
								} else {
									CommentDescriptor lc = lcomit.previous();
									// A successor with count 2 and cc.m_ComComEols of 3 gives 5. A
									// cc.m_ComComEols of exactly 1 adds nothing, giving 2.
									cc.m_ComTokEols = lc.m_ComTokEols + ((cc.m_ComComEols == 1) ? 0 : cc.m_ComComEols);
									if ( !cc.frozen && ccomit.hasPrevious() ) {
										notFrozen = true;
								    } else {
								    	notFrozen = false;
								    }
								}
					        }
				        }
					}
				}
				switch (parserToken.getType()) {
					case LITERAL_include :
					case LITERAL_elif :
					case LITERAL_endif :
					case LITERAL_define :
					case LITERAL_undef :
					case LITERAL_line :
					case LITERAL_error :
					case LITERAL_pragma :
					case LITERAL_ifdef :
					case LITERAL_ifndef :
					case LITERAL_defined :
					case LITERAL_else :
					case LITERAL_if :
                    {
						// these token types are all delivered as one type
                        parserToken.setType(ID);
                    }
				}
				// set microsoft keyword token type if enabled 
                if ( m_lexContext.msKeywordsEnabled() ) {
                	// This runs only when the option is on, which is also when setLexingContext
                	// built the keyword table.
                	testMSKeyword (parserToken);
                } 		
				parserTokenConsumed = true;
			}
		}
		// return the currently read token
		return parserToken; 
	}

	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#processIncludeDirective(java.util.LinkedList, boolean)
	 */
	public void processIncludeDirective (LinkedList IncludedFileNameTokens, boolean afterReplacement) {
		// expand tokens sans the comments
		filterCommentsWS(IncludedFileNameTokens);
		int len;
		StringBuffer fileName = new StringBuffer();
		// The name is the concatenation of the token texts, with comments and whitespace already
		// removed.
		for (Iterator tokit = IncludedFileNameTokens.iterator(); tokit.hasNext();) {
			Token currtok = (Token)tokit.next();
		    fileName.append(currtok.getText());	
		}
		trace("included file name: " + fileName.toString());
		// strip the white spaces from both sides of file name
		int firstNS = 0; // first non space
		int lastNS = fileName.length()-1; // last non space
		while ( (firstNS <= lastNS) && (fileName.charAt(firstNS) == ' ' || fileName.charAt(firstNS) == '\t' || fileName.charAt(firstNS) == '\f') ) {
			firstNS++;
		}
		while ( (lastNS > firstNS) && (fileName.charAt(lastNS) == ' ' || fileName.charAt(lastNS) == '\t' || fileName.charAt(lastNS) == '\f') ) {
			lastNS--;
		}
		if (firstNS != 0 || lastNS !=fileName.length()-1) {
			fileName.delete(lastNS+1, fileName.length());
			fileName.delete(0, firstNS);
		}
		// prepare to test for of form <a.h> or "a.h"
		len = fileName.length();
		// At least 3 characters are required, so an empty name such as <> falls through to the
		// macro-replacement path.
		if (len >= 3 && ( 
				(fileName.charAt(0) == '\"' && fileName.charAt(len-1) == '\"') ||
				(fileName.charAt(0) == '<' && fileName.charAt(len-1) == '>'))) {
			// strip out the starting and trailing char notations
			String resultFileName = fileName.substring(1, fileName.length()-1);
			trace("resulting included file name:" + resultFileName);
			// create a separator token
			Token separatorToken=null;
			// retrieve the file from the include folders to a file descriptor
			OpenIncludeFileResult r = m_context.getFileProvider().openIncludeFile(resultFileName);
		    // If the file cannot be opened, nothing is queued and the directive has no effect.
		    if (r.inputFileStream == null) {
		    	// the included file could not be opened
		    } else {
		    	m_lexContext.setLastOpenFileResult(r);
		    	try {
		    		separatorToken = (Token)m_tokensClass.newInstance();
		    	} catch (Exception e) {}
				// The INCLUDE_FILE_BEGIN separator is queued before the included file starts, marking the
				// point where the tokens switch to that file.
				separatorToken.setType(INCLUDE_FILE_BEGIN);
				m_TokenBuffer.add(separatorToken);
				// The included file starts counting line ends as if at the start of a line.
				m_TokComEols = 1;
			    m_lexContext.startIncludeFile(r.inputFileStream,r.inputFileDescriptor);
			    trace("#include directive processed for file: " + resultFileName); 
		    }
		    return;
		} 
		// the form does not match the desired one
		// if the form is not a.h or <a.h> proceed replacing macros
		if ( !afterReplacement) {
			trace ("include directive has not <a.h> or \"a.h\" forms, replacing pp-tokens");
			// try to process the include with replaced macros
			expandTokenList(IncludedFileNameTokens);
			processIncludeDirective(IncludedFileNameTokens, true);
		} else {
			String fileN = m_context.getCurrentFile().getPath().getName(); 
			long currLine = m_context.getCurrentFile().getCurrLine();
            Tracer.error("error.illFormedInclude",fileName.toString());
		}
	}

	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#defineObjectMacro(antlr.Token, java.util.LinkedList)
	 */
	protected void defineObjectMacro (Token macroName, LinkedList replList) {
		// Comments and whitespace are removed before storing, so macro bodies never contain them.
		filterCommentsWS(replList);
		MacroTable mt = m_context.getMacroTable();
		ObjectMacro om = new ObjectMacro(macroName, replList, m_context.getCurrentFile());
		if ( mt.defineObjectMacro(om) ) {
			trace("object macro: " + om.getName() + " is defined in the file: " + m_context.getCurrentFile().getPath().toString());
		}
	}
	
	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#defineFunctionMacro(antlr.Token, java.util.LinkedList, java.util.LinkedList)
	 */
	protected void defineFunctionMacro(Token macroName, LinkedList paramsList, LinkedList replList) {
		filterCommentsWS(paramsList);
		filterCommentsWS(replList);
		trace("defining function macro: name: " + macroName.getText() + " parameters: " + paramsList.toString() + " replacement: " + replList.toString());
		MacroTable mt = m_context.getMacroTable();
        FunctionMacro fm = new FunctionMacro(macroName, paramsList, replList, m_context.getCurrentFile());
		if ( mt.defineFunctionMacro(fm) ) {
			trace("function macro: " + fm.getName() + " is defined in the file: " + m_context.getCurrentFile().getPath().toString());
		}
	}

	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#isObjectMacro(antlr.Token)
	 */
	protected boolean isObjectMacro(Token macroName) {
		return m_context.getMacroTable().isObjectMacro(macroName.getText());
	}

	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#isFunctionMacro(antlr.Token)
	 */
	protected boolean isFunctionMacro(Token macroName) {
		return m_context.getMacroTable().isFunctionMacro(macroName.getText());
	}

	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#undefineMacro(antlr.Token)
	 */
	protected void undefineMacro(Token macroName) {
		m_context.getMacroTable().undefineMacro(macroName.getText());
		trace("macro: " + macroName.getText() + " is undefined in the file: " + m_context.getCurrentFile().getPath().toString());
	}
	
	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#isMacroDefined(antlr.Token)
	 */
	protected boolean isMacroDefined(Token macroName) {
		return m_context.getMacroTable().isMacroDefined(macroName.getText());
	}
	
	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#expandFunctionMacro(antlr.Token, java.util.LinkedList)
	 */
	protected boolean expandFunctionMacro(Token fmName, LinkedList  paramTokens) {
		trace("expand function macro: " + fmName.getText() + " " + paramTokens.toString());
		// The name goes in front so that expandTokenList sees the complete call F ( ... ). The
		// result is appended after any tokens already buffered.
		paramTokens.addFirst(fmName);
		expandTokenList(paramTokens);
		m_TokenBuffer.addAll(paramTokens);
		return true;
	}

	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#expandObjectMacro(antlr.Token)
	 */
	protected boolean expandObjectMacro(Token omName) {
		trace("expand object macro: " + omName.getText());
		LinkedList replTokens = new LinkedList();
		replTokens.add(omName);
		expandTokenList(replTokens);
		if (!replTokens.isEmpty()) {		
    		Token lastTok = (Token) replTokens.getLast();
    		// The replacement may end with a function macro name whose arguments are still in the
    		// input. For example, with G defined as F, the input G ( 1 ) reads ( 1 ) from the
    		// input here.
    		if ( isFunctionMacro(lastTok) ) {
    			LinkedList paramTokens = new LinkedList();
    			boolean macroCall = true;
				try {
					parenthesized_token_list(paramTokens);
				} catch (RecognitionException ex) {
					macroCall = false;
				} catch (TokenStreamException e) {
				} 
    			if ( macroCall ) {
    				// The name moves from the end of the replacement to the front of the
    				// arguments, so the call is expanded as a unit.
    				paramTokens.addFirst(lastTok);
    				replTokens.removeLast();
    				expandTokenList(paramTokens);
    				m_TokenBuffer.addAll(replTokens);
    				m_TokenBuffer.addAll(paramTokens);
    			} else {
    				// no call: the replacement stays as it is, followed by what was read
    				m_TokenBuffer.addAll(replTokens);
    				m_TokenBuffer.addAll(paramTokens);
    			}
    		} else {
    			m_TokenBuffer.addAll(replTokens);
    		}
		} // else empty macro
		return true;
	}
		
	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#processLineDirective(java.util.LinkedList)
	 */
	protected void processLineDirective (LinkedList lineContents) {
		filterCommentsWS(lineContents);
		expandTokenList(lineContents);
	}
	
	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#processPragmaDirective(java.util.LinkedList)
	 */
	protected void processPragmaDirective (LinkedList pragmaLineContents) {
		// filter comments and expand the macros of the pragma line
		filterCommentsWS(pragmaLineContents);
        expandTokenList(pragmaLineContents);
	}

	/** a simple class to contain the result of the method 
	 * extractMacroArgument, which tries to extract one argument
	 * of a macro function call occuring in some tokens list
	 */
	private class ArgumentExtraction {
		public boolean result = false;
		public LinkedList<Token>  argTokens = null;
		public ListIterator<Token>  firstBeyond = null;
		public ArgumentExtraction(LinkedList<Token>  tokens, ListIterator<Token>  fb,
				boolean res) {
			argTokens = tokens;
			firstBeyond = fb;
			result = res;
		}
	}
	
	/** tries to extract one argument of a function macro from
	 * a tokens list. The parameter iterator currPos has to be well
	 * positioned: the method only looks for the list up to the
	 * first , or ) outside eventual sub-parentheses. If successful
	 * extracts the list of tokens up to the found , or ). If unsuccessful
	 * returns an unsuccessfull ArgumentExtraction
	 * @param invTokens the tokens containing a invocation of a macro
	 * @param currPos the current position where to look for the argument
	 */
	private ArgumentExtraction extractMacroArgument (LinkedList invTokens, ListIterator currPos) {
		LinkedList argTokens = new LinkedList();
		boolean extracted = false;
		int parenLevel = 0;
		// Nothing left, or an RPAREN token where the argument should start, fails immediately.
		if ( currPos.hasNext() && ((Token)currPos.next()).getType() != RPAREN ){
			currPos.previous();
		} else {
			return new ArgumentExtraction (null, currPos, false);
		}
		// A COMMA or RPAREN token at nesting level 0 ends the argument. That token is consumed but
		// not included. If the list runs out first, the result is unsuccessful.
		while (! extracted && currPos.hasNext()) {
			Token ct = (Token)currPos.next();
			// track the parentheses nesting; stop on , or ) at level 0
			switch (ct.getType()){
			case COMMA :
				if (parenLevel == 0) {
					extracted = true;
				} 
				break;
			case LPAREN :
				parenLevel++;
				break;
			case RPAREN :
				if (parenLevel > 0) {
					parenLevel--;
				} else {
					extracted = true;
				}
				break;
			}
			if ( ! extracted ) {
				argTokens.add(ct);
			}
		}

		return new ArgumentExtraction(argTokens,currPos,extracted);
	}

	/** replace a number of tokens in a tokens list with a single token. The method
	 * removes the tokens starting from those immediately after replPos
	 * and inserts replToken in their place
	 * @param tokens the List object to manipulate
	 * @param replPos the position where to do the replacing
	 * @param numTokensToReplace the number of tokens to replace after replPos
	 * @param replToken the token to be inserted after replPos
	 * @return the iterator positioned after the inserted token
	 */
	private ListIterator<Token> replaceTokensWithToken (LinkedList<Token> tokens, ListIterator<Token> replPos, int numTokensToReplace, Token replToken) {
		int removedTokens = 0;
		while (removedTokens < numTokensToReplace) {
			replPos.next();
			replPos.remove();
			removedTokens++;
		}
		// After the removals, the cursor sits where the first removed token was. The new token
		// goes there, and the returned iterator's next element is the token that followed the
		// removed span.
		replPos.add(replToken);
		return replPos;
	}

	/** replace a Token list at some position in a tokens list. The method
	 * replaces a number of tokens starting from those immediately after currPos
	 * with the contents of the replTokens list
	 * @param tokens the List object to manipulate
	 * @param currPos the position where to do the replacing
	 * @param numTokensToReplace the number of tokens to replace after currPos
	 * @param replTokens the list to be inserted after currPos
	 */
	private IteratorPair replaceTokensWithList (LinkedList<Token> tokens, ListIterator<Token> currPos, int numTokensToReplace, LinkedList<Token> replTokens) {
		// The replacement is inserted after the span before the span is removed, so the insertion
		// index is still valid. For [x, M, y] with the span at M and replacement [a, b], the list
		// becomes [x, M, a, b, y] and then [x, a, b, y]. The pair returned points at a (index 1)
		// and y (index 3).
		int startIndex = currPos.nextIndex();
		int insIndex = startIndex+numTokensToReplace;
		if ( insIndex >= tokens.size() ) {
			tokens.addAll(replTokens);
		} else {
			tokens.addAll(insIndex, replTokens);
		}
		// remove the macro tokens
		for (int ne=0; ne < numTokensToReplace; ne++) {
			tokens.remove(startIndex);
		}
		
		// position the iterator to next slot after last replacement
		int firstIndex = startIndex;
		int secondIndex = startIndex + replTokens.size();
		if ( secondIndex > tokens.size() ) {
			secondIndex = tokens.size();
		}
		
		// Fresh iterators are needed because the structural changes above make earlier iterators
		// on this list unusable.
		return new IteratorPair(tokens.listIterator(firstIndex),tokens.listIterator(secondIndex));
	}

	private class IteratorPair
	{
		public IteratorPair(ListIterator<Token> f, ListIterator<Token> s) {
			first = f; second = s;
		}
		public ListIterator<Token> first = null;
		public ListIterator<Token> second = null;
	}
	
	/** class to contain the result of getFunctionMacroReplacement
	 */
	private class ReplResult {
		public ReplResult() {
		}
		public boolean success = false;
		public boolean failedFromIncompleteFunctionMacro = false;
		public boolean failedFromNoLeadingParenFunctionMacro = false;
		public int numTokensToReplace = 0; 
		public LinkedList<Token>  replList = new LinkedList<Token> ();
	}
	
	private class ExpResult {
		public ExpResult() {
		}
		public boolean success = false;
		public boolean failedFromIncompleteFunctionMacro = false;
		public int incompleteMacroPosition = 0; 
	}
	
	/** tries to obtain the replacement list for a function macro
	 * occurrance - if successful the result holds the list and its
	 * success flag is set.
	 * If successful, leaves its argument positioned so as to be
	 * able to detect if any token configuration follows the
	 * function macro call
	 * @param tokens the token list
	 * @param currPos the current position after the next() of the possible macro name
	 * is called (e.g. leave it positioned over the macro name but
	 * ready to move next)  
	 * @param fm the function macro to process
	 * @return the result of the replacement
	 */
	private ReplResult getFunctionMacroReplacement(LinkedList tokens, ListIterator currPos, FunctionMacro fm) {
		ReplResult result = new ReplResult();
		// Index of the token right after the macro name. It is the base for the count of replaced
		// tokens.
		int startIndex = currPos.nextIndex();
		if ( currPos.hasNext() && ((Token)currPos.next()).getType() == LPAREN ) {
			if ( ! currPos.hasNext() ) {
				String fileN = m_context.getCurrentFile().getPath().getName(); 
				long currLine = m_context.getCurrentFile().getCurrLine();
				Tracer.error ("error.macro.noArguments");
				result.failedFromIncompleteFunctionMacro = true;
				return result;
			}
        	Hashtable<String,LinkedList<Token>>  argsTable = new Hashtable<String,LinkedList<Token>>();
        	Hashtable<String,LinkedList<Token>>  spelledArgsTable = new Hashtable<String,LinkedList<Token>>();
		    // try to extract the macro arguments from next position
        	if (!fm.getParametersList().isEmpty()) {
        		// Arguments are matched to parameters by position and stored under the parameter
        		// text. Each argument is fully expanded before it is substituted; it is stringized
        		// as it was written.
        		for (Iterator<Token> parit = fm.getParametersList().iterator(); parit.hasNext() ; ) { 
                    // try to extract next argument
        			ArgumentExtraction extrRes = extractMacroArgument (tokens, currPos);
        			// An argument list that ends early, or an RPAREN where an argument should
        			// begin, fails the call. The caller then leaves the name unexpanded.
        			if ( ! extrRes.result ) {
        				String fileN = m_context.getCurrentFile().getPath().getName(); 
        				long currLine = m_context.getCurrentFile().getCurrLine();
        			    Tracer.error("error.macro.badCall");
        			    result.failedFromIncompleteFunctionMacro = true;
        	            return result;
        			}
        			LinkedList<Token> spelledArg = new LinkedList<Token>(extrRes.argTokens);
    				// do the expansion on the argument
        			doExpansion(extrRes.argTokens, false);
    				// position after argument extraction
        			currPos = extrRes.firstBeyond;
        			Token currParam = parit.next();
        			argsTable.put(currParam.getText(),extrRes.argTokens);
        			spelledArgsTable.put(currParam.getText(),spelledArg);
        		}
        		// put the currPos back on the macro invocation
        		currPos.previous();
        	}
        	// move first token beyond the function macro
			if ( ((Token)currPos.next()).getType() != RPAREN) {
				String fileN = m_context.getCurrentFile().getPath().getName(); 
				long currLine = m_context.getCurrentFile().getCurrLine();
			    Tracer.error("error.macro.tooManyArguments",fileN);
			    result.failedFromIncompleteFunctionMacro = true;
	            return result;
			}
			// The iterator now sits just past the closing token. For F ( a , b ) with startIndex
			// 1, nextIndex is 6, giving 5 tokens from the opening parenthesis on.
			result.numTokensToReplace = currPos.nextIndex() - startIndex;
			MacroTable mt = m_context.getMacroTable();
			result.replList.addAll(fm.getReplacementList());
        	for (ListIterator<Token> replit = result.replList.listIterator();replit.hasNext();) {
        		boolean processSharp = false;
        		Token currtok = replit.next();
        		// replace all # words in the replacement list by
        		// the list obtained for the argument after the #
        		if (currtok.getType() == SHARP) {
        			// The # token itself is dropped. The next token must name a parameter, and it
        			// is replaced by the stringized argument.
        			processSharp = true;
        			replit.remove();
        			if ( ! replit.hasNext() ) {
        				String currFileName = m_context.getCurrentFile().getPath().getName();
        				long currLine = m_context.getCurrentFile().getCurrLine();
        				String err = "# has to be followed by formal argument: " + 
					           currFileName + " file: " + currFileName + " line:" + currLine;
        				Tracer.error(err);
        		    	result.replList.clear();
        				return result;
        			} else {
        				currtok = replit.next();
        			}
        		}
        		// Tokens that do not name a parameter are kept unchanged in the replacement.
        		LinkedList<Token> tokenRepl = argsTable.get(currtok.getText());
            	if (tokenRepl != null) {
            		if ( processSharp ) {
            			replit.previous();
    					Token strToken = stringizeTokenList(spelledArgsTable.get(currtok.getText()));
            			replit.set(strToken);
            			replit.next();
            		} else {
            			replit.previous();
                		// the token is macro parameter, replace with the
            			// tokens of the corresponding argument
                		IteratorPair ip = replaceTokensWithList(result.replList, replit, 1, tokenRepl);
                		// Continuing after the inserted argument tokens keeps them from being
                		// matched against parameter names a second time.
                		replit = ip.second;
            		}
            	} else if ( processSharp ) {
    				String currFileName = m_context.getCurrentFile().getPath().getName();
    				long currLine = m_context.getCurrentFile().getCurrLine();
    				String err = "# has to be followed by formal argument in the replacement list: " + 
    					           currFileName + " file: " + currFileName + " line:" + currLine;
            		Tracer.error(err);
					// clean the replacement tokens list - to prevent
					// other corrupted subsequently succesfull macros
					// from being corrupted
					result.replList.clear();
    				return result;
            	}
        	}
        	// now treat any concatenation ## operator occurrences in
        	// the replacement list
        	replaceSharpSharpTokens(result.replList);
        	result.success = true;
        	return result;
		} else {
			// no leading parenthesis: not a macro invocation,
			// avoid substitution
			result.success = false;
			// Both flags are set, so doExpansion treats the name as ordinary text rather than as
			// an error.
			result.failedFromIncompleteFunctionMacro = true;
			result.failedFromNoLeadingParenFunctionMacro = true;
			return result;
		}
	}

	/* expand the macros occurring in the tokens list
	 * ignoreIncompleteFunctionMacros - if true will ignore the incomplete function
	 * macros and will return in ExpResult the location of the first such
	 * token where it found this situation
	 */
	private ExpResult doExpansion(LinkedList<Token> tokens, boolean ignoreIncompleteFunctionMacros) {
		// result indicating the expansion status
		ExpResult result = new ExpResult();
		result.success = true;
        MacroTable mt = m_context.getMacroTable();
        // replResult contains the result of replacement for the current call
        // of getFunctionMacroReplacement  - it is created here to avoid
        // multiple instantiation overhead 
        ReplResult replResult = new ReplResult(); 
        // search in string for macros
        for (ListIterator tokit = tokens.listIterator(); tokit.hasNext();) {
            Token currtok = (Token)tokit.next();
            // if the macro name is currently replaced, don't expand
            if ( m_macrosBeingReplaced.contains(currtok.getText())) {
            	// A name already being replaced is left as is, which stops a definition such as A
            	// expanding to A + 1 from recursing forever.
            	continue;
            }
            boolean replacement = false;
            Object macro = null;
            // object macro case
            if ( ( macro = (mt.findObjectMacro(currtok.getText())) ) != null ) {
            	replacement = true;
            	ObjectMacro om = (ObjectMacro) macro;
            	replResult.success = true;
            	replResult.numTokensToReplace = 1;
            	replResult.replList.addAll(om.getReplacementList());
            	// function macro case
            } else if ( ( macro = (mt.findFunctionMacro(currtok.getText())) ) != null ) {
            	FunctionMacro fm = (FunctionMacro) macro;
            	// get a new iterator for the tokens that is different from tokit
            	// but which is positioned on the same position as tokit
                ListIterator cptokit = tokens.listIterator(tokit.nextIndex());
                replResult = getFunctionMacroReplacement(tokens, cptokit, fm);
                // getFunctionMacroReplacement counts from the opening parenthesis through the
                // closing one, so one is added for the macro name. For F ( a , b ) that is 5 + 1 =
                // 6 tokens.
                replResult.numTokensToReplace++;
	        	replacement = replResult.success;
	        	if ( ! replResult.success) {
	        		result.success = false;
	        		if ( replResult.failedFromIncompleteFunctionMacro ) {
	        			result.failedFromIncompleteFunctionMacro = true;
	        			// During a rescan, the failure position is returned at once so the caller
	        			// can resume at this name within the enclosing list. nextIndex()-1 is the
	        			// index of the name itself.
	        			if ( ignoreIncompleteFunctionMacros ) {
	        				result.incompleteMacroPosition = tokit.nextIndex()-1;
	        				return result;
	        			} else if ( ! replResult.failedFromNoLeadingParenFunctionMacro ) {
	        				result.failedFromIncompleteFunctionMacro = false;
	        				// log that an error occurred
	        	    		trace("error expanding macro");
	        			}
	        		} else {
	        			result.failedFromIncompleteFunctionMacro = false;
	        			// log that an error occurred
	            		trace("error expanding macro");
	        		}
	        	}
            }
        	// This pass is needed for object macros, whose replacement list never went through
        	// getFunctionMacroReplacement. Function macro lists have already had their ##
        	// operators handled there.
        	if ( replacement ) {
        		// try to substitute ## operator
    			replaceSharpSharpTokens(replResult.replList);
            	// rescan the replacement while the macro name is excluded
            	m_macrosBeingReplaced.add(currtok.getText());
            	ExpResult macroExpandResult = null;
            	boolean reexpanded = false;
            		// The rescan ignores incomplete function macros so that one lacking arguments
            		// inside the replacement is reported by position instead of failing the whole
            		// expansion.
            		macroExpandResult = doExpansion(replResult.replList, true);
            		reexpanded = true;
            	tokit.previous();
            	// The span starts at the macro name, which tokit.previous() just stepped back
            	// over, and covers numTokensToReplace tokens. The rescanned replacement list goes
            	// in its place.
            	IteratorPair ip = replaceTokensWithList (tokens, tokit, replResult.numTokensToReplace, replResult.replList);
            	// check if we should reposition tokit
            	if ( reexpanded && ! macroExpandResult.success && macroExpandResult.failedFromIncompleteFunctionMacro ) {
            		// A function macro name at the end of the replacement may take its arguments
            		// from the tokens that follow in this list. The iterator is moved back onto
            		// that name so the next pass sees it together with them. For example, if M is
            		// an object macro expanding to F and the input is M ( x ), the rescan of [F]
            		// reports position 0. tokit then sits before F at the start of the inserted
            		// list, so F ( x ) is expanded next.
            		tokit = ip.first;
            		tokit = tokens.listIterator(tokit.nextIndex() + macroExpandResult.incompleteMacroPosition);
            		m_macrosBeingReplaced.remove (currtok.getText());
            	} else {
            		tokit = ip.second;
            	}
            	m_macrosBeingReplaced.remove (currtok.getText());            		
            	// replResult is reused for the next object macro, whose replacement list is added
            	// to it, so it must be emptied here.
            	replResult.replList.clear();
        	}
    	}
		return result;
	}

	/** replace a ## operators from a tokens list, withe token text concatenation
	 * performed by a lexer that the operator applies to
	 * @param tokens the list in which to make the replacement
	 */
	protected void replaceSharpSharpTokens (LinkedList tokens) {
		for (ListIterator tokit = tokens.listIterator(); tokit.hasNext() ;) {
			Token currTok = (Token)tokit.next();
			if ( currTok.getType() == SHARPSHARP ) {
				// These steps read the tokens on each side of ##, which must both exist. The
				// cursor ends just after the right token.
				tokit.previous();
				Token leftTok = (Token)tokit.previous();
				tokit.next();
				tokit.next();
				Token rightTok = (Token)tokit.next();
				trace ("left token: " + leftTok.getText() + " right token: " + rightTok.getText());
                String concTokenText = leftTok.getText() + rightTok.getText();
            	Token concResult = null;
            	try {
            		//assign to a string the concatenation of the two token strings
            		// and pass it to a lexer who will try to rebuild a single
            		// token out of it. If successfull, replace the left and right tokens
					// by it in the main tokens list.
					// If the concatenated text starts a line comment, a comment
					// token is created instead
                    int cppComIdx = concTokenText.indexOf("//");
                    // A concatenation containing // anywhere becomes a single line-comment token
                    // of type CPPComment. The flag tells expandTokenList to let that comment absorb the
                    // rest of the line.
                    if (cppComIdx != -1) {
            			concResult = (Token) m_tokensClass.newInstance();
            			concResult.setType(CPPComment);
            			concResult.setText(concTokenText);
            			m_SharpSharpMakeComment = true;
                    } else {
                    	// The text is pushed back into an empty string reader for the reusable
                    	// lexer. PushbackReader holds 1024 characters here, so a longer
                    	// concatenation throws an IOException, which is logged below.
                    	m_concatenatedTokensReader.unread(concTokenText.toCharArray());
                    	// Only the first token the lexer recognizes is used. consume() advances
                    	// the lexer so that the next concatenation starts fresh.
                    	concResult = m_concatenatedTokensLexer.nextToken();
                    	m_concatenatedTokensLexer.consume();
                    }
                    trace ("concatenated token is: " + concResult.getText() + " " + concResult.getType());
                    // replace the three tokens
                    tokit.previous();
                    tokit.previous();
                    tokit.previous();
                    replaceTokensWithToken (tokens,tokit,3,concResult);
				} catch (TokenStreamException ex) {
					Tracer.error("illegal concatenated token: " + concTokenText + " " + ex.toString());
				}
				catch(CharStreamException ex) {
					Tracer.error("illegal concatenated token stream: " + concTokenText + " " + ex.toString());
				} catch(IOException ex) {
					Tracer.error("i/o error parsing concatenated token: " + concTokenText);
				} catch (Exception ex) {
					Tracer.error("error: " + ex.getMessage() + " parsing concatenated token:" + concTokenText);
				}
			}
		}
	}

	/** create a string token from a list of tokens. Return the newly
	 * constructed token.
	 * The method quotes all the special characters inside the string
	 * @param tokens the list of tokens to stringize
	 * @return the new token, if one could be created; null otherwise
	 */
	protected Token stringizeTokenList (LinkedList<Token> tokens) {
		StringBuffer tokensText = new StringBuffer();
		Token tokensTextTok = null;
		tokensText.append("\"");
		// The new string token takes its position and file from the first token.
		Token firstTok = tokens.getFirst();
		try {
			tokensTextTok = (Token) m_tokensClass.newInstance();
			tokensTextTok.setType(StringLiteral);
			tokensTextTok.setColumn(firstTok.getColumn());
			tokensTextTok.setLine(firstTok.getLine());
			tokensTextTok.setFilename(firstTok.getFilename());
		} catch (Exception e) {}
		// don't treat white spaces
		Token currTok;
		for (ListIterator<?> tokit = tokens.listIterator(); tokit.hasNext();) {
			currTok = (Token)tokit.next();
			String tokText = currTok.getText();
			for (int i=0; i<tokText.length(); i++) {
				char ch = tokText.charAt(i);
				// Backslashes and double quotes are escaped and the whole text is wrapped in
				// quotes. Tokens a and "b" give "a\"b\"". Tokens are joined with no separator.
				if ( ch == '\\' || ch == '\"') {
					tokensText.append('\\');
				}
				tokensText.append(ch);
			}
		}
		tokensText.append("\"");
		tokensTextTok.setText(tokensText.toString());
		return tokensTextTok;
	}

	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#expandTokenList(java.util.LinkedList)
	 */
	protected void expandTokenList(LinkedList tokens) {
		// The flag is reset for every top-level expansion. Nested expansions inside doExpansion
		// only ever set it.
		m_SharpSharpMakeComment = false; // set by replaceSharpSharpTokens when
										// a ## concatenation creates a comment
		doExpansion(tokens, false);
    	if ( m_SharpSharpMakeComment ) {
			processSharpSharpInducedComments(tokens);
		}
    	
		StringBuffer s = new StringBuffer();
		for (Iterator tokit = tokens.iterator(); tokit.hasNext();) {
			s.append (((Token)tokit.next()).getText()).append(' ');
		}
		trace("final expanded token string: " + s.toString());
	}

    /** process "defined ID" and "defined(ID)" constructs in the expression's tokens
     * @param exprTokens the list of tokens for the current expression
     */
    protected boolean processDefinedDirectives (LinkedList exprTokens) {
    	int numTokensToReplace = 0; // the number of directive tokens to replace
    	Token replacingToken = null;
    	boolean replaceToOne = false;
        for (ListIterator tokit = exprTokens.listIterator(); tokit.hasNext() ; ) {
	        Token currtok = (Token) tokit.next();
	        numTokensToReplace = 0;
	        replaceToOne = false;
	        if (currtok.getType() == LITERAL_defined) {
	            numTokensToReplace++;
	            // replit is positioned just before the defined token, so the replacement starts
	            // there. Each form is replaced by one token. defined ( X ) replaces 4 tokens and
	            // defined X replaces 2. An incomplete form replaces only the tokens it matched,
	            // and the result is 0.
	            ListIterator replit = exprTokens.listIterator(tokit.previousIndex());
	            // next may be identifier or (
	            if (tokit.hasNext()) {
	                Token nexttok = (Token)tokit.next();
	                if (nexttok.getType() == LPAREN ) {
	                    numTokensToReplace++;
	                    if ( tokit.hasNext() ) {
	                        // if an identifier -> test if defined or not
	                        // if not an identifier -> error
	                        nexttok = (Token) tokit.next();
	                        if ( validMacroName (nexttok)) {
	                            // remember to replace node with 1 or 0
	                            if ( isMacroDefined(nexttok) ) {
	                                replaceToOne = true;
	                            } else {
	                                replaceToOne = false;
	                            }
	                            numTokensToReplace++;
	                            // was this one identifier in-between parentheses?
	                            if (tokit.hasNext()) {
	                                nexttok = (Token)tokit.next();
	                                if (nexttok.getType() == RPAREN) {
	                                    numTokensToReplace++;
	                                } else {
	                                    Tracer.error ("incorrect defined directive: ) is omitted " + exprTokens.toString());
	                                }
	                            } else { // no right parenth
	                                Tracer.error ("incorrect defined directive: no last ) " + exprTokens.toString());
	                            }
	                        } else { // identifier follows not present
	                            Tracer.error ("incorrect defined directive: form defined (ID) is not respected " + exprTokens.toString());
	                        }
	                    } else { // no id
	                        Tracer.error ("incorrect defined directive: ID is omitted " + exprTokens.toString());
	                    }
	                } else if (validMacroName(nexttok)) { // old form defined ID
	                    if ( isMacroDefined(nexttok)) {
	                        // replace with 1 - defined
	                        replaceToOne = true;
	                    } else {
	                        replaceToOne = false;
	                    }
	                    numTokensToReplace++;
	                } else { // not ( neither identifier follows
	                    Tracer.error ("incorrect defined directive: neither form defined (ID) nor defined ID is respected " + exprTokens.toString());
	                }
	            } else { // no left parenthesis nor id
	                Tracer.error ("incorrect defined directive: ( or ID is omitted " + exprTokens.toString());
	            }
		        // replace the directive with 1 or 0
		        if (replaceToOne) {
		        	// tokit must take over the returned iterator, because the list was changed
		        	// through replit and the old tokit can no longer be used.
		        	tokit = replaceTokensWithToken (exprTokens,replit,numTokensToReplace,m_oneToken);
		        } else {
		            tokit = replaceTokensWithToken (exprTokens,replit,numTokensToReplace,m_zeroToken);
		        }
	        }
	    }
	    return true;
	}
	
    /** process any remaining non-directive macros (iterated ids) to 1 or 0
     * depending on their definition at the time of evaluation
     * @param exprTokens the list of tokens for the current expression
     */
    protected void processRemainingMacroNames (LinkedList<Token> exprTokens) {
        for (ListIterator<Token> tokit = exprTokens.listIterator(); tokit.hasNext() ; ) {
	        Token currtok = tokit.next();
	        // The persistent 1/0 tokens have type INTFLOAT, which is excluded from valid macro names,
	        // so they are never converted again.
	        if (validMacroName(currtok)) { 
	            if ( isMacroDefined(currtok)) {
	            	// replace token to 1 - defined
	               tokit.set(m_oneToken);
	            } else {
	            	// replace token to 0 - not defined
	            	tokit.set(m_zeroToken);
	            }
	        }
	    }
	}
	

	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#evaluateExpression(java.util.LinkedList)
	 */
	protected boolean evaluateExpression(LinkedList exprTokens) {
		// filter content of the list, leaving the identifiers, operators
		// and numbers only
		// filter white space and comments
		filterCommentsWS(exprTokens);
        // replace all defined directives with 1 or 0 depending
        // on if the operand is defined as a macro name
        processDefinedDirectives(exprTokens);
        // defined operands were resolved before macro expansion, so defined X tests X itself and
        // not its replacement. Identifiers left after expansion become 1 or 0 below, and a parse
        // error makes the whole expression false.
        trace("after processed defined tokes: " + exprTokens.toString());
            // process standard macro substitution
		  expandTokenList(exprTokens);
        // one more round of processing for remaining macros not also
        // being directive operands
		  processRemainingMacroNames(exprTokens);
		trace("final expression tokens: " + exprTokens.toString());
		StringBuffer s = new StringBuffer();
		for (Iterator tokit = exprTokens.iterator(); tokit.hasNext();) {
			s.append (((Token)tokit.next()).getText()).append(' ');
		}
		trace("final expression string before evaluation: " + s.toString());
		// evaluate the tokens with the expressions parser
		m_exprTokensStream.setActiveList(exprTokens);
		boolean evalResult = false;
		try {
		    evalResult = m_exprParser.evaluateExpression();	
	    } catch (TokenStreamException ex){
	    	Tracer.error("error parsing the preproccesor conditional evaluation"+ exprTokens);		            
	    	Tracer.warning ("value of incorrect preprocessor conditional expression is false by default");
            evalResult = false;
	    } catch (RecognitionException ex) {
	    	Tracer.error("error parsing the preproccesor conditional evaluation"+ exprTokens);		            
	    	Tracer.warning ("value of incorrect preprocessor conditional expression is false by default");
            evalResult = false;
        }
        trace("final expression value: " + evalResult);			
		return evalResult;
	}

    /* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#filterCommentsWS(java.util.LinkedList)
	 */
	protected void filterCommentsWS(LinkedList tokens) {
		for (ListIterator tokit = tokens.listIterator() ; tokit.hasNext();) {
			Token currtok = (Token)tokit.next();
			// These four types are treated as comments or whitespace and are removed in place.
			if ( currtok.getType() == Whitespace || currtok.getType() == CPPComment || currtok.getType() == Comment || currtok.getType() == EndOfLine) {
				tokit.remove();
			}
		}
	}

	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#processUnexpectedEOF()
	 */
	protected void processUnexpectedEOF() {
		// add a regular simulated EOF to the buffer
		Token eofToken = null;
		try {
			eofToken = (Token)m_tokensClass.newInstance();
			eofToken.setType(EOF);
		} catch (Exception e) {}
		m_TokenBuffer.add(eofToken);
	}
	
	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#processEOF(antlr.Token)
	 */
	protected void processEOF(Token EOFToken) {
		// add the EOF token to the buffer
		m_TokenBuffer.add(EOFToken);
	}
	
	public LinkedList<CommentDescriptor> getCommentsBuffer() {
		return m_CommentsBuffer;
	}
	
	public boolean extractCommentsEnabled() {
		return m_lexContext.getExtractCommentsOption() &&
			(m_lexContext.getCurrentSourceFile().getReversePolicy() == ReversePolicy.REVERSE);
	}

	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#updateEolCountersOnEol()
	 */
	protected void updateEolCountersOnEol() {
		// The comment-to-comment count always grows. The comment-to-token count stops once a
		// regular token has frozen the comment.
		if ( ! m_CommentsBuffer.isEmpty() ) {
			CommentDescriptor lastComment = m_CommentsBuffer.getLast();
			lastComment.m_ComComEols++;
			if ( ! lastComment.frozen ) {
				lastComment.m_ComTokEols++;
			} 
		}
		m_TokComEols++;
	}
	
	private void processSharpSharpInducedComments (LinkedList<Token> tokens) {
		// a comment token induced by the ## operator absorbs the rest of
		// the tokens and the rest of the line
		Token currtok = null;
		for (ListIterator<Token> tokit = tokens.listIterator(); tokit.hasNext();) {
			currtok = tokit.next();
			// The first CPPComment token takes the text of every later token, with no separators,
			// plus the rest of the current source line. So at most one such token remains, and it
			// is the last one.
			if ( currtok.getType() == CPPComment ) {
				// append and remove all the following tokens
				StringBuffer combuf = new StringBuffer();
				while (tokit.hasNext()) {
					// append the text before removing
					combuf.append(tokit.next().getText());
					tokit.remove();
				}
				// The rest of the line is read directly from the lexing context, because tokens
				// the comment would have covered have not been lexed into this list.
				combuf.append(m_lexContext.consumeErrorLine());			
				currtok.setText(currtok.getText()+combuf.toString());
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see bralaRio.PreprocessorParser#createPreprocDirToken()
	 */
    protected PreprocDirToken createPreprocDirToken() {
    	PreprocDirToken tok = null;
    	try {
			tok = (PreprocDirToken)m_preprocDirTokensClass.newInstance();
		} catch (Exception e) {
		}
		return tok;
	}
}
