// the package stands on the header line, so that the build generates next to the vocabulary
header { package bralaRio.gen; }

{
import antlr.CharStreamException;
import antlr.Token;

import bralaRio.SSToken;
import bralaRio.context.LexingContext;
import bralaRio.context.ParsingContext;

import java.util.NoSuchElementException;
}

/**
 * C++ lexer of the preprocessor. It reads one character of lookahead only (k=1), so a lexer
 * fed through a PushbackReader never holds more than the character after the current token.
 * Whitespace is skipped; end of line, comments and # are tokens for the preprocessor.
 */
class CppLexer extends Lexer;
options {
	importVocab=Cpp;
	exportVocab=CppLexer;
	k=1;
	charVocabulary='\u0003'..'\uFFFE';
	testLiterals=false;
	// characters no rule starts with are dropped
	filter=true;
}
{
	protected ParsingContext m_context = null;
	protected LexingContext m_lexContext = null;
	// last token returned; WSSavingLexer sets it
	protected SSToken m_lastToken = null;
	// 1: whitespace is dropped, 2: whitespace is kept after m_lastToken
	protected int m_whiteSpaceState = 1;
	// set by waitWS: whitespace read from then on sets m_wsEncountered
	protected boolean m_waitWS = false;
	protected boolean m_wsEncountered = false;

	public void setContext(ParsingContext ctx) {
		m_context = ctx;
	}

	public void setLexingContext(LexingContext ctx) {
		m_lexContext = ctx;
	}

	public void waitWS() {
		m_waitWS = true;
		m_wsEncountered = false;
	}

	public void ignoreWS() {
		m_waitWS = false;
		m_wsEncountered = false;
	}

	public boolean wsEncountered() {
		return m_wsEncountered;
	}

	public void setWhiteSpaceState(int state) {
		m_whiteSpaceState = state;
	}

	public int getWhiteSpaceState() {
		return m_whiteSpaceState;
	}

	/**
	 * Every line end read advances the line of the file being lexed as well.
	 */
	public void newline() {
		super.newline();
		if (m_lexContext != null) {
			try {
				m_lexContext.getCurrentSourceFile().nextLine();
			} catch (NoSuchElementException ex) {
			}
		}
	}

	/**
	 * Reads the rest of the current line, continuation lines included, without its line end.
	 */
	public String consumeErrorLine() throws CharStreamException {
		StringBuffer line = new StringBuffer();
		while (LA(1) != EOF_CHAR && LA(1) != '\n' && LA(1) != '\r') {
			if (LA(1) == '\\') {
				line.append(LA(1));
				consume();
				if (LA(1) == '\r') {
					line.append(LA(1));
					consume();
					if (LA(1) == '\n') {
						line.append(LA(1));
						consume();
					}
					newline();
					continue;
				} else if (LA(1) == '\n') {
					line.append(LA(1));
					consume();
					newline();
					continue;
				}
				continue;
			}
			line.append(LA(1));
			consume();
		}
		return line.toString();
	}

	/**
	 * Whitespace is never a token: in state 2 it is kept as the space after the last token.
	 */
	protected void whitespaceRead(String ws) {
		if (m_waitWS) {
			m_wsEncountered = true;
		}
		if (m_whiteSpaceState == 2 && m_lastToken != null) {
			Token space = m_lastToken.getSpaceAfterToken();
			if (space == null) {
				space = makeToken(Whitespace);
				space.setText(ws);
				m_lastToken.setSpaceAfterToken(space);
			} else {
				space.setText(space.getText() + ws);
			}
		}
	}
}

Whitespace
	:	( ' ' | '\t' | '\f' )+
		{ whitespaceRead($getText); $setType(Token.SKIP); }
	;

EndOfLine
	:	(	'\r' ( options { greedy=true; } : '\n' )?
		|	'\n'
		)
		{ newline(); }
	;

// a backslash before a line end continues the line
BackslashWithFollowingSymbol
	:	'\\'
		(	( '\r' ( options { greedy=true; } : '\n' )? | '\n' )
			{ newline(); whitespaceRead($getText); $setType(Token.SKIP); }
		|	~( '\r' | '\n' )
		)?
	;

// also the comments and /=
DIVIDE
	:	'/'
		(	'*'
			(	options { generateAmbigWarnings=false; }
			:	{ LA(2) != '/' }? '*'
			|	'\r' ( options { greedy=true; } : '\n' )? { newline(); }
			|	'\n' { newline(); }
			|	~( '*' | '\r' | '\n' )
			)*
			"*/"
			{ $setType(Comment); }
		|	'/' ( ~( '\r' | '\n' ) )*
			(	( '\r' ( options { greedy=true; } : '\n' )? | '\n' ) { newline(); }
			)?
			{ $setType(CPPComment); }
		|	'=' { $setType(DIVIDEEQUAL); }
		)?
	;

ID
options { testLiterals=true; }
	:	'L'
		(	StringLiteral { $setType(StringLiteral); }
		|	CharLiteral { $setType(CharLiteral); }
		|	( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' )*
		)
	|	( 'a'..'z' | 'A'..'K' | 'M'..'Z' | '_' ) ( 'a'..'z' | 'A'..'Z' | '_' | '0'..'9' )*
	;

StringLiteral
	:	'"'
		(	'\\'
			(	( '\r' ( options { greedy=true; } : '\n' )? | '\n' ) { newline(); }
			|	~( '\r' | '\n' )
			)
		|	~( '"' | '\\' | '\r' | '\n' )
		)*
		( '"' )?
	;

CharLiteral
	:	'\''
		(	'\\'
			(	( '\r' ( options { greedy=true; } : '\n' )? | '\n' ) { newline(); }
			|	~( '\r' | '\n' )
			)
		|	~( '\'' | '\\' | '\r' | '\n' )
		)*
		( '\'' )?
	;

// numbers starting with 0x are HEXINT, other numbers starting with 0 ZERFLOAT
INTFLOAT
	:	'0'
		(	( 'x' | 'X' ) ( '0'..'9' | 'a'..'f' | 'A'..'F' )* ( LongSuffix | UnsignedSuffix )*
			{ $setType(HEXINT); }
		|	Decimal { $setType(ZERFLOAT); }
		)
	|	'1'..'9' Decimal
	;

protected
Decimal
	:	( '0'..'9' )*
		( '.' ( '0'..'9' )* )?
		( Exponent )?
		( LongSuffix | UnsignedSuffix | FloatSuffix )*
	;

protected
Exponent
	:	( 'e' | 'E' ) ( '+' | '-' )? ( '0'..'9' )*
	;

protected
LongSuffix
	:	'l' | 'L'
	;

protected
UnsignedSuffix
	:	'u' | 'U'
	;

protected
FloatSuffix
	:	'f' | 'F'
	;

DOT
	:	'.'
		(	'.' '.' { $setType(ELLIPSIS); }
		|	'*' { $setType(DOTMBR); }
		|	'0'..'9' Decimal { $setType(INTFLOAT); }
		)?
	;

SEMICOLON : ';' ;
COMMA : ',' ;
LCURLY : '{' ;
RCURLY : '}' ;
LPAREN : '(' ;
RPAREN : ')' ;
LSQUARE : '[' ;
RSQUARE : ']' ;
TILDE : '~' ;
QUESTIONMARK : '?' ;
DOLLAR : '$' ;

STAR
	:	'*' ( '=' { $setType(TIMESEQUAL); } )?
	;

AMPERSAND
	:	'&'
		(	'&' { $setType(AND); }
		|	'=' { $setType(BITWISEANDEQUAL); }
		)?
	;

BITWISEOR
	:	'|'
		(	'|' { $setType(OR); }
		|	'=' { $setType(BITWISEOREQUAL); }
		)?
	;

BITWISEXOR
	:	'^' ( '=' { $setType(BITWISEXOREQUAL); } )?
	;

MOD
	:	'%' ( '=' { $setType(MODEQUAL); } )?
	;

NOT
	:	'!' ( '=' { $setType(NOTEQUAL); } )?
	;

ASSIGNEQUAL
	:	'=' ( '=' { $setType(EQUAL); } )?
	;

COLON
	:	':' ( ':' { $setType(SCOPE); } )?
	;

PLUS
	:	'+'
		(	'+' { $setType(PLUSPLUS); }
		|	'=' { $setType(PLUSEQUAL); }
		)?
	;

MINUS
	:	'-'
		(	'-' { $setType(MINUSMINUS); }
		|	'=' { $setType(MINUSEQUAL); }
		|	'>' { $setType(POINTERTO); } ( '*' { $setType(POINTERTOMBR); } )?
		)?
	;

LESSTHAN
	:	'<'
		(	'=' { $setType(LESSTHANOREQUALTO); }
		|	'<' { $setType(SHIFTLEFT); } ( '=' { $setType(SHIFTLEFTEQUAL); } )?
		)?
	;

GREATERTHAN
	:	'>'
		(	'=' { $setType(GREATERTHANOREQUALTO); }
		|	'>' { $setType(SHIFTRIGHT); } ( '=' { $setType(SHIFTRIGHTEQUAL); } )?
		)?
	;

SHARP
	:	'#' ( '#' { $setType(SHARPSHARP); } )?
	;
