package app.model2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import app.prefs.AppPreferences;

import app.res.PrimaryResourceIds;

import app.util.PrefUtils;

/**
 * Holds one task list's filter and sort settings. They are kept three ways: in SharedPreferences
 * under keys ending in keySuffix, as Bundle extras, and as SQL selection and sort strings built
 * from the fields. The two display labels are static, so every instance shares whichever localized
 * values were resolved last.
 */
public class SortAndFilterData {

    /** Constants */
    private static final String EXTRA_FILTER_NAME = "EXTRA_FILTER_NAME";
    /**
     * hasFilterExtras treats a bundle as filter data when it has this key or EXTRA_FILTER_NAME.
     * toBundle always writes both keys.
     */
    private static final String EXTRA_FILTER_KEY_SUFFIX = "EXTRA_FILTER_KEY_SUFFIX";
    private static final String EXTRA_FILTER_SORT_ORDER = "EXTRA_FILTER_SORT_ORDER";
    private static final String EXTRA_FILTER_SUBTASKS_SORT_ORDER = "EXTRA_FILTER_SUBTASKS_SORT_ORDER";
    private static final String EXTRA_FILTER_STATUS = "EXTRA_FILTER_STATUS";
    private static final String EXTRA_FILTER_CATEGORY = "EXTRA_FILTER_CATEGORY";
    private static final String EXTRA_FILTER_CONTEXT = "EXTRA_FILTER_CONTEXT";
    private static final String EXTRA_FILTER_LOCATION = "EXTRA_FILTER_LOCATION";
    private static final String EXTRA_FILTER_CONTACT = "EXTRA_FILTER_CONTACT";
    private static final String EXTRA_FILTER_GOAL = "EXTRA_FILTER_GOAL";
    private static final String EXTRA_FILTER_TITLE = "EXTRA_FILTER_TITLE";
    private static final String EXTRA_FILTER_NOTE = "EXTRA_FILTER_NOTE";
    private static final String EXTRA_FILTER_TAG = "EXTRA_FILTER_TAG";
    /**
     * Each date array holds four ints in the order frequency, endType, dailyInterval,
     * weeklyInterval. toBundle and readFromBundle must keep this order.
     */
    private static final String EXTRA_FILTER_START_DATE_ARRAY = "EXTRA_FILTER_START_DATE_ARRAY";
    private static final String EXTRA_FILTER_DUE_DATE_ARRAY = "EXTRA_FILTER_DUE_DATE_ARRAY";
    private static final String EXTRA_FILTER_START_DATE_NO_DATE = "EXTRA_FILTER_START_DATE_NO_DATE";
    private static final String EXTRA_FILTER_DUE_DATE_NO_DATE = "EXTRA_FILTER_DUE_DATE_NO_DATE";
    private static final String EXTRA_FILTER_COMPLETED = "EXTRA_FILTER_COMPLETED";
    private static final String EXTRA_FILTER_PRIORITY = "EXTRA_FILTER_PRIORITY";

    /** Comma separated list of columns or single-column functions with optional direction */
    private static final Pattern SORT_ORDER_PATTERN = Pattern.compile(
        "\\s*(\\w+|\\w+\\(\\w+\\))(\\s+(ASC|DESC))?\\s*" +
            "(,\\s*(\\w+|\\w+\\(\\w+\\))(\\s+(ASC|DESC))?\\s*)*",
        Pattern.CASE_INSENSITIVE);

    /** Display labels, replaced by localized strings when a context is available */
    private static String blankLabel = "<Blank>";
    /**
     * These defaults apply until some instance is built with a non-null context. After that,
     * initStrings replaces them for all instances.
     */
    private static String customFilterLabel = "< Custom Filter >";

    /** Instance variables */
    private String filterName = customFilterLabel;
    /**
     * An empty suffix means the preference keys carry no suffix at all, for example "filter_name".
     */
    private String keySuffix = "";

    /**
     * The same default sort string appears in readFromBundle, getSortOrder, loadFromPrefs and
     * reset. Keep all copies equal.
     */
    public String sortOrder = "due_date ASC, priority " +
        "ASC, completed ASC";

    /**
     * Each text filter is either null, meaning no filter, or a clause or value that
     * buildEqualsClause or buildMatchClause turns into SQL.
     */
    public String statusFilter = null;
    public String goalFilter = null;
    public String categoryFilter = null;
    public String contextFilter = null;
    public String locationFilter = null;
    public String contactFilter = null;
    public String titleFilter = null;
    public String noteFilter = null;
    public String tagFilter = null;
    /**
     * 0 shows all tasks, 1 only incomplete tasks and 2 only completed tasks. Any other value adds
     * no clause.
     */
    public int completedFilter = 1;
    /**
     * 0 means any priority. Any other value, negatives included, must match exactly.
     */
    public int priorityFilter = 0;
    /**
     * Only frequency, endType, dailyInterval, weeklyInterval and showTime are used here, and they
     * are read as a date range by dateRangeClause.
     */
    public RepeatSettings dueDateRange = new RepeatSettings();
    public RepeatSettings startDateRange = new RepeatSettings();
    public String subtasksSortOrder = "upper(title) ASC, priority ASC, due" +
        "_date ASC";

    public SortAndFilterData(Context context) {
        initStrings(context);
    }

    /**
     * A suffix below 1 maps to the empty suffix. Preferences are loaded with the numbered custom
     * name as the default name.
     */
    public SortAndFilterData(Context context, int filterSuffix) {
        initWithKeyId(context, filterSuffix);
    }

    /**
     * A bundle without filter extras leaves the field defaults as they are and only resolves the
     * labels.
     */
    public SortAndFilterData(Context context, Bundle bundle) {

        // Read filter data from bundle
        if (hasFilterExtras(bundle)) {
            readFromBundle(context, bundle);

        // Otherwise keep the default filter
        } else {
            initStrings(context);
        }
    }

    public SortAndFilterData(Context context, String filterSuffix) {
        initWithKeySuffix(context, filterSuffix);
    }

    /**
     * Initializes blank string and custom filter strings
     * @param context context used to resolve resources
     */
    private void initStrings(Context context) {
        // With a null context the static labels keep their previous values, whether those are the
        // built-in defaults or an earlier localization.
        if (context != null) {
            blankLabel = context.getString(PrimaryResourceIds.blankFilterValue);
            customFilterLabel = context.getString(PrimaryResourceIds.customFilterName);
        } else {
            Log.e("SortAndFilterData", "setBlankString: ERROR: Context is " +
                "null!");
        }
    }

    /**
     * Generates or clause for selection to filter results based on the given
     * array and selection array.
     * @param columnName db column name
     * @param selOptions sel options
     * @param selSettings sel settings
     * @return generate or clause, or null if all or none are selected
     */
    private String buildOrClause(String columnName, String[] selOptions,
                                 boolean[] selSettings) {

        // sum counts unselected entries. If nothing is unselected, every option is selected, and
        // the method returns null, so no filter applies. An empty options array gives null too.
        // selSettings must be at least as long as selOptions. Example: options
        // {"Home","Work",blankLabel} with {true,false,true} give "(category = 'Home' or category =
        // '')".
        int sum = 0;
        int noneSelected = 1;
        String filter = "(";

        for (int x = 0; x < selOptions.length; x++) {
            if (selSettings[x]) {
                if (!filter.equals("(")) {
                    filter += " or ";
                }
                // The blank label matches rows whose column is an empty string.
                if (selOptions[x].equals(blankLabel)) {
                    filter += columnName + " = ''";
                } else if (selOptions[x] != null) {
                    // Single quotes are doubled so the value stays inside one SQL string literal,
                    // for example O'Neil becomes 'O''Neil'.
                    filter += columnName + " = '" +
                        selOptions[x].replaceAll("'", "''") + "'";
                }
                noneSelected = 0;
            } else {
                sum += 1;
            }
        }
        filter += ")";
        // Selecting none gives the same null as selecting all, so the column is not filtered
        // either way.
        if ((sum == 0) || (noneSelected == 1)) {
            filter = null;
        }
        return filter;
    }

    /**
     * Utility method to append passed sql clause to current sql clause using
     * and.
     * @param currClause current sql clause
     * @param newClause new sql clause
     * @return built sql clause
     */
    private String appendAnd(String currClause, String newClause) {
        // A null clause is skipped. If both clauses are null the result is null, which means no
        // selection.
        if (newClause != null) {
            if (currClause != null) {
                currClause += " and " + newClause;
            } else {
                currClause = newClause;
            }
        }
        return currClause;
    }

    private boolean hasFilterExtras(Bundle extras) {
        return ((extras != null) && (extras.containsKey(EXTRA_FILTER_NAME) ||
            extras.containsKey(EXTRA_FILTER_KEY_SUFFIX)));
    }

    /**
     * Helper method. Builds an equals sql clause based on column name and
     * given option value.
     *
     * @param option option value
     * @param dbColName column name
     * @param blankStr option value that means no filtering
     * @return built equals clause
     */
    private String buildEqualsClause(String option, String dbColName,
                                     String blankStr) {
        // Returns null for a null option, a null column name, or an option equal to blankStr, the
        // "all" value. A null blankStr is treated as "", so an empty option also means no filter.
        String filterClause = null;

        if ((option != null) && (dbColName != null)) {
            String testBlankStr = blankStr;
            if (blankStr == null) {
                testBlankStr = "";
            }
            if ((option != null) && option.equals(testBlankStr)) {
                option = null;
            }
            // Text already in the form buildOrClause produces on this column passes through
            // unchanged. Anything else is treated as one literal value. Example: "Home" becomes
            // "(category = 'Home')", while "(category = 'Home' or category = 'Work')" is kept as
            // it is.
            if ((option != null) && !isEqualsClause(option, dbColName)) {
                option = "(" + dbColName + " = '" +
                    option.replaceAll("'", "''") + "')";
            }
            filterClause = option;
        }
        return filterClause;
    }

    /**
     * Checks whether the given text is a parenthesized list of equality
     * terms on the given column joined by "or", with quoted literals.
     * @param clause clause text
     * @param dbColName column name
     * @return true if the clause has this form
     */
    private static boolean isEqualsClause(String clause, String dbColName) {
        // Accepts only "(" followed by one or more terms of the form column = 'literal' joined by
        // " or ", then ")". Any other text, including text on another column, returns false and is
        // wrapped as a literal by the caller.
        String prefix = dbColName + " = '";
        if (!clause.startsWith("(") || !clause.endsWith(")")) {
            return false;
        }
        int end = clause.length() - 1;
        int pos = 1;
        while (true) {
            if (!clause.startsWith(prefix, pos)) {
                return false;
            }
            pos += prefix.length();
            while (true) {
                // Reaching the closing parenthesis inside a literal means the quote was never
                // closed.
                if (pos >= end) {
                    return false;
                }
                if (clause.charAt(pos) == '\'') {
                    // Inside a literal, two quotes in a row are an escaped quote. The pos + 1 <
                    // end check makes a quote just before the final ")" count as the closing
                    // quote.
                    if ((pos + 1 < end) && (clause.charAt(pos + 1) == '\'')) {
                        pos += 2;
                        continue;
                    }
                    pos++;
                    break;
                }
                pos++;
            }
            // The literal ended exactly at the final ")", so every term has been checked.
            if (pos == end) {
                return true;
            }
            if (!clause.startsWith(" or ", pos)) {
                return false;
            }
            pos += 4;
        }
    }

    /**
     * Helper method. Builds a match sql clause based on column name and
     * given option value.
     * @param option option value
     * @param dbColName column name
     * @return built match clause
     */
    private String buildMatchClause(String option, String dbColName) {
        // Null or whitespace-only text adds no clause. Only single quotes are escaped, so any
        // other text reaches MATCH exactly as typed.
        String filterClause = null;

        if (option != null) {
            if (option.trim().equals("")) {
                option = null;
            }
        }
        if (option != null) {
            filterClause = "(" + dbColName + " MATCH '" +
                option.replaceAll("'", "''") + "')";
        }

        return filterClause;
    }

    /**
     * Helper method. Adds each word of the given option value to the match
     * text as a column:word term.
     * @param matchText match text so far, or null
     * @param option option value
     * @param dbColName column name
     * @return match text, or null when there is no term
     */
    private String appendMatchTerms(String matchText, String option, String dbColName) {
        if (option != null) {
            for (String term : option.trim().split("\\s+")) {
                if (!term.equals("")) {
                    matchText = (matchText == null ? "" : matchText + " ") + dbColName + ":" + term;
                }
            }
        }
        return matchText;
    }

    /**
     * Removes the filter preferences stored for the given filter key suffix.
     * @param context context used to retrieve preferences
     * @param filterKeySuffix filter key suffix
     */
    public static void deleteFilterPrefs(Context context,
                                         String filterKeySuffix) {
        // The suffix is trimmed the same way setKeySuffix trims it, so the removed keys match the
        // saved ones.
        String keySuffix = "";
        if (filterKeySuffix != null) {
            keySuffix = filterKeySuffix.trim();
        }
        SharedPreferences prefHelper = AppPreferences.getPreferences(context);
        SharedPreferences.Editor editor = prefHelper.edit();
        editor.remove("filter_name" + keySuffix);
        editor.remove("tasklist_sort_order" + keySuffix);
        editor.remove("filter_subtasks_sort_order" + keySuffix);
        editor.remove("filter_status" + keySuffix);
        editor.remove("filter_goal" + keySuffix);
        editor.remove("filter_category" + keySuffix);
        editor.remove("filter_context" + keySuffix);
        editor.remove("filter_location" + keySuffix);
        editor.remove("filter_contact" + keySuffix);
        editor.remove("search_title_filter" + keySuffix);
        editor.remove("search_note_filter" + keySuffix);
        editor.remove("search_tags_filter" + keySuffix);
        editor.remove("filter_completed_task" + keySuffix);
        editor.remove("filter_priority" + keySuffix);
        editor.remove("filter_past_due" + keySuffix);
        editor.remove("filter_future_duedate" + keySuffix);
        editor.remove("filter_no_duedate" + keySuffix);
        editor.remove("filter_recent_due_no" + keySuffix);
        editor.remove("filter_due_soon_no" + keySuffix);
        editor.remove("filter_past_startdate" + keySuffix);
        editor.remove("filter_future_startdate" + keySuffix);
        editor.remove("filter_no_startdate" + keySuffix);
        editor.remove("filter_recent_startdate_no" + keySuffix);
        editor.remove("filter_startdate_soon_no" + keySuffix);
        // commit writes synchronously and returns false on failure. Failure is only logged, and
        // the keys may then still be present.
        boolean ok = editor.commit();
        if (!ok) {
            Log.e("SortAndFilterData", "deleteFilterPrefs: ERROR: " +
                "Preference delete failed!");
        }
    }

    /**
     * Helper method to create select clause for completed filter setting.
     * @return select clause for "completed" setting
     */
    private String completedClause() {
        String filterStr = null;

        if (completedFilter == 0) {
            filterStr = null;
        } else if (completedFilter == 1) {
            filterStr = "(completed < 1)";
        } else if (completedFilter == 2) {
            filterStr = "(completed > 0)";
        }

        return filterStr;
    }

    /**
     * Creates a select clause for the specified date setting session.
     *
     * @param dateRange date range settings
     * @param dbColName sql column name for date field
     * @return string sql select clause for the specified date settings
     */
    private static String dateRangeClause(RepeatSettings dateRange,
                                          String dbColName) {

        // Set range from and to dates
        String range = "(";
        // All bounds are epoch milliseconds in the device's default time zone, computed at the
        // moment of the call.
        Calendar toDate = new GregorianCalendar();
        toDate.set(Calendar.HOUR_OF_DAY, 0);
        toDate.set(Calendar.MINUTE, 0);
        toDate.set(Calendar.SECOND, 0);
        toDate.set(Calendar.MILLISECOND, 0);
        String dayFromStr = String.valueOf(toDate.getTimeInMillis());
        toDate.set(Calendar.HOUR_OF_DAY, 23);
        toDate.set(Calendar.MINUTE, 59);
        toDate.set(Calendar.SECOND, 59);
        toDate.set(Calendar.MILLISECOND, 999);
        String dayToStr = String.valueOf(toDate.getTimeInMillis());
        // The calendar is lenient, so day values outside the month roll into the next or previous
        // month. With weeklyInterval 7, endDate is 23:59:59.999 seven days from today.
        toDate.set(Calendar.DATE, toDate.get(Calendar.DATE) + dateRange.weeklyInterval);
        String endDate = String.valueOf(toDate.getTimeInMillis());
        // This steps back over the weeklyInterval just added and then dailyInterval more days,
        // then snaps to midnight. With dailyInterval 7, startDate is midnight seven days ago.
        toDate.set(Calendar.DATE, toDate.get(Calendar.DATE) - dateRange.weeklyInterval -
            dateRange.dailyInterval);
        toDate.set(Calendar.HOUR_OF_DAY, 0);
        toDate.set(Calendar.MINUTE, 0);
        toDate.set(Calendar.SECOND, 0);
        toDate.set(Calendar.MILLISECOND, 0);
        String startDate = String.valueOf(toDate.getTimeInMillis());

        // Add start date range criteria if enabled
        if (dateRange.frequency == 3) {
            range = "(" + dbColName + " >= " + dayFromStr;
        } else if (dateRange.frequency == 2) {
            range = "(" + dbColName + " >= " + startDate;
        }

        // Add end date range criteria if enabled
        if (dateRange.endType == 3) {
            if (!range.equals("(")) {
                range += " and ";
            }
            range += dbColName + " <= " + dayToStr;
        } else if (dateRange.endType == 2) {
            if (!range.equals("(")) {
                range += " and ";
            }
            range += dbColName + " <= " + endDate;
        }

        // Include entries without a date
        if (dateRange.showTime) {
            if (!range.equals("(")) {
                range += " or " + dbColName + " = 'none' or " + dbColName +
                    " = 0) ";
            } else {
                // With no bounds and undated rows included, nothing is excluded, so no clause is
                // produced. The defaults {1, 1, 7, 7} with showTime true end here.
                range = null;
            }

        // Exclude entries without a date
        } else {
            // With no bounds this still yields a clause that keeps only dated rows.
            if (!range.equals("(")) {
                range += " and ";
            }
            range += " (" + dbColName + " != 'none' and " + dbColName + " " +
                "!= 0)) ";
        }

        return range;
    }

    /**
     * Helper method to create select clause for priority filter setting.
     * @return select clause for "priority" setting
     */
    private String priorityClause() {
        String filterStr = null;

        if (priorityFilter == 0) {
            filterStr = null;
        } else {
            filterStr = "(priority = " + String.valueOf(priorityFilter) + ")";
        }
        return filterStr;
    }

    /**
     * Sort order string list to sort order names array.
     * @param r for resolving resource strings
     * @param sortOrder sort order string
     * @return sort order array
     */
    public static ArrayList sortOrderToNames(Resources r,
                                             String sortOrder) {

        // Loop over sort order fields and add corresponding array values
        // to sortOrderNames array.
        ArrayList sortOrderNames = new ArrayList();
        // Each comma-separated term is matched by its leading column name, and its ASC or DESC
        // direction is dropped. Unknown terms are skipped, and a repeated column gives a repeated
        // label. r must not be null.
        if ((sortOrder != null) && !sortOrder.equals("")) {
            String[] sortOrderSettings = sortOrder.split("[,]");
            for (int x = 0; x < sortOrderSettings.length; x++) {
                if (sortOrderSettings[x].trim().startsWith("completed")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByCompleted));
                } else if (sortOrderSettings[x].trim().startsWith("due_date")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByDueDate));
                } else if (sortOrderSettings[x].trim().startsWith("priority")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByPriority));
                } else if (sortOrderSettings[x].trim().
                    startsWith("title") ||
                    sortOrderSettings[x].trim().
                        startsWith("upper(title)")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByTitle));
                } else if (sortOrderSettings[x].trim().startsWith("category") ||
                    sortOrderSettings[x].trim().
                        startsWith("upper(category)")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByCategory));
                } else if (sortOrderSettings[x].trim().startsWith("status") ||
                    sortOrderSettings[x].trim().
                        startsWith("upper(status)")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByStatus));
                } else if (sortOrderSettings[x].trim().startsWith("contacts") ||
                    sortOrderSettings[x].trim().
                        startsWith("upper(contacts)")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByContacts));
                } else if (sortOrderSettings[x].trim().
                    startsWith("location") ||
                    sortOrderSettings[x].trim().
                        startsWith("upper(location)")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByLocation));
                } else if (sortOrderSettings[x].trim().
                    startsWith("start_date")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByStartDate));
                } else if (sortOrderSettings[x].trim().startsWith("modified")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByModified));
                } else if (sortOrderSettings[x].trim().startsWith("goal") ||
                    sortOrderSettings[x]
                        .trim().startsWith("upper(goal)")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByGoal));
                } else if (sortOrderSettings[x].trim().startsWith("context") ||
                    sortOrderSettings[x].trim().startsWith("upper" +
                        "(context)")) {
                    sortOrderNames.add(r.getString(PrimaryResourceIds.sortByContext));
                }
            }
        }
        // Every label not already present is appended, so the list always holds all twelve labels,
        // in the stored order first. Example: "priority ASC" gives Priority, then Completed, Due
        // date, Title and the rest.
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByCompleted))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByCompleted));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByDueDate))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByDueDate));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByPriority))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByPriority));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByTitle))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByTitle));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByCategory))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByCategory));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByStatus))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByStatus));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByContacts))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByContacts));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByLocation))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByLocation));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByStartDate))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByStartDate));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByModified))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByModified));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByGoal))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByGoal));
        }
        if (!sortOrderNames.contains(r.getString(PrimaryResourceIds.sortByContext))) {
            sortOrderNames.add(r.getString(PrimaryResourceIds.sortByContext));
        }
        return sortOrderNames;
    }

    /**
     * Sort order names array to sort order string.
     * @return sort order string
     */
    public static CharSequence namesToSortOrder(Resources r,
                                                ArrayList sortOrderNames) {
        // Every direction is fixed, ASC except modified DESC, so directions from a stored order do
        // not survive the round trip. Text columns go through upper() for case-insensitive
        // ordering. Example: [Title, Due date] gives "upper(title) ASC, due_date ASC".
        // Unrecognized names are skipped, and an empty list gives "". Elements must be Strings.
        String sortOrder = "";

        for (int x = 0; x < sortOrderNames.size(); x++) {
            if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByTitle))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "upper(title) ASC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByDueDate))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "due_date ASC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByPriority))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "priority ASC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByCompleted))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "completed ASC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByCategory))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "upper(category) ASC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByStartDate))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "start_date ASC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByLocation))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "upper(location) ASC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByStatus))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "upper(status) ASC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByContacts))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "upper(contacts) ASC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByModified))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "modified DESC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByGoal))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "upper(goal) ASC";
            } else if (((String) sortOrderNames.get(x)).equals(r.getString(PrimaryResourceIds.sortByContext))) {
                if (!sortOrder.equals("")) {
                    sortOrder += ", ";
                }
                sortOrder += "upper(context) ASC";
            }
        }

        return sortOrder;
    }

    /**
     * Display message representing the specified sort order names. Used to
     * generate a sort or filter display name.
     * @return display name string
     */
    public static CharSequence namesToDisplayString(Resources r, ArrayList
        sortOrderNames) {
        // An empty list yields only the prefix.
        String sortOrder = r.getString(PrimaryResourceIds.sortOrderPrefix);
        for (int x=0; x<sortOrderNames.size(); x++) {
            sortOrder += (String) sortOrderNames.get(x);
            if (x < sortOrderNames.size() - 1) {
                sortOrder += ", ";
            }
        }
        return sortOrder;
    }

    /**
     * Joins selection arrays into a string for displaying to the users.
     * Returns the default value if all or none are selected.
     */
    public static String joinSelected(String defaultValue, String[] nameArray,
                                      boolean[] selectedArray) {
        // Uses the same rule as buildOrClause: all or none selected returns defaultValue.
        // nameArray must not be longer than selectedArray.
        String selected = "";
        int sum = 0;
        int noneSelected = 1;
        for (int x = 0; x < nameArray.length; x++) {
            if (selectedArray[x]) {
                if (!selected.equals("")) {
                    selected += ", ";
                }
                if ((nameArray[x] != null) && !nameArray[x].equals("")) {
                    selected += nameArray[x];
                }
                noneSelected = 0;
            } else {
                sum += 1;
            }
        }
        if ((sum == 0) || (noneSelected == 1)) {
            selected = defaultValue;
        }
        return selected;
    }

    /**
     * Reads a stored filter clause, ignoring it if it contains the given
     * "no filter" string.
     * @param context context used to retrieve preferences
     * @param keyName key name
     * @param returnCustom resource id of the string that marks no filtering
     */
    private static String readStoredFilter(Context context,
                                           String keyName,
                                           int returnCustom) {
        SharedPreferences prefHelper = AppPreferences.getPreferences(context);
        String optionStr = PrefUtils.readStringPref(prefHelper, keyName, null);

        if (optionStr != null) {
            // contains is used rather than equals, so any stored clause holding the "all" string
            // anywhere is dropped and means no filter. context must not be null.
            if (optionStr.contains(context.getString(returnCustom))) {
                optionStr = null;
            }
        }

        return optionStr;
    }

    /**
     * Build filter display name.
     * @param withCustomStr true to use the custom filter name for filters
     *                      stored under a numeric key
     */
    public void resetFilterName(Context context, boolean withCustomStr) {
        if (context != null) {
            // The clause is compared as exact text with what completedClause produces. Any
            // additional clause, including a date clause, makes the filter custom.
            String selection = buildSelectionClause(context);
            int stringId;

            // No filter applied
            if (selection == null) {
                stringId = PrimaryResourceIds.filterAllTasks;

                // Only incomplete tasks
            } else if (selection.equals("(completed < 1)")) {
                stringId = PrimaryResourceIds.filterIncompleteTasks;

                // Only completed tasks
            } else if (selection.equals("(completed > 0)")) {
                stringId = PrimaryResourceIds.filterCompletedTasks;

                // Custom filter stored under a numeric key
            } else if (withCustomStr) {
                stringId = PrimaryResourceIds.filterCustomNumbered;

                // Custom filter
            } else {
                stringId = PrimaryResourceIds.filterCustom;
            }
            filterName = context.getString(stringId);
        } else {
            // Without a context the name falls back to the shared static label.
            filterName = customFilterLabel;
            Log.e("SortAndFilterData", "resetFilterName: ERROR: Context is null!");
        }
    }

    /**
     * Set the category filter based on the specified parameters.
     * @param categoryNames category names
     * @param category selected categories
     */
    public void setCategoryFilter(String[] categoryNames,
                                  boolean[] category) {
        categoryFilter = buildOrClause("category", categoryNames,
            category);
    }

    /**
     * Set the contact filter based on the specified parameters.
     * @param contactNames contact names
     * @param contact selected contacts
     */
    public void setContactFilter(String[] contactNames,
                                 boolean[] contact) {
        contactFilter = buildOrClause("contacts", contactNames,
            contact);
    }

    /**
     * Set the context filter based on the specified parameters.
     * @param contextNames context names
     * @param context selected contexts
     */
    public void setContextFilter(String[] contextNames, boolean[] context) {
        contextFilter = buildOrClause("context", contextNames,
            context);
    }

    /**
     * Read filter data from the intent bundle.
     * @param bundle bundle containing filter data
     */
    public void readFromBundle(Context context, Bundle bundle) {
        // The labels are resolved first so that a missing name falls back to the localized custom
        // label.
        initStrings(context);
        setFilterName(bundle.getString(EXTRA_FILTER_NAME));
        setKeySuffix(bundle.getString(EXTRA_FILTER_KEY_SUFFIX));
        sortOrder = bundle.getString(EXTRA_FILTER_SORT_ORDER);
        // Only comma lists of column names or single-argument functions with optional ASC or DESC
        // are accepted, in any letter case. Anything else, including "", is replaced by the
        // default. Example: "upper(title) asc, due_date" passes, while "title COLLATE NOCASE" does
        // not.
        if ((sortOrder == null) || !SORT_ORDER_PATTERN.matcher(sortOrder).matches()) {
            sortOrder = "due_date ASC, priority ASC, completed ASC";
        }
        subtasksSortOrder = bundle.getString(EXTRA_FILTER_SUBTASKS_SORT_ORDER);
        if ((subtasksSortOrder == null) ||
            !SORT_ORDER_PATTERN.matcher(subtasksSortOrder).matches()) {
            subtasksSortOrder = "upper(title) ASC, priority ASC, due_date ASC";
        }
        // Filter strings are not checked here. buildEqualsClause wraps as a literal anything that
        // is not an equality list on its column.
        statusFilter = bundle.getString(EXTRA_FILTER_STATUS);
        goalFilter = bundle.getString(EXTRA_FILTER_GOAL);
        categoryFilter = bundle.getString(EXTRA_FILTER_CATEGORY);
        contextFilter = bundle.getString(EXTRA_FILTER_CONTEXT);
        locationFilter = bundle.getString(EXTRA_FILTER_LOCATION);
        contactFilter = bundle.getString(EXTRA_FILTER_CONTACT);
        titleFilter = bundle.getString(EXTRA_FILTER_TITLE);
        noteFilter = bundle.getString(EXTRA_FILTER_NOTE);
        tagFilter = bundle.getString(EXTRA_FILTER_TAG);
        completedFilter = bundle.getInt(EXTRA_FILTER_COMPLETED, 1);
        priorityFilter = bundle.getInt(EXTRA_FILTER_PRIORITY, 0);
        int[] widgetSettings = bundle.getIntArray(EXTRA_FILTER_START_DATE_ARRAY);
        // Missing or short arrays fall back to the defaults, and extra elements are ignored.
        if ((widgetSettings == null) || (widgetSettings.length < 4)) {
            widgetSettings = new int[]{1, 1, 7, 7};
        }
        startDateRange.frequency = widgetSettings[0];
        startDateRange.endType = widgetSettings[1];
        startDateRange.dailyInterval = widgetSettings[2];
        startDateRange.weeklyInterval = widgetSettings[3];
        startDateRange.showTime = bundle.getBoolean(EXTRA_FILTER_START_DATE_NO_DATE, true);
        widgetSettings = bundle.getIntArray(EXTRA_FILTER_DUE_DATE_ARRAY);
        if ((widgetSettings == null) || (widgetSettings.length < 4)) {
            widgetSettings = new int[]{1, 1, 7, 7};
        }
        dueDateRange.frequency = widgetSettings[0];
        dueDateRange.endType = widgetSettings[1];
        dueDateRange.dailyInterval = widgetSettings[2];
        dueDateRange.weeklyInterval = widgetSettings[3];
        dueDateRange.showTime = bundle.getBoolean(EXTRA_FILTER_DUE_DATE_NO_DATE, true);
    }

    /**
     * Set the key suffix to use for retrieving saved filter preferences. This
     * needs to be unique for the specified list/sort order.
     * @param keySuffix unique filter list key suffix
     */
    public void setKeySuffixFromInt(int keySuffix) {
        String suffix;
        // 0 and negative ids share the unsuffixed keys. Example: 3 gives keys like "filter_name3".
        if (keySuffix < 1) {
            suffix = "";
        } else {
            suffix = String.valueOf(keySuffix);
        }
        setKeySuffix(suffix);
    }

    /**
     * Set the key suffix to use for retrieving saved filter preferences. This
     * needs to be unique for the specified list/sort order.
     * @param keySuffix unique filter list key suffix
     */
    public void setKeySuffix(String keySuffix) {
        String suffix = keySuffix;
        if (keySuffix == null) {
            suffix = "";
        }
        this.keySuffix = suffix.trim();
    }

    /**
     * Set this filter name.
     * @param filterName filter display name
     */
    public void setFilterName(String filterName) {
        String name = filterName;
        // Falls back to the static custom label as it stands when this runs.
        if (name == null) {
            name = customFilterLabel;
        }
        this.filterName = name;
    }

    /**
     * Set the goal filter string.
     * @param goalNames goal names
     * @param goal selected goals
     */
    public void setGoalFilter(String[] goalNames, boolean[] goal) {
        goalFilter = buildOrClause("goal", goalNames, goal);
    }

    /**
     * Set the location filter string.
     * @param locationNames locations names
     * @param location array of boolean where selected elements
     *                         correspond to checked location names
     */
    public void setLocationFilter(String[] locationNames, boolean[] location) {
        locationFilter = buildOrClause("location", locationNames, location);
    }

    /**
     * Resets the filter and applies a quick search on a single column value.
     * @param columnName column to filter on
     * @param filterValue value to match
     * @param settingValue label used in the filter name
     */
    public void applyQuickSearch(String columnName, String filterValue, String settingValue) {
        // reset also clears keySuffix, so a later saveFilterPrefs writes the unsuffixed keys.
        reset();
        // Completed tasks are included so the search covers every task.
        completedFilter = 0;
        // Example: setting "Category" and value "Home" give the name "Category: Home".
        setFilterName(settingValue + ": " + filterValue);
        if (columnName != null) {
            String filterStr;
            // A null value or the blank label matches rows whose column is empty.
            if ((filterValue != null) && !filterValue.equals(blankLabel)) {
                filterStr = "(" + columnName + " = '" +
                    filterValue.replaceAll("'", "''") + "')";
            } else {
                filterStr = "(" + columnName + " = '')";
            }
            switch (columnName) {
                case "category":
                    categoryFilter = filterStr;
                    break;
                case "status":
                    statusFilter = filterStr;
                    completedFilter = 0;
                    break;
                case "goal":
                    goalFilter = filterStr;
                    break;
                case "context":
                    contextFilter = filterStr;
                    break;
                case "location":
                    locationFilter = filterStr;
                    break;
                case "contacts":
                    contactFilter = filterStr;
                    break;
                case "priority":
                    try {
                        // A null or non-numeric value leaves priorityFilter at 0 from reset, which
                        // means no priority filter.
                        priorityFilter = Integer.parseInt(filterValue);
                    } catch (Exception e) {
                        Log.e("SortAndFilterData",
                            "Error setting priority quick search setting: " +
                                e);
                    }
                    break;
            }
        }
    }

    /**
     * Set the status filter string.
     * @param statusNames status names
     * @param status selected status
     */
    public void setStatusFilter(String[] statusNames, boolean[] status) {
        statusFilter = buildOrClause("status", statusNames, status);
    }

    /**
     * Each filter settings profile we store has a key suffix associated with it
     * that is used to distinguish it from other saved filter preference setting
     * profiles. Stores the current filter settings under this filter's key
     * suffix.
     * @param context context used to retrieve preferences
     */
    public void saveFilterPrefs(Context context) {
        SharedPreferences prefHelper = AppPreferences.getPreferences(context);
        SharedPreferences.Editor editor = prefHelper.edit();
        // The key names must match loadFromPrefs and deleteFilterPrefs. Passing null to putString
        // removes the key, so a later load reads that key's default.
        editor.putString("filter_name" + keySuffix, filterName);
        editor.putString("tasklist_sort_order" + keySuffix, sortOrder);
        editor.putString("filter_subtasks_sort_order" + keySuffix, subtasksSortOrder);
        editor.putString("filter_status" + keySuffix, statusFilter);
        editor.putString("filter_goal" + keySuffix, goalFilter);
        editor.putString("filter_category" + keySuffix, categoryFilter);
        editor.putString("filter_context" + keySuffix, contextFilter);
        editor.putString("filter_location" + keySuffix, locationFilter);
        editor.putString("filter_contact" + keySuffix, contactFilter);
        editor.putString("search_title_filter" + keySuffix, titleFilter);
        editor.putString("search_note_filter" + keySuffix, noteFilter);
        editor.putString("search_tags_filter" + keySuffix, tagFilter);
        // Completed and priority are stored as strings and parsed back with Integer.parseInt in
        // loadFromPrefs.
        editor.putString("filter_completed_task" + keySuffix, String.valueOf(completedFilter));
        editor.putString("filter_priority" + keySuffix, String.valueOf(priorityFilter));
        editor.putInt("filter_past_due" + keySuffix, dueDateRange.frequency);
        editor.putInt("filter_future_duedate" + keySuffix,
            dueDateRange.endType);
        editor.putBoolean("filter_no_duedate" + keySuffix,
            dueDateRange.showTime);
        editor.putInt("filter_recent_due_no" + keySuffix,
            dueDateRange.dailyInterval);
        editor.putInt("filter_due_soon_no" + keySuffix,
            dueDateRange.weeklyInterval);
        editor.putInt("filter_past_startdate" + keySuffix,
            startDateRange.frequency);
        editor.putInt("filter_future_startdate" + keySuffix,
            startDateRange.endType);
        editor.putBoolean("filter_no_startdate" + keySuffix,
            startDateRange.showTime);
        editor.putInt("filter_recent_startdate_no" + keySuffix,
            startDateRange.dailyInterval);
        editor.putInt("filter_startdate_soon_no" + keySuffix,
            startDateRange.weeklyInterval);
        boolean ok = editor.commit();
        if (!ok) {
            Log.e("SortAndFilterData", "storeFilterPrefs: ERROR: " +
                "Preference update failed!");
        }
    }

    /**
     * Return a bundle containing this filter data.
     * @return bundle containing this filter data
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_FILTER_NAME, filterName);
        bundle.putString(EXTRA_FILTER_KEY_SUFFIX, keySuffix);
        bundle.putString(EXTRA_FILTER_SORT_ORDER, sortOrder);
        bundle.putString(EXTRA_FILTER_SUBTASKS_SORT_ORDER, subtasksSortOrder);
        bundle.putString(EXTRA_FILTER_STATUS, statusFilter);
        bundle.putString(EXTRA_FILTER_GOAL, goalFilter);
        bundle.putString(EXTRA_FILTER_CATEGORY, categoryFilter);
        bundle.putString(EXTRA_FILTER_CONTEXT, contextFilter);
        bundle.putString(EXTRA_FILTER_LOCATION, locationFilter);
        bundle.putString(EXTRA_FILTER_CONTACT, contactFilter);
        bundle.putString(EXTRA_FILTER_TITLE, titleFilter);
        bundle.putString(EXTRA_FILTER_NOTE, noteFilter);
        bundle.putString(EXTRA_FILTER_TAG, tagFilter);
        bundle.putInt(EXTRA_FILTER_COMPLETED, completedFilter);
        bundle.putInt(EXTRA_FILTER_PRIORITY, priorityFilter);
        // The arrays use the four-int order that readFromBundle expects.
        int[] widgetSettings = new int[]{startDateRange.frequency,
            startDateRange.endType, startDateRange.dailyInterval,
            startDateRange.weeklyInterval};
        bundle.putIntArray(EXTRA_FILTER_START_DATE_ARRAY, widgetSettings);
        bundle.putBoolean(EXTRA_FILTER_START_DATE_NO_DATE, startDateRange.showTime);
        widgetSettings = new int[]{dueDateRange.frequency, dueDateRange.endType,
            dueDateRange.dailyInterval, dueDateRange.weeklyInterval};
        bundle.putIntArray(EXTRA_FILTER_DUE_DATE_ARRAY, widgetSettings);
        bundle.putBoolean(EXTRA_FILTER_DUE_DATE_NO_DATE, dueDateRange.showTime);
        return bundle;
    }

    /**
     * Creates a string sql select clause representing the current filter.
     * @return string sql select clause
     */
    public String buildSelectionClause(Context context) {
        String selection = null;

        // Every piece is parenthesized, so joining with " and " keeps each one intact. context
        // must not be null. With default settings the result is "(completed < 1)".
        selection = appendAnd(selection, completedClause());
        selection = appendAnd(selection, priorityClause());
        selection = appendAnd(selection, dateRangeClause(dueDateRange,
            "due_date"));
        selection = appendAnd(selection, dateRangeClause(startDateRange,
            "start_date"));
        selection = appendAnd(selection, buildEqualsClause(statusFilter,
            "status", context.getString(PrimaryResourceIds.allStatuses)));
        selection = appendAnd(selection, buildEqualsClause(goalFilter,
            "goal", context.getString(PrimaryResourceIds.allGoals)));
        selection = appendAnd(selection, buildEqualsClause(contextFilter,
            "context", context.getString(PrimaryResourceIds.allContexts)));
        selection = appendAnd(selection, buildEqualsClause(categoryFilter,
            "category", context.getString(PrimaryResourceIds.allCategories)));
        selection = appendAnd(selection, buildEqualsClause(locationFilter,
            "location", context.getString(PrimaryResourceIds.allLocations)));
        selection = appendAnd(selection, buildEqualsClause(contactFilter,
            "contacts", context.getString(PrimaryResourceIds.allContacts)));
        // FTS3 refuses two MATCH clauses in one query, so the text filters go into one MATCH on
        // the table, each word bound to its column.
        selection = appendAnd(selection, buildMatchClause(appendMatchTerms(appendMatchTerms(
            appendMatchTerms(null, titleFilter, "title"), noteFilter, "description"),
            tagFilter, "tags"), "tasks"));

        return selection;
    }

    /**
     * Returns this filter's key suffix. Used for retrieving and
     * persisting filter settings.
     * @return filter key suffix
     */
    public String getKeySuffix() {
        return keySuffix;
    }

    /**
     * Returns this filter's name.
     * @return this filters name
     */
    public String getFilterName() {
        return filterName;
    }

    /**
     * Task rows sql select string filtering
     * @return sql select string
     */
    public String getTopLevelSelection(Context context) {
        // Only rows with parent_task_id below 1 are kept. With no other filter this is the whole
        // clause.
        return appendAnd(buildSelectionClause(context), "(parent_task_id<1)");
    }

    /**
     * Returns the corresponding filter option sql sort order string.
     */
    public String getSortOrder() {
        String order = sortOrder;
        // Blank or whitespace-only orders fall back to the default. Non-blank orders are returned
        // untrimmed.
        if ((order != null) && !order.trim().equals("")) {
            return sortOrder;
        }
        return "due_date ASC, priority ASC, completed ASC";
    }

    /**
     * Returns the corresponding filter option subtasks sql sort order string.
     * @return subtasks sort order setting
     */
    public String getSubtasksSortOrder() {
        String order = subtasksSortOrder;
        if ((order != null) && !order.trim().equals("")) {
            return subtasksSortOrder;
        }
        return "upper(title) ASC, priority ASC, due_date ASC";
    }

    /**
     * Returns true if this filter data detected to be the same as the passed
     * filter data or false if not
     * @param currFilter other filter data
     * @return true if same, false if not
     */
    public boolean isSameFilter(Context context, SortAndFilterData currFilter) {
        // Only the generated selection and the sort strings are compared, not the name or the
        // suffix. Equal filters written in a different option order compare as different.
        boolean same = true;
        if (currFilter == null) {
            same = false;
        } else {
            String clause1 = buildSelectionClause(context);
            String sortOrder1 = getSortOrder();

            String clause2 = currFilter.buildSelectionClause(context);
            String sortOrder2 = currFilter.getSortOrder();
            String subtasksSortOrder1 = getSubtasksSortOrder();
            String subtasksSortOrder2 = currFilter.getSubtasksSortOrder();
            if (clause1 == null) {
                clause1 = "";
            }
            if (clause2 == null) {
                clause2 = "";
            }
            if (!clause1.equals(clause2)) {
                same = false;
            } else if (sortOrder1 == null) {
                sortOrder1 = "";
            } else if (sortOrder2 == null) {
                sortOrder2 = "";
            }
            if (!sortOrder1.equals(sortOrder2)) {
                same = false;
            } else if (subtasksSortOrder1 == null) {
                subtasksSortOrder1 = "";
            } else if (subtasksSortOrder2 == null) {
                subtasksSortOrder2 = "";
            }
            if (!subtasksSortOrder1.equals(subtasksSortOrder2)) {
                same = false;
            }
        }
        return same;
    }

    /**
     * Read saved filter preferences using the passed key id to determine the
     * corresponding key suffix stored when the preferences were created.
     * @param keyId key id
     */
    public void initWithKeyId(Context context, int keyId) {
        setKeySuffixFromInt(keyId);
        // true makes the numbered custom name the default filter name.
        loadFromPrefs(context, true);
    }

    /**
     * Read saved filter preferences using passed key suffix instead of key id.
     * @param keySuffix key suffix
     */
    public void initWithKeySuffix(Context context, String keySuffix) {
        setKeySuffix(keySuffix);
        loadFromPrefs(context, false);
    }

    /**
     * Read filter settings from preferences.
     * @param context context used to retrieve preferences
     * @param custom true to use the numbered custom filter name as default
     */
    public void loadFromPrefs(Context context, boolean custom) {
        // With a null context no field changes.
        if (context != null) {
            initStrings(context);
            SharedPreferences prefHelper = AppPreferences.getPreferences(context);
            setFilterName(PrefUtils.readStringPref(prefHelper,
                "filter_name" + keySuffix,
                context.getString(custom ?
                    PrimaryResourceIds.filterCustomNumbered : PrimaryResourceIds.filterCustom)));
            sortOrder = PrefUtils.readStringPref(prefHelper,
                "tasklist_sort_order" + keySuffix,
                "due_date ASC, priority ASC, completed ASC");
            subtasksSortOrder = PrefUtils.readStringPref(prefHelper,
                "filter_subtasks_sort_order" + keySuffix,
                "upper(title) ASC, priority ASC, due_date ASC");
            // The unsuffixed profile defaults to showing all tasks, while suffixed profiles
            // default to incomplete tasks only. A non-numeric stored value throws
            // NumberFormatException out of this method.
            completedFilter = Integer.parseInt(PrefUtils
                .readStringPref(prefHelper,
                    "filter_completed_task" + keySuffix,
                    (keySuffix.equals("")
                        ? "0" : "1")));

            priorityFilter = Integer.parseInt(PrefUtils.readStringPref(prefHelper, "filter_priority" + keySuffix, "0"));
            // A stored value containing the "all" string loads as null, meaning no filter.
            statusFilter = readStoredFilter(context, "filter_status" + keySuffix, PrimaryResourceIds.allStatuses);
            goalFilter = readStoredFilter(context,
                "filter_goal" + keySuffix,
                PrimaryResourceIds.allGoals);
            categoryFilter = readStoredFilter(context,
                "filter_category" + keySuffix,
                PrimaryResourceIds.allCategories);
            contextFilter = readStoredFilter(context,
                "filter_context" + keySuffix,
                PrimaryResourceIds.allContexts);
            locationFilter = readStoredFilter(context,
                "filter_location" + keySuffix,
                PrimaryResourceIds.allLocations);
            contactFilter = readStoredFilter(context,
                "filter_contact" + keySuffix,
                PrimaryResourceIds.allContacts);
            titleFilter = PrefUtils.readStringPref(prefHelper,
                "search_title_filter" + keySuffix, null);
            noteFilter = PrefUtils.readStringPref(prefHelper,
                "search_note_filter" + keySuffix, null);
            tagFilter = PrefUtils.readStringPref(prefHelper,
                "search_tags_filter" + keySuffix,
                null);

            // The date defaults 1, 1, 7, 7 with showTime true add no date clause.
            dueDateRange.frequency = PrefUtils.readIntPref(prefHelper,
                "filter_past_due" + keySuffix, 1);
            dueDateRange.endType = PrefUtils.readIntPref(prefHelper,
                "filter_future_duedate" + keySuffix, 1);
            dueDateRange.dailyInterval = PrefUtils.readIntPref(prefHelper,
                "filter_recent_due_no" + keySuffix, 7);
            dueDateRange.weeklyInterval = PrefUtils.readIntPref(prefHelper,
                "filter_due_soon_no" + keySuffix, 7);
            dueDateRange.showTime = PrefUtils
                .readBooleanPref(prefHelper,
                    "filter_no_duedate" + keySuffix, true);
            startDateRange.frequency = PrefUtils.readIntPref(prefHelper,
                "filter_past_startdate" + keySuffix, 1);
            startDateRange.endType = PrefUtils.readIntPref(prefHelper,
                "filter_future_startdate" + keySuffix, 1);
            startDateRange.dailyInterval = PrefUtils.readIntPref(prefHelper,
                "filter_recent_startdate_no" + keySuffix, 7);
            startDateRange.weeklyInterval = PrefUtils.readIntPref(prefHelper,
                "filter_startdate_soon_no" + keySuffix, 7);
            startDateRange.showTime = PrefUtils
                .readBooleanPref(prefHelper,
                    "filter_no_startdate" + keySuffix, true);
        } else {
            Log.e("SortAndFilterData",
                "readFilterPrefs: ERROR: Context is null!");
        }
    }

    /**
     * Reset filter to initial settings.
     */
    public void reset() {
        // Uses the current static label, which may already be localized.
        setFilterName(customFilterLabel);
        keySuffix = "";
        sortOrder = "due_date ASC, priority ASC, completed ASC";
        subtasksSortOrder = "upper(title) ASC, priority ASC, due_date ASC";
        statusFilter = null;
        goalFilter = null;
        categoryFilter = null;
        contextFilter = null;
        locationFilter = null;
        contactFilter = null;
        titleFilter = null;
        noteFilter = null;
        tagFilter = null;
        completedFilter = 1;
        priorityFilter = 0;
        startDateRange.resetDefaults();
        dueDateRange.resetDefaults();
    }

    /**
     * Resets the filter name to the default name for the current selection.
     * @param context context used to resolve the filter name
     */
    public void setDefaultFilterName(Context context) {
        // Uses the plain custom name instead of the numbered one.
        resetFilterName(context, false);
    }
}
