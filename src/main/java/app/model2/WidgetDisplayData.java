/*
 * Holds one widget's display settings and moves them to and from the app's shared preferences.
 * These cover the label, visibility flags, row style, colors, font sizes and date format. Each key
 * is a fixed base name with keySuffix appended. Field initializers act as defaults until
 * loadFilterPrefs reads stored values; storeFilterPrefs writes them back, deleteFilterPrefs
 * removes them, and each commits one editor synchronously. applyColorTheme overwrites the color
 * fields from resources, and loadFilterPrefs calls it last when the stored theme is positive, so a
 * theme replaces individually stored colors. setRowStyle ties the row style to the optional detail
 * flags, and getLineCount and getMaxLines derive line counts from the style.
 */
package app.model2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import app.res.PrimaryResourceIds;
import app.res.StringResIds;
import app.util.PrefUtils;

import app.prefs.AppPreferences;

public class WidgetDisplayData {

    /**
     * Appended to every preference key so several widgets keep separate settings; the empty
     * default gives the bare base names.
     */
    public String keySuffix = "";
    public String labelText = "Tasks";
    public boolean showDueDate = true;
    public boolean showPriority = true;
    public boolean showContact = false;
    public boolean showLocation = false;
    public boolean showNotes = false;
    public boolean showOpenTasklistIcon = true;
    public boolean showOpenCalendarIcon = true;
    /**
     * True only on API level 31 (S) or later; loadFilterPrefs uses the same test as its fallback.
     */
    public boolean showSettingsIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    public boolean showAddTaskIcon = true;
    public boolean showRefreshIcon = false;

    /**
     * Read and stored under widget_clicked_action, with 2 as the load fallback as well.
     */
    public int clickedAction = 2;
    /**
     * The field starts at 1, but loadFilterPrefs falls back to 0 when nothing is stored, and 0
     * skips applyColorTheme so the loaded colors stay as they are.
     */
    public int colorTheme = 1;  // 1: dark, 2: light, 3: black
    /**
     * setRowStyle handles 0 to 5 and turns any other value into 0.
     */
    public int rowStyle = 0;
    /**
     * Used as an ARGB color, because createBackgroundBitmap writes it as the single pixel of an
     * ARGB_8888 bitmap.
     */
    public int backgroundColor = 0x99000000;
    public int toolbarIconColor = -1;
    public int textColor = -1;
    public int completedTextColor = -8421505;
    public int todayTextColor = -6699009;
    public int pastDueTextColor = -35981;
    public int overdueTodayTextColor = -5137191;
    public int alarmPastTextColor = -23706;
    public int startedTextColor = -6699009;
    public float widgetTitleFontSize = 22f;
    public float titleFontSize = 15f;
    public float defaultFontSize = 15f;
    public float dueDateFontSize = 15f;
    public boolean hideSubTasks = true;

    public String dateFormat = "MMM d";


    /**
     * A null key leaves keySuffix empty, so this instance reads and writes the bare base key
     * names.
     */
    public WidgetDisplayData(String key) {
        if (key != null) {
            keySuffix = key;
        }
    }

    /**
     * Character.toChars gives one char for a BMP code point and a surrogate pair otherwise, so the
     * string has length 1 or 2.
     */
    private String codePointToString(int i) {
        char[] charPair = Character.toChars(i);
        return new String(charPair);
    }

    /** Delete the Preferences keys for this widget. */
    public void deleteFilterPrefs(Context context) {
        // Every removal goes into this one editor and is applied by the single commit at the end.
        SharedPreferences.Editor appSettings = AppPreferences.getPreferences(context).edit();
        appSettings.remove("widget_label_pref" + keySuffix);
        appSettings.remove("show_DueDate_Pref" + keySuffix);            // Boolean
        appSettings.remove("show_priority_pref" + keySuffix);           // Boolean
        appSettings.remove("w_show_contact" + keySuffix);
        appSettings.remove("w_show_location" + keySuffix);
        appSettings.remove("w_show_notes" + keySuffix);
        appSettings.remove("show_open_tasklist_icon_pref" + keySuffix); // Boolean
        appSettings.remove("show_open_calendar_icon_pref" + keySuffix); // Boolean
        appSettings.remove("show_settings_icon_pref" + keySuffix);      // Boolean
        appSettings.remove("show_add_task_icon_pref" + keySuffix);      // Boolean
        appSettings.remove("show_refresh_icon_pref" + keySuffix);       // Boolean

        appSettings.remove("widget_clicked_action" + keySuffix);    // int
        appSettings.remove("w_widget_color_theme" + keySuffix);     // int
        appSettings.remove("w_task_row_style" + keySuffix);         // int
        appSettings.remove("tasklist_background_color_pref" + keySuffix);
        appSettings.remove("toolbar_icon_color_pref" + keySuffix);

        appSettings.remove("tasklist_text_color_pref" + keySuffix);
        appSettings.remove("tasklist_completed_task_text_color_pref" + keySuffix);
        appSettings.remove("tasklist_today_text_color_pref" + keySuffix);
        appSettings.remove("tasklist_pastdue_text_color_pref" + keySuffix);
        appSettings.remove("tasklist_overdue_today_text_color_pref" + keySuffix);
        appSettings.remove("tasklist_alarm_past_text_color_pref" + keySuffix);
        appSettings.remove("tasklist_started_text_color_pref" + keySuffix);
        appSettings.remove("widget_title_font_size" + keySuffix);   // float
        appSettings.remove("title_font_size" + keySuffix);          // float
        appSettings.remove("w_default_font_size" + keySuffix);      // float
        appSettings.remove("duedate_font_size" + keySuffix);        // float
        appSettings.remove("widget_date_format" + keySuffix);
        appSettings.remove("w_hide_sub_tasks_pref" + keySuffix);
        // loadFilterPrefs and storeFilterPrefs in this class never touch these last three keys.
        appSettings.remove("black_Background_Pref" + keySuffix);
        appSettings.remove("show_tool_bar_Pref" + keySuffix);
        appSettings.remove("widget_frame_type_pref" + keySuffix);
        // commit writes synchronously and returns false on failure; a failure is only logged and
        // is not reported to the caller.
        if (!appSettings.commit()) {
            Log.e("WidgetDisplayData", "deleteFilterPrefs: ERROR Preference delete failed!");
        }
    }

    public Bitmap createBackgroundBitmap() {
        // Reflects the current field value, so call it after loadFilterPrefs or applyColorTheme to
        // get the loaded or themed background.
        Bitmap bitmap = Bitmap.createBitmap(new int[]{backgroundColor}, 1, 1, Bitmap.Config.ARGB_8888);
        return bitmap;
    }

    /**
     * Styles 3 and 5 count three lines; every other value, including style 1 and unknown styles,
     * counts one.
     */
    public int getLineCount() {
        int numTaskLines = 1;
        if (rowStyle == 3 || rowStyle == 5) {
            numTaskLines = 3;
        }
        return numTaskLines;
    }

    /** Row styles 1, 3 and 5 allow two lines, all others one. */
    public int getMaxLines() {
        // Unlike getLineCount, style 1 gets two here, and styles 3 and 5 get two instead of three.
        int maxTaskLines;
        if (rowStyle == 1 || rowStyle == 3 || rowStyle == 5) {
            maxTaskLines = 2;
        }
        else {
            maxTaskLines = 1;
        }
        return maxTaskLines;
    }

    /** Get current widget Settings. */
    public void loadFilterPrefs(Context context) {
        // Each read falls back when its key is absent. Order matters for the chained font sizes
        // and for the theme step at the end.
        SharedPreferences appSettings = AppPreferences.getPreferences(context);
        // The fallback label is the character for code point 0x2714 followed by a localized string
        // resource, not the field's initial "Tasks".
        labelText = PrefUtils.readStringPref(appSettings, "widget_label_pref" + keySuffix,
                codePointToString(0x2714) + context.getString(PrimaryResourceIds.resIdZ2));
        showDueDate = PrefUtils.readBooleanPref(appSettings, "show_DueDate_Pref" + keySuffix, true);
        showPriority = PrefUtils.readBooleanPref(appSettings, "show_priority_pref" + keySuffix, true);
        showContact = PrefUtils.readBooleanPref(appSettings, "w_show_contact" + keySuffix, false);
        showLocation = PrefUtils.readBooleanPref(appSettings, "w_show_location" + keySuffix, false);
        showNotes = PrefUtils.readBooleanPref(appSettings, "w_show_notes" + keySuffix, false);
        showOpenTasklistIcon = PrefUtils.readBooleanPref(appSettings,
                "show_open_tasklist_icon_pref" + keySuffix, true);
        showOpenCalendarIcon = PrefUtils.readBooleanPref(appSettings,
                "show_open_calendar_icon_pref" + keySuffix, true);
        showSettingsIcon = PrefUtils.readBooleanPref(appSettings,
                "show_settings_icon_pref" + keySuffix, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S);
        showAddTaskIcon = PrefUtils.readBooleanPref(appSettings,
                "show_add_task_icon_pref" + keySuffix, true);
        showRefreshIcon = PrefUtils.readBooleanPref(appSettings,
                "show_refresh_icon_pref" + keySuffix, false);
        hideSubTasks = PrefUtils.readBooleanPref(appSettings, "w_hide_sub_tasks_pref" + keySuffix, true);
        clickedAction = PrefUtils.readIntPref(appSettings,
                "widget_clicked_action" + keySuffix, 2);
        // A fallback of 0 means no theme, which keeps the separately stored or resource colors
        // below.
        colorTheme = PrefUtils.readIntPref(appSettings, "w_widget_color_theme" + keySuffix, 0);
        rowStyle = PrefUtils.readIntPref(appSettings, "w_task_row_style" + keySuffix, 0);
        backgroundColor = PrefUtils.readIntPref(appSettings,
                "tasklist_background_color_pref" + keySuffix, 0x99000000);
        // The color fallbacks come from resources on each load, so they follow the current
        // resource configuration rather than the field initializers.
        toolbarIconColor = PrefUtils.readIntPref(appSettings, "toolbar_icon_color_pref" + keySuffix,
                context.getResources().getColor(StringResIds.stringIdUpperI));
        textColor = PrefUtils.readIntPref(appSettings, "tasklist_text_color_pref" + keySuffix,
                context.getResources().getColor(StringResIds.stringIdUpperI));
        completedTextColor = PrefUtils.readIntPref(appSettings,
                "tasklist_completed_task_text_color_pref" + keySuffix,
                context.getResources().getColor(StringResIds.stringIdS));
        todayTextColor = PrefUtils.readIntPref(appSettings,
                "tasklist_today_text_color_pref" + keySuffix,
                context.getResources().getColor(StringResIds.stringIdM));
        pastDueTextColor = PrefUtils.readIntPref(appSettings,
                "tasklist_pastdue_text_color_pref" + keySuffix,
                context.getResources().getColor(StringResIds.stringIdUpperH));
        overdueTodayTextColor = PrefUtils.readIntPref(appSettings,
                "tasklist_overdue_today_text_color_pref" + keySuffix,
                context.getResources().getColor(StringResIds.stringIdUpperE));
        alarmPastTextColor = PrefUtils.readIntPref(appSettings,
                "tasklist_alarm_past_text_color_pref" + keySuffix,
                context.getResources().getColor(StringResIds.stringIdUpperC));
        startedTextColor = PrefUtils.readIntPref(appSettings,
                "tasklist_started_text_color_pref" + keySuffix,
                context.getResources().getColor(StringResIds.stringIdZ));
        // widgetTitleFontSize has its own fallback of 22 and is not part of the chain below.
        widgetTitleFontSize = PrefUtils.readFloatPref(appSettings,
                "widget_title_font_size" + keySuffix, 22);
        titleFontSize = PrefUtils.readFloatPref(appSettings,
                "title_font_size" + keySuffix, 15);
        // When unstored, dueDateFontSize falls back to titleFontSize, and defaultFontSize falls
        // back to dueDateFontSize. For example, a stored title size of 18 with nothing else stored
        // gives 18 for all three. These reads must stay in this order.
        dueDateFontSize = PrefUtils.readFloatPref(appSettings,
                "duedate_font_size" + keySuffix, titleFontSize);
        defaultFontSize = PrefUtils.readFloatPref(appSettings,
                "w_default_font_size" + keySuffix, dueDateFontSize);
        dateFormat = PrefUtils.readStringPref(appSettings, "widget_date_format" + keySuffix,
                "MMM d");

        // A positive stored theme overwrites every color just loaded, including custom colors
        // stored for this widget. A stored 7 counts as dark and leaves colorTheme at 1.
        if (colorTheme > 0) {
            applyColorTheme(context.getResources(), colorTheme);
        }
    }

    /** Sets the widget colors of a theme (2: light, 3: black, any other: dark). Nothing is stored. */
    public void applyColorTheme(Resources resources, int theme) {
        // Themes 2 and 3 keep their numbers, and the default branch turns any other value,
        // negatives included, into 1. The dark and black branches use the same resource colors and
        // differ only in backgroundColor.
        switch (theme) {
            case 2: // Light
                colorTheme = 2;
                backgroundColor = 0xBBFFFFFF;
                toolbarIconColor = resources.getColor(StringResIds.stringIdK);
                textColor = resources.getColor(StringResIds.stringIdK);
                completedTextColor = resources.getColor(StringResIds.stringIdS);
                pastDueTextColor = resources.getColor(StringResIds.stringIdUpperF);
                overdueTodayTextColor = resources.getColor(StringResIds.stringIdUpperD);
                todayTextColor = resources.getColor(StringResIds.stringIdL);
                alarmPastTextColor = resources.getColor(StringResIds.stringIdUpperB);
                startedTextColor = resources.getColor(StringResIds.stringIdX);
                break;
            case 3: // Black
                colorTheme = 3;
                backgroundColor = 0x44000000;
                toolbarIconColor = resources.getColor(StringResIds.stringIdUpperI);
                textColor = resources.getColor(StringResIds.stringIdUpperI);
                completedTextColor = resources.getColor(StringResIds.stringIdS);
                pastDueTextColor = resources.getColor(StringResIds.stringIdUpperH);
                overdueTodayTextColor = resources.getColor(StringResIds.stringIdUpperE);
                todayTextColor = resources.getColor(StringResIds.stringIdM);
                alarmPastTextColor = resources.getColor(StringResIds.stringIdUpperC);
                startedTextColor = resources.getColor(StringResIds.stringIdZ);
                break;
            default: // Dark
                colorTheme = 1;
                backgroundColor = 0x99000000;
                toolbarIconColor = resources.getColor(StringResIds.stringIdUpperI);
                textColor = resources.getColor(StringResIds.stringIdUpperI);
                completedTextColor = resources.getColor(StringResIds.stringIdS);
                pastDueTextColor = resources.getColor(StringResIds.stringIdUpperH);
                overdueTodayTextColor = resources.getColor(StringResIds.stringIdUpperE);
                todayTextColor = resources.getColor(StringResIds.stringIdM);
                alarmPastTextColor = resources.getColor(StringResIds.stringIdUpperC);
                startedTextColor = resources.getColor(StringResIds.stringIdZ);
                break;
        }
    }

    /**
     * Changes the three row font sizes and leaves widgetTitleFontSize unchanged; nothing is
     * persisted until storeFilterPrefs.
     */
    public void setFontSize(float newSize) {
        titleFontSize = newSize;
        defaultFontSize = newSize;
        dueDateFontSize = newSize;
    }

    /** Set task row style of single or multiple lines. */
    public void setRowStyle(int newStyle) {
        Log.d("WidgetDisplayData", "setRowStyle:" + newStyle);
        // Passing the current style returns without touching the flags, so flags changed directly
        // since the last style change keep their values.
        if (newStyle == rowStyle) {
            Log.w("WidgetDisplayData", "setRowStyle: style already set to that value, now action taken.");
        } else {
            // Each style fixes all three detail flags: 0 and 1 show none, 2 and 3 show only notes,
            // and 4 and 5 show contact, location and notes. Any other value, for example 9,
            // becomes style 0.
            switch (newStyle) {
                case 1:
                    rowStyle = 1;
                    showContact = false;
                    showLocation = false;
                    showNotes = false;
                    break;
                case 2:
                    rowStyle = 2;
                    showContact = false;
                    showLocation = false;
                    showNotes = true;
                    break;
                case 3:
                    rowStyle = 3;
                    showContact = false;
                    showLocation = false;
                    showNotes = true;
                    break;
                case 4:
                    rowStyle = 4;
                    showContact = true;
                    showLocation = true;
                    showNotes = true;
                    break;
                case 5:
                    rowStyle = 5;
                    showContact = true;
                    showLocation = true;
                    showNotes = true;
                    break;
                default:
                    rowStyle = 0;
                    showContact = false;
                    showLocation = false;
                    showNotes = false;
                    break;
            }
        }
    }

    /** Set current Settings in Preferences. */
    public void storeFilterPrefs(Context context) {
        // Writes under the same keys that loadFilterPrefs reads, so a later load restores these
        // values. Because colorTheme is stored too, a positive theme will again override the
        // stored colors on that load.
        SharedPreferences.Editor appSettings = AppPreferences.getPreferences(context).edit();
        appSettings.putString("widget_label_pref" + keySuffix, labelText);
        appSettings.putBoolean("show_DueDate_Pref" + keySuffix, showDueDate);
        appSettings.putBoolean("show_priority_pref" + keySuffix, showPriority);
        appSettings.putBoolean("w_show_contact" + keySuffix, showContact);
        appSettings.putBoolean("w_show_location" + keySuffix, showLocation);
        appSettings.putBoolean("w_show_notes" + keySuffix, showNotes);
        appSettings.putBoolean("show_open_tasklist_icon_pref" + keySuffix, showOpenTasklistIcon);
        appSettings.putBoolean("show_open_calendar_icon_pref" + keySuffix, showOpenCalendarIcon);
        appSettings.putBoolean("show_settings_icon_pref" + keySuffix, showSettingsIcon);
        appSettings.putBoolean("show_add_task_icon_pref" + keySuffix, showAddTaskIcon);
        appSettings.putBoolean("show_refresh_icon_pref" + keySuffix, showRefreshIcon);
        appSettings.putBoolean("w_hide_sub_tasks_pref" + keySuffix, hideSubTasks);
        appSettings.putInt("widget_clicked_action" + keySuffix, clickedAction);
        appSettings.putInt("w_widget_color_theme" + keySuffix, colorTheme);
        appSettings.putInt("w_task_row_style" + keySuffix, rowStyle);
        appSettings.putInt("tasklist_background_color_pref" + keySuffix, backgroundColor);
        appSettings.putInt("toolbar_icon_color_pref" + keySuffix, toolbarIconColor);
        appSettings.putInt("tasklist_text_color_pref" + keySuffix, textColor);
        appSettings.putInt("tasklist_completed_task_text_color_pref" + keySuffix, completedTextColor);
        appSettings.putInt("tasklist_today_text_color_pref" + keySuffix, todayTextColor);
        appSettings.putInt("tasklist_pastdue_text_color_pref" + keySuffix, pastDueTextColor);
        appSettings.putInt("tasklist_overdue_today_text_color_pref" + keySuffix, overdueTodayTextColor);
        appSettings.putInt("tasklist_alarm_past_text_color_pref" + keySuffix, alarmPastTextColor);
        appSettings.putInt("tasklist_started_text_color_pref" + keySuffix, startedTextColor);
        appSettings.putFloat("widget_title_font_size" + keySuffix, widgetTitleFontSize);
        appSettings.putFloat("title_font_size" + keySuffix, titleFontSize);
        appSettings.putFloat("w_default_font_size" + keySuffix, defaultFontSize);
        appSettings.putFloat("duedate_font_size" + keySuffix, dueDateFontSize);
        appSettings.putString("widget_date_format" + keySuffix, dateFormat);
        // As with deleteFilterPrefs, a failed synchronous commit is logged and otherwise ignored.
        if (!appSettings.commit()) {
            Log.e("WidgetDisplayData", "storeFilterPrefs: ERROR Preference update failed!");
        }
    }

}
