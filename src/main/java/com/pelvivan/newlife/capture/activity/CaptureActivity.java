/*
 * How a frame flows: once the preview surface exists, initCamera opens the camera through
 * CameraManager (openDriver, startPreview), starts the decode thread and asks for a frame with
 * requestPreviewFrame(decodeHandler, MSG_DECODE). The camera calls CameraManager's one-shot
 * PreviewCallback with the frame bytes (NV21, landscape, of the camera resolution); it sends them to
 * decodeHandler as a MSG_DECODE message (arg1 = width, arg2 = height, obj = bytes). On the decode
 * thread the Y plane is turned to portrait, CameraManager.buildLuminanceSource cuts out the framing
 * rectangle, and zxing's MultiFormatReader reads it through a HybridBinarizer; when nothing is found
 * there, the whole frame is read too. The outcome goes back to the main thread: MSG_DECODE_SUCCEEDED
 * shows the text on screen and ends scanning, MSG_DECODE_FAILED asks the camera for the next frame.
 */
package com.pelvivan.newlife.capture.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelvivan.newlife.R;
import com.pelvivan.newlife.capture.camera.CameraManager;
import com.pelvivan.newlife.capture.camera.PlanarYUVLuminanceSource;
import com.pelvivan.newlife.toolbar.ToolBarActivity;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * The QR code scanner: the camera preview fills the screen, and the text of the first code read is
 * shown in the result line under it.
 */
public class CaptureActivity extends ToolBarActivity implements SurfaceHolder.Callback {
    private static final String TAG = "CaptureActivity";

    static final int MSG_DECODE = 1;
    static final int MSG_DECODE_SUCCEEDED = 2;
    static final int MSG_DECODE_FAILED = 3;

    private SurfaceView previewView;
    private TextView resultText;
    private boolean hasSurface;
    private boolean scanning;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();

    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (!scanning) {
                return;
            }
            if (msg.what == MSG_DECODE_SUCCEEDED) {
                scanning = false;
                resultText.setText((String) msg.obj);
            } else if (msg.what == MSG_DECODE_FAILED) {
                requestFrame();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera code turns landscape frames into a portrait picture.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.capture_layout);
        setTitleText("扫一扫");
        CameraManager.init(getApplication());
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        resultText = (TextView) findViewById(R.id.capture_result);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceHolder holder = previewView.getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            // The camera opens in surfaceCreated.
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        scanning = false;
        mainHandler.removeCallbacksAndMessages(null);
        CameraManager.get().stopPreview();
        CameraManager.get().closeDriver();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            // No back camera, or it is in use by another app.
            Log.w(TAG, "Cannot open the camera", e);
            resultText.setText("无法打开相机");
            return;
        }
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                    if (text != null) {
                        mainHandler.obtainMessage(MSG_DECODE_SUCCEEDED, text).sendToTarget();
                    } else {
                        mainHandler.sendEmptyMessage(MSG_DECODE_FAILED);
                    }
                }
            }
        };
        CameraManager.get().startPreview();
        scanning = true;
        requestFrame();
    }

    private void requestFrame() {
        if (decodeHandler != null) {
            CameraManager.get().requestPreviewFrame(decodeHandler, MSG_DECODE);
        }
    }

    /**
     * Runs on the decode thread. Returns the code's text, or null when the frame holds none.
     */
    private String decode(byte[] data, int width, int height) {
        try {
            // Turns the landscape Y plane by 90 degrees clockwise, as the preview is shown.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            int portraitWidth = height;
            int portraitHeight = width;
            Result result = null;
            try {
                result = read(CameraManager.get().buildLuminanceSource(rotated, portraitWidth, portraitHeight));
            } catch (IllegalArgumentException e) {
                // The framing rectangle does not fit this frame; the whole frame is read below.
                Log.w(TAG, "Framing rectangle not usable", e);
            }
            if (result == null) {
                result = read(new PlanarYUVLuminanceSource(rotated, portraitWidth, portraitHeight, 0, 0,
                        portraitWidth, portraitHeight));
            }
            return result == null ? null : result.getText();
        } catch (RuntimeException e) {
            // A frame of the wrong size, or the camera closed while decoding.
            Log.w(TAG, "Frame not decoded", e);
            return null;
        }
    }

    private Result read(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
