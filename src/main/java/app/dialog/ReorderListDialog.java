/*
 * Shows a list in a drag-and-drop list view so the user can reorder the items, and returns the new
 * order through ItemsCallback. setItems copies the given items into a list of the dialog's own,
 * and onCreate wraps that list in a ReorderAdapter. The drop listener moves an entry in the
 * adapter and redraws the rows, while the drag listener changes how the dragged row looks. OK
 * builds a new list in the adapter's current order, passes it to the callback and closes the
 * dialog.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DragNDropListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.StringResIds;
import app.res.ViewResIds;
import list.ItemMoveListener;
import list.ListItemListener;
import list.RemoveListener;
import list.ReorderAdapter;

import java.util.ArrayList;

public class ReorderListDialog extends CustomDialog
{
  private DragNDropListView listView;
  /**
   * Stays null until setItems is called; onCreate replaces a null with an empty list.
   */
  ArrayList items = null;
  private ItemsCallback callback;
  private ImageButton moreButton;
  private Button okButton, cancelButton;
  /**
   * The constructor replaces both defaults with resource strings. setOkText only takes effect if
   * called before onCreate, which reads okText.
   */
  private String okText = "OK", cancelText = "Cancel";

  // Drop listener.

  private ItemMoveListener dropListener = new ItemMoveListener ()
  {
    @Override
    public void moveItem (int fromPosition, int toPosition)
    {
      ListAdapter adapter = listView.getAdapter();

      // Only a ReorderAdapter can move entries; a drop on any other adapter changes nothing.
      if (adapter instanceof ReorderAdapter)
      {
        ReorderAdapter reorderAdapter = (ReorderAdapter)adapter;

        reorderAdapter.moveItem (fromPosition, toPosition);

        // Redraws the visible rows so they show the moved entry at its new place.
        listView.invalidateViews ();
      }
    }
  };

  // Remove listener.

  private RemoveListener removeListener = new RemoveListener ()
  {
  };

  // Drag listener.

  private ListItemListener dragListener = new ListItemListener ()
  {
    // Both colors are resolved once, when the dialog and this listener are created.
    int normalColor = context.getResources().getColor (StringResIds.itemNormalColor);
    int selectedColor = context.getResources().getColor (StringResIds.itemDragColor);

    @Override
    public void onItemPicked (int startPosition, int pickedPosition, ListView list)
    {
    }

    @Override
    public void onDragStart (View item)
    {
      // The dragged row is shown with the drag color, and its image is shown too if the row has
      // one.
      item.setVisibility (View.VISIBLE);
      item.setBackgroundColor (selectedColor);

      // Show the item's image.

      ImageView image = (ImageView)item.findViewById (ViewResIds.listItemImage);

      if (image != null)
        image.setVisibility (View.VISIBLE);
    }

    @Override
    public void onDragEnd (View item)
    {
      // At the end of a drag the row is hidden again, its color reset and its image hidden.
      item.setVisibility (View.INVISIBLE);
      item.setBackgroundColor (normalColor);

      // Hide the item's image.

      ImageView image = (ImageView)item.findViewById (ViewResIds.listItemImage);

      if (image != null)
        image.setVisibility (View.INVISIBLE);
    }
  };

  public interface ItemsCallback
  {
    void onItemsChosen (ArrayList items);
  };

  public ReorderListDialog (Context context, int theme, ItemsCallback callback)
  {
    super(context, theme);

    this.callback = callback;
    
    // Find "OK" label.
    
    okText = this.context.getString (PrimaryResourceIds.reorderOkLabel);
    
    // Find "cancel" label.
    
    cancelText = this.context.getString (PrimaryResourceIds.cancelLabel);
  }

  public ReorderListDialog (Context context, int theme, ItemsCallback callback, ArrayList items)
  {
    this(context, theme, callback);
    
    setItems (items);
  }

  public void setItems (ArrayList allItems)
  {
    // Copies the elements into a new list, so later changes to the caller's list do not reach the
    // dialog. A null argument fails at size().
    items = new ArrayList (allItems.size());
    items.addAll(allItems);
  }
  
  public void setOkText (String text)
  {
    okText = text;
  }

  @Override
  public void onCreate (Bundle savedInstanceState)
  {
    super.onCreate (savedInstanceState);

    // The default title is used only when no title has been set.
    if (title == null || title.equals(""))
      title = context.getString(PrimaryResourceIds.reorderTitle);

    // Setup click listener(s).

    ActionClickListener clickListener = new ActionClickListener();

    removeTitleBar();
    setContentView(LayoutIds.layoutReorderList);
    setTitleAndIcon(null, DrawableResIds.iconReorder);

    okButton = setCustomButton(ViewResIds.okButton, okText, clickListener);
    cancelButton = setCustomButton(ViewResIds.cancelButton, cancelText, clickListener);
    moreButton = setVisibleImageButton(ViewResIds.menuButton, 0, clickListener);

    // Setup reorder table.

    listView = (DragNDropListView)findViewById(ViewResIds.reorderList);
    
    // Keeps the adapter from getting a null list when setItems was never called.
    if (items == null)
      items = new ArrayList();
      
    listView.setAdapter(new ReorderAdapter(context, new int[] { LayoutIds.layoutListItem }, new int[]{ViewResIds.listItemText}, items));
    listView.setDropListener(dropListener);
    listView.setRemoveListener(removeListener);
    listView.setDragListener(dragListener);
  }

  // CLASS: ActionClickListener

  private class ActionClickListener implements View.OnClickListener
  {
    @Override
    public void onClick (View view)
    {
      if (view == moreButton)
      {
        openContextMenu(view);
      }
      else if (view == okButton)
      {
        // The cast holds because onCreate always installs a ReorderAdapter.
        ReorderAdapter reorderAdapter = (ReorderAdapter)listView.getAdapter();

        reorderAdapter.getCount();

        // A new list in the adapter's current order, so the callback gets the reordered items
        // without the caller sharing the dialog's list.
        ArrayList itemsList = new ArrayList(reorderAdapter.getCount());
        
        for (int i = 0; i < reorderAdapter.getCount(); i++)
          itemsList.add(reorderAdapter.getItem(i));
          
        // A null callback is allowed; the dialog still closes.
        if (callback != null)
          callback.onItemsChosen(itemsList);

        dismiss();
      }
      else if (view == cancelButton)
        dismiss();
    }
  };
}
