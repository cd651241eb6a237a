/*
 * Holds two resource ids as non-final static ints, so callers read their current values at run
 * time.
 */
package app.resources;

public abstract class ResourceIdsGroupI {


	public static int res7f0f0000 = 2131689472;
	public static int res7f0f0004 = 2131689476;
}
