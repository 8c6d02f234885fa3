/*
 * Stand-in for the take-photo library's helper interface (com.jph.takephoto.app.TakePhoto; the
 * library is not served). The result comes back through the owning TakePhotoActivity's take callbacks.
 */
package com.jph.takephoto.app;

import android.net.Uri;

public interface TakePhoto {

    /** Lets the user pick one image (ACTION_GET_CONTENT, image/*). */
    void onPickFromGallery();

    /** Lets the camera app take a photo into outPutUri (ACTION_IMAGE_CAPTURE, EXTRA_OUTPUT). */
    void onPickFromCapture(Uri outPutUri);
}
