package bralaRio.sources;

/**
 * A class that represents a result of directory 
 * search in the main directory. 
 */
public class DirSearchResult
{
	/**
	 * Result type.
	 */
	public static int EXACT = 1;
	/**
	 * An empty result carries type 0, which none of these constants uses.
	 */
	public static int PARENT = 2;
	public static int ANCESTOR = 3;
	
	/**
	 * Result type.
	 */
	private int m_type;
	
	/**
	 * Result.
	 */
	private SourceDirDescriptor m_res;
	
	/**
	 * Constructor.
	 * @param d
	 */
	DirSearchResult( SourceDirDescriptor d, int type )
	{
		// A null d makes isEmpty() true.
		m_res = d;
		m_type = type;
	}
	
	/**
	 * @return SourceDirDescriptor
	 */
	public SourceDirDescriptor toSourceDirDescriptor()
	{
		return m_res;
	}
	
	/**
	 * @return int
	 */
	public int getType()
	{
		return m_type;
	}
	
	/**
	 * @return boolean
	 */
	public boolean isEmpty()
	{
		return (m_res == null);
	}
}
