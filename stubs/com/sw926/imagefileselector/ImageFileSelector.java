// Stand-in for ImageFileSelector (com.sw926:imagefileselector, not served), with the members
// MyProfileActivity calls: takes a photo with the camera app and hands back the path of a copy
// scaled to fit the output size. Camera results come back to the activity with request code 1794,
// which hands them to onActivityResult.
package com.sw926.imagefileselector;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a photo and writes it, scaled down to fit the output size, to a file.
 */
public class ImageFileSelector {

    public interface Callback {
        void onSuccess(String file);

        void onError();
    }

    private static final String TAG = "ImageFileSelector";
    private static final int REQUEST_TAKE_PHOTO = 1794;
    private static final String STATE_PHOTO = "image_file_selector_photo";
    private static final String STATE_WIDTH = "image_file_selector_width";
    private static final String STATE_HEIGHT = "image_file_selector_height";

    private static boolean debug;

    private final Context context;
    private Callback callback;
    private int outputWidth;
    private int outputHeight;
    private String photoPath;

    public ImageFileSelector(Context context) {
        this.context = context;
    }

    public static void setDebug(boolean debug) {
        ImageFileSelector.debug = debug;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Bounds of the image handed back; a larger photo is scaled down to fit, keeping its aspect.
     */
    public void setOutPutImageSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    /**
     * Starts the camera app, which writes the photo to a file of this selector.
     */
    public void takePhoto(Activity activity) {
        File photo = new File(activity.getExternalCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        photoPath = photo.getAbsolutePath();
        Uri output = Uri.fromFile(photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The clip data carries the grant to write the output to the camera app.
        intent.setClipData(ClipData.newRawUri("", output));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        log("take photo to " + photoPath);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    /**
     * Reads the photo the camera app wrote and calls onSuccess with the path of the scaled copy,
     * or onError when there is no photo or it cannot be written.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != Activity.RESULT_OK) {
            return;
        }
        boolean taken = photoPath != null && new File(photoPath).length() > 0;
        Bitmap bitmap = taken ? BitmapFactory.decodeFile(photoPath) : null;
        if (bitmap == null) {
            log("no photo at " + photoPath);
            callback.onError();
            return;
        }
        if (outputWidth > 0 && outputHeight > 0
                && (bitmap.getWidth() > outputWidth || bitmap.getHeight() > outputHeight)) {
            float scale = Math.min((float) outputWidth / bitmap.getWidth(), (float) outputHeight / bitmap.getHeight());
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File output = new File(context.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(output)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            log("cannot write " + output + ": " + e);
            callback.onError();
            return;
        }
        log("image " + bitmap.getWidth() + "x" + bitmap.getHeight() + " at " + output);
        callback.onSuccess(output.getAbsolutePath());
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_PHOTO, photoPath);
        outState.putInt(STATE_WIDTH, outputWidth);
        outState.putInt(STATE_HEIGHT, outputHeight);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        photoPath = savedInstanceState.getString(STATE_PHOTO);
        outputWidth = savedInstanceState.getInt(STATE_WIDTH);
        outputHeight = savedInstanceState.getInt(STATE_HEIGHT);
    }

    private static void log(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
