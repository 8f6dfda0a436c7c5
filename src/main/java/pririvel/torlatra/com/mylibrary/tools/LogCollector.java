/*
 * Static debug switches gate all logging: nothing is written unless IsDebug is set, and WriteLog
 * additionally mirrors each logged line to FileManager.WriteLogToFile. Both start false, so
 * callers must set them before any logging has an effect.
 */
package pririvel.torlatra.com.mylibrary.tools;

import android.util.Log;

import pririvel.torlatra.com.mylibrary.FileManager;

public class LogCollector
{
    public static boolean IsDebug = false;
    public static boolean WriteLog = false;
    public static void Log(String logstring)
    {
        if(IsDebug)
        {
            Log.v("LOG",logstring);
            if(WriteLog)
            {
                FileManager.WriteLogToFile(logstring);
            }
        }
    }

    public static void DebugLog(String logstring)
    {
        if(IsDebug)
        {
            Log.v("DEBUG",logstring);
            if(WriteLog)
            {
                FileManager.WriteLogToFile(logstring);
            }
        }
    }

    /**
     * Writes each stack frame as its own error-level line; only the frames are logged, not the
     * exception's type or message.
     */
    public static void LogExeption(Exception exp)
    {
        if(IsDebug)
        {

            for(StackTraceElement element: exp.getStackTrace())
            {
                Log.e("LOG",element.toString());
                if(WriteLog)
                {
                    FileManager.WriteLogToFile(element.toString());
                }
            }
        }
    }
}
