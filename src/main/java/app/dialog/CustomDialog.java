package app.dialog;

import android.content.Context;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.LayoutIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;
import app.util.AppUtilities;

/**
 * This a dialog base class that allows for additional handling of the dialog title bar,
 * such as an info/menu button and more.  This is a derivation of the android.app.Dialog.
 * And this class is to be derived from.
 */
public abstract class CustomDialog extends androidx.appcompat.app.AppCompatDialog {
    /**
     * Log tag for errors caught in this class.
     */
    private final String tag = "CustomDialog";
    protected Context context;
    protected int theme;
    /**
     * Read by subclasses when they set their content view.
     */
    protected int layoutResId = LayoutIds.defaultLayout;

    protected String title = "";
    protected int iconResId = android.R.drawable.ic_dialog_info;

    /**
     * An empty value makes the menu offer the manual index (item 293) instead of this page (item
     * 290).
     */
    protected String helpPage = ""; // e.g. "manual_color_picker.html"

    /**
     * Subclasses may replace it before the menu is opened, because onCreateContextMenu reads it
     * each time.
     */
    protected String menuTitle; // Menu context title -- the default gets loaded in the constructor.
    // These labels are used for buttons.
    protected String defaultLabel; // The default text based on language.
    protected String cancelLabel;


    /**
     * Does not call super. The text goes only to the custom title view, on the next updateTitle
     * call.
     */
    @Override
    public void setTitle(int resId) {
        title = context.getString(resId);
    }

    @Override
    public void setTitle(CharSequence titleNew) {
        // Null is ignored. Because of the cast, the value must be a String at runtime.
        if (titleNew!=null) title = (String) titleNew;
    }


    /**
     * Labels are read here, so the context must already have its resources.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.theme = theme;

        // Initialize default labels based on language
        this.menuTitle = this.context.getString(PrimaryResourceIds.menuTitle);
        this.defaultLabel = this.context.getString(PrimaryResourceIds.defaultLabel);
        this.cancelLabel = this.context.getString(PrimaryResourceIds.cancel);
    }

    /**
     * Removes the title bar from the dialog box.
     */
    protected void removeTitleBar() {
        // Window features can only be requested before content is added, so subclasses call this
        // before setContentView. A late call is logged instead of thrown.
        try {
            // Remove the title bar
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            Log.e(tag, "removeDialogTitleBar: Error removing title: " + e);
        }
    }

    public void setHelpPage(String helpPage) {
        this.helpPage = helpPage;
    }


    // =========================================== Content, Buttons and Icons =========================


    // Sets up a button's click listener, text and visibility; an empty text hides the button
    public Button setCustomButton(int buttonId, String textValue, View.OnClickListener clickListener) {
        // Returns null when the layout has no such view. A null text leaves the text and the
        // visibility as they are.
        Button button = (Button) findViewById(buttonId);
        if (button != null) {
            try {
                if (clickListener != null) button.setOnClickListener(clickListener);
                if (textValue != null) {
                    if (!textValue.equals("")) {
                        button.setText(textValue);
                        button.setVisibility(View.VISIBLE);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                button.setVisibility(View.GONE);
                Log.e(tag, "setCustomButton: Error: " + e);
            }
        }
        return button;
    }


    public ImageButton setCustomImageButton(
            int buttonId, int drawableId, int visibility, View.OnClickListener clickListener) {

        // A drawable id of 0 keeps the current image. Any failure hides the button.
        ImageButton button = (ImageButton) findViewById(buttonId);

        if (button!=null) {
            try {
                if (clickListener != null) button.setOnClickListener(clickListener);
                if (drawableId != 0) button.setImageResource(drawableId);
                button.setVisibility(visibility);
            } catch (Exception e) {
                button.setVisibility(View.GONE);
                Log.e(tag, "setCustomImageButton: Error: " + e);
            }
        }
        return button;
    }


    public ImageButton setVisibleImageButton(int buttonId, int drawableId, View.OnClickListener clickListener) {
        return setCustomImageButton(buttonId, drawableId, View.VISIBLE, clickListener);
    } // setVisibleImageButton



    // ========================= Menu ==================================


    /**
     * Handles dialog box menu item selections.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items claimed by the base class win. The ids below are checked only when it returns
        // false.
        boolean handled = super.onContextItemSelected(item);

        if (!handled) {
            // These ids must match the ones added in onCreateContextMenu.
            if (item.getItemId() == 290) {
                AppUtilities.openManualPage(context, this.helpPage); // Help page
                return true;

            } else if (item.getItemId() == 293) {
                AppUtilities.openManualPage(context, null);  // Manual index
                return true;

            } else if (item.getItemId() == 299) {
                AppUtilities.showAboutDialog(context);
                return true;

            } else if (item.getItemId() == 295) {
                AppUtilities.sendFeedback(context);
                return true;
            }
        }

        return handled;
    } // onContextItemSelected


    @Override
    public void onCreateContextMenu(
            ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {

        contextMenu.setHeaderTitle(menuTitle);

        // Only the more button gets items; other registered views show just the header. The help
        // item's id and label come from the same empty-helpPage test, so 293 always carries the
        // manual label and 290 the help label.
        if (view.getId()==ViewResIds.moreButton) {

            // ====== Generic context menu ======

            // Feedback
            contextMenu.add(Menu.NONE, 295, Menu.NONE,
                    context.getString(PrimaryResourceIds.menuFeedback));

            // Help menu option
            contextMenu.add(Menu.NONE, (helpPage.equals("") ?
                    293 : 290), Menu.NONE,
                    context.getString(helpPage.equals("") ?
                            PrimaryResourceIds.menuManual : PrimaryResourceIds.menuHelp));

            // About
            contextMenu.add(Menu.NONE, 299, Menu.NONE,
                    context.getString(PrimaryResourceIds.menuAbout));
        }
    } // onCreateContextMenu



    // =================== Menu ====================


    @Override
    public boolean onMenuItemSelected(int featureId, android.view.MenuItem item) {
        // Routes unhandled menu selections through the same handler, so the four ids work from
        // either path.
        boolean handled = super.onMenuItemSelected(featureId, item);

        if (!handled) {
            return onContextItemSelected(item);
        }

        return true;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }



    // ======================== Setters and Getters ==============================



    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void setTitleText(String titleNew) {
        if (titleNew!=null)  title = titleNew;
    }


    /**
     * Each step has its own try, so a missing title view stops neither the icon nor the menu
     * registration. Must run after setContentView, since the views are looked up here.
     * Registration is what lets openContextMenu on the more button reach onCreateContextMenu.
     */
    public void updateTitle() {

        // Set main title
        try {
            TextView titleField = (TextView) findViewById(ViewResIds.titleText);
            titleField.setText(title);
        } catch (Exception e) {
            Log.e(tag, "updateTitle: Error updating title: " + e);
        }

        // Set icon
        try {
            ImageView icon = (ImageView) findViewById(ViewResIds.titleIcon);
            icon.setImageResource(iconResId);
        } catch (Exception e) {
            Log.e(tag, "updateTitle: Error updating icon: " + e);
        }

        // Register context menu
        try {
            // Register popup menu in more options button (optional)
            registerForContextMenu(findViewById(ViewResIds.moreButton));
        } catch (Exception e) {
            // Trap an error, but it will probably get thrown later.
            Log.e(tag, "updateTitle: Error registering more menu button for context menu: " + e);
        }
    } // updateTitle


    // Sets the title and the icon at the same time
    public void setTitleAndIcon(String titleNew, int iconId) {

        // A null title and an icon id of 0 keep the current values. The views are refreshed either
        // way.
        if (titleNew != null) setTitleText(titleNew);
        if (iconId!=0) setIconResId(iconId);
        updateTitle();
    }


} // CustomDialog
