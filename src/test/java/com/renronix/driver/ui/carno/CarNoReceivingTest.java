/*
 * Checks CarNoReceivingAct, which lists a plate's TUs grouped by DC for a site and confirms them
 * in one call, and CarNoReceivedAct, which shows them once received. The backend keeps state
 * between calls within a test, so a TU received through TuReceiveAct is missing for a later
 * confirm here, and the data field of the confirm answer picks the outcome: a toast and the
 * received screen, a dialog with the list asked again, or a toast naming the TUs that could not be
 * received. All tests run on a 900dp-high screen.
 */
package com.renronix.driver.ui.carno;

import com.renronix.driver.AppTestCase;
import com.renronix.driver.R;
import com.renronix.driver.entity.CarGoEntity;
import com.renronix.driver.ui.tu_receive.TuReceiveAct;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class CarNoReceivingTest extends AppTestCase {

    /** Opened as MainAct opens it: site extras and the stored plate, if any. */
    private static <T extends Activity> T open(Class<T> screen) {
        Hawk.put("USER_PHONE", "13800000001");
        // CarNo defaults to "" when none is stored, which is the case that brings up the plate
        // prompt.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("SiteName", "朝阳门店")
                .putExtra("SiteNo", "1001").putExtra("CarNo", Hawk.get("CarNo", ""));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static CarNoReceivingAct openWithList() {
        // Stored before open so the list loads at once; crate|5| is the last row text to appear.
        Hawk.put("CarNo", "京A12345");
        CarNoReceivingAct act = open(CarNoReceivingAct.class);
        await(() -> shown(act).contains("crate|5|"));
        return act;
    }

    @Test
    public void listsThePlatesTusByDcThenShowsThemReceived() {
        CarNoReceivingAct act = openWithList();
        // One string of every shown text, each ended by '|', in drawing order.
        String s = shown(act);
        // TU10003 carries assets, so its row shows them instead of its number.
        assertTrue(s, s.contains("京A12345|1001朝阳门店|收货门店：|1001/朝阳门店|TU数|3|DC01|TU号|TU10001|箱数(总/验)|12/12|"
                + "box|3|crate|5|DC02|TU号|TU10002|箱数(总/验)|8/6|确认收货|"));
        // TU10006 is listed on TuReceiveAct but is not among this plate's TUs.
        assertFalse(s, s.contains("TU10006"));

        act.commitBtn.performClick();
        // The toast counts all three TUs; the screen finishes and starts the received screen.
        awaitToast("收货成功，共3个TU");
        assertTrue(act.isFinishing());
        // Built from the intent the receiving screen started, which carries the plate and site.
        CarNoReceivedAct done = Robolectric.buildActivity(CarNoReceivedAct.class,
                shadowOf(act).getNextStartedActivity()).setup().get();
        await(() -> shown(done).contains("DC02"));
        // Here the box column shows only the total (12, not 12/12), and TU10003 appears with its
        // number as well as its assets.
        assertTrue(shown(done), shown(done).contains("京A12345|1001朝阳门店|DC01|TU号|TU10001|箱数(总/验)|12|"
                + "TU号|TU10003|箱数(总/验)|4|box|3|crate|5|DC02|TU号|TU10002|箱数(总/验)|8|"));
    }

    @Test
    public void asksThePlateWhenNoneIsStored() {
        CarNoReceivingAct act = open(CarNoReceivingAct.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogs(), dialog.isShowing() && dialogs().contains("请输入车牌号|"));
        View ok = dialog.findViewById(R.id.btn_phone_pos);

        // Confirming with an empty field only toasts; the dialog stays open.
        ok.performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.txt_phone)).setText("京A12345");
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertEquals("京A12345", Hawk.get("CarNo"));
        await(() -> shown(act).contains("TU10002"));
        // The entered plate also appears in the toolbar after the back label.
        assertTrue(shown(act), shown(act).contains("返回|京A12345|"));
        // The entered plate goes on with the confirmation to the received screen.
        act.commitBtn.performClick();
        awaitToast("收货成功，共3个TU");
        // The plate typed in the dialog, not the empty extra, is passed to the received screen.
        assertEquals("京A12345", shadowOf(act).getNextStartedActivity().getStringExtra("CarNo"));
    }

    @Test
    public void confirmWhereSomeOrNoneCouldBeReceived() {
        // Both screens load the same list before TuReceiveAct changes what the backend holds.
        CarNoReceivingAct some = openWithList();
        CarNoReceivingAct none = openWithList();
        // TU10002 is received by TU number meanwhile.
        TuReceiveAct byTu = open(TuReceiveAct.class);
        await(() -> shown(byTu).contains("TU10006"));
        // The boxes follow the list order, so index 1 ticks TU10002.
        all(byTu.getWindow().getDecorView(), CheckBox.class).get(1).performClick(); // TU10001, TU10002, ...
        byTu.findViewById(R.id.btn_commit).performClick();
        // Waits for the TU-number receipt to finish before either screen confirms.
        await(() -> dialogs().contains("收货成功，共1个TU|"));

        // data "2": a dialog (no toast), and the list is asked again: nothing is left.
        some.commitBtn.performClick();
        await(() -> dialogs().contains("该车辆在门店无待收数据|"));
        assertFalse(shown(some), shown(some).contains("TU10001"));
        // No toast has appeared in this test, which shows that this outcome uses only the dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(some).getNextStartedActivity());
        assertFalse(some.isFinishing());

        // data "0": a toast, and the screen stays.
        none.commitBtn.performClick();
        // The toast names every TU that could not be received, in the order the backend returns
        // them.
        awaitToast("收货失败，3个TU无法收货：TU10001,TU10003,TU10002");
        assertNull(shadowOf(none).getNextStartedActivity());
        assertFalse(none.isFinishing());
    }

    @Test
    public void afterAPartialReceiptThePlatesOtherTusAreListed() {
        // A different plate and site, and no CarNo extra, so the plate is read from Hawk.
        Hawk.put("CarNo", "粤C24680");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarNoReceivingAct.class)
                .putExtra("SiteName", "建国门店").putExtra("SiteNo", "1002");
        CarNoReceivingAct act = Robolectric.buildActivity(CarNoReceivingAct.class, intent).setup().get();
        await(() -> shown(act).contains("TU数|2|"));
        // TU30002 is held at the backend: data "2", and the list is asked again for the plate.
        act.commitBtn.performClick();
        // A partial receipt: the dialog gives both counts and the reloaded list keeps only the
        // held TU.
        await(() -> dialogs().contains("已收货1个TU，1个TU无法收货：TU30002|") && shown(act).contains("TU数|1|"));
        assertTrue(shown(act), shown(act).contains("|DC04|TU号|TU30002|") && !shown(act).contains("TU30001"));
        // The button stays enabled so the remaining TU can be confirmed later.
        assertTrue(act.commitBtn.isEnabled());
    }

    @Test
    public void refusedConfirmShowsTheBackendsResult() {
        CarNoReceivingAct act = openWithList();
        // Blanked after the list has loaded, so only the confirm call goes out with an empty site.
        act.siteNo = ""; // the site is lost: the backend answers code -1
        act.commitBtn.performClick();
        awaitToast("没有要收货的TU");
        assertNull(shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void aDcRecordKeepsItsTusAndTickInAParcel() {
        CarNoReceivingAct act = openWithList();
        // The first DC group, holding TU10001 first.
        CarGoEntity dc = act.carGoList.get(0);
        dc.setChecked(true);
        // as the list travels in an Intent's extras
        Parcel parcel = Parcel.obtain();
        // Written, rewound to position 0 and read back through CREATOR; without the rewind the
        // read would start at the end of the data.
        dc.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CarGoEntity back = CarGoEntity.CREATOR.createFromParcel(parcel);
        assertTrue(back.isChecked());
        assertEquals("TU10001", back.getItems().get(0).getTuNo());
        // The nested TU list must come back whole, not just its first item.
        assertEquals(dc.getItems().size(), back.getItems().size());
    }
}
