/*
 * Abstract base for entities with an int kind that is tested bitwise against kind sets, a visit
 * counter, and two flags that this class sets but never clears.
 */
package bralaRio.util;

public abstract class EntityBase
{
	public abstract int getKind();

	private int m_visitCount = 0;
	
	private boolean m_IdAttributeGenerated = false;
	
	private boolean m_excluded = false;

	public EntityBase()
	{

	}

	/**
	 * A non-zero AND means any shared bit matches; e.g. kind 4 against set 6 gives 4&6=4, so true.
	 */
	public boolean isOneOf(int kindSet)
	{
		return (kindSet & getKind()) != 0;
	}

	public boolean isOfKind(int kind)
	{
		return getKind() == kind;
	}

	public boolean wasHere()
	{
		return 0 < m_visitCount;
	}

	public void visit()
	{
		++m_visitCount;
	}

	public int getVisitCount()
	{
		return m_visitCount;
	}
	
	public void setIdAttributeGenerated()
	{
		m_IdAttributeGenerated = true;
	}

	public boolean isIdAttributeGenerated()
	{
		return m_IdAttributeGenerated;
	}
	
	public void setExcluded()
	{
		m_excluded = true;
	}

	public boolean isExcluded()
	{
		return m_excluded;
	}
	
	public static boolean isOneOf(int srcKind, int kindSet)
	{
		return (srcKind & kindSet) != 0;
	}
}
