/*
 * Covers LoginAct's SMS sign-in against the backend. Typing a phone number enables the code
 * button; its click sends a code that the backend collects in its outbox, and the same code is
 * kept in Hawk under LoginAct.CHECK_CODE, which is what the sign-in button compares the typed code
 * with. A phone stored under LoginAct.USER_PHONE skips the form and starts MainAct at once.
 */
package com.renronix.driver.ui;

import com.renronix.driver.AppTestCase;

import android.content.Intent;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestCase {

    private LoginAct open() {
        return Robolectric.buildActivity(LoginAct.class).setup().get();
    }

    @Test
    public void codeFromTheGatewaySignsIn() {
        LoginAct act = open();
        act.loginPhone.setText("13800000001");
        assertTrue(act.msgBtn.isEnabled());
        // Sign-in stays disabled until a code has been typed as well.
        assertFalse(act.loginBtn.isEnabled());

        act.msgBtn.performClick();
        assertTrue(act.msgBtn.isCounting());
        assertFalse(act.msgBtn.isEnabled());
        // The message is sent off the main thread, so the looper is run until the backend has
        // received it.
        await(() -> !backend.outbox().isEmpty());
        String sms = backend.outbox().get(0);
        String code = Hawk.get(LoginAct.CHECK_CODE);
        // The message must begin with the phone and contain the stored code; on failure the
        // message itself is printed.
        assertTrue(sms, sms.startsWith("13800000001") && sms.contains(code));

        act.loginAuthCode.setText(code);
        assertTrue(act.loginBtn.isEnabled());
        act.loginBtn.performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(MainAct.class.getName(), next.getComponent().getClassName());
        assertTrue(act.isFinishing());
        assertEquals("13800000001", Hawk.get(LoginAct.USER_PHONE));
    }

    @Test
    public void wrongOrMissingCodeIsRefused() {
        LoginAct act = open();
        act.loginPhone.setText("13800000001");
        act.loginAuthCode.setText("1234");
        // No code has been stored yet, so the first click is refused with the prompt to fetch one
        // again.
        act.loginBtn.performClick();
        assertEquals("请重新获取验证码", ShadowToast.getTextOfLatestToast());

        // With a stored code that differs from the typed "1234", the refusal becomes the
        // wrong-code toast.
        Hawk.put(LoginAct.CHECK_CODE, "5678");
        act.loginBtn.performClick();
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }

    @Test
    public void storedPhoneOpensTheWorkbenchAtOnce() {
        // Stored before the activity is built, so the check during setup finds it.
        Hawk.put(LoginAct.USER_PHONE, "13800000001");
        LoginAct act = open();
        assertEquals(MainAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
