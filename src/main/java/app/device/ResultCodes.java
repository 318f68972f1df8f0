/*
 * Holds integer auto class ids and a string emptiness check, exposed both as static methods and
 * through a companion object shaped for Kotlin callers. The companion getters delegate to the
 * static ones. isOneOfCodes compares a code against ids 4, 3, 5 and 6.
 */
package app.device;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ResultCodes {
    /**
     * companion and Companion are one shared instance, built through the constructor that takes a
     * Kotlin default-constructor marker; the marker value is ignored.
     */
    public static final ResultCodesCompanion companion = new ResultCodesCompanion(null);
    /**
     * The same companion under the name Kotlin-style callers use (ResultCodes.Companion).
     */
    public static final ResultCodesCompanion Companion = companion;

    private static final int VALUE_1 = 1;
    private static final int ECONOM_PLUS_AUTO_CLASS = 4;
    private static final int COMFORT_AUTO_CLASS = 3;
    private static final int COMFORT_EXTRA_AUTO_CLASS = 5;
    private static final int VALUE_6 = 6;

    public static final int getValue5() {
        return COMFORT_EXTRA_AUTO_CLASS;
    }

    public static final int getValue4() {
        return ECONOM_PLUS_AUTO_CLASS;
    }

    public static final int getValue3() {
        return COMFORT_AUTO_CLASS;
    }

    public static final int getValue6() {
        return VALUE_6;
    }

    /** Auto class ids as the order screens read them: 4 economy plus, 3 comfort, 5 comfort extra. */
    public static final int economPlusAutoClass() {
        return ECONOM_PLUS_AUTO_CLASS;
    }

    public static final int comfortAutoClass() {
        return COMFORT_AUTO_CLASS;
    }

    public static final int comfortExtraAutoClass() {
        return COMFORT_EXTRA_AUTO_CLASS;
    }

    /**
     * Same as the companion's isNotEmpty: false for null and for "".
     */
    public static final boolean isValid(String str) {
        return companion.isNotEmpty(str);
    }

    public static final class ResultCodesCompanion {
        /**
         * True for 4, 3, 5 or 6 only; for example, 1 gives false.
         */
        public final boolean isOneOfCodes(int code) {
            return code == getValue4()
                    || code == getValue3()
                    || code == getValue5()
                    || code == getValue6();
        }

        private ResultCodesCompanion() {}

        /**
         * Public so the outer class can create the instance with a null marker; it only delegates
         * to the private constructor.
         */
        public ResultCodesCompanion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final int getValue5() {
            return ResultCodes.getValue5();
        }

        public final int getValue4() {
            return ResultCodes.getValue4();
        }

        public final int getValue3() {
            return ResultCodes.getValue3();
        }

        public final int getValue6() {
            return ResultCodes.getValue6();
        }

        public final boolean isValid(String str) {
            return isNotEmpty(str);
        }

        /**
         * True for any non-empty string, including one made only of spaces such as " ".
         */
        public final boolean isNotEmpty(String str) {
            boolean result;
            if (str != null && str.length() != 0) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }
}
