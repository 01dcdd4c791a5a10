package bralaRio.entities;

import bralaRio.types.TypeExpression;

/** Represents a template argument occuring in a code template name
* Template arguments in code have no formal representation as they are part of ids and, thus, represented as string
* This class stores the argument text as string together with meta information about the type of template argument
*/
public class TemplateArgument {
	/**
	 * Values returned by getKind(); only the TypeExpression constructor sets TYPEID.
	 */
	public static final int TYPEID = 1;
	public static final int IDEXPR = 2;
	public static final int EXPR = 3;

	private String m_argTxt = null;
	
	private int m_kind;
	private TypeExpression m_argTypeId = null;
	
	public TemplateArgument(TypeExpression te){
		m_argTypeId = te;
		// Stores the text of the type expression as well, so toString and the getters work for
		// every kind; te must be non-null.
		m_argTxt = te.toString(null);
		m_kind=TYPEID;
	}
	
	public TemplateArgument(String argTxt, int kind){
		m_argTxt = argTxt;
		m_kind = kind;
	}
	public int getKind(){
		return m_kind;
	}
	public TypeExpression getArgTypeId(){
		return m_argTypeId;
	}
	public String getIdExpression(){
		// Same text as getConstExpr; only the kind tells which reading applies.
		return m_argTxt;
	}
	public String getConstExpr(){
		return m_argTxt;
	}
	public String toString(){
		return m_argTxt;
	}
}
