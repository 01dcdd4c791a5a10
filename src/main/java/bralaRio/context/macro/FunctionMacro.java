/*
 * Holds one function-like macro: its defining token, whose text becomes the name MacroTable keys
 * it by, and the parameter and replacement token lists, kept as the same list objects the caller
 * passed.
 */
package bralaRio.context.macro;

import antlr.Token;

import bralaRio.sources.SourceFileDescriptor;

import java.util.LinkedList;

public class FunctionMacro
{
  private String m_macroName;
  private Token m_macroToken;
  private LinkedList<Token> m_paramsList;
  private LinkedList<Token> m_replList;

  public FunctionMacro(Token macroToken, LinkedList<Token> paramsList, LinkedList<Token> replList, SourceFileDescriptor defFile) {
    m_macroToken = macroToken;
    m_macroName = m_macroToken.getText();
    m_paramsList = paramsList;
    m_replList = replList;
  } // end FunctionMacro::Constructor(...)

  public LinkedList<Token> getReplacementList(){
    return m_replList;
  }

  public LinkedList<Token> getParametersList(){
    return m_paramsList;
  }

  public int getNumParameters(){
    // Zero for a macro whose parameter list is empty.
    return m_paramsList.size();
  }

  public String getName(){
    return m_macroName;
  }

}
