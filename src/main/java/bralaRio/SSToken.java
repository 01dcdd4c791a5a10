package bralaRio;

import antlr.CommonToken;
import antlr.Token;

/**
 * A space-saving token.
 */
public class SSToken extends CommonToken
{
	/** The white space after the token. */
	private Token m_spaceAfter = null;

	/**
	 * Constructor.
	 */
	public SSToken()
	{
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param txt
	 */
	public SSToken(String txt)
	{
		super(txt);
	}

	/**
	 * Constructor.
	 * 
	 * @param t
	 * @param txt
	 */
	public SSToken(int t, String txt)
	{
		super(t, txt);
	}

	/**
	 * Sets the white space after this token.
	 * 
	 * @param space
	 *          White space token.
	 */
	public void setSpaceAfterToken(Token space)
	{
		// Null until set, meaning no whitespace was recorded after this token.
		m_spaceAfter = space;
	}

	/**
	 * Gets the white space after this token.
	 * 
	 * @return White space token.
	 */
	public Token getSpaceAfterToken()
	{
		// May be null when no whitespace token was attached.
		return m_spaceAfter;
	}
}
