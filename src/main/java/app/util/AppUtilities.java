/*
 * Collects static helpers that open outside screens and dialogs from a Context: a store page
 * chosen by the app's version name, the online manual, the notification and overlay settings
 * screens, a prefilled feedback email and the about dialog. The directory dialog starts from the
 * stored storage path, falls back to the app's external files folder and then to a fixed path, and
 * saves the typed folder only when it exists as a directory. Printing takes two steps:
 * createPrintableWebView loads HTML into a new WebView, and when the page finishes loading its
 * client hands the view to printWebView, which starts the print job. Several helpers catch
 * failures, log them and show a toast instead of throwing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.dialog.AboutDialog;
import app.dialog.DirPromptDialog;
import app.dialog.PromptDialog;
import app.res.PrimaryResourceIds;

import java.io.File;
import java.util.Locale;
import app.prefs.AppPreferences;

/**
 * Holds no state; every member is static.
 */
public abstract class AppUtilities {

    /**
     * Names the job after the app name plus " Document" and prints with the WebView's own adapter
     * and default attributes; it is called from onPageFinished in createPrintableWebView, so the
     * adapter is made only after the HTML has loaded.
     */
    private static void printWebView(Context context, WebView webView) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        PrintDocumentAdapter printDocumentAdapter = webView.createPrintDocumentAdapter();
        String jobName = context.getString(PrimaryResourceIds.app_name) + " Document";
        printManager.print(jobName, printDocumentAdapter, new PrintAttributes.Builder().build());
    }

    public static void openProVersionOnMarket(Context context) {

        // start activity
        try {
            Intent i;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            String versionName = packageInfo.versionName;
            if (versionName.contains("A")) {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.sampledev.taskmanager"));
            } else {
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sampledev.taskmanager"));
            }
            context.startActivity(i);
        } catch (Exception e) {
            Log.e("Utilities", "findProVersionOnMarket: Error" + e);
            Toast.makeText(context, context.getString(PrimaryResourceIds.error_marketSearchFailed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A null or empty name opens the manual index page; any other name is appended as a path under
     * the same base, so "tasks.html" opens that page of the manual site. Nothing is caught here,
     * so a failure to start the viewer reaches the caller.
     */
    public static void openManualPage(Context context, String name) {
        if ((name == null) || (name.equals(""))) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sampledev.example/TaskManager/manual_index.html")));
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://sampledev.example/TaskManager/" + name)));
        }
    }

    /**
     * Works only from an Activity context; with any other context it only logs and nothing opens.
     * The settings action and the package extra are given as raw strings, naming this app's own
     * package.
     */
    public static void openNotificationSettings(Context context) {
        if (context instanceof Activity) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
            context.startActivity(intent);
        } else {
            Log.e("Utilities", "goToNotificationSettings: Error, context is not an instance of activity.");
        }
    }

    /**
     * Same Activity check as openNotificationSettings; opens the system screen for the
     * draw-over-other-apps permission without naming a package.
     */
    public static void openOverlaySettings(Context context) {
        if (context instanceof Activity) {
            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            context.startActivity(intent);
        } else {
            Log.e("Utilities", "openOverlayWindowSettings: Error, context is not an instance of activity.");
        }
    }

    public static void openChangeDirectoryDialog(final Context context, int themeColorId) {

        PromptDialog.PromptCallback callback = new PromptDialog.PromptCallback() {
            @Override
            public void onTextEntered(String newText) {
                // Empty input only shows a toast. Other input is saved under external_storage_path
                // only when it names an existing directory, otherwise a folder-not-valid toast
                // shows; any exception while checking or saving shows the invalid-path-format
                // toast instead.
                if (!(newText.equals(""))) {
                    try {
                        File file = new File(newText);
                        if (file.isDirectory()) {
                            SharedPreferences.Editor editor = AppPreferences.getSharedPreferences(context).edit();
                            editor.putString("external_storage_path", newText);
                            // commit writes at once and returns whether it worked; the result is
                            // only logged, and the dialog gives no other sign of it.
                            boolean commit = editor.commit();
                            Log.e("Utilities", (!commit) ? "openChangeDefaultDirectoryWindow: ERROR Preference update failed!" : "openChangeDirectoryWindow: Preference updated to (" + newText + ").");
                        } else {
                            Log.e("Utilities", "openChangeDefaultDirectoryWindow: Error, not a valid directory (" + newText + ").");
                            Toast.makeText(context, context.getString(PrimaryResourceIds.error_folderNotValid), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Log.e("Utilities", "openChangeDefaultDirectoryWindow: ERROR changing directory: " + e);
                        Toast.makeText(context, context.getString(PrimaryResourceIds.error_folderInavlidPathFormat), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, context.getString(PrimaryResourceIds.error_folderInavlidPath), Toast.LENGTH_LONG).show();
                }
            }
        };

        // get current external storage directory
        SharedPreferences prefs = AppPreferences.getSharedPreferences(context);
        // This value is kept when no path is stored and getExternalFilesDir returns null, so
        // getPath fails.
        String currentDirectory = "/mnt/sdcard";
        try {
            String stored = prefs.getString("external_storage_path", null);
            // A stored path is offered as is, even if that folder no longer exists; it is checked
            // only when the user confirms new text.
            currentDirectory = stored != null ? stored : context.getExternalFilesDir(null).getPath();
        } catch (Exception e) {
            // keep the default path
        }

        // themeColorId is handed to the dialog unchanged, and the prompt opens with
        // currentDirectory as editable text.
        DirPromptDialog d = new DirPromptDialog(context, themeColorId, callback);
        d.setTitleText(context.getString(PrimaryResourceIds.change_directory));
        d.setInputText(currentDirectory);
        d.show();
    }


    /**
     * Returns a new WebView that prints itself: loading aText runs asynchronously, and when
     * onPageFinished fires the client calls printWebView with the context captured here.
     */
    public static WebView createPrintableWebView(Context context, String aText) {

        // initialize the webview for printing
        final WebView webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("Utilities", "printTaskList: Page finished loading " + url);
                printWebView(context, view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load any link itself instead of passing it to
                // another app.
                return false;
            }
        });

        // With no base URL, aText is rendered as a standalone HTML string decoded as UTF-8, and
        // relative links in it have no site to resolve against.
        webView.loadDataWithBaseURL(null, aText, "text/HTML", "UTF-8", null);
        return webView;
    }

    /**
     * Sends a plain-text email with blank lines first for the user's message, then the app label,
     * version, locale, screen size and density and device build fields, through a chooser
     * addressed to the app's mail address.
     */
    public static void sendFeedback(Context context) {
        // If reading the package info or its label throws, the body stays as just these six blank
        // lines with no device details.
        String body = "\n\n\n\n\n\n";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            // labelRes is the label's resource id; if the label is not a resource the id is 0,
            // getString throws, and the blank body is kept.
            body = "\n\n\n\n\n\n" +
                    "Application: " + context.getString(info.applicationInfo.labelRes) + "\n" +
                    "Version: " + info.versionName + "\n" +
                    "Language: " + Locale.getDefault() + "\n";
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            body = body + "Screen size: (" + metrics.widthPixels + " x " + metrics.heightPixels + ") density=" + metrics.density + "\n";
            body = body + "Android release: " + Build.VERSION.RELEASE + "\n";
            body = body + "Android build name: " + Build.DISPLAY + "\n";
            body = body + "Phone manufacturer: " + Build.MANUFACTURER + "\n";
            body = body + "Phone model: " + Build.MODEL + "\n";
            body = body + "Phone brand: " + Build.BRAND + "\n";
        } catch (Exception e) {
            Log.e("Utilities", "sendFeedback: Error getting info.: ", e);
        }

        // set up message to send
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, context.getString(PrimaryResourceIds.app_name));
        i.putExtra(Intent.EXTRA_TEXT, body);
        i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{context.getString(PrimaryResourceIds.mail_address)});

        // start activity
        try {
            // The chooser offers any app that handles a text/plain ACTION_SEND; if none can be
            // started, both catches show the same mail-program-not-found toast.
            context.startActivity(Intent.createChooser(i, context.getString(PrimaryResourceIds.send_to)));
        } catch (android.content.ActivityNotFoundException ex) {
            Log.e("Utilities", "sendFeedback: Email client not found: " + ex);
            Toast.makeText(context, context.getString(PrimaryResourceIds.mail_program_not_found), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Log.e("Utilities", "sendFeedback: Error starting email client: " + e);
            Toast.makeText(context, context.getString(PrimaryResourceIds.mail_program_not_found), Toast.LENGTH_LONG).show();
        }
    }

    public static void showAboutDialog(Context context) {
        AboutDialog d = new AboutDialog(context);
        d.show();
    }
}
