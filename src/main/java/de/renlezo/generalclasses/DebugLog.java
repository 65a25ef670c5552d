/*
 * Appends timestamped debug and exception entries to a log file, and to a second mirror file when
 * one is given. All state is static, so one setup serves the whole program. init or initWithMirror
 * must run first, since every write reads logFile. Each entry goes through FileUtils.appendLine,
 * which opens and closes the file on every call. Write failures are printed, not thrown.
 */
package de.renlezo.generalclasses;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DebugLog
{
    /**
     * Stays null unless initWithMirror sets it; every write checks it before appending a copy.
     */
    private static File mirrorLogFile = null;
    private static File logFile;
    /**
     * verbose echoes entries to the console; debugEnabled gates logDebug and logDebugNamed, but
     * not logException.
     */
    private static boolean verbose = false;
    private static boolean debugEnabled = false;
    private static boolean lineBreaks   = true;
    private static String  lineSeparator = "\n";
    
    
    /**
     * Turns on console echo and debug entries; mirrorLogFile keeps whatever value it had before.
     */
    public static void init(File fileLog)
    {
        logFile = fileLog;
        verbose = true;
        debugEnabled = true;
        resetLog(true);
    }

    public static void initWithMirror(File fileLog, File mirrorFileLog, boolean verbose, boolean debugEnabled)
    {
        logFile = fileLog;
        DebugLog.verbose = verbose;
        DebugLog.debugEnabled = debugEnabled;
        mirrorLogFile = mirrorFileLog;
        resetLog(true);
    }

    /**
     * Both initializers pass true, so each run starts with an empty log; the mirror file is not
     * deleted and keeps growing across runs.
     */
    private static void resetLog(boolean deleteLog)
    {

        if (deleteLog)
        {
            logFile.delete();

        }

        if (lineBreaks)
        {
            lineSeparator = "\n";
        } else
        {
            lineSeparator = "";
        }

    }

    /**
     * Writes two entries: a header line with the timestamp and message, then the stack trace with
     * every line indented.
     */
    public static void logException(Exception m)
    {
        if (verbose)
        {
            System.err.println("<Logged exception:>");
            m.printStackTrace(System.err);
        }
        String timestamp = timestamp() + " EXCEPTION_";

        try
        {

            String msg;
            msg = timestamp + lineSeparator + " >" + m.getMessage();
            FileUtils.appendLine(logFile.getAbsolutePath(), msg);
            if (mirrorLogFile != null)
            {
                FileUtils.appendLine(mirrorLogFile.getAbsolutePath(), msg);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        m.printStackTrace(ps);
        // Putting the same run of spaces before every line, the first one included below, lines
        // the frames up under the header; a trace "A\nB" becomes pad+"A\n"+pad+"B".
        String stackTraceMsg = baos.toString().replace("\n", "\n                                   ");
        stackTraceMsg = "                                   " + stackTraceMsg;

        try
        {
            FileUtils.appendLine(logFile.getAbsolutePath(), stackTraceMsg);
            if (mirrorLogFile != null)
            {
                FileUtils.appendLine(mirrorLogFile.getAbsolutePath(), stackTraceMsg);
            }

        } catch (Exception e)
        {
            if (verbose)
                e.printStackTrace();
        }

    }

    private static String timestamp()
    {
        // kk gives hours 1 to 24, and SSSS pads milliseconds to four digits, so 7 ms prints as
        // 0007.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd,kk:mm:ss.SSSS");
        Date date = new Date();
        String dateS = formatter.format(date);

        return dateS;
    }

    /**
     * A null source is logged as "null", so logDebug accepts a missing caller.
     */
    private static String classNameOf(Object o)
    {
        if (o == null)
            return "null";

        Class<? extends Object> cls = o.getClass();
        String name = cls.getName();

        return name;
    }

    public static void logDebug(Object source, String methodName, String message)
    {
        if (!debugEnabled)
            return;

        // With a null source and method "run", the tag reads (@null.run); the message follows on
        // the next line after " >".
        String msg = timestamp() + " _____DEBUG_" + "(@" + classNameOf(source) + "." + methodName + ")" + lineSeparator + " >" + message;

        try
        {
            FileUtils.appendLine(logFile.getAbsolutePath(), msg);
            if (mirrorLogFile != null)
            {
                FileUtils.appendLine(mirrorLogFile.getAbsolutePath(), msg);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (verbose)
            System.out.println("<Logger_debug:" + classNameOf(source) + "." + methodName + ">" + message);
    }

    /**
     * Same entry layout as logDebug, with the given name in place of a class name.
     */
    public static void logDebugNamed(String name, String methodName, String message)
    {
        if (!debugEnabled)
            return;

        String msg = timestamp() + " _____DEBUG_" + "(@" + name + "." + methodName + ")" + lineSeparator + " >" + message;

        try
        {
            FileUtils.appendLine(logFile.getAbsolutePath(), msg);
            if (mirrorLogFile != null)
            {
                FileUtils.appendLine(mirrorLogFile.getAbsolutePath(), msg);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (verbose)
            System.out.println("<Logger_debug:" + name + "." + methodName + ">" + message);
    }
    
}
