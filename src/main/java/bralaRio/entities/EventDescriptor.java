package bralaRio.entities;

/**
 * Variable-like entity of kind 8192 that carries code text, null until set.
 */
public class EventDescriptor extends VariableDescriptor {

	private String m_code = null;
	
	public EventDescriptor(EntityName name, int state) {
		super(name, state);
	}

	public int getKind() {
		return 8192;
	}
	
	public String getCode() {
		return m_code;
	}
	
	public void setCode(String code) {
		m_code = code;
	}
}
