/*
 * Each activity installs a new instance as the process-wide default in its onCreate, so the log
 * names the most recently created screen. The handler never hands control back, because it kills
 * the process after logging.
 */
package com.elrelin.utills;

import android.app.Activity;
import android.util.Log;

/**
 * Replaces the default handler for uncaught exceptions: logs the throwable with its stack trace
 * and the screen that installed it, then ends the app's process.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler
{
    private final Activity myContext;

    public ExceptionHandler(Activity context)
    {
        myContext = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception)
    {
        Log.e("ExceptionHandler", "Uncaught in " + thread.getName() + " on " + myContext.getClass().getSimpleName(), exception);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
