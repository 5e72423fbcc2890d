/*
 * Shows one group page inside the app, with a WebView filling the whole screen.
 */
package ru.com.gartelix.com.upt;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Brs extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Pages open in this WebView, not in another browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The club number comes from the load_content string resource, so pointing at another
        // group needs only that resource.
        webView.loadUrl("https://m.vk.com/club" + getString(R.string.load_content));
    }
}
