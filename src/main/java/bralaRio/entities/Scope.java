package bralaRio.entities;

import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupResult;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** this is an abstract base class for all kinds of scopes needed in C++
* it defines a minimal interface that any scope has to offer
*/ 
public abstract class Scope extends EntityDescriptor{
	/**
	 * Set while a lookup runs in this scope, so a lookup chain that comes back here stops instead
	 * of recursing forever.
	 */
	private boolean m_luLocked;

	// store-index for using-directives / declarations
	protected HashMap<String, NamespaceDescriptor> m_usingNamespaces;
	protected LinkedHashMap<String, EntityDescriptor> m_usingEntities;
	
	/**
	 * The first namespace stored under a name wins; later ones with the same name are ignored.
	 */
	public void addUsingNamespace(NamespaceDescriptor ns){
		NamespaceDescriptor fns = m_usingNamespaces.get(ns.getNameStr());
		if(fns == null)
			m_usingNamespaces.put(ns.getNameStr(), ns);
	}
	/**
	 * Same first-wins rule; the linked map keeps entities in the order they were first added.
	 */
	public void addUsingEntity(EntityDescriptor ent){
		if (m_usingEntities.get(ent.getNameStr()) == null)
			m_usingEntities.put(ent.getNameStr(), ent);
	}
	
	protected void lock(){
		m_luLocked = true;
	}
	protected void unlock(){
		m_luLocked = false;
	}
	protected boolean isLocked() {
		return m_luLocked;
	}
	public Scope(EntityName name, int state){
		super(name,state);
		m_luLocked = false;
		// Created here so subclasses can add using entries right after their super call.
		m_usingNamespaces = new HashMap<String, NamespaceDescriptor>();
		m_usingEntities = new LinkedHashMap<String, EntityDescriptor>();
	}

	/** searches for an entity in this very scope only (no enclosing etc.)*/
	abstract public LookupResult findHere(String name, LookupHints luHints);
	/** performs all steps required to find an entity in this scope*/
	abstract public LookupResult lookup(String name, LookupHints luHints);
	/** must be always provided by the implementing class anyway*/
	abstract public void addMember(EntityDescriptor e);
	/** returns a list of all hosted entities */
	abstract public Collection<EntityDescriptor> getMembers();
}
