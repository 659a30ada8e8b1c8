/*
 * Full-screen web page viewer. start packs the address into an Intent extra, and initData reads it
 * back into mUrl and loads it; initView must run before initData because initView builds mWebView.
 * Three client callbacks share one rule: when a load failure concerns the page itself, the WebView
 * is hidden and the error layout is shown, and nothing here switches back. The back button
 * finishes the activity.
 */
package com.mivato.message;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivato.message.base.JMActivity;
import com.mivato.message.listener.PreventRepeatOnClickListener;

public class WebActivity extends JMActivity<WebPresenter> implements IWebContract.IView {
    /**
     * Extra key shared by start, which writes the address, and initData, which reads it.
     */
    private static final String URL = "url";
    private WebView mWebView;
    private String mUrl;
    private View mWebErrorView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    @Override
    public void initView() {
        mWebErrorView = findViewByID(R.id.ll_web_error);
        mWebView = findViewByID(R.id.web_view);
        WebSettings settings = mWebView.getSettings();
        // Wide viewport plus overview mode fit pages to the screen width; zoom works by gesture
        // while the on-screen zoom buttons stay hidden.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only the main page's URL counts, so a failed image or script has a different
                // request URL and leaves the page visible. The version check matches this
                // overload, which exists from API 23.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mUrl.equals(request.getUrl().toString())) {
                    mWebView.setVisibility(View.GONE);
                    mWebErrorView.setVisibility(View.VISIBLE);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int statusCode = errorResponse.getStatusCode();
                    // Only a 404 or 500 on the main URL switches to the error view; a 403 on the
                    // page, or a 404 on a stylesheet, leaves the page shown.
                    if (mUrl.equals(request.getUrl().toString()) && (404 == statusCode || 500 == statusCode)) {
                        mWebView.setVisibility(View.GONE);
                        mWebErrorView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles are matched by case-sensitive substring, so "Error 502" triggers the
                // error view while a lower-case "error" does not, and any ordinary title that
                // contains 404 or 500 also triggers it.
                if (title.contains("404") || title.contains("500") || title.contains("Error") || title.contains("网页无法打开")) {
                    mWebView.setVisibility(View.GONE);
                    mWebErrorView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setListener() {
        findViewByID(R.id.iv_back).setOnClickListener(new PreventRepeatOnClickListener() {
            @Override
            public void onNotRepeatClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        mUrl = getIntent().getStringExtra(URL);
        mWebView.loadUrl(mUrl);
    }

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }
}
