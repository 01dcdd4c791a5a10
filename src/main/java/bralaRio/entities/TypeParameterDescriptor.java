/*
 * Models a template type parameter as a scope holding named members, created in DECLARED state.
 * Lookup only searches its own member map: lookup wraps findHere between lock and unlock, so a
 * re-entrant lookup on the same descriptor gets an empty result instead of recursing. findHere
 * returns a member only if the hints allow its kind. Default value, template parameter text and
 * constraints are stored as plain strings.
 */
package bralaRio.entities;

import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupResult;

import java.util.Collection;
import java.util.LinkedHashMap;

import tracer.Tracer;

public class TypeParameterDescriptor extends Scope{
	private boolean m_hasDefaultValue;
	private String m_defaultValue;
	private String m_tplParams;
	private String m_constraints;
	private LinkedHashMap<String, EntityDescriptor> m_members;
	
	public TypeParameterDescriptor(EntityName name){
		super(name,EntityState.DECLARED);
		m_hasDefaultValue = false;
		m_defaultValue = null;
		m_tplParams = null;
		m_constraints = null;
		m_members = new LinkedHashMap<String, EntityDescriptor>();
	}
	public int getKind(){
		return EntityKind.TYPE_PARAMETER;
	}
	public void addMember(EntityDescriptor e){
		m_members.put(e.getNameStr(), e);
	}
	
	/** searches for an entity in this very scope only (no enclosing etc.)*/
	public LookupResult findHere(String name, LookupHints luHints) {
		Tracer.trace("findHere in type parameter scope "+getNameStr()+" for name: "+name);
		LookupResult res = new LookupResult();
		
		EntityDescriptor e = m_members.get(name);
		// luHints must be non-null here, and a member whose kind the hints disallow is treated as
		// not found.
		if ( e != null && luHints.allowed(e.getKind()) ){
			Tracer.trace("found " + EntityKind.getKindString(e.getKind()));
			res.addEntity(e);
		}
	    if (!res.isEmpty()) Tracer.trace("findHere successful"); else Tracer.trace("findHere failed");
	    return res;
	}
	
	/** performs all steps required to find an entity in this scope*/
	public LookupResult lookup(String name, LookupHints luHints) {
		LookupResult res = new LookupResult();
		Tracer.trace("lookup in type parameter scope "+getNameStr()+" for name: "+name);
		// While locked, for example when a lookup cycle reaches this scope again, an empty result
		// is returned without tracing anything.
		if ( !isLocked() ){
			lock();
			res = findHere(name,luHints);
			unlock();
		}
		return res;		
	}
	public boolean hasDefaultValue(){
		return m_hasDefaultValue;
	}
	public void setDefaultValue(String defValue){
		m_defaultValue = defValue;
		// The flag is set even for a null argument, so hasDefaultValue can be true while
		// getDefaultValue returns null.
		m_hasDefaultValue = true;
	}
	public String getDefaultValue(){
		return m_defaultValue;
	}
	public void setTplParams(String p){
		m_tplParams = p;
	}
	public String getTplParams(){
		return m_tplParams;
	}
	/**
	 * Any non-null text, even an empty string, makes this parameter count as templated.
	 */
	public boolean isTemplate(){
		return m_tplParams != null;
	}
	public Collection<EntityDescriptor> getMembers() {
		return m_members.values();
	}
	public void setConstraints(String constraints) {
		this.m_constraints = constraints;
	}
	public String getConstraints() {
		return m_constraints;
	}
	public boolean hasConstraints() {
		// Unlike isTemplate, an empty string here counts as having no constraints.
		return m_constraints != null && !m_constraints.isEmpty();
	}
}
