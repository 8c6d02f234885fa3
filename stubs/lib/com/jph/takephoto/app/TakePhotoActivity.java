/*
 * Stand-in for the take-photo library's base activity (com.jph.takephoto.app.TakePhotoActivity; the
 * library is not served), written from the app's calls. getTakePhoto() gives the helper that starts
 * the gallery picker or the camera for a result; this activity's onActivityResult takes those
 * results: on RESULT_OK it copies the picked content (or the captured file) into a new file in the
 * cache folder and calls takeSuccess with that path as the compress path; on cancel it calls
 * takeCancel(); when there is nothing to copy or the copy fails it calls takeFail with an empty
 * result. The callbacks run on the main thread, inside onActivityResult.
 */
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class TakePhotoActivity extends Activity {

    /** Request code of the gallery pick. */
    public static final int REQUEST_PICK = 0x7A01;
    /** Request code of the camera capture. */
    public static final int REQUEST_CAPTURE = 0x7A02;

    private static final String STATE_CAPTURE_URI = "takephoto_capture_uri";

    private TakePhoto takePhoto;
    /** Where the camera was asked to write; kept across a restart of this activity. */
    private Uri captureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            captureUri = savedInstanceState.getParcelable(STATE_CAPTURE_URI);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_CAPTURE_URI, captureUri);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = new TakePhoto() {
                @Override
                public void onPickFromGallery() {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    start(intent, REQUEST_PICK);
                }

                @Override
                public void onPickFromCapture(Uri outPutUri) {
                    captureUri = outPutUri;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    start(intent, REQUEST_CAPTURE);
                }
            };
        }
        return takePhoto;
    }

    private void start(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            takeFail(new TResult(new ArrayList<TImage>()), "No app can handle " + intent.getAction());
        }
    }

    /** The take was cancelled. */
    public void takeCancel() {
    }

    /** The take failed; result holds no image. */
    public void takeFail(TResult result, String msg) {
    }

    /** The take succeeded; result holds one image. */
    public void takeSuccess(TResult result) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK && requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK) {
            takeCancel();
            return;
        }
        Uri source = requestCode == REQUEST_PICK ? (data == null ? null : data.getData()) : captureUri;
        if (source == null) {
            takeFail(new TResult(new ArrayList<TImage>()), "No image came back");
            return;
        }
        try {
            File copy = copyToCache(source);
            ArrayList<TImage> images = new ArrayList<TImage>();
            images.add(new TImage(copy.getAbsolutePath()));
            takeSuccess(new TResult(images));
        } catch (IOException | SecurityException e) {
            takeFail(new TResult(new ArrayList<TImage>()), "Cannot read the image: " + e.getMessage());
        }
    }

    /**
     * Copies the content at source into a new cache file, named after the time and the content's
     * type (".jpg" when the type is unknown). An empty source is an error.
     */
    private File copyToCache(Uri source) throws IOException {
        String type = getContentResolver().getType(source);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        File target = new File(getCacheDir(), "takephoto_" + System.currentTimeMillis() + "."
                + (extension == null ? "jpg" : extension));
        InputStream in = getContentResolver().openInputStream(source);
        if (in == null) {
            throw new IOException("No content at " + source);
        }
        long copied = 0;
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    copied += read;
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (copied == 0) {
            target.delete();
            throw new IOException("Empty image at " + source);
        }
        return target;
    }
}
