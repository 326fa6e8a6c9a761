package de.belmevan.milebox.milebox2.mgframework.cache;

import android.content.Context;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serialized objects in the app's private files.
 */
public class MGFileCache {

    /**
     * Replaces the file's content with the object. A failed write is only logged.
     */
    public static void saveObjectToFile(Context context, Serializable object, String fileName) {
        try {
            // MODE_PRIVATE overwrites an existing file, so the old object is replaced rather than
            // appended to.
            ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            try {
                out.writeObject(object);
            } finally {
                // Closing in finally releases the file even when writeObject throws, e.g. for a
                // field that is not Serializable.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
