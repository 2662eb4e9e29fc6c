/*
 * Holds one compile-time flag, ON, which is set to false.
 */
package com.obvelin.milepost;

public class Logger {
    public static final boolean ON = false;
}
