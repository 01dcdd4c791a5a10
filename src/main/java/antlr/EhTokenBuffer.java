/*
 * Token buffer that can render its currently queued lookahead tokens as one string, each written
 * as text@type followed by a space.
 */
package antlr;

public class EhTokenBuffer extends TokenBuffer
{

	public EhTokenBuffer(TokenStream input)
	{
		super(input);
	}

	public String printBufferedTokens()
	{
		StringBuffer tokens = new StringBuffer();

		for (int i = 0; i < queue.nbrEntries; i++)
		{
			tokens.append(queue.elementAt(i).getText()).append("@").append(queue.elementAt(i).getType()).append(" ");
		}

		return tokens.toString();
	}

}
