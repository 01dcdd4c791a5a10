/*
 * A function template searches three places in turn: its function parameters, then its template
 * parameter scope with a local-only search, then the inherited function lookup. That last step
 * repeats the parameter search and may go on to the owner scope.
 */
package bralaRio.entities;

import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupResult;
import bralaRio.lookup.LookupType;

import java.util.LinkedHashMap;

import tracer.Tracer;

public class FunctionTemplate extends FunctionDescriptor implements Template {

	//!The template parameters
	private LinkedHashMap<String,TemplateArgument> m_tplParams;
	
	private TemplateParameterScope m_paramScope = null;
	
	public FunctionTemplate(EntityName name, int state) {
		super(name, state);
	}	
	
    public int getKind() {
		return EntityKind.FUNCTION_TEMPLATE;
	}
	public LookupResult lookup(String name, LookupHints luHints) {
		LookupResult res = new LookupResult();
		
		Tracer.trace("lookup in function template " + getNameStr() + " for name: " + name);
		if (!isLocked()) {
			res = findHere(name, luHints);
			
			if (res.isEmpty()) {
				Tracer.trace("searching template parameters...");
				// The template parameter scope must be set before any lookup that misses the
				// function parameters. Only the allowed kinds carry over from the caller's hints.
				LookupResult r1 = getParamScope().lookup(name, new LookupHints(luHints.getAllowedKinds(), LookupType.SEARCH_LOCAL, 0));
				res.getEntities().addAll(r1.getEntities());
				if (r1.getPreferredScope() != null) {
					res.setPreferredScope(r1.getPreferredScope());
				}
			}
			
			if (res.isEmpty()) {
				res = super.lookup(name, luHints);
			}

			return res;
		}
		else {
			Tracer.trace("function template is locked for lookup");
			return res;
		}
	}

	public void setParamScope(TemplateParameterScope s) {
		m_paramScope = s;
	}

	public TemplateParameterScope getParamScope() {
		return m_paramScope;
	}
}
