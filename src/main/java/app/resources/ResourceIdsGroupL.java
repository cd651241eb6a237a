/*
 * Holds nine resource ids as non-final static ints whose values are widely spaced, for example
 * 2131951642 then 2131951865, so neighbouring fields are not one apart.
 */
package app.resources;

public abstract class ResourceIdsGroupL {


	public static int res7f13000d = 2131951629;
	public static int res7f130017 = 2131951639;
	public static int res7f130018 = 2131951640;
	public static int res7f13001a = 2131951642;
	public static int res7f1300f9 = 2131951865;
	public static int res7f130242 = 2131952194;
	public static int res7f13031d = 2131952413;
	public static int res7f130328 = 2131952424;
	public static int res7f130329 = 2131952425;
}
