package com.valmerel.tango;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.valmerel.tango.util.BudUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppRun {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void keepEvent() {
        BudUtil.setShareValue(app, BudUtil.USER_ID, "dong2018");
        BudUtil.setShareValue(app, BudUtil.USER_GCM, "tok-home");
        server.data.setProperty("release.com.valmerel.tango", "1.0 http://cf2-api.example:8000/apps/tango-1.0.apk");
    }

    private static ShadowWebView web() {
        return shadowOf(Act_Home.wb_home);
    }

    @Test
    public void startLoadsFrontPutsCookieAndRegistersDevice() {
        Robolectric.setupActivity(Act_Home.class);
        assertEquals("http://cf2-front.app.example/#/event/dong2018", web().getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, Act_Home.wb_home.getSettings().getMixedContentMode());
        assertTrue(CookieManager.getInstance().getCookie("http://cf2-front.app.example/#/event/").contains("device_token=tok-home"));

        String[] body = new String[1];
        new RestAdapter.Builder().setEndpoint(BudUtil.fileUrl).build().create(Imp_API.class)
                .getToken("tok-home", new Callback<Response>() {
                    @Override public void success(Response response, Response unused) {
                        body[0] = new String(((TypedByteArray) response.getBody()).getBytes());
                    }

                    @Override public void failure(RetrofitError error) {
                        body[0] = "failed: " + error.getMessage();
                    }
                });
        waitFor(() -> body[0] != null);
        for (String field : new String[]{"\"event\":\"dong2018\"", "\"type\":\"Android\"", "\"token\":\"tok-home\"",
                "\"device\":\"" + Build.BRAND + "," + Build.MODEL + ",\"",
                "\"os\":\"35\"", "\"version\":\"1.0\"", "\"bundle\":\"com.valmerel.tango\""}) {
            assertTrue(body[0], body[0].contains(field));
        }
    }

    @Test
    public void newerReleaseIsOfferedAndOkOpensIt() throws InterruptedException {
        Robolectric.setupActivity(Act_Home.class);
        waitFor(() -> server.devices.containsKey("tok-home"));
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull("same version: no offer", dialogMessage());

        server.data.setProperty("release.com.valmerel.tango", "1.1 http://cf2-api.example:8000/apps/tango-1.1.apk");
        Robolectric.setupActivity(Act_Home.class);
        waitFor(() -> dialogMessage() != null);
        clickOk();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://cf2-api.example:8000/apps/tango-1.1.apk", view.getDataString());
    }

    private static Intent link(String url) {
        web().getWebViewClient().shouldOverrideUrlLoading(Act_Home.wb_home, url);
        return nextStarted();
    }

    @Test
    public void linksFromTheFront() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Act_Home home = Robolectric.setupActivity(Act_Home.class);

        Intent pdf = link("cfm://m/event/dong2018/resource/7/resource_views");
        assertEquals(Act_PdfView.class.getName(), pdf.getComponent().getClassName());
        assertEquals("7", pdf.getStringExtra("pdfName"));
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                link("cfm://m/event/dong2018/resource/7/resource_views").getAction());

        link("unsafe:cfm://link/www.example.org/a");
        assertEquals("http://www.example.org/a", web().getLastLoadedUrl());
        link("unsafe:cfm://link/https://www.example.org/s");
        assertEquals("https://www.example.org/s", web().getLastLoadedUrl());
        link("cfm://link/http://www.example.org/b");
        assertEquals("http://www.example.org/b", web().getLastLoadedUrl());
        link("http://www.example.org/c");
        assertEquals("http://www.example.org/c", web().getLastLoadedUrl());

        link("cfm://eventRoom/room3");
        assertEquals("room3", BudUtil.getShareValue(app, BudUtil.USER_ROOM));

        Intent map = link("https://maps.google.com/?q=seoul");
        assertEquals(Act_MapView.class.getName(), map.getComponent().getClassName());
        assertEquals("https://maps.google.com/?q=seoul", map.getStringExtra("map"));
        web().getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                "Blocked 'https://maps.google.com/?q=busan'", "", 1, ConsoleMessage.MessageLevel.LOG));
        assertEquals("https://maps.google.com/?q=busan", nextStarted().getStringExtra("map"));

        assertFalse(home.isFinishing());
        assertEquals(Act_CodeCertification.class.getName(), link("cfm://testEvent").getComponent().getClassName());
        assertTrue(home.isFinishing());

        Act_Home other = Robolectric.setupActivity(Act_Home.class);
        link("cfm://exit");
        assertTrue(other.isFinishing());
    }

    @Test
    public void backKeyGoesBackElseAsksToFinish() {
        Act_Home home = Robolectric.setupActivity(Act_Home.class);
        web().setCanGoBack(true);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web().getGoBackInvocations());
        assertNull(dialogMessage());

        web().setCanGoBack(false);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.msg_finish), dialogMessage());
        clickOk();
        assertTrue(home.isFinishing());
    }

    @Test
    public void pageHidesTheKeyboard() {
        Act_Home home = Robolectric.setupActivity(Act_Home.class);
        shadowOf(home).setCurrentFocus(Act_Home.wb_home); // a field of the page is being typed in
        InputMethodManager imm = home.getSystemService(InputMethodManager.class);
        imm.showSoftInput(Act_Home.wb_home, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        ((Act_Home.AndroidBridge) web().getJavascriptInterface("android")).setKeyboardDown();
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void mapScreenShowsItsLink() {
        Act_MapView map = Robolectric.buildActivity(Act_MapView.class,
                new Intent(app, Act_MapView.class).putExtra("map", "https://maps.google.com/?q=seoul")).setup().get();
        assertEquals("https://maps.google.com/?q=seoul", shadowOf((android.webkit.WebView) map.findViewById(R.id.wv_map)).getLastLoadedUrl());
    }
}
