/*
 * Shows an FAQ web page in a WebView under a title bar. The back label of the bar closes the
 * screen, and its right label opens FeedbackActivity. onCreate injects the annotated views, then
 * setupViews fills the bar and setupWebView loads the page; onDestroy tears the WebView down.
 */
package com.sollabex.zja.smarthomes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sollabex.zja.smarthomes.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HelpActivity extends AppCompatActivity {
    @ViewInject(R.id.tv_back)
    private TextView backText;
    @ViewInject(R.id.tv_title)
    private TextView titleText;
    @ViewInject(R.id.tv_set)
    private TextView settingText;
    @ViewInject(R.id.wv_web)
    private WebView webView;
    private WebSettings webSettings;
    /**
     * Depends on x.view().inject having filled the fields; both labels share clickListener, which
     * branches on the view id.
     */
    private void setupViews(){
        titleText.setText(getString(R.string.question));
        settingText.setText(getString(R.string.feed_back));
        backText.setOnClickListener(clickListener);
        settingText.setOnClickListener(clickListener);
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.tv_set:
                    Intent intent = new Intent(HelpActivity.this, FeedbackActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };
    public void setupWebView(){
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("http://m.vendor.example/wx/faq");
        // Posting defers the JavaScript call to the view's message queue, so it runs after loadUrl
        // has been issued rather than inside this method.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:setHeader(application/x-www-form-urlencoded)");
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Injection must precede setupViews and setupWebView, since every annotated field is null
        // until it runs.
        x.view().inject(this);
        setupViews();
        setupWebView();
    }
    @Override
    protected void onDestroy() {
        // Loads an empty page and clears history before detaching the view from its parent and
        // destroying it; nulling the field makes a repeated call skip this block.
        if (webView!=null){
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
