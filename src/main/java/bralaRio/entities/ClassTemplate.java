package bralaRio.entities;

import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupResult;
import bralaRio.lookup.LookupType;

import java.util.LinkedHashMap;

import tracer.Tracer;

/**
* ClassTemplate
*/

public class ClassTemplate
  extends ClassDescriptor
  implements Template
{
  private LinkedHashMap<String, TemplateArgument> m_tplParams;
  private TemplateParameterScope m_paramScope;

  public ClassTemplate(EntityName name, int state) {
    // A template always starts with the class key, so its members default to private.
    super(name, state, bralaRio.entities.ClassDescriptor.ckCLASS);
    m_tplParams = new LinkedHashMap<String, TemplateArgument>();
    m_paramScope = null;
  } // end ClassTemplate::Constructor()

  public int getKind(){
    return EntityKind.CLASS_TEMPLATE;
  } // end ClassTemplate::getKind()

  /**
   * Search order: own members, then template parameters, then the full class lookup. The class
   * lookup repeats findHere and also covers using namespaces, bases and, for SEARCH_FULL, enclosing
   * scopes.
   */
  public LookupResult lookup(String name, LookupHints luHints){
    LookupResult res = new LookupResult();
    Tracer.trace("lookup in class template "+getNameStr()+" for name: "+name);
    if(! isLocked()){
      // search in me
      res = findHere(name, luHints);
      // search in template parameters
      if(res.isEmpty() && getParamScope() != null){
        Tracer.trace("searching template parameters...");
        // The parameter search uses new hints that carry only the allowed kinds, so the caller's
        // type and options do not apply there.
        LookupResult r1 = getParamScope().lookup(name,
          new LookupHints(luHints.getAllowedKinds(), LookupType.SEARCH_LOCAL, 0));
        // add result
        res.getEntities().addAll(r1.getEntities());
        if(r1.getPreferredScope() != null){
          res.setPreferredScope(r1.getPreferredScope());
        }
      }
      // search as a class (including base classes)
      if(res.isEmpty()){
        // The template is locked only inside this call, so recursion back into it stops there.
        res = super.lookup(name, luHints);
      }
    }else{
      Tracer.trace("class template is locked for lookup");
    }
    return res;
  } // end ClassTemplate::lookup(name)

  public void setParamScope(TemplateParameterScope s){
    m_paramScope = s;
  } // end ClassTemplate::setParamScope()

  public TemplateParameterScope getParamScope(){
    return m_paramScope;
  } // end ClassTemplate::getParamScope()

  /**
  * ClassTemplate::addUseRelation
  * adds a use relation
  */
  public void addUseRelation(EntityDescriptor te){
    switch(te.getKind()){
      case EntityKind.NAMESPACE:
        break;
      case EntityKind.CLASS:
        // implicit state marks a template instance
        if(te.getState() == EntityState.IMPLICIT){
          // don't add self instance
          ClassTemplate tpl = ((ClassDescriptor)te).getInstantiatedTemplate();
          // An instance of this very template is not recorded, so references to itself inside its
          // own body add no use relation.
          if(tpl != this){
            if(m_useTargetTemplateInstances == null){
              m_useTargetTemplateInstances = new LinkedHashMap<String, EntityDescriptor>();
            }
            m_useTargetTemplateInstances.put(te.getNameStr(), te);
          }
        }else{
          if(m_useTargetClasses == null){
            m_useTargetClasses = new LinkedHashMap<EntityDescriptor, EntityDescriptor>();
          }
          m_useTargetClasses.put(te, te);
        }
        break;
      default:
        Tracer.error("wrong type: "+ EntityKind.getKindString(te.getKind())+ " of entity "+
          te.getQualifiedName(null)+" instead of class or namespace expected in ClassTemplate.addUseRelation");
        break;
    }
  } // end ClassTemplate::addUseRelation(...)


  /**
  * ClassTemplate::deleteUseRelation
  * deletes a use relation
  */
  public void deleteUseRelation(EntityDescriptor te){
    switch(te.getKind()){
      case EntityKind.CLASS:
        if(te.getState() == EntityState.IMPLICIT){
          if(m_useTargetTemplateInstances != null){
            m_useTargetTemplateInstances.remove(te.getNameStr());
          }
        }else{
          if(m_useTargetClasses != null){
            m_useTargetClasses.remove(te);
          }
        }
        break;
      // Namespace, template and type-parameter targets are silently ignored here, whereas the
      // class version reports templates and type parameters as errors.
      case EntityKind.NAMESPACE:
      case EntityKind.CLASS_TEMPLATE:
      case EntityKind.TYPE_PARAMETER:
        break;
      default:
        Tracer.error("wrong type: "+ EntityKind.getKindString(te.getKind())+ " of entity "+
          te.getQualifiedName(null)+" instead of class or namespace expected in ClassTemplate.deleteUseRelation");
        break;
    }
  } // end ClassTemplate::deleteUseRelation(te)

}
