/*
 * Funnels debug text, exceptions and stack traces into one logging method that discards its input.
 */
package de.renrator.telid300interface;

import java.util.Arrays;

public class InternalDev {

    public static boolean isDevDebugEnabled() {
        return false;
    }

    public static void devLog(String newLine) {
        // Debug output is disabled
    }

    public static void devLog(Exception exception) {
        if (exception != null) {
            devLog(exception.getMessage());
            // Picks the array overload, which turns the trace into one string via Arrays.toString.
            devLog(exception.getStackTrace());
        }
    }

    public static void devLog(StackTraceElement[] stackTrace) {
        if (stackTrace != null) {
            devLog(Arrays.toString(stackTrace));
        }
    }
}
