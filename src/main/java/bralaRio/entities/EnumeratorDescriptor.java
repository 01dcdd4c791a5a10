/*
 * Describes one enumerator; its value is kept as text and stays null until setValue is called.
 */
package bralaRio.entities;

public class EnumeratorDescriptor extends EntityDescriptor {
	
	private String m_value = null;

	public EnumeratorDescriptor(EntityName name, int state) {
		super(name, state);
	}
	
    public int getKind() {
		return EntityKind.ENUMERATOR;
	}
    
    public void setValue(String val) {
    	m_value = val;
    }

    public String getValue() {
    	return m_value;
    }
}
