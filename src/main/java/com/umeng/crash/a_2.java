package com.umeng.crash;

import android.util.Log;

// The library's logger: a is info (or error with a Throwable), c is debug, d is warn.
public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void a(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public void c(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void d(String tag, String msg) {
        Log.w(tag, msg);
    }
}
