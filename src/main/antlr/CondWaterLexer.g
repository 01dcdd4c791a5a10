// the package stands on the header line, so that the build generates next to the vocabulary
header { package bralaRio.gen; }

{
import antlr.Token;

import bralaRio.context.LexingContext;
import bralaRio.context.ParsingContext;

import java.util.NoSuchElementException;
}

/**
 * Reads a conditional group that is not taken, line by line, on the input state of the C++
 * lexer. Nested #if...#endif are counted; the #else, #elif or #endif that ends the group is
 * returned as PP_ELSE, PP_ELIF or PP_ENDIF, which hold the text up to the directive word only.
 * The other lines are PP_IF_BLOCK_LINE tokens when blocks are copied, and dropped when skipped.
 */
class CondWaterLexer extends Lexer;
options {
	importVocab=Cpp;
	exportVocab=CondWaterLexer;
	k=1;
	charVocabulary='\u0003'..'\uFFFE';
	testLiterals=false;
}
{
	protected ParsingContext m_context = null;
	protected LexingContext m_lexContext = null;
	// true: the lines of the group are returned, false: they are dropped
	protected boolean m_copyBlocks = false;
	// number of #if nested in the group and not yet closed
	protected int m_level = 0;
	// type of the token being read
	protected int m_type = PP_IF_BLOCK_LINE;
	// the token being read is an empty line
	protected boolean m_lineEnded = false;

	public void setContext(ParsingContext ctx) {
		m_context = ctx;
	}

	public void setLexingContext(LexingContext ctx) {
		m_lexContext = ctx;
	}

	public void setCopyBlocks() {
		m_copyBlocks = true;
		m_level = 0;
	}

	public void setSkipBlocks() {
		m_copyBlocks = false;
		m_level = 0;
	}

	public void newline() {
		super.newline();
		if (m_lexContext != null) {
			try {
				m_lexContext.getCurrentSourceFile().nextLine();
			} catch (NoSuchElementException ex) {
			}
		}
	}

	/** token type of a line whose directive word is word */
	protected int directiveType(String word) {
		if (word.equals("if") || word.equals("ifdef") || word.equals("ifndef")) {
			m_level++;
		} else if (word.equals("endif")) {
			if (m_level == 0) {
				return PP_ENDIF;
			}
			m_level--;
		} else if (m_level == 0 && word.equals("else")) {
			return PP_ELSE;
		} else if (m_level == 0 && word.equals("elif")) {
			return PP_ELIF;
		}
		return PP_IF_BLOCK_LINE;
	}
}

PP_IF_BLOCK_LINE
	:	{ m_type = PP_IF_BLOCK_LINE; m_lineEnded = false; }
		(	PP_Whitespace ( PP_SHARP )?
		|	PP_SHARP
		|	PP_EndOfLine { m_lineEnded = true; }
		|	PP_WAT_LINE_UNIT
		)
		{
			if (m_type == PP_IF_BLOCK_LINE) {
				if (!m_lineEnded) {
					mPP_EXT_LINE(false);
				}
				if (!m_copyBlocks) {
					m_type = Token.SKIP;
				}
			}
			$setType(m_type);
		}
	;

// # and the directive word of a line
protected
PP_SHARP
	:	'#' ( options { greedy=true; } : PP_Whitespace )?
		( options { greedy=true; } : w:PP_ID { m_type = directiveType(w.getText()); } )?
	;

// the rest of a line, with its line end
protected
PP_EXT_LINE
	:	( options { greedy=true; } : PP_WAT_LINE_UNIT | ' ' | '\t' | '\f' | '#' )*
		( options { greedy=true; } : PP_EndOfLine )?
	;

// a part of a line that holds no line end of its own
protected
PP_WAT_LINE_UNIT
	:	PP_StringLiteral
	|	PP_CharLiteral
	|	'/' ( options { greedy=true; } : PP_Comment )?
	|	'\\' ( options { greedy=true; } : PP_EndOfLine | ~( '\r' | '\n' ) )?
	|	~( '\r' | '\n' | '"' | '\'' | '/' | '\\' | ' ' | '\t' | '\f' | '#' )
	;

protected
PP_Whitespace
	:	( options { greedy=true; } : ' ' | '\t' | '\f' )+
	;

protected
PP_EndOfLine
	:	(	'\r' ( options { greedy=true; } : '\n' )?
		|	'\n'
		)
		{ newline(); }
	;

// a comment after its '/'
protected
PP_Comment
	:	'*'
		(	options { generateAmbigWarnings=false; }
		:	{ LA(2) != '/' }? '*'
		|	PP_EndOfLine
		|	~( '*' | '\r' | '\n' )
		)*
		"*/"
	;

protected
PP_ID
	:	( 'a'..'z' | 'A'..'Z' | '_' ) ( options { greedy=true; } : 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' )*
	;

protected
PP_StringLiteral
	:	'"'
		(	options { greedy=true; }
		:	'\\' ( options { greedy=true; } : PP_EndOfLine | ~( '\r' | '\n' ) )?
		|	~( '"' | '\\' | '\r' | '\n' )
		)*
		( options { greedy=true; } : '"' )?
	;

protected
PP_CharLiteral
	:	'\''
		(	options { greedy=true; }
		:	'\\' ( options { greedy=true; } : PP_EndOfLine | ~( '\r' | '\n' ) )?
		|	~( '\'' | '\\' | '\r' | '\n' )
		)*
		( options { greedy=true; } : '\'' )?
	;
