/*
 * Lets the user enter an event code and checks it with the server before opening the home screen.
 * Pressing the send button runs checkCode. An empty entry shows a dialog that closes this screen.
 * Any other entry is sent through a Retrofit client built for Imp_API. On success the code is
 * stored as the user id and the event's color is stored too, then Act_Home starts and this screen
 * closes. On failure only a message is shown, so the user can try again.
 */
package com.valmerel.tango;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.EditText;

import com.valmerel.tango.util.BudUtil;
import com.valmerel.tango.util.Event_DAO;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 입력한 Event_ID 값의 유효성을 확인 합니다.
 */

public class Act_CodeCertification extends AppCompatActivity {
    Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_code_certification);

        // The action bar and the send button both take their color from BudUtil.BtnRoomcolor,
        // which must be a string that Color.parseColor accepts.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(BudUtil.BtnRoomcolor)));

        findViewById(R.id.bt_send).setBackgroundColor(Color.parseColor(BudUtil.BtnRoomcolor));
        findViewById(R.id.bt_send).setOnClickListener(v -> {  checkCode();  });

        // mContext is set after the listener is attached. This works because checkCode reads it
        // only on a click, which comes after onCreate returns.
        mContext = this;
    }

    // 전달받은 Event_id 체크 입력값이 유효한지 확인한다.
    private void checkCode() {
        //제출 버튼 클릭 후 입력된 값을 가져 온다.
        String inputText = ((EditText)findViewById(R.id.et_input)).getText().toString().trim();
        // 입력값이 없을시 실행된다.

        if(inputText.length() == 0){
            // The input was trimmed, so an entry of only spaces also counts as empty and closes
            // the screen.
            new AlertDialog.Builder(mContext)
                    .setMessage(getString(R.string.EmpyCode))
                    .setPositiveButton(getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                            }).show();
        }else{
            // A new adapter is built on every submission, with full logging of requests and
            // responses.
            RestAdapter mAdapter = new RestAdapter.Builder().setEndpoint("http://cf2-api.app.example:8000").setLogLevel(RestAdapter.LogLevel.FULL).build();
            Imp_API imp_api = mAdapter.create(Imp_API.class);

            //입력한  Event_ID를 이용하여 유효한지 체크를 한다.
            imp_api.getEventId(inputText, new Callback<Event_DAO>() {
                @Override
                public void success(Event_DAO event_dao, Response response) {
                    // 유효한 Event_ID의 경우 ShareREferences에 저장을 하고 Home화면으로 이동한다. 기존에 데이터가 존재하여도 덮어씌운다.
                    BudUtil.setShareValue(mContext, BudUtil.USER_ID, inputText);
                    // Both values overwrite any earlier ones. Act_Home reads the stored user id to
                    // build its event page address.
                    BudUtil.setShareValue(mContext, BudUtil.USER_COLOR, event_dao.color);
                    startActivity(new Intent(mContext, Act_Home.class));
                    // Finishing here removes code entry from the back stack, so Back from home
                    // does not return to it.
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    // 유효하지 않은 Event_ID의 경우 실행된다.
                    Log.e("aaa", error.getMessage());
                    // The screen stays open on failure and only the dialog is dismissed, so the
                    // user can correct the code and send it again.
                    new AlertDialog.Builder(mContext)
                            .setMessage(getString(R.string.notCode))
                            .setPositiveButton(getString(R.string.ok), (dialog, which) ->
                                    dialog.dismiss()).show();
                }
            });
        }
    }

}
