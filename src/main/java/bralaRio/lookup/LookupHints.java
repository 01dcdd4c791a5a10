package bralaRio.lookup;

/**
 * A class that contains a variety of 
 * hints that help to lookup for entities
 * in a scope structure. 
 */
public class LookupHints
{
	/**
	 * Allowed entity kinds.
	 */
	private int m_allowedEntityKinds;
	
	/**
	 * Type of the search. 
	 */
	private int m_type;
	
	/**
	 * Options for the search.
	 */
	private int m_options;
	
	/**
	 * Occurence kind.
	 */
	private int m_occurenceKind;
	
	/**
	 * Constructor.
	 * 
	 * @param allowedEntityKinds
	 * @param luType
	 * @param luOptions
	 */
	public LookupHints(int allowedEntityKinds, int luType, int luOptions)
	{
		// m_occurenceKind is not a constructor argument, so it stays 0 until setOccurenceKind is
		// called.
		m_type = luType;
		m_options = luOptions;
		m_allowedEntityKinds = allowedEntityKinds;
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		// Copies the three constructor arguments and the occurrence kind.
		LookupHints copy = new LookupHints(m_allowedEntityKinds, m_type, m_options);
		copy.setOccurenceKind(m_occurenceKind);
		return copy;
	}

	/**
	 * Sets a lookup type.
	 * 
	 * @param luType
	 */
	public void setType(int luType)
	{
		m_type = luType;
	}
	
	/**
	 * Get type of the lookup.
	 * 
	 * @return
	 */
	public int getType()
	{
		return m_type;
	}
	
	/**
	 * @return the occurenceKind
	 */
	public int getOccurenceKind() {
		return m_occurenceKind;
	}

	/**
	 * Gets an option.
	 * 
	 * @param opt
	 * @return
	 */
	public boolean getOption(int opt)
	{
		// True if any bit of opt is set, so a multi-bit mask asks "any of these" rather than "all
		// of these".
		return ((m_options & opt) != 0);
	}

	/**
	 * Set options.
	 * 
	 * @param opts
	 */
	public void setOptions(int opts)
	{
		m_options = opts;
	}
	
	/**
	 * Set an option.
	 * 
	 * @param opt
	 */
	public void setOption(int opt)
	{
		// ORs opt in and keeps options set earlier; setOptions replaces them all.
		m_options |= opt;
	}	
	/**
	 * @param occurenceKind the occurenceKind to set
	 */
	public void setOccurenceKind(int occurenceKind) {
		m_occurenceKind = occurenceKind;
	}
	
	/**
	 * Resets an option.
	 * 
	 * @param opt
	 */
	public void resetOption(int opt)
	{
		// For a single-bit opt the guard makes XOR act as a clear; without it XOR would turn a
		// cleared bit on.
		if ((m_options & opt) != 0)
			m_options ^= opt;
	}

	/**
	 * Sets allowed entity kinds.
	 * 
	 * @param kinds
	 */
	public void setAllowedKinds(int kinds)
	{
		m_allowedEntityKinds = kinds;
	}
	
	/**
	 * Gets allowed entity kinds.
	 * 
	 * @return
	 */
	public int getAllowedKinds()
	{
		return m_allowedEntityKinds;
	}
	
	/**
	 * Check whether a kind is allowed.
	 * 
	 * @param k
	 * @return boolean 
	 */
	public boolean allowed(int k)
	{
		return ((m_allowedEntityKinds & k) != 0);		
	}
	
	/**
	 * Check whether only a kind is allowed.
	 * 
	 * @param k
	 * @return boolean 
	 */
	public boolean allowedOnly(int k)
	{
		// True when k shares a bit with the allowed kinds and no allowed bit lies outside k. With
		// allowed 0b0101 and k 0b0100 it is false, because 0b0001 is outside k.
		return (((m_allowedEntityKinds & k) != 0) && 
			    ((m_allowedEntityKinds & (~k)) == 0));
	}
}
