package bralaRio;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import java.util.LinkedList;

/** 
 * Simple class that essentially just provides a token streaming interface 
 * for a LinkedList of tokens.
 */
public class TokenListStream implements TokenStream
{
	/** Currently used token list. */
	private LinkedList<Token> m_activeTokenList = null;

	private Class m_tokenClass = null;
	private Token m_EOFToken = null;
	
	/**
	 * Consumes the active list itself by removing tokens from the front. Once it is empty, every
	 * call returns the same EOF token instance.
	 */
	public Token nextToken() throws TokenStreamException
	{
		Token currTok = null;
		if (!this.m_activeTokenList.isEmpty())
		{
			currTok = m_activeTokenList.removeFirst();
		}		
		else
			currTok = m_EOFToken;

		return currTok;
	}

	public void setActiveList(LinkedList<Token> tokenList)
	{
		// The list is used as given, not copied, so the caller's list empties as tokens are read.
		// Must be set before nextToken().
		m_activeTokenList = tokenList;
	}

	public TokenListStream()
	{
		// token returned once the active list is exhausted
		try 
		{		
			m_tokenClass = Class.forName("bralaRio.SSToken");
			// EOF is an SSToken, matching the token class used by WSSavingLexer.
			m_EOFToken = (Token)m_tokenClass.newInstance();
			m_EOFToken.setType(Token.EOF_TYPE);
		}
		catch (Exception e) {}
	}
}
