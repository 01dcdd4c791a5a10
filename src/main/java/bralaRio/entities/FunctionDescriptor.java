/*
 * Describes a function and also serves as the scope of its parameters. Parameters are held by name
 * in declaration order and can be replaced wholesale by setParameters, which keeps default
 * initializers from the previous set. Qualifiers and specifiers are appended through addQualifier
 * and addSpecifier, which derive the const and virtual flags from the token; setType feeds the
 * function specifiers of the declared type into the same path. lookup locks this scope, searches
 * the parameters and, for a full search, continues in the owner scope.
 */
package bralaRio.entities;

import bralaRio.entities.declaration.DeclarationSpecifier;
import bralaRio.entities.declaration.DeclarationSpecifiers;
import bralaRio.gen.IslandTokenTypes;
import bralaRio.lookup.LookupHints;
import bralaRio.lookup.LookupResult;
import bralaRio.lookup.LookupType;
import bralaRio.types.TypeExpression;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import tracer.Tracer;

/**
 * Also used as parameter scope.
 */
public class FunctionDescriptor extends Scope {
	/**
	 * Set once by addEllipsis and never cleared.
	 */
	private boolean m_ellipsis;
	private String m_body, m_ctorInitializer;
	private boolean m_const, m_virtual, m_pureVirtual;
	private boolean m_throw, m_tryBody;
	/**
	 * Keyed by name string, so two members with the same name keep a single entry.
	 */
	private LinkedHashMap<String,EntityDescriptor> m_parameters = new LinkedHashMap<String,EntityDescriptor>();
	private LinkedList<DeclarationSpecifier> m_qualifiers;
	private LinkedList<DeclarationSpecifier> m_specifiers;
	
	//! Exception types
	private LinkedList<TypeExpression> m_exceptions;

	public FunctionDescriptor(EntityName name, int state) {
		super(name, state);
		m_ellipsis = false;
		m_body = null;
		m_ctorInitializer = null;
		m_qualifiers = new LinkedList<DeclarationSpecifier>();
		m_specifiers = new LinkedList<DeclarationSpecifier>();
		m_const = false;
		m_pureVirtual = false;
		m_exceptions = new LinkedList<TypeExpression>();
		m_throw = false;
		m_tryBody = false;
	}
	
    /**
     * Built from the parameter text in parentheses followed by the qualifier text, so both take
     * part in telling overloads apart.
     */
    public String getOverloadingSignature() {
    	return "(" + TypeExpression.makeFunctionParametersString(this, null, false, false) + ")" + TypeExpression.makeQualifiersString(getQualifiers());
    }
	
    public int getKind() {
		return EntityKind.FUNCTION;
	}

	public boolean hasEllipsis() {
		return m_ellipsis;
	}
	
	public void addEllipsis() {
		m_ellipsis = true;
	}
	
	public boolean hasThrowClause() {
		return m_throw;
	}	
	
	public void setThrow(boolean t) {
		m_throw = t;
	}	
	
	public void setTryBody(boolean t) {
		m_tryBody = t;
	}	

	public boolean hasTryBody() {
		return m_tryBody;
	}

	/**
	 * Variables and functions are stored by name. A repeated name replaces the value but keeps its first
	 * position in the map.
	 */
	public void addMember(EntityDescriptor e) {
		switch(e.getKind()) {
		case EntityKind.VARIABLE:
			m_parameters.put(e.getNameStr(), e);
			break;
		case EntityKind.FUNCTION:
			m_parameters.put(e.getNameStr(), e);
			break;
		default:
			Tracer.trace("don't know how to add parameter scope member of kind " + EntityKind.getKindString(e.getKind()));
			break;
		}
	}
	
	public Collection<EntityDescriptor> getParameters() {
		return m_parameters.values();
	}
	
	/**
	 * Pairs new and old parameters by position. An old variable parameter hands its non-null
	 * initializer to its partner, which must then be a VariableDescriptor or the cast fails. Extra
	 * old parameters are dropped, and extra new ones keep their own state.
	 */
	public void setParameters(Collection<EntityDescriptor> newParameters) {
		Iterator<EntityDescriptor> newPit = newParameters.iterator();
		Iterator<EntityDescriptor> pit = m_parameters.values().iterator();
		LinkedHashMap<String,EntityDescriptor> newPars = new LinkedHashMap<String,EntityDescriptor>();
		EntityDescriptor newPar, par;
		
		while (newPit.hasNext()) {
			// Pairing is by position, not by name: with an old (int a = 1) and a new (int b), b
			// receives the initializer 1.
			newPar = newPit.next();
			if (pit.hasNext()) {
				par = pit.next();
				// keep default initializers of the old parameters
				switch (par.getKind()) {
				case EntityKind.VARIABLE: {
					VariableDescriptor v = (VariableDescriptor)par;
					VariableDescriptor nv = (VariableDescriptor)newPar;
					
					if (v.getInitExpr() != null)
						nv.setInitExpr(v.getInitExpr());
					break;
				}
				default:
					break;
				}
			}
			   
			// Keyed by name, so two new parameters with the same name leave only the later one, in
			// the earlier one's position.
			newPars.put(newPar.getNameStr(), newPar);
		}
		m_parameters = newPars;
	}
	
	public Collection<DeclarationSpecifier> getQualifiers() {
		return m_qualifiers;
	}

	/**
	 * Appends without clearing existing qualifiers. A const token also sets the const flag.
	 */
	public void setQualifiers(Collection<DeclarationSpecifier> qualifiers) {
		Iterator<DeclarationSpecifier> qit = qualifiers.iterator();
		
		while (qit.hasNext()) {
			addQualifier(qit.next());
		}
	}

	/**
	 * Only const changes a flag; every qualifier, const included, is also kept in the list, and a
	 * repeated one is stored twice.
	 */
	public void addQualifier(DeclarationSpecifier ds) {
		switch (ds.getSpecifierToken()) {
		case IslandTokenTypes.LITERAL_const:
			setConst();
			break;
		default:
			break;
		}
		m_qualifiers.add(ds);
	}

	public Collection<DeclarationSpecifier> getSpecifiers() {
		return m_specifiers;
	}

	/**
	 * Appends without clearing existing specifiers. A virtual token also sets the virtual flag.
	 */
	public void setSpecifiers(Collection<DeclarationSpecifier> specifiers) {
		Iterator<DeclarationSpecifier> qit = specifiers.iterator();
		
		while (qit.hasNext()) {
			addSpecifier(qit.next());
		}
	}

	/**
	 * Only virtual sets a flag; pure virtual is set separately through setPureVirtual.
	 */
	public void addSpecifier(DeclarationSpecifier ds) {
		switch (ds.getSpecifierToken()) {
		case IslandTokenTypes.LITERAL_virtual:
			setVirtual();
			break;
		default:
			break;
		}
		m_specifiers.add(ds);
	}

	public void setConst() {
		m_const = true;
	}
	
	public boolean isConst() {
		return m_const;
	}

	public void setVirtual() {
		m_virtual = true;
	}
	
	public boolean isVirtual() {
		return m_virtual;
	}
	
	public void setPureVirtual() {
		m_pureVirtual = true;
	}

	public boolean isPureVirtual() {
		return m_pureVirtual;
	}
	
	public void setBody(String bodyText) {
		m_body = bodyText;
	}
	
	public String getCtorInit() {
		return m_ctorInitializer;
	}

	public void setCtorInit(String iniText) {
		m_ctorInitializer = iniText;
	}

	public String getBody() {
		return m_body;
	}
	
	public void addExceptionType(TypeExpression te) {
		m_exceptions.add(te);
	}
	
	public Collection<TypeExpression> getExceptionTypes() {
		return m_exceptions;
	}
	
	public void setExceptionTypes(Collection<TypeExpression> exTypes) {
		// Copies the given types into a new list, so later changes to the argument do not reach
		// this function.
		m_exceptions = new LinkedList<TypeExpression>(exTypes);
	}

	public LookupResult findHere(String name, LookupHints luHints) {
		Tracer.trace("findHere in parameter scope of function " + getNameStr() + " for name: " + name);
		LookupResult res = new LookupResult();
		
		if (m_parameters.containsKey(name)) {
			Tracer.trace("found parameter");
			res.addEntity(m_parameters.get(name));
		}
		
		if (!res.isEmpty())
			Tracer.trace("findHere successful");
		else
			Tracer.trace("findHere failed");
		
		return res;
	}

	/**
	 * The lock is taken before the owner scope is searched, so a lookup that comes back to this
	 * scope gets an empty result instead of recursing. It is released before returning.
	 */
	public LookupResult lookup(String name, LookupHints luHints) {
		LookupResult res = new LookupResult();
		Tracer.trace("lookup in parameter scope of function " + getNameStr() + " for name: " + name);
		if (!isLocked()) {
			lock();
			res = findHere(name, luHints);
			
			// unqualified lookup continues in the owner scope
			if (res.isEmpty() && luHints.getType() == LookupType.SEARCH_FULL) {
				Tracer.trace("searching parent scope...");
				LookupResult r1 = getOwnerScope().lookup(name, luHints);
				res.getEntities().addAll(r1.getEntities());
				if (r1.getPreferredScope() != null)
					res.setPreferredScope(r1.getPreferredScope());
			}
			
			unlock();
			if (!res.isEmpty())
				Tracer.trace("lookup in parameter scope of function " + getNameStr() + " successful");
			else
				Tracer.trace("lookup in parameter scope of function " + getNameStr() + " failed");
			
			return res;
		}
		else {
			Tracer.trace("scope is locked for lookup");
			return res;
		}
	}

	/**
	 * Returns null rather than an empty collection; parameters are reached through getParameters.
	 */
	public Collection<EntityDescriptor> getMembers() {
		return null;
	}
	
	/**
	 * The owner scope must be set. A name matches either the owner's full name string or just its
	 * id, which carries no template arguments, so a function named X still counts as a constructor
	 * of a class template whose id is X.
	 */
	public boolean isConstructor() {
		Scope ownerScope = getOwnerScope();
		return ownerScope.isOneOf(EntityKind.CLASS | EntityKind.CLASS_TEMPLATE)
		&&	(getNameStr().equals(ownerScope.getNameStr()) || 
			 getNameStr().equals(ownerScope.getNameObj().getId()));
	}
	
	public boolean isDestructor() {
		return getNameObj().isDestructor();
	}
	
	public boolean isOperator() {
		return getNameObj().isOperator();
	}
	
	public boolean isConversion() {
		return getNameObj().isConversionFunction();
	}
	
	/**
	 * After the base type is set, function specifiers from the innermost declaration are appended.
	 * A virtual among them marks the function virtual.
	 */
	public void setType(TypeExpression t) {
		// The base setter runs first. Specifiers are then taken from the innermost type
		// expression, so t must be non-null.
		super.setType(t);

		// transfer function specifiers
		DeclarationSpecifiers ds = t.getInnermostExpr().getDeclSpecifiers();
		if (ds != null) {
			Iterator<DeclarationSpecifier> sit = ds.getFunctionSpecifiers().iterator();
			while (sit.hasNext())
				addSpecifier(sit.next());
		}
	}
}
