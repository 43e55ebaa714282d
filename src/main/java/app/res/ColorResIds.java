/*
 * Holds R.color ids, not ARGB values, so each must be resolved through Resources before use as a
 * colour. The fields are non-final and could be reassigned.
 */
package app.res;

import app.R;

/**
 * Default colours of the task list.
 */
public abstract class ColorResIds
{
    public static int alarm_past_text_color = R.color.alarm_past_text_color;
    public static int task_completed_text_color = R.color.task_completed_text_color;
    public static int task_pastdue_text_color = R.color.task_pastdue_text_color;
    public static int task_pastdue_today_text_color = R.color.task_pastdue_today_text_color;
    public static int task_started_text_color = R.color.task_started_text_color;
    public static int task_today_text_color = R.color.task_today_text_color;
    public static int text_color = R.color.text_color;
}
