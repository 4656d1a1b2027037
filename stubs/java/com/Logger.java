/*
 * Stand-in for the root-command library's logger: prints to standard output.
 */
package com;

public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String text) {
        System.out.println(tag + ": " + text);
    }
}
