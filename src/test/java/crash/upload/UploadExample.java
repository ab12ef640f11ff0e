package crash.upload;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

// The README's example: compresses each log in -Ddir and sends the .gz files to -Durl.
@RunWith(RobolectricTestRunner.class)
public class UploadExample {
    @Test
    public void run() {
        File dir = new File(System.getProperty("dir"));
        AppConfig.getInstance().appKey = "example-key";
        AppConfig.getInstance().crashDir = dir;
        for (File log : dir.listFiles((d, name) -> name.endsWith(".log"))) {
            CrashUploader.compressFile(log);
        }
        CrashUploader.uploadAll(RuntimeEnvironment.getApplication(), System.getProperty("url"));
        System.out.println("left: " + Arrays.toString(dir.list()));
    }
}
