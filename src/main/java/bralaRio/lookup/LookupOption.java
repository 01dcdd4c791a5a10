package bralaRio.lookup;

public class LookupOption
{
	/**
	 * Options are distinct bits, so they can be ORed into one value for LookupHints.
	 */
	public static final int IGNORE_USING = 0x0001; // ignore using when searching
	public static final int IGNORE_TYPE_AND_RETURN_FIRST = 0x0002; // ignore entities that designate types while searching and return first found	
}
