package de.belmevan.milebox.milebox2.Utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

/**
 * Reads a picked image, e.g. from the gallery, through the content resolver.
 */
public class ImageUtil {

    private final Uri mUri;
    private final ContentResolver mResolver;

    public ImageUtil(Uri uri, ContentResolver resolver) {
        mUri = uri;
        mResolver = resolver;
    }

    /**
     * @throws IOException when the image cannot be opened
     */
    public Bitmap getBitmap() throws IOException {
        // Decodes the whole picture at its stored resolution in one go, on the calling thread.
        return MediaStore.Images.Media.getBitmap(mResolver, mUri);
    }
}
