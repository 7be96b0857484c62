/*
 * Compares today's system date with a fixed date given as text.
 */
package app.common.util;

import java.time.LocalDate;

public class DateChecker {

    /** True while today (the system date) is before date, given as yyyy-MM-dd. */
    public static boolean isBefore(String date) {
        // Equal dates give false, and text not in ISO yyyy-MM-dd form makes parse throw.
        return LocalDate.now().isBefore(LocalDate.parse(date));
    }
}
