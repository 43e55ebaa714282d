package app.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads comma-separated records as TaskListExporter writes them: fields may be enclosed in double
 * quotes, a doubled quote inside a quoted field stands for one quote, and a quoted field may hold
 * commas and line breaks. Records end with CRLF, LF or CR; empty lines are skipped.
 */
public class CsvReader {
    private final BufferedReader reader;

    public CsvReader(InputStream in, String charsetName) throws IOException {
        reader = new BufferedReader(new InputStreamReader(in, charsetName));
    }

    /**
     * Returns the fields of the next record without their enclosing quotes, or null at the end of
     * the input. The reader is closed when the end is reached.
     */
    public String[] readRecord() throws IOException {
        ArrayList<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean inQuotes = false;
        boolean anyChar = false;
        int c;

        while (true) {
            c = reader.read();
            if (c == -1) {
                if (!anyChar) {
                    reader.close();
                    return null;
                }
                fields.add(field.toString());
                return fields.toArray(new String[0]);
            }

            if (inQuotes) {
                if (c == '"') {
                    reader.mark(1);
                    int next = reader.read();
                    if (next == '"') {
                        field.append('"');
                    } else {
                        inQuotes = false;
                        if (next != -1)
                            reader.reset();
                    }
                } else {
                    field.append((char) c);
                }
            } else if (c == '"') {
                inQuotes = true;
                anyChar = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
                anyChar = true;
            } else if (c == '\r' || c == '\n') {
                if (c == '\r') {
                    reader.mark(1);
                    if (reader.read() != '\n')
                        reader.reset();
                }
                if (anyChar) {
                    fields.add(field.toString());
                    return fields.toArray(new String[0]);
                }
                // an empty line: go on to the next one
            } else {
                field.append((char) c);
                anyChar = true;
            }
        }
    }
}
