/*
 * Holds two shared date patterns, day-month-year with and without hours and minutes, in the
 * device's default locale.
 */
package com.norrevex.gif_creator.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

}
