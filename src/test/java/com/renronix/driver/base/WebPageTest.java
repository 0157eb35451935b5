/*
 * Drives BaseWebViewActivity through Robolectric with intents carrying tag_url, tag_title, tag_bar
 * and tag_portrait extras, then checks what the shadow WebView loaded, the toolbar title, the
 * requested orientation and the cookies CookieManager holds. Cookies reach the screen through Hawk
 * under COOKIE_KEY as a list of CookieInfo, so each test stores them before open builds the
 * activity. Page events are fired by hand through the shadow's WebViewClient and WebChromeClient,
 * and the back and close buttons are checked against the shadow's go-back flag.
 */
package com.renronix.driver.base;

import com.renronix.driver.AppTestCase;
import com.renronix.driver.R;
import com.renronix.driver.entity.comm.CookieInfo;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest extends AppTestCase {

    /**
     * Used both as the loaded URL and as the CookieManager lookup key; its host is the domain that
     * cookie() gives every entry.
     */
    private static final String HELP = "http://h5.driver-portal.example/help";

    @Test
    public void opensThePageWithItsTitleAndRotationAndWalksItsHistory() {
        // Stored before open, because the assertions right after setup expect the screen to have
        // already read them.
        Hawk.put("COOKIE_KEY", Arrays.asList(cookie("sid", "abc")));
        BaseWebViewActivity act = open(new Intent().putExtra("tag_url", HELP).putExtra("tag_title", "帮助")
                .putExtra("tag_bar", true).putExtra("tag_portrait", false));
        ShadowWebView web = shadowOf(act.mWebView);
        assertEquals(HELP, web.getLastLoadedUrl());
        assertEquals("帮助", title(act));
        // tag_portrait false gives SCREEN_ORIENTATION_SENSOR; the second test leaves the extra out
        // and gets PORTRAIT.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, act.getRequestedOrientation());
        // with the bar shown no cookies are set
        assertNull(CookieManager.getInstance().getCookie(HELP));

        // Making history available is what turns onPageFinished into showing the close button, and
        // back into goBack instead of finishing.
        web.setCanGoBack(true);
        web.getWebViewClient().onPageFinished(act.mWebView, HELP);
        assertEquals(View.VISIBLE, act.mClose.getVisibility());
        // With history, back calls goBack once and the screen stays open; only close finishes it.
        act.mBack.performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(act.isFinishing());
        act.mClose.performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void withoutTitleOrBarThePageTitleShowsAndCookiesAreSetForTheUrl() {
        Hawk.put("COOKIE_KEY", Arrays.asList(cookie("sid", "abc")));
        BaseWebViewActivity act = open(new Intent().putExtra("tag_url", HELP).putExtra("tag_bar", false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());
        // With tag_bar false the stored entry is written as key=value for the URL's host.
        assertEquals("sid=abc", CookieManager.getInstance().getCookie(HELP));
        shadowOf(act.mWebView).getWebChromeClient().onReceivedTitle(act.mWebView, "页面标题");
        assertEquals("页面标题", title(act));

        // no history: the page finished loading shows no close button, back closes the screen
        shadowOf(act.mWebView).getWebViewClient().onPageFinished(act.mWebView, HELP);
        assertEquals(View.GONE, act.mClose.getVisibility());
        act.mBack.performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void luopanPageCarriesTheCookiesInItsUrlAndClosesOnceLoaded() {
        Hawk.put("COOKIE_KEY", Arrays.asList(cookie("sid", "abc"), cookie("uid", "7")));
        String url = "http://luopan.driver-portal.example/report";
        BaseWebViewActivity act = open(new Intent().putExtra("tag_url", url));
        // On this host the cookies go into the query in list order, joined by '&': sid=abc then
        // uid=7 gives "?sid=abc&uid=7".
        assertEquals(url + "?sid=abc&uid=7", shadowOf(act.mWebView).getLastLoadedUrl());
        assertFalse(act.isFinishing());
        // On this host the screen finishes as soon as its page finishes loading.
        shadowOf(act.mWebView).getWebViewClient().onPageFinished(act.mWebView, url);
        assertTrue(act.isFinishing());
    }

    private static BaseWebViewActivity open(Intent extras) {
        // Sets the target class on the caller's intent, so its extras are kept; setup runs create,
        // start and resume.
        Intent i = extras.setClass(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class);
        return Robolectric.buildActivity(BaseWebViewActivity.class, i).setup().get();
    }

    private static String title(BaseWebViewActivity act) {
        return ((TextView) act.findViewById(R.id.toolbar_title)).getText().toString();
    }

    private static CookieInfo cookie(String key, String value) {
        CookieInfo c = new CookieInfo();
        c.setKey(key);
        c.setValue(value);
        // The domain matches HELP's host, so a cookie written for HELP can be read back with
        // getCookie(HELP).
        c.setDomain("h5.driver-portal.example");
        return c;
    }
}
