/*
 * Records navigation data to a timestamped .nmea file while Settings2.navigationLogConnection is
 * on, and offers dialogs that switch logging on or off. All state is static: one shared FileWriter
 * made by createLogFile and closed by closeLogFile, with the connection flag gating every write.
 * The dialogs set that flag, create or close the file and save the choice through Settings2, and
 * the writers do nothing while the flag is off. Text lines are written as given and binary data as
 * lowercase hex, optionally framed as 1002 … 1003 with 0x10 bytes doubled.
 */
package net.syredor.chart;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Calendar;

import net.syredor.activities.R;

public class NavigationLog
{
    static Service service;
    private static AlertDialog dialog;

    /**
     * Shared by every write method; it is null until createLogFile first succeeds and is replaced
     * by each later call.
     */
    static FileWriter logWriter;


    public NavigationLog(Service service)
    {
        // The field is static, so the most recently constructed instance sets the service for the
        // whole class.
        this.service = service;
    }


    /**
     * Any exception, including one from a writer that was never created, is only sent to the debug
     * log; the connection flag is not changed here.
     */
    public static void closeLogFile()
    {
        try
        {
            logWriter.close();
        }

        catch (Exception e)
        {
            logError("NavigationLogData.closeNavigationLogFile - Exception: " + e.toString());
        }
    }


    /**
     * Asks to turn logging off when it is on, or on when it is off. Yes toggles logging and saves
     * the setting; No only clears offerNavigationLog and leaves logging as it was.
     */
    public static void showInitialDialog(final Context context)
    {
        // Muestra cuadro de diálogo
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);
        builder.setMessage((Settings2.navigationLogConnection)
                ? context.getResources().getString(R.string.navigation_log_alert_off_message)
                : context.getResources().getString(R.string.navigation_log_alert_on_message));
        builder.setCancelable(false)
                .setPositiveButton(
                        context.getResources().getString(R.string.navigation_log_alert_yes),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                if (Settings2.navigationLogConnection)
                                { // Cerrar
                                    // Turning logging off also clears offerNavigationLog before
                                    // the file is closed.
                                    Settings2.navigationLogConnection = false;
                                    Settings2.offerNavigationLog = false;
                                    NavigationLog.closeLogFile();
                                } else
                                { // Abrir
                                    // The flag is set only when the file could be created, so a
                                    // failed create leaves logging off.
                                    if (NavigationLog.createLogFile() != null)
                                        Settings2.navigationLogConnection = true;
                                }
                                // Saved in both branches, so the stored setting follows the result
                                // of the toggle.
                                Settings2.saveNavigationLog(context);
                            }
                        })
                .setNegativeButton(
                        context.getResources().getString(R.string.navigation_log_alert_no),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Settings2.offerNavigationLog = false;
                            }
                        });

        AlertDialog alert = builder.create();
        try
        {
            alert.show();
        } catch (Exception e)
        {
            logError("NavigationLogData.showInitialDialog - Exception: " + e.toString());
        }
    }


    /**
     * Confirms enabling logging from the settings screen and keeps the navigation_log_connection
     * checkbox in step with the flag. Yes turns logging on and unchecks the box again if the file
     * cannot be created; No turns logging off, saves the setting and closes the file.
     */
    public static void showConfirmationDialog(final Context context,
                                              final PreferenceActivity preferenceActivity)
    {
        // Crea el cuadro de diálogo
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(
                context.getResources().getString(R.string.confirmation_navigation_log_alert_message))
                .setCancelable(false)
                .setPositiveButton(
                        context.getResources().getString(R.string.confirmation_navigation_log_alert_yes),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Settings2.navigationLogConnection = true;
                                CheckBoxPreference tmp = (CheckBoxPreference) preferenceActivity
                                        .findPreference("navigation_log_connection");
                                tmp.setChecked(true);
                                if (NavigationLog.createLogFile() == null)
                                {
                                    Settings2.navigationLogConnection = false;
                                    tmp.setChecked(false);
                                }
                                dialog.cancel();
                            }
                        })
                .setNegativeButton(
                        context.getResources().getString(R.string.confirmation_navigation_log_alert_no),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                Settings2.navigationLogConnection = false;
                                CheckBoxPreference tmp = (CheckBoxPreference) preferenceActivity
                                        .findPreference("navigation_log_connection");
                                tmp.setChecked(false);
                                Settings2.saveNavigationLog(context);
                                NavigationLog.closeLogFile();
                                dialog.cancel();
                            }
                        });

        // Evita que se pueda activar 2 veces más de un diálogo de confirmación
        try
        {
            // The writePermit semaphore guards the check-and-show below so two callers cannot both
            // find no dialog showing and open a second one; an interruption while waiting is
            // swallowed.
            Settings2.writePermit.acquire();
        } catch (InterruptedException e)
        {
        }
        // A new dialog is created and shown only if none exists yet or the previous one is no
        // longer showing.
        if (NavigationLog.dialog == null || !NavigationLog.dialog.isShowing())
        {
            // Muestra el cuadro de diálogo
            NavigationLog.dialog = builder.create();
            try
            {
                NavigationLog.dialog.show();
            } catch (Exception e)
            {
                logError("NavigationLogData.showConfirmationDialog - Exception: " + e.toString());
            }
        }
        Settings2.writePermit.release();
    }


    // Escribe una línea de texto en el fichero de log
    public static void writeLine(String logLine)
    {
        if (Settings2.navigationLogConnection)
        {
            try
            {
                // Adds a newline only when the text has none, so multi-line text is written
                // unchanged; each write is flushed at once so the file holds everything written so
                // far.
                if (logLine.indexOf('\n') >= 0)
                    logWriter.write(logLine);
                else
                    logWriter.write(logLine + '\n');

                logWriter.flush();
            } catch (Exception e)
            {
                logError("NavigationLogData.writeNavigationLogFile - Exception: " + e.toString());
            }
        }
    }


    // Escribe una línea de caracteres en el fichero de log
    public static void writeBinary(byte[] logLine, Integer length)
    {
        String logLineHex;
        String logLineHex2;

        if (length == null)
        {
            // A null length means the whole array; otherwise only the first length bytes are
            // written.
            length = logLine.length;
        }

        if (Settings2.navigationLogConnection)
        {
            logLineHex = "";
            for (int i = 0; i < length; i++)
            {
                // Masking with 0xFF maps negative bytes to 0-255, and the padding zero keeps two
                // hex digits per byte; for example bytes 0x0A and 0xFF give "0aff".
                logLineHex2 = Integer.toHexString(Byte.valueOf(logLine[i]).intValue() & 0xFF).toString();
                logLineHex = logLineHex + (logLineHex2.length() < 2 ? "0" : "") + logLineHex2;
            }
            try
            {
                logWriter.write(logLineHex + "\n");
                logWriter.flush();
            } catch (Exception e)
            {
                logError("NavigationLogData.writeBinNavigationLogFile - Exception: " + e.toString());
            }
        }
    }

    private static void logError(String message)
    {
        // Error messages from this class go to the shared debug log.
        DebugLogWriter.writeDebugLog(message);
    }


    // Escribe una línea de caracteres en el fichero de log
    public static void writeFramedBinary(byte[] logLine, Integer length)
    {
        String logLineHex;
        String logLineHex2;

        if (length == null)
        {
            length = logLine.length;
        }

        if (Settings2.navigationLogConnection)
        {
            // The frame opens with 1002 and closes with 1003, and each 0x10 data byte is written
            // twice so it cannot be taken for a frame marker; for example bytes 0x10, 0x03 give
            // "10021010031003".
            logLineHex = "1002";
            for (int i = 0; i < length; i++)
            {
                if (logLine[i] == (byte) 0x10) logLineHex = logLineHex + "10";
                logLineHex2 = Integer.toHexString(Byte.valueOf(logLine[i]).intValue() & 0xFF).toString();
                logLineHex = logLineHex + (logLineHex2.length() < 2 ? "0" : "") + logLineHex2;
            }
            logLineHex = logLineHex + "1003";
            try
            {
                logWriter.write(logLineHex + "\n");
                logWriter.flush();
            } catch (Exception e)
            {
                logError("NavigationLogData.writeBinNavigationLogFile - Exception: " + e.toString());
            }
        }
    }


    /**
     * Opens a file named simLogDir plus the local date and time as yyyyMMdd-HHmmss with the .nmea
     * extension, records the path in Settings2.navigationLogPath and returns the writer, or null
     * if opening fails.
     */
    public static FileWriter createLogFile()
    {
        // Crea el fichero de log
        DecimalFormat df0 = new DecimalFormat("00"); // Para poner cadenas de dos dígitos
        DecimalFormat df1 = new DecimalFormat("0000"); // Para poner cadenas de cuatro dígitos

        Calendar cal = Calendar.getInstance();
        Integer actualYear = cal.get(Calendar.YEAR);
        // Calendar months run from 0 to 11, so one is added for the file name; March comes back as
        // 2 and is written as 03.
        Integer actualMonth = cal.get(Calendar.MONTH) + 1;
        Integer actualDay = cal.get(Calendar.DAY_OF_MONTH);
        Integer actualHour = cal.get(Calendar.HOUR_OF_DAY);
        Integer actualMinute = cal.get(Calendar.MINUTE);
        Integer actualSecond = cal.get(Calendar.SECOND);

        Settings2.navigationLogPath = Settings2.simLogDir + df1.format(actualYear) + df0.format(actualMonth) + df0.format(actualDay) + "-" + df0.format(actualHour) + df0.format(actualMinute) + df0.format(actualSecond) + ".nmea";

        try
        {
            logWriter = new FileWriter(Settings2.navigationLogPath);
            return logWriter;
        } catch (Exception e)
        {
            logError("NavigationLogData.createNavigationLogFile - Exception creating navigation logdata file - Exception: " + e.toString());
            return null;
        }
    }

}
