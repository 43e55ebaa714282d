package app.res;

/**
 * Public, non-final ints. Any class can reassign them, and none can serve as a switch case label.
 */
public abstract class StringResIds {

	/**
	 * This upper-case group runs from 2131100465 to 2131100520 in letter order. It lies entirely
	 * above the lower-case group, whose largest value is stringIdZ (2131099831).
	 */
	public static int stringIdUpperA = 2131100465;
	public static int stringIdUpperB = 2131100466;
	public static int stringIdUpperC = 2131100467;
	public static int stringIdUpperD = 2131100483;
	public static int stringIdUpperE = 2131100484;
	public static int stringIdUpperF = 2131100485;
	public static int stringIdUpperG = 2131100486;
	public static int stringIdUpperH = 2131100487;
	public static int stringIdUpperI = 2131100505;
	public static int stringIdUpperJ = 2131100507;
	public static int stringIdUpperK = 2131100516;
	public static int stringIdUpperL = 2131100518;
	public static int stringIdUpperM = 2131100520;

	/**
	 * Ascending from stringIdA to stringIdZ. stringIdA (2131099651) is the smallest value in the
	 * class, and no two fields share a value.
	 */
	public static int stringIdA = 2131099651;
	public static int stringIdB = 2131099652;
	public static int stringIdC = 2131099653;
	public static int stringIdD = 2131099658;
	public static int stringIdE = 2131099661;
	public static int stringIdF = 2131099663;
	public static int stringIdG = 2131099665;
	public static int stringIdH = 2131099667;
	public static int stringIdI = 2131099669;
	public static int stringIdJ = 2131099671;
	public static int stringIdK = 2131099707;
	public static int stringIdL = 2131099718;
	public static int stringIdM = 2131099724;
	public static int stringIdN = 2131099725;
	public static int stringIdO = 2131099726;
	public static int stringIdP = 2131099744;
	public static int stringIdQ = 2131099745;
	public static int stringIdR = 2131099821;
	public static int stringIdS = 2131099823;
	public static int stringIdT = 2131099825;
	public static int stringIdU = 2131099826;
	public static int stringIdV = 2131099827;
	public static int stringIdW = 2131099828;
	public static int stringIdX = 2131099829;
	public static int stringIdY = 2131099830;
	public static int stringIdZ = 2131099831;
}
