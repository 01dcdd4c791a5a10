package soldetec;

/**
 * this class represents user-defined macro definition.
 * it shall be instantiate for each macro defintion pair
 * and not to be used by other components in the implementation.
 */

class XmlOptionMacroDefinition
{
  private String m_macroName = null;

  private String m_macroDef = null;

  /**
   * Either value is null when the define element lacks that attribute. It is stored as given.
   */
  public XmlOptionMacroDefinition(String name, String def)
  {
    m_macroName = name;

    m_macroDef = def;
  }

  public String getMacroName()
  {
    return m_macroName;
  }

  public String getMacroDef()
  {
    return m_macroDef;
  }

}
