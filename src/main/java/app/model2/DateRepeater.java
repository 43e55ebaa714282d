/*
 * Models a repeat rule for a dated item: due, completed and end dates, a time of day, a frequency
 * with an interval, the date the repeat counts from, and either chosen weekdays or a monthly day
 * or nth weekday. setSavedValues parses the comma-separated form that serialize writes, and it
 * always starts with resetRecurrence, which rederives the weekday flags and month fields from the
 * due date (or completed date), so dates should be set before it runs. getNextDate picks the base
 * date, passes it to computeNextDate and returns 0 for any result past the end date. describeLong
 * and describeShort build localized text through buildDescription, which joins describeInterval,
 * buildDaysText, formatOrdinal and, for the long form, describeDates. The unspecified flag
 * decides, in both computeNextDate and buildDescription, whether plain interval arithmetic or the
 * day-targeted week and month rules apply.
 */
package app.model2;

import android.content.res.Resources;
import android.util.Log;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import app.res.PrimaryResourceIds;

/**
 * A new instance does not repeat: frequency NONE, completed-date basis, interval 0 and unspecified
 * set, with the week start taken from the settings built in the constructor.
 */
public class DateRepeater {

    /**
     * Which stored date a repeat counts from; the code is written as the second serialized field.
     */
    public enum DateBasis {

        DUE_DATE(1),
        COMPLETED_DATE(2);

        private final int code;

        DateBasis(int code) {
            this.code = code;
        }

        /**
         * Codes other than 1 and 2 fall back to COMPLETED_DATE, the same basis resetRecurrence
         * sets.
         */
        public static DateBasis fromCode(int code) {
            switch (code) {
                case 1:
                    return DUE_DATE;
                case 2:
                    return COMPLETED_DATE;
                default:
                    return COMPLETED_DATE;
            }
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Repeat unit; its code is the first serialized field. No constant uses code 8, so fromCode
     * maps 8, like any unknown code, to NONE.
     */
    public enum Frequency {
        NONE(1),
        DAY(2),
        WEEK(3),
        MONTH(4),
        YEAR(5),
        HOUR(6),
        MINUTE(7),
        WITH_PARENT(9);

        private final int code;

        Frequency(int code) {
            this.code = code;
        }

        public static Frequency fromCode(int code) {
            switch (code) {
                case 1:
                    return NONE;
                case 2:
                    return DAY;
                case 3:
                    return WEEK;
                case 4:
                    return MONTH;
                case 5:
                    return YEAR;
                case 6:
                    return HOUR;
                case 7:
                    return MINUTE;
                case 9:
                    return WITH_PARENT;
                default:
                    return NONE;
            }
        }

        public int getCode() {
            return this.code;
        }

        /**
         * includeNumbers picks the plural resource; describeInterval passes interval > 1, so an
         * interval of 3 gets the plural week label and an interval of 1 the singular. WITH_PARENT
         * and NONE ignore the flag.
         */
        public String getLabel(Resources res, boolean includeNumbers) {
            switch (this.code) {
                case 2:
                    return res.getString((includeNumbers) ? PrimaryResourceIds.unitDays : PrimaryResourceIds.unitDay);
                case 3:
                    return res.getString((includeNumbers) ? PrimaryResourceIds.unitWeeks : PrimaryResourceIds.unitWeek);
                case 4:
                    return res.getString((includeNumbers) ? PrimaryResourceIds.unitMonths : PrimaryResourceIds.unitMonth);
                case 5:
                    return res.getString((includeNumbers) ? PrimaryResourceIds.unitYears : PrimaryResourceIds.unitYear);
                case 6:
                    return res.getString((includeNumbers) ? PrimaryResourceIds.unitHours : PrimaryResourceIds.unitHour);
                case 7:
                    return res.getString((includeNumbers) ? PrimaryResourceIds.unitMinutes : PrimaryResourceIds.unitMinute);
                case 9:
                    return res.getString(PrimaryResourceIds.unitWithParent);
                default:
                    return res.getString(PrimaryResourceIds.unitNone);
            }
        }
    }

    /**
     * Repeat-by is only relevant for MONTH
     */
    public enum RepeatBy {

        BY_DATE(1),
        BY_DAY(2);

        private final int code;

        RepeatBy(int code) {
            this.code = code;
        }

        /**
         * Unknown codes fall back to BY_DATE, the default set by resetRecurrence.
         */
        public static RepeatBy fromCode(int code) {
            switch (code) {
                case 1:
                    return BY_DATE;
                case 2:
                    return BY_DAY;
                default:
                    return BY_DATE;
            }
        }

        public int getCode() {
            return this.code;
        }
    }

    /**
     * Which occurrence of a weekday in the month a BY_DAY monthly repeat uses. For FIRST to
     * FOURTH, computeNextDate adds (code - 1) * 7 days to the month's first matching weekday; LAST
     * is counted back from the month's end instead.
     */
    public enum WeekPosition {
        FIRST(1),
        SECOND(2),
        THIRD(3),
        FOURTH(4),
        LAST(5);

        private final int code;

        WeekPosition(int code) {
            this.code = code;
        }

        /**
         * Codes outside 1 to 5 fall back to FIRST.
         */
        public static WeekPosition fromCode(int code) {
            switch (code) {
                case 1:
                    return FIRST;
                case 2:
                    return SECOND;
                case 3:
                    return THIRD;
                case 4:
                    return FOURTH;
                case 5:
                    return LAST;
                default:
                    return FIRST;
            }
        }

        public int getCode() {
            return this.code;
        }

        /**
         * buildDescription and describeSummary put this label directly in front of the weekday
         * name, with nothing added between them.
         */
        public String getLabel(Resources res) {
            switch (this.code) {
                case 1:
                    return res.getString(PrimaryResourceIds.weekFirst);
                case 2:
                    return res.getString(PrimaryResourceIds.weekSecond);
                case 3:
                    return res.getString(PrimaryResourceIds.weekThird);
                case 4:
                    return res.getString(PrimaryResourceIds.weekFourth);
                case 5:
                    return res.getString(PrimaryResourceIds.weekLast);
                default:
                    return res.getString(PrimaryResourceIds.weekFirst);
            }
        }
    }

    final String logTag = "DateRepeater";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the cast makes the product a long before boxing.
     * oneWeek is seven of these, 604,800,000 ms.
     */
    static final Long oneDay = (long) 24 * 60 * 60 * 1000;
    static final Long oneWeek = oneDay * 7;

    /**
     * A null date means unset. The getters report it as 0, and the setters clear it for any value
     * of 0 or less.
     */
    private Date dueDate = null;
    private Date completedDate = null;
    private Date endDate = null;
    /**
     * Only its hour, minute and second are used; computeNextDate copies them onto the next date
     * for units of a day or longer.
     */
    private Date timeOfDay = null;

    private Frequency frequency = Frequency.NONE;
    private DateBasis repeatFrom = DateBasis.COMPLETED_DATE;
    /**
     * Zero after resetRecurrence; setInterval keeps every other value within 1 to 999.
     */
    private int interval = 0;
    private RepeatBy repeatBy = RepeatBy.BY_DATE;
    private boolean inherited = false;
    /**
     * Chosen weekdays for a WEEK repeat, filled either from the due date's weekday by
     * updateWeekdayFlags or from a digit string by setDaysFromString.
     */
    private boolean sunday = false, monday = false,
            tuesday = false, wednesday = false,
            thursday = false, friday = false, saturday = false;
    /**
     * Decides the digit mapping of day strings, the order in which days are listed, and which
     * weekday computeNextDate treats as the end of a week (Saturday if true, Sunday if false).
     */
    private boolean weekStartsSunday;

    /**
     * True while no specific days are chosen. computeNextDate then just adds interval units, and
     * serialize writes "0" placeholders for the day fields. isRepeating returns its negation.
     */
    private boolean unspecified = true;
    private WeekPosition weekOfMonth = WeekPosition.FIRST;
    /**
     * 1 to 31 names a date. 32 stands for the last day of the month in descriptions and, being
     * above any month's maximum, in computeNextDate as well.
     */
    private int dayOfMonth = 1;
    /**
     * A Calendar weekday constant, 1 for Sunday through 7 for Saturday.
     */
    private int dayOfWeek = Calendar.SUNDAY;
    private TimeDateSettings dateFormats;

    /**
     * The week-start preference is read once here; setDateFormats reads it again when new settings
     * are supplied.
     */
    public DateRepeater() {
        this.dateFormats = new TimeDateSettings();
        this.weekStartsSunday = this.dateFormats.isFirstDayOfWeekPref();
    }

    /**
     * Builds the tail of the long description: an optional until-date, then the next occurrence,
     * with a note if that occurrence falls after the end date. The result always ends with a
     * period.
     */
    private String describeDates(Resources res) {
        final DateFormat dateOnly = this.dateFormats.getDateTimeFormat(TimeDateSettings.DateFormatStyle.DATE_ONLY);
        final DateFormat fullDateTime = this.dateFormats.getDateTimeFormat(TimeDateSettings.DateFormatStyle.LONG_DATE_TIME);
        Date date;
        String output = "";

        if (this.endDate != null) {
            output = res.getString(PrimaryResourceIds.repeatUntilPrefix) + dateOnly.format(this.endDate);
        }

        // With due-date basis the preview counts from the stored due date. Otherwise it counts
        // from the current time rather than the stored completion time, so it shows when the item
        // would repeat if completed now.
        long nextDate = computeNextDate((this.repeatFrom == DateBasis.DUE_DATE) ? getDueDate() : System.currentTimeMillis());
        if (nextDate > 0) {
            date = new Date(nextDate);
            String nextDateLabel = res.getString(PrimaryResourceIds.nextFromCompletedLabel);
            if (this.repeatFrom == DateBasis.DUE_DATE) {
                nextDateLabel = res.getString(PrimaryResourceIds.nextFromDueLabel);
            } else if (this.repeatFrom == DateBasis.COMPLETED_DATE) {
                nextDateLabel = res.getString(PrimaryResourceIds.nextFromCompletedLabel);
            }
            output += String.format(res.getString(PrimaryResourceIds.nextDateFormat), nextDateLabel, fullDateTime.format(date));

            // getNextDate returns 0 for a date past the end, but here the date is still shown and
            // only the note is appended.
            if (this.endDate != null && date.after(this.endDate)) {
                output += res.getString(PrimaryResourceIds.pastEndDateNote);
            }
        }

        return output + ".";
    }

    /**
     * Clears all seven flags and sets only the one matching the due date's weekday in the
     * settings' time zone. With no due date every flag stays false, and computeNextDate's WEEK
     * branch then falls back to adding whole weeks.
     */
    private void updateWeekdayFlags() {

        this.sunday = false;
        this.monday = false;
        this.tuesday = false;
        this.wednesday = false;
        this.thursday = false;
        this.friday = false;
        this.saturday = false;

        if (dueDate != null) {
            Calendar cal = new GregorianCalendar();
            cal.setTimeZone(this.dateFormats.getTimeZone());
            cal.setTime(dueDate);
            int dow = cal.get(Calendar.DAY_OF_WEEK);
            switch (dow) {
                case Calendar.MONDAY:
                    this.monday = true;
                    break;
                case Calendar.TUESDAY:
                    this.tuesday = true;
                    break;
                case Calendar.WEDNESDAY:
                    this.wednesday = true;
                    break;
                case Calendar.THURSDAY:
                    this.thursday = true;
                    break;
                case Calendar.FRIDAY:
                    this.friday = true;
                    break;
                case Calendar.SATURDAY:
                    this.saturday = true;
                    break;
                case Calendar.SUNDAY:
                default:
                    this.sunday = true;
            }
        }
    }

    /**
     * Fills the monthly fields from the due date, else the completed date, else the current time,
     * which a new GregorianCalendar already holds.
     */
    private void updateCalendarFields() {
        Calendar cal = new GregorianCalendar();
        cal.setTimeZone(this.dateFormats.getTimeZone());
        Date baseDate = dueDate;
        // The assignment inside the condition moves to the completed date only when the due date
        // is null.
        if (baseDate != null || (baseDate = completedDate) != null) {
            cal.setTime(baseDate);
        }

        setDayOfMonth(cal.get(Calendar.DAY_OF_MONTH));
        this.dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // Days 1 to 7 give FIRST, 8 to 14 give SECOND, and so on. Day 15 gives (14 / 7) + 1 = 3,
        // THIRD, and days 29 to 31 give 5, LAST.
        this.weekOfMonth = WeekPosition.fromCode(((this.dayOfMonth - 1) / 7) + 1);
    }

    /**
     * Lists the chosen weekdays in week order; includeLabels true selects the short name resources
     * and false the full names. Each newly found day pushes the previous one into the output with
     * ", ", and the last day is joined with the final separator resource. With a Monday start and
     * Monday, Wednesday and Friday chosen, the output grows to "Mon", then "Mon, Wed", and ends as
     * "Mon, Wed" plus the separator plus "Fri". No chosen days gives an empty string.
     */
    private String buildDaysText(Resources res, boolean includeLabels) {
        String dayOutput = "";
        // The most recently added day, held back so the last one can be joined with the final separator
        String lastDay = "";
        String sunSymbol = res.getString((includeLabels) ? PrimaryResourceIds.sundayShort : PrimaryResourceIds.sundayFull);
        String monSymbol = res.getString((includeLabels) ? PrimaryResourceIds.mondayShort : PrimaryResourceIds.mondayFull);
        String tueSymbol = res.getString((includeLabels) ? PrimaryResourceIds.tuesdayShort : PrimaryResourceIds.tuesdayFull);
        String wedSymbol = res.getString((includeLabels) ? PrimaryResourceIds.wednesdayShort : PrimaryResourceIds.wednesdayFull);
        String thuSymbol = res.getString((includeLabels) ? PrimaryResourceIds.thursdayShort : PrimaryResourceIds.thursdayFull);
        String friSymbol = res.getString((includeLabels) ? PrimaryResourceIds.fridayShort : PrimaryResourceIds.fridayFull);
        String satSymbol = res.getString((includeLabels) ? PrimaryResourceIds.saturdayShort : PrimaryResourceIds.saturdayFull);
        // Sunday is listed first only when the week starts on Sunday; otherwise it is added last
        // below.
        if (this.sunday && this.weekStartsSunday) {
            lastDay = sunSymbol;
        }
        if (this.monday) {
            if (!lastDay.equals("")) {
                if (!dayOutput.equals("")) {
                    dayOutput = dayOutput + ", " + lastDay;
                } else {
                    dayOutput = lastDay;
                }
            }
            lastDay = monSymbol;
        }
        if (this.tuesday) {
            if (!lastDay.equals("")) {
                if (!dayOutput.equals("")) {
                    dayOutput = dayOutput + ", " + lastDay;
                } else {
                    dayOutput = lastDay;
                }
            }
            lastDay = tueSymbol;
        }
        if (this.wednesday) {
            if (!lastDay.equals("")) {
                if (!dayOutput.equals("")) {
                    dayOutput = dayOutput + ", " + lastDay;
                } else {
                    dayOutput = lastDay;
                }
            }
            lastDay = wedSymbol;
        }
        if (this.thursday) {
            if (!lastDay.equals("")) {
                if (!dayOutput.equals("")) {
                    dayOutput = dayOutput + ", " + lastDay;
                } else {
                    dayOutput = lastDay;
                }
            }
            lastDay = thuSymbol;
        }
        if (this.friday) {
            if (!lastDay.equals("")) {
                if (!dayOutput.equals("")) {
                    dayOutput = dayOutput + ", " + lastDay;
                } else {
                    dayOutput = lastDay;
                }
            }
            lastDay = friSymbol;
        }
        if (this.saturday) {
            if (!lastDay.equals("")) {
                if (!dayOutput.equals("")) {
                    dayOutput = dayOutput + ", " + lastDay;
                } else {
                    dayOutput = lastDay;
                }
            }
            lastDay = satSymbol;
        }
        if (!this.weekStartsSunday && this.sunday) {
            if (!lastDay.equals("")) {
                if (!dayOutput.equals("")) {
                    dayOutput = dayOutput + ", " + lastDay;
                } else {
                    dayOutput = lastDay;
                }
            }
            lastDay = sunSymbol;
        }

        // Joins the held-back day, so a single chosen day appears alone with no separator.
        if (!lastDay.equals("")) {
            if (!dayOutput.equals("")) {
                dayOutput = dayOutput + res.getString(PrimaryResourceIds.daysLastSeparator) + lastDay;
            } else {
                dayOutput = lastDay;
            }
        }

        return dayOutput;
    }

    /**
     * Returns the instant of the occurrence after currentDate, or 0 for NONE and WITH_PARENT. It
     * does not look at the end date.
     */
    private Long computeNextDate(Long currentDate) {
        if (this.frequency == Frequency.NONE || this.frequency == Frequency.WITH_PARENT) {
            return (long) 0;
        }

        Calendar nextDate = new GregorianCalendar();
        // The time zone is applied after the instant, so the instant stays the same and its fields
        // are read in the settings' zone.
        nextDate.setFirstDayOfWeek((this.weekStartsSunday) ? Calendar.SUNDAY : Calendar.MONDAY);
        nextDate.setTimeInMillis(currentDate);
        nextDate.setTimeZone(this.dateFormats.getTimeZone());

        // A stored time of day replaces hour, minute and second for units of a day or longer,
        // while milliseconds keep their base value. The stored time's own fields are read in the
        // default time zone.
        long timeOfDate = getTimeOfDay();
        if (timeOfDate != 0 && frequency != Frequency.MINUTE && frequency != Frequency.HOUR) {
            Calendar time = new GregorianCalendar();
            time.setTimeInMillis(timeOfDate);
            nextDate.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
            nextDate.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
            nextDate.set(Calendar.SECOND, time.get(Calendar.SECOND));
        }

        // Plain arithmetic path, for unspecified rules and for units other than WEEK and MONTH.
        // For DAY with interval 3, a base of 09:00 on the 10th gives 09:00 on the 13th. A MONTH
        // step from January 31 is clamped by GregorianCalendar to the end of February.
        if (this.unspecified || (this.frequency != Frequency.WEEK && this.frequency != Frequency.MONTH)) {
            switch (this.frequency) {
                case MINUTE:
                    nextDate.add(Calendar.MINUTE, this.interval);
                    break;
                case HOUR:
                    nextDate.add(Calendar.HOUR_OF_DAY, this.interval);
                    break;
                case DAY:
                    nextDate.add(Calendar.DATE, this.interval);
                    break;
                case WEEK:
                    nextDate.add(Calendar.DATE, this.interval * 7);
                    break;
                case MONTH:
                    nextDate.add(Calendar.MONTH, this.interval);
                    break;
                case YEAR:
                    nextDate.add(Calendar.YEAR, this.interval);
                    break;
            }

            return nextDate.getTimeInMillis();
        }

        // field holds the first chosen weekday in week order; it is the target whenever no chosen
        // day remains in the current week.
        int field = -1;
        if (this.frequency == Frequency.WEEK) {
            if (this.weekStartsSunday && this.sunday) {
                field = Calendar.SUNDAY;
            } else if (this.monday) {
                field = Calendar.MONDAY;
            } else if (this.tuesday) {
                field = Calendar.TUESDAY;
            } else if (this.wednesday) {
                field = Calendar.WEDNESDAY;
            } else if (this.thursday) {
                field = Calendar.THURSDAY;
            } else if (this.friday) {
                field = Calendar.FRIDAY;
            } else if (this.saturday) {
                field = Calendar.SATURDAY;
            } else if (this.sunday) {
                field = Calendar.SUNDAY;
            }

            // No weekday is chosen at all, so whole weeks are added.
            if (field == -1) {
                nextDate.add(Calendar.DATE, this.interval * 7);
                return nextDate.getTimeInMillis();
            }
            // Look for a selected day before the current week ends; otherwise go to the first selected day of a later week
            if (this.repeatFrom == DateBasis.DUE_DATE || this.interval < 2) {
                boolean matched = false;
                // Steps one day at a time, checks each new day, and stops on the week's last day
                // even without a match. When the base is already that last day, the loop does not
                // run. Example: Monday start, Monday and Thursday chosen, base on a Monday:
                // Tuesday and Wednesday fail and Thursday matches.
                while (nextDate.get(Calendar.DAY_OF_WEEK) != (this.weekStartsSunday ? Calendar.SATURDAY : Calendar.SUNDAY) && !matched) {
                    nextDate.add(Calendar.DATE, 1);
                    switch (nextDate.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.SUNDAY:
                            matched = this.sunday;
                            break;
                        case Calendar.MONDAY:
                            matched = this.monday;
                            break;
                        case Calendar.TUESDAY:
                            matched = this.tuesday;
                            break;
                        case Calendar.WEDNESDAY:
                            matched = this.wednesday;
                            break;
                        case Calendar.THURSDAY:
                            matched = this.thursday;
                            break;
                        case Calendar.FRIDAY:
                            matched = this.friday;
                            break;
                        case Calendar.SATURDAY:
                            matched = this.saturday;
                            break;
                    }
                }
                // Nothing is left this week, so the date moves back to the week's first day,
                // forward to field, then on by interval weeks. From a Thursday with interval 2,
                // the loop stops on Sunday: diff = 2 - 1 = 1 becomes -6, back to Monday; the diff
                // to field Monday is 0; 14 more days give the Monday two weeks later.
                if (!matched) {
                    // A positive difference means the week's first day has the larger Calendar
                    // number (Monday start, current day Sunday), so 7 is subtracted to move back
                    // rather than forward.
                    int diff = (this.weekStartsSunday ? Calendar.SUNDAY : Calendar.MONDAY) - nextDate.get(Calendar.DAY_OF_WEEK);
                    nextDate.add(Calendar.DATE, diff > 0 ? diff - 7 : diff);
                    diff = field - nextDate.get(Calendar.DAY_OF_WEEK);
                    nextDate.add(Calendar.DATE, diff < 0 ? diff + 7 : diff);
                    nextDate.add(Calendar.DATE, this.interval * 7);
                }
            } else {
                nextDate.add(Calendar.DATE, this.interval * 7);
                boolean matched = false;
                while (nextDate.get(Calendar.DAY_OF_WEEK) != (this.weekStartsSunday ? Calendar.SATURDAY : Calendar.SUNDAY) && !matched) {
                    nextDate.add(Calendar.DATE, 1);
                    switch (nextDate.get(Calendar.DAY_OF_WEEK)) {
                        case Calendar.SUNDAY:
                            matched = this.sunday;
                            break;
                        case Calendar.MONDAY:
                            matched = this.monday;
                            break;
                        case Calendar.TUESDAY:
                            matched = this.tuesday;
                            break;
                        case Calendar.WEDNESDAY:
                            matched = this.wednesday;
                            break;
                        case Calendar.THURSDAY:
                            matched = this.thursday;
                            break;
                        case Calendar.FRIDAY:
                            matched = this.friday;
                            break;
                        case Calendar.SATURDAY:
                            matched = this.saturday;
                            break;
                    }
                }
                if (!matched) {
                    int diff = (this.weekStartsSunday ? Calendar.SUNDAY : Calendar.MONDAY) - nextDate.get(Calendar.DAY_OF_WEEK);
                    nextDate.add(Calendar.DATE, (diff > 0) ? (diff - 7) : diff);
                    diff = field - nextDate.get(Calendar.DAY_OF_WEEK);
                    nextDate.add(Calendar.DATE, (diff < 0) ? (diff + 7) : diff);
                }
            }

            return nextDate.getTimeInMillis();
        }

        // Monthly rules with a chosen day compare against currentDay and add interval - 1,
        // interval or interval + 1 months, depending on whether this month's candidate is more
        // than 10 days ahead.
        if (this.frequency == Frequency.MONTH) {
            int currentDay = nextDate.get(Calendar.DAY_OF_MONTH);
            if (this.repeatBy == RepeatBy.BY_DATE) {
                // For dayOfMonth below 1, or equal to today, interval months are added;
                // GregorianCalendar clamps a 31st that lands in a shorter month.
                if (this.dayOfMonth < 1 || this.dayOfMonth == currentDay) {
                    nextDate.add(Calendar.MONTH, this.interval);
                } else if (this.dayOfMonth > nextDate.getMaximum(Calendar.DAY_OF_MONTH)) {
                    nextDate.add(Calendar.MONTH, (currentDay + 10 >= nextDate.getActualMaximum(Calendar.DAY_OF_MONTH)) ? this.interval : this.interval - 1);
                    nextDate.set(Calendar.DAY_OF_MONTH, nextDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                } else {
                    // Moving to day 1 before adding months keeps the month step from being
                    // clamped, so the later steps look at the intended month.
                    nextDate.set(Calendar.DAY_OF_MONTH, 1);
                    // Target still ahead this month. With interval 1 and day 15, a target of 28
                    // gives 25 < 28, so 0 months are added and the result is the 28th of this
                    // month. A target of 20 gives 25 >= 20, so the result is the 20th of next
                    // month. Candidates 10 or fewer days away are skipped by one period.
                    if (currentDay < this.dayOfMonth) {
                        nextDate.add(Calendar.MONTH,
                                (currentDay + 10 >= this.dayOfMonth)
                                        ? this.interval
                                        : this.interval - 1);
                    } else {
                        nextDate.add(Calendar.MONTH,
                                (currentDay + 10 >= this.dayOfMonth + nextDate.getActualMaximum(Calendar.DAY_OF_MONTH))
                                        ? this.interval + 1
                                        : this.interval);
                    }

                    // Months too short for the target are skipped by further whole intervals, so a
                    // target of 31 passes over 30-day months.
                    while (nextDate.getActualMaximum(Calendar.DAY_OF_MONTH) < this.dayOfMonth) {
                        nextDate.add(Calendar.MONTH, this.interval);
                    }
                    nextDate.set(Calendar.DAY_OF_MONTH, this.dayOfMonth);
                }
            } else if (this.repeatBy == RepeatBy.BY_DAY) {// end repeat-by day-of-month
                // A weekday outside 1 to 7 gets a plain month step.
                if (this.dayOfWeek < Calendar.SUNDAY || this.dayOfWeek > Calendar.SATURDAY) {
                    nextDate.add(Calendar.MONTH, this.interval);
                } else {
                    int diff;
                    // LAST finds this month's last target weekday and compares its day with
                    // currentDay to choose interval or interval - 1 months. It then finds the last
                    // target weekday of the chosen month. If the month ends on a Wednesday and the
                    // target is Friday, diff 6 - 4 = 2 becomes -5, moving back to the Friday five
                    // days earlier.
                    if (this.weekOfMonth == WeekPosition.LAST) {
                        nextDate.set(Calendar.DAY_OF_MONTH, nextDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                        diff = this.dayOfWeek - nextDate.get(Calendar.DAY_OF_WEEK);
                        nextDate.add(Calendar.DATE, (diff > 0) ? (diff - 7) : diff);
                        diff = nextDate.get(Calendar.DAY_OF_MONTH);
                        nextDate.set(Calendar.DAY_OF_MONTH, 1);
                        nextDate.add(Calendar.MONTH, (currentDay >= diff) ? this.interval : this.interval - 1);
                        nextDate.set(Calendar.DAY_OF_MONTH, nextDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                        diff = this.dayOfWeek - nextDate.get(Calendar.DAY_OF_WEEK);
                        diff = (diff > 0) ? (diff - 7) : diff;
                        nextDate.add(Calendar.DATE, diff);
                    } else {
                        nextDate.set(Calendar.DAY_OF_MONTH, 1);
                        diff = this.dayOfWeek - nextDate.get(Calendar.DAY_OF_WEEK);
                        diff = (diff < 0) ? (diff + 7) : diff;
                        nextDate.add(Calendar.DATE, ((this.weekOfMonth.getCode() - 1) * 7) + diff);
                        diff = nextDate.get(Calendar.DAY_OF_MONTH);
                        nextDate.set(Calendar.DAY_OF_MONTH, 1);
                        // Same rule as for LAST: if today is on or after this month's occurrence,
                        // the next one lies interval months on, otherwise interval - 1.
                        nextDate.add(Calendar.MONTH, (currentDay >= diff) ? this.interval : this.interval - 1);
                        diff = this.dayOfWeek - nextDate.get(Calendar.DAY_OF_WEEK);
                        diff = ((diff < 0) ? (diff + 7) : diff) + ((this.weekOfMonth.getCode() - 1) * 7);
                        nextDate.add(Calendar.DATE, diff);
                    }
                }
            } else {
                // These branches log and fall through, returning the base instant with only the
                // time of day applied.
                Log.e(this.logTag, "getNextDate: MONTH: ERROR: No month calculation performed! " +
                        "(This condition should never be true)");
            }
        } else {
            Log.e(this.logTag, "getNextDate: ERROR: No calculation performed! " +
                    "(This condition should never be true)");
        }

        return nextDate.getTimeInMillis();
    }

    /**
     * Text for the whole rule. The short form leaves out the prefix and the date tail and uses
     * short labels.
     */
    private String buildDescription(Resources res, boolean isShortDescription) {
        Date now = new Date();
        String output;

        // Non-repeating, parent-linked and expired rules get a fixed message. WITH_PARENT shows
        // the with-parent text only when inherited and the no-repeat text otherwise; NONE shows
        // no-repeat; an end date already passed shows the ended text.
        if (this.frequency == Frequency.NONE || this.frequency == Frequency.WITH_PARENT ||
                (this.endDate != null && now.after(this.endDate))) {
            return res.getString((this.frequency == Frequency.WITH_PARENT)
                    ? (this.inherited) ? PrimaryResourceIds.repeatWithParent
                    : PrimaryResourceIds.noRepeat
                    : (this.frequency == Frequency.NONE) ? PrimaryResourceIds.noRepeat
                    : PrimaryResourceIds.repeatEnded);
        }

        output = "";
        if (this.unspecified || (this.frequency != Frequency.WEEK && this.frequency != Frequency.MONTH)) {

            output += describeInterval(res, isShortDescription);
        } else if (this.frequency == Frequency.WEEK) {
            output += describeInterval(res, isShortDescription);
            output += " " + res.getString(PrimaryResourceIds.onDaysPrefix);

            output += buildDaysText(res, isShortDescription);
        } else {
            if (this.frequency == Frequency.MONTH) {
                String dayDetail = "";
                if (this.repeatBy == RepeatBy.BY_DATE) {
                    // 32 is the last-day value allowed by setDayOfMonth.
                    if (this.dayOfMonth == 32) {
                        dayDetail = res.getString(PrimaryResourceIds.lastDayOfMonth);
                    } else {
                        dayDetail = formatOrdinal(res, this.dayOfMonth);
                    }
                } else {
                    // A local string, distinct from the dayOfWeek field it is built from. The "(?)
                    // " text covers field values outside Calendar's 1 to 7.
                    String dayOfWeek = "";
                    dayOfWeek += this.weekOfMonth.getLabel(res);
                    switch (this.dayOfWeek) {
                        case Calendar.SUNDAY:
                            dayOfWeek += res.getString(PrimaryResourceIds.sundayFull);
                            break;
                        case Calendar.MONDAY:
                            dayOfWeek += res.getString(PrimaryResourceIds.mondayFull);
                            break;
                        case Calendar.TUESDAY:
                            dayOfWeek += res.getString(PrimaryResourceIds.tuesdayFull);
                            break;
                        case Calendar.WEDNESDAY:
                            dayOfWeek += res.getString(PrimaryResourceIds.wednesdayFull);
                            break;
                        case Calendar.THURSDAY:
                            dayOfWeek += res.getString(PrimaryResourceIds.thursdayFull);
                            break;
                        case Calendar.FRIDAY:
                            dayOfWeek += res.getString(PrimaryResourceIds.fridayFull);
                            break;
                        case Calendar.SATURDAY:
                            dayOfWeek += res.getString(PrimaryResourceIds.saturdayFull);
                            break;
                        default:
                            dayOfWeek += "(?) ";
                            break;
                    }
                    dayDetail = dayOfWeek;
                }

                output += describeInterval(res, isShortDescription);
                // The chosen format resource receives dayDetail as its single argument.
                String monthWeek = res.getString((isShortDescription) ? PrimaryResourceIds.monthlyOnShortFormat : PrimaryResourceIds.monthlyOnLongFormat);
                output += " " + String.format(monthWeek, dayDetail);
            }
        }

        // Only the long form ends with the dates tail, which also computes a next date.
        if (!isShortDescription) {
            output += describeDates(res);
        }

        return output;
    }

    /**
     * Numbers 4 to 19 all take the general suffix, which covers 11, 12 and 13. Other numbers go by
     * their last digit, so 21, 22 and 23 take the one, two and three suffixes, and 30 takes the
     * general one.
     */
    private String formatOrdinal(Resources res, int number) {
        String output = "" + number;

        if (number > 3 && number < 20) {
            output += res.getString(PrimaryResourceIds.ordinalSuffixOther);
            return output;
        }

        int digit = number % 10;
        if (digit == 1) {
            return output + res.getString(PrimaryResourceIds.ordinalSuffixOne);
        }
        if (digit == 2) {
            return output + res.getString(PrimaryResourceIds.ordinalSuffixTwo);
        }
        if (digit == 3) {
            return output + res.getString(PrimaryResourceIds.ordinalSuffixThree);
        }

        return output + res.getString(PrimaryResourceIds.ordinalSuffixOther);
    }

    /**
     * Builds the interval part: an optional prefix, then a word for an interval of 1 or the number
     * and a space otherwise, the unit label, and the basis text. Interval 0, possible after
     * resetRecurrence, gives "0 " with the singular label.
     */
    private String describeInterval(Resources res, boolean isShortDescription) {
        String output = "";
        if (!isShortDescription) {
            output += res.getString(PrimaryResourceIds.repeatPrefix);
        }

        if (this.interval == 1) {
            output += res.getString((isShortDescription) ? PrimaryResourceIds.intervalOneShort : PrimaryResourceIds.intervalOneLong);
        } else {
            output += String.valueOf(this.interval) + " ";
        }

        output += this.frequency.getLabel(res, (this.interval > 1));
        if (this.repeatFrom == DateBasis.DUE_DATE) {
            output += res.getString((isShortDescription) ? PrimaryResourceIds.fromDueDateShort : PrimaryResourceIds.fromDueDateLong);
        } else {
            output += res.getString((isShortDescription) ? PrimaryResourceIds.fromCompletedShort : PrimaryResourceIds.fromCompletedLong);
        }

        return output;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // -------------------- PUBLIC METHODS ------------------------
    /////////////////////////////////////////////////////////////////////////////////

    public void clearDates() {

        this.dueDate = null;
        this.completedDate = null;
        this.inherited = false;

        resetRecurrence();
    }

    /**
     * Only recurrence fields are reset; the due and completed dates and the inherited flag stay.
     * The two update calls read the current due and completed dates, so those must be set first
     * for the derived weekday and month fields to match.
     */
    public void resetRecurrence() {
        this.frequency = Frequency.NONE;
        this.repeatFrom = DateBasis.COMPLETED_DATE;
        this.interval = 0;
        this.repeatBy = RepeatBy.BY_DATE;
        this.unspecified = true;
        this.endDate = null;
        this.timeOfDay = null;
        updateWeekdayFlags();
        updateCalendarFields();
    }

    /**
     * Takes a boxed Long, so a null argument fails on unboxing; 0 or less clears the date. An
     * existing Date object is reused rather than replaced.
     */
    public void setCompletedDate(Long completedTm) {
        if (completedTm > 0) {
            if (this.completedDate == null) {
                this.completedDate = new Date();
            }
            this.completedDate.setTime(completedTm);
        } else {
            this.completedDate = null;
        }
    }

    /**
     * Clamps into 1 to 32: 0 becomes 1 and 40 becomes 32, the last-day value.
     */
    public void setDayOfMonth(int day) {
        if (day < 1) {
            day = 1;
        }
        this.dayOfMonth = (day > 32) ? 32 : day;
    }

    /**
     * Clamps into Calendar.SUNDAY (1) to Calendar.SATURDAY (7).
     */
    public void setDayOfWeek(int day) {
        if (day < Calendar.SUNDAY) {
            day = Calendar.SUNDAY;
        }
        this.dayOfWeek = (day > Calendar.SATURDAY) ? Calendar.SATURDAY : day;
    }

    /**
     * Wrapper for Weekday Text String
     */
    public void setDays(String daysStr) {
        // Reads the digits with the instance's own week start.
        setDaysFromString(daysStr, this.weekStartsSunday);
    }

    /**
     * Null or empty input leaves the flags as they were. Otherwise every flag is cleared, and a
     * day is set when its digit occurs anywhere in the string, so order, repeats and other
     * characters make no difference. With a Sunday start "1" is Sunday and "7" is Saturday; with a
     * Monday start "1" is Monday and "7" is Sunday. "0" sets nothing, so all flags stay false.
     */
    public void setDaysFromString(String daysStr, boolean isWeekStartsSunday) {
        if (daysStr != null && !daysStr.equals("")) {
            this.sunday = false;
            this.monday = false;
            this.tuesday = false;
            this.wednesday = false;
            this.thursday = false;
            this.friday = false;
            this.saturday = false;

            if (isWeekStartsSunday) {
                if (daysStr.contains("1")) {
                    this.sunday = true;
                }
                if (daysStr.contains("2")) {
                    this.monday = true;
                }
                if (daysStr.contains("3")) {
                    this.tuesday = true;
                }
                if (daysStr.contains("4")) {
                    this.wednesday = true;
                }
                if (daysStr.contains("5")) {
                    this.thursday = true;
                }
                if (daysStr.contains("6")) {
                    this.friday = true;
                }
                if (daysStr.contains("7")) {
                    this.saturday = true;
                }
            } else {
                if (daysStr.contains("1")) {
                    this.monday = true;
                }
                if (daysStr.contains("2")) {
                    this.tuesday = true;
                }
                if (daysStr.contains("3")) {
                    this.wednesday = true;
                }
                if (daysStr.contains("4")) {
                    this.thursday = true;
                }
                if (daysStr.contains("5")) {
                    this.friday = true;
                }
                if (daysStr.contains("6")) {
                    this.saturday = true;
                }
                if (daysStr.contains("7")) {
                    this.sunday = true;
                }
            }
        }
    }

    public void setDueDate(Long duedate) {
        if (duedate > 0) {
            if (dueDate == null) {
                this.dueDate = new Date();
            }
            this.dueDate.setTime(duedate);
        } else {
            this.dueDate = null;
        }
    }

    /**
     * The end time moves to 23:59 of its day in the default time zone through Date's hour and
     * minute setters, so occurrences on that day still fall before it. Seconds and milliseconds
     * keep the input's values.
     */
    public void setEndDate(long endDateTm) {
        if (endDateTm > 0) {
            if (this.endDate == null) {
                this.endDate = new Date();
            }
            this.endDate.setTime(endDateTm);
            this.endDate.setHours(23);
            this.endDate.setMinutes(59);
        } else {
            this.endDate = null;
        }
    }

    /**
     * Unknown codes fall back to BY_DATE.
     */
    public void setRepeatBy(int repeatByCode) {
        this.repeatBy = RepeatBy.fromCode(repeatByCode);
    }

    public void setInherited(boolean inherit) {
        this.inherited = inherit;
    }

    /**
     * Unknown codes fall back to FIRST.
     */
    public void setWeekOfMonth(int week) {
        this.weekOfMonth = WeekPosition.fromCode(week);
    }

    public void setRepeatFrom(int rFrom) {
        this.repeatFrom = DateBasis.fromCode(rFrom);
    }

    public void setFrequency(int frequency) {
        this.frequency = Frequency.fromCode(frequency);
    }

    /**
     * Parses the form serialize writes; the first four fields are frequency, basis, interval and
     * end date, and fewer than four leave the reset state. For due-date basis, WEEK continues with
     * days and time; MONTH continues with repeat-by, then the day of month or the week position
     * and weekday, then time. For completed basis the time comes first, at index 4, followed by
     * the same day fields. Any parse failure is logged and the rule is reset again. Example:
     * "3,1,2,0,246,0" is weekly from the due date, every 2 weeks, no end, Monday, Wednesday and
     * Friday in Sunday-start digits, no time.
     */
    public void setSavedValues(String value) {
        resetRecurrence();

        if (value == null || value.equals("")) {
            return;
        }
        try {
            String splits[] = value.split("[,]");

            if (splits.length >= 4) {
                setFrequency(Integer.parseInt(splits[0]));
                setRepeatFrom(Integer.parseInt(splits[1]));
                setInterval(Integer.parseInt(splits[2]));
                setEndDate(Long.parseLong(splits[3]));
            } else {
                return;
            }

            // A blank or "0" day field leaves the rule unspecified, matching serialize's
            // placeholder.
            if (this.repeatFrom == DateBasis.DUE_DATE && splits.length > 4) {
                if (this.frequency == Frequency.WEEK) {
                    if (splits[4] != null && !splits[4].trim().equals("") && !splits[4].trim().equals("0")) {
                        // Days are always read as Sunday-start digits, whatever the instance's
                        // preference, to match serialize's buildDaysString(true).
                        setDaysFromString(splits[4], true);
                        this.unspecified = false;
                    }
                    if (splits.length > 5) {
                        setTimeOfDay(Long.parseLong(splits[5]));
                    }
                } else if (this.frequency == Frequency.MONTH) {
                    setRepeatBy(Integer.parseInt(splits[4]));
                    if (this.repeatBy == RepeatBy.BY_DATE && splits.length > 5) {
                        if (splits[5] != null && !splits[5].trim().equals("") && !splits[5].trim().equals("0")) {
                            this.dayOfMonth = Integer.parseInt(splits[5]);
                            this.unspecified = false;
                        }
                        if (splits.length > 6) {
                            setTimeOfDay(Long.parseLong(splits[6]));
                        }
                    } else if (this.repeatBy == RepeatBy.BY_DAY && splits.length > 6) {
                        if (splits[5] != null && !splits[5].trim().equals("") && !splits[5].trim().equals("0")) {
                            if (splits[6] != null && !splits[6].trim().equals("") && !splits[6].trim().equals("0")) {
                                this.weekOfMonth = WeekPosition.fromCode(Integer.parseInt(splits[5]));
                                this.dayOfWeek = Integer.parseInt(splits[6]);
                                this.unspecified = false;
                            }
                        }
                        if (splits.length > 7) {
                            setTimeOfDay(Long.parseLong(splits[7]));
                        }
                    }
                }
            } else if (this.repeatFrom == DateBasis.COMPLETED_DATE && splits.length > 4) {
                // With completed basis the time of day always sits at index 4, before any day
                // fields.
                setTimeOfDay(Long.parseLong(splits[4]));

                if (this.frequency == Frequency.WEEK && splits.length > 5) {
                    if (splits[5] != null && !splits[5].trim().equals("") && !splits[5].trim().equals("0")) {
                        setDaysFromString(splits[5], true);
                        this.unspecified = false;
                    }
                } else if (this.frequency == Frequency.MONTH && splits.length > 5) {
                    setRepeatBy(Integer.parseInt(splits[5]));
                    if (this.repeatBy == RepeatBy.BY_DATE && splits.length > 6) {
                        this.dayOfMonth = Integer.parseInt(splits[6]);
                        this.unspecified = false;
                    } else if (this.repeatBy == RepeatBy.BY_DAY && splits.length > 7) {
                        if (splits[6] != null && !splits[6].trim().equals("") && !splits[6].trim().equals("0")) {

                            if (splits[7] != null && !splits[7].trim().equals("") && !splits[7].trim().equals("0")) {
                                this.weekOfMonth = WeekPosition.fromCode(Integer.parseInt(splits[6]));
                                this.dayOfWeek = Integer.parseInt(splits[7]);
                                this.unspecified = false;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(this.logTag, "setSavedValues: Error:" + e);
            resetRecurrence();
        }
    }

    /**
     * Also refreshes the week-start preference; the existing weekday flags are not reread.
     */
    public void setDateFormats(TimeDateSettings dateFormats) {
        this.dateFormats = dateFormats;
        this.weekStartsSunday = dateFormats.isFirstDayOfWeekPref();
    }

    /**
     * 0 or less clears the time; an existing Date object is reused.
     */
    public void setTimeOfDay(long timeOfDayMillis) {
        if (timeOfDayMillis > 0) {
            if (this.timeOfDay == null) {
                this.timeOfDay = new Date();
            }
            this.timeOfDay.setTime(timeOfDayMillis);
        } else {
            this.timeOfDay = null;
        }
    }

    /**
     * Clamps into 1 to 999: 0 becomes 1 and 5000 becomes 999.
     */
    public void setInterval(int intvl) {
        if (intvl > 999) {
            intvl = 999;
        }
        this.interval = intvl < 1 ? 1 : intvl;
    }

    /**
     * Only the unspecified flag changes; the weekday and month fields are kept.
     */
    public void setRepeating(boolean isRepeat) {
        this.unspecified = !isRepeat;
    }

    /**
     * Clears this instance first, then copies the dates before the serialized rule. That way the
     * reset inside setSavedValues derives the weekday and month fields from the copied due date
     * before the parsed values are applied. The last call keeps this instance's own settings and
     * rereads their week start.
     */
    public void copyFrom(Resources resources, DateRepeater source) {
        clearDates();
        setInherited(source.isInherited());
        setDueDate(source.getDueDate());
        setCompletedDate(source.getCompletedTime());
        setSavedValues(source.serialize());
        setDateFormats(this.dateFormats);
    }

    /**
     * A short summary of the chosen days only. It is empty when unspecified and for frequencies
     * other than WEEK and MONTH.
     */
    public CharSequence describeSummary(Resources res) {
        String output = "";

        if (this.unspecified) {
            return output;
        }

        if (this.frequency == Frequency.WEEK) {
            output = res.getString(PrimaryResourceIds.onDaysPrefix);
            output += buildDaysText(res, true);

        } else if (this.frequency == Frequency.MONTH) {
            String dayOfWeek = "";
            if (this.repeatBy == RepeatBy.BY_DATE) {
                if (this.dayOfMonth == 32) {
                    dayOfWeek = res.getString(PrimaryResourceIds.lastDayOfMonth);
                } else {
                    dayOfWeek = formatOrdinal(res, this.dayOfMonth);
                }
            } else if (this.repeatBy == RepeatBy.BY_DAY) {
                dayOfWeek += this.weekOfMonth.getLabel(res);
                switch (this.dayOfWeek) {
                    case Calendar.SUNDAY:
                        dayOfWeek += res.getString(PrimaryResourceIds.sundayFull);
                        break;
                    case Calendar.MONDAY:
                        dayOfWeek += res.getString(PrimaryResourceIds.mondayFull);
                        break;
                    case Calendar.TUESDAY:
                        dayOfWeek += res.getString(PrimaryResourceIds.tuesdayFull);
                        break;
                    case Calendar.WEDNESDAY:
                        dayOfWeek += res.getString(PrimaryResourceIds.wednesdayFull);
                        break;
                    case Calendar.THURSDAY:
                        dayOfWeek += res.getString(PrimaryResourceIds.thursdayFull);
                        break;
                    case Calendar.FRIDAY:
                        dayOfWeek += res.getString(PrimaryResourceIds.fridayFull);
                        break;
                    case Calendar.SATURDAY:
                        dayOfWeek += res.getString(PrimaryResourceIds.saturdayFull);
                        break;
                    default:
                        dayOfWeek += "(?) ";
                        break;
                }
            }

            output = String.format(res.getString(PrimaryResourceIds.monthlyOnShortFormat), dayOfWeek);
        }

        return output;
    }

    public long getCompletedTime() {
        return (this.completedDate == null) ? 0 : this.completedDate.getTime();
    }

    public int getDayOfMonth() {
        return this.dayOfMonth;
    }

    public int getDayOfWeek() {
        return this.dayOfWeek;
    }

    public String getDaysString() {
        return buildDaysString(this.weekStartsSunday);
    }

    /**
     * Inverse of setDaysFromString with the same digit mapping, writing digits in ascending order.
     * Monday and Friday give "26" with a Sunday start and "15" with a Monday start; no days give
     * an empty string.
     */
    public String buildDaysString(boolean isWeekStartsSunday) {
        String days = "";
        if (isWeekStartsSunday) {
            if (this.sunday) {
                days += "1";
            }
            if (this.monday) {
                days += "2";
            }
            if (this.tuesday) {
                days += "3";
            }
            if (this.wednesday) {
                days += "4";
            }
            if (this.thursday) {
                days += "5";
            }
            if (this.friday) {
                days += "6";
            }
            if (this.saturday) {
                days += "7";
            }
        } else {
            if (this.monday) {
                days += "1";
            }
            if (this.tuesday) {
                days += "2";
            }
            if (this.wednesday) {
                days += "3";
            }
            if (this.thursday) {
                days += "4";
            }
            if (this.friday) {
                days += "5";
            }
            if (this.saturday) {
                days += "6";
            }
            if (this.sunday) {
                days += "7";
            }
        }

        return days;
    }

    /**
     * Returns a boxed Long, 0 when unset.
     */
    public Long getDueDate() {
        return (this.dueDate == null) ? 0 : this.dueDate.getTime();
    }

    public long getEndDate() {
        return (this.endDate == null) ? 0 : this.endDate.getTime();
    }

    public int getRepeatByCode() {
        return this.repeatBy.getCode();
    }

    /**
     * Returns the next occurrence, or 0 when the rule does not repeat, its base date is unset, or
     * the next date falls after the end date.
     */
    public Long getNextDate() {
        if (this.frequency == Frequency.NONE || this.frequency == Frequency.WITH_PARENT) {
            return (long) 0;
        }

        Long baseDate = (long) 0;
        if (this.repeatFrom == DateBasis.DUE_DATE) {
            baseDate = getDueDate();
        } else if (this.repeatFrom == DateBasis.COMPLETED_DATE) {
            baseDate = getCompletedTime();
        }

        // An unset base (0) leaves nothing to repeat from, so 0 is returned directly.
        if (baseDate == 0) {
            return baseDate;
        }

        long compDt = computeNextDate(baseDate);
        if (getEndDate() > 0) {
            if (compDt > getEndDate()) {
                return (long) 0;
            }
        }
        return compDt;
    }

    public int getWeekOfMonth() {
        return this.weekOfMonth.getCode();
    }

    public int getRepeatFromCode() {
        return repeatFrom.getCode();
    }

    public Frequency getFrequency() {
        return this.frequency;
    }

    /**
     * Writes frequency, basis code, interval and end date, then fields that depend on basis and
     * frequency, in the layout setSavedValues reads. With due-date basis only WEEK and MONTH add
     * fields, so for other units the time of day is not written. Example: completed basis, monthly
     * every 1 on the third Tuesday, no end and no time gives "4,2,1,0,0,2,3,3".
     */
    public String serialize() {
        String delim = ",";
        StringBuilder serialized = new StringBuilder();
        serialized.append(String.valueOf(getFrequency().getCode()));
        serialized.append(delim + getRepeatFromCode());
        serialized.append(delim + getInterval());
        serialized.append(delim + getEndDate());

        if (getRepeatFromCode() == DateBasis.DUE_DATE.getCode()) {
            if (getFrequency() == Frequency.WEEK) {
                // WEEK always writes six fields, with "0" in place of the days while unspecified.
                serialized.append(delim + ((this.unspecified) ? "0" : buildDaysString(true)));
                serialized.append(delim + getTimeOfDay());
            } else if (getFrequency() == Frequency.MONTH) {
                // An unspecified monthly rule with no time stops at the four common fields, and
                // setSavedValues then keeps its defaults.
                if (this.unspecified && getTimeOfDay() <= 0) {
                    return serialized.toString();
                }

                serialized.append(delim + getRepeatByCode());

                if (this.repeatBy == RepeatBy.BY_DATE) {
                    serialized.append(delim + ((this.unspecified) ? "0" : this.dayOfMonth));
                    serialized.append(delim + getTimeOfDay());
                } else if (this.repeatBy == RepeatBy.BY_DAY) {
                    serialized.append(((this.unspecified) ? (delim + "0" + delim + "0")
                            : (delim + this.weekOfMonth.getCode() + delim + this.dayOfWeek)));
                    serialized.append(delim + getTimeOfDay());
                }
            }
        } else if (getRepeatFromCode() == DateBasis.COMPLETED_DATE.getCode()) {
            // Completed basis writes the time (0 when unset) before any day fields, and writes day
            // fields only once days are chosen.
            serialized.append(delim + getTimeOfDay());

            if (!this.unspecified) {
                if (getFrequency() == Frequency.WEEK) {
                    serialized.append(delim + buildDaysString(true));
                } else if (getFrequency() == Frequency.MONTH) {
                    serialized.append(delim + getRepeatByCode());
                    if (this.repeatBy == RepeatBy.BY_DATE) {
                        serialized.append(delim + this.dayOfMonth);
                    } else if (this.repeatBy == RepeatBy.BY_DAY) {

                        serialized.append(delim + this.weekOfMonth.getCode());
                        serialized.append(delim + this.dayOfWeek);
                    }
                }
            }
        }

        return serialized.toString();
    }

    public String describeLong(Resources res) {
        return buildDescription(res, false);
    }

    public String describeShort(Resources res) {
        return buildDescription(res, true);
    }

    public long getTimeOfDay() {
        return (this.timeOfDay == null) ? 0 : this.timeOfDay.getTime();
    }

    public int getInterval() {
        return this.interval;
    }

    /**
     * True after setRepeating(true), or after setSavedValues reads non-zero day fields.
     */
    public boolean isRepeating() {
        return !this.unspecified;
    }

    public boolean isInherited() {
        return this.inherited;
    }
}
