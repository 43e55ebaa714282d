package app.dialog;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import app.res.DrawableResIds;
import app.res.PrimaryResourceIds;
import app.res.ViewResIds;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This allows the user to pick a directory path, check it, and save it or cancel the action.
 * A dropdown list is provided of choices.
 */
public class DirPromptDialog extends PromptWithSpinnerDialog {
    /**
     * Log tag for errors caught in this dialog.
     */
    private final String TAG = "DirPromptDialog";

    public DirPromptDialog(Context context, int theme, PromptDialog.PromptCallback callback) {
        super(context, theme, callback);

        // Set up the title and buttons
        setTitleText(context.getString(PrimaryResourceIds.dirDialogTitle));
        setIconResId(DrawableResIds.dirIcon);
        setMessage(context.getString(PrimaryResourceIds.dirMessage));
        setSpinnerPrompt(context.getString(PrimaryResourceIds.dirSpinnerPrompt));
        // Installs this class's button handling, which validates the path before passing it on.
        setClickListener(new ButtonClickListener());
    }


    /**
     * This checks to make sure a directory exists and is able to be written to.
     *
     * @param dirPath is the path to the directory in question.
     * @param explain is true if a toast message should be shown to the user explaining the issue.
     * @return true if the directory exists, is accessible, and false if not.
     */
    private boolean isValidDirectory(String dirPath, boolean explain) {
        // Checks run in this order: exists, is a directory, readable, writable. With explain set,
        // the first failing check shows its toast.
        try {
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                if (explain) {
                    // Not exist toast message
                    Toast.makeText(context,
                            context.getString(PrimaryResourceIds.dirNotFound),
                            Toast.LENGTH_LONG).show();
                }
                return false;
            }
            if (!dirFile.isDirectory()) {
                if (explain) {
                    // Not a directory toast message
                    Toast.makeText(context,
                            context.getString(PrimaryResourceIds.notADirectory),
                            Toast.LENGTH_LONG).show();
                }
                return false;
            }
            if (!dirFile.canRead()){
                if (explain) {
                    // Not readable toast message
                    Toast.makeText(context,
                            context.getString(PrimaryResourceIds.dirNotReadable),
                            Toast.LENGTH_LONG).show();
                }
                return false;
            }
            if (!dirFile.canWrite()) {
                if (explain) {
                    // Not writable toast message
                    Toast.makeText(context,
                            context.getString(PrimaryResourceIds.dirNotWritable),
                            Toast.LENGTH_LONG).show();
                }
                return false;
            }

            // This is valid
            return true;

        } catch (Exception ex) {
            // Any exception counts as invalid. For example, a null path is rejected by the File
            // constructor.
            if (explain) {
                // General toast message
                Toast.makeText(context,
                        context.getString(PrimaryResourceIds.dirAccessError),
                        Toast.LENGTH_LONG).show();
            }
            return false;
        } // try
    } // isValidDirectory


    /**
     * This checks known locations on the device searching for directories, checks them,
     * and then adds these to the list of spinner items.
     * @param currentDir is the current directory path.
     */
    @Override
    protected String[] buildSpinnerItems(String currentDir) {

        // Make list and add the first item
        List<String> dirPaths = new ArrayList<>();
        // The first item is a fixed label rather than a path, and it always stays at position 0.
        dirPaths.add(context.getString(PrimaryResourceIds.dirListFirstItem));

        // Check specific locations for directories
        Set<String> possibleDirs = new LinkedHashSet<>();
        // A LinkedHashSet drops duplicate paths while keeping discovery order, so a valid current
        // directory is listed first. One try covers every location. getExternalFilesDir returns
        // null when storage is unavailable, and the resulting exception skips the remaining checks
        // while keeping the paths already found.
        try {
            // Check the current path
            if (isValidDirectory(currentDir, false)) possibleDirs.add(currentDir);

            // Check the public downloads directory
            String dirPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).getPath();
            // explain is false throughout the scan, so failing locations show no toast.
            if (isValidDirectory(dirPath, false)) possibleDirs.add(dirPath);

            // Check the public documents directory
            dirPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS).getPath();
            if (isValidDirectory(dirPath, false)) possibleDirs.add(dirPath);

            // Check the app's external downloads directory
            dirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath();
            if (isValidDirectory(dirPath, false)) possibleDirs.add(dirPath);

            // Check the app's external documents directory
            dirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getPath();
            if (isValidDirectory(dirPath, false)) possibleDirs.add(dirPath);

            // Check the app's external files directory
            dirPath = context.getExternalFilesDir(null).getPath();
            if (isValidDirectory(dirPath, false)) possibleDirs.add(dirPath);

            // Check the external storage directory
            dirPath = Environment.getExternalStorageDirectory().getPath();
            if (isValidDirectory(dirPath, false)) possibleDirs.add(dirPath);

            // Possible locations to check otherwise
            String[] possiblePaths = {"/mnt/sdcard", "/mnt/sdcard/Download", "/sdcard/Download", "/mnt/ext-sdcard", "/mnt/sdcard-ext", "/mnt/extSdCard",
                    "/mnt/sdcard/external_sd", "/sdcard/external_sd/", "/mnt/sdcard/external_sdcard", "/mnt/sdcard/ext_sd", "/mnt/sdcard2/", "/mnt/external1/",
                    "/Removable/SD/OMN/", "/mnt/udisk", "/storage/sdcard0", "/mnt/extsdcard", "/mnt/sdcard2", "/mnt/emmc", "/storage/external_SD",
                    "mnt/sdcard/Android/data/com.example.android.tasklist/files",
                    "mnt/sdcard/Android/data/com.example.android.taskmanager/files"
            };

            // Entries are compared as plain strings, so spellings that differ only by a trailing
            // slash can both be listed.
            for (String path : possiblePaths) {
                if (isValidDirectory(path, false)) possibleDirs.add(path);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error getting default paths: " + e);
        } // try

        // Put into the spinner item array
        dirPaths.addAll(possibleDirs);
        return dirPaths.toArray(new String[0]);
    } // buildSpinnerItems



    // =========================================================
    // ====================== BUTTON HANDLING ==================
    // =========================================================


    /**
     * Custom dialog box menu button click handling.
     *
     */
    private class ButtonClickListener implements View.OnClickListener {

        /**
         * Handles button and menu events.
         */
        @Override
        public void onClick(View view) {

            int buttonId = view.getId();

            if (buttonId==ViewResIds.moreButton) {

                // Open longClickContextMenu
                openContextMenu(view);

                // Since this is just a menu pop up, return
                return;

            } else if (buttonId==ViewResIds.promptOkButton) {

                // With explain true, the user sees why the path was rejected. The dialog stays
                // open so the path can be corrected.
                if (!isValidDirectory(inputField.getText().toString(), true)) {
                    // Can't do anything, the directory is not there or accessible.
                    return;
                }

                // The callback receives the path exactly as typed.
                if (callback!=null) {
                    callback.onTextEntered(inputField.getText().toString());
                }

            } else if (buttonId==ViewResIds.promptCancelButton) {

                // Just dismiss, do nothing
            } else {
                // Unknown views leave the dialog open.
                Log.w(TAG, "onClick: WARNING: Unknown view clicked.");
                return;
            }

            // Dismiss dialog each time except for default and nothing
            dismiss();
        } // onClick

    } // ButtonClickListener

} // DirPromptDialog
