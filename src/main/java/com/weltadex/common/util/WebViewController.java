/*
 * Activity that shows one web page inside a layout chosen by the caller. The launching intent's
 * extras supply the layout resource id, a title and a URL, and views are found by fixed id names
 * in the app package. A page client shows the progress bar when a page starts and hides it when it
 * finishes, while a chrome client updates its progress in between. Both the close view and up
 * navigation finish the activity.
 */
package com.weltadex.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewController extends AppCompatActivity{

    private WebView webView;
    private TextView title;
    private ProgressBar progressBar;
    private Context appContext;
    private ImageView actionClose;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplication().getApplicationContext();
        // The extras must hold "layout", and that layout must contain views with ids webView,
        // sheet_title, webViewProgress and action_close, since each is used without a null check.
        int layout = getIntent().getExtras().getInt("layout");
        String packageName = appContext.getPackageName();

        setContentView(layout);

        webView = findViewById(UtilMethods.getResId(appContext, "webView", packageName));
        title = findViewById(UtilMethods.getResId(appContext, "sheet_title", packageName));
        progressBar = findViewById(UtilMethods.getResId(appContext, "webViewProgress", packageName));
        actionClose = findViewById(UtilMethods.getResId(appContext, "action_close", packageName));

        // Each start resets the bar to visible at 0 and each finish hides it at 100, so every new
        // navigation shows the bar again.
        WebViewClient wvc = new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(100);
                super.onPageFinished(view, url);
            }
        };

        WebChromeClient wcc = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
            }
        };

        webView.setWebViewClient(wvc);
        webView.setWebChromeClient(wcc);

        actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        title.setText(getIntent().getExtras().getString("title", ""));

        String url = getIntent().getExtras().getString("url", "");
        // An empty or absent url leaves the page blank, with only the title shown.
        if(!url.equalsIgnoreCase(""))
            webView.loadUrl(url);

    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return super.onSupportNavigateUp();
    }
}
