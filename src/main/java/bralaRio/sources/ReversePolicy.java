package bralaRio.sources;

/**
 * Reverse policy.
 */
public class ReversePolicy
{
	/**
	 * A directory becomes REVERSE as soon as it gains a REVERSE file.
	 */
	public final static int REVERSE = 1;   // the directory/file will be reversed
	public final static int USE = 2;       // the directory/file will NOT be reversed
}
