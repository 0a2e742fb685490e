package com.group.chat.message.presentation.browser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The in-app browser BaseActivity sends the info and terms links to: shows the intent's address.
 */
public class BrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        if (getIntent().getData() != null) {
            webView.loadUrl(getIntent().getData().toString());
        }
    }
}
