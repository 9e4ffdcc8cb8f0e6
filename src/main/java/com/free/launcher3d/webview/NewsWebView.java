package com.free.launcher3d.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.free.launcher3d.utils.WebViewScripts;

/**
 * WebView for the weather site, declared in the weather page layout. Pages open inside the view,
 * and once a page has loaded its sticky headers, footers and search rows are hidden.
 */
public class NewsWebView extends WebView {

    public NewsWebView(Context context) {
        super(context);
        init();
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewScripts.hideStickyElements(view, url);
            }
        });
    }
}
