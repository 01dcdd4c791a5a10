package bralaRio.entities;

import bralaRio.types.TypeExpression;
import bralaRio.util.EntityBase;
import bralaRio.util.IdFactory;

/**
* EntityDescriptor - base class for all entities descriptors used in parser
*/

public abstract class EntityDescriptor
  extends EntityBase
{
  private int m_id; // unique id
  private int m_state;  // state of this descriptor (e.g. DECLARED/DEFINED etc.)
  private int m_accessRule;  // access rule for this entity
  /**
   * Generated names start with this prefix, and isAnonymous relies on it.
   */
  private static final String anonPrefix = "__anonymous_";  // used to mark names of anonymous scope entities
  private EntityName m_name;
  private Scope m_ownerScope;
  private TypeExpression m_type; // type of the entity (for use with function descriptors etc.)

  public EntityDescriptor(EntityName name, int state){
    m_id = IdFactory.newId();
    m_state = state;
    m_ownerScope = null;
    m_accessRule = AccessRule.NA;
    m_type = null;
    // A null name is replaced by a generated one, e.g. "__anonymous_CLASS_42" for a class with id
    // 42. getKind() is called here, so overrides must not depend on subclass fields.
    if(name == null){
      m_name = new EntityName(anonPrefix+EntityKind.getKindString(getKind())+"_"+m_id);
    }else{
      m_name = name;
    }
  } // end Constructor

  /**
   * Decided by the name prefix alone, so any name starting with the prefix counts as anonymous.
   */
  public boolean isAnonymous(){
    return m_name.getId().startsWith(anonPrefix);
  }

  public int getId(){
    return m_id;
  }

  /**
   * Changing the id does not rename an entity whose name was generated from the old id.
   */
  public void setId(int newId){
    m_id = newId;
  }

  public EntityName getNameObj(){
    return m_name;
  }

  public void setName(EntityName name){
    m_name = name;
  }

  public String getNameStr(){
    return m_name.toString();
  } // end EntityDescriptor::getNameStr()

  public void setState(int state){
    m_state = state;
  } // end EntityDescriptor::setState()

  public int getState(){
    return m_state;
  } // end EntityDescriptor::getState()

  public Scope getOwnerScope(){
    return m_ownerScope;
  }

  public void setOwnerScope(Scope s){
    m_ownerScope = s;
  } // end EntityDescriptor::setOwnerScope(s)

  public void setAccessRule(int at){
    m_accessRule = at;
  } // end EntityDescriptor::setAccessRule(ar)

  public int getAccessRule(){
    return m_accessRule;
  } // end EntityDescriptor::getAccessRule()

  public TypeExpression getType(){
    return m_type;
  } // end EntityDescriptor::getType()

  public void setType(TypeExpression t){
    m_type = t;
  } // end EntityDescriptor::setType(t)

  /**
   * Walks owner scopes up to currScope, excluding it, or to the top when currScope is null.
   * Anonymous scopes, enums and the scope named "global" add no prefix. E.g. f in class C in
   * namespace N under global gives "N::C::f". Entities owned by a template parameter scope return
   * the bare name.
   */
  public String getQualifiedName(Scope currScope){
    StringBuffer qn = new StringBuffer();
    EntityDescriptor pe = getOwnerScope();
    if(pe != null && pe.isOfKind(EntityKind.TEMPLATE_PARAM_SCOPE)){
      return getNameStr();
    }
    while(pe != null && pe != currScope){
      if(! pe.isAnonymous() && ! pe.isOneOf(EntityKind.ENUM)){ // skip anonymous scopes and enums
        qn.insert(0, (pe.getNameStr().equals("global")? "" : pe.getNameStr()+"::"));
      }
      pe = pe.getOwnerScope();
    }//end while
    qn.append(getNameStr());
    return qn.toString();
  } // end EntityDescriptor::getQualifiedName()

} // end EntityDescriptor
