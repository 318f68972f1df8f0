/*
 * Turns text into values through the single DateParser2 instance exposed as Companion: a
 * day-month-year date into a Calendar, and a leading number into an Integer. Before extracting the
 * number, the integer parser removes the fixed STRIP_TOKEN, line breaks and spaces.
 */
package app.device;

import java.util.Calendar;

import app.common.ErrorReporter;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class ParserHolder {
    public static final DateParser2 Companion = new DateParser2();
    private static final String STRIP_TOKEN = "w2Utgm2V5Od";

    public static final class DateParser2 {
        /**
         * The private constructor leaves Companion as the only instance.
         */
        private DateParser2() {
        }

        // Parses a day-month-year date separated by ".", "-" or "/"
        public final Calendar parseCalendar(String s) {
            try {
                Calendar calendar = Calendar.getInstance();
                String separator = ".";
                if (!StringsKt.contains(s, separator, false)) {
                    separator = "-";
                    if (!StringsKt.contains(s, separator, false)) {
                        separator = "/";
                        if (!StringsKt.contains(s, separator, false)) {
                            // If none of the three separators occurs, "." is kept; the split then
                            // gives a single part, and reading index 1 throws.
                            separator = ".";
                        }
                    }
                }
                // Parts are read as day, month, year. The month has 1 subtracted because Calendar
                // months start at 0. Hours and minutes keep the current time, because only the
                // date fields are set.
                calendar.set(Integer.parseInt(StringsKt.split(s, new String[]{separator}, false, 0).get(2)), Integer.parseInt(StringsKt.split(s, new String[]{separator}, false, 0).get(1)) - 1, Integer.parseInt(StringsKt.split(s, new String[]{separator}, false, 0).get(0)));
                return calendar;
            } catch (Exception e) {
                // Any failure, such as a missing part or a non-numeric part, is reported and
                // turned into null.
                ErrorReporter.reportError(e);
                return null;
            }
        }

        // Removes the strip token, line breaks and spaces, then converts the text from the first digit on to an Integer (null if that fails)
        public final Integer parseLeadingInteger(String str) {
            String cleaned = StringsKt.replace(StringsKt.replace(StringsKt.replace(str, ParserHolder.getSTRIP_TOKEN(), "", false), "\n", "", false), " ", "", false);
            // Because the match runs from the first digit to the end, the whole remainder must be
            // digits: "abc 12 5" becomes "abc125" and gives 125, but "12kg" gives null.
            MatchResult match = new Regex("\\d.*").find(cleaned, 0);
            // With no digit, String.valueOf yields "null", which toIntOrNull also maps to null.
            return StringsKt.toIntOrNull(String.valueOf(match != null ? match.getValue() : null));
        }
    }

    public static final String getSTRIP_TOKEN() {
        return STRIP_TOKEN;
    }
}
