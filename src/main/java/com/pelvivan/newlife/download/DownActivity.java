package com.pelvivan.newlife.download;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.api.ResultCallback;
import com.pelvivan.newlife.api.XUtilsHelper;
import com.pelvivan.newlife.toolbar.ToolBarActivity;

import java.io.File;

/**
 * Downloads the update at extra "down_url" into the app's external files folder (Download), or its
 * cache folder when there is no external storage, under the URL's last path segment. The helper
 * reports no byte counts, only 1 (done) or 0 (failed), so the screen shows a running progress bar
 * with 下载中 until then, and then 下载完成 with the file's path, or 下载失败.
 */
public class DownActivity extends ToolBarActivity {
    private TextView stateText;
    private TextView pathText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_layout);
        setTitleText("下载更新");
        stateText = (TextView) findViewById(R.id.down_layout_state);
        pathText = (TextView) findViewById(R.id.down_layout_path);
        progressBar = (ProgressBar) findViewById(R.id.down_layout_pb);

        String url = getIntent().getStringExtra("down_url");
        if (TextUtils.isEmpty(url)) {
            showResult(false, null);
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = getCacheDir();
        }
        String name = Uri.parse(url).getLastPathSegment();
        final File target = new File(dir, TextUtils.isEmpty(name) ? "update.apk" : name);

        stateText.setText("下载中");
        progressBar.setVisibility(View.VISIBLE);
        XUtilsHelper.getInstance().download(url, target.getAbsolutePath(), new ResultCallback() {
            @Override
            public void onResult(Object result) {
                showResult((int) result == 1, target);
            }
        });
    }

    private void showResult(boolean success, File target) {
        progressBar.setVisibility(View.GONE);
        if (success) {
            stateText.setText("下载完成");
            pathText.setText(target.getAbsolutePath());
        } else {
            stateText.setText("下载失败");
        }
    }
}
