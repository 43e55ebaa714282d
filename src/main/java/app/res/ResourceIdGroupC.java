/*
 * Resource ids for a mipmap and two drawables, copied from R at class load.
 */
package app.res;

import app.R;

/**
 * Application title and icons.
 */
public abstract class ResourceIdGroupC
{
    public static int appTitle = R.mipmap.app_icon;
    public static int largeIconId = R.drawable.large_icon_id;
    public static int resourceIdA = R.drawable.resource_id_a;
}
