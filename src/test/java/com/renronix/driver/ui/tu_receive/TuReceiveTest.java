/*
 * Robolectric tests for a site's TU receiving screen. It lists plates with their TUs and box
 * counts, each row with a tick box, and confirm is enabled only while a row is ticked. shown
 * flattens the visible texts of a view tree into one "|"-joined string without the tick boxes, so
 * a whole list can be compared at once. Two screens opened on the same data let one screen's ticks
 * go stale, which brings out the partial and the failed answers.
 */
package com.renronix.driver.ui.tu_receive;

import com.renronix.driver.AppTestCase;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class TuReceiveTest extends AppTestCase {

    /**
     * The full list for site 1001 is plate 京A12345 with three TUs, then 沪B67890 with TU10006; each
     * count is total over checked boxes, as the header reads, e.g. 8/6.
     */
    private static final String ALL = "京A12345|TU号|TU10001|箱数(总/验)|12/12|TU号|TU10002|箱数(总/验)|8/6|"
            + "TU号|TU10003|箱数(总/验)|4/4|沪B67890|TU号|TU10006|箱数(总/验)|6/6|";

    /** Opened as MainAct opens it, with the list loaded. */
    private static TuReceiveAct open() {
        Hawk.put("USER_PHONE", "13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuReceiveAct.class)
                .putExtra("SiteName", "朝阳门店").putExtra("SiteNo", "1001").putExtra("CarNo", "京A12345");
        TuReceiveAct act = Robolectric.buildActivity(TuReceiveAct.class, intent).setup().get();
        // TU10006 is the last plate's TU, so once it shows the whole list is bound.
        await(() -> shown(act.recycTu).contains("TU10006"));
        return act;
    }

    /** The texts a view tree shows, each followed by '|', without the rows' tick boxes. */
    private static String shown(View v) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : all(v, TextView.class)) {
            // isShown leaves out hidden texts. CheckBox is a TextView too, so it is skipped on
            // purpose.
            sb.append(t.isShown() && !(t instanceof CheckBox) ? t.getText() + "|" : "");
        }
        return sb.toString();
    }

    /** Ticks the rows at these places, in list order. */
    private static void tick(TuReceiveAct act, int... rows) {
        // Places index the tick boxes in list order, so in ALL place 0 is TU10001 and place 3 is
        // TU10006.
        List<CheckBox> boxes = all(act.recycTu, CheckBox.class);
        for (int row : rows) {
            boxes.get(row).performClick();
        }
    }

    @Test
    public void ticksConfirmsAndReloads() {
        TuReceiveAct act = open();
        assertTrue(shown(act.recycTu), shown(act.recycTu).equals(ALL));
        assertFalse(act.btnCommit.isEnabled());
        tick(act, 0);
        assertTrue(act.btnCommit.isEnabled());
        // A second click unticks the row and disables confirm again.
        tick(act, 0);
        assertFalse(act.btnCommit.isEnabled());

        tick(act, 0, 3);
        act.btnCommit.performClick();
        // Success shows a dialog with the count and a confirm button; the list is not reloaded
        // until that button is pressed.
        await(() -> dialogs().equals("收货成功，共2个TU|确认|"));
        assertTrue(shown(act.recycTu).equals(ALL));
        // Text 1 of the dialog is its confirm button. Pressing it reloads the list, which drops
        // TU10001, TU10006 and with them plate 沪B67890.
        all(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).get(1).performClick();
        await(() -> !shown(act.recycTu).contains("TU10001"));
        assertTrue(shown(act.recycTu), shown(act.recycTu).equals(
                "京A12345|TU号|TU10002|箱数(总/验)|8/6|TU号|TU10003|箱数(总/验)|4/4|"));
        assertFalse(act.btnCommit.isEnabled());
    }

    @Test
    public void confirmWhereSomeOrNoneCouldBeReceived() {
        TuReceiveAct some = open();
        // stale receives TU10001 first, so some's ticks on TU10001 and TU10002 are then only
        // partly receivable.
        TuReceiveAct stale = open();
        tick(stale, 0);
        stale.btnCommit.performClick();
        await(() -> dialogs().startsWith("收货成功，共1个TU|"));

        // data "2": a toast names what was not received, and the list reloads at once.
        tick(some, 0, 1);
        some.btnCommit.performClick();
        awaitToast("已收货1个TU，1个TU无法收货：TU10001");
        await(() -> !shown(some.recycTu).contains("TU10002"));
        assertTrue(shown(some.recycTu), shown(some.recycTu).startsWith("京A12345|TU号|TU10003|"));

        // data "0": a toast, and the list is kept.
        tick(stale, 1);
        // stale still has TU10001 ticked and adds TU10002, which some has since received, so
        // neither can be received.
        stale.btnCommit.performClick();
        awaitToast("收货失败，2个TU无法收货：TU10001,TU10002");
        assertTrue(shown(stale.recycTu).equals(ALL));
    }

    @Test
    @Config(qualifiers = "h220dp")
    public void aTickedRowScrolledAwayAndBackStaysTicked() {
        // Site 1002 has more plates than a 220dp screen holds, so rows leave the screen and are
        // drawn anew when scrolled back.
        Hawk.put("USER_PHONE", "13800000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TuReceiveAct.class)
                .putExtra("SiteName", "建国门店").putExtra("SiteNo", "1002");
        TuReceiveAct act = Robolectric.buildActivity(TuReceiveAct.class, intent).setup().get();
        await(() -> shown(act.recycTu).startsWith("粤C24680|TU号|TU30001|"));
        tick(act, 0);
        // One plate fits: down to the fifth and back, and TU30001's row is drawn anew.
        act.recycTu.scrollBy(0, 2000);
        await(() -> shown(act.recycTu).startsWith("津C11223|"));
        act.recycTu.scrollBy(0, -2000);
        await(() -> shown(act.recycTu).startsWith("粤C24680|TU号|TU30001|"));
        // The redrawn first row still shows its tick, and confirm is still enabled.
        assertTrue(all(act.recycTu, CheckBox.class).get(0).isChecked());
        assertTrue(act.btnCommit.isEnabled());
    }
}
