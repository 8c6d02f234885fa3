package com.pelvivan.newlife.tools;

import android.content.Context;

import com.pelvivan.newlife.app.NewLifeApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * The app's cache directory, ending with a separator so a file name can be appended.
     */
    public static String getDataCacheDir() {
        return NewLifeApplication.getContext().getCacheDir().getAbsolutePath() + File.separator;
    }

    /**
     * Copies an asset to dir/fileName (dir is created when missing). Returns false when the copy
     * fails.
     */
    public static boolean copyAssetToFile(Context context, String assetName, String dir, String fileName) {
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(directory, fileName))) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            LogUtils.logError("FileUtils", "copy of asset " + assetName + " failed: " + e);
            return false;
        }
    }
}
