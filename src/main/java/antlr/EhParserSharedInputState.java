/*
 * Shared parser input state whose token input is exposed as an EhTokenBuffer.
 */
package antlr;

public class EhParserSharedInputState extends ParserSharedInputState
{

	public EhTokenBuffer getEhTokenBuffer()
	{
		return (EhTokenBuffer) input;
	}

	public void setEhTokenBuffer(TokenBuffer tb)
	{
		input = tb;
	}

}
