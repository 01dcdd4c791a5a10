package bralaRio.sources;

import bralaRio.entities.EntityDescriptor;

/**
 * A class for those objects 
 * that represent unique entity occurrences 
 * within the C++ source code. These objects
 * contain all the contextual information about
 * a particular occurrence of the entity (like
 * in file locations etc).
 */
public class EntityOccurence extends SourceCodeElement
{
	/**
	 * Kind values are stored as plain ints, so any int is accepted; values outside 1..6 print as
	 * "UNKNOWN".
	 */
	public final static int UNKNOWN = 0; // unknown is the default; declared for consistency
	public final static int DECLARATION = 1; // is not a defintion
	public final static int DEFINITION = 2;
	public final static int USING = 3;
	public final static int FRIEND_DECLARATION = 4;
	public final static int ELABORATED_DECLARATION = 5; // class,struct,union,enum occur
	public final static int REFERENCE = 6;	
	
	// a string version of the kind 
	public final static String getKindString( int kind )
	{
		// 0 and every unlisted value fall to the default branch.
		switch ( kind )
		{
			case DECLARATION: return "DECLARATION";
			case DEFINITION: return "DEFINITION";
			case USING: return "USING";
			case FRIEND_DECLARATION: return "FRIEND_DECLARATION";
			case ELABORATED_DECLARATION: return "ELABORATED_DECLARATION";
			case REFERENCE: return "REFERENCE";
			default: return "UNKNOWN";
		}
	}
	
	/**
	 * Occurence kind.
	 */
	private int m_occurenceKind;
	
	/**
	 * Access rights of the occurence.
	 */
	private int m_access;
	
	/**
	 * Entity described by this instance.
	 */
	private EntityDescriptor m_entity;
	
	/**
	 * Occurence initializer expression (if any).
	 */
	private InitExpression m_initExpression;
	
	/**
	 * Constructor.
	 * 
	 * @param entity 
	 * @param occurenceKind
	 */
	public EntityOccurence( EntityDescriptor entity, int occurenceKind )
	{
		// Access stays 0 until setOccurenceAccess is called.
		m_entity = entity;
		m_occurenceKind = occurenceKind;
		// Null means the occurrence has no initializer.
		m_initExpression = null;
	}
	
	/**
	 * Returns the expression to initialize 
	 * this occurence. 
	 * 
	 * return InitExpression
	 */
	public InitExpression getInitExpression()
	{
		return m_initExpression;
	}
	
	/**
	 * Sets new init expression.
	 * 
	 * @param initExpression
	 */
	public void setInitExpression(InitExpression initExpression)
	{
		m_initExpression = initExpression;
	}
	
	/**
	 * Gets entity associated with the occurence.
	 * 
	 * @return EntityDescriptor
	 */
	public EntityDescriptor getEntity()
	{
		return m_entity;
	}
	
	/**
	 * Sets new entity.
	 * @param e
	 */
	public void setEntity( EntityDescriptor e )
	{
		m_entity = e;
	}
	
	/**
	 * Returns kind of the entity.
	 * 
	 * @return int
	 */
	public int getKind()
	{
		// Every occurrence reports the same element kind; the finer kind is m_occurenceKind.
		return SourceCodeElement.ENTITY_OCCURENCE;
	}
	
	/**
	 * Returns occurence kind.
	 * 
	 * @return int
	 */
	public int getOccurenceKind()
	{
		return m_occurenceKind;
	}
	
	/**
	 * @param k
	 */
	public void setOccurenceKind( int k )
	{
		m_occurenceKind = k;
	}
	
	/**
	 * Sets occurence access rights. 
	 * 
	 * @param ar
	 */
	public void setOccurenceAccess( int ar ) 
	{
		m_access = ar;
	}
	
	/**
	 * @return int
	 */
	public int getOccurenceAccess()
	{
		return m_access;
	}
}
