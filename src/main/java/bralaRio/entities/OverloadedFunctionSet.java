package bralaRio.entities;

import java.util.Collection;
import java.util.HashMap;

/** this is a pseudo-entity that is used for lookup
* an OverloadedFunctionSet must be registered at the according scope as any other EntityDescriptor
* individual overloads are possible to look up by their signature
*/

public class OverloadedFunctionSet extends EntityDescriptor{
	/**
	 * Keyed by overloading signature, so a later overload with the same signature replaces the
	 * earlier one.
	 */
	private HashMap<String, FunctionDescriptor> m_functions;

	public OverloadedFunctionSet(EntityName name) {
		super(name,EntityState.DEFINED);
		m_functions = new HashMap<String, FunctionDescriptor>();
	}
	public int getKind(){
		return EntityKind.FUNCTION_SET;
	}
	public void put(FunctionDescriptor fd){
		m_functions.put(fd.getOverloadingSignature(), fd);
	}
	/**
	 * Returns null when no overload has this signature.
	 */
	public FunctionDescriptor get(String signature){
		return m_functions.get(signature);
	}
	/**
	 * Live view of the map; the order is not defined.
	 */
	public Collection<FunctionDescriptor> getFunctions(){
		return m_functions.values();
	}
}
