/*
 * Robolectric checks of app-wide behaviour: a connectivity broadcast with no active network must
 * produce a disconnection toast, and confirming a message dialog while the Hawk flag
 * FORM_HTTPCALLBACK is set must finish both open activities and store false in the flag. The
 * awaitToast and await helpers are inherited from AppTestCase.
 */
package com.renronix.driver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.orhanobut.hawk.Hawk;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.ui.LoginAct;
import com.renronix.driver.ui.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void lostNetworkIsToasted() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast; with the default network info still in
        // place, the test expects no toast yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        // With no active network, the next broadcast must produce the disconnection toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitToast("网络已断开，请重新检查网络");
    }

    @Test
    public void confirmingADialogFlaggedByTheHttpCallbackLogsOutOfEveryScreen() {
        BaseActivity login = Robolectric.buildActivity(LoginAct.class).setup().get();
        // Stored between the two builds, so MainAct is set up with a phone number present while
        // LoginAct was set up before it.
        Hawk.put("USER_PHONE", "13800000001");
        BaseActivity main = Robolectric.buildActivity(MainAct.class).setup().get();
        // Set before the dialog so that confirming it takes the logout path checked below.
        Hawk.put("FORM_HTTPCALLBACK", true);

        main.notifyDialog("登录已失效");
        ArrayList<View> ok = new ArrayList<>();
        // findViewsWithText matches contained text case-insensitively; the first match is taken as
        // the confirm button.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();
        await(() -> login.isFinishing() && main.isFinishing());
        // The default true makes this pass only if the key is present and set to false, not if it
        // was removed.
        assertFalse(Hawk.get("FORM_HTTPCALLBACK", true));
    }
}
