/*
 * Exports the task list from the tasks content provider as plain text, XML, CSV or HTML, and sends
 * the result to a file, to a share chooser or to a printable web view. Both run() and export()
 * call exportTasks. exportTasks picks the destination and the format, opens a writer and hands it
 * to one of the four write methods. Each write method asks getCursor for rows, loads each row into
 * a reused TaskObject and writes one entry per task; writeHtml can also call getChildCursor to
 * nest subtasks under their parent. The constructor sets the instance fields that all these
 * methods share, and most failures are logged so that a bad field or row is skipped rather than
 * ending the export.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import app.model2.SortAndFilterData;
import app.model2.TaskEditState;
import app.model2.TaskObject;
import app.model2.TimeDateSettings;
import app.prefs.AppPreferences;
import app.res.PrimaryResourceIds;

import com.galnerex.android.taskmanager.TaskContract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

/**
 * Performs one export, either on its own thread through run() or on the caller's thread through
 * export(). Either way the result text goes to onExportFinished. exportSettings.exportMode picks
 * the destination: 3 print, 1 email, anything else a file. fileFormat picks the format: 1 text, 2
 * XML, 3 and 4 CSV, 5 HTML, anything else XML.
 */
public abstract class TaskListExporter extends Thread {

    /**
     * Supplies string resources, preferences, the content resolver and the activity start for
     * email and print. getCursor and getChildCursor return null when it is null, and the writers
     * then produce no output.
     */
    private Context context;
    /**
     * The settings that run() and export() pass to exportTasks. writeXml reads filterMode from
     * this field directly; the other writers receive the same object as a parameter.
     */
    private TaskEditState exportSettings;
    /**
     * Date and time settings applied to each TaskObject and used for the CSV date and time
     * formats. The constructor replaces this default instance with its own argument.
     */
    private TimeDateSettings formatter = new TimeDateSettings();
    /**
     * The active filter and sort. getCursor takes the selection clause and the sort order from it,
     * and writeHtml prints its filter name as a subtitle when the filter is in use.
     */
    private SortAndFilterData taskList;

    /************************************************************************
     * abstract method to allow a callback to notify of completion
     *
     * @param result
     ***********************************************************************/
    public abstract void onExportFinished(String result);

    /***********************************************************************
     * TaskListExporter - constructor
     *
     * @param context
     * @param exportSettings
     ***********************************************************************/
    public TaskListExporter(Context context, TaskEditState exportSettings, SortAndFilterData activeFilter,TimeDateSettings formatter) {
        // The arguments are kept as references. exportSettings is read when the export runs, and
        // printing changes its fileFormat.
        super();

        this.context = context;
        this.exportSettings = exportSettings;
        // Stored under a different name. Every query in getCursor depends on this object, because
        // its sort order is read even when no filter is applied.
        this.taskList = activeFilter;
        this.formatter = formatter;
    }

    /***********************************************************************
     * exportTasks - exports tasks to specified format
     *
     * @param exportSettings
     ***********************************************************************/
    private String exportTasks(TaskEditState exportSettings) {
        // Stays empty for print, and for email when the chooser starts. Otherwise it collects the
        // one message that onExportFinished receives, either an error text or the success text
        // with the file path.
        String resultString = "";

        // if a context was not supplied just return
        if (context == null || exportSettings == null) {
            // exportSettings is required to choose a mode and a format. When it is null the export
            // stops here, and the export_error5 text becomes the result handed to the callback.
            Log.e("ExportTaskList", "Error: Export settings not found!");
            return context.getString(PrimaryResourceIds.export_error5);
        }

        // print the task list
        if (exportSettings.exportMode == 3) {
            // Printing always renders HTML. fileFormat is set to 5 on the caller's settings object
            // itself, so later use of that object also sees 5. Errors are only logged, and the
            // result stays empty.
            try {
                // Print works in memory, so no file or encoding preference is involved; the whole
                // HTML page is passed to the web view helper as one string.
                StringWriter writer = new StringWriter();

                // specify the group mode
                exportSettings.fileFormat = 5;

                // write the task list as html
                writeHtml(writer, exportSettings);

                // display a webview for printing
                AppUtilities.createPrintableWebView(context, writer.toString());

                // Closing a StringWriter has no effect, and the text was already taken with
                // toString() and passed to the web view before this point.
                writer.close();
            } catch (Exception e) {
                Log.e("ExportTaskList", "ExportList: Error printing:" + e);
            }
        } else if (exportSettings.exportMode == 1) {

            //--------------------------------------------------------------
            // email the task list
            // create stream to write data to
            //--------------------------------------------------------------
            StringWriter writer = new StringWriter();

            //--------------------------------------------------------------
            // write data to the stream in the specified format
            //--------------------------------------------------------------
            switch (exportSettings.fileFormat) {
                case 1:
                    writeText(writer, exportSettings);
                    break;
                case 2:
                    // writeXml takes no settings parameter, unlike the other writers; it reads
                    // filterMode from the exportSettings field, which holds the same object in
                    // practice.
                    writeXml(writer);
                    break;
                case 3:
                case 4:
                    // Both CSV variants share writeCsv. It checks for fileFormat 4 itself to add
                    // the fuller fixed set of columns and the fixed values that go with them.
                    writeCsv(writer, exportSettings);
                    break;
                case 5:
                    writeHtml(writer, exportSettings);
                    break;
                default:
                    writeXml(writer);
            }

            // limit the size of the email text
            if (writer.getBuffer().length() > 250000)
                writer.getBuffer().setLength(250000);

            //--------------------------------------------------------------
            // Create the email intent
            //--------------------------------------------------------------
            Intent intent = new Intent();
            // ACTION_SEND wrapped in a chooser below lets the user pick any app that accepts
            // shared text, so the target is not limited to email clients.
            intent.setAction(Intent.ACTION_SEND);
            // The MIME type is text/plain for every fileFormat, so HTML, XML and CSV bodies are
            // sent as their raw text.
            intent.setType("text/plain");
            // The subject is a fixed literal, not a localized string resource, so it reads the
            // same in every language.
            intent.putExtra(Intent.EXTRA_SUBJECT, "ToDo Task Manager");
            // The body is taken after the truncation above. A long export therefore ends at
            // exactly 250000 characters, and that point can fall inside a task entry or a markup
            // tag.
            intent.putExtra(Intent.EXTRA_TEXT, writer.toString());

            // EXTRA_CONTENT_ANNOTATIONS exists from API level 26 (Android O), so the three tags
            // are added only on those versions. Older devices get the same intent without the
            // annotation list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ArrayList<String> tagList = new ArrayList<>();
                tagList.add("to-do");
                tagList.add("productivity");
                tagList.add("email");
                intent.putStringArrayListExtra(Intent.EXTRA_CONTENT_ANNOTATIONS, tagList);
            }

            // close the output stream
            try {
                // The text was already copied into the intent extra by toString(), so closing the
                // buffer before the activity starts cannot change what is sent.
                writer.close();
            } catch (Exception e) {
                Log.e("ExportTaskList", "ExportList: Error closing StringWriter:" + e);
            }

            //--------------------------------------------------------------
            // Start the email activity
            //--------------------------------------------------------------
            try {
                // A successful call only means that the chooser was shown. The actual sending
                // happens in whichever app the user picks, and its result never comes back to this
                // code.
                context.startActivity(Intent.createChooser(intent, context.getString(PrimaryResourceIds.menu_send_tasks_3)));
            } catch (ActivityNotFoundException ex) {
                Log.e("ExportTaskList", "ExportList: Email client not installed");
                // Both catch branches append the same export_error6 text, so the caller cannot
                // tell a missing app from any other start failure; only the log message differs.
                resultString += context.getString(PrimaryResourceIds.export_error6);
            } catch (Exception e) {
                Log.e("ExportTaskList", "ExportList: Error starting email client." + e);
                resultString += context.getString(PrimaryResourceIds.export_error6);
            }
        } else {
            //--------------------------------------------------------------
            // export the task list to a file
            //--------------------------------------------------------------
            File exportFile = new File(getFileNameAndPath(exportSettings));

            // Every step from creating the file to closing the writer is inside this one try. Any
            // failure, including an unknown encoding name, gives export_error0 with the path
            // instead of the export_error1 success text.
            try {
                // create the file
                exportFile.createNewFile();

                //--------------------------------------------------------------
                // create stream to write data to and specify encoding
                //--------------------------------------------------------------
                String encoding = "ISO-8859-1";
                // The encoding preference is optional. If the preferences cannot be read,
                // ISO-8859-1 stays in use, and characters that charset cannot hold are replaced by
                // the writer's encoder.
                try {
                    SharedPreferences prefs = AppPreferences.getPreferences(context);
                    // The stored name is not checked here. A value that is not a valid charset
                    // name makes the OutputStreamWriter constructor below throw, which ends the
                    // file export with the error text.
                    encoding = prefs.getString("character_encoding", "ISO-8859-1");
                } catch (Exception e) {
                    Log.e("ExportTaskList", "ExportList: Error getting character encoding:" + e);
                }

                // FileOutputStream truncates an existing file. An earlier export with the same
                // name is therefore overwritten, for example two exports on the same day with
                // dateInName set.
                OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(exportFile), encoding);

                //--------------------------------------------------------------
                // write data to the stream in the specified format
                //--------------------------------------------------------------
                switch (exportSettings.fileFormat) {
                    case 1:
                        writeText(writer, exportSettings);
                        break;
                    case 2:
                        writeXml(writer);
                        break;
                    case 3:
                    case 4:
                        writeCsv(writer, exportSettings);
                        break;
                    case 5:
                        writeHtml(writer, exportSettings);
                        break;
                    default:
                        writeXml(writer);
                }

                // close the output stream
                writer.close();

                // setup return string
                resultString += context.getString(PrimaryResourceIds.export_error1) + exportFile.getPath() + ".\n";
            } catch (Exception e) {
                // The log and the user message both show the path built by getFileNameAndPath, so
                // the user sees where the file was meant to go even when it could not be written.
                Log.e("ExportTaskList", "ExportList: Error creating File (" + exportFile.getPath() + "):" + e);
                resultString += context.getString(PrimaryResourceIds.export_error0) + exportFile.getPath() + ".\n";
            }
        }

        // Exactly one branch runs per call, and each branch appends at most once, so the result
        // holds no more than one message.
        return resultString;
    }

    /**********************************************************************
     * WriteCSV - writes the task list to the buffer in comma delimited format
     *
     * @param writer
     * @param exportSettings
     ***********************************************************************/
    private void writeCsv(Writer writer, TaskEditState exportSettings) {
        //---------------------------------------------------------
        // set up date and time formats
        //--------------------------------------------------------
        SimpleDateFormat isoTime = new SimpleDateFormat("h:mm:ss a");
        // The time pattern is a fixed 12-hour clock with seconds, set to the formatter's time
        // zone. No locale is given, so the AM/PM text follows the device locale. It is used only
        // for the reminder time column.
        isoTime.setTimeZone(formatter.getTimeZone());
        // Every date column in the CSV uses this date-only style from the formatter, so the dates
        // follow the user's date settings rather than a fixed layout.
        DateFormat isoDate = formatter.getDateTimeFormat(app.model2.TimeDateSettings.DateFormatStyle.DATE_ONLY);

        // get the cursor
        boolean applyFilter = exportSettings.filterMode == 1;
        // CSV always asks for a flat list. Subtasks therefore appear as ordinary rows in sort
        // order, with no column that links them to their parent.
        Cursor cursor = getCursor(applyFilter, true);
        // getCursor returns null when there is no context or when the query fails. Nothing is
        // written then, and the output is an empty file or an empty body.
        if (cursor != null) {
            // When the query returns no rows, nothing is written at all, not even the header line.
            if (cursor.moveToFirst()) {
                // start loop
                TaskObject taskObject = new TaskObject();
                String finalTaskString;
                try {
                    // The header is built in full before it is written. A failure partway through
                    // leaves out the whole header, but the catch lets the row loop still run.
                    StringBuffer taskString = new StringBuffer();

                    // The title column has no condition and comes first in every variant. Each
                    // later column starts with its own comma, so with only the title shown a line
                    // has no comma at all.
                    taskString.append("\"" + context.getString(PrimaryResourceIds.csv_title) + "\"");
                    // The empty statement after each if leaves the column out; the else adds it
                    // when fileFormat is 4 or the field is shown. The row code below adds its
                    // values under the same conditions and in the same order. A header added,
                    // moved or removed here without the matching row change shifts every later
                    // value under the wrong heading.
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showStartDate)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_start_date) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showDueDate)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_due_date) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showAlarmInfo)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_reminder_date) + "\"");
                    // The reminder on/off, date and time columns all follow showAlarmInfo.
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showAlarmInfo)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_alert_type) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showAlarmInfo)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_alarm_offset) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showCompletionDate)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_completion_date) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showPercentCompleted)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_percentcomplete) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showHoursWorked)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_duration) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showActualHours)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_actual_duration) + "\"");
                    // Columns tested only against fileFormat 4 appear only in that format; the rows
                    // fill them with blanks or fixed values.
                    if (exportSettings.fileFormat != 4)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_repeating_settings) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showCategory)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_category) + "\"");
                    if (exportSettings.fileFormat != 4)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_groupName) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showContact)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_contacts) + "\"");
                    if (exportSettings.fileFormat != 4)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_geo_fence) + "\"");
                    // The message column appears when either description or notes is shown. The
                    // row fills it from getDescription in both cases.
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showDescription && !exportSettings.fieldSettings.showNotes)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_message) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showPriority)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_priority) + "\"");
                    if (exportSettings.fileFormat != 4)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_display_state) + "\"");
                    if (exportSettings.fileFormat != 4)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_contents_view) + "\"");
                    if (exportSettings.fileFormat != 4)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_hide_completed) + "\"");
                    if (exportSettings.fileFormat != 4)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_sensitivity) + "\"");
                    if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showStatus)
                        ;
                    else
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_topstatus) + "\"");

                    // From here the columns follow fieldSettings alone, so fileFormat 4 also
                    // includes them when they are shown.
                    if (exportSettings.fieldSettings.showLocation)
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_location) + "\"");
                    if (exportSettings.fieldSettings.showTags)
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_tags) + "\"");
                    if (exportSettings.fieldSettings.showContext)
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_context) + "\"");
                    if (exportSettings.fieldSettings.showGoal)
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.csv_goal) + "\"");
                    if (exportSettings.fieldSettings.showCreationDate)
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_created) + "\"");
                    if (exportSettings.fieldSettings.showModified)
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_modified) + "\"");
                    if (exportSettings.fieldSettings.showRepeatInfo)
                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_repeat_date) + "\"");

                    // Header and rows both end with CRLF, whatever the platform's own line
                    // separator is.
                    finalTaskString = taskString.append("\r\n").toString();
                    writer.write(finalTaskString);
                } catch (Exception e) {
                    Log.e("ExportTaskList", "createCSVTaskList: ERROR writing title: " + e);
                }

                // loop through the tasks and write a csv line for each
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Each row has its own try, so one failing task is logged and skipped while
                    // the loop goes on with the next index.
                    try {
                        // populate task object fields
                        cursor.moveToPosition(i);
                        // The same TaskObject serves every row, so reset clears values left from
                        // the previous task. moveToPosition must come first, because
                        // loadFromCursor reads the row at the cursor's current position.
                        taskObject.reset();
                        taskObject.loadFromCursor(context.getResources(), cursor);
                        // Here the formats are applied after each load, whereas the text, HTML and
                        // XML writers set them once before their loops.
                        taskObject.setFormats(formatter);

                        StringBuffer taskString = new StringBuffer();
                        // String.valueOf turns a null title into the text null. Each embedded
                        // double quote is doubled as CSV requires, so a title Say "hi" is written
                        // as "Say ""hi""".
                        taskString.append("\"" + String.valueOf(taskObject.getTitle()).replaceAll("\"", "\"\"") + "\"");
                        if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showStartDate)
                            ;
                        else {
                            // A start date of 0 or less is written as an empty quoted field rather
                            // than as a date at the epoch. A failure while reading or formatting
                            // it also leaves the field empty, and the row goes on.
                            String startDate = "";
                            Long tempLong = 0L;
                            try {
                                tempLong = taskObject.getStartDate();
                                if (tempLong > 0)
                                    startDate = isoDate.format(new Date(tempLong));
                            } catch (Exception e) {
                                Log.e("ExportTaskList", "createCSVTaskList: ERROR writing the start date: " + e);
                            }
                            taskString.append(",\"" + startDate + "\"");
                        }
                        if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showDueDate)
                            ;
                        else {
                            String dueDate = "";
                            Long tempLong = 0L;
                            try {
                                tempLong = taskObject.getDueDate();
                                if (tempLong > 0)
                                    dueDate = isoDate.format(new Date(tempLong));
                            } catch (Exception e) {
                                Log.e("ExportTaskList", "createCSVTaskList: ERROR writing the due date: " + e);
                            }
                            taskString.append(",\"" + dueDate + "\"");
                        }
                        if (exportSettings.fileFormat != 4 && !exportSettings.fieldSettings.showAlarmInfo)
                            ;
                        else {
                            // These are the defaults when the task has no alarm offset. The
                            // Reminder On/Off texts (text_not_set "False", dialog_reminder_label
                            // "True") are ones TaskObject.applyStatusDates reads back on import.
                            String alertDate = "12/31/2010";
                            String alertTime = "11:59:59 PM";
                            String alertType = context.getString(PrimaryResourceIds.text_not_set);
                            int oldAlarmType;
                            Long alarmOffset = 0L;
                            try {
                                oldAlarmType = taskObject.getAlarmType();
                                alarmOffset = taskObject.getAlarmOffset();
                                // The offset is formatted as an absolute time in milliseconds. The
                                // reminder turns on only for alarm types 1 and 2; other types stay
                                // off but still show the date and time.
                                if (alarmOffset > 0) {
                                    // The offset is read as a point in time, so 86400000 ms gives
                                    // 2 January 1970 at midnight UTC, shown in the time zone of
                                    // the two formats.
                                    Date date_final = new Date(alarmOffset);
                                    alertDate = isoDate.format(date_final);
                                    alertTime = isoTime.format(date_final);
                                    if (oldAlarmType == 1
                                            || oldAlarmType == 2) {
                                        // determine alert type and offset
                                        alertType = context.getString(PrimaryResourceIds.dialog_reminder_label);
                                    }
                                }
                            } catch (Exception e) {
                                Log.e("ExportTaskList", "createCSVTaskList: ERROR writing the reminder date: " + e);
                            }
                            // The three values go in one append, in the order on/off, date, time,
                            // filling the three columns that showAlarmInfo adds to the header.
                            taskString.append(",\"" + alertType + "\",\"" + alertDate + "\",\"" + alertTime + "\"");
                        }
                        // This inner try covers the rest of the row. If any later field throws,
                        // this line is not written at all, so a bad task drops out instead of
                        // leaving a short row.
                        try {
                            if (exportSettings.fileFormat == 4 || exportSettings.fieldSettings.showCompletionDate) {
                                String completionDate = "";
                                Long tempLong = 0l;
                                try {
                                    tempLong = taskObject.getCompleted();
                                    // The completion date needs a value greater than 1, not
                                    // greater than 0, so a stored value of 1 also gives an empty
                                    // field.
                                    if (tempLong > 1)
                                        completionDate = isoDate.format(new Date(tempLong));
                                } catch (Exception e) {
                                    Log.e("ExportTaskList", "createCSVTaskList: ERROR writing the completion date: " + e);
                                }
                                taskString.append(",\"" + completionDate + "\"");
                            }
                            if (exportSettings.fileFormat == 4 || exportSettings.fieldSettings.showPercentCompleted) {
                                // Double.toString is used, so a value of 50 is written as 50.0.
                                taskString.append(",\"" + Double.valueOf(taskObject.getPercentCompleted()).toString() + "\"");
                            }
                            if (exportSettings.fileFormat == 4 || exportSettings.fieldSettings.showHoursWorked) {
                                // Integer division by 60000 turns milliseconds into whole minutes
                                // rounded down; for example, 150000 ms is written as 2.
                                taskString.append(",\"" + Long.valueOf(taskObject.getTotalWork() / 60000L).toString() + "\"");
                            }
                            if (exportSettings.fileFormat == 4 || exportSettings.fieldSettings.showActualHours) {
                                taskString.append(",\"" + Long.valueOf(taskObject.getActualWork() / 60000L).toString() + "\"");
                            }
                            // In fileFormat 4 these bare commas fill the repeating settings, group
                            // name and geo fence columns of the header, which have no per-task
                            // value here.
                            if (exportSettings.fileFormat == 4)
                                taskString.append(",");
                            if (exportSettings.fileFormat == 4 || exportSettings.fieldSettings.showCategory) {
                                taskString.append(",\"" + taskObject.getCategory().replaceAll("\"", "\"\"") + "\"");
                            }
                            if (exportSettings.fileFormat == 4)
                                taskString.append(",");
                            if (exportSettings.fileFormat == 4 || exportSettings.fieldSettings.showContact) {
                                taskString.append(",\"" + taskObject.getContacts().replaceAll("\"", "\"\"") + "\"");
                            }
                            if (exportSettings.fileFormat == 4)
                                taskString.append(",");
                            if (exportSettings.fileFormat == 4 || exportSettings.fieldSettings.showDescription || exportSettings.fieldSettings.showNotes) {
                                taskString.append(",\"" + taskObject.getDescription().replaceAll("\"", "\"\"") + "\"");
                            }

                            // fileFormat 4 folds the five priority values into three labels: 1 and
                            // 2 high, 3 normal, 4 and 5 low. Any other value adds no field, so
                            // later values shift one column left.
                            if (exportSettings.fileFormat == 4) {
                                switch (taskObject.getPriority()) {
                                    case 1:
                                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_priority_high) + "\"");
                                        break;
                                    case 5:
                                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_priority_low) + "\"");
                                        break;
                                    case 3:
                                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_priority_normal) + "\"");
                                        break;
                                    case 4:
                                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_priority_low) + "\"");
                                        break;
                                    case 2:
                                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_priority_high) + "\"");
                                        break;
                                }
                            } else if (exportSettings.fieldSettings.showPriority) {
                                int mPriorityId;
                                mPriorityId = taskObject.getPriority();
                                // Outside fileFormat 4, the five values get five labels from
                                // highest to lowest. As in the branch above, an unlisted value
                                // adds no field.
                                switch (mPriorityId) {
                                    case 1:
                                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_priority_highest) + "\"");
                                        break;
                                    case 5:
                                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_priority_lowest) + "\"");
                                        break;
                                    case 3:
                                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_priority_normal) + "\"");
                                        break;
                                    case 4:
                                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_priority_low) + "\"");
                                        break;
                                    case 2:
                                        taskString.append(",\"" + context.getString(PrimaryResourceIds.text_priority_high) + "\"");
                                        break;
                                }
                            }
                            if (exportSettings.fileFormat == 4) {
                                // These are the fixed values for the display state, contents view,
                                // hide completed and sensitivity columns. The literal yields four
                                // fields: text_not_set ("False"), an empty quoted field, an empty
                                // unquoted field and "Normal".
                                taskString.append(",\"" + context.getString(PrimaryResourceIds.text_not_set) + "\",\"\"," + ",\"Normal\"");
                            }
                            if (exportSettings.fileFormat == 4 || exportSettings.fieldSettings.showStatus)
                                taskString.append(",\"" + taskObject.getStatus() + "\"");

                            // These seven columns are location, tags, context, goal, created,
                            // modified and repeat. They follow status in the same order as their
                            // headings and depend only on fieldSettings.
                            if (exportSettings.fieldSettings.showLocation)
                                taskString.append(",\"" + taskObject.getLocation().replaceAll("\"", "\"\"") + "\"");
                            if (exportSettings.fieldSettings.showTags)
                                taskString.append(",\"" + taskObject.getTags().replaceAll("\"", "\"\"") + "\"");
                            if (exportSettings.fieldSettings.showContext)
                                taskString.append(",\"" + taskObject.getContext().replaceAll("\"", "\"\"") + "\"");
                            if (exportSettings.fieldSettings.showGoal)
                                taskString.append(",\"" + taskObject.getGoal().replaceAll("\"", "\"\"") + "\"");
                            if (exportSettings.fieldSettings.showCreationDate) {
                                String creationDate = "";
                                Long tempLong = 0L;
                                try {
                                    tempLong = taskObject.getCreated();
                                    if (tempLong > 0)
                                        creationDate = isoDate.format(new Date(tempLong));
                                } catch (Exception e) {
                                    Log.e("ExportTaskList", "createCSVTaskList: ERROR writing the creation date: " + e);
                                }
                                taskString.append(",\"" + creationDate + "\"");
                            }
                            if (exportSettings.fieldSettings.showModified) {
                                String modifiedDate = "";
                                Long tempLong = 0L;
                                try {
                                    tempLong = taskObject.getModified();
                                    if (tempLong > 0)
                                        modifiedDate = isoDate.format(new Date(tempLong));
                                } catch (Exception e) {
                                    Log.e("ExportTaskList", "createCSVTaskList: ERROR writing the modified date: " + e);
                                }
                                taskString.append(",\"" + modifiedDate + "\"");
                            }
                            if (exportSettings.fieldSettings.showRepeatInfo) {
                                String repeatDate = "";
                                Long tempLong = 0L;
                                try {
                                    // The repeat date is formatted with the date-only style like
                                    // the other dates, so its time of day does not appear in the
                                    // CSV.
                                    tempLong = taskObject.getRepeatDate();
                                    if (tempLong > 0)
                                        repeatDate = isoDate.format(new Date(tempLong));
                                } catch (Exception e) {
                                    Log.e("ExportTaskList", "createCSVTaskList: ERROR writing the repeat date: " + e);
                                }
                                taskString.append(",\"" + repeatDate + "\"");
                            }

                            finalTaskString = taskString.append("\r\n").toString();
                            writer.write(finalTaskString);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createCSVTaskList: Error creating Task List:" + e);
                        }
                    } catch (Exception e) {
                        Log.e("ExportTaskList", "createCSVTaskList: Error creating Task List:" + e);
                    }
                }

                // flush the output writer
                try {
                    // The writer is flushed but not closed, because it belongs to exportTasks,
                    // which closes it after this method returns.
                    writer.flush();
                } catch (Exception e) {
                    Log.e("ExportTaskList", "createCSVTaskList: Error creating Task List:" + e);
                }
            }

            // free up the cursor
            cursor.close();

        }
    }

    /**********************************************************************
     * WriteHtml - writes the task list to the buffer in html format
     *
     * @param writer
     * @param exportSettings
     ***********************************************************************/
    private void writeHtml(Writer writer, TaskEditState exportSettings) {
        // get the cursor
        boolean applyFilter = exportSettings.filterMode == 1;
        // With flatList false and the filter on,
        // getTopLevelSelection is used, and each task's children are written nested below it by
        // the block further down.
        Cursor cursor = getCursor(applyFilter, exportSettings.flatList);
        if (cursor != null) {
            // An empty result writes nothing, so print and email receive an empty string rather
            // than an empty page.
            if (cursor.moveToFirst()) {
                // declare variables
                TaskObject taskSent = new TaskObject();
                // A second reused object holds each child, so loading a child does not overwrite
                // the parent in taskSent while that parent's row is being handled.
                TaskObject subTask = new TaskObject();

                // set up date and time formats
                taskSent.setFormats(formatter);
                subTask.setFormats(formatter);

                //get prefs to set priority text
                try {
                    SharedPreferences prefs = AppPreferences.getPreferences(context);
                    // The preference is stored as a string and parsed here. A non-numeric value
                    // throws, the default naming stays in place and the export goes on.
                    int taskPriorityId = Integer.parseInt(prefs.getString("priority_system_pref", "0"));
                    // Only taskSent receives the priority naming scheme; subTask, which writes the
                    // child rows, is not given it.
                    taskSent.setPriorityNamesId(taskPriorityId);
                } catch (Exception e) {
                    Log.e("ExportTaskList", "createHtmlTaskList: Error reading priority_system_pref: " + e);
                }

                //--------------------------------------------------------------
                // create stream headers
                //--------------------------------------------------------------
                try {
                    // The page header and the opening list tags are in one try. If writing them
                    // fails, the loop still writes the list items without the enclosing tags.
                    writer.write("<html>" + "<body>" + "<p style=\"text-align: center; font-size: 150%;\">"
                            + "ToDo Task List" + "</p>");
                    int selectedFilter = exportSettings.filterMode;
                    // The subtitle needs the filter to be in use, a taskList and a non-blank
                    // filter name; otherwise the page goes straight from the title to the list.
                    if (selectedFilter == 1 && taskList != null && !taskList.getFilterName().trim().equals("")) {
                        writer.write("<p style=\"text-align: center; font-size: 125%;\">");
                        writer.write(taskList.getFilterName());
                        writer.write("</p>");
                    }
                    writer.write("<p>" + "<ol>");
                } catch (IOException e) {
                    Log.e("ExportTaskList", "createHtmlTaskList: Error writing output stream:" + e);
                }

                // loop through the tasks and write an html list item for each
                for (int i = 0; i < cursor.getCount(); i++) {
                    // Each task has its own try, so an error in one row is logged and the loop
                    // moves on to the next one.
                    try {
                        // populate task object fields
                        cursor.moveToPosition(i);
                        taskSent.reset();
                        taskSent.loadFromCursor(context.getResources(), cursor);

                        // Without the filter the cursor also holds child tasks; they are written
                        // nested under their parent instead.
                        if (!exportSettings.flatList && !applyFilter
                                && taskSent.getParentTaskId() > 0)
                            continue;

                        // define string buffer and build task detail
                        StringBuffer taskString = new StringBuffer();
                        // A completed value above 0 shows as [X], anything else as [ ]; writeText
                        // uses the same marks.
                        if (taskSent.getCompleted()>0)
                            taskString.append("<li>[X] ");
                        else
                            taskString.append("<li>[ ] ");
                        // writeText uses the same call with the same separators, so the text and
                        // HTML entries for a task carry the same fields; which fields appear is
                        // decided inside buildDetailText from fieldSettings.
                        taskString.append(taskSent.buildDetailText(context, exportSettings.fieldSettings, ", ", ": "));
                        taskString.append("</li>");
                        writer.write(taskString.toString());


                        // Children are looked up for every task that is written, so nested output
                        // costs one extra query per parent. Only one level is nested, because
                        // child rows are not checked for children of their own.
                        if (!exportSettings.flatList) {
                            Cursor childCursor = null;
                            try {
                                // getChildCursor returns null for a task id of 0 or less, so such
                                // a task gets no child list.
                                childCursor = getChildCursor(taskSent.getTaskId());
                                if (childCursor != null) {
                                    // A nested list is opened only when the parent has at least
                                    // one child, so tasks with no children add no empty list.
                                    if (childCursor.moveToFirst()) {
                                        // write start tag
                                        writer.write("<ol>");
                                        
                                        // loop through subtasks - add each to file
                                        for (int j = 0; j < childCursor.getCount(); j++) {
                                            // populate task object fields
                                            childCursor.moveToPosition(j);
                                            subTask.reset();
                                            subTask.loadFromCursor(context.getResources(), childCursor);
                                            
                                            // define string buffer and build task detail
                                            StringBuffer taskStringSub = new StringBuffer();
                                            if (subTask.getCompleted()>0)
                                                taskStringSub.append("<li>[X] ");
                                            else
                                                taskStringSub.append("<li>[ ] ");
                                            taskStringSub.append(subTask.buildDetailText(context, exportSettings.fieldSettings, ", ", ": "));
                                            taskStringSub.append("</li>");
                                            writer.write(taskStringSub.toString());
                                        }
                                        writer.write("</ol>");
                                    }
                                    // The child cursor is closed here when writing succeeds. If
                                    // writing fails before this point, the catch below closes it
                                    // instead.
                                    childCursor.close();
                                }
                            } catch (Exception e) {
                                Log.e("ExportTaskList", "createHtmlTaskList: Error writing child data:" + e);
                                if (childCursor != null && !childCursor.isClosed())
                                    childCursor.close();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("ExportTaskList", "createHtmlTaskList: Error creating Task List:" + e);
                    }
                }

                try {
                    // The closing tags are written whether or not some rows failed, as long as
                    // this write itself succeeds.
                    writer.write("</ol>" + "</p>" + "</body>" + "</html>");
                } catch (IOException e) {
                    Log.e("ExportTaskList", "createHtmlTaskList: Error writing output stream:" + e);
                }

                // write the file out
                try {
                    writer.flush();
                } catch (Exception e) {
                    Log.e("ExportTaskList", "createHtmlTaskList: Error flushing output stream:" + e);
                }

            }

            // free up the cursor
            cursor.close();
        }
    }

    /**********************************************************************
     * WriteText - writes the task list to the buffer in text format
     *
     * @param writer
     * @param exportSettings
     ***********************************************************************/
    private void writeText(Writer writer, TaskEditState exportSettings) {
        // get the cursor
        boolean applyFilter = exportSettings.filterMode == 1;
        // Text output is a flat list like CSV, so subtasks are ordinary lines with no indentation.
        Cursor cursor = getCursor(applyFilter, true);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // declare variables
                TaskObject taskObject = new TaskObject();

                // set up date and time formats
                taskObject.setFormats(formatter);

                //get prefs to set priority text
                try {
                    SharedPreferences prefs = AppPreferences.getPreferences(context);
                    int taskPriorityId = Integer.parseInt(prefs.getString("priority_system_pref", "0"));
                    taskObject.setPriorityNamesId(taskPriorityId);
                } catch (Exception e) {
                    Log.e("ExportTaskList", "createTextTaskList: Error reading priority_system_pref: " + e);
                }

                // loop through the tasks and write a text line for each
                for (int i = 0; i < cursor.getCount(); i++) {
                    try {
                        // populate task object fields
                        cursor.moveToPosition(i);
                        taskObject.reset();
                        taskObject.loadFromCursor(context.getResources(), cursor);

                        StringBuffer taskString = new StringBuffer();
                        // longValue() unboxes the completed value, so a null value throws. The
                        // catch below then skips that task.
                        if (taskObject.getCompleted().longValue() >0)
                            taskString.append( "[X] ");
                        else
                            taskString.append( "[ ] ");
                        taskString.append(taskObject.buildDetailText(context, exportSettings.fieldSettings, ", ", ": "));
                        // Each task is one CRLF-terminated line, the same line ending as the CSV
                        // rows.
                        taskString.append("\r\n");
                        writer.write(taskString.toString());
                    } catch (Exception e) {
                        Log.e("ExportTaskList", "createTextTaskList: Error creating Task List:" + e);
                    }
                }

                // flush the output writer
                try {
                    writer.flush();
                } catch (Exception e) {
                    Log.e("ExportTaskList", "createTextTaskList: Error creating Task List:" + e);
                }
            }

            // free up the cursor
            cursor.close();
        }
    }

    /**********************************************************************
     * WriteXML - writes the task list to the buffer in xml format
     *
     * @param writer
     ***********************************************************************/
    private void writeXml(Writer writer) {
        // get the cursor
        boolean applyFilter = exportSettings.filterMode == 1;
        // XML always reads the flat list. Task nesting is kept only through the parent and task_id
        // attributes, not through nested elements.
        Cursor cursor = getCursor(applyFilter, true);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                XmlSerializer xmlSerializer = Xml.newSerializer();

                try {
                    String attribute;
                    final String EMPTY_STRING = "";

                    // start writing file
                    xmlSerializer.setOutput(writer);
                    // With standalone set to true, the declaration states standalone. A null
                    // encoding leaves the encoding out of the declaration, while the actual bytes
                    // follow the writer's charset.
                    xmlSerializer.startDocument(null, Boolean.valueOf(true));
                    // Indenting is switched on after startDocument, so it affects the elements
                    // that follow. If a serializer does not support this feature, it throws, and
                    // the XML export ends in the outer catch.
                    xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                    // All task elements sit under this single root element, which is closed after
                    // the loop.
                    xmlSerializer.startTag(null, "root");

                    // declare variables
                    TaskObject taskObject = new TaskObject();

                    // set up date and time formats
                    taskObject.setFormats(formatter);

                    // loop through the tasks and package as xml; an error here ends the export
                    for (int i = 0; i < cursor.getCount(); i++) {
                        // populate xml task object fields
                        cursor.moveToPosition(i);
                        taskObject.reset();
                        taskObject.loadFromCursor(context.getResources(), cursor);

                        // start tag
                        xmlSerializer.startTag(null, "task");

                        // write main attributes
                        try {
                            // Dates and ids are written as raw millisecond or numeric values, not
                            // as formatted text, and only when they are above 0.
                            long dueDate = taskObject.getDueDate();
                            if (dueDate > 0)
                                xmlSerializer.attribute(null, "due_date", String.valueOf(dueDate));
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the due date: " + e);
                        }
                        try {
                            // The completion value is compared as text. A value of 0 leaves the
                            // attribute out, and any other value is written as it stands.
                            attribute = String.valueOf(taskObject.getCompleted());
                            if (!attribute.equals(EMPTY_STRING) && !attribute.equals("0"))
                                xmlSerializer.attribute(null, "completed_status", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the completion status: " + e);
                        }
                        try {
                            // String.valueOf never returns an empty string, so this check never
                            // matches and every task gets a priority attribute.
                            attribute = String.valueOf(taskObject.getPriority());
                            if (!attribute.equals(EMPTY_STRING))
                                xmlSerializer.attribute(null, "priority", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the priority: " + e);
                        }
                        try {
                            // A null category makes equals throw. The catch logs it, and the task
                            // is written without that attribute.
                            attribute = taskObject.getCategory();
                            if (!attribute.equals(EMPTY_STRING))
                                xmlSerializer.attribute(null, "category", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the category: " + e);
                        }
                        try {
                            long startDate = taskObject.getStartDate();
                            if (startDate > 0)
                                xmlSerializer.attribute(null, "start_date", String.valueOf(startDate));
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the start date: " + e);
                        }
                        try {
                            attribute = taskObject.getLocation();
                            if (!attribute.equals(EMPTY_STRING))
                                xmlSerializer.attribute(null, "location", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the location: " + e);
                        }
                        try {
                            attribute = taskObject.getStatus();
                            if (!attribute.equals(EMPTY_STRING))
                                xmlSerializer.attribute(null, "status", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the status: " + e);
                        }
                        try {
                            attribute = Double.valueOf(taskObject.getPercentCompleted()).toString();
                            // Percent and the two work values are written for every task, even
                            // when they are zero.
                            xmlSerializer.attribute(null, "percent_complete", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the percent compleded: " + e);
                        }
                        try {
                            attribute = taskObject.getContacts();
                            if (!attribute.equals(EMPTY_STRING))
                                xmlSerializer.attribute(null, "contacts", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the contacts: " + e);
                        }
                        try {
                            // Work is written in whole minutes rounded down, the same conversion
                            // the CSV uses.
                            attribute = Long.valueOf(taskObject.getTotalWork() / 60000L).toString();
                            xmlSerializer.attribute(null, "total_work", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the total work: " + e);
                        }
                        try {
                            attribute = Long.valueOf(taskObject.getActualWork() / 60000L).toString();
                            xmlSerializer.attribute(null, "actual_work", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the actual work: " + e);
                        }
                        try {
                            attribute = taskObject.getRepeatString();
                            if (!attribute.equals(EMPTY_STRING))
                                xmlSerializer.attribute(null, "repeatingsetting", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the repeating settings: " + e);
                        }
                        try {
                            attribute = taskObject.getAlarmString();
                            if (!attribute.equals(EMPTY_STRING))
                                xmlSerializer.attribute(null, "alarm", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the alarm settings: " + e);
                        }
                        try {
                            attribute = taskObject.getContext();
                            if (!attribute.equals(EMPTY_STRING))
                                xmlSerializer.attribute(null, "context", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the context: " + e);
                        }
                        try {
                            attribute = taskObject.getGoal();
                            if (!attribute.equals(EMPTY_STRING))
                                xmlSerializer.attribute(null, "goal", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the goal: " + e);
                        }
                        try {
                            attribute = taskObject.getTags();
                            if (!attribute.equals(EMPTY_STRING))
                                xmlSerializer.attribute(null, "tags", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the tags: " + e);
                        }
                        try {
                            // The flag is always present, as Y or N, unlike most attributes, which
                            // are left out when empty.
                            attribute = taskObject.isFlag() ? "Y" : "N";
                            xmlSerializer.attribute(null, "flagged", attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the flagged value: " + e);
                        }
                        try {
                            int sortOrder = taskObject.getSortOrder();
                            if (sortOrder > 0)
                                xmlSerializer.attribute(null, "order", String.valueOf(sortOrder));
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the sort order: " + e);
                        }
                        try {
                            // parent together with task_id lets a reader rebuild the task
                            // hierarchy from the flat list.
                            Long longAttribute = taskObject.getParentTaskId();
                            if (longAttribute > 0)
                                xmlSerializer.attribute(null, "parent", String.valueOf(longAttribute));
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the parent id: " + e);
                        }
                        try {
                            Long longAttribute = taskObject.getTaskId();
                            if (longAttribute > 0)
                                xmlSerializer.attribute(null, "task_id", String.valueOf(longAttribute));
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the task id: " + e);
                        }
                        try {
                            Long longAttribute = taskObject.getCreated();
                            if (longAttribute > 0)
                                xmlSerializer.attribute(null, "creation_date", String.valueOf(longAttribute));
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the creation date: " + e);
                        }
                        try {
                            Long longAttribute = taskObject.getModified();
                            if (longAttribute > 0)
                                xmlSerializer.attribute(null, "modified_date", String.valueOf(longAttribute));
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the modified date: " + e);
                        }

                        try {
                            // write the text
                            attribute = taskObject.getTitle();
                            // The title becomes the text content of the task element. It has to
                            // come after all the attributes, because XmlSerializer accepts
                            // attributes only before any content of an element.
                            xmlSerializer.text(attribute);
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the title: " + e);
                        }
                        try {
                            attribute = taskObject.getDescription();
                            if (!attribute.equals(EMPTY_STRING)) {
                                // A non-empty description becomes a child element after the title
                                // text, so a task element can hold mixed content.
                                xmlSerializer.startTag(null, "description");
                                xmlSerializer.text(attribute);
                                xmlSerializer.endTag(null, "description");
                            }
                        } catch (Exception e) {
                            Log.e("ExportTaskList", "createXMLTaskList: ERROR writing the category: " + e);
                        }

                        // end tag
                        xmlSerializer.endTag(null, "task");
                    }

                    // finish writing file
                    xmlSerializer.endTag(null, "root");
                    xmlSerializer.endDocument();

                    // write the file out
                    xmlSerializer.flush();

                } catch (Exception e) {
                    // This catch sits outside the loop, so whatever was already written stays in
                    // the writer without the closing root tag.
                    Log.e("ExportTaskList", "createXMLTaskList: ERROR : " + e);
                }
            }

            // free up the cursor
            cursor.close();

        }
    }

    /**********************************************************************
     * getChildCursor - returns a cursor for the child tasks of the current parent
     *
     * @return
     ***********************************************************************/
    private Cursor getChildCursor(Long parentTaskId) {
        Cursor returnCursor = null;

        // Null comes back when there is no context or when the id is 0 or less; writeHtml checks
        // for null before using the result.
        if (context != null && parentTaskId > 0) {
            try {
                // specify where clause
                String whereClause = "CAST(parent_task_id as INTEGER)=?";

                // The id is passed as a bound argument. The CAST compares parent_task_id as an
                // integer, so a value stored as the text 42 still matches the id 42.
                String parentId = parentTaskId.toString().trim();
                String[] parent = new String[]{parentId};

                // get a cursor
                ContentResolver cr = context.getContentResolver();
                // The child query ignores the active filter and gives no sort order, so every
                // child of the task appears, in the provider's default order, even when the parent
                // list is filtered.
                returnCursor = cr.query(TaskContract.TasksTable.tasksUri, TaskContract.columns, whereClause, parent, null);
            } catch (Exception e) {
                Log.e("ExportTaskList", "getChildCursor: Error getting cursor:" + e);
            }
        }

        return returnCursor;

    }

    /**********************************************************************
     * getCursor - returns a cursor for the data requested
     *
     * @param applyFilter
     * @param flatList
     * @return
     ***********************************************************************/
    private Cursor getCursor(boolean applyFilter, boolean flatList) {
        Cursor returnCursor = null;

        if (context != null) {
            try {
                String whereClause = null;
                String sortOrder;

                // There are three outcomes. A flat list with the filter uses
                // buildSelectionClause. A nested one with the filter uses getTopLevelSelection.
                // No filter gives a null clause, which reads every task. The sort order always
                // comes from taskList, so a null taskList throws here even without the filter; the
                // catch then returns null, and the writers output nothing.
                if (flatList)
                    if (applyFilter)
                        whereClause = taskList.buildSelectionClause(context);
                    else
                        whereClause = null;
                else if (applyFilter)
                    whereClause = taskList.getTopLevelSelection(context);
                else
                    whereClause = null;
                sortOrder = taskList.getSortOrder();

                ContentResolver cr = context.getContentResolver();
                // No selection arguments are passed, so the clause from taskList has to be
                // complete as it is returned.
                returnCursor = cr.query(TaskContract.TasksTable.tasksUri, TaskContract.columns, whereClause, null, sortOrder);
            } catch (Exception e) {
                Log.e("ExportTaskList", "getCursor: Error getting cursor:" + e);
            }
        }

        return returnCursor;
    }

    /**********************************************************************
     * *getFileNameAndPath(TaskEditState exportSettingsSet)
     * determines the filename to write and prepends the date if requested
     *
     * @return
     ***********************************************************************/
    private String getFileNameAndPath(TaskEditState exportSettingsSet) {
        // This path is used only if the lookup below throws, for example when no path is stored
        // and getExternalFilesDir returns null because storage is unavailable.
        String filePath = "/mnt/sdcard";
        // Empty unless dateInName is set, so by default every export of a given format writes to
        // the same file name.
        String dateAppend = "";

        // get the stored filepath
        try {
            SharedPreferences prefs = AppPreferences.getPreferences(context);
            // A stored path is used first. Only when none is stored does the app's external files
            // directory serve as the folder.
            String stored = prefs.getString("external_storage_path", null);
            filePath = stored != null ? stored : context.getExternalFilesDir(null).getPath();
        } catch (Exception e) {
            Log.e("ExportTaskList", "getFileNameAndPath: Error getting default path:" + e);
        }

        //check if the directory exists
        try {
            //noinspection ResultOfMethodCallIgnored
            new File(filePath).mkdirs();
        } catch (Exception e) {
            // mkdirs reports failure through its return value, which is ignored, rather than by
            // throwing. A folder that could not be made shows up later, when exportTasks fails to
            // create the file.
            Log.e("ExportTaskList", "getFileNameAndPath: Error accessing directory:" + e);
        }

        // build the filename
        if (exportSettingsSet.dateInName) {
            try {
                // Date-time stamped filename setup
                Long now = Long.valueOf(System.currentTimeMillis());
                // Locale.US keeps the digits and separators fixed whatever the device locale is.
                // The stamp uses the default time zone, not the formatter's. The name becomes the
                // four-digit year, month and day joined by dots, followed by TaskList and the
                // extension.
                DateFormat nameFormat = new SimpleDateFormat("yyyy.MM.dd.", Locale.US);
                // DateFormat.format accepts a Number and reads it as milliseconds, so the boxed
                // Long works like a Date.
                dateAppend = nameFormat.format(now);
            } catch (Exception e) {
                Log.e("ExportTaskList", "getFileNameAndPath: Error creating filename prefix:" + e);
                // A fixed placeholder prefix is used instead, so the name keeps the same shape of
                // prefix, dot and base name.
                dateAppend = "__.";
            }
        }

        String fileName = "";
        // The extension follows fileFormat the same way exportTasks picks the writer, except that
        // an unknown format writes XML into a .bak file. Both CSV variants share the .csv name.
        switch (exportSettingsSet.fileFormat) {
            case 2:
                fileName = filePath + "/" + dateAppend + "TaskList.xml";
                break;
            case 3:
                fileName = filePath + "/" + dateAppend + "TaskList.csv";
                break;
            case 1:
                fileName = filePath + "/" + dateAppend + "TaskList.txt";
                break;
            case 5:
                fileName = filePath + "/" + dateAppend + "TaskList.html";
                break;
            case 4:
                fileName = filePath + "/" + dateAppend + "TaskList.csv";
                break;
            default:
                fileName = filePath + "/" + dateAppend + "TaskList.bak";
                break;
        }

        return fileName;
    }

    /***********************************************************************
     * run - runs separately from the UI thread
     **********************************************************************/
    @Override
    public void run() {
        // Thread.start() calls this. onExportFinished then runs on this background thread, so a
        // callback that updates views has to move that work to the UI thread itself.
        String returnString = exportTasks(exportSettings);
        onExportFinished(returnString);
    }

    /***********************************************************************
     * export - runs directly on the calling thread
     **********************************************************************/
    public void export() {
        // Runs the same steps on the calling thread. Called from the UI thread, it blocks that
        // thread for the whole query and write.
        String returnString = exportTasks(exportSettings);
        onExportFinished(returnString);
    }

}
