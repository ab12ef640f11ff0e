/*
 * Forwards info, error, debug and warning messages to android.util.Log through one shared instance
 * from getInstance, passing each tag, message and throwable unchanged.
 */
package com.umeng.crash;

import android.util.Log;

// The library's logger, over android.util.Log.
public final class Logger {
    private static final Logger INSTANCE = new Logger();

    public static Logger getInstance() {
        return INSTANCE;
    }

    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
