/*
 * Keeps defined macros in two hash tables, one for object-like and one for function-like macros,
 * each keyed by macro name. Defining replaces any earlier macro of the same kind and name, and
 * always returns true. Lookups return null when a name is absent, and the boolean queries test for
 * that null.
 */
package bralaRio.context.macro;

import java.util.Hashtable;

/**
* MacroTable - table of defined macros
*/

public class MacroTable
{
  private Hashtable<String, ObjectMacro> m_omTable;
  private Hashtable<String, FunctionMacro> m_fmTable;

  public MacroTable(){
    // 511 is only the starting capacity; Hashtable grows as needed.
    m_omTable = new Hashtable<String, ObjectMacro>(511);
    m_fmTable = new Hashtable<String, FunctionMacro>(511);
  } // end MacroTable::Constructor()

  public boolean defineObjectMacro(ObjectMacro m){
    m_omTable.put(m.getName(), m);
    return true;
  } // end MacroTable::defineObjectMacro(m)

  public boolean defineFunctionMacro(FunctionMacro m){
    m_fmTable.put(m.getName(), m);
    return true;
  } // end MacroTable::defineFunctionMacro(m)

  public ObjectMacro findObjectMacro(String macroName){
    return m_omTable.get(macroName);
  } // end MacroTable::findObjectMacro(macroName)

  public FunctionMacro findFunctionMacro(String macroName){
    return m_fmTable.get(macroName);
  } // end MacroTable::findFunctionMacro(macroName)

  public boolean isObjectMacro(String macroName){
    return (m_omTable.get(macroName) != null);
  } // end MacroTable::isObjectMacro(macroName)

  public boolean isFunctionMacro(String macroName){
    return (m_fmTable.get(macroName) != null);
  } // end MacroTable::isFunctionMacro(macroName)

  /**
   * Object-like macros are checked first, and the function table is consulted only on a miss.
   */
  public boolean isMacroDefined(String macroName){
    boolean defined = false;
    defined = (m_omTable.get(macroName) != null);
    if(! defined){
      defined = (m_fmTable.get(macroName) != null);
    }
    return defined;
  } // end MacroTable::isMacroDefined(macroName)

  public void undefineMacro(String macroName){
    // A name can sit in both tables; when it does, one call removes only the object-like entry.
    if(m_omTable.remove(macroName) == null){
      m_fmTable.remove(macroName);
    }
  } // end MacroTable::undefineMacro(macroName)

}
