/*
 * Records one inheritance edge: the parent entity, an integer access rule and a virtual flag, all
 * fixed at construction and read back through getters.
 */
package bralaRio.entities;

public class ParentLink {
	private int m_accessRule;
	private boolean m_isVirtual;
	private EntityDescriptor m_parent;

	public ParentLink(EntityDescriptor parent, int accessRule, boolean isVirtual){
		m_parent = parent;
		m_accessRule = accessRule;
		m_isVirtual = isVirtual;
	}
	public EntityDescriptor getEntity(){
		return m_parent;
	}
	public int getAccessRule(){
		return m_accessRule;
	}
	public boolean isVirtual(){
		return m_isVirtual;
	}
}
