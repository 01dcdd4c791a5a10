/*
 * Returns increasing ids from a static counter; the first is 1.
 */
package bralaRio.util;

public final class IdFactory
{
	private static int currId = 0;

	public final static int newId()
	{
		return ++currId;
	}

}
