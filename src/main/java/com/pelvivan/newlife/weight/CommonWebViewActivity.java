package com.pelvivan.newlife.weight;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvivan.newlife.R;
import com.pelvivan.newlife.toolbar.ToolBarActivity;

/**
 * Shows the page at extra "webview_url" in a WebView with JavaScript on, under the title from
 * extra "webview_title". Links and redirects stay inside the same view.
 */
public class CommonWebViewActivity extends ToolBarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview_layout);
        setTitleText(getIntent().getStringExtra("webview_title"));

        WebView webView = (WebView) findViewById(R.id.common_webview_wv);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("webview_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
