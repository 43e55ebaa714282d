package app.res;

import app.R;

/**
 * Menus of the list and calendar screens.
 */
public abstract class ResourceIdGroupB
{
    public static int calendarMenu = R.menu.calendar_menu;
    public static int taskListMenu = R.menu.task_group_menu;
}
