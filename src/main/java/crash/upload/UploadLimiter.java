/*
 * Keeps the date of the last recorded upload and that day's count under the keys day and count in
 * the crash_upload_limit preferences, which canUpload reads and recordUpload rewrites.
 */
package crash.upload;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.time.LocalDate;

// A daily cap on uploads, counted in the app's SharedPreferences and reset on a new day.
public final class UploadLimiter {
    public static final int MAX_UPLOADS_PER_DAY = 20;

    public static boolean canUpload(Context context, File file) {
        return todayCount(prefs(context)) < MAX_UPLOADS_PER_DAY;
    }

    public static void recordUpload(Context context, File file) {
        SharedPreferences prefs = prefs(context);
        // Going through todayCount means a count stored on an earlier day restarts at 1, not at
        // the old count plus one.
        prefs.edit().putString("day", LocalDate.now().toString()).putInt("count", todayCount(prefs) + 1).apply();
    }

    private static int todayCount(SharedPreferences prefs) {
        return LocalDate.now().toString().equals(prefs.getString("day", null)) ? prefs.getInt("count", 0) : 0;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("crash_upload_limit", Context.MODE_PRIVATE);
    }
}
