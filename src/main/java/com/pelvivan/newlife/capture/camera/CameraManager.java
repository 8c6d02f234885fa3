package com.pelvivan.newlife.capture.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.pelvivan.newlife.tools.AppUtils;

import java.io.IOException;

/**
 * A single instance. init must run before get(), which returns null until then.
 */
public final class CameraManager {

    private static final String TAG = "CameraManager";

    private static final int MIN_FRAME_WIDTH = 240;
    private static final int MIN_FRAME_HEIGHT = 240;
    private static final int MAX_FRAME_WIDTH = 480;
    private static final int MAX_FRAME_HEIGHT = 360;

    private static CameraManager instance;

    private final Context context;
    private final CameraConfigurationManager configManager;
    private Camera camera;
    private Rect framingRect;
    private Rect framingRectInPreview;
    private boolean initialized;
    private boolean previewing;
    private final boolean previewOneShot;

    private final PreviewCallback previewCallback;
    private final CameraAutoFocusCallback autoFocusCallback;

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return instance;
    }

    private CameraManager(Context context) {
        this.context = context;
        this.configManager = new CameraConfigurationManager(context);
        // One-shot preview callbacks are only used above Cupcake
        previewOneShot = Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE;
        // When this is true, each requestPreviewFrame delivers one frame. Otherwise a repeating
        // callback stays registered until stopPreview.
        previewCallback = new PreviewCallback(configManager, previewOneShot);
        autoFocusCallback = new CameraAutoFocusCallback();
    }

    /**
     * 初始化相机
     *
     * @param holder 用于预览的SurfaceHolder
     * @throws IOException 表示打开相机有可能没有打开<最常见的原因>。
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // Does nothing if a camera is already open. Camera.open() returns null when there is no
        // back-facing camera, which is turned into an IOException.
        if (null == camera) {
            camera = Camera.open();
            if (null == camera) {
                throw new IOException();
            }
            camera.setPreviewDisplay(holder);
            // Parameters are read from the camera only once per manager, even across close and
            // reopen. The desired parameters are applied again on every open.
            if (!initialized) {
                initialized = true;
                configManager.initFromCameraParameters(camera);
            }
            configManager.setDesiredCameraParameters(camera);
            FocusController.start();
        }
    }

    public void closeDriver() {
        if (null != camera) {
            // Stopped here to pair with the start in openDriver.
            FocusController.stop();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (null != camera && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (null != camera && previewing) {
            // A repeating preview callback has to be cleared before stopping. Clearing both
            // handlers afterwards means late callbacks send no message.
            if (!previewOneShot) {
                camera.setPreviewCallback(null);
            }
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * Asks the camera hardware to deliver the next preview frame to the handler
     * specified, with the specified message ID.
     *
     * @param handler The handler to send the message to.
     * @param message The what field of the message to be sent.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (null != camera && previewing) {
            previewCallback.setHandler(handler, message);
            if (previewOneShot) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    /**
     * Asks the camera hardware to perform an autofocus.
     *
     * @param handler The Handler to notify when the autofocus completes.
     * @param message The message to deliver.
     */
    public void requestAutoFocus(Handler handler, int message) {
        if (null != camera && previewing) {
            autoFocusCallback.setHandler(handler, message);
            camera.autoFocus(autoFocusCallback);
        }
    }

    /**
     * If the SDK string cannot be parsed, the value falls back to 10000, which treats the device
     * as the newest version.
     */
    static final int SDK_INT;
    static {
        int sdkInt;
        try {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException nfe) {
            // Just to be safe
            sdkInt = 10000;
        }
        SDK_INT = sdkInt;
    }

    /**
     * Calculates the framing rect which the UI should draw to show the user where to place the
     * barcode, centered on the screen.
     *
     * @return The rectangle to draw on screen in window coordinates, or null if the camera is not open.
     */
    public Rect getFramingRect() {
        Point screenResolution = configManager.getScreenResolution();
        if (null == framingRect) {
            if (null == camera) {
                return null;
            }
            // The frame is a fixed 220dp square centred on screen and cached after the first call.
            // For example, on a 1080×1920 screen at density 3 it is 660 px, with left (1080−660)/2
            // = 210 and top (1920−660)/2 = 630.
            int width = AppUtils.dp2px(220);
            int height = AppUtils.dp2px(220);
            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = (screenResolution.y - height) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
        }
        return framingRect;
    }

    /**
     * Like {@link #getFramingRect} but coordinates are in terms of the preview frame,
     * not UI / screen.
     *
     * @return {@link Rect} expressing barcode scan area in terms of the preview size
     */
    public Rect getFramingRectInPreview() {
        if (null == framingRectInPreview) {
            // This needs the camera to be open on its first call. The result is cached and never
            // recomputed.
            Rect framingRect = getFramingRect();
            Rect rect = new Rect(framingRect);
            Point cameraResolution = configManager.getCameraResolution();
            Point screenResolution = configManager.getScreenResolution();
            // The axes are swapped because the preview is landscape while the screen is portrait.
            // For example, with a 1280×720 camera and a 1080×1920 screen, left 210 becomes
            // 210·720/1080 = 140 and top 630 becomes 630·1280/1920 = 420. Integer division
            // truncates.
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    /**
     * A factory method to build the appropriate LuminanceSource object based on the format
     * of the preview buffers.
     *
     * @param data   A preview frame.
     * @param width  The width of the image.
     * @param height The height of the image.
     * @return A PlanarYUVLuminanceSource instance.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        int previewFormat = configManager.getPreviewFormat();
        String previewFormatString = configManager.getPreviewFormatString();
        // These formats store the Y plane first, so a single luminance source works for all of
        // them. Any other format throws.
        switch (previewFormat) {
            case ImageFormat.NV16:
            case ImageFormat.NV21:
                return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                        rect.width(), rect.height());
            default:
                if ("yuv420p".equals(previewFormatString)) {
                    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                            rect.width(), rect.height());
                }
                throw new IllegalArgumentException("Unsupported picture format: " +
                        previewFormat + '/' + previewFormatString);
        }
    }

    public Context getContext() {
        return context;
    }

}
