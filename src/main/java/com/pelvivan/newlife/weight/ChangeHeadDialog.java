package com.pelvivan.newlife.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jph.takephoto.app.TakePhoto;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ResultCallback;

import java.io.File;

/**
 * The bottom sheet for changing the head photo; it shows itself on construction and is reachable
 * as ChangeHeadDialog.current while it is open. 拍照 asks takePhoto for a camera shot into a new file
 * in the app's cache folder, 从相册选择 asks it for a gallery pick. The photo comes back to the
 * activity (the TakePhoto base), which stores its path and then calls current.popup.update(index);
 * only then the 上传 button shows. 上传 reports the index to the callback, which uploads the stored
 * path, and closes the sheet. 取消 only closes it.
 */
public class ChangeHeadDialog {
    private static final String FILE_PROVIDER_AUTHORITY = "com.pelvivan.newlife.fileprovider";

    public static ChangeHeadDialog current;

    public final HeadPopup popup;

    public ChangeHeadDialog(Activity activity, TakePhoto takePhoto, ResultCallback callback) {
        popup = new HeadPopup(activity, takePhoto, callback);
        current = this;
        popup.show();
    }

    public static class HeadPopup extends Dialog implements View.OnClickListener {
        private final Activity activity;
        private final TakePhoto takePhoto;
        private final ResultCallback callback;
        private final View uploadView;
        private int selectedIndex;

        HeadPopup(Activity activity, TakePhoto takePhoto, ResultCallback callback) {
            super(activity, R.style.dialogStyle);
            this.activity = activity;
            this.takePhoto = takePhoto;
            this.callback = callback;
            View view = View.inflate(activity, R.layout.change_head_dialog, null);
            setContentView(view);
            view.findViewById(R.id.change_head_camera).setOnClickListener(this);
            view.findViewById(R.id.change_head_album).setOnClickListener(this);
            view.findViewById(R.id.change_head_cancel).setOnClickListener(this);
            uploadView = view.findViewById(R.id.change_head_upload);
            uploadView.setOnClickListener(this);
            uploadView.setVisibility(View.GONE);

            // Full screen width at the bottom, like the app's other bottom sheets.
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = activity.getResources().getDisplayMetrics().widthPixels;
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setAttributes(params);

            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (current != null && current.popup == HeadPopup.this) {
                        current = null;
                    }
                }
            });
        }

        /**
         * A photo has come back: selectedIndex is its place in the photo result (the caller keeps
         * the first one, so 0). Shows the 上传 button.
         */
        public void update(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            uploadView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.change_head_camera) {
                takePhoto.onPickFromCapture(newCaptureUri());
            } else if (id == R.id.change_head_album) {
                takePhoto.onPickFromGallery();
            } else if (id == R.id.change_head_upload) {
                callback.onResult(selectedIndex);
                dismiss();
            } else if (id == R.id.change_head_cancel) {
                dismiss();
            }
        }

        /**
         * A new, not yet existing file in the cache folder for the camera to write into. From
         * Android 7 on it is shared through the app's FileProvider, before that as a file Uri.
         */
        private Uri newCaptureUri() {
            File file = new File(activity.getCacheDir(), "head_" + System.currentTimeMillis() + ".jpg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
            }
            return Uri.fromFile(file);
        }
    }
}
