/*
 * Holds one object-like macro: its defining token, whose text supplies the name, the replacement
 * token list as passed in, and the descriptor of the file it was defined in.
 */
package bralaRio.context.macro;

import antlr.Token;

import bralaRio.sources.SourceFileDescriptor;

import java.util.LinkedList;

/**
* ObjectMacro - description of a macro and its replacement list
*/

public class ObjectMacro
{
  private String m_macroName;
  private Token m_macroToken;
  private LinkedList<Token> m_replList;
  SourceFileDescriptor m_defFile;

  public ObjectMacro(Token macroToken, LinkedList<Token> replList, SourceFileDescriptor defFile) {
    m_macroName = null;
    m_macroToken = null;
    m_replList = null;
    m_defFile = null;
    m_macroToken = macroToken;
    // The token must be non-null, since its text is read here.
    m_macroName = m_macroToken.getText();
    m_replList = replList;
    m_defFile = defFile;
  } // end ObjectMacro::Constructor(...)

  public LinkedList<Token> getReplacementList(){
    return m_replList;
  }

  public String getName(){
    return m_macroName;
  }

}
