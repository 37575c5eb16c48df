package com.mivorio.dev456237.app427487;

import java.util.Locale;

/** Formats a position in milliseconds as m:ss, or h:mm:ss from an hour on; negatives count as 0. */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    static String format(int milliseconds) {
        // Integer division drops the remainder: 3,725,999 ms gives 3725 s, shown as "1:02:05";
        // 59,999 ms gives "0:59".
        int seconds = Math.max(0, milliseconds) / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        // Locale.US keeps ASCII digits whatever the device language.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.US, "%d:%02d", minutes, seconds % 60);
    }
}
