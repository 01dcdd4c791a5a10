package bralaRio.sources;

/**
 * A class that describes initializer
 * expressions that can be associated with
 * the entity occurences. These can be 
 * expressions that look like this:
 * int a = 6;  // parantheses are not a part of the expression. 
 * int b(6); 
 */
public class InitExpression
{
	/**
	 * The expression.
	 */
	public String m_expression = null;
	
	/**
	 * The type of the expression. 
	 */
	public int m_type = 0;
	/**
	 * Only the expression text is stored, without the "=" or the parentheses.
	 */
	public final static int ASSIGNMENT = 1; // int a = 5;
	public final static int CONSTRUCTOR = 2; // int a(5);
	
	/**
	 * Constructor.
	 * 
	 * @param expr
	 * @param type
	 */
	public InitExpression(String expr, int type)
	{
		// Fields are public, so callers may read or change them without the getters.
		m_expression = expr;
		m_type = type;
	}
	
	/**
	 * Returns expression.
	 * 
	 * @return String
	 */
	public String getExpr()
	{
		return m_expression;
	}
	
	/**
	 * Returns type of the expression.
	 * 
	 * @return int
	 */
	public int getType()
	{
		return m_type;
	}
}
