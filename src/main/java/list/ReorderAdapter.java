/*
 * Adapts a list of strings to a list view by filling the first text view of the first supplied
 * layout, and reorders entries in place when asked to move one. The list passed in is kept as the
 * same object, so moves change the caller's list too. moveItem does not notify observers itself.
 */
package list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public final class ReorderAdapter extends BaseAdapter implements RemoveListener, ItemMoveListener {
	private LayoutInflater inflater;
	private ArrayList items;

	private int[] itemLayouts;
	private int[] textViewIds;

	public ReorderAdapter(Context context, int[] itemLayouts, int[] textViewIds, ArrayList items) {
		initialize(context, itemLayouts, textViewIds, items);
	}

	private void initialize(Context context, int[] itemLayouts, int[] textViewIds, ArrayList items) {
		inflater = LayoutInflater.from(context);

		this.textViewIds = textViewIds;
		this.itemLayouts = itemLayouts;
		this.items = items;
	}

	/**
	 * Removes the entry first and then reinserts it, so `to` indexes the shortened list: moving 0
	 * to 2 in [a,b,c] gives [b,c] and then [b,c,a].
	 */
	public void moveItem(int from, int to) {
		String tag = (String) items.get(from);

		items.remove(from);
		items.add(to, tag);
	}

	public String getItem(int position) {
		return (String) items.get(position);
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Ids are plain positions, so an entry's id changes after a move.
	 */
	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates only when no recycled row is offered, and stores the label in the row's tag so
		// reused rows skip the lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			// Only the first layout and the first text view id are ever used.
			convertView = inflater.inflate(itemLayouts[0], null);

			holder.label = (TextView) convertView.findViewById(textViewIds[0]);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.label.setText((CharSequence) items.get(position));

		return convertView;
	}

	static class ViewHolder {
		TextView label;
	}
}
