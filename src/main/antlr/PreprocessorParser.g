// the package stands on the header line, so that the build generates next to the vocabulary
header { package bralaRio.gen; }

{
import antlr.Token;

import bralaRio.PreprocDirToken;
import bralaRio.SSToken;
import bralaRio.context.LexingContext;
import bralaRio.context.ParsingContext;

import java.util.LinkedList;

import tracer.Tracer;
}

/**
 * Preprocessor over the token stream of the C++ lexers. It reads with one token of lookahead
 * and never reads past the line end of a directive before processing it, since #include and
 * groups not taken change the lexer the tokens come from.
 */
class PreprocessorParser extends Parser;
options {
	importVocab=Cpp;
	exportVocab=PreprocessorParser;
	k=1;
	buildAST=false;
	defaultErrorHandler=false;
}
{
	protected ParsingContext m_context = null;
	protected LexingContext m_lexContext = null;
	// preprocessed tokens not yet delivered
	protected LinkedList<Token> m_TokenBuffer = new LinkedList<Token>();
	// the next token is the first one of its line
	protected boolean m_atLineStart = true;
	// whitespace was read between the name of the #define being read and the next token
	protected boolean m_macroNameSpaced = false;

	protected void trace(String s) { Tracer.trace(s); }

	// directive hooks
	public void processIncludeDirective(LinkedList fileNameTokens, boolean afterReplacement) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected void defineObjectMacro(Token macroName, LinkedList replList) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected void defineFunctionMacro(Token macroName, LinkedList paramsList, LinkedList replList) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected void undefineMacro(Token macroName) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected void processLineDirective(LinkedList lineContents) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected void processPragmaDirective(LinkedList pragmaLineContents) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	/** value of the expression of #if and #elif */
	protected boolean evaluateExpression(LinkedList exprTokens) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	// macro hooks
	protected boolean isObjectMacro(Token macroName) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected boolean isFunctionMacro(Token macroName) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected boolean isMacroDefined(Token macroName) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	/** appends the replacement of the object macro to m_TokenBuffer */
	protected boolean expandObjectMacro(Token omName) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	/** appends the replacement of the call, its arguments in parentheses, to m_TokenBuffer */
	protected boolean expandFunctionMacro(Token fmName, LinkedList paramTokens) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected void expandTokenList(LinkedList tokens) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected void filterCommentsWS(LinkedList tokens) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	// end of input hooks
	protected void processEOF(Token EOFToken) {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	/** end of input inside a group not taken */
	protected void processUnexpectedEOF() {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	/** called at each end of line read outside directives and water blocks */
	protected void updateEolCountersOnEol() {
		throw new UnsupportedOperationException("this method should be overriden!");
	}
	protected PreprocDirToken createPreprocDirToken() {
		throw new UnsupportedOperationException("this method should be overriden!");
	}

	/** whether a token may be a macro name */
	protected boolean isWord(Token t) {
		String s = t.getText();
		return t.getType() != StringLiteral && t.getType() != CharLiteral && s != null && s.length() > 0
			&& (Character.isLetter(s.charAt(0)) || s.charAt(0) == '_');
	}

	protected Token newToken(int type, String text) {
		return new SSToken(type, text);
	}

	/** the tokens of a directive line after its directive word, without the line end */
	protected LinkedList<Token> directiveArguments(LinkedList<Token> line) {
		LinkedList<Token> args = new LinkedList<Token>(line);
		// # and its word, or one PP_ELIF
		args.removeFirst();
		if (line.getFirst().getType() == SHARP && !args.isEmpty()) {
			args.removeFirst();
		}
		if (!args.isEmpty() && (args.getLast().getType() == EndOfLine || args.getLast().getType() == CPPComment)) {
			args.removeLast();
		}
		return args;
	}

	/**
	 * Processes a directive line read by directive_line. With keep, the line is added to out as
	 * a PreprocDirToken, the lines of groups not taken are copied to out, and only macro
	 * definitions and conditionals take effect.
	 */
	protected void processDirective(LinkedList<Token> line, boolean keep, LinkedList<Token> out)
		throws RecognitionException, TokenStreamException {
		if (keep) {
			PreprocDirToken dt = createPreprocDirToken();
			dt.setType(PP_DIRECTIVE);
			for (Token t : line) {
				dt.addPPToken(t);
			}
			out.add(dt);
		}
		if (line.size() < 2) {
			return;
		}
		int kind = line.get(1).getType();
		LinkedList<Token> args = directiveArguments(line);
		switch (kind) {
		case LITERAL_include:
			if (!keep && !args.isEmpty()) {
				processIncludeDirective(args, false);
				// On a last line without line end the lookahead already holds the end of the
				// including file; the lexer gives it again once the included file is read.
				int last = line.getLast().getType();
				if (last != EndOfLine && last != CPPComment && LA(1) == EOF) {
					consume();
				}
			}
			break;
		case LITERAL_define:
			defineMacro(args);
			break;
		case LITERAL_undef:
			if (!args.isEmpty() && isWord(args.getFirst())) {
				undefineMacro(args.getFirst());
			}
			break;
		case LITERAL_ifdef:
		case LITERAL_ifndef:
		{
			boolean defined = !args.isEmpty() && isMacroDefined(args.getFirst());
			if (defined != (kind == LITERAL_ifdef)) {
				skipGroups(true, keep, out);
			}
			break;
		}
		case LITERAL_if:
			if (!evaluateExpression(args)) {
				skipGroups(true, keep, out);
			}
			break;
		case LITERAL_elif:
		case LITERAL_else:
			// the group before was taken
			skipGroups(false, keep, out);
			break;
		case LITERAL_line:
			if (!keep) {
				processLineDirective(args);
			}
			break;
		case LITERAL_pragma:
			if (!keep) {
				processPragmaDirective(args);
			}
			break;
		default:
			// #endif, #error and unknown directives
			break;
		}
	}

	protected void defineMacro(LinkedList<Token> args) {
		if (args.isEmpty() || !isWord(args.getFirst())) {
			trace("#define without a macro name");
			return;
		}
		Token name = args.removeFirst();
		if (!m_macroNameSpaced && !args.isEmpty() && args.getFirst().getType() == LPAREN) {
			args.removeFirst();
			LinkedList<Token> params = new LinkedList<Token>();
			while (!args.isEmpty() && args.getFirst().getType() != RPAREN) {
				Token p = args.removeFirst();
				if (p.getType() != COMMA) {
					params.add(p);
				}
			}
			if (!args.isEmpty()) {
				args.removeFirst();
			}
			defineFunctionMacro(name, params, args);
		} else {
			defineObjectMacro(name, args);
		}
	}

	/**
	 * Skips groups not taken through the CondWaterLexer. With lookForElse a following #else
	 * or #elif whose expression holds ends the skipping; otherwise it goes on to #endif.
	 */
	protected void skipGroups(boolean lookForElse, boolean keep, LinkedList<Token> out)
		throws RecognitionException, TokenStreamException {
		m_lexContext.selectCCLexer(keep);
		for (;;) {
			Token t = LT(1);
			int type = t.getType();
			consume();
			if (type == EOF) {
				m_lexContext.returnToCppLexer(null);
				trace("#endif missing at the end of input");
				m_atLineStart = true;
				if (keep) {
					// the water block ends at the end of input
					out.add(t);
				} else {
					processUnexpectedEOF();
				}
				return;
			}
			if (type == PP_IF_BLOCK_LINE || (!lookForElse && type != PP_ENDIF)) {
				if (keep) {
					out.add(t);
				}
				continue;
			}
			// #else, #elif or #endif of this conditional: back to the C++ lexer for its line
			m_lexContext.returnToCppLexer(t);
			LinkedList<Token> line = new LinkedList<Token>();
			line.add(t);
			directive_rest(line);
			if (keep) {
				PreprocDirToken dt = createPreprocDirToken();
				dt.setType(PP_DIRECTIVE);
				for (Token lt : line) {
					dt.addPPToken(lt);
				}
				out.add(dt);
			}
			if (type == PP_ELIF && !evaluateExpression(directiveArguments(line))) {
				m_lexContext.selectCCLexer(keep);
				continue;
			}
			return;
		}
	}
}

/**
 * Reads input until m_TokenBuffer holds more than bufferedTokens tokens. With keepDirectives
 * the directives are delivered as PreprocDirToken as in a water block.
 */
preprocessed_token[boolean keepDirectives, int bufferedTokens]
	:	{
			// the count is tested before any lookahead, which could read past an end of input
			while (m_TokenBuffer.size() <= bufferedTokens) {
				preprocessing_unit(keepDirectives);
			}
		}
	;

// a directive line, a line end, the end of input or a token with its macro expansion
preprocessing_unit[boolean keepDirectives]
{
	Token t = null;
	LinkedList<Token> line = null;
}
	:	{ m_atLineStart && LA(1) == SHARP }?
		{ line = new LinkedList<Token>(); }
		directive_line[line]
		{ processDirective(line, keepDirectives, m_TokenBuffer); }
	|	eof:EOF
		{ m_atLineStart = true; processEOF(eof); }
	|	EndOfLine
		{ m_atLineStart = true; updateEolCountersOnEol(); }
	|	c:CPPComment
		{ m_atLineStart = true; m_TokenBuffer.add(c); }
	|	{ t = LT(1); }
		~( EndOfLine | CPPComment )
		{
			// a comment stands for whitespace
			if (t.getType() != Comment) {
				m_atLineStart = false;
			}
			if (isWord(t) && isObjectMacro(t)) {
				expandObjectMacro(t);
			} else if (isWord(t) && isFunctionMacro(t)) {
				macro_call(t);
			} else {
				m_TokenBuffer.add(t);
			}
		}
	;

// a function macro name was read: expanded if its arguments follow
macro_call[Token name]
{
	LinkedList<Token> skipped = new LinkedList<Token>();
	LinkedList<Token> params = new LinkedList<Token>();
}
	:	(	options { greedy=true; }
		:	EndOfLine { m_atLineStart = true; updateEolCountersOnEol(); }
		|	c:Comment { skipped.add(c); }
		|	cc:CPPComment { m_atLineStart = true; skipped.add(cc); }
		)*
		{
			if (LA(1) == LPAREN) {
				parenthesized_token_list(params);
				m_atLineStart = false;
				expandFunctionMacro(name, params);
			} else {
				// the name alone is no call
				m_TokenBuffer.add(name);
				m_TokenBuffer.addAll(skipped);
			}
		}
	;
	exception
	catch [RecognitionException ex] {
		// arguments not closed before the end of input
		m_TokenBuffer.add(name);
		m_TokenBuffer.addAll(params);
	}

/** a directive line from its # up to its line end; the end of input is not read */
directive_line[LinkedList<Token> line]
	:	s:SHARP { line.add(s); }
		directive_rest[line]
	;

// the rest of a directive line, after one token of the line is read
directive_rest[LinkedList<Token> line]
{ Token t = null; }
	:	(	options { greedy=true; }
		:	{ t = LT(1); }
			~( EndOfLine | CPPComment )
			{
				line.add(t);
				boolean define = line.getFirst().getType() == SHARP && line.get(1).getType() == LITERAL_define;
				if (line.size() == 2 && line.getFirst().getType() == SHARP && t.getType() == LITERAL_error) {
					line.add(newToken(PP_ERROR_LINE, m_lexContext.consumeErrorLine()));
				} else if (line.size() == 3 && define) {
					m_lexContext.waitWS();
				} else if (line.size() == 4 && define) {
					m_macroNameSpaced = m_lexContext.wsEncountered();
					m_lexContext.ignoreWS();
				}
			}
		)*
		(	options { generateAmbigWarnings=false; }
		:	e:EndOfLine { line.add(e); updateEolCountersOnEol(); }
		|	c:CPPComment { line.add(c); updateEolCountersOnEol(); }
		|	// end of input
		)
		{
			m_atLineStart = true;
			if (line.size() <= 3 && line.size() > 1 && line.get(1).getType() == LITERAL_define) {
				m_macroNameSpaced = false;
				m_lexContext.ignoreWS();
			}
		}
	;

/**
 * One line of a water block, up to its line end, added to tokens. The directives of the block
 * take effect and come as PreprocDirToken. At the end of input a '}' without text is added so
 * that the block ends; the end of input stays to be read.
 */
water_block_line[boolean keepDirectives, LinkedList tokens]
{
	Token t = null;
	LinkedList<Token> line = null;
}
	:	(	{ m_atLineStart && LA(1) == SHARP }?
			{ line = new LinkedList<Token>(); }
			directive_line[line]
			{ processDirective(line, keepDirectives, tokens); }
		|	{ LA(1) == EOF }?
			{ tokens.add(newToken(RCURLY, "")); }
		|	(	{ t = LT(1); }
				~( EndOfLine | CPPComment )
				{
					if (t.getType() != Comment) {
						m_atLineStart = false;
					}
					tokens.add(t);
				}
			)*
			(	e:EndOfLine { tokens.add(e); }
			|	c:CPPComment { tokens.add(c); }
			|	// end of input
			)
			{ m_atLineStart = true; }
		)
	;

/** a parenthesized list of tokens, parentheses included, without line ends and comments */
parenthesized_token_list[LinkedList tokens]
	:	lp:LPAREN { tokens.add(lp); }
		(	parenthesized_token_list[tokens]
		|	EndOfLine { updateEolCountersOnEol(); }
		|	Comment
		|	CPPComment { updateEolCountersOnEol(); }
		|	t:~( LPAREN | RPAREN | EndOfLine | Comment | CPPComment ) { tokens.add(t); }
		)*
		rp:RPAREN { tokens.add(rp); }
	;
