package bralaRio.entities;

import bralaRio.util.EntityBase;

import java.util.Collection;
import java.util.LinkedHashMap;

import tracer.Tracer;

/** represents all scopes that have the ability to track relations to entities used within them 
*/
public abstract class UseClientScope extends Scope{
	// relations to entities that are used from within this scope
	protected LinkedHashMap<EntityDescriptor, EntityDescriptor> m_useTargetClasses = null;   // used classes
	protected LinkedHashMap<String, EntityDescriptor> m_useTargetTemplateInstances = null;  // template instances

	public UseClientScope(EntityName name, int state) {
		super(name, state);
	}

	/**
	 * UseClientScope::addUseRelation
	 * adds a use relation
	 */
	public void addUseRelation(EntityDescriptor te){
		// Namespaces are accepted and ignored. Template instances are keyed by name, so equal names
		// share one entry. Other classes are keyed by their descriptor.
		switch(te.getKind()){
			case EntityKind.NAMESPACE:
				break;
			case EntityKind.CLASS:
				// implicit state marks a template instance
				if(te.getState() == EntityState.IMPLICIT){
					if(m_useTargetTemplateInstances == null){
						m_useTargetTemplateInstances = new LinkedHashMap<String, EntityDescriptor>();
					}
					m_useTargetTemplateInstances.put(te.getNameStr(), te);
				}else{
					if(m_useTargetClasses == null){
						m_useTargetClasses = new LinkedHashMap<EntityDescriptor, EntityDescriptor>();
					}
					m_useTargetClasses.put(te, te);
				}
				break;
			default:
				Tracer.error("wrong type: "+ EntityKind.getKindString(te.getKind())+ "of entity "+
					te.getQualifiedName(null)+" instead of class or namespace expected in UseClientScope.addUseRelation");
				break;
		}
	} // end UseClientScope::addUseRelation(...)

	/**
	 * UseClientScope::deleteUseRelation
	 * deletes a use relation
	 */
	public void deleteUseRelation(EntityDescriptor te){
		// As in addUseRelation, a namespace is accepted and ignored.
		if(te.getKind() == EntityKind.CLASS){
			if(te.getState() == EntityState.IMPLICIT){
				if(m_useTargetTemplateInstances != null){
					m_useTargetTemplateInstances.remove(te.getNameStr());
				}
			}else{
				if(m_useTargetClasses != null){
					m_useTargetClasses.remove(te);
				}
			}
		}else if(te.getKind() != EntityKind.NAMESPACE){
			Tracer.error("wrong type: "+ EntityKind.getKindString(te.getKind())+ "of entity "+
				te.getQualifiedName(null)+" instead of class or namespace expected in UseClientScope.deleteUseRelation");
		} // end if
	} // end UseClientScope::deleteUseRelation(te)

	/**
	 * UseClientScope::getUsedEntities
	 */
	public Collection<EntityDescriptor> getUsedEntities(int kind, int state){
		// Returns null, not an empty collection, when nothing has been recorded. Otherwise it returns
		// a live view of the map.
		Collection<EntityDescriptor> ents = null;
		if(EntityBase.isOneOf(kind, EntityKind.CLASS)){
			if(state == EntityState.IMPLICIT){
				if(m_useTargetTemplateInstances != null){
					ents = m_useTargetTemplateInstances.values();
				}
			}else{
				if(m_useTargetClasses != null){
					ents = m_useTargetClasses.values();
				}
			}
		} // end if
		return ents;
	} // end UseClientScope::getUsedEntities(...)
}
