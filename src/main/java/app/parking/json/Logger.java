/*
 * Five level-named static methods accept a tag and a message and return without acting on them, so
 * every call has no effect.
 */
package app.parking.json;

public class Logger {

    public static void verbose(String tag, String message) {

    }

    public static void debug(String tag, String message) {

    }

    public static void info(String tag, String message) {

    }

    public static void warning(String tag, String message) {

    }

    public static void error(String tag, String message) {

    }
}
