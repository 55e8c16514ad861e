package com.valmerel.tango;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valmerel.tango.util.BudUtil;
import com.valmerel.tango.util.CallVerCheck;

public class Act_Home extends AppCompatActivity implements CallVerCheck {
    public Context mContext;
    @SuppressLint("StaticFieldLeak")
    public static WebView wb_home;
    private ProgressBar progress;
    /**
     * Static flag that onCreate resets; callVerCheck sets it after showing the update dialog.
     */
    private static Boolean isVerChecked;

    private static final int PERMISSION_REQUEST_CODE = 1;

    // FcmInstanceIDListenerService가 보낸 새 토큰으로 쿠키와 기기 등록을 다시 한다.
    private final BroadcastReceiver tokenReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            setToken(intent.getStringExtra("token"));
        }
    };

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);

        mContext = this;
        isVerChecked = false;

        assert getSupportActionBar() != null;
        getSupportActionBar().hide();
        wb_home = (WebView) findViewById(R.id.wb_home);
        progress = (ProgressBar) findViewById(R.id.progress);

        wb_home.setWebChromeClient(new WebChromeClient());
        wb_home.getSettings().setJavaScriptEnabled(true);

        // Mixed-content mode and content debugging exist only from Lollipop, and debugging is
        // turned on only when the app is built debuggable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            wb_home.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            wb_home.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            //디버그 빌드에서만 웹페이지 디버그모드 설정
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // Page scripts see AndroidBridge as the global object android.
        wb_home.addJavascriptInterface(new AndroidBridge(),"android");
        // This overrides the hardware layer set above on every version, so the page renders in
        // software.
        wb_home.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        String url =  "http://cf2-front.app.example/#/event/".concat(BudUtil.getShareValue(mContext, BudUtil.USER_ID));
        // Marks the app as in the foreground for FcmListenerService until onDestroy clears the
        // flag.
        FcmListenerService.isAppInFront = true;

        //CookieManager에 토큰값 삽입
        setToken(BudUtil.getShareValue(mContext, BudUtil.USER_GCM));
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("tokenReceiver"));
        loadUrl(url);
        // Runtime permission checks apply only from Marshmallow; on older versions storage access
        // is granted at install.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission()) {
            requestPermission();
        }
    }

    public void loadUrl(String Url) {
        wb_home.loadUrl(Url);
        wb_home.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("cfm://m/event/")) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(checkPermission()) {
                            startActivity(new Intent(mContext, Act_PdfView.class).putExtra("pdfName", url.replace("cfm://m/event/" + BudUtil.getShareValue(mContext, BudUtil.USER_ID) + "/resource/", "").trim().replace("/resource_views", "").trim()));
                        } else {
                            // Without storage permission a tap only asks for it. The user has to
                            // tap the link again after granting.
                            requestPermission();
                        }
                    } else {
                        startActivity(new Intent(mContext, Act_PdfView.class).putExtra("pdfName", url.replace("cfm://m/event/" + BudUtil.getShareValue(mContext, BudUtil.USER_ID) + "/resource/", "").trim().replace("/resource_views", "").trim()));
                    }
                } else if(url.startsWith("cfm://exit")){
                    Log.e("dd","11");
                    finish();
                } else if(url.startsWith("unsafe:cfm://link/")) {
                    if(url.replace("unsafe:cfm://link/", "").trim().matches(".*https?://.*" )) {
                        wb_home.loadUrl(url.replace("unsafe:cfm://link/", "").trim());
                    } else {
                        wb_home.loadUrl("http://".concat(url.replace("unsafe:cfm://link/", "").trim()));
                    }
                } else if (url.startsWith("cfm://link/")) {
                    wb_home.loadUrl(url.replace("cfm://link/", "").trim());
                } else if (url.startsWith("cfm://close")){
                    // Below Lollipop, close steps back in history. On newer versions the request
                    // is ignored and the page stays.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) wb_home.goBack();
                } else if (url.startsWith("cfm://testEvent")){
                    startActivity(new Intent(mContext, Act_CodeCertification.class));
                    finish();
                } else if (url.startsWith("cfm://qa/sendOk") || url.startsWith("cfm://close")){
                    // 새로고침하지 않음
                } else if(url.startsWith("cfm://eventRoom/")){
                    // The text after the prefix is stored as the current room, and the WebView
                    // does not navigate.
                    Log.e("eventRoom",url.replace("cfm://eventRoom/",""));
                    BudUtil.setShareValue(mContext, BudUtil.USER_ROOM, url.replace("cfm://eventRoom/",""));
                } else if(url.startsWith("https://maps.google.com/")) {
                    // Google Maps links open in Act_MapView, and SINGLE_TOP reuses that screen if
                    // it is already on top.
                    startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", url).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                } else if(!url.startsWith("https://www.google.com/mps")) {
                    wb_home.loadUrl(url);
                }
                // Returning true means the WebView never navigates on its own, so every load comes
                // from a branch above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden when a page finishes and shown again in onPageStarted;
                // onProgressChanged below fills it in.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progress.setVisibility(View.VISIBLE);
            }
        });

        wb_home.setWebChromeClient(new WebChromeClient(){

            public void onProgressChanged (WebView view, int newProgress){
                progress.setProgress(newProgress);
            }

            @Override public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                try {
                    // Looks for a map address quoted in single quotes inside a console message. A
                    // message like text 'address' text gives the address as temp[1]. A message
                    // with no quote has no temp[1], so it throws and the message is passed on
                    // unchanged.
                    String temp[] = consoleMessage.message().split("'");
                    if(temp[1].matches(".*maps.*")) {
                        startActivity(new Intent(getApplicationContext(), Act_MapView.class).putExtra("map", temp[1]));
                    }
                } catch (IndexOutOfBoundsException ignored) {
                    return super.onConsoleMessage(consoleMessage);
                }
                return super.onConsoleMessage(consoleMessage);
            }

        });
    }

    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // After an earlier denial, a toast only points the user to the settings screen instead of
        // asking again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(mContext, "설정 > 애플리케이션 정보 > 권한 설정에서 저장공간 사용 권한을 허용해 주시기 바랍니다.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    //자바 스크립트 기능 Class
    class AndroidBridge{
        private AndroidBridge() {}

        @JavascriptInterface
        public void setKeyboardDown(){ // 텍스트 입력 후 키보드 내려가는 기능 처리 하는 부분
            new Handler().postDelayed(() -> {
                //키보드 내리기
                Activity activity = ((Activity) mContext);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                assert activity.getCurrentFocus() != null;
                // Hides the keyboard for whichever view has focus in this activity.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }, 0);
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Back first walks WebView history. Only at the first page does it ask before
            // finishing the activity.
            if(wb_home.canGoBack()) {
                wb_home.goBack();
            } else {
                new AlertDialog.Builder(mContext).setMessage(getString(R.string.msg_finish))
                        .setPositiveButton("확인", (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        }).setNegativeButton("취소", (dialog, which) -> dialog.dismiss()).show();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate set up: the token receiver, the foreground flag and the static view
        // reference.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
        FcmListenerService.isAppInFront = false;
        wb_home = null;
    }

    // 최신버전이 아니면 전달받은 url의 업데이트 링크로 연결한다.
    @Override public void callVerCheck(String url){
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle("알림");
        mBuilder.setMessage("현재 사용하시는 버전이 최신 릴리즈 버전이 아닙니다. 다운로드 하시겠습니까?");
        mBuilder.setNegativeButton("취소", (dialog, which) -> {
            dialog.dismiss();
        });
        mBuilder.setPositiveButton("확인", (dialog, which) -> {
            Intent mIntent = new Intent(Intent.ACTION_VIEW);
            mIntent.setData(Uri.parse(url));
            startActivity(mIntent);
            mBuilder.show();
        });

        // Only the first call after onCreate shows the dialog. Later calls still build it but do
        // not show it.
        if(!isVerChecked){
            mBuilder.show();
            isVerChecked = true;
        }
    }

    private void setToken(String mGcm){

        CookieManager cookieManager = CookieManager.getInstance();
        // The token is set as a device_token cookie for the front-end address. From Lollipop,
        // flush writes it to storage right away.
        cookieManager.setCookie("http://cf2-front.app.example/#/event/", String.format("%s=%s;", "device_token", mGcm));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.flush();
        }
        // The token and stored user id are also passed to BudUtil.GcmCall, together with this
        // activity, which implements CallVerCheck.
        BudUtil.getInstance().GcmCall(mContext, mGcm, this, BudUtil.getShareValue(mContext, BudUtil.USER_ID), this);
    }
}
