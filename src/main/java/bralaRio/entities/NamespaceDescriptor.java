package bralaRio.entities;

import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupOption;
import bralaRio.lookup.LookupResult;
import bralaRio.lookup.LookupType;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import tracer.Tracer;

public class NamespaceDescriptor extends UseClientScope {
	
	private String m_plainCodeBody;
	private LinkedHashMap<String,EntityDescriptor> m_nestedNamespaces;
	private LinkedHashMap<String,EntityDescriptor> m_members;
	private LinkedHashMap<String,EnumDescriptor> m_enums;
	private LinkedList<EntityDescriptor> m_anonymScopeMembers;

	public NamespaceDescriptor(EntityName name, int state) {
		super(name, state);
		m_plainCodeBody = null;
		m_nestedNamespaces = new LinkedHashMap<String,EntityDescriptor>();
		m_members = new LinkedHashMap<String,EntityDescriptor>();
		m_enums = new LinkedHashMap<String,EnumDescriptor>();
		m_anonymScopeMembers = new LinkedList<EntityDescriptor>();
	}
    
	public int getKind() {
		return EntityKind.NAMESPACE;
	}

	/**
	 * Search stages run in this order: using-introduced entities (skipped with IGNORE_USING), nested
	 * namespaces and members, anonymous member scopes, enumerators. The first stage that finds
	 * something wins. IGNORE_TYPE_AND_RETURN_FIRST accepts any kind.
	 */
	public LookupResult findHere(String name, LookupHints luHints) {
		Tracer.trace("findHere in namespace " + getNameStr() + " for name:" + name);
		LookupResult res = new LookupResult();
		EntityDescriptor e;
		
		if (!luHints.getOption(LookupOption.IGNORE_USING)) {
			Tracer.trace("findHere: searching using-introduced entities");
			EntityDescriptor ue = m_usingEntities.get(name);
			if (ue != null) {
				if ((luHints.allowed(ue.getKind()) || luHints.getOption(LookupOption.IGNORE_TYPE_AND_RETURN_FIRST))) {
				Tracer.trace("found using-introduced " + EntityKind.getKindString(ue.getKind()));
				res.addEntity(ue);
				}
			}
		}
			
		if (res.isEmpty()) {
			if (luHints.allowed(EntityKind.NAMESPACE)) {
				if (m_nestedNamespaces.containsKey(name)) {
					Tracer.trace("found nested namespace");
					res.addEntity(m_nestedNamespaces.get(name));
				}
			}
		
			if (m_members.containsKey(name)) {
				e = m_members.get(name);
				if ((luHints.allowed(e.getKind()) || luHints.getOption(LookupOption.IGNORE_TYPE_AND_RETURN_FIRST))) {
					Tracer.trace("found " + EntityKind.getKindString(e.getKind()));
					res.addEntity(e);
				}
			}
		
			if (!res.isEmpty()) {
				Tracer.trace("findHere successful");
				return res;
			}
			
			// lookup in anonymous member scopes (like unnamed unions)
			Tracer.trace("findHere: searching anonymous members");
			Iterator<EntityDescriptor> anit = m_anonymScopeMembers.iterator();
			while (anit.hasNext()) {
				EntityDescriptor ane = anit.next();
				// Only scopes are searched, and the first hit of an allowed
				// kind is returned.
				if (ane.isOneOf(EntityKind.SCOPES)) {
					res = ((Scope)ane).findHere(name, luHints);
					if (!res.isEmpty()
						&& (luHints.allowed(res.getEntity(0).getKind()) || luHints.getOption(LookupOption.IGNORE_TYPE_AND_RETURN_FIRST))) {
						Tracer.trace("found " + EntityKind.getKindString(res.getEntity(0).getKind()));
						Tracer.trace("findHere successful");
						return res;
					}
				}
			}
				
			// search all enums
			if (res.isEmpty()
					&& luHints.allowed(EntityKind.ENUMERATOR)) {
				Tracer.trace("findHere: searching enumerators");
				Iterator<EnumDescriptor> enit = m_enums.values().iterator();
				// Enums are tried in insertion order, and the first match wins.
				while (enit.hasNext()) {
					res = enit.next().findHere(name, luHints);
					if (!res.isEmpty()) {
						Tracer.trace("findHere successful");
						return res;
					}
				}
			}
		}
		
		if (!res.isEmpty())
			Tracer.trace("findHere successful");
		else
			Tracer.trace("findHere failed");
		
		return res;
	}

	public LookupResult lookup(String name, LookupHints luHints) {
		LookupResult res = new LookupResult();
		LookupResult r1;
		Iterator<NamespaceDescriptor> usnit;
		
		Tracer.trace("lookup in namespace " + getNameStr() + " for name:" + name);
		if (!isLocked()) {
			lock();
			res = findHere(name, luHints);
			
			if (res.size() == 0) {
				// A guessed or ownerless namespace marks itself as the preferred scope, so names
				// not found can later be placed here.
				if (getState() == EntityState.GUESSED || getOwnerScope() == null) {
					// assume elements not found here are not defined yet
					res.setPreferredScope(this);
				}
				r1 = new LookupResult();
	
				// then, search the using-directive namespaces
				if (!luHints.getOption(LookupOption.IGNORE_USING)) {
					Tracer.trace("searching in used scopes...");
					// The hints are cloned so that changing the type does not alter the caller's
					// hints. The first using namespace that yields a result wins.
					LookupHints usingHints = (LookupHints)luHints.clone();
					usingHints.setType(LookupType.SEARCH_INHERITANCE);
					usnit = m_usingNamespaces.values().iterator();
					while (usnit.hasNext()) {
						r1 = usnit.next().lookup(name, usingHints);
						if (!r1.isEmpty())
							break;
					}
				}
				
				if (r1.isEmpty()) {
					// The owner is searched only when the using directives gave nothing.
					if (luHints.getType() == LookupType.SEARCH_FULL && getOwnerScope() != null) {
						Tracer.trace("searching in parent scope...");
						r1 = getOwnerScope().lookup(name, luHints);
					}
				}
			
				res.getEntities().addAll(r1.getEntities());
				// A preferred scope from the deeper search overrides the one set here.
				if (r1.getPreferredScope() != null) {
					res.setPreferredScope(r1.getPreferredScope());
				}
			}
			
			if (res.isEmpty())
				Tracer.trace("lookup in namespace " + getNameStr() + " failed");
			else
				Tracer.trace("lookup in namespace " + getNameStr() + " successful");
			
			unlock();
			return res;
		}
		else {
			Tracer.trace("namespace is locked for lookup");
			return res;
		}
	}

	public void addMember(EntityDescriptor e) {
		switch(e.getKind()) {
		case EntityKind.CLASS:
		case EntityKind.VARIABLE:
		case EntityKind.ENUM:
		case EntityKind.TYPEDEF:
		case EntityKind.CLASS_TEMPLATE:
		case EntityKind.NAMESPACEALIAS: {
			// On a repeated name the first entry is kept, though the new entity still gets this
			// namespace as owner.
			if (m_members.containsKey(e.getNameStr()))
				Tracer.trace("warning.nameRedefinition", e.getNameStr());
			else {
				m_members.put(e.getNameStr(), e);
				// The enum's enumerators become direct members too, overwriting entries with the
				// same name. Only enumerators present at this point are added; later ones are
				// found through m_enums.
				if (e.getKind() == EntityKind.ENUM) {
					EnumDescriptor enm = (EnumDescriptor)e;
					m_enums.put(e.getNameStr(), enm);
					for (Iterator<EntityDescriptor> eit = enm.getMembers().iterator(); eit.hasNext();) {
						EnumeratorDescriptor er = (EnumeratorDescriptor)eit.next();
						m_members.put(er.getNameStr(), er);
					}
				}
			}
			break;
		}
		case EntityKind.FUNCTION:
		case EntityKind.FUNCTION_TEMPLATE: {
			if (m_members.containsKey(e.getNameStr())) {
				// if function is overloaded, replace existing single function entry by 
				// an overloaded function entry, or add to an existing fn. overload set
				OverloadedFunctionSet fs;
				EntityDescriptor fe = m_members.get(e.getNameStr());
				// On the second function with a name, the single entry is replaced by an overload
				// set holding both. A function template counts as a function here.
				if (fe.getKind() == EntityKind.FUNCTION || fe.getKind() == EntityKind.FUNCTION_TEMPLATE) {
					fs = new OverloadedFunctionSet(e.getNameObj());
					fs.put((FunctionDescriptor)fe);
					m_members.put(fs.getNameStr(), fs);
				}
				else {
					if (fe.getKind() == EntityKind.FUNCTION_SET)
						fs = (OverloadedFunctionSet)fe;
					else {
						// The name belongs to an existing entry that is neither a function nor a
						// function set. The new function is not stored.
						Tracer.trace("warning.nameRedefinition", e.getNameStr());
						break;
					}
				}
				fs.put((FunctionDescriptor)e);
			}
			else
				m_members.put(e.getNameStr(), e);
			break;
		}
		case EntityKind.NAMESPACE: {
			// A nested namespace with a repeated name replaces the earlier one.
			m_nestedNamespaces.put(e.getNameStr(), e);
			break;
		}
		default:
			Tracer.trace("don't know how to add namespace member of kind " + EntityKind.getKindString(e.getKind()));
			break;
		}
		// Runs for every kind, including entities that were rejected or not stored.
		e.setOwnerScope(this);
	}

	
	public void setPlainCodeBody(String bodyText) {
		m_plainCodeBody = bodyText;
	}
	
	public String getPlainCodeBody() {
		return m_plainCodeBody;
	}

	public Collection<EntityDescriptor> getMembers() {
		return m_members.values();
	}
}
