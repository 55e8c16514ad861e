/*
 * Retrofit error handler that shows the server's status code and message in a toast, or a fixed
 * failure text when the error body can't be read, and then returns the error unchanged.
 */
package com.valmerel.tango;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class ResultApiErrorHandler implements ErrorHandler {
    private Context mContext;

    public ResultApiErrorHandler (Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {

        try {
            // getBodyAs can throw a RuntimeException when there is no usable body; the outer catch
            // then shows the fallback text.
            ResultAPI_Error errorResponse = (ResultAPI_Error) cause.getBodyAs(ResultAPI_Error.class);
            // Posting to the main looper lets the toast show even when Retrofit calls this off the
            // UI thread.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(() -> {
                try {
                    Toast.makeText(mContext, "statusCode:" + errorResponse.statusCode + "message:" + errorResponse.message, Toast.LENGTH_SHORT).show();
                }catch (NullPointerException e) {
                    Toast.makeText(mContext, "서버연결 실패", Toast.LENGTH_SHORT).show();
                }
            }, 0);
        }catch (RuntimeException e){
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(() -> {
                Toast.makeText(mContext, "서버연결 실패", Toast.LENGTH_SHORT).show();
            }, 0);
        }
        // Returning cause unchanged passes the original RetrofitError on to the caller's failure
        // callback.
        return cause;
    }
}
