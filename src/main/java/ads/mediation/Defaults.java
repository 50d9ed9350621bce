/*
 * Holds public, mutable static defaults: a priority, a timeout, a limit and an empty name array.
 */
package ads.mediation;

public class Defaults {

	public static int defaultPriority = 4;
	public static int defaultTimeout = 6;
	public static int defaultLimit = 7;
	public static String[] emptyNames = new String[] {};

}
