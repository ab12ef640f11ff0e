package crash.upload;

import java.io.File;

// Set by the app: the key that postFile sends and signs with, and where pending crash files wait.
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    public String appKey;
    public File crashDir;

    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
