/*
 * Describes a user variable whose array dimensions, initializer, bit length and property accessor
 * occurrences are stored as given, with null meaning unset.
 */
package bralaRio.entities;

import bralaRio.sources.EntityOccurence;

import java.util.ArrayList;
import java.util.Collection;

/** a variable defined by the user
* array dimensions, init expression and bit length are kept as text
*/
public class VariableDescriptor extends EntityDescriptor{
	/**
	 * One entry per dimension in the order added; an empty list means the variable is not an
	 * array.
	 */
	private ArrayList<String> m_dimensions;
	private String m_initExpr;
	private String m_bitLength;
	
	// accessor occurrences of a property
	private EntityOccurence m_getter = null;
	private EntityOccurence m_setter = null;
	
	public VariableDescriptor(EntityName name,int state){
		super(name,state);
		m_dimensions = new ArrayList<String>();
		m_initExpr = null;
		m_bitLength = null;
	}
	
	public int getKind(){
		return EntityKind.VARIABLE;
	}
	public boolean isArray(){
		return (m_dimensions.size() > 0);
	}
	public void addDimension(String ce){
		m_dimensions.add(ce);
	}
	public Collection<String> getDimensions(){
		return m_dimensions;
	}
	public void setInitExpr(String e){
		m_initExpr = e;
	}
	public String getInitExpr(){
		return m_initExpr;
	}
	/**
	 * Kept as text, so no numeric check happens here.
	 */
	public void setBitLength(String bl){
		m_bitLength = bl;
	}
	public String getBitLength(){
		return m_bitLength;
	}
	public EntityOccurence getGetter() {
		return m_getter;
	}
	public void setGetter(EntityOccurence getter) {
		this.m_getter = getter;
	}
	public EntityOccurence getSetter() {
		return m_setter;
	}
	public void setSetter(EntityOccurence setter) {
		this.m_setter = setter;
	}
}
