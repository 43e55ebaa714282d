/*
 * Exports the app's shared preferences to an XML file on external storage and imports them back,
 * showing each outcome as report text in a dialog. Keys come from four groups in PreferenceKeys
 * (general strings, color ints, snooze longs, display booleans), each paired with an optional
 * tag-name array. Export writes the tag name when one is present and non-empty, otherwise the key,
 * and import accepts either form. Import asks for confirmation first, stages all parsed values in
 * one editor, and commits only after the whole file has been read. Both directions build the path
 * from the external_storage_path preference plus /TM_Settings.xml, falling back to /sdcard.
 */
package app.res;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

import app.dialog.MessageDialog;
import app.dialog.PromptDialog;
import app.prefs.AppPreferences;
import app.util.PrefUtils;

public class ImportExportPreferences {
    /**
     * Theme applied to every message and prompt dialog this class opens.
     */
    private static final int dialogStyle = SecondaryResourceIds.dialogTheme;

    /**
     * Runs the export synchronously on the calling thread and then shows its report; the header is
     * hidden so that only the result text appears.
     */
    public static void exportApplicationSettings(Context context) {
        Log.d("ImportExportPreferences", "startExportApplicationSettings: Start");
        ImportExportPreferences iet = new ImportExportPreferences();
        String result = iet.exportPreferences(context);
        MessageDialog dlg = new MessageDialog(context, dialogStyle);
        dlg.setShowHeader(false);
        dlg.setMessage(result);
        dlg.show();
    }

    public static void importApplicationSettings(final Context context) {
        Log.d("ImportExportPreferences", "startImportApplicationSettings: Start");
        // The import runs only when the callback receives exactly "TRUE", the value prefilled into
        // the hidden input below; any other text imports nothing.
        PromptDialog.PromptCallback cb = new PromptDialog.PromptCallback() {
            @Override
            public void onTextEntered(String text) {
                if (text.equals("TRUE")) {
                    ImportExportPreferences iet2 = new ImportExportPreferences();
                    String result = iet2.importPreferences(context);
                    MessageDialog dlg2 = new MessageDialog(context, ImportExportPreferences.dialogStyle);
                    dlg2.setShowHeader(false);
                    dlg2.setMessage(result);
                    dlg2.show();
                }
            }
        };
        PromptDialog dlg = new PromptDialog(context, dialogStyle, cb);
        dlg.setFooterVisible(false);
        dlg.setMessage(context.getString(PrimaryResourceIds.importPromptMessage));
        dlg.setInputText("TRUE");
        dlg.setInputVisible(false);
        dlg.setOkLabel(context.getString(PrimaryResourceIds.okButtonLabel));
        dlg.setCancelLabel(context.getString(PrimaryResourceIds.cancelButtonLabel));
        dlg.show();
    }

    /**
     * Returns a readable report rather than a status flag. It starts with the target path and
     * gains an entry for each failed key, plus a final success or failure line. Each key is
     * written inside its own try, so one bad value is reported and skipped while the rest are
     * still exported.
     */
    public String exportPreferences(Context context) {
        StringBuilder strBuilder = new StringBuilder();
        SharedPreferences asp = AppPreferences.getPreferences(context);
        String desiredPath;
        // Any exception while resolving the storage path falls back to /sdcard.
        try {
            String defaultValue = Environment.getExternalStorageDirectory().getPath();
            desiredPath = PrefUtils.readStringPref(asp, "external_storage_path", defaultValue);
        } catch (Exception e) {
            desiredPath = "/sdcard";
        }

        OutputStreamWriter writer = null;
        String fileName = "/TM_Settings.xml";
        String fullPath = desiredPath + fileName;
        strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str7) + " " + fullPath + ".\n\n");
        File file = new File(fullPath);

        try {
            // createNewFile leaves an existing file in place, and the FileOutputStream then
            // truncates it, so a previous export is overwritten.
            file.createNewFile();
            // The reader in importPreferences uses the same ISO-8859-1 encoding, so the bytes are
            // decoded the way they were written.
            writer = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
            XmlSerializer serializer = Xml.newSerializer();

            try {
                serializer.setOutput(writer);
                serializer.startDocument(null, Boolean.valueOf(true));
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                // Every entry goes under a single root element named preferences, which the import
                // looks up by that name.
                serializer.startTag(null, "preferences");

                int i;
                for (i = 0; i < PreferenceKeys.generalPreferenceKeys.length; ++i) {
                    try {
                        String value = PrefUtils.readStringPref(asp, PreferenceKeys.generalPreferenceKeys[i], null);
                        if (value != null) {
                            String pk;
                            // The tag is the matching tag name when the tag array is long enough
                            // and its entry is non-empty. Example: for index 3 with a tag array of
                            // length 2, the key itself becomes the tag.
                            if (i < PreferenceKeys.generalTagNames.length && PreferenceKeys.generalTagNames[i] != null && !PreferenceKeys.generalTagNames[i].equals("")) {
                                pk = PreferenceKeys.generalTagNames[i];
                            } else {
                                pk = PreferenceKeys.generalPreferenceKeys[i];
                            }

                            serializer.startTag(null, pk);
                            serializer.text(value);
                            serializer.endTag(null, pk);
                        }
                    } catch (Exception e) {
                        Log.e("ImportExportPreferences", "Error saving " + PreferenceKeys.generalPreferenceKeys[i] + " preference." + e);
                        strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str5) + "(" + PreferenceKeys.generalPreferenceKeys[i] + "): " + e);
                    }
                }

                // -90909 marks a preference that is not stored
                for (i = 0; i < PreferenceKeys.colorPreferenceKeys.length; ++i) {
                    try {
                        // Colors are written as decimal text, which the import parses back with
                        // Integer.parseInt.
                        int value = PrefUtils.readIntPref(asp, PreferenceKeys.colorPreferenceKeys[i], -90909);
                        if (value != -90909) {
                            String pk;
                            if (i < PreferenceKeys.colorTagNames.length && PreferenceKeys.colorTagNames[i] != null && !PreferenceKeys.colorTagNames[i].equals("")) {
                                pk = PreferenceKeys.colorTagNames[i];
                            } else {
                                pk = PreferenceKeys.colorPreferenceKeys[i];
                            }

                            serializer.startTag(null, pk);
                            serializer.text(String.valueOf(value));
                            serializer.endTag(null, pk);
                        }
                    } catch (Exception e) {
                        Log.e("ImportExportPreferences", "Error saving " + PreferenceKeys.colorPreferenceKeys[i] + " preference." + e);
                        strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str5) + "(" + PreferenceKeys.colorPreferenceKeys[i] + "): " + e);
                    }
                }

                for (i = 0; i < PreferenceKeys.snoozePreferenceKeys.length; ++i) {
                    try {
                        // Snooze values are written as decimal longs, which the import parses back
                        // with Long.parseLong.
                        long value = PrefUtils.readLongPref(asp, PreferenceKeys.snoozePreferenceKeys[i], -90909L);
                        if (value != -90909L) {
                            String pk;
                            if (i < PreferenceKeys.snoozeTagNames.length && PreferenceKeys.snoozeTagNames[i] != null && !PreferenceKeys.snoozeTagNames[i].equals("")) {
                                pk = PreferenceKeys.snoozeTagNames[i];
                            } else {
                                pk = PreferenceKeys.snoozePreferenceKeys[i];
                            }

                            serializer.startTag(null, pk);
                            serializer.text(String.valueOf(value));
                            serializer.endTag(null, pk);
                        }
                    } catch (Exception e) {
                        Log.e("ImportExportPreferences", "Error saving " + PreferenceKeys.snoozePreferenceKeys[i] + " preference." + e);
                        strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str5) + "(" + PreferenceKeys.snoozePreferenceKeys[i] + "): " + e);
                    }
                }

                for (i = 0; i < PreferenceKeys.displayPreferenceKeys.length; ++i) {
                    try {
                        // a boolean is only stored when both defaults give the same value
                        boolean value = PrefUtils.readBooleanPref(asp, PreferenceKeys.displayPreferenceKeys[i], false);
                        boolean value2 = PrefUtils.readBooleanPref(asp, PreferenceKeys.displayPreferenceKeys[i], true);
                        if (value == value2) {
                            String pk;
                            // Display keys take their tag names from hourFormatKeys, the same
                            // array the import matches against, so a renamed tag still maps back
                            // to its key. Example: a stored false reads as false under both
                            // defaults and is written as "false", while a missing key reads false
                            // and then true and is skipped.
                            if (i < PreferenceKeys.hourFormatKeys.length && PreferenceKeys.hourFormatKeys[i] != null && !PreferenceKeys.hourFormatKeys[i].equals("")) {
                                pk = PreferenceKeys.hourFormatKeys[i];
                            } else {
                                pk = PreferenceKeys.displayPreferenceKeys[i];
                            }

                            serializer.startTag(null, pk);
                            serializer.text(String.valueOf(value));
                            serializer.endTag(null, pk);
                        }
                    } catch (Exception e) {
                        Log.e("ImportExportPreferences", "Error saving " + PreferenceKeys.displayPreferenceKeys[i] + " preference." + e);
                        strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str5) + "(" + PreferenceKeys.displayPreferenceKeys[i] + "): " + e);
                    }
                }

                // Reached only if every loop finished; a serializer failure jumps to the inner
                // catch and skips the success line.
                serializer.endTag(null, "preferences");
                serializer.endDocument();
                serializer.flush();
                strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str6) + ".\n\n");
            } catch (Exception e) {
                Log.e("ImportExportPreferences", "createXMLData: Error creating XML data. " + e);
                strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str8) + ": " + e);
            }

            // Placed after the inner catch, so the file is closed whether or not the XML was
            // complete; a failure in close itself lands in the outer catch.
            writer.close();
        } catch (Exception e) {
            // Covers failures in creating the file or opening the stream, before any XML was
            // written.
            Log.e("ImportExportPreferences", "exportPreferences: Error creating XML file. " + e);
            strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str4) + ": " + e);
        }

        return strBuilder.toString();
    }

    /**
     * Parses the file into a DOM, maps each child element of the first preferences element back to
     * a key, and stages every value in one editor. Nothing is saved unless the whole pass
     * completes: an unreadable file, a parse error or a malformed number jumps to the catch before
     * commit, leaving the stored preferences as they were.
     */
    public String importPreferences(Context context) {
        Log.d("ImportExportPreferences", "importPreferences: Start");
        StringBuilder strBuilder = new StringBuilder();
        SharedPreferences asp = AppPreferences.getPreferences(context);
        String desiredPath;
        try {
            desiredPath = asp.getString("external_storage_path", Environment.getExternalStorageDirectory().getPath());
        } catch (Exception e) {
            desiredPath = "/sdcard";
        }

        String fileName = "/TM_Settings.xml";
        String fullPath = desiredPath + fileName;
        File file = new File(fullPath);
        strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str19) + " " + fullPath + ".\n\n");

        String parentString;
        FileInputStream fis = null;
        try {
            InputSource ist = null;
            fis = new FileInputStream(file);
            ist = new InputSource(new InputStreamReader(fis, "ISO-8859-1"));
            // If the file has no preferences element, item(0) returns null and the call on it
            // throws, which the catch below reports.
            NodeList children = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ist).getElementsByTagName("preferences");
            parentString = "";
            NodeList preferences = children.item(0).getChildNodes();
            SharedPreferences.Editor prefEdit = asp.edit();
            if (preferences != null && preferences.getLength() > 0) {
                for (int i = 0; i < preferences.getLength(); ++i) {
                    String preferenceName = "";
                    String preferenceValue = "";
                    // Only element nodes (DOM type 1) name a preference. Other children, such as
                    // whitespace between elements, keep an empty name and are skipped below.
                    if (preferences.item(i).getNodeType() == 1) {
                        preferenceName = preferences.item(i).getNodeName();
                        NodeList preferenceData = preferences.item(i).getChildNodes();

                        for (int j = 0; j < preferenceData.getLength(); ++j) {
                            short type = preferenceData.item(j).getNodeType();
                            // Type 3 is a text node; several text nodes under one element are
                            // concatenated in order.
                            if (type == 3) {
                                preferenceValue = preferenceValue + preferenceData.item(j).getNodeValue();
                            } else if (preferenceData.item(j).getNodeType() == 5) {
                                // entity reference: decode a numeric "#nnn" name, otherwise insert a placeholder block
                                try {
                                    String nName = preferenceData.item(j).getNodeName();
                                    if (nName != null && nName.contains("#")) {
                                        // Example: "#65" splits into "" and "65", so char 65 is
                                        // appended. A name like "amp#" splits into just "amp", so
                                        // vals[1] throws and the catch appends the placeholder
                                        // instead.
                                        String[] vals = nName.split("#");
                                        if (vals.length > 0) {
                                            preferenceValue = preferenceValue + (char) Integer.parseInt(vals[1]);
                                        }
                                    }
                                } catch (Exception e) {
                                    preferenceValue = preferenceValue + "▀";
                                }
                            }
                        }
                    }

                    // The groups are tried in the order general, display, color, snooze, and once
                    // one matches, the later groups are skipped. Within a group the loop does not
                    // stop, so a name that matches several entries sets each of them.
                    if (preferenceName != null && !preferenceName.equals("")) {
                        boolean bFound = false;

                        int z;
                        for (z = 0; z < PreferenceKeys.generalPreferenceKeys.length; ++z) {
                            if (z < PreferenceKeys.generalTagNames.length && PreferenceKeys.generalTagNames[z] != null && PreferenceKeys.generalTagNames[z].equals(preferenceName) || PreferenceKeys.generalPreferenceKeys[z].equals(preferenceName)) {
                                prefEdit.putString(PreferenceKeys.generalPreferenceKeys[z], preferenceValue);
                                bFound = true;
                            }
                        }

                        if (!bFound) {
                            for (z = 0; z < PreferenceKeys.displayPreferenceKeys.length; ++z) {
                                if (z < PreferenceKeys.hourFormatKeys.length && PreferenceKeys.hourFormatKeys[z] != null && PreferenceKeys.hourFormatKeys[z].equals(preferenceName) || PreferenceKeys.displayPreferenceKeys[z].equals(preferenceName)) {
                                    // Boolean.parseBoolean yields false for anything other than
                                    // "true" (ignoring case), so an odd value is stored as false
                                    // rather than failing.
                                    prefEdit.putBoolean(PreferenceKeys.displayPreferenceKeys[z], Boolean.parseBoolean(preferenceValue));
                                    bFound = true;
                                }
                            }
                        }

                        if (!bFound) {
                            for (z = 0; z < PreferenceKeys.colorPreferenceKeys.length; ++z) {
                                if (z < PreferenceKeys.colorTagNames.length && PreferenceKeys.colorTagNames[z] != null && PreferenceKeys.colorTagNames[z].equals(preferenceName) || PreferenceKeys.colorPreferenceKeys[z].equals(preferenceName)) {
                                    // A non-numeric color value throws here, ending the whole
                                    // import before commit.
                                    prefEdit.putInt(PreferenceKeys.colorPreferenceKeys[z], Integer.parseInt(preferenceValue));
                                    bFound = true;
                                }
                            }
                        }

                        if (!bFound) {
                            for (z = 0; z < PreferenceKeys.snoozePreferenceKeys.length; ++z) {
                                if (z < PreferenceKeys.snoozeTagNames.length && PreferenceKeys.snoozeTagNames[z] != null && PreferenceKeys.snoozeTagNames[z].equals(preferenceName) || PreferenceKeys.snoozePreferenceKeys[z].equals(preferenceName)) {
                                    // A non-numeric snooze value likewise throws here and ends the
                                    // import before commit.
                                    prefEdit.putLong(PreferenceKeys.snoozePreferenceKeys[z], Long.parseLong(preferenceValue));
                                    bFound = true;
                                }
                            }
                        }

                        // Unknown tags are reported but do not stop the import.
                        if (!bFound) {
                            Log.d("ImportExportPreferences", "NOT FOUND: Parent=" + preferenceName + " Data:" + preferenceValue);
                            strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str23) + " (" + preferenceName + ").\n\n");
                        }
                    }
                }
            }

            // Closed before commit; the finally block closes it again and ignores any error from
            // that second close.
            fis.close();
            // commit writes synchronously and returns false on failure, which selects the error
            // line instead of the success line.
            if (prefEdit.commit()) {
                parentString = parentString + context.getString(PrimaryResourceIds.paramdialog1_str26) + ".\n\n";
            } else {
                Log.e("ImportExportPreferences", "importPreferences: Error saving preferences!");
                parentString = parentString + context.getString(PrimaryResourceIds.paramdialog1_str27) + ".\n\n";
            }

            strBuilder.append(parentString);
        } catch (Exception e) {
            // Reached for a missing file, parse errors or bad numbers; in all these cases the
            // editor is never committed.
            Log.e("ImportExportPreferences", "importPreferences: Error reading XML file (" + fullPath + "): " + e);
            strBuilder.append(context.getString(PrimaryResourceIds.paramdialog1_str24) + " (" + fullPath + "): " + e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }

        return strBuilder.toString();
    }
}
