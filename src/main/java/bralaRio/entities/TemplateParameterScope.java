package bralaRio.entities;

import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupResult;
import bralaRio.lookup.LookupType;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import tracer.Tracer;

/**
 * Parameters of one template; a nested template chains to its owning template's parameter scope.
 */
public class TemplateParameterScope extends Scope{
	private boolean m_isCLI;
	private LinkedHashMap<String, EntityDescriptor> m_parameters;
	private TemplateParameterScope m_ownerTplParams;
	
	public TemplateParameterScope(EntityName name, int state){
	   super(name,state);
	   m_parameters = new LinkedHashMap<String,EntityDescriptor>();
	   m_ownerTplParams = null;
	   m_isCLI = false;
	}
	public TemplateParameterScope(int state){
		// getId() cannot be called before super, so a temporary empty name is replaced at once by
		// "template" plus the id.
		super(new EntityName(""), state);
		setName(new EntityName("template"+getId()));
		m_parameters = new LinkedHashMap<String,EntityDescriptor>();
		}
	public int getKind(){
		return EntityKind.TEMPLATE_PARAM_SCOPE;
	}
	public void addMember(EntityDescriptor e) {
		// Only variables and type parameters are stored, and a later parameter with the same name replaces the
		// earlier one. Other kinds are traced and dropped.
		switch (e.getKind()){
		case EntityKind.VARIABLE://non-type parameter
		case EntityKind.TYPE_PARAMETER:
			m_parameters.put(e.getNameStr(), e);
			break;
		default:
			Tracer.trace("don't know how to add template scope member of kind " + EntityKind.getKindString(e.getKind()));
			break;
		}
	}
	
	public Collection<EntityDescriptor> getMembers() {
		return m_parameters.values();
	}
	
	public void setParameters(Collection<EntityDescriptor> newParameters){
		// Builds a new map instead of clearing the old one, so a collection taken earlier from
		// getMembers still shows the old parameters.
		m_parameters = new LinkedHashMap<String,EntityDescriptor>();
		Iterator<EntityDescriptor> pit = newParameters.iterator();
		while (pit.hasNext()){
			EntityDescriptor e = pit.next();
			m_parameters.put(e.getNameStr(), e);
		}
	}
	
	/**
	 * luHints is not used here; a parameter matches by name whatever its kind.
	 */
	public LookupResult findHere(String name, LookupHints luHints) {
		Tracer.trace("findHere in parameter scope of template "+getNameStr()+" for name: "+name);
		LookupResult res = new LookupResult();
		if (m_parameters.containsKey(name)){
			Tracer.trace("found parameter");
			res.addEntity(m_parameters.get(name));
		}
		if (!res.isEmpty()) Tracer.trace("findHere successful"); else Tracer.trace("findHere failed");
		return res;
	}
	
	/** lookup for preference on name hiding 
	 * - we first search in template param scope only
	 * - if not found here, subsequently the owning template's param scope
	 * - if still not found and the hints ask for SEARCH_FULL, the owner scope
	 */
	public LookupResult lookup(String name, LookupHints luHints){
		LookupResult res = new LookupResult();
		LookupResult r1;
		Tracer.trace("lookup in parameter scope of template "+getNameStr()+" for name: "+name);
		// A locked scope returns an empty result, which ends cycles through the owner chain.
		if ( !isLocked() ){
			lock();
			res = findHere(name, luHints);
			if (res.isEmpty() && getOwnerTplParams() != null){
				Tracer.trace("searching parent template parameter scope...");
				r1 = getOwnerTplParams().lookup(name, luHints);
				// Adds the parent's entities; the preferred scope is only overwritten when the
				// parent set one.
				res.getEntities().addAll(r1.getEntities());
				if ( r1.getPreferredScope() != null ) res.setPreferredScope( r1.getPreferredScope() );
			}
			// The owner scope is only searched for SEARCH_FULL hints; luHints must be non-null here,
			// unlike in findHere.
			if (res.isEmpty() && luHints.getType() == LookupType.SEARCH_FULL){
				Tracer.trace("searching owner scope...");
				r1 = getOwnerScope().lookup(name, luHints);
				res.getEntities().addAll(r1.getEntities());
				if ( r1.getPreferredScope() != null ) res.setPreferredScope( r1.getPreferredScope() );				
			}
			// The lock must be released before returning, or every later lookup here would come
			// back empty.
			unlock();
			if (!res.isEmpty()) Tracer.trace("lookup in parameter scope of template "+getNameStr()+" successful"); else Tracer.trace("lookup in parameter scope of template "+getNameStr()+" failed");
		} else Tracer.trace("scope is locked for lookup");
		return res;
	}
	/** this is necessary in case of nested templates
     * the inner template requires the visible parameters of the owning template
     */
	public void setOwnerTplParams(TemplateParameterScope otp){
		m_ownerTplParams = otp;
	}
	public TemplateParameterScope getOwnerTplParams(){
		return m_ownerTplParams;
	}
	public void setCLI(boolean isCLI) {
		this.m_isCLI = isCLI;
	}
	public boolean isCLI() {
		return m_isCLI;
	}

}
