package com.valmerel.tango;

import android.os.Bundle;

import com.valmerel.tango.util.WakeUpScreen;

/**
 * 투표 화면: 공지 화면과 같이 웹 페이지를 보여주고, 열려 있는 동안 화면을 켜 둔다.
 */
public class Act_Voting extends Act_CallNotifications {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new WakeUpScreen().acquire(this);
    }

    @Override
    protected String page() {
        return "/voting/";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WakeUpScreen.release();
    }
}
