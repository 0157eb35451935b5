/*
 * Robolectric tests for the TU receipt record screens. The query screen, opened by route with a
 * site, fills its plate and site fields and enables query only while the site field has text. A
 * query either starts TuRecordListAct or shows a no-records dialog and stays. The list screen is
 * built from the started intent and shows the plate, a date range, a receipt count and rows
 * grouped by date.
 */
package com.renronix.driver.ui.tu_record;

import com.renronix.driver.AppTestCase;
import com.renronix.driver.R;

import android.app.Application;
import android.content.Intent;

import com.chenenyu.router.Router;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TuRecordTest extends AppTestCase {

    /** Opens the query screen by its route, as MainAct hands on a site. */
    private TuRecordQueryAct openQuery(String siteNo) {
        Application app = RuntimeEnvironment.getApplication();
        Router.build("com.renronix.driver.tu.record.query").with("SiteName", "朝阳门店")
                .with("SiteNo", siteNo).with("CarNo", "京A12345").go(app);
        // The intent started by Router is taken back from the application and built, so the
        // activity runs with the route's extras.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(TuRecordQueryAct.class, intent).setup().get();
    }

    @Test
    public void plateAndSiteListTheWeeksReceiptsByDate() {
        Hawk.put("CarNo", "京A12345");
        TuRecordQueryAct query = openQuery("1001");
        assertEquals("京A12345", query.carNoCt.getText().toString());
        assertEquals("1001", query.siteNoCt.getText().toString());
        // Emptying the site field disables query, and the field is refilled before the query is
        // pressed.
        assertTrue(query.queryBtn.isEnabled());
        query.siteNoCt.setText("");
        assertFalse(query.queryBtn.isEnabled());
        query.siteNoCt.setText("1001");

        query.queryBtn.performClick();
        // The list screen is started only once the query has been answered, so the test waits for
        // a started intent before taking it.
        await(() -> shadowOf(query).peekNextStartedActivity() != null);
        Intent next = shadowOf(query).getNextStartedActivity();
        assertEquals(TuRecordListAct.class.getName(), next.getComponent().getClassName());

        // The started intent carries the query on to the list screen, which loads its own rows.
        TuRecordListAct list = Robolectric.buildActivity(TuRecordListAct.class, next).setup().get();
        await(() -> list.recordRv.getChildCount() == 1);
        assertEquals("京A12345", list.carNoTv.getText().toString());
        assertEquals("收货TU数|1|", texts(list.recordSumSt));
        String row = texts(list.recordRv.getChildAt(0));
        // The date line is two ten-character dates joined by an em dash.
        assertTrue(list.dateTv.getText().toString().matches("[-0-9]{10}—[-0-9]{10}"));
        // one date group: TU10004, received at 1001 26 h ago
        assertTrue(row, row.matches("[-0-9]{10}\\|TU号\\|TU10004\\|箱数\\(总/验\\)\\|2/2\\|1001/朝阳门店\\|\\d\\d:\\d\\d\\|"));
    }

    @Test
    public void noReceiptsInTheWindowSaysSoAndStays() {
        // TU10005 was received at 1002 ten days ago: outside the seven days
        Hawk.put("CarNo", "京A12345");
        TuRecordQueryAct query = openQuery("1002");
        // With no receipts in the window, a dialog says so and no next activity is started.
        query.queryBtn.performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("没有查询到收货记录"));
        assertNull(shadowOf(query).getNextStartedActivity());
    }
}
