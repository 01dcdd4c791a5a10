/*
 * Lexes input like the lexer it extends, but makes its tokens SSToken instances and keeps the most
 * recent one in the inherited m_lastToken field.
 */
package bralaRio;

import antlr.InputBuffer;
import antlr.LexerSharedInputState;
import antlr.Token;
import antlr.TokenStreamException;

import bralaRio.gen.CppLexer;

import java.io.InputStream;
import java.io.Reader;

/**
 * A lexer saving whitespace information.
 */
public class WSSavingLexer extends CppLexer
{
	/**
	 * Constructor.
	 * 
	 * @param in
	 */
	public WSSavingLexer(InputStream in)
	{
		super(in);
		// Each constructor sets the token class straight after super, so the cast in nextToken
		// holds for tokens this lexer builds.
		this.setWSSavingTokenClass();
	}

	/**
	 * Constructor.
	 * 
	 * @param in
	 */
	public WSSavingLexer(Reader in)
	{
		super(in);
		this.setWSSavingTokenClass();
	}

	/**
	 * Constructor.
	 * 
	 * @param ib
	 */
	public WSSavingLexer(InputBuffer ib)
	{
		super(ib);
		this.setWSSavingTokenClass();
	}

	/**
	 * Constructor.
	 * 
	 * @param is
	 */
	public WSSavingLexer(LexerSharedInputState is)
	{
		super(is);
		this.setWSSavingTokenClass();
	}

	private void setWSSavingTokenClass()
	{
		super.setTokenObjectClass("bralaRio.SSToken");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see antlr.TokenStream#nextToken()
	 */
	@Override
	public Token nextToken() throws TokenStreamException
	{
		m_lastToken = (SSToken) super.nextToken();
		return m_lastToken;
	}

	/**
	 * The argument must be an SSToken, or the cast throws ClassCastException.
	 */
	public void setLastCCToken(Token tok)
	{
		m_lastToken = (SSToken) tok;
	}
}
