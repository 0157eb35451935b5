/*
 * Tests CommonWebViewAct, the web page opened from the workbench scan row, its JavaScript bridge
 * calls, and CommonScanCodeAct, the scanner it starts. Page calls are made through the object the
 * AgentWebView registers under BRIDGE_NAME, and what goes back to the page is read from the
 * shadow's last evaluated script or last loaded URL. Codes are fed to the scanner with
 * QRCodeView.deliverDecodedCode, and handBack passes the finished scanner's result to the page,
 * since the two activities are built separately. onSiteWifi puts each test on site 1001's Wi-Fi
 * with camera permission and a stored phone.
 */
package com.renronix.driver.ui.common;

import com.renronix.driver.AppTestCase;
import com.renronix.driver.R;
import com.renronix.driver.entity.comm.CookieInfo;
import com.renronix.driver.entity.eventbus.TabbarStateEvent;
import com.renronix.driver.ui.MainAct;
import com.renronix.driver.ui.scan.ScanResultAct;
import com.renronix.lib.wumartlib.widgets.AgentWebView;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanPageTest extends AppTestCase {

    /**
     * The page URL without a query; the scan row adds retailer, system type, site and user.
     */
    private static final String PAGE = "http://scan.driver-portal.example/wmDriverScan/detail";

    /** On the Wi-Fi of site 1001 (192.168.10.0/24), signed in, camera allowed. */
    @Before
    public void onSiteWifi() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted so the scanner can open its camera view.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 192 | 168 << 8 | 10 << 16 | 23 << 24;
        dhcp.gateway = 192 | 168 << 8 | 10 << 16 | 1 << 24;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        Hawk.put("USER_PHONE", "13800000001");
    }

    @Test
    public void scanRowOpensThePageWithCookiesAndAScannedCodeGoesBackToIt() {
        // The entries keyed "null" and "" are stored beside sid, yet CookieManager returns only
        // sid=abc for the URL.
        Hawk.put("COOKIE_KEY", Arrays.asList(cookie("sid", "abc"), cookie("null", "x"), cookie("", "y")));
        MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
        main.findViewById(R.id.rl_scan).performClick();
        // started() passes over any other screens started before the page.
        Intent open = started(main, CommonWebViewAct.class);
        CommonWebViewAct page = Robolectric.buildActivity(CommonWebViewAct.class, open).setup().get();
        // siteNo comes from the Wi-Fi lookup and userNo from the stored phone.
        String url = PAGE + "?retailerNo=renronix&sysType=3&siteNo=1001&userNo=13800000001";
        AgentWebView web = webOf(page);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("sid=abc", CookieManager.getInstance().getCookie(url));

        // scanType 1 without a URL: the code itself goes back as a query
        bridge(web).call("scanOpen", "{\"data\":{\"scanType\":1}}");
        Intent scan = started(page, CommonScanCodeAct.class);
        CommonScanCodeAct scanAct = Robolectric.buildActivity(CommonScanCodeAct.class, scan).setup().get();
        // deliverDecodedCode returns true when the scanner accepts the code.
        assertTrue(((QRCodeView) scanAct.findViewById(R.id.common_zbarview)).deliverDecodedCode("6901234567892"));
        handBack(page, scan, scanAct);
        // The code goes back to the page as the argument of scanQuery.
        assertEquals("scanQuery(\"6901234567892\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void scanWithResultUrlShowsItThenReturnsTheCodesThePageKept() {
        CommonWebViewAct page = open();
        AgentWebView web = webOf(page);
        // scanType 2 with a URL: each code is shown on that URL inside the scanner before anything
        // goes back.
        bridge(web).call("scanOpen", "{\"data\":{\"scanType\":2,\"url\":\"http://scan.driver-portal.example/result\"}}");
        Intent scan = started(page, CommonScanCodeAct.class);
        CommonScanCodeAct scanAct = Robolectric.buildActivity(CommonScanCodeAct.class, scan).setup().get();
        AgentWebView result = scanAct.findViewById(R.id.common_web_view);
        QRCodeView camera = scanAct.findViewById(R.id.common_zbarview);

        assertTrue(camera.deliverDecodedCode("A1"));
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("http://scan.driver-portal.example/result?&currentUserName=13800000001&ip=192.168.10.23&barCode=A1",
                shadowOf(result).getLastLoadedUrl());
        // alertBackScan keeps the code it sends and hides the result view so scanning can go on.
        bridge(result).call("alertBackScan", "{\"data\":\"A1\"}");
        assertEquals(View.GONE, result.getVisibility());

        EditText typed = scanAct.findViewById(R.id.ct_merch_code);
        typed.setText("B2");
        // A typed code finished with the Done action loads the result URL the same way as a
        // scanned one.
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(shadowOf(result).getLastLoadedUrl().endsWith("&barCode=B2"));
        // nothing the page sends as "undefined" is kept
        bridge(result).call("closeScan", "{\"data\":\"undefined\"}");
        handBack(page, scan, scanAct);
        // Only the code kept earlier goes back, as the argument of scanResultList.
        assertEquals("scanResultList(\"A1\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void pageBridgeMethods() {
        CommonWebViewAct page = open();
        AgentWebView web = webOf(page);
        AgentWebView.JsBridge bridge = bridge(web);
        // Registered on the shared default bus to capture the TabbarStateEvent the bridge posts.
        TabbarListener tabbar = new TabbarListener();
        EventBus.getDefault().register(tabbar);
        // Type 2 is posted, and the named callback is run with an empty string.
        bridge.call("tabbarState", "{\"data\":{\"type\":2},\"_callback\":\"onTab\"}");
        assertEquals(2, tabbar.last.getType());
        assertEquals("onTab(\"\")", shadowOf(web).getLastEvaluatedJavascript());
        tabbar.last = null;
        // Data of "null" posts nothing at all.
        bridge.call("tabbarState", "{\"data\":\"null\",\"_callback\":\"onTab\"}");
        assertNull(tabbar.last);
        // Data that is not JSON still posts an event, with type 1.
        bridge.call("tabbarState", "{\"data\":\"not json\",\"_callback\":\"onTab\"}");
        assertEquals(1, tabbar.last.getType());
        // Unregistered because the default bus is shared by every test in the JVM.
        EventBus.getDefault().unregister(tabbar);

        // pushToRegulat starts ScanResultAct; building it checks that it sets up from that intent.
        bridge.call("pushToRegulat", "{}");
        Intent result = shadowOf(page).getNextStartedActivity();
        assertEquals(ScanResultAct.class.getName(), result.getComponent().getClassName());
        Robolectric.buildActivity(ScanResultAct.class, result).setup();

        // A second interface, registered under the name "android", carries the token, title and
        // close calls.
        CommonWebViewAct.WebPageJsInterface android =
                (CommonWebViewAct.WebPageJsInterface) shadowOf(web).getJavascriptInterface("android");
        // With no login_user stored the callback is loaded with no argument; once stored, the map
        // is passed as JSON.
        android.getToken("onToken");
        assertEquals("javascript:onToken()", shadowOf(web).getLastLoadedUrl());
        Hawk.put("login_user", java.util.Collections.singletonMap("phone", "13800000001"));
        android.getToken("onToken");
        assertEquals("javascript:onToken({\"phone\":\"13800000001\"})", shadowOf(web).getLastLoadedUrl());
        android.setWebTitle("扫描结果");
        // setWebTitle puts the title in the toolbar and makes it visible.
        assertEquals("扫描结果", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        assertTrue(page.findViewById(R.id.toolbar_title).isShown());
        android.goPreviousWindow();
        // goPreviousWindow finishes the page.
        assertTrue(page.isFinishing());
    }

    public static class TabbarListener {
        TabbarStateEvent last;

        @Subscribe
        public void on(TabbarStateEvent event) {
            last = event;
        }
    }

    private static CommonWebViewAct open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CommonWebViewAct.class).putExtra("tag_url", PAGE);
        return Robolectric.buildActivity(CommonWebViewAct.class, i).setup().get();
    }

    private static AgentWebView webOf(CommonWebViewAct page) {
        // The page puts its AgentWebView as the first child of the webview_fl container.
        return (AgentWebView) ((ViewGroup) page.findViewById(R.id.webview_fl)).getChildAt(0);
    }

    private static AgentWebView.JsBridge bridge(AgentWebView web) {
        // The bridge object the page registered under BRIDGE_NAME, called directly in place of
        // page script.
        return (AgentWebView.JsBridge) shadowOf(web).getJavascriptInterface(AgentWebView.BRIDGE_NAME);
    }

    /** The scan screen has finished: its result goes to the page that started it. */
    private static void handBack(Activity page, Intent scan, Activity scanAct) {
        // Only a finished scanner has a result to hand back.
        assertTrue(scanAct.isFinishing());
        ShadowActivity s = shadowOf(scanAct);
        // Delivered with the intent the page started the scanner with, so the page can match the
        // request.
        shadowOf(page).receiveResult(scan, s.getResultCode(), s.getResultIntent());
    }

    private static Intent started(Activity from, Class<?> screen) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        await(() -> {
            // Drains the started intents; any that are not the wanted screen are dropped, and
            // polling goes on until one matches.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // Never null here: await fails the test if no matching intent arrives within its time
        // limit.
        return found[0];
    }

    private static CookieInfo cookie(String key, String value) {
        CookieInfo c = new CookieInfo();
        c.setKey(key);
        c.setValue(value);
        c.setDomain("scan.driver-portal.example");
        return c;
    }
}
