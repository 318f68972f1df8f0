/*
 * Opens the page named by the launching intent in a WebView, with a toolbar, a localized context
 * and up navigation. The url extra selects the page, and an optional title extra replaces the
 * default toolbar title. Links stay inside the WebView unless they carry the apr_mbl=true marker,
 * which sends them to an external viewer. Main-frame load errors call ServerUrls.switchServer.
 */
package kz.valtavan.aparupassenger.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import kz.valtavan.aparupassenger.R;

import app.common.LocaleWrapper;
import app.common.PreferenceStore;
import app.common.ServerUrls;
import app.common.SslWebViewClient;

public class CorpWebActivity extends AppCompatActivity {
    private PreferenceStore session = null;
    private String userAgent = "";
    /**
     * Page address from the url extra; it stays null when the extra is absent.
     */
    private String url;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corp_web);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable backIcon = getResources().getDrawable(R.drawable.back_icon);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setTitle(R.string.corp_web_title);
        getSupportActionBar().setTitle(R.string.corp_web_title);
        session = new PreferenceStore(this);
        Bundle extras = this.getIntent().getExtras();

        // Both extras are optional; without a title the toolbar keeps corp_web_title, set just
        // above.
        if(extras != null) {
            if (extras.getString("title") != null) {
                toolbar.setTitle(extras.getString("title"));
            }

            if (extras.getString("url") != null) {
                url = extras.getString("url");
            }
        }

        WebView myWebView = findViewById(R.id.corpWeb);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUserAgentString(userAgent + " ExampleShell");
        // Multiple windows and DOM storage are enabled for the page's scripts, while file access
        // is turned off.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);
        // A plain WebChromeClient is installed so JavaScript dialogs and progress callbacks have a
        // handler.
        myWebView.setWebChromeClient(new WebChromeClient());
        myWebView.setWebViewClient(new SslWebViewClient(this) {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The base SslWebViewClient handling runs first. Only a failure of the page
                // itself, not of a sub-resource, triggers ServerUrls.switchServer.
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    ServerUrls.switchServer();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true in both branches means the WebView never follows a link on its
                // own: marked URLs go to an ACTION_VIEW intent and the rest are loaded explicitly.
                if(url.contains("apr_mbl=true")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    CorpWebActivity.this.startActivity(intent);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        myWebView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes the activity, returning to whatever launched it.
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
