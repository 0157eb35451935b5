/*
 * Exercises MainAct, the workbench, as it finds the driver's site either from the Wi-Fi DHCP
 * address or, without Wi-Fi, from the last known GPS location and a pick in LbsLocationAct, and
 * then opens rows with SiteNo, SiteName and CarNo extras. Network state is faked through the
 * shadow ConnectivityManager and WifiManager, location through the shadow LocationManager, and
 * permissions through the shadow application; the backend from AppTestCase answers the site and
 * plate lookups. signedIn stores USER_PHONE before each test so MainAct opens as signed in, and
 * logout is checked by which keys leave Hawk.
 */
package com.renronix.driver.ui;

import com.renronix.driver.AppTestCase;
import com.renronix.driver.R;
import com.renronix.driver.ui.lbs.LbsLocationAct;
import com.renronix.driver.util.NetworkUtils;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkbenchTest extends AppTestCase {

    /**
     * Robolectric's application for this test, shared by the wifi helper and the tests that reach
     * system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        // Runs before each test builds an activity, so MainAct starts as signed in.
        Hawk.put("USER_PHONE", "13800000001");
    }

    /** Wi-Fi with DHCP address and gateway a.b.c.d / a.b.c.1 (little-endian, as DhcpInfo holds them). */
    private void wifi(int a, int b, int c, int d, int gwA) {
        // An active, connected Wi-Fi network, which is what makes the site lookup use the DHCP
        // address.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI,
                        0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        // The first octet sits in the lowest byte: wifi(192, 168, 10, 23, 192) stores 23<<24 |
        // 10<<16 | 168<<8 | 192, which reads as 192.168.10.23.
        dhcp.ipAddress = d << 24 | c << 16 | b << 8 | a;
        dhcp.gateway = 1 << 24 | c << 16 | b << 8 | gwA;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    private static TextView toolbarSite(MainAct act) {
        // This toolbar view shows the site as its number followed by its name, and tapping it runs
        // the lookup again.
        return act.findViewById(R.id.toolbar_more);
    }

    private static String siteShown(MainAct act) {
        return toolbarSite(act).getText().toString();
    }

    @Test
    public void findsSiteByWifiFetchesPlateOpensRowAndLogsOut() {
        wifi(192, 168, 10, 23, 192);
        ActivityController<MainAct> ctl = Robolectric.buildActivity(MainAct.class).setup();
        MainAct act = ctl.get();
        // The lookup answers off the main thread; the text joins number 1001 and the name with
        // nothing between.
        await(() -> "1001朝阳门店".equals(siteShown(act)));
        // The first start also fetches the plate for the stored phone.
        await(() -> "京A12345".equals(Hawk.get("CarNo")));

        // The row may start its screen only after a network round trip, hence the await before
        // reading the started intent.
        act.findViewById(R.id.rl_order).performClick();
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals("1001", next.getStringExtra("SiteNo"));
        assertEquals("朝阳门店", next.getStringExtra("SiteName"));
        assertEquals("京A12345", next.getStringExtra("CarNo"));

        // Tapping the site in the toolbar finds it again, here at another store.
        wifi(192, 168, 20, 7, 192);
        toolbarSite(act).performClick();
        await(() -> "1002建国门店".equals(siteShown(act)));

        // Logout finishes the workbench and removes both the phone and the plate from Hawk.
        act.findViewById(R.id.login_out).performClick();
        assertTrue(act.isFinishing());
        assertFalse(Hawk.contains("USER_PHONE"));
        assertFalse(Hawk.contains("CarNo"));
    }

    @Test
    public void withoutWifiFindsSiteByLocationAndTheDriverPicksOne() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // No Wi-Fi is set up in this test, so only the enabled GPS provider with a last known
        // location and granted permissions lets the site be found.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9219);
        here.setLongitude(116.4436);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);

        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        // With a location, MainAct starts LbsLocationAct with the sites to choose from.
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent list = shadowOf(act).getNextStartedActivity();
        assertEquals(LbsLocationAct.class.getName(), list.getComponent().getClassName());

        // Built from the intent MainAct started, so the result handed back below matches that
        // request.
        LbsLocationAct lbs = Robolectric.buildActivity(LbsLocationAct.class, list).setup().get();
        RecyclerView rows = lbs.findViewById(R.id.recycler_site);
        // The backend offers two sites here; clicking the row at index 1 picks the second, 1002.
        assertEquals(2, rows.getAdapter().getItemCount());
        rows.getChildAt(1).performClick();
        assertTrue(lbs.isFinishing());
        // The two activities were built apart, so the picker's result code and intent are given to
        // MainAct by hand.
        shadowOf(act).receiveResult(list, shadowOf(lbs).getResultCode(), shadowOf(lbs).getResultIntent());

        // The pick is both shown in the toolbar and stored in Hawk as SiteNo.
        assertEquals("1002建国门店", siteShown(act));
        assertEquals("1002", Hawk.get("SiteNo"));

        // On mobile data (Wi-Fi's DHCP info all zeros) the backend finds no store for the address:
        // a row opens the picked one.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
        // With an all-zero DHCP address the site check finds no store, so the row carries the site
        // picked earlier.
        act.findViewById(R.id.rl_order).performClick();
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals("1002", next.getStringExtra("SiteNo"));
        assertEquals("建国门店", next.getStringExtra("SiteName"));
    }

    @Test
    public void aDeniedLocationIsAskedOnceAndUpdatesStopWhenTheScreenGoes() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainAct> ctl = Robolectric.buildActivity(MainAct.class).setup();
        MainAct act = ctl.get();
        // Setup asks for location, as the permissions were not granted in this test.
        ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // After a denial no second request is made: the last request is still the same object, and
        // a dialog explains instead.
        assertSame(asked, shadowOf(act).getLastRequestedPermission());
        assertTrue(dialogs().contains("无法获取地理位置"));

        // Granted, the location is listened to until the driver leaves without picking a site.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Fed the same request again, now granted, which registers exactly one location listener.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        // Leaving the screen through pause, stop and destroy must remove that listener.
        ctl.pause().stop().destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void siteCheckAndNetworkRules() {
        // An address outside the gateway's network gives no local address.
        wifi(10, 8, 1, 5, 192);
        assertNull(NetworkUtils.getLocalIp(app));

        // The site check falls back to the stored site when the backend can't be reached.
        wifi(192, 168, 10, 23, 192);
        // A stored site that differs from the one this Wi-Fi gives, so the fallback can be told
        // apart.
        Hawk.put("SiteNo", "2001");
        Hawk.put("SiteName", "浦东门店");
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        // Waits for the first lookup before the backend goes down, so only the later rl_tu check
        // meets an unreachable backend.
        await(() -> "1001朝阳门店".equals(siteShown(act)));
        backend.stop();
        act.findViewById(R.id.rl_tu).performClick();
        await(() -> shadowOf(act).peekNextStartedActivity() != null);
        // Both extras come from the values stored in Hawk above, not from the Wi-Fi lookup.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals("2001", next.getStringExtra("SiteNo"));
        assertEquals("浦东门店", next.getStringExtra("SiteName"));

        // Without a network a row opens nothing and says so.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the row starts nothing and the latest dialog carries the
        // no-network message.
        act.findViewById(R.id.rl_order).performClick();
        assertNull(shadowOf(act).getNextStartedActivity());
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects the dialog's views whose text contains the message.
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(found, "网络无法访问，请检查网络连接！", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(found.isEmpty());
    }
}
