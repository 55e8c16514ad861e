package com.valmerel.tango;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 전달받은 지도 링크("map")를 WebView로 보여준다.
 */
public class Act_MapView extends AppCompatActivity {
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_map_view);
        WebView wv_map = (WebView) findViewById(R.id.wv_map);
        wv_map.getSettings().setJavaScriptEnabled(true);
        wv_map.setWebViewClient(new WebViewClient());
        wv_map.loadUrl(getIntent().getStringExtra("map"));
    }
}
