package bralaRio.lookup;

public class LookupType
{
	/**
	 * Types are distinct bits and are stored as an int in LookupHints.
	 */
	public static final int SEARCH_LOCAL = 0x0001; // in the current scope only
	public static final int SEARCH_INHERITANCE = 0x0002; // local and bases classes
	public static final int SEARCH_FULL = 0x0004; // full including global, home scopes etc
}
