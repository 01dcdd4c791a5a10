/*
 * Models an enumeration as a scope whose only members are enumerators, kept by name in insertion
 * order. Enumerators are registered through addMember, which also makes this enum their owner
 * scope. findHere and lookup then answer name queries from that map alone and never search an
 * enclosing scope. The two CLI flags are plain markers set by callers.
 */
package bralaRio.entities;

import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupResult;

import java.util.Collection;
import java.util.LinkedHashMap;

import tracer.Tracer;

public class EnumDescriptor extends Scope {

	//! only used for CLI enums
	private boolean isCLIClass, isCLIStruct;
	private LinkedHashMap<String,EntityDescriptor> m_enumerators = new LinkedHashMap<String,EntityDescriptor>();
	
	/**
	 * Without an explicit state the enum starts as GUESSED.
	 */
	public EnumDescriptor(EntityName name) {
		super(name, EntityState.GUESSED);
	}

	public EnumDescriptor(EntityName name, int state) {
		super(name, state);
		isCLIClass = false;
		isCLIStruct = false;
	}

	public int getKind() {
		return EntityKind.ENUM;
	}

	public boolean isCLIClass() {
		return isCLIClass;
	}

	public void setCLIClass(boolean isCLIClass) {
		this.isCLIClass = isCLIClass;
	}

	public boolean isCLIStruct() {
		return isCLIStruct;
	}

	public void setCLIStruct(boolean isCLIStruct) {
		this.isCLIStruct = isCLIStruct;
	}

	/**
	 * Only enumerators are kept; any other kind is traced and dropped. A repeated name replaces the
	 * earlier enumerator.
	 */
	public void addMember(EntityDescriptor e) {
		switch (e.getKind()) {
		case EntityKind.ENUMERATOR: {
			m_enumerators.put(e.getNameStr(), e);
			e.setOwnerScope(this);
			break;
		}
		default:
			Tracer.trace("don't know how to add enum member of kind " + EntityKind.getKindString(e.getKind()));
			break;
		}
	}

	/**
	 * A live view of the map values, so later addMember calls show up in it.
	 */
	public Collection<EntityDescriptor> getMembers() {
		return m_enumerators.values();
	}

	/**
	 * The hints are not consulted, and the result holds at most one enumerator.
	 */
	public LookupResult findHere(String name, LookupHints luHints) {
		Tracer.trace("findHere in enum " + getNameStr() + " for name: " + name);
		LookupResult res = new LookupResult();
	
		if (m_enumerators.containsKey(name)) {
			Tracer.trace("found enumerator");
			res.addEntity(m_enumerators.get(name));
		}
		
		if (!res.isEmpty())
			Tracer.trace("findHere successful");
		else
			Tracer.trace("findHere failed");
		
		return res;
	}

	public LookupResult lookup(String name, LookupHints luHints) {
		LookupResult res = new LookupResult();
		Tracer.trace("lookup in enum " + getNameStr() + " for name: " + name);
		// A locked scope yields an empty result. This method neither locks nor searches outward,
		// so a miss here stays a miss.
		if (!isLocked()) {
			res = findHere(name, luHints);
			
			if (!res.isEmpty())
				Tracer.trace("lookup in enum " + getNameStr() + " successful");
			else
				Tracer.trace("lookup in enum " + getNameStr() + " failed");
		}
		else {
			Tracer.trace("scope is locked for lookup");
		}
		return res;
	}

}
