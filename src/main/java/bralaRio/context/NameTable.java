/*
 * Owns one global namespace, created already in the defined state, and hands it out as the root
 * scope.
 */
package bralaRio.context;

import bralaRio.entities.EntityName;
import bralaRio.entities.EntityState;
import bralaRio.entities.NamespaceDescriptor;
import bralaRio.entities.Scope;

public class NameTable 
{
	private NamespaceDescriptor m_globalScope;
	
	
	public NameTable()
	{
		m_globalScope = new NamespaceDescriptor(new EntityName("global"), EntityState.DEFINED);
	}
	
	
	/**
	 * Returns the same instance on every call.
	 */
	public Scope getGlobalScope()
	{
		return m_globalScope;
	}
}
