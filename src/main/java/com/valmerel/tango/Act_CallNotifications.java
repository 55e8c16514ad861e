package com.valmerel.tango;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmerel.tango.util.BudUtil;

public class Act_CallNotifications extends AppCompatActivity {
    private WebView mWebView;

    private Context mContext;
    private Intent intent;
    private String vID;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_voting);
        mContext = this;
        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        mWebView = (WebView) findViewById(R.id.wv_voting);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // Keeps the screen on and lets the activity show over the keyguard, so it can open while
        // the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // This replaces the plain client set above, so only this one stays active, and it logs
        // each page console message under this class's tag.
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
                try {
                    Log.e("Act_CallNotifications",consoleMessage.message()); //to check the output
                } catch (Exception ignored) {
                    return super.onConsoleMessage(consoleMessage);
                }
                return super.onConsoleMessage(consoleMessage);}});
    }

    //투표 화면 접근 시
    @Override
    protected void onResume() {
        super.onResume();
        // The intent is read again on every resume rather than once in onCreate, because
        // onNewIntent may have replaced it.
        intent= getIntent();
        this.vID = intent.getStringExtra("vid");
        try {
            // For example, user id abc and vid 7 give the prefix followed by abc/notice/7. If the
            // stored user id or vid is null, concat throws NullPointerException, the catch below
            // only prints it, and no page loads.
            String Url = "http://cf2-front.app.example/#/event/".concat(BudUtil.getShareValue(mContext, BudUtil.USER_ID).concat(page()).concat(vID));
            Log.e("url", Url);
            loadUrl(Url);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    // 보여줄 페이지의 경로 (투표 화면은 /voting/)
    protected String page() {
        // This is the path segment between the user id and vid. A subclass can override it to show
        // another page of the same event.
        return "/notice/";
    }

    public void loadUrl(String Url) {
        mWebView.loadUrl(Url);
        // Returning true after loading each address here keeps every navigation inside this
        // WebView.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("xxx", url);
                if (url.startsWith("cfm://close")) {
                    finish();
                } else {
                    mWebView.loadUrl(url);
                }
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        intent.removeExtra("vid");
    }

    @Override //  새로운 intent 재할당
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a non-null intent replaces the stored one, so the getIntent call in onResume keeps
        // the last one that was set.
        if(intent != null){
            setIntent(intent);
        }
    }
}
