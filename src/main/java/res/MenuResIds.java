/*
 * Exposes the search and task viewer toolbar menu resource ids as static fields.
 */
package res;

import app.R;

/**
 * Menu resources.
 */
public abstract class MenuResIds
{
    public static int searchMenu = R.menu.search_menu;
    public static int task_viewer_toolbar = R.menu.task_viewer_toolbar;
}
