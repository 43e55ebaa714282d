/*
 * Gives callers the generated R.array ids under fixed names. The fields are plain non-final ints
 * copied when the class loads.
 */
package app.res;

import app.R;

/**
 * String array resources, by the names their callers use.
 */
public abstract class ArrayResIds
{
    public static int csv_encodings = R.array.csv_encodings;
    public static int date_format_array = R.array.date_format_array;
    public static int datePickerTypes = R.array.datePickerTypes;
    public static int sort_option_names = R.array.sort_option_names;
    public static int sort_option_values = R.array.sort_option_values;
    public static int timePickerTypes = R.array.timePickerTypes;
}
