package bralaRio.entities;

import bralaRio.types.TypeExpression;

import java.util.ArrayList;
import java.util.Collection;

/** represents a typedef defined by the user
* the type that is typedef'ed is modelled by the embedded type expression
*/
public class TypedefDescriptor extends EntityDescriptor {

	// arrays are feasible with typedef as well
	private ArrayList<String> m_dimensions;

	public TypedefDescriptor(EntityName name, int state){
		super(name,state);
		m_dimensions = new ArrayList<String>();
	}
	
	public int getKind(){
		return EntityKind.TYPEDEF;
	}
	public boolean isArray(){
		// Dimension texts are kept in declaration order; an empty list means the type is not an
		// array.
		return m_dimensions.size() > 0;
	}
	public void addDimension(String ce){
		m_dimensions.add(ce);
	}
	public Collection<String> getDimensions(){
		return m_dimensions;
	}
	
	/**
	 * True only for a plain specifier type naming an anonymous user type of kind ENUM in state DEFINED.
	 * Other type expression kinds give false.
	 */
	public static boolean isOldStyleEnumDef(TypedefDescriptor td){
		TypeExpression t = td.getType();
		if ( t.getKind() == TypeExpression.Kind.SPECIFIERS ){
			EntityDescriptor e = t.getDeclSpecifiers().getTypeSpecifier().getUserTypeDescriptor();
			return e != null && ( e.getKind() == EntityKind.ENUM ) && e.isAnonymous() && e.getState() == EntityState.DEFINED;
		} else return false;
	}
	/**
	 * Same test as isOldStyleEnumDef, but for kind CLASS.
	 */
	public static boolean isOldStyleClassDef(TypedefDescriptor td){
		TypeExpression t = td.getType();
		if ( t.getKind() == TypeExpression.Kind.SPECIFIERS ){
			EntityDescriptor e = t.getDeclSpecifiers().getTypeSpecifier().getUserTypeDescriptor();
			return e != null && ( e.getKind() == EntityKind.CLASS ) && e.isAnonymous() && e.getState() == EntityState.DEFINED;
		} else return false;
	}
}
