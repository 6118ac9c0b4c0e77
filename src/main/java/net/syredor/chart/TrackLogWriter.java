/*
 * Creates the track log file in the import directory when the debug flag is set, holding its
 * writer in a static field that every instance shares; constructing an instance opens it at once.
 */
package net.syredor.chart;

import android.app.Service;

import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Calendar;

public class TrackLogWriter {

    /**
     * Static, so each open replaces the writer that all callers see, and the last successful open
     * wins.
     */
    static FileWriter logWriter;

    public TrackLogWriter(Service service) {
        openTrackLog();
    }

    /**
     * Opens only when debugFlag and returns null otherwise or on failure. Without the append
     * flag, each open truncates the existing file.
     */
    public static FileWriter openTrackLog() {
        DecimalFormat df2 = new DecimalFormat("00");
        DecimalFormat df4 = new DecimalFormat("0000");
        Calendar aCalendar = Calendar.getInstance();
        Integer nYear = aCalendar.get(Calendar.YEAR);
        Integer nMonth = aCalendar.get(Calendar.MONTH) + 1;
        Integer nDay = aCalendar.get(Calendar.DAY_OF_MONTH);
        Integer nHour = aCalendar.get(Calendar.HOUR_OF_DAY);
        Integer nMinute = aCalendar.get(Calendar.MINUTE);
        Integer nSecond = aCalendar.get(Calendar.SECOND);
        if (! Settings2.debugFlag)
            return null;

        try {
            // The path joins importDir and logFileName directly with no separator, so importDir
            // must already end with one.
            logWriter = new FileWriter(Settings2.importDir + Settings2.logFileName);
            return logWriter;
        } catch (Exception ex) {
        }
        return null;
    }
}
