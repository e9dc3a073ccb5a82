package kr.co.evvavel.sf9.sideviews;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;

/**
 * Shows the web page given as the Uri extra "web_uri_identifier".
 */
public class EvvavelWebViewActivity extends LocalizationActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        Uri uri = getIntent().getParcelableExtra("web_uri_identifier");
        if (uri != null) {
            webView.loadUrl(uri.toString());
        }
    }
}
