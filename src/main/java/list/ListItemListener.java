/*
 * Callbacks for a picked list item, given its id and position, and for drag start and end.
 */
package list;

import android.view.View;
import android.widget.ListView;

public interface ListItemListener {
	public void onItemPicked(int id, int position, ListView list);

	void onDragStart(View stackIcon);

	void onDragEnd(View stackIcon);
}
