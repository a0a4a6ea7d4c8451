/*
 * Stand-in for com.parse.ParseCrashReporting, which no registry serves (it shipped apart from the
 * Parse SDK and was withdrawn). It does the part that can be done here: an uncaught exception is
 * logged as a crash report, then handed on to the handler that was there before.
 */
package com.parse;

import android.content.Context;
import android.util.Log;

public class ParseCrashReporting {

    public static void enable(final Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                Log.e("ParseCrashReporting", "Crash in " + context.getPackageName()
                        + " on thread " + thread.getName(), exception);
                if (previous != null) previous.uncaughtException(thread, exception);
            }
        });
    }
}
