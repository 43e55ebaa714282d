/*
 * Exposes drawable identifiers as public static int fields: 32 fixed literals in ascending order,
 * then fields copied from R.drawable when the class initializes. There are no methods, so callers
 * read the fields directly. Being non-final, the fields are not constant expressions, so they
 * cannot serve as switch case labels. Any assignment to one changes the value that every later
 * reader sees.
 */
package app.res;

import app.R;

public abstract class DrawableResIds {
	/**
	 * The upper-case block continues above the lower-case one: drawableIdUpperA = drawableIdZ + 2
	 * = 2131231070 + 2 = 2131231072, and the block rises to drawableIdUpperF at 2131231086.
	 */
	public static int drawableIdUpperA = 2131231072;
	public static int drawableIdUpperB = 2131231073;
	public static int drawableIdUpperC = 2131231076;
	public static int drawableIdUpperD = 2131231083;
	public static int drawableIdUpperE = 2131231085;
	public static int drawableIdUpperF = 2131231086;

	/**
	 * Values ascend from A to Z, so no two literals repeat. The widest step is from A to B,
	 * 2131230763 + 91 = 2131230854, while N through S and V through Z are runs of consecutive
	 * values.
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

	/**
	 * Each field below copies an R.drawable int once, at class initialization; the int is copied,
	 * so reassigning a field here leaves R unchanged.
	 */
	public static int closeIcon = R.drawable.close_icon;
	public static int dateTimeIcon = R.drawable.date_time_icon;
	public static int dialogIcon = R.drawable.dialog_icon;
	public static int dirIcon = R.drawable.dir_icon;
	public static int durationIcon = R.drawable.duration_icon;
	public static int filter_icon = R.drawable.filter_icon;
	public static int group_collapsed = R.drawable.group_collapsed;
	public static int group_expanded = R.drawable.group_expanded;
	public static int ic_import = R.drawable.ic_import;
	public static int ic_list_picker = R.drawable.ic_list_picker;
	public static int iconExportMode1 = R.drawable.icon_export_mode1;
	public static int iconExportMode2 = R.drawable.icon_export_mode2;
	public static int iconExportMode3 = R.drawable.icon_export_mode3;
	public static int iconFont = R.drawable.icon_font;
	public static int iconReorder = R.drawable.icon_reorder;
	/**
	 * The mini icons cover suffixes 0 to 6 plus 10, with no 7, 8 or 9, so a mapping from every
	 * index 0 to 10 onto these fields has gaps.
	 */
	public static int miniIcon_0 = R.drawable.mini_icon_0;
	public static int miniIcon_1 = R.drawable.mini_icon_1;
	public static int miniIcon_10 = R.drawable.mini_icon_10;
	public static int miniIcon_2 = R.drawable.mini_icon_2;
	public static int miniIcon_3 = R.drawable.mini_icon_3;
	public static int miniIcon_4 = R.drawable.mini_icon_4;
	public static int miniIcon_5 = R.drawable.mini_icon_5;
	public static int miniIcon_6 = R.drawable.mini_icon_6;
	public static int popupBackground = R.drawable.popup_background;
	/**
	 * The priority fields run from 1 to 5, each copied from its own R entry, and there is no
	 * priority 0 field.
	 */
	public static int priority1Icon = R.drawable.priority1_icon;
	public static int priority2Icon = R.drawable.priority2_icon;
	public static int priority3Icon = R.drawable.priority3_icon;
	public static int priority4Icon = R.drawable.priority4_icon;
	public static int priority5Icon = R.drawable.priority5_icon;
	public static int repeatIcon = R.drawable.repeat_icon;
	public static int serviceNotificationIcon = R.drawable.service_notification_icon;
	public static int shortcut_icon = R.drawable.shortcut_icon;
	public static int sort_order_icon = R.drawable.sort_order_icon;
	public static int task_viewer_icon = R.drawable.task_viewer_icon;
}
