/*
 * Copies the saved custom task filters between the filter content provider and a file named
 * TM_Filters.xml, in a given folder or in the storage path preference. Export reads every row and
 * writes it as a filter element under a custom_filters root, with the settings as attributes and
 * the name as the element text. Import parses that file and turns each filter element back into
 * column values, using defaults for missing or unreadable attributes, then inserts each one as a
 * new row. The static entry points create a fresh instance for each run, set its folder, call the
 * XML method and show the returned message in a MessageDialog; import asks a yes/no prompt first.
 * The static dialogId is shared by every dialog these entry points open.
 */
package com.galnerex.android.taskmanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

import app.dialog.MessageDialog;
import app.dialog.PromptDialog;
import app.prefs.AppPreferences;
import app.res.PrimaryResourceIds;
import app.res.SecondaryResourceIds;
import app.util.PrefUtils;

/* *********************************************************************************
 *
 * FilterImportExport.java - Import and export custom filters.
 *
 * *********************************************************************************
 **/

public class FilterImportExport {

   private static final String LOG_TAG = "ImportExportFilters";
   /**
    * Static, so a value set by either WithId method stays in effect for all later import and
    * export dialogs until it is set again.
    */
   private static int dialogId = SecondaryResourceIds.dialogCustomFilterWrapper;
   /** The folder of TM_Filters.xml; null uses the external_storage_path preference. */
   private String folder = null;

   /* *********************************************************************************
    *
    * Start the export of the custom filters.
    *
    **/

   public static void showExportDialog(final Context context) {
      // A null folder makes the export fall back to the external_storage_path preference.
      exportFilters(context, null);
   }

   /**
    * Exports the custom filters to TM_Filters.xml in the given folder and shows the result.
    */
   public static void exportFilters(final Context context, final String folder) {

      Log.d(LOG_TAG, "startExportSavedFilters: Start");

      // Start export.
      FilterImportExport FilterWS = new FilterImportExport();
      // The folder has to be set before exportFiltersToXml runs, because that method reads it when
      // it builds the file path.
      FilterWS.folder = folder;
      // Runs synchronously on the calling thread; success and failure both come back as text in
      // this one string, never as an exception.
      String Message = FilterWS.exportFiltersToXml(context);

      // Display the result message.
      MessageDialog dialog = new MessageDialog(context, dialogId);
      dialog.setShowHeader(false);
      dialog.setMessage(Message);
      // The message starts with the target path line and ends with either the success text or the
      // error text.
      dialog.show();

   }

   public static void showExportDialogWithId(final Context context, int newDialogId) {
      // Replaces the shared dialog id before showing, so this dialog and every later import or
      // export dialog use the new id.
      dialogId = newDialogId;
      showExportDialog(context);
   }


   /* *********************************************************************************
    *
    * Start the import of the custom filters.
    *
    **/

   public static void showImportDialog(final Context context) {
      // A null folder again means the storage path preference decides where the file is read from.
      importFilters(context, null);
   }

   /**
    * Asks, then imports the custom filters from TM_Filters.xml in the given folder.
    */
   public static void importFilters(final Context context, final String folder) {

      Log.d(LOG_TAG, "callImportSavedFilters: Start");

      // Display the yes/no dialog.
      PromptDialog.PromptCallback callback = new PromptDialog.PromptCallback() {
         @Override
         public void onTextEntered(String inputText) {
            // The hidden input is preset to "TRUE", so only that exact text starts the import; any
            // other text leaves the filter table untouched.
            if (inputText.equals("TRUE")) {
               // YES was clicked - start importing the filters.
               FilterImportExport FilterWS = new FilterImportExport();
               // Captured from the enclosing call; the import reads it when it builds the file
               // path.
               FilterWS.folder = folder;
               // Filters inserted before any failure stay in the table, and the returned message
               // reports both the error and the count.
               String Message = FilterWS.importFiltersFromXml(context);

               // Display the result message.
               MessageDialog dialog = new MessageDialog(context, dialogId);
               dialog.setShowHeader(false);
               dialog.setMessage(Message);
               dialog.show();
            }
         }
      };

      // Display the dialog.
      PromptDialog promptDialog = new PromptDialog(context, dialogId, callback);
      promptDialog.setFooterVisible(false);
      // The input field is hidden and holds a fixed marker that the callback checks, which turns
      // the prompt into a plain yes/no question.
      promptDialog.setInputText("TRUE");
      promptDialog.setInputVisible(false);
      promptDialog.setOkLabel(context.getString(PrimaryResourceIds.importQuestionYes));
      promptDialog.setCancelLabel(context.getString(PrimaryResourceIds.importQuestionNo));
      promptDialog.show();

   }

   public static void showImportDialogWithId(final Context context, int newDialogId) {
      // Uses the same shared dialog id as the export path, and the id is not reset afterwards.
      dialogId = newDialogId;
      showImportDialog(context);
   }


   //*****************************************************************************************
   //
   // Export saved filters to an XML file.
   //

   /**
    * Exports the saved filters to a XML file.
    *
    * @param context the context the call was made from.
    * @return the result message.
    */

   public String exportFiltersToXml(Context context) {

      // Only assigned when the cursor has rows, because no file is touched for an empty list.
      String ExportFullPathName;
      // Collects every line of the result message; the returned string is the method's only report
      // of success or failure.
      StringBuilder MessageText = new StringBuilder();
      XmlSerializer filter;

      // Open the filter list for reading.
      ContentResolver cr = context.getContentResolver();
      // Queries all filter rows through the contract's projection; the column indices below are
      // looked up by name from this cursor.
      Cursor cursor = cr.query(TaskFilterContract.FilterTable.contentUri, TaskFilterContract.projection, null, null, null);

      // With no rows, no file is created or overwritten and only the empty-list message is
      // returned.
      if (cursor.getCount() > 0) {

         // Get the path to the external storage and append the path for the export.
         SharedPreferences prefs = AppPreferences.getPreferences(context);
         // This fallback is kept if reading the preference throws; otherwise the preference value
         // is used, which defaults to the external storage directory.
         String externalPath = "/sdcard";
         try {
            externalPath = PrefUtils.readStringPref(prefs, "external_storage_path",
                  Environment.getExternalStorageDirectory().getPath());
         } catch (Exception NoFileException) {
            // Keep the default path.
         }
         // An explicit folder overrides both the preference and the fallback, e.g. folder
         // "Backups" gives "Backups/TM_Filters.xml".
         if (folder != null)
            externalPath = folder;
         // The file name is fixed, so each export replaces the previous one in that folder, and
         // import looks for the same name.
         ExportFullPathName = externalPath + "/TM_Filters.xml";

         MessageText.append(context.getString(PrimaryResourceIds.exportingFiltersTo) + " "
               + ExportFullPathName + ".\n\n");

         // Create the XML file and write the header and custom settings.
         File file = new File(ExportFullPathName);

         // This outer try handles failures to create or open the file and failures of the final
         // close; serializer errors are handled by the inner try.
         try {
            // Create the file.
            file.createNewFile();

            // Setup strings for writing the XML file.
            OutputStreamWriter outStream = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-1");
            // The writer encodes characters as ISO-8859-1, and the import decodes with the same
            // charset, so the two directions stay symmetric.
            filter = Xml.newSerializer();
            try {
               filter.setOutput(outStream);
               filter.startDocument(null, Boolean.valueOf(true));
               filter.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
               // The import never checks this root element; it collects filter elements from
               // anywhere in the document.
               filter.startTag(null, "custom_filters");

               // Get the column indices.
               int fNameCol = cursor.getColumnIndex("name");
               int fSortCol = cursor.getColumnIndex("sort_by");
               int fCategoryCol = cursor.getColumnIndex("category_filter");
               int fCompletedCol = cursor.getColumnIndex("completed_filter");
               int fPastDueIdCol = cursor.getColumnIndex("past_due_date_filter");
               int fFutureDueIdCol = cursor.getColumnIndex("future_due_date_filter");
               int fNoDueDateCol = cursor.getColumnIndex("no_due_date_filter");
               int fRecentlyDueIdCol = cursor.getColumnIndex("recently_due_no");
               int fSoonDueIdCol = cursor.getColumnIndex("due_soon_no");
               int fPastStartIdCol = cursor.getColumnIndex("past_start_date_filter");
               int fFutureStartIdCol = cursor.getColumnIndex("future_start_date_filter");
               int fNoStartDateCol = cursor.getColumnIndex("no_start_date_filter");
               int fRecentlyStartIdCol = cursor.getColumnIndex("recent_start_date_filter");
               int fSoonStartIdCol = cursor.getColumnIndex("soon_start_date_no");
               int fLocationCol = cursor.getColumnIndex("location_filter");
               int fContactCol = cursor.getColumnIndex("contact_filter");
               int fPriorityCol = cursor.getColumnIndex("priority_filter");
               int fStatusCol = cursor.getColumnIndex("status_filter");
               int fGoalCol = cursor.getColumnIndex("goal_filter");
               int fContextCol = cursor.getColumnIndex("context_filter");
               int fSearchTitleCol = cursor.getColumnIndex("search_title_filter");
               int fSearchNoteCol = cursor.getColumnIndex("search_note_filter");
               int fSearchTagCol = cursor.getColumnIndex("search_tags_filter");

               // Save each filter.
               for (int j = 0; j < cursor.getCount(); j++) {

                  // Move to the next filter.
                  cursor.moveToPosition(j);

                  // Save the current filter.
                  filter.startTag(null, "filter");
                  // String.valueOf turns a null sort value into the text "null", and import stores
                  // that text unchanged as the sort order.
                  filter.attribute(null, "sort", String.valueOf(cursor.getString(fSortCol)));
                  // Integer columns are always written, even when zero, so the import defaults
                  // only apply to files with missing or non-numeric attributes.
                  filter.attribute(null, "completed", String.valueOf(cursor.getInt(fCompletedCol)));
                  filter.attribute(null, "priority", String.valueOf(cursor.getInt(fPriorityCol)));
                  String category = cursor.getString(fCategoryCol);
                  // Text filters are written only when they contain non-blank text; import stores
                  // null for an absent attribute, so blank or whitespace-only values come back as
                  // null.
                  if (category != null && !category.trim().equals("")) {
                     filter.attribute(null, "category", category);
                  }
                  String location = cursor.getString(fLocationCol);
                  if (location != null && !location.trim().equals("")) {
                     filter.attribute(null, "location", location);
                  }
                  String contact = cursor.getString(fContactCol);
                  if (contact != null && !contact.trim().equals("")) {
                     filter.attribute(null, "contact", contact);
                  }
                  String status = cursor.getString(fStatusCol);
                  if (status != null && !status.trim().equals("")) {
                     filter.attribute(null, "status", status);
                  }
                  String goal = cursor.getString(fGoalCol);
                  if (goal != null && !goal.trim().equals("")) {
                     filter.attribute(null, "goal", goal);
                  }
                  String contextValue = cursor.getString(fContextCol);
                  if (contextValue != null && !contextValue.trim().equals("")) {
                     filter.attribute(null, "context", contextValue);
                  }
                  String searchTitleText = cursor.getString(fSearchTitleCol);
                  if (searchTitleText != null && !searchTitleText.trim().equals("")) {
                     filter.attribute(null, "search_title", searchTitleText);
                  }
                  String searchNoteText = cursor.getString(fSearchNoteCol);
                  if (searchNoteText != null && !searchNoteText.trim().equals("")) {
                     filter.attribute(null, "search_note", searchNoteText);
                  }
                  String searchTagText = cursor.getString(fSearchTagCol);
                  if (searchTagText != null && !searchTagText.trim().equals("")) {
                     filter.attribute(null, "search_tags", searchTagText);
                  }
                  // The dd_ attributes carry the due-date columns and the sd_ attributes the
                  // start-date columns; import maps the same names back to the same columns.
                  filter.attribute(null, "dd_p", String.valueOf(cursor.getInt(fPastDueIdCol)));
                  filter.attribute(null, "dd_f", String.valueOf(cursor.getInt(fFutureDueIdCol)));
                  filter.attribute(null, "dd_r", String.valueOf(cursor.getInt(fRecentlyDueIdCol)));
                  filter.attribute(null, "dd_s", String.valueOf(cursor.getInt(fSoonDueIdCol)));
                  // The flag is written as the word "true" or "false" from the integer, e.g. 1
                  // becomes "true" and 0 becomes "false", and Boolean.valueOf reads it back on
                  // import.
                  filter.attribute(null, "dd_n", String.valueOf((cursor.getInt(fNoDueDateCol) != 0)));
                  filter.attribute(null, "sd_p", String.valueOf(cursor.getInt(fPastStartIdCol)));
                  filter.attribute(null, "sd_f", String.valueOf(cursor.getInt(fFutureStartIdCol)));
                  filter.attribute(null, "sd_r", String.valueOf(cursor.getInt(fRecentlyStartIdCol)));
                  filter.attribute(null, "sd_s", String.valueOf(cursor.getInt(fSoonStartIdCol)));
                  filter.attribute(null, "sd_n", String.valueOf((cursor.getInt(fNoStartDateCol) != 0)));
                  // The name is written as the element text, so the serializer escapes characters
                  // such as < and &; a null name is written as "null".
                  filter.text(String.valueOf(cursor.getString(fNameCol)));
                  filter.endTag(null, "filter");
               }

               // Add the ending custom_filters tag.
               filter.endTag(null, "custom_filters");

               // End the XML document and clean up the file.
               filter.endDocument();
               // Pushes the serializer output into the writer before the finally block closes the
               // stream.
               filter.flush();
               // Display the results.
               MessageText.append(context.getString(PrimaryResourceIds.filtersExported) + ".\n\n");
            }
            // Error creating the filter data.
            catch (Exception InvalidFilterXMLException) {
               // Log the error.
               Log.w(LOG_TAG, "exportFilters: Error creating custom settings data: " + InvalidFilterXMLException);
               // The exception text goes into the message shown to the user, after the target path
               // line.
               MessageText.append(context.getString(PrimaryResourceIds.errorExportingFilters) + ": "
                     + InvalidFilterXMLException);
            } finally {
               // Runs whether serialization succeeded or failed; an exception thrown here reaches
               // the outer catch, which adds its own error line.
               outStream.close();
            }
         } catch (Exception e) {
            Log.w(LOG_TAG, "exportFilters: Error exporting the custom settings: " + e);
            MessageText.append(context.getString(PrimaryResourceIds.errorExportingFilters) + ": " + e);
         }
      }
      // There are no saved filters to export.
      else {
         Log.w(LOG_TAG, "exportFilters: Empty list not exported.");
         // Nothing is written in this case, so an earlier TM_Filters.xml stays as it was.
         MessageText.append(context.getString(PrimaryResourceIds.emptyCustomNotExported) + ".\n\n");
      }

      // Close the list.
      cursor.close();

      // When rows exist, the message always starts with the target path line, followed by either
      // the success line or one or more error lines.
      return MessageText.toString();
   }


   //*****************************************************************************************
   //
   // Import a list XML filter into the filter table.
   //

   /**
    * Imports filters from an XML file.
    *
    * @param context the context the call was made from.
    * @return the result message.
    */
   public String importFiltersFromXml(Context context) {

      // Built from the same preference, fallback and folder rules as the export path, so both
      // directions agree on the file for a given folder.
      String importFullPathName;
      ContentValues newFilter;

      StringBuilder messageSuccess = new StringBuilder();
      // Counts inserts made so far, so the final message reports the partial total when an error
      // stops the loop early.
      int totalNewFilters = 0;

      long modifiedDate;
      // Reset for each filter; it collects the name from the element's text nodes and numeric
      // entity references.
      String strXMLText = "";

      Log.d(LOG_TAG, "importFilters: Start");

      // Get the path to the external storage and prepend the path for the import.
      SharedPreferences prefs = AppPreferences.getPreferences(context);
      String extStoragePath;
      try {
         extStoragePath = PrefUtils.readStringPref(prefs, "external_storage_path",
               Environment.getExternalStorageDirectory().getPath());
      } catch (Exception NoFileException) {
         // Unlike export, the fallback is assigned only in this catch, when reading the preference
         // throws.
         extStoragePath = "/sdcard";
      }
      if (folder != null)
         extStoragePath = folder;
      importFullPathName = extStoragePath + "/TM_Filters.xml";
      File file = new File(importFullPathName);

      // The first message line names the file even when it cannot be opened afterwards.
      messageSuccess.append(context.getString(PrimaryResourceIds.importingFiltersFrom) + " "
            + importFullPathName + ".\n\n");

      FileInputStream fis = null;
      try {
         // A missing or unreadable file throws here, which leads to the error line followed by a
         // count of 0.
         fis = new FileInputStream(file);
         // Giving the parser a character stream makes it use this ISO-8859-1 reader rather than
         // the file's encoding declaration, which matches the export's writer.
         InputSource is = new InputSource(new InputStreamReader(fis, "ISO-8859-1"));

         // Setup the XML document factory and build the document.
         DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
         DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
         // The whole file is parsed before any insert, so malformed XML adds no rows at all.
         Document doc = dBuilder.parse(is);

         // Collects filter elements at any depth, in document order.
         NodeList filter = doc.getElementsByTagName("filter");

         // Each element becomes one insert; existing rows are neither matched nor removed, so
         // importing the same file twice adds every filter twice.
         for (int j = 0; j < filter.getLength(); j++) {
            newFilter = new ContentValues();
            // Each row gets its own timestamp, taken when its element is processed.
            modifiedDate = System.currentTimeMillis();

            NodeList filterSettings = filter.item(j).getChildNodes();

            strXMLText = "";

            // Only read a name if we have relevant information.
            if (filterSettings != null && filterSettings.getLength() > 0) {

               // Get the name of the filter by retrieving all of the text tags.
               for (int k = 0; k < filterSettings.getLength(); k++) {

                  // Get the filter's name from the text section.
                  if (filterSettings.item(k).getNodeType() == Node.TEXT_NODE) {
                     // Text pieces are joined in order, so a name split around an entity reference
                     // is rebuilt with the decoded character in its place.
                     strXMLText = strXMLText + filterSettings.item(k).getNodeValue();
                     continue;
                  }

                  // Get the filter's foreign characters from the entity references.
                  if (filterSettings.item(k).getNodeType() == Node.ENTITY_REFERENCE_NODE) {
                     try {
                        String strPureText = filterSettings.item(k).getNodeName();
                        // Only names containing '#' are decoded; other entity references add
                        // nothing to the name. Example: "#233" splits into "" and "233" and
                        // appends the character with code 233.
                        if (strPureText.contains("#")) {
                           String[] strCharNumbers = strPureText.split("#");
                           if (strCharNumbers.length > 0) {
                              // A code that is not decimal, such as "#x41", or a name with nothing
                              // after '#' throws here and is handled by the catch below.
                              strXMLText = strXMLText + (char) Integer.parseInt(strCharNumbers[1]);
                           }
                        }
                     }
                     // Insert a default "rectangle" if the code is invalid.
                     catch (Exception e) {
                        // An undecodable reference still leaves one placeholder character in the
                        // name instead of dropping it.
                        strXMLText = strXMLText + '\u2580';
                     }
                  }
               }
            }
            newFilter.put("name", strXMLText);

            // Get the sort by criteria.
            try {
               // Every attribute read below follows this pattern: a missing attribute makes
               // getNamedItem return null, getNodeValue on it throws, and the catch stores the
               // default.
               newFilter.put("sort_by",
                     filter.item(j).getAttributes().getNamedItem("sort").getNodeValue());
            } catch (Exception e) {
               // Default sort order used when the attribute is missing.
               newFilter.put("sort_by", "due_date ASC, priority ASC, completed ASC");
            }
            // Get the category filter.
            try {
               newFilter.put("category_filter",
                     filter.item(j).getAttributes().getNamedItem("category").getNodeValue());
            } catch (Exception e) {
               // Missing text filters are stored as explicit null values.
               newFilter.put("category_filter", (String) null);
            }
            // Get the location filter.
            try {
               newFilter.put("location_filter",
                     filter.item(j).getAttributes().getNamedItem("location").getNodeValue());
            } catch (Exception e) {
               newFilter.put("location_filter", (String) null);
            }
            // Get the contact filter.
            try {
               newFilter.put("contact_filter",
                     filter.item(j).getAttributes().getNamedItem("contact").getNodeValue());
            } catch (Exception e) {
               newFilter.put("contact_filter", (String) null);
            }
            // Get the priority filter.
            try {
               // Non-numeric text makes Integer.valueOf throw, so it falls back to 0 just like a
               // missing attribute.
               newFilter.put("priority_filter",
                     Integer.valueOf(filter.item(j).getAttributes().getNamedItem("priority").getNodeValue()));
            } catch (Exception e) {
               newFilter.put("priority_filter", Integer.valueOf(0));
            }
            // Get the completed filter.
            try {
               newFilter.put("completed_filter",
                     Integer.valueOf(filter.item(j).getAttributes().getNamedItem("completed").getNodeValue()));
            } catch (Exception e) {
               newFilter.put("completed_filter", Integer.valueOf(0));
            }
            // Get the past due filter.
            try {
               newFilter.put("past_due_date_filter",
                     Integer.valueOf(filter.item(j).getAttributes().getNamedItem("dd_p").getNodeValue()));
            } catch (Exception e) {
               // Missing or non-numeric past and future due settings default to 1.
               newFilter.put("past_due_date_filter", Integer.valueOf(1));
            }
            // Get the future due filter.
            try {
               newFilter.put("future_due_date_filter",
                     Integer.valueOf(filter.item(j).getAttributes().getNamedItem("dd_f").getNodeValue()));
            } catch (Exception e) {
               newFilter.put("future_due_date_filter", Integer.valueOf(1));
            }
            // Get the recently due filter.
            try {
               newFilter.put("recently_due_no",
                     Integer.valueOf(filter.item(j).getAttributes().getNamedItem("dd_r").getNodeValue()));
            } catch (Exception e) {
               // The recently due and due soon counts default to 7 when missing or non-numeric.
               newFilter.put("recently_due_no", Integer.valueOf(7));
            }
            // Get the soon due filter.
            try {
               newFilter.put("due_soon_no",
                     Integer.valueOf(filter.item(j).getAttributes().getNamedItem("dd_s").getNodeValue()));
            } catch (Exception e) {
               newFilter.put("due_soon_no", Integer.valueOf(7));
            }
            // Get the no due date filter.
            try {
               // Boolean.valueOf never throws: "true" in any letter case gives true and any other
               // text gives false, so only a missing attribute reaches the TRUE default.
               newFilter.put("no_due_date_filter",
                     Boolean.valueOf(filter.item(j).getAttributes().getNamedItem("dd_n").getNodeValue()));
            } catch (Exception e) {
               newFilter.put("no_due_date_filter", Boolean.TRUE);
            }
            // Get the past start filter.
            try {
               newFilter.put("past_start_date_filter",
                     Integer.valueOf(filter.item(j).getAttributes().getNamedItem("sd_p").getNodeValue()));
            } catch (Exception e) {
               newFilter.put("past_start_date_filter", Integer.valueOf(1));
            }
            // Get the future start filter.
            try {
               newFilter.put("future_start_date_filter",
                     Integer.valueOf(filter.item(j).getAttributes().getNamedItem("sd_f").getNodeValue()));
            } catch (Exception e) {
               newFilter.put("future_start_date_filter", Integer.valueOf(1));
            }
            // Get the recent start filter.
            try {
               newFilter.put("recent_start_date_filter",
                     Integer.valueOf(filter.item(j).getAttributes().getNamedItem("sd_r").getNodeValue()));
            } catch (Exception e) {
               newFilter.put("recent_start_date_filter", Integer.valueOf(7));
            }
            // Get the soon start filter.
            try {
               newFilter.put("soon_start_date_no",
                     Integer.valueOf(filter.item(j).getAttributes().getNamedItem("sd_s").getNodeValue()));
            } catch (Exception e) {
               newFilter.put("soon_start_date_no", Integer.valueOf(7));
            }
            // Get the no start date filter.
            try {
               // Same parsing as the due-date flag: only a missing sd_n attribute takes the TRUE
               // default.
               newFilter.put("no_start_date_filter",
                     Boolean.valueOf(filter.item(j).getAttributes().getNamedItem("sd_n").getNodeValue()));
            } catch (Exception e) {
               newFilter.put("no_start_date_filter", Boolean.TRUE);
            }
            // Get the status filter.
            try {
               newFilter.put("status_filter",
                     filter.item(j).getAttributes().getNamedItem("status").getNodeValue());
            } catch (Exception e) {
               newFilter.put("status_filter", (String) null);
            }
            // Get the goal filter.
            try {
               newFilter.put("goal_filter",
                     filter.item(j).getAttributes().getNamedItem("goal").getNodeValue());
            } catch (Exception e) {
               newFilter.put("goal_filter", (String) null);
            }
            // Get the context filter.
            try {
               newFilter.put("context_filter",
                     filter.item(j).getAttributes().getNamedItem("context").getNodeValue());
            } catch (Exception e) {
               newFilter.put("context_filter", (String) null);
            }
            // Get the title search text filter.
            try {
               newFilter.put("search_title_filter",
                     filter.item(j).getAttributes().getNamedItem("search_title").getNodeValue());
            } catch (Exception e) {
               newFilter.put("search_title_filter", (String) null);
            }
            // Get the note search text filter.
            try {
               newFilter.put("search_note_filter",
                     filter.item(j).getAttributes().getNamedItem("search_note").getNodeValue());
            } catch (Exception e) {
               newFilter.put("search_note_filter", (String) null);
            }
            // Get the tag search text filter.
            try {
               newFilter.put("search_tags_filter",
                     filter.item(j).getAttributes().getNamedItem("search_tags").getNodeValue());
            } catch (Exception e) {
               newFilter.put("search_tags_filter", (String) null);
            }
            // Set the modified date.
            newFilter.put("modified", modifiedDate);

            ContentResolver cr = context.getContentResolver();
            // The count goes up after every insert call returns, whatever that call returns.
            cr.insert(TaskFilterContract.FilterTable.contentUri, newFilter);
            totalNewFilters++;
         }
         fis.close();
      }
      // Error reading from the XML file.
      catch (Exception XMLFileException) {
         // A failure partway through keeps the rows inserted before it; the message then holds the
         // error line followed by the count of those rows.
         Log.e(LOG_TAG, "importFilters: Error reading XML file (" + file.getPath() + "): " + XMLFileException);
         messageSuccess.append(context.getString(PrimaryResourceIds.errorReadingXmlFromStorage) + ": "
               + XMLFileException);
      } finally {
         // Closes the stream on every path, including when parsing or inserting failed.
         if (fis != null) {
            try {
               fis.close();
            } catch (Exception e) {
               // Ignore errors while closing the file.
            }
         }
      }
      // Record the number of imported filters.
      messageSuccess
            .append(String.format(
                  context.getString(PrimaryResourceIds.filtersImported) + ".\n\n",
                  totalNewFilters));

      // The imported-count line is added after success and failure alike; e.g. a missing file
      // yields the path line, the error line and a count of 0.
      return messageSuccess.toString();
   }
}
