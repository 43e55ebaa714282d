/*
 * Holds integer resource identifiers as static fields of an abstract class that is never
 * instantiated, so callers read them as LayoutIds.name. The first block sets each value from a hex
 * literal equal to the number in its name. The second block copies values from R.layout when the
 * class is first initialized. No field is final, so each read fetches the field's current value at
 * runtime, and any code can reassign it. No code here links the two blocks.
 */
package app.res;

import app.R;

/** Generated resource identifiers of resource type 0x0c. */
public abstract class LayoutIds {
    /**
     * Each literal packs the package byte 0x7f into the top eight bits and the type byte 0x0c into
     * the next eight, leaving the entry index in the low sixteen bits: 0x7f0c001c is package 0x7f,
     * type 0x0c, entry 0x001c, which is 28.
     */
    public static int layout_7f0c001c = 0x7f0c001c;
    /**
     * Entries skip numbers, here from 0x001c straight to 0x0024, so the list cannot be walked by
     * adding one to the previous id.
     */
    public static int layout_7f0c0024 = 0x7f0c0024;
    public static int layout_7f0c0026 = 0x7f0c0026;
    public static int layout_7f0c0027 = 0x7f0c0027;
    public static int layout_7f0c0028 = 0x7f0c0028;
    public static int layout_7f0c0031 = 0x7f0c0031;
    public static int layout_7f0c0033 = 0x7f0c0033;
    public static int layout_7f0c0034 = 0x7f0c0034;
    public static int layout_7f0c0036 = 0x7f0c0036;
    public static int layout_7f0c0037 = 0x7f0c0037;
    public static int layout_7f0c0047 = 0x7f0c0047;
    public static int layout_7f0c0049 = 0x7f0c0049;
    public static int layout_7f0c004a = 0x7f0c004a;
    public static int layout_7f0c004b = 0x7f0c004b;
    public static int layout_7f0c004d = 0x7f0c004d;
    public static int layout_7f0c004e = 0x7f0c004e;
    public static int layout_7f0c004f = 0x7f0c004f;
    public static int layout_7f0c0051 = 0x7f0c0051;
    public static int layout_7f0c0052 = 0x7f0c0052;
    public static int layout_7f0c0053 = 0x7f0c0053;
    public static int layout_7f0c0067 = 0x7f0c0067;
    public static int layout_7f0c0088 = 0x7f0c0088;
    public static int layout_7f0c0089 = 0x7f0c0089;
    public static int layout_7f0c008a = 0x7f0c008a;
    public static int layout_7f0c008e = 0x7f0c008e;
    public static int layout_7f0c008f = 0x7f0c008f;
    public static int layout_7f0c00a4 = 0x7f0c00a4;
    public static int layout_7f0c00a5 = 0x7f0c00a5;
    public static int layout_7f0c00a7 = 0x7f0c00a7;
    public static int layout_7f0c00a8 = 0x7f0c00a8;
    public static int layout_7f0c00ac = 0x7f0c00ac;
    public static int layout_7f0c00ae = 0x7f0c00ae;
    public static int layout_7f0c00af = 0x7f0c00af;
    public static int layout_7f0c00b2 = 0x7f0c00b2;
    public static int layout_7f0c00b3 = 0x7f0c00b3;
    public static int layout_7f0c00b4 = 0x7f0c00b4;
    public static int layout_7f0c00b5 = 0x7f0c00b5;
    public static int layout_7f0c00b6 = 0x7f0c00b6;
    public static int layout_7f0c00b7 = 0x7f0c00b7;
    public static int layout_7f0c00b8 = 0x7f0c00b8;
    public static int layout_7f0c00ba = 0x7f0c00ba;
    public static int layout_7f0c00bb = 0x7f0c00bb;
    public static int layout_7f0c00bc = 0x7f0c00bc;
    public static int layout_7f0c00bd = 0x7f0c00bd;
    public static int layout_7f0c00be = 0x7f0c00be;
    public static int layout_7f0c00bf = 0x7f0c00bf;
    public static int layout_7f0c00c0 = 0x7f0c00c0;
    public static int layout_7f0c00c1 = 0x7f0c00c1;
    /**
     * This is the last literal entry; its entry index 0x00c3 is 195, the highest listed.
     */
    public static int layout_7f0c00c3 = 0x7f0c00c3;

	/**
	 * From here on each value comes from the generated R.layout class and is read in textual order
	 * during class initialization. Because these fields are not final, they cannot serve as case
	 * labels in a switch statement.
	 */
	public static int alarmNotificationBigLayout = R.layout.alarm_notification_big_layout;
	public static int alarmNotificationLayout = R.layout.alarm_notification_layout;
	public static int app_widget_configuration = R.layout.app_widget_configuration;
	public static int calendarFragment = R.layout.calendar_fragment;
	public static int colorPickerLayout = R.layout.color_picker_layout;
	public static int datePickerFirstStyle = R.layout.date_picker_first_style;
	public static int datePickerSecondStyle = R.layout.date_picker_second_style;
	public static int defaultLayout = R.layout.default_layout;
	public static int durationLayout = R.layout.duration_layout;
	public static int expandableTaskList = R.layout.expandable_task_list;
	public static int fragment_task_viewer = R.layout.fragment_task_viewer;
	public static int fragment_task_viewer_split = R.layout.fragment_task_viewer_split;
	public static int import_picker_dialog = R.layout.import_picker_dialog;
	/**
	 * The field name and the layout name differ: itemLayout takes widget_item.
	 */
	public static int itemLayout = R.layout.widget_item;
	public static int layoutExportOptions = R.layout.layout_export_options;
	public static int layoutFontPicker = R.layout.layout_font_picker;
	public static int layoutIdA = R.layout.layout_id_a;
	public static int layoutIdB = R.layout.layout_id_b;
	public static int layoutIdX = R.layout.layout_id_x;
	public static int layoutListItem = R.layout.layout_list_item;
	public static int layoutReorderList = R.layout.layout_reorder_list;
	public static int list_item_multiple_choice = R.layout.list_item_multiple_choice;
	public static int list_view_picker_dialog = R.layout.list_view_picker_dialog;
	public static int main_layout = R.layout.main_layout;
	public static int message_dialog = R.layout.message_dialog;
	public static int picker_list_item = R.layout.picker_list_item;
	public static int prompt_dialog = R.layout.prompt_dialog;
	public static int prompt_with_spinner_dialog = R.layout.prompt_with_spinner_dialog;
	public static int repeatTaskPicker = R.layout.repeat_task_picker;
	public static int searchFragment = R.layout.search_fragment;
	public static int seekBarPicker = R.layout.seek_bar_picker;
	public static int task_child_item = R.layout.task_child_item;
	public static int task_group_item = R.layout.task_group_item;
	/**
	 * task_list_item and taskListItem below point at different layouts; taskListItem takes
	 * task_picker_item.
	 */
	public static int task_list_item = R.layout.task_list_item;
	public static int taskListItem = R.layout.task_picker_item;
	public static int taskListWidget = R.layout.task_list_widget;
	public static int taskPicker = R.layout.task_picker;
	public static int timeAndDatePickerDialog = R.layout.time_and_date_picker_dialog;
	public static int timePickerFirstStyle = R.layout.time_picker_first_style;
	public static int timePickerSecondStyle = R.layout.time_picker_second_style;
	/**
	 * A new entry here needs a matching field in R.layout, or this class will not compile.
	 */
	public static int twoButtonMessageDialog = R.layout.two_button_message_dialog;
}
