/*
 * Holds a preprocessor directive as a token whose getText is rebuilt from the tokens added to it,
 * joined in the order they were added, so text passed to a constructor is not what getText
 * returns.
 */
package bralaRio;

import antlr.CommonToken;
import antlr.Token;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Carrier of a preprocessor directive.
 */
public class PreprocDirToken extends CommonToken
{
	/** List of tokens in the PP directive. */
	private LinkedList<Token> m_ppTokens = new LinkedList<Token>();

	public PreprocDirToken()
	{
		super();
	}

	public PreprocDirToken(String txt)
	{
		super(txt);
	}

	public PreprocDirToken(int t, String txt)
	{
		super(t, txt);
	}

	public LinkedList<Token> getPPTokens()
	{
		return this.m_ppTokens;
	}

	public void addPPToken(Token t)
	{
		this.m_ppTokens.addLast(t);
	}

	@Override
	public String getText()
	{

		// An empty token list yields the empty string.
		StringBuffer sb = new StringBuffer();

		Iterator<Token> tokit = this.m_ppTokens.iterator();
		while (tokit.hasNext())
			sb.append(tokit.next().getText());

		return sb.toString();
	}
}
