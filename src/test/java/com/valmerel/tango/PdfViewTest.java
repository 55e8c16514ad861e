package com.valmerel.tango;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.valmerel.tango.util.BudUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedString;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PdfViewTest extends AppRun {

    private Act_PdfView open(String pdfName) {
        Application app = RuntimeEnvironment.getApplication();
        BudUtil.setShareValue(app, BudUtil.USER_ID, "dong2018");
        BudUtil.setShareValue(app, BudUtil.USER_GCM, "tok-pdf");
        return Robolectric.buildActivity(Act_PdfView.class,
                new Intent(app, Act_PdfView.class).putExtra("pdfName", pdfName)).setup().get();
    }

    @Test
    public void servedPdfIsCountedKeptAndHandedToTheRenderer() throws IOException {
        Act_PdfView activity = open("7");
        ImageView page = (ImageView) activity.findViewById(R.id.iv_pdf);
        // shown, or (PdfRenderer can't open files under Robolectric) refused by the renderer without closing the app
        waitFor(() -> page.getDrawable() != null || ShadowToast.getTextOfLatestToast() != null);
        assertFalse(activity.isFinishing());
        assertEquals(Integer.valueOf(1), server.views.get("7"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/api-server/files/7.pdf")),
                Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "7.pdf").toPath()));
    }

    @Test
    public void missingPdfShowsTheServersError() {
        Act_PdfView activity = open("nosuch");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("statusCode:404message:no "));
        assertTrue(server.views.isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void errorPageThatIsNotJsonIsShownAsAFailedConnection() {
        String url = BudUtil.fileUrl + "/files/resource/7";
        RetrofitError error = RetrofitError.httpError(url, new Response(url, 502, "Bad Gateway", Collections.emptyList(),
                new TypedString("<html>Bad Gateway</html>")), new GsonConverter(new Gson()), ResultAPI_Error.class);
        assertSame(error, new ResultApiErrorHandler(RuntimeEnvironment.getApplication()).handleError(error));
        ShadowLooper.idleMainLooper();
        assertEquals("서버연결 실패", ShadowToast.getTextOfLatestToast());
    }
}
