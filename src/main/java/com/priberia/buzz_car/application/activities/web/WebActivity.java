/*
 * Shows a web page from the intent's url extra in a zoomable WebView, with a loading dialog that
 * closes when a page finishes. setUp configures the view before loading, and boolean intent extras
 * turn on an optional close button and url tracking. When tracking is on, its client replaces the
 * first one and also finishes the activity three seconds after a navigation to a marker address.
 */
package com.priberia.buzz_car.application.activities.web;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import app.util2.TextHelper;

public class WebActivity extends BaseActivity {
    public WebView webView;

    public void setUp() {
        configureWebView();
        loadUrlFromIntent();

        if (getIntent().getBooleanExtra("is close btn", false)) {
            showCloseButton();
        }

        if (getIntent().getBooleanExtra("track url change end of process", false)) {
            trackUrlChanges();
        }
    }

    public void showCloseButton() {
        findViewById(R.id.closeBtn).setVisibility(View.VISIBLE);
        findViewById(R.id.closeBtn).setOnClickListener((View.OnClickListener) this::onCloseClicked);
    }

    public void configureWebView() {
        webView = findViewById(R.id.webView);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        // A 1 percent initial scale together with the wide viewport starts the page zoomed out.
        this.webView.setInitialScale(1);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }
        });
    }

    public void loadUrlFromIntent() {
        String url = getIntent().getStringExtra("url");
        // The dialog is shown only when the url passes TextHelper.isWebUrl; otherwise nothing
        // loads and no dialog appears.
        if (TextHelper.isWebUrl(url)) {
            showLoadingDialog(this);
            this.webView.loadUrl(url);
        }
    }

    public void onCloseClicked(View v) {
        finish();
    }

    public void trackUrlChanges() {
        // Replaces the client set in configureWebView, so it repeats the onPageFinished dismissal.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                dismissLoadingDialog();
                // Navigations to the marker address close the activity after 3000 ms, leaving the
                // page visible until then. The Handler binds to the UI thread's looper because
                // WebViewClient callbacks run there.
                if (url.contains("rental-portal.example/SHARE")) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 3000);
                }
                // Returning the default result lets the WebView load every url itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setUp();
    }
}
