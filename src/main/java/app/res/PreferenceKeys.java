/*
 * Groups preference key strings into static arrays by kind (general, display, color, snooze, hour
 * format), plus three empty arrays that serve as tag-name lists. The arrays are package-private,
 * so only code in app.res can reach them. Nothing here reads or writes a preference. The array
 * references are final but their elements are not, so a store into any slot changes that slot for
 * every reader.
 */
package app.res;

public abstract class PreferenceKeys {
	/**
	 * The strings follow no single pattern: some end in _pref, some begin with pref_, and some
	 * have neither, such as title_font. No key can therefore be derived by adding or stripping an
	 * affix.
	 */
	static final String[] generalPreferenceKeys = { "addition_text_font", "addition_text_font_size", "alarm_notification_type", "alarm_ringtone",
			"backup_interval_pref", "character_encoding", "date_format", "date_picker_view_type_pref", "time_picker_view_type_pref",
			"default_alarm_pref", "default_category_pref", "default_contact_pref", "default_location_pref", "default_priority_pref",
			"default_repeating_task_pref", "default_time_pref", "default_total_work_pref", "due_date_default_offset_pref",
			"default_status_pref", "default_goal_pref", "default_context_pref", "duedate_font", "duedate_font_size",
			"external_storage_path", "general_theme_pref", "note_maxlines", "priority_system_pref", "start_date_default_offset_pref",
			"theme_color_pref", "theme_style_pref", "title_font", "title_font_size",
			"quiet_time_start_time_pref", "quiet_time_end_time_pref", "language_pref", "tasklist_checkbox_pref",
			"pref_fld_name_title", "pref_fld_name_status", "pref_fld_name_start_date", "pref_fld_name_due_date",
			"pref_fld_name_completion_date", "pref_fld_name_priority", "pref_fld_name_goal", "pref_fld_name_category",
			"pref_fld_name_context", "pref_fld_name_tags", "pref_fld_name_location", "pref_fld_name_contact",
			"pref_fld_name_alarm", "pref_fld_name_repeat", "pref_fld_name_per_comp", "pref_fld_name_total_wrk",
			"pref_fld_name_actual_wrk", "pref_fld_name_note", "pref_expiration_days_comp_task", "task_view_sub_order_pref", "pref_time_zone" };

	/**
	 * 24_hour_format here and hour_format in hourFormatKeys are two separate strings in two
	 * separate arrays.
	 */
	static final String[] displayPreferenceKeys = { "24_hour_format", "alarm_led", "alarm_loop_sound", "alarm_monitor_pref",
			"alarm_vibrate", "auto_backup_name_includes_date_pref", "auto_backup_notification_pref", "auto_backup_pref",
			"cust_view_disp_title_pref", "cust_view_disp_category_pref", "cust_view_disp_priority_pref",
			"cust_view_disp_status_pref", "cust_view_perc_comp_title_pref", "cust_view_disp_total_work_pref", "cust_view_disp_act_work_pref",
			"cust_view_disp_start_date_pref", "cust_view_disp_due_date_pref", "cust_view_disp_alarm_pref", "cust_view_disp_repeat_pref",
			"cust_view_disp_tags_pref", "cust_view_disp_location_pref", "cust_view_disp_contact_pref", "cust_view_disp_note_pref",
			"cust_view_disp_goal_pref", "cust_view_disp_context_pref", "display_microphone_button_pref", "editview_fullscreen_hide_bottom_buttons",
			"editview_splitscreen_hide_bottom_buttons", "first_day_pref", "force_category_default_pref", "hide_soft_keyboard_pref",
			"open_in_edit_screen_pref", "open_with_widget_filter_pref", "quick_search_pref", "reuse_repeating_task",
			"taskviewer_splitscreen_hide_bottom_buttons", "search_filter_type_pref", "tasklist_show_due_time_and_date_pref", "tasklist_show_due_date_day_of_week_pref",
			"tasklist_show_icons", "tasklist_show_status", "tasklist_show_start_date", "tasklist_show_completion_date", "tasklist_show_category",
			"tasklist_show_location", "tasklist_show_contact", "tasklist_show_alarm_info", "tasklist_show_repeat_info",
			"tasklist_show_hours_worked", "tasklist_show_actual_hours", "tasklist_show_percent_completed", "tasklist_show_notes",
			"tasklist_custom_checkbox", "use_phoes_contact_list_pref", "quiet_time_pref", "combine_date_buttons_pref",
			"alarm_clock_alarms_pref", "notify_display_comp_btn" };

	/**
	 * This array's partner, colorTagNames, has length zero, so reading that array at any position
	 * used here throws ArrayIndexOutOfBoundsException; a reader pairing them by position has to
	 * test its length first.
	 */
	static final String[] colorPreferenceKeys = { "screen_layout_pref", "tasklist_background_color_pref", "tasklist_completed_task_text_color_pref",
			"tasklist_pastdue_text_color_pref", "tasklist_text_color_pref", "tasklist_today_text_color_pref",
			"calendar_hdr_bg_clr_pref", "calendar_hdr_txt_clr_pref", "calendar_bg_clr_pref", "calendar_txt_clr_pref",
			"calendar_today_bg_clr_pref", "calendar_weekend_txt_clr_pref", "calendar_other_month_txt_clr_pref",
			"tasklist_started_text_color_pref", "tasklist_alarm_past_text_color_pref" };

	/**
	 * A one-element array whose only valid index is 0; its partner, snoozeTagNames, has no
	 * elements at all.
	 */
	static final String[] snoozePreferenceKeys = { "snooze_time_pref" };

	/**
	 * emptyKeysE, emptyKeysG and emptyKeysH are zero-length, so loops over them run no times. They
	 * must stay declared above the tag-name fields, because Java rejects a static initializer that
	 * reads, by simple name, a field declared later in the class.
	 */
	static final String[] emptyKeysE = {};

	/**
	 * Like snoozePreferenceKeys, this is a one-element array, so position 0 is its only valid
	 * index.
	 */
	static final String[] hourFormatKeys = { "hour_format" };

	static final String[] emptyKeysG = {};

	static final String[] emptyKeysH = {};

	/**
	 * XML tag names parallel to generalPreferenceKeys, colorPreferenceKeys and snoozePreferenceKeys.
	 * Empty: those keys are written under their own names.
	 */
	static final String[] generalTagNames = emptyKeysE;
	/**
	 * colorTagNames is the same array object as emptyKeysG, not a copy; snoozeTagNames is likewise
	 * emptyKeysH, and generalTagNames is emptyKeysE.
	 */
	static final String[] colorTagNames = emptyKeysG;
	static final String[] snoozeTagNames = emptyKeysH;
}
