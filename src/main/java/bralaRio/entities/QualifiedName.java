package bralaRio.entities;

import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupResult;

/** Represents a qualified name occuring in code
* either an entity is found at this location
* or this information is stored for later lookup
*/
public class QualifiedName {
	private EntityName m_name;
	private Scope m_qualifyingScope;
	private LookupResult m_luRes;
	private LookupHints m_luHints;
	
	public QualifiedName(EntityName name, Scope qualScope, LookupResult luRes, LookupHints luHints){
		m_name = name;
		m_qualifyingScope = qualScope;
		m_luRes = luRes;
		m_luHints = luHints;
	}
	public EntityName getNameObj(){
		return m_name;
	}
	public String getNameStr(){
		return m_name.toString();
	}
	public Scope getQualScope(){
		return m_qualifyingScope;
	}
	public void setQualScope(Scope s){
		m_qualifyingScope = s;
	}
	public LookupHints getLookupHints(){
		return m_luHints;
	}
	public LookupResult getLookupResult(){
		return m_luRes;
	}
	/**
	 * A null or empty lookup result means nothing was found yet and the name is kept for later
	 * lookup.
	 */
	public boolean isRegistered(){
		return (m_luRes != null && !m_luRes.isEmpty());
	}
}
