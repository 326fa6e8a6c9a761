package mobi.valterex.sdk.common;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Appends log lines to DIR/sdk_log.csv on the external storage, each as
 * "time,level,line".
 */
public class SdkFileLogger {

    public static final String DIR = "ValterexSDK";
    private static final String FILE_NAME = "sdk_log.csv";

    /**
     * @param level an android.util.Log priority, e.g. 4 for INFO
     */
    public static synchronized void log(int level, String line) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR);
        // The directory is created on first use; if that fails the call throws rather than
        // dropping the line.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // true opens the file for appending, so it grows with every call; the finally block closes
        // it even when the write fails.
        FileWriter writer = new FileWriter(new File(dir, FILE_NAME), true);
        try {
            // The line is written as given, so any comma in it adds CSV columns.
            writer.write(DeviceUtils.formatTimestamp(System.currentTimeMillis()) + "," + level + "," + line + "\n");
        } finally {
            writer.close();
        }
    }
}
