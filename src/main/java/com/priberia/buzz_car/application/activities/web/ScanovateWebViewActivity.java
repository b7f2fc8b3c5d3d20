/*
 * Hosts the web page named by the intent's url extra for a scanning flow and returns a token to
 * the caller. initWebView enables JavaScript and DOM storage and only grants web permission
 * requests whose origin matches the intent's url. It also intercepts navigations: any url starting
 * with http or share is parsed for a token query parameter, the token is put into the result, and
 * the activity finishes.
 */
package com.priberia.buzz_car.application.activities.web;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priberia.buzz_car.application.base.activity.BaseActivity;
import com.priberia.buzz_car.prod.R;

import java.util.HashMap;
import java.util.Map;

public class ScanovateWebViewActivity extends BaseActivity {
    public final String TAG = ScanovateWebViewActivity.class.getSimpleName();

    // Function to parse query-string params
    public static Map<String, String> parseParams(String url) {
        String[] params = url.substring(url.indexOf('?') + 1).split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = "";
            if (param.split("=").length > 1) {
                value = param.split("=")[1];
                map.put(name, value);
            }
        }
        return map;
    }

    /**
     * Origins match on scheme and host, both compared case-insensitively, and on effective port; a
     * null scheme or host on the first URI never matches.
     */
    private static boolean isSameOrigin(Uri a, Uri b) {
        return a != null && b != null
                && a.getScheme() != null && a.getScheme().equalsIgnoreCase(b.getScheme())
                && a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost())
                && effectivePort(a) == effectivePort(b);
    }

    private static int effectivePort(Uri uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
    }

    public void initWebView() {
        WebView myWebView = findViewById(R.id.mWebView);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                Log.i(TAG, "onReceivedSslError handler: " + handler.toString());
                Log.i(TAG, "onReceivedSslError error: " + error.toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // the scan flow ends by navigating to a url that carries the token
                if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("share")) {
                    Map<String, String> map = parseParams(url);
                    // token is null when the url has no token parameter, and that null is still
                    // returned with RESULT_OK.
                    String token = map.get("token");

                    Intent intent = new Intent();
                    intent.putExtra("token", token);
                    ScanovateWebViewActivity.this.setResult(RESULT_OK, intent);
                    ScanovateWebViewActivity.this.finish();
                }
                // Returning false for http urls lets the WebView load them even though the
                // activity is finishing. Other schemes, including share, are consumed.
                return !url.toLowerCase().startsWith("http");
            }
        });
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // Grants every requested resource only when the request comes from the same origin
                // as the intent's url; otherwise, or without a url, the request is denied.
                String pageUrl = getIntent().getStringExtra("url");
                if (pageUrl != null && isSameOrigin(request.getOrigin(), Uri.parse(pageUrl))) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        });

        // Remote debugging of web content follows the app's debuggable flag.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Only urls starting with http are loaded; otherwise the view stays blank.
        if (getIntent().getStringExtra("url") != null && getIntent().getStringExtra("url").toLowerCase().startsWith("http")) {
            myWebView.loadUrl(getIntent().getStringExtra("url"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanovate_web_view);

        initWebView();
    }
}
