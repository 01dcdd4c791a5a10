/*
 * Stands for another namespace: lookup, membership and member listing all go straight to the
 * target, which must be non-null.
 */
package bralaRio.entities;

import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupResult;

import java.util.Collection;

public class NamespaceAliasDescriptor extends Scope {

	private NamespaceDescriptor m_targetNamespace = null;
	
	public NamespaceAliasDescriptor(EntityName name, NamespaceDescriptor target, int state) {
		super(name, state);
		m_targetNamespace = target;
	}

	public int getKind() {
		return EntityKind.NAMESPACEALIAS;
	}

	/* delegate to the target namespace */
	
	public LookupResult findHere(String name, LookupHints luHints) {
		return m_targetNamespace.findHere(name, luHints);
	}

	public LookupResult lookup(String name, LookupHints luHints) {
		return m_targetNamespace.lookup(name, luHints);
	}

	public void addMember(EntityDescriptor e) {
		// The member is stored in the target, and the target's addMember makes the target, not
		// this alias, its owner scope.
		m_targetNamespace.addMember(e);
	}

	public NamespaceDescriptor getTargetNamespace() {
		return m_targetNamespace;
	}

	public Collection<EntityDescriptor> getMembers() {
		return m_targetNamespace.getMembers();
	}
}
