package bralaRio.entities;

import java.util.Collection;

/** represents all scopes that have the ability to track relations to entities used within them 
*/
public abstract class UseClientScope extends Scope{
	public UseClientScope(EntityName name, int state) {
		super(name, state);
	}
	/** @param ent: the entity that lies in the use range of this scope*/
	abstract public void addUseRelation(EntityDescriptor ent);
	/**
	 * Removes a relation recorded by addUseRelation.
	 */
	abstract public void deleteUseRelation(EntityDescriptor ent);
	/**
	 * kinds and states filter which used entities are returned.
	 */
	abstract public Collection<EntityDescriptor> getUsedEntities(int kinds, int states);
}
