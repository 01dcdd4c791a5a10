package bralaRio.entities;

import bralaRio.entities.declaration.DeclarationSpecifier;
import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupOption;
import bralaRio.lookup.LookupResult;
import bralaRio.lookup.LookupType;
import bralaRio.types.TypeExpression;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import tracer.Tracer;

/**
 * Describes a class of any key: members by name, base classes, named enums, anonymous member
 * scopes and the use relations collected from its body.
 */
public class ClassDescriptor
  extends UseClientScope
{
  /**
  * ClassDescriptor::ClassKey
  */
  public static final int ckCLASS = 1;
  public static final int ckSTRUCT = 2;
  public static final int ckUNION = 3;
  public static final int ckREF_CLASS = 4;
  public static final int ckREF_STRUCT = 5;
  public static final int ckVALUE_CLASS = 6;
  public static final int ckVALUE_STRUCT = 7;
  public static final int ckINTERFACE_CLASS = 8;
  public static final int ckINTERFACE_STRUCT = 9;
  public static final int ckENUM_CLASS = 10;
  public static final int ckENUM_STRUCT = 11;


  private int m_key;     // class key
  private int m_newMembersAccess; // default access right to newly added members
  private String m_plainCodeBody = null;  // text of the code body
  private LinkedHashMap<String, ParentLink> m_baseClasses;  // base classes (maps qualified name into instance of ParentLink)
  private LinkedHashMap<String, EntityDescriptor> m_members;  // directly declared members (maps name into instance of EntityDescriptor)
  private LinkedHashMap<String, EnumDescriptor> m_enums;  // declared enums for fast lookup of enumerators (maps enum name into instance of EnumDescriptor)
  private LinkedList<EntityDescriptor> m_anonymScopeMembers; // anonymous members (e.g. anonymous class, struct or union)
  private LinkedList<DeclarationSpecifier> m_specifiers;  // declaration specifiers for the class
  private ClassTemplate m_instTpl; // instantiated template (makes this entity an instance)
  private ClassTemplate m_specTpl; // specialized template (makes this entity a specialization)

  public ClassDescriptor(EntityName name, int state, int key) {
    super(name, state);
    m_baseClasses = new LinkedHashMap<String, ParentLink>();
    m_members = new LinkedHashMap<String, EntityDescriptor>();
    m_enums = new LinkedHashMap<String, EnumDescriptor>();
    m_anonymScopeMembers = new LinkedList<EntityDescriptor>();
    m_specifiers = new LinkedList<DeclarationSpecifier>();
    setKey(key);
  } // end ClassDescriptor::ClassDescriptor(name,state,key)

  public int getKind(){
    return EntityKind.CLASS;
  } // end ClassDescriptor::getKind()

  public int getKey(){
    return m_key;
  } // end ClassDescriptor::getKey()

  /**
   * The key sets the default access for members added afterwards: public for struct, union,
   * interface classes and the ref, value, interface and enum structs, private for every other
   * key. Members already added keep their access.
   */
  public void setKey(int key){
    m_key = key;
    switch(m_key){
      case ckCLASS:
        setNewMembersAccess(AccessRule.PRIVATE);
        break;
      case ckSTRUCT:
      case ckUNION:
      case ckREF_STRUCT:
      case ckVALUE_STRUCT:
      case ckINTERFACE_CLASS:
      case ckINTERFACE_STRUCT:
      case ckENUM_STRUCT:
        setNewMembersAccess(AccessRule.PUBLIC);
        break;
      default:
        setNewMembersAccess(AccessRule.PRIVATE);
        break;
    }
  } // end ClassDescriptor::setKey(key)

  /**
   * Every key except struct and union prints as "class", including the ref, value, interface and
   * enum keys.
   */
  public static String getKeyStr(int key){
    switch(key){
      case ckCLASS: return "class";
      case ckSTRUCT: return "struct";
      case ckUNION: return "union";
      default: return "class";
    }
  } // end ClassDescriptor::getKeyStr()

  public String getKeyStr(){
    return getKeyStr(m_key);
  } // end ClassDescriptor::getKeyStr()

  /**
   * Bases are keyed by fully qualified name, so a repeated base keeps only its last link. Existing
   * entries are not cleared.
   */
  public void setBaseClasses(Collection<ParentLink> baseClasses){
    Iterator<ParentLink> bcit = baseClasses.iterator();
    while(bcit.hasNext()){
      ParentLink bcref = bcit.next();
      m_baseClasses.put(bcref.getEntity().getQualifiedName(null), bcref);
    }
  } // end ClassDescriptor::setBaseClasses(baseClasses)

  public Collection<ParentLink> getBaseClasses(){
    return m_baseClasses.values();
  } // end ClassDescriptor::getBaseClasses()

  public Collection<DeclarationSpecifier> getSpecifiers(){
    return m_specifiers;
  } // end ClassDescriptor::getSpecifiers()

  /**
   * Appends to the current specifiers rather than replacing them.
   */
  public void setSpecifiers (Collection<DeclarationSpecifier> specifiers) {
    Iterator<DeclarationSpecifier> qit = specifiers.iterator();
    while(qit.hasNext()){
      addSpecifier(qit.next());
    }
  }

  public void addSpecifier(DeclarationSpecifier ds){
    m_specifiers.add(ds);
  }

  /**
   * Non-function names must be unique. Same-named functions are gathered into one
   * OverloadedFunctionSet that replaces the single entry. Owner and access are set on e even when
   * it is not stored.
   */
  public void addMember(EntityDescriptor e){
    switch(e.getKind()){
      case EntityKind.CLASS:
      case EntityKind.VARIABLE:
      case EntityKind.ENUM:
      case EntityKind.TYPEDEF:
      case EntityKind.CLASS_TEMPLATE:
      case EntityKind.EVENT:
        if(m_members.containsKey(e.getNameStr())){
          // member of this name already exists -- error
          Tracer.warning("warning.nameRedefinition", e.getNameStr());
        }else{
          m_members.remove(e.getNameStr());
          m_members.put(e.getNameStr(), e);
          // if member is enum, then add to enum map
          if(e.getKind() == EntityKind.ENUM && ! e.isAnonymous()){
            m_enums.put(e.getNameStr(), (EnumDescriptor)e);
          }
          // if anonymous member is added, then add to list
          if(e.isAnonymous()){
            m_anonymScopeMembers.addLast(e); // add to list of anonymous objects
          }
        }
        break;
      case EntityKind.FUNCTION:
      case EntityKind.FUNCTION_TEMPLATE:
        if(m_members.containsKey(e.getNameStr())){
          EntityDescriptor fe = m_members.get(e.getNameStr());
          OverloadedFunctionSet fs;
          // The second function or function template of a name turns the plain entry into a set
          // holding both. Later ones are added to that set.
          if(fe.getKind() == EntityKind.FUNCTION || fe.getKind() == EntityKind.FUNCTION_TEMPLATE){
            // create a set of functions
            fs = new OverloadedFunctionSet(e.getNameObj());
            fs.put((FunctionDescriptor)fe);
            m_members.put(fs.getNameStr(), fs);
          }else if(fe.getKind() == EntityKind.FUNCTION_SET){
            fs = (OverloadedFunctionSet)fe;
          }else{
            // non-function member with same name!
            Tracer.warning("warning.nameRedefinition", e.getNameStr());
            // Leaves the switch without storing e, but owner and access are still set below.
            break;
          }
          fs.put((FunctionDescriptor)e);
        }else{
          // first function with this name
          m_members.put(e.getNameStr(), e);
        }
        break;
      default:
        Tracer.trace("don't know how to add class member of kind "+ EntityKind.getKindString(e.getKind()));
        break;
    }
    // Access is the current default, so an access section must be applied before its members are
    // added.
    e.setOwnerScope(this);
    e.setAccessRule(m_newMembersAccess);
  } // end ClassDescriptor::addMember(entityDescriptor)

  /**
   * Searches only this class, in this order: direct members, anonymous nested scopes, enumerators
   * of named enums, then using-introduced names unless IGNORE_USING is set. The first hit is returned.
   * Bases and enclosing scopes are left to lookup.
   */
  public LookupResult findHere(String name, LookupHints luHints){
    Tracer.trace("findHere in class "+getNameStr()+" for name: "+name);
    LookupResult res = new LookupResult();
    EntityDescriptor e = m_members.get(name);
    if (e != null && luHints.allowed(e.getKind())) {
      Tracer.trace("found "+EntityKind.getKindString(e.getKind()));
      res.addEntity(e);
    }
    if(! res.isEmpty()){
      Tracer.trace("findHere successful");
      return res;
    }
    // searching in anonymous member scopes
    Tracer.trace("findHere: searching anonymous members");
    Iterator<EntityDescriptor> emit = m_anonymScopeMembers.iterator();
    while(emit.hasNext()){
      EntityDescriptor ae = emit.next();
      if(ae.isOneOf(EntityKind.SCOPES)){
        res = ((Scope)ae).findHere(name, luHints);
        // Only the first entity of the nested result is checked against the allowed kinds.
        if(res.isEmpty() || ! luHints.allowed(res.getEntity(0).getKind()) ){
          continue; // try next one
        }
        Tracer.trace("found "+EntityKind.getKindString(res.getEntity(0).getKind()));
        Tracer.trace("findHere successful");
        return res;
      }
    }
    // enumerators
    if(res.isEmpty() && luHints.allowed(EntityKind.ENUMERATOR)){
      Tracer.trace("findHere: searching enumerators");
      Iterator<EnumDescriptor> enmit = m_enums.values().iterator();
      while(enmit.hasNext()){
        res = enmit.next().findHere(name, luHints);
        if(! res.isEmpty()){
          Tracer.trace("findHere successful");
          return res;
        }
      }
    }
    // searching using introduced entities
    if(res.isEmpty() && ! luHints.getOption(LookupOption.IGNORE_USING)){
      Tracer.trace("findHere: searching using-introduced entities");
      EntityDescriptor ue = m_usingEntities.get(name);
      if(ue != null && luHints.allowed(ue.getKind())){
        Tracer.trace("found using-introduced "+EntityKind.getKindString(ue.getKind()));
        res.addEntity(ue);
      }
    }
    if(! res.isEmpty()){
      Tracer.trace("findHere successful");
    }else{
      Tracer.trace("findHere failed");
    }
    return res;
  } // end ClassDescriptor::findHere(name)


  /**
  * ClassDescriptor::lookup
  */
  public LookupResult lookup(String name, LookupHints luHints) {
    LookupResult res = new LookupResult();
    Tracer.trace("lookup in class "+getNameStr()+" for name: "+name);
    // The lock stops endless recursion when bases or owners lead back to this class. A locked
    // class gives an empty result.
    if(! isLocked()){
      lock();
      // search in myself
      res = findHere(name, luHints);
      if(res.isEmpty()){
        if(getState() == EntityState.GUESSED){
          // set prefered scope to this declaration
          res.setPreferredScope(this);
        }
        // search in instantiated template
        if(luHints.getType() == LookupType.SEARCH_FULL){
          LookupResult tplRes = null;
          if(getInstantiatedTemplate() != null){
            Tracer.trace("searching instantiated template...");
            tplRes = getInstantiatedTemplate().lookup(name, luHints);
          }else{
            // search in specialized template
            if(getSpecializedTemplate() != null){
              Tracer.trace("searching specialized template...");
              tplRes = getSpecializedTemplate().lookup(name, luHints);
            }
          }
          // add result
          if(tplRes != null && ! tplRes.isEmpty()){
            res.getEntities().addAll(tplRes.getEntities());
          }
        }
      }
      // searching in using scopes
      if(res.isEmpty() && ! luHints.getOption(LookupOption.IGNORE_USING)){
        Tracer.trace("searching in used scopes...");
        // The hints are cloned so that switching to SEARCH_INHERITANCE leaves the caller's hints unchanged.
        // The first namespace with a hit wins.
        LookupHints usingHints = (LookupHints)luHints.clone();
        usingHints.setType(LookupType.SEARCH_INHERITANCE);
        // search in using-made scopes
        Iterator<NamespaceDescriptor> usnit = m_usingNamespaces.values().iterator();
        while(usnit.hasNext()){
          LookupResult usingRes = usnit.next().lookup(name, usingHints);
          if(! usingRes.isEmpty()){
            res = usingRes;
            break;
          }
        } // end while
      }
      // searching in base classes
      if(res.isEmpty()){
        LookupResult r1 = new LookupResult();
        // Bases are searched in declaration order with SEARCH_INHERITANCE hints, so a base does not climb into
        // its own owner scopes. The first base with a hit wins.
        if(luHints.getType() == LookupType.SEARCH_INHERITANCE || luHints.getType() == LookupType.SEARCH_FULL){
          Tracer.trace("searching base classes...");
          Iterator<ParentLink> bcit = m_baseClasses.values().iterator();
          LookupHints baseHints = (LookupHints)luHints.clone();
          baseHints.setType(LookupType.SEARCH_INHERITANCE);
          while(bcit.hasNext()){
            EntityDescriptor e = bcit.next().getEntity();
            ClassDescriptor currBaseClass;
            switch(e.getKind()){
              case EntityKind.CLASS:
                currBaseClass = (ClassDescriptor)e;
                break;
              case EntityKind.TYPEDEF:
                // A typedef base is resolved to the class it names. Anything else is traced and
                // skipped.
                currBaseClass = TypeExpression.extractClass((TypedefDescriptor)e);
                if(currBaseClass == null){
                  Tracer.trace("ERROR - non-class referenced in base clause");
                  continue;
                }
                break;
              default:
                Tracer.trace("ERROR - non-class referenced in base clause");
                continue;
            }
            r1 = currBaseClass.lookup(name, baseHints);
            if(! r1.isEmpty()){
              break;
            }
          } // end while
        }
        // search in parent scope(s)
        if(r1.isEmpty()){
          // Only SEARCH_FULL continues into the enclosing scope, and it passes the original hints.
          if(luHints.getType() == LookupType.SEARCH_FULL){
            Tracer.trace("searching parent scope...");
            EntityDescriptor owner = getOwnerScope();
            if(owner != null){
              r1 = getOwnerScope().lookup(name, luHints);
            }
          }
        }
        // add results to result collection
        res.getEntities().addAll(r1.getEntities());
        // A preferred scope found deeper replaces the one set for this class.
        if(r1.getPreferredScope() != null){
          res.setPreferredScope(r1.getPreferredScope());
        }
      }
      unlock();
      if(! res.isEmpty()){
        Tracer.trace("lookup in class "+getNameStr()+" successful");
      }else{
        Tracer.trace("lookup in class "+getNameStr()+" failed");
      }
    // end if class is locked
    }else{
      Tracer.trace("class is locked for lookup");
    }
    return res;
  } // end ClassDescriptor::lookup(name)

  public void setNewMembersAccess(int at){
    m_newMembersAccess = at;
  } // end ClassDescriptor::setNewMemberAccess

  public int getMembersAccess(){
    return m_newMembersAccess;
  } // end ClassDescriptor::getMembersAccess

  public void setPlainCodeBody(String bodyText){
    m_plainCodeBody = bodyText;
  } // end ClassDescriptor::setPlainCodeBody

  public String getPlainCodeBody(){
    return m_plainCodeBody;
  } // end ClassDescriptor::getPlainCodeBody()

  public void setInstantiatedTemplate(ClassTemplate tpl){
    m_instTpl = tpl;
  } // end ClassDescriptor::setInstantiatedTemplate

  public ClassTemplate getInstantiatedTemplate(){
    return m_instTpl;
  }

  public void setSpecializedTemplate(ClassTemplate tpl){
    m_specTpl = tpl;
  }

  public ClassTemplate getSpecializedTemplate(){
    return m_specTpl;
  }

  public Collection<EntityDescriptor> getMembers(){
    return m_members.values();
  }

  /**
   * Wraps a raw specifier token and appends it. Duplicates are kept.
   */
  public void addSpecifier(int specToken){
    addSpecifier(new DeclarationSpecifier(specToken));
  }

}
