package bralaRio;

import antlr.TokenStreamSelector;

public class LexerSelector extends TokenStreamSelector
{
	/**
	 * Return the number of lexers pushed onto the input stream stack.
	 * 
	 * @return number of lexers
	 */
	public int getNumberLexers()
	{
		// Height of the selector's stream stack; it changes with every push and pop.
		return this.streamStack.height();
	}
	
	
	/**
	 * Return true iff the "main" lexer is active.
	 * 
	 * @return "main" lexer is active
	 */
	public boolean isTopmostLexer()
	{
		// True only when the stack holds exactly one entry.
		return (streamStack.height() == 1);
	}
	
} // End of class LexerSelector
