package net.syredor.chart;

import android.app.Service;

import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Calendar;

public class DebugLogWriter {

    static FileWriter logWriter;

    public DebugLogWriter(Service service) {
        openDebugLog();
    }

    /**
     * Opens only when errorFlag is set, appending to exportDir + errorLogFileName. Returns null
     * otherwise or on failure.
     */
    public static FileWriter openDebugLog() {

        if (!Settings2.errorFlag)
            return null;
        try {
            FileWriter previousWriter = logWriter;
            logWriter = new FileWriter(Settings2.exportDir + Settings2.errorLogFileName, true);
            if (previousWriter != null)
                previousWriter.close();
            return logWriter;

        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Writes yyyyMMdd-HH:mm:ss.SSS, " - " and the text, flushed at once. The same errorFlag
     * check as opening gates it, and write errors, including a writer that never opened, are
     * dropped silently.
     */
    public static void writeDebugLog(String alarmText) {

        DecimalFormat df2 = new DecimalFormat("00");
        DecimalFormat df3 = new DecimalFormat("000");
        DecimalFormat df4 = new DecimalFormat("0000");
        Calendar aCalendar = Calendar.getInstance();
        Integer nYear = aCalendar.get(Calendar.YEAR);
        Integer nMonth = aCalendar.get(Calendar.MONTH) + 1;
        Integer nDay = aCalendar.get(Calendar.DAY_OF_MONTH);
        Integer nHour = aCalendar.get(Calendar.HOUR_OF_DAY);
        Integer nMinute = aCalendar.get(Calendar.MINUTE);
        Integer nSecond = aCalendar.get(Calendar.SECOND);
        Integer nMilli = aCalendar.get(Calendar.MILLISECOND);
        String strLogTime = df4.format(nYear) + df2.format(nMonth) + df2.format(nDay) + "-" +
                df2.format(nHour) + ":" + df2.format(nMinute) + ":" + df2.format(nSecond) + "." + df3.format(nMilli);

        if (!Settings2.errorFlag)
            return;
        strLogTime += " - " + alarmText + "\n";
        try {
            logWriter.write(strLogTime);
            logWriter.flush();
        } catch (Exception ex) {
        }
    }
}
