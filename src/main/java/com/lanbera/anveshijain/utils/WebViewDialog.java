/*
 * Dialog that fills the screen with a web view loading the URL given at construction. A spinner
 * shows while a page loads, and a close view dismisses the dialog. The page is loaded in onCreate,
 * so nothing is fetched until the dialog is first shown.
 */
package com.lanbera.anveshijain.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanbera.anveshijain.R;

/**
 * Full-screen dialog showing a web page (terms, policies) with a close button.
 */
public class WebViewDialog extends Dialog {

    private final String url;

    public WebViewDialog(Context context, String url) {
        super(context);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_web_view);
        // Overrides the dialog window's default wrap-content size so the page gets the whole
        // screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final View progress = findViewById(R.id.pb_web_loading);
        WebView webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps followed links inside this view, and these callbacks
        // toggle the spinner for each page, not just the first.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                progress.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
        findViewById(R.id.tv_web_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
