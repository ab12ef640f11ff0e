/*
 * Helpers for the upload code: listing the pending .gz files in AppConfig's crashDir, creating a
 * path's parent folders, and closing a Closeable while swallowing any error.
 */
package crash.upload;

import java.io.Closeable;
import java.io.File;

public final class IoUtils {
    public static File[] listPendingFiles() {
        File[] files = AppConfig.getInstance().crashDir.listFiles((dir, name) -> name.endsWith(".gz"));
        // listFiles gives null for a missing or unreadable folder.
        return files == null ? new File[0] : files;
    }

    public static void preparePath(String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Throwable ignored) {
        }
    }
}
