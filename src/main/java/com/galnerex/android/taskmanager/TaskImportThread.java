/*
 * Imports tasks from a file in the background, reading XML or CSV as chosen in the import
 * settings. Each record is parsed into one reused TaskObject and stored through its save method.
 * The result is a status text, made of the error messages plus the imported count, which goes to
 * the abstract onImportComplete callback. The constructor loads date formats and the character
 * encoding before the thread starts, and both readers use them. The mode decides what happens on a
 * duplicate: 1 saves every record, 2 overwrites the stored task with the same title, and any other
 * value skips it.
 */
package com.galnerex.android.taskmanager;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.dialog.ImportPickerDialog;
import app.model2.TaskObject;
import app.model2.TimeDateSettings;
import app.prefs.AppPreferences;
import app.res.PrimaryResourceIds;
import app.util.CsvReader;
import app.util.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Subclasses supply onImportComplete to receive the status text once run has finished its single
 * import.
 */
public abstract class TaskImportThread extends Thread {
    /**
     * Tag used for every Log call in this class.
     */
    private final String logTag = "ImportTaskList";
    private Context context;
    /**
     * Supplies directoryPath, fileName, fileTypeIndex and modeIndex, which run reads to pick the
     * file, the parser and the duplicate mode.
     */
    private ImportPickerDialog.ImportSettings importSettings;
    /**
     * Filled from preferences in the constructor and handed to each TaskObject through setFormats
     * before any date text is set on it.
     */
    private TimeDateSettings taskStore = new TimeDateSettings();
    /**
     * Default used for decoding when the "character_encoding" preference is absent or cannot be
     * read; both the CsvReader and the XML InputStreamReader use the final value.
     */
    private String encoding = "ISO-8859-1";

    /**
     * Called from run with the status text, so when the thread is started with start() it runs on
     * this worker thread rather than the thread that created the object.
     */
    public abstract void onImportComplete(String result);

    /**
     * Preferences are read here, on the constructing thread, so the formats and encoding are fixed
     * before run starts.
     */
    public TaskImportThread(Context context, ImportPickerDialog.ImportSettings importSettings) {
        this.context = context;
        this.importSettings = importSettings;
        loadPreferences();
    }

    /**
     * If reading the encoding fails, the error is logged at debug level and the default encoding
     * is kept; the format preferences are loaded first and do not depend on it.
     */
    private void loadPreferences() {
        taskStore.loadPreferences(context);

        try {
            // The current field value is passed as the default, so a missing preference leaves
            // ISO-8859-1 in place.
            encoding = PrefUtils.readStringPref(AppPreferences.getSharedPreferences(context), "character_encoding", encoding);
        } catch (Exception e) {
            Log.d(logTag, "getPreferences: Error reading preferences: " + e);
        }
    }

    @Override
    public void run() {
        // The local copy shadows the field; only its values are read here.
        ImportPickerDialog.ImportSettings importSettings  = this.importSettings;
        // The directory and file name are joined with a slash, e.g. directoryPath "/dir" and
        // fileName "tasks.xml" give "/dir/tasks.xml".
        String fullFileName = importSettings.directoryPath + "/" + importSettings.fileName;
        // If fileTypeIndex is neither 1 nor 2, no file is read and the callback receives this
        // empty string.
        String statusMessage = "";

        // 1 = XML file, 2 = CSV file.
        switch (importSettings.fileTypeIndex) {
            case 1:
                statusMessage += restoreFromXmlFile(fullFileName, importSettings.modeIndex);
                break;
            case 2:
                statusMessage += restoreFromCsvFile(fullFileName, importSettings.modeIndex);
                break;
        } // switch

        // Each restore method returns a finished message, so the callback gets the full text of
        // one import.
        this.onImportComplete(statusMessage);
    }

    /**
     * Method to import tasks from a CSV file.
     *
     * @param fullFilePath The full filename and path of the file to be imported.
     * @param mode 1 saves every task, 2 overwrites tasks with the same title, anything else skips them.
     */
    private String restoreFromCsvFile(String fullFilePath, int mode) {
        // Counts only tasks whose save succeeded; skipped duplicates and failed rows are not
        // included.
        int count = 0;
        String statusMessage = "";
        File file = new File(fullFilePath);
        // One TaskObject is reused for every row, so reset is called before each row is filled.
        TaskObject taskData = new TaskObject();

        // Formats must be set before setStartDateText and setDueDateText parse the date columns.
        taskData.setFormats(taskStore);

        FileInputStream csvStream = null;

        try {
            boolean done = false;
            // Every column index starts at -1, meaning "column absent", and each later use checks
            // for -1 before reading that field.
            int headerCount = 0;
            int taskTitleIndex = -1;
            int descIndex = -1;
            int startDateIndex = -1;
            int dateIndex = -1;
            int locationIndex = -1;
            int categoryIndex = -1;
            int priorityIndex = -1;
            int completedStatusIndex = -1;
            int statusIndex = -1;
            int percentIndex = -1;
            int contactIndex = -1;
            int totalWorkIndex = -1;
            int actualWorkIndex = -1;
            int alarmStatusIndex = -1;
            int alarmDateIndex = -1;
            int alarmTimeIndex = -1;
            int tagsIndex = -1;
            int contextIndex = -1;
            int goalIndex = -1;
            csvStream = new FileInputStream(file);
            // The stream is decoded with the preference encoding, and readRecord returns one
            // parsed row as a String array, or null at end of file.
            CsvReader csvFiles = new CsvReader(csvStream, encoding);
            // The first record is taken as the header row naming the columns.
            String[] headers = csvFiles.readRecord();

            // Determine what fields have been included in the file.
            if (headers != null) {
                headerCount = headers.length;

                // Each header is compared exactly, case-sensitively, with localized label strings
                // from three sets: the app's own labels, the gtaskex labels and the iacal labels.
                // Headers that match nothing are ignored. If two headers match labels for the same
                // field, the later column wins because the index is simply overwritten.
                for (int header_count = 0; header_count < headerCount; header_count++) {
                    if (headers[header_count].equals(context.getString(PrimaryResourceIds.task_title_label))) {
                        taskTitleIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.task_completed_status_label))) {
                        completedStatusIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.task_category_label))) {
                        categoryIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.task_description_label))) {
                        descIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.task_location_label))) {
                        locationIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.task_tags_label))) {
                        tagsIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.task_context_label))) {
                        contextIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.task_goal_label))) {
                        goalIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_title_label))) {
                        taskTitleIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_due_date_label))) {
                        dateIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_completed_status_label))) {
                        completedStatusIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_priority_label))) {
                        priorityIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_category_label))) {
                        categoryIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_description_label))) {
                        descIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_start_date_label))) {
                        startDateIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_percent_complete_label))) {
                        percentIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_status_label))) {
                        statusIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_contact_label))) {
                        contactIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_total_work_label))) {
                        totalWorkIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_actual_work_label))) {
                        actualWorkIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_created_date_label))) {
                        // For both external label sets, the created, last-modified and completed
                        // date columns are stored in alarmStatusIndex, alarmDateIndex and
                        // alarmTimeIndex, which later feed applyStatusDates.
                        alarmStatusIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_last_mod_date_label))) {
                        alarmDateIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.gtaskex_completed_date_label))) {
                        alarmTimeIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_title_label))) {
                        taskTitleIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_due_date_label))) {
                        dateIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_completed_status_label))) {
                        completedStatusIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_priority_label))) {
                        priorityIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_category_label))) {
                        categoryIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_description_label))) {
                        descIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_start_date_label))) {
                        startDateIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_percent_completed_label))) {
                        percentIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_status_label))) {
                        statusIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_contact_label))) {
                        contactIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_total_work_label))) {
                        totalWorkIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_actual_work_label))) {
                        actualWorkIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_created_date_label))) {
                        alarmStatusIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_last_mod_date_label))) {
                        alarmDateIndex = header_count;
                    } else if (headers[header_count].equals(context.getString(PrimaryResourceIds.iacal_completed_date_label))) {
                        alarmTimeIndex = header_count;
                    }
                } // for

                // A title column is required; without one, done stays true, no rows are read, and
                // only the header error and a count of 0 are reported.
                if (taskTitleIndex == -1) {
                    done = true;
                    Log.e(logTag, "restoreTaskListFromCSVFile: Error reading csv file: Headers not found.");
                    statusMessage += context.getString(PrimaryResourceIds.error_reading_headers_csv_msg);
                } else {
                    statusMessage += "";
                }
            } else {
                // A null first record means the file has no records, so the loop is skipped and
                // the count stays 0.
                done = true; // Empty file.
            } // else

            // Each pass reads one record; the loop ends at end of file or when a read throws.
            while (!done) {
                try {
                    headers = csvFiles.readRecord();

                    if (headers != null) {
                        try {
                            String temp;

                            taskData.reset();

                            // A row shorter than the title column index throws
                            // ArrayIndexOutOfBoundsException. The inner catch reports it as a
                            // parse error, skips that row and goes on to the next one.
                            taskData.setTitle(headers[taskTitleIndex]);

                            if (startDateIndex != -1) {
                                taskData.setStartDateText(headers[startDateIndex]);
                            }

                            if (dateIndex != -1) {
                                taskData.setDueDateText(headers[dateIndex]);
                            }

                            if (completedStatusIndex != -1) {
                                temp = headers[completedStatusIndex];
                                // Completed, status and percent values are interpreted by
                                // TaskObject with the app resources, so their text is matched
                                // against localized strings there.
                                taskData.setCompletedFromText(context.getResources(), temp);
                            }

                            if (percentIndex != -1) {
                                temp = headers[percentIndex];
                                // A non-numeric percent throws NumberFormatException, which sends
                                // the whole row to the inner catch, so nothing from that row is
                                // saved.
                                taskData.setPercentCompleted(context.getResources(), Double.parseDouble(temp));
                            }

                            if (statusIndex != -1) {
                                taskData.setStatus(context.getResources(), headers[statusIndex]);
                            }

                            if (contactIndex != -1) {
                                taskData.setContacts(headers[contactIndex]);
                            }

                            if (locationIndex != -1) {
                                taskData.setLocation(headers[locationIndex]);
                            }

                            if (tagsIndex != -1) {
                                taskData.setTags(headers[tagsIndex]);
                            }

                            if (contextIndex != -1) {
                                taskData.setContext(headers[contextIndex]);
                            }

                            if (goalIndex != -1) {
                                taskData.setGoal(headers[goalIndex]);
                            }

                            if (totalWorkIndex != -1) {
                                temp = headers[totalWorkIndex];
                                // The value is scaled by 60000, the number of milliseconds in a
                                // minute, e.g. "90" becomes 5,400,000; text that is not a whole
                                // number makes the row fail.
                                taskData.setTotalWork(Long.parseLong(temp) * 60000);
                            }

                            if (actualWorkIndex != -1) {
                                temp = headers[actualWorkIndex];
                                taskData.setActualWork(Long.parseLong(temp) * 60000);
                            }

                            if (priorityIndex != -1) {
                                // Priority text maps to a number: highest is 1, high is 2, low is
                                // 4 and lowest is 5, for both label sets. Any other text,
                                // including an empty cell, gives 3.
                                temp = headers[priorityIndex];
                                if (temp.equals(context.getString(PrimaryResourceIds.gtaskex_highest_priority))) {
                                    taskData.setPriority(1);
                                } else if (headers[priorityIndex].equals(context.getString(PrimaryResourceIds.gtaskex_high_priority))) {
                                    taskData.setPriority(2);
                                } else if (headers[priorityIndex].equals(context.getString(PrimaryResourceIds.gtaskex_low_priority))) {
                                    taskData.setPriority(4);
                                } else if (headers[priorityIndex].equals(context.getString(PrimaryResourceIds.gtaskex_lowest_priority))) {
                                    taskData.setPriority(5);
                                } else if (headers[priorityIndex].equals(context.getString(PrimaryResourceIds.iacal_highest_priority))) {
                                    taskData.setPriority(1);
                                } else if (headers[priorityIndex].equals(context.getString(PrimaryResourceIds.iacal_high_priority))) {
                                    taskData.setPriority(2);
                                } else if (headers[priorityIndex].equals(context.getString(PrimaryResourceIds.iacal_low_priority))) {
                                    taskData.setPriority(4);
                                } else if (headers[priorityIndex].equals(context.getString(PrimaryResourceIds.iacal_lowest_priority))) {
                                    taskData.setPriority(5);
                                } else {
                                    taskData.setPriority(3);
                                }
                            }

                            if (categoryIndex != -1) {
                                taskData.setCategory(headers[categoryIndex]);
                            }

                            if (descIndex != -1) {
                                taskData.setDescription(headers[descIndex]);
                            }

                            // This runs only when at least one of the three date columns exists; a
                            // missing column is passed as an empty string, so applyStatusDates
                            // always receives three values.
                            if (alarmStatusIndex != -1 || alarmDateIndex != -1 || alarmTimeIndex != -1) {
                                String alarmStatus, alarmDate, alarmTime;

                                if (alarmStatusIndex != -1) {
                                    alarmStatus = headers[alarmStatusIndex];
                                } else {
                                    alarmStatus = "";
                                }

                                if (alarmDateIndex != -1) {
                                    alarmDate = headers[alarmDateIndex];
                                } else {
                                    alarmDate = "";
                                }

                                if (alarmTimeIndex != -1) {
                                    alarmTime = headers[alarmTimeIndex];
                                } else {
                                    alarmTime = "";
                                }

                                taskData.applyStatusDates(context.getResources(), alarmStatus, alarmDate, alarmTime);
                            }


                            if (mode == 1) {
                                // Import and save task whether a duplicate is present or not.
                                if (taskData.save(context) == -1) {
                                    Log.e(logTag, "restoreTaskListFromCSVFile: Failed to create new task (" + headers[taskTitleIndex] + ").");
                                    statusMessage += context.getString(PrimaryResourceIds.error_saving_task_msg);
                                } else {
                                    count++;
                                }
                            } else {
                                // Look for a task with the same title; it is only overwritten in mode 2.
                                String selection = "title = '" + taskData.getTitle().replaceAll("'","''") + "'";
                                int rowID;
                                boolean moveFlag;

                                // Only the first matching row is used; if several stored tasks
                                // share the title, the others are not touched.
                                Cursor cursor = context.getContentResolver().query(TaskContract.TasksTable.tasksUri, TaskContract.columns, selection, null, null);

                                moveFlag = cursor.moveToFirst();

                                if (moveFlag) {
                                    // Column 0 of TaskContract.columns is read as the record id of
                                    // the existing task.
                                    rowID = cursor.getInt(0);
                                    Log.i(logTag, "restoreTaskListFromCSVFile: Duplicate record found! (Record ID: " + String.valueOf(rowID) + ")");

                                    if (mode == 2) {
                                        // The found row's id is set on the task before saving;
                                        // this is the only difference from saving a task with no
                                        // duplicate.
                                        taskData.setRecordId(rowID);

                                        if (taskData.save(context) == -1) {
                                            Log.e(logTag, "restoreTaskListFromCSVFile: Failed to create new task (" + headers[taskTitleIndex] + ").");
                                            statusMessage += context.getString(PrimaryResourceIds.error_saving_task_msg);
                                        } else {
                                            count++;
                                        }
                                    }
                                } else {
                                    // If no duplicate is present then save the task.
                                    if (taskData.save(context) == -1) {
                                        Log.e(logTag, "restoreTaskListFromCSVFile: Failed to create new task (" + headers[taskTitleIndex] + ").");
                                        statusMessage += context.getString(PrimaryResourceIds.error_saving_task_msg);
                                    } else {
                                        count++;
                                    }
                                }

                                cursor.close();
                            } // else
                        } catch (Exception error) {
                            Log.e(logTag, "restoreTaskListFromCSVFile: Error reading line:" + headers.length);
                            statusMessage += context.getString(PrimaryResourceIds.error_parsing_line_msg);
                        }
                    } else {
                        done = true; // End of file.
                    } // else
                } catch (FileNotFoundException error) {
                    Log.e(logTag, "restoreTaskListFromCSVFile: Error finding CSV file (" + file.getPath() + "): " + error);
                    statusMessage += context.getString(PrimaryResourceIds.error_finding_file_msg) + file.getPath() + ".\n";
                    done = true;
                } catch (Exception error) {
                    Log.e(logTag, "restoreTaskListFromCSVFile: Error reading CSV file (" + file.getPath() + "): " + error);
                    statusMessage += context.getString(PrimaryResourceIds.error_reading_file_msg) + file.getPath() + ".\n";
                    done = true;
                } // catch
            } // while

        } catch (FileNotFoundException error) {
            Log.e(logTag, "restoreTaskListFromCSVFile: Error finding CSV file (" + file.getPath() + "): " + error);
            statusMessage += context.getString(PrimaryResourceIds.error_finding_file_msg) + file.getPath() + ".\n";
        } catch (Exception error) {
            Log.e(logTag, "restoreTaskListFromCSVFile: Error reading CSV file (" + file.getPath() + "): " + error);
            statusMessage += context.getString(PrimaryResourceIds.error_reading_file_msg) + file.getPath() + ".\n";
        } finally {
            // Runs on every path, including early failures where csvStream is still null, which
            // closeStream allows for.
            closeStream(csvStream);
        }

        // The count is added even after errors, e.g. three saved rows give imported_msg, then "3",
        // then tasks_msg.
        statusMessage += context.getString(PrimaryResourceIds.imported_msg) + count + context.getString(PrimaryResourceIds.tasks_msg);

        return statusMessage;
    }

    /**
     * Method to import tasks from an XML file.
     *
     * @param fullFilePath The full filename and path to the file.
     * @param mode 1 saves every task, 2 overwrites tasks with the same title, anything else skips them.
     */
    private String restoreFromXmlFile(String fullFilePath, int mode) {
        int count = 0;
        String statusMessage = "";
        File file = new File(fullFilePath);
        // Created only after parsing succeeds, then reused for every task element with reset.
        TaskObject taskData;
        FileInputStream xmlFile = null;

        try {
            InputSource inputSource;
            Document xmlDoc;

            xmlFile = new FileInputStream(file);

            // Because the parser is given a Reader, the bytes are decoded with the preference
            // encoding rather than with any encoding declared inside the XML.
            inputSource = new InputSource(new InputStreamReader(xmlFile, encoding));

            // The whole file is parsed into a DOM before any task is saved, so malformed XML
            // throws SAXException and nothing is imported.
            xmlDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputSource);

            taskData = new TaskObject();
            taskData.setFormats(taskStore);

            // Collects every element named "task" anywhere in the document, in document order.
            NodeList taskList = xmlDoc.getElementsByTagName("task");
            Node task;
            Node atr;
            String title;
            String desc;
            int recordId;

            // Loop through task list to extract task parameters.
            for (int x = 0, size = taskList.getLength(); x < size; x++) {
                NamedNodeMap namedMap;
                taskData.reset();

                title = "";
                desc = "";

                // Direct text children of a task element are joined into the title. Text on both
                // sides of a child element is included, e.g. "Buy " before a description element
                // and "milk" after it give "Buy milk".
                NodeList subNodeList = taskList.item(x).getChildNodes();

                if ((subNodeList != null) && (subNodeList.getLength() > 0)) {

                    for (int xx = 0; xx < subNodeList.getLength(); xx++) {

                        // Only text and entity reference children add to the title; element
                        // children are handled by the description check below.
                        if (subNodeList.item(xx).getNodeType() == Node.TEXT_NODE) {
                            title += subNodeList.item(xx).getNodeValue();
                        } else if (subNodeList.item(xx).getNodeType() == Node.ENTITY_REFERENCE_NODE) {
                            // Entity conversion mechanism.
                            try {
                                String itemName = subNodeList.item(xx).getNodeName();

                                // For an entity reference whose name contains "#", the part after
                                // the first "#" is read as a decimal character code, e.g. "#233"
                                // splits into "" and "233" and adds char 233. A name without "#"
                                // adds nothing.
                                if (itemName.contains("#")) {
                                    String[] decimalCode = itemName.split("#");

                                    if (decimalCode.length > 0) {
                                        title += (char) Integer.parseInt(decimalCode[1]);
                                    }
                                }
                            } catch (Exception error) {
                                // If the code part is missing or not a number, the block character
                                // U+2580 is added instead.
                                title += '\u2580';
                            }
                        }

                        // Get Description text.
                        if (subNodeList.item(xx).getNodeType() == Node.ELEMENT_NODE) {
                            // Only direct text and entity children of a description element are
                            // collected, with the same entity handling. Deeper elements inside the
                            // description are ignored.
                            if (subNodeList.item(xx).getNodeName().equals("description")) {
                                NodeList subList = subNodeList.item(xx).getChildNodes();

                                for (int subCnt = 0; subCnt < subList.getLength(); subCnt++) {
                                    if (subList.item(subCnt).getNodeType() == Node.TEXT_NODE) {
                                        desc += subList.item(subCnt).getNodeValue();
                                    } else if (subList.item(subCnt).getNodeType() == Node.ENTITY_REFERENCE_NODE) {
                                        // Entity conversion mechanism.
                                        try {
                                            String itemName = subList.item(subCnt).getNodeName();

                                            if (itemName != null && itemName.contains("#")) {
                                                String[] decimalCode = itemName.split("#");

                                                if (decimalCode.length > 0) {
                                                    desc += (char) Integer.parseInt(decimalCode[1]);
                                                }
                                            }
                                        } catch (Exception error) {
                                            desc += "\u2580";
                                        }
                                    }
                                }
                            }
                        }
                    } // for
                } // if

                // Title and description are set even when empty, replacing whatever reset left.
                taskData.setTitle(title);
                taskData.setDescription(desc);

                String temp = "";
                task = taskList.item(x);
                namedMap = task.getAttributes();

                // getNamedItem returns null for a missing attribute, so getNodeValue throws
                // NullPointerException, which is caught here and leaves the default. Every
                // attribute below follows this pattern: "" for text, 3 for priority and 0 for
                // numbers.
                try {
                    atr = namedMap.getNamedItem("due_date");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setDueDateText(temp);

                temp = "";

                try {
                    atr = namedMap.getNamedItem("completed_status");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setCompletedFromText(context.getResources(), temp);

                // Priority stays 3 when the attribute is missing or is not an integer.
                int priority = 3;

                try {
                    atr = namedMap.getNamedItem("priority");
                    priority = Integer.parseInt(atr.getNodeValue());
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setPriority(priority);

                temp = "";

                try {
                    atr = namedMap.getNamedItem("category");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setCategory(temp);

                temp = "";

                try {
                    // The "repeatingsetting" attribute is passed through unchanged as the repeat
                    // string.
                    atr = namedMap.getNamedItem("repeatingsetting");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setRepeatString(temp);

                temp = "";

                try {
                    atr = namedMap.getNamedItem("alarm");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setAlarm(temp);

                temp = "";

                try {
                    atr = namedMap.getNamedItem("start_date");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setStartDateText(temp);

                temp = "";

                try {
                    atr = namedMap.getNamedItem("location");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setLocation(temp);

                temp = "";

                try {
                    atr = namedMap.getNamedItem("status");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setStatus(context.getResources(), temp);

                // The misspelled attribute is parsed but its value is not used.
                temp = "";

                try {
                    atr = namedMap.getNamedItem("percent_compleded");
                    temp = atr.getNodeValue();
                    Double.parseDouble(temp);
                } catch (Exception error) {
                    //Not Needed
                }

                // Percent stays 0.0 when the "percent_complete" attribute is missing or not a
                // number.
                Double percentComplete = 0.0;

                try {
                    atr = namedMap.getNamedItem("percent_complete");
                    percentComplete = Double.valueOf(atr.getNodeValue());
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setPercentCompleted(context.getResources(), percentComplete);

                temp = "";

                try {
                    atr = namedMap.getNamedItem("contacts");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setContacts(temp);

                // Parent and task ids default to 0 when the attribute is absent or not a long.
                Long parentId = 0L;

                try {
                    atr = namedMap.getNamedItem("parent");
                    parentId = Long.valueOf(atr.getNodeValue());
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setParentTaskId(parentId);

                Long taskId = 0L;

                try {
                    atr = namedMap.getNamedItem("task_id");
                    taskId = Long.valueOf(atr.getNodeValue());
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setTaskId(taskId);

                Long totalWork = 0L;

                try {
                    atr = namedMap.getNamedItem("total_work");
                    totalWork = Long.parseLong(atr.getNodeValue());
                    // The scaling runs only after a successful parse, so bad or missing text
                    // leaves 0 rather than a scaled value; e.g. "30" becomes 1,800,000.
                    totalWork *= 60000;
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setTotalWork(totalWork);

                Long actualWork = 0L;

                try {
                    atr = namedMap.getNamedItem("actual_work");
                    actualWork = Long.parseLong(atr.getNodeValue());
                    actualWork *= 60000;
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setActualWork(actualWork);

                temp = "";

                try {
                    atr = namedMap.getNamedItem("context");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setContext(temp);

                temp = "";

                try {
                    atr = namedMap.getNamedItem("goal");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setGoal(temp);

                temp = "";

                try {
                    atr = namedMap.getNamedItem("tags");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setTags(temp);

                // Defaults to "N", so a missing attribute gives an unflagged task.
                temp = "N";

                try {
                    atr = namedMap.getNamedItem("flagged");
                    temp = atr.getNodeValue();
                } catch (Exception error) {
                    //Not Needed
                }

                // The comparison ignores case: "Y" or "y" flags the task, and any other value
                // leaves it unflagged.
                temp = temp.toUpperCase();
                taskData.setFlag(temp.equals("Y"));

                // Sort order defaults to 0 when "order" is missing or not an integer.
                int sortOrder = 0;

                try {
                    atr = namedMap.getNamedItem("order");
                    sortOrder = Integer.parseInt(atr.getNodeValue());
                } catch (Exception error) {
                    //Not Needed
                }

                taskData.setSortOrder(sortOrder);

                // Duplicate handling matches the CSV path. On a save failure, this path appends a
                // fixed English message instead of a resource string.
                if (mode == 1) {
                    // Import and save task whether a duplicate is present or not.
                    if (taskData.save(context) == -1) {
                        Log.e(logTag, "restoreTaskListFromXMLFile: Failed to create new task (" + title + ").");
                        statusMessage += "Error saving a task.\n";
                    } else {
                        count++;
                    }
                } else {
                    // Look for a task with the same title; it is only overwritten in mode 2.
                    String selection = "title = '" + taskData.getTitle().replaceAll("'","''") + "'";
                    boolean moveFlag;

                    Cursor cursor = context.getContentResolver().query(TaskContract.TasksTable.tasksUri, TaskContract.columns, selection, null, null);

                    moveFlag = cursor.moveToFirst();

                    if (moveFlag) {
                        // Only the first row with the same title is used, and its column 0 becomes
                        // the record id for an overwrite in mode 2.
                        recordId = cursor.getInt(0);
                        Log.i(logTag, "restoreTaskListFromXMLFile: Duplicate record found! (Record ID: " + String.valueOf(recordId) + ")");

                        if (mode == 2) {
                            taskData.setRecordId(recordId);

                            if (taskData.save(context) == -1) {
                                Log.e(logTag, "restoreTaskListFromXMLFile: Failed to create new task (" + title + ").");
                                statusMessage += "Error saving a task.\n";
                            } else {
                                count++;
                            }
                        }
                    } else {
                        // If no duplicate is present then save the task.
                        if (taskData.save(context) == -1) {
                            Log.e(logTag, "restoreTaskListFromXMLFile: Failed to create new task (" + title + ").");
                            statusMessage += "Error saving a task.\n";
                        } else {
                            count++;
                        }
                    }

                    cursor.close();
                } // else
            } // for

            // The stream is also passed to closeStream in the finally block; calling close on an
            // already closed FileInputStream has no further effect.
            xmlFile.close();
        } catch (SAXException e) {
            // Parse errors are reported with the data-file message; no task from this file has
            // been saved at that point.
            Log.e(logTag, "restoreTaskListFromXMLFile: Error parsing XML file (" + file.getPath() + "): " + e);
            statusMessage += context.getString(PrimaryResourceIds.error_parsing_data_file_msg) + file.getPath() + ".\n";
        } catch (FileNotFoundException e) {
            Log.e(logTag, "restoreTaskListFromXMLFile: Error finding XML file (" + file.getPath() + "): " + e);
            // Reached when the file cannot be opened, before any parsing.
            statusMessage += context.getString(PrimaryResourceIds.error_finding_data_file_msg) + file.getPath() + ".\n";
        } catch (Exception e) {
            // Any other failure ends the loop, but tasks saved earlier in this run stay saved and
            // are counted below.
            Log.e(logTag, "restoreTaskListFromXMLFile: Error reading XML file (" + file.getPath() + "): " + e);
            statusMessage += context.getString(PrimaryResourceIds.error_reading_data_file_msg) + file.getPath() + ".\n";
        } finally {
            closeStream(xmlFile);
        }

        // The count of successful saves is appended in fixed English text after any error
        // messages.
        statusMessage += "Imported " + count + " Tasks.";

        return statusMessage;
    }

    /**
     * A null stream is allowed because opening may have failed; an IOException on close is logged
     * at debug level and otherwise ignored, so it never changes the status text.
     */
    private void closeStream(FileInputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.d(logTag, "closeStream: Error closing file: " + e);
            }
        }
    }

}
