package soldetec.generator;

import bralaRio.entities.ClassDescriptor;
import bralaRio.entities.EntityDescriptor;
import bralaRio.entities.EntityName;
import bralaRio.entities.EntityState;
import bralaRio.entities.TemplateArgument;
import bralaRio.entities.declaration.DeclarationSpecifier;
import bralaRio.entities.declaration.DeclarationSpecifiers;
import bralaRio.types.TypeExpression;

/**
 *  This data structure identifies instance of the container or attribute type
 *  recognized during parsing properties of XML configuration file.
 */
public class KnownTypeInstance
{
  /**
   * Binds a configured descriptor to one concrete type. Containers read their stored type and
   * multiplicity from template arguments; attributes reuse the data member type.
   */
  private boolean m_isContainer;

  //descriptor of the type instance
  private EntityDescriptor m_typeInstance;

  //type of the data member this object is attached to
  //not the case for the elements ... remove??
  private TypeExpression m_type;

  private KnownTypeDescriptor m_typeDescr;

  public KnownTypeInstance(boolean isContainer, TypeExpression type,
    EntityDescriptor ce, KnownTypeDescriptor cd)
  {
    m_isContainer = isContainer;

    m_typeInstance = ce;

    m_typeDescr = cd;

    m_type = type;

  }

  public boolean isContainer()
  {
    return m_isContainer;
  }

  //definition of the container to annotate
  public TypeExpression getContainedType()
  {
    //check if base type name is explicit in type descriptor
    String cts = m_typeDescr.getBaseType();

    //TODO: looks like value from the option file supersedes the value extracted
    //from template arguments. reconvert in case of CMClasses type s were changed
    //in options
    if (cts != null)
    {
      DeclarationSpecifiers declSpec =
        new DeclarationSpecifiers(DeclarationSpecifiers.TYPEID);

      declSpec.addSpecifier(new DeclarationSpecifier(new ClassDescriptor(
        new EntityName(m_typeDescr.getBaseType()), EntityState.GUESSED, ClassDescriptor.ckCLASS)));

      return new TypeExpression(declSpec);
    }
    else if (m_isContainer)
    {
      //get type that corresponds to the index
      TemplateArgument arg =
        m_typeInstance.getNameObj().getTplArg(m_typeDescr.getTypeIndex());

      // When no argument is found at the index (for example, index -1), the data member's type is
      // used.
      if (arg != null)
        return arg.getArgTypeId();
      else
        return m_type; //base type of other data members
    }
    else //attribute type
    {
      //return same type as used for data member of attribute type
      return m_type;
    }
  }

  /**
   * An explicit multiplicity wins over the template argument at the multiplicity index. Returns
   * null when neither is given.
   */
  public String getMultiplicity()
  {
    //check if multiplicity is explicit in type descriptor
    String ms = m_typeDescr.getMultiplicity();

    if (ms != null)
    {
      return ms;
    }
    else if (m_typeDescr.getMultIndex() > -1)
    {
      TemplateArgument arg =
        m_typeInstance.getNameObj().getTplArg(m_typeDescr.getMultIndex());

      if (arg != null)
        return arg.toString();
      else
        return null;
    }
    else
      return null;
  }

  /**
   * Attributes yield an empty string. Containers yield the container name followed by every
   * template argument except the stored type, all escaped. For example, with type index 0 and
   * arguments (T, N), only N is emitted after the name.
   */
  public String getTaggedValue()
  {
    if (m_isContainer == false)
    {
      return "";
    }

    StringBuffer    sb = new StringBuffer();

    sb.append("<tagged-value tag-type=\"type\">");

    sb.append("<tag-parameter>"+ Util.escape(m_typeInstance.getNameObj().getId())+ "</tag-parameter>");

    //add iterate all args but one containing stored type
    if (m_typeInstance.getNameObj().isTemplate())
    {
      for (int i = 0;
          i < m_typeInstance.getNameObj().getTplArgs().size();
          ++i)
      {
        // An index of -1 never matches, so every argument is emitted.
        if (i == m_typeDescr.getTypeIndex())
          continue;

        TemplateArgument arg = m_typeInstance.getNameObj().getTplArg(i);

        sb.append("<tag-parameter>"+ Util.escape(arg.toString())+ "</tag-parameter>");
      }

    }

    sb.append("</tagged-value>");

    return sb.toString();
  }

}
