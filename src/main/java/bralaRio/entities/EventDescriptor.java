package bralaRio.entities;

/**
 * Variable-like entity that carries code text, null until set.
 */
public class EventDescriptor extends VariableDescriptor {

	private String m_code = null;
	
	public EventDescriptor(EntityName name, int state) {
		super(name, state);
	}

	public int getKind() {
		return EntityKind.EVENT;
	}
	
	public String getCode() {
		return m_code;
	}
	
	public void setCode(String code) {
		m_code = code;
	}
}
