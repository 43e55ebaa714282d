/*
 * Holds layout resource ids under several alias names for list and spinner adapters; the six
 * fields point at only two layouts, single_choice_item and list_item.
 */
package res;

import app.R;

/**
 * Item layouts for list and spinner adapters.
 */
public abstract class ListItemRes
{
    public static int itemLayout = R.layout.single_choice_item;
    public static int list_item = R.layout.list_item;
    public static int listItemLayout = R.layout.list_item;
    public static int listItemT = R.layout.list_item;
    public static int single_choice_item = R.layout.single_choice_item;
    public static int singleChoiceItem = R.layout.single_choice_item;
}
