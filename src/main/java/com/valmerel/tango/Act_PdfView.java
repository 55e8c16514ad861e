package com.valmerel.tango;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.valmerel.tango.util.BudUtil;
import com.valmerel.tango.util.IPGetCurrentPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

/**
 * 자료(pdfName)의 조회수를 올리고, PDF 파일을 내려받아 저장한 뒤 한 페이지씩 보여준다. 페이지를 누르면 다음 페이지로 넘어간다.
 */
public class Act_PdfView extends AppCompatActivity implements IPGetCurrentPage {
    private ImageView iv_pdf;
    private PdfRenderer renderer;
    private int pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pdf_view);
        iv_pdf = (ImageView) findViewById(R.id.iv_pdf);
        iv_pdf.setOnClickListener(v -> showPage(pageIndex + 1));

        String pdfName = getIntent().getStringExtra("pdfName");
        RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint(BudUtil.fileUrl)
                .setErrorHandler(new ResultApiErrorHandler(this)).build();
        Imp_API imp_api = mAdapter.create(Imp_API.class);

        imp_api.postResource(BudUtil.getShareValue(this, BudUtil.USER_ID), pdfName,
                BudUtil.getShareValue(this, BudUtil.USER_GCM), new Callback<Response>() {
                    @Override
                    public void success(Response response, Response response2) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("resource_views", String.valueOf(error.getMessage()));
                    }
                });

        File file = new File(Environment.getExternalStorageDirectory(), pdfName + ".pdf");
        imp_api.getFile(pdfName)
                .map(response -> save(response, file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::open, error -> {
                    // API 오류는 ResultApiErrorHandler가 알린다.
                    if (!(error instanceof RetrofitError)) showOpenError(error);
                });
    }

    private static File save(Response response, File file) {
        try (InputStream in = response.getBody().in(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            throw Exceptions.propagate(e);
        }
    }

    private void open(File file) {
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            showPage(0);
        } catch (IOException | RuntimeException e) {
            showOpenError(e);
        }
    }

    private void showOpenError(Throwable error) {
        Log.e("Act_PdfView", "PDF open failed", error);
        Toast.makeText(this, "PDF 파일을 열 수 없습니다.", Toast.LENGTH_SHORT).show();
    }

    private void showPage(int index) {
        if (renderer != null && index < renderer.getPageCount()) {
            pageIndex = index;
            getCurrentPage(renderer.openPage(index));
        }
    }

    // 보여줄 페이지를 그려 화면에 띄운다.
    @Override
    public void getCurrentPage(PdfRenderer.Page mpage) {
        Bitmap bitmap = Bitmap.createBitmap(mpage.getWidth(), mpage.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        mpage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        mpage.close();
        iv_pdf.setImageBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderer != null) renderer.close();
    }
}
