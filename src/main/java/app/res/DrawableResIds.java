package app.res;

/**
 * Public, non-final ints: reassignable from any class and unusable as switch case labels. The
 * upper-case group, 2131231072 to 2131231086, sits above drawableIdZ (2131231070).
 */
public abstract class DrawableResIds {
	public static int drawableIdUpperA = 2131231072;
	public static int drawableIdUpperB = 2131231073;
	public static int drawableIdUpperC = 2131231076;
	public static int drawableIdUpperD = 2131231083;
	public static int drawableIdUpperE = 2131231085;
	public static int drawableIdUpperF = 2131231086;

	/**
	 * Ascending from drawableIdA (2131230763) to drawableIdZ (2131231070), so every value here is
	 * distinct.
	 */
	public static int drawableIdA = 2131230763;
	public static int drawableIdB = 2131230854;
	public static int drawableIdC = 2131230906;
	public static int drawableIdD = 2131230963;
	public static int drawableIdE = 2131230966;
	public static int drawableIdF = 2131230967;
	public static int drawableIdG = 2131230969;
	public static int drawableIdH = 2131230970;
	public static int drawableIdI = 2131230994;
	public static int drawableIdJ = 2131230996;
	public static int drawableIdK = 2131231002;
	public static int drawableIdL = 2131231017;
	public static int drawableIdM = 2131231018;
	public static int drawableIdN = 2131231028;
	public static int drawableIdO = 2131231029;
	public static int drawableIdP = 2131231030;
	public static int drawableIdQ = 2131231031;
	public static int drawableIdR = 2131231032;
	public static int drawableIdS = 2131231033;
	public static int drawableIdT = 2131231040;
	public static int drawableIdU = 2131231051;
	public static int drawableIdV = 2131231066;
	public static int drawableIdW = 2131231067;
	public static int drawableIdX = 2131231068;
	public static int drawableIdY = 2131231069;
	public static int drawableIdZ = 2131231070;
}
