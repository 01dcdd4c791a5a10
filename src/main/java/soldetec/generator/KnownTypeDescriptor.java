package soldetec.generator;

/**
 *  This data structure defines a container or attribute type
 *  recognised during parsing properties of XML.
 */
public class KnownTypeDescriptor
{
  private String m_knownBaseType = null;

  //index of the segment in converted type name that contains stored type
  private int m_baseTypeIndex = -1;

  private String m_knownMultiplicity = null;

  //index of the segment in converted type name that contains multiplicity
  private int m_multIndex = -1;

  /**
   * match is not stored; it serves only as the key in the model's map. A null mult leaves the
   * multiplicity null, and an index of -1 means no template argument position.
   */
  public KnownTypeDescriptor(String match, String type, int typeIdx,
    String mult, int multIdx)
  {
    m_knownBaseType = type;

    if (mult != null) m_knownMultiplicity = mult;

    m_baseTypeIndex = typeIdx;

    m_multIndex = multIdx;
  }

  public String getBaseType()
  {
    return m_knownBaseType;
  }

  public String getMultiplicity()
  {
    return m_knownMultiplicity;
  }

  public int getTypeIndex()
  {
    return m_baseTypeIndex;
  }

  public int getMultIndex()
  {
    return m_multIndex;
  }

}
