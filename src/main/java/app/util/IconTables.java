/*
 * Two parallel eight-entry tables in which iconSizes[i] holds a size number for the drawable at
 * iconIds[i], so any entry added, removed or moved must change in both.
 */
package app.util;

import app.res.DrawableResIds;

public abstract class IconTables
{
    /**
     * Index 6 holds miniIcon_10 and index 7 holds miniIcon_6, so indexes do not follow the name
     * suffixes.
     */
    public static final int iconIds[] =
        {
            DrawableResIds.miniIcon_0, DrawableResIds.miniIcon_1, DrawableResIds.miniIcon_2,
            DrawableResIds.miniIcon_3, DrawableResIds.miniIcon_4, DrawableResIds.miniIcon_5,
            DrawableResIds.miniIcon_10, DrawableResIds.miniIcon_6
        };

    public static final int iconSizes[] =
        {
            0, 37, 37, 28, 28, 28, 27, 27
        };
}
