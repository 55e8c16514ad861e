package com.valmerel.tango;

import android.widget.EditText;

import com.valmerel.tango.util.BudUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CodeCertificationTest extends AppRun {

    private Act_CodeCertification send(String code) {
        Act_CodeCertification activity = Robolectric.setupActivity(Act_CodeCertification.class);
        ((EditText) activity.findViewById(R.id.et_input)).setText(code);
        activity.findViewById(R.id.bt_send).performClick();
        return activity;
    }

    @Test
    public void emptyCodeShowsAlertWhoseOkClosesTheScreen() {
        Act_CodeCertification activity = send("  ");
        assertEquals(activity.getString(R.string.EmpyCode), dialogMessage());
        clickOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void knownCodeIsKeptAndOpensHome() {
        Act_CodeCertification activity = send("dong2018");
        waitFor(activity::isFinishing);
        assertEquals("dong2018", BudUtil.getShareValue(activity, BudUtil.USER_ID));
        assertEquals("#c91310", BudUtil.getShareValue(activity, BudUtil.USER_COLOR));
        assertEquals(Act_Home.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unknownCodeShowsNotCodeAndKeepsNothing() {
        Act_CodeCertification activity = send("nosuch");
        waitFor(() -> dialogMessage() != null);
        assertEquals(activity.getString(R.string.notCode), dialogMessage());
        assertEquals("", BudUtil.getShareValue(activity, BudUtil.USER_ID));
        assertTrue(!activity.isFinishing());
    }
}
