package bralaRio;

import antlr.CommonToken;
import antlr.Token;

import java.util.LinkedList;

/**
 * A custom ANTLR token storing a list of 
 * tokens for future analysis.
 */
public class WaterFuncBodyToken extends CommonToken
{
	/** The tokens for the function body. */
	private LinkedList<Token> m_bodyTokens = null;

	/**
	 * Constructor.
	 */
	public WaterFuncBodyToken()
	{
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param Txt
	 */
	public WaterFuncBodyToken(String Txt)
	{
		super(Txt);
	}

	/**
	 * Constructor.
	 * 
	 * @param Type
	 * @param Txt
	 */
	public WaterFuncBodyToken(int Type, String Txt)
	{
		super(Type, Txt);
	}

	/**
	 * Sets the body tokens of this function.
	 * 
	 * @param BodyTokens
	 */
	public void setBodyTokens(LinkedList<Token> BodyTokens)
	{
		// The list is stored by reference, not copied. Handing it to TokenListStream.setActiveList
		// consumes it.
		m_bodyTokens = BodyTokens;
	}

	/**
	 * Returns the list of body tokens.
	 * 
	 * @return List of body tokens.
	 */
	public LinkedList<Token> getBodyTokens()
	{
		// Null until setBodyTokens has been called.
		return this.m_bodyTokens;
	}
}
