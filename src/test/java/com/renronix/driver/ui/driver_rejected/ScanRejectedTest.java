/*
 * Robolectric tests for the returns-scanning screen. Each test opens ScanRejectedAct through its
 * router route with a site and a plate, then feeds order codes either through the scanner view's
 * decode call or by typing into the code field. It then checks the toasts, dialogs and list rows
 * that result. rows lays the list out at a fixed size and reads each child as "number boxes status
 * [删除]", so one list equality checks a whole screen state. Confirm is pressed through btnCommit,
 * and the posted state is read from tvInfo, the rows and the button.
 */
package com.renronix.driver.ui.driver_rejected;

import com.renronix.driver.AppTestCase;
import com.renronix.driver.R;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.chenenyu.router.Router;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanRejectedTest extends AppTestCase {

    /** Opens the screen the way MainAct does, the driver signed in with his plate stored. */
    private ScanRejectedAct open(boolean camera) {
        // Camera permission is granted on the application shadow before the activity is built;
        // without it the screen toasts and finishes, as withoutTheCameraTheScreenCloses checks.
        Application app = RuntimeEnvironment.getApplication();
        if (camera) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // The phone and plate are put in Hawk as a signed-in driver would have them, and the same
        // plate also goes along as an extra.
        Hawk.put("USER_PHONE", "13800000001");
        Hawk.put("CarNo", "京A12345");
        // The intent comes from the route rather than being built by hand, so the route string has
        // to resolve to this screen; the intent is then taken back from the application shadow.
        Router.build("com.renronix.driver.driver_yejected").with("SiteName", "朝阳门店")
                .with("SiteNo", "1001").with("CarNo", "京A12345").go(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup() takes the activity through create, start and resume to visible, so the screen is
        // fully shown before any code is fed.
        return Robolectric.buildActivity(ScanRejectedAct.class, intent).setup().get();
    }

    private static void scan(ScanRejectedAct act, String code) {
        // The main looper's clock is moved 300 ms ahead first, which runs tasks posted with up to
        // that delay before the code is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The boolean from deliverDecodedCode must be true, so a refused delivery fails here
        // rather than later as a missing row.
        assertTrue(((QRCodeView) act.findViewById(R.id.common_zbarview)).deliverDecodedCode(code));
    }

    /** Keys the code in one character at a time, then the keyboard's Done. */
    private static void type(ScanRejectedAct act, String code) {
        // Appending one character at a time gives the field one change per character, as keying
        // would, unlike a single setText.
        for (char c : code.toCharArray()) {
            act.merchCodeCT.append(String.valueOf(c));
        }
        // Done through onEditorAction is what submits a typed code; on an empty field the same
        // call gives the empty-code toast.
        act.merchCodeCT.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The rows on screen: number, boxes, status, and "删除" while the delete button shows. */
    private static List<String> rows(ScanRejectedAct act) {
        // Pending main-thread work runs first so the adapter's newest data is bound before the
        // list is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView creates its child rows only during measure and layout, so it is laid out
        // at 1080 by 1600 pixels; rows below that height would not be read.
        act.oderRecyc.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        act.oderRecyc.layout(0, 0, 1080, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < act.oderRecyc.getChildCount(); i++) {
            View row = act.oderRecyc.getChildAt(i);
            // A pending order with three boxes reads "R1001001 3 待退货 删除"; once it is posted the
            // delete button is gone and it reads "R1001001 3 已过账".
            rows.add(text(row, R.id.tv_reject_no) + " " + text(row, R.id.tv_reject_boxNo) + " "
                    + text(row, R.id.tv_reject_status)
                    + (row.findViewById(R.id.btnDelete).getVisibility() == View.VISIBLE ? " 删除" : ""));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Whether a showing dialog of the screen reads msg. */
    private static boolean dialogSays(String msg) {
        // Both sides are wrapped in "|" so msg has to match a whole entry. For example
        // "收货成功，共2个TU|确认|" becomes "|收货成功，共2个TU|确认|", which contains "|确认|" but not "|确|".
        return ("|" + dialogs()).contains("|" + msg + "|");
    }

    private static void dismissDialogs() {
        // Every shown dialog is dismissed so an old message cannot satisfy the next dialogSays.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    @Test
    public void scannedOrderIsConfirmedAndThenLooksPosted() {
        ScanRejectedAct act = open(true);
        assertEquals("1001朝阳门店", ((TextView) act.findViewById(R.id.toolbar_more)).getText().toString());
        scan(act, "R1001001");
        awaitToast("添加退货单成功");
        // While pending, the row shows its delete button and confirm appears; tvInfo stays hidden
        // until a confirm succeeds.
        assertEquals(Arrays.asList("R1001001 3 待退货 删除"), rows(act));
        assertEquals(View.VISIBLE, act.btnCommit.getVisibility());
        assertEquals(View.GONE, act.tvInfo.getVisibility());

        act.btnCommit.performClick();
        // The button is already disabled right after the click, before any answer arrives.
        assertFalse(act.btnCommit.isEnabled());
        await(() -> act.tvInfo.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("R1001001 3 已过账"), rows(act));
        assertEquals(View.GONE, act.btnCommit.getVisibility());

        // Typing the now-posted number again brings the already-posted dialog instead of a second
        // row, and the list and the hidden confirm stay as they were.
        type(act, "R1001001");
        await(() -> dialogSays("该订单已过账"));
        assertEquals(Arrays.asList("R1001001 3 已过账"), rows(act));
        assertEquals(View.GONE, act.btnCommit.getVisibility());
    }

    @Test
    public void anOrderIsLookedUpAndListedOnce() throws InterruptedException {
        ScanRejectedAct act = open(true);
        type(act, "R1001003");
        await(() -> dialogSays("该订单已过期"));
        dismissDialogs();
        // A scanner that types sends the code at once after the old text: only the new code counts.
        act.merchCodeCT.append("R1001001");
        await(() -> act.btnCommit.getVisibility() == View.VISIBLE);
        // The main looper is drained over about half a second of real time. A late answer from any
        // second lookup would replace the latest toast before it is checked.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("添加退货单成功", ShadowToast.getTextOfLatestToast());
        // The field is emptied after a successful add.
        assertEquals("", act.merchCodeCT.getText().toString());

        // Scanning a listed order again is refused with the already-exists toast, and the single
        // row is kept.
        scan(act, "R1001001");
        awaitToast("该退单已经存在");
        assertEquals(Arrays.asList("R1001001 3 待退货 删除"), rows(act));
    }

    @Test
    public void aRefusedRepeatKeepsTheRowsAndConfirmPostsWhatIsShown() {
        ScanRejectedAct act = open(true);
        scan(act, "R1001001");
        awaitToast("添加退货单成功");
        // Scanned and typed codes are mixed, and each added order goes below the ones before it.
        scan(act, "R1001004");
        await(() -> rows(act).size() == 2);
        type(act, "R1001005");
        await(() -> rows(act).size() == 3);
        scan(act, "R1001001");
        awaitToast("该退单已经存在");
        // Earlier rows stay on top.
        assertEquals(Arrays.asList("R1001001 3 待退货 删除", "R1001004 5 待退货 删除", "R1001005 2 待退货 删除"), rows(act));

        // Child 1 is the R1001004 row, as rows(act) has just laid the list out. Only that row
        // goes, and confirm then posts the two that are left.
        act.oderRecyc.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        assertEquals(Arrays.asList("R1001001 3 待退货 删除", "R1001005 2 待退货 删除"), rows(act));
        act.btnCommit.performClick();
        await(() -> act.tvInfo.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("R1001001 3 已过账", "R1001005 2 已过账"), rows(act));
    }

    @Test
    public void aRefusedConfirmKeepsTheRowsToSendAgain() {
        ScanRejectedAct act = open(true);
        scan(act, "R1001001");
        awaitToast("添加退货单成功");
        scan(act, "R1001006");
        await(() -> rows(act).size() == 2);
        // R1001006 is held at the backend, which refuses the confirm.
        act.btnCommit.performClick();
        // Enabled again means the answer has come back. The toast names the held order, and both
        // rows stay pending with delete shown, ready to send again.
        await(() -> act.btnCommit.isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("退货单R1001006暂不能过账"));
        assertEquals(Arrays.asList("R1001001 3 待退货 删除", "R1001006 4 待退货 删除"), rows(act));

        // Once the held row is removed, the retry posts R1001001 alone.
        act.oderRecyc.getChildAt(1).findViewById(R.id.btnDelete).performClick();
        act.btnCommit.performClick();
        await(() -> act.tvInfo.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("R1001001 3 已过账"), rows(act));
    }

    @Test
    public void scanningGoesOnAfterAPostedOrExpiredOrder() {
        ScanRejectedAct act = open(true);
        // Posted and expired orders each bring up a dialog; once it is dismissed the scanner goes
        // on and the next valid code is still added.
        scan(act, "R1001002");
        await(() -> dialogSays("该订单已过账"));
        dismissDialogs();
        scan(act, "R1001003");
        await(() -> dialogSays("该订单已过期"));
        dismissDialogs();
        scan(act, "R1001001");
        awaitToast("添加退货单成功");
        assertEquals(Arrays.asList("R1001001 3 待退货 删除"), rows(act));
    }

    @Test
    public void onlyPendingOrdersOfTheSiteAreListed() {
        ScanRejectedAct act = open(true);
        // Done on an empty field is refused at once with a toast.
        act.merchCodeCT.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("退单号不能为空,请重新输入", ShadowToast.getTextOfLatestToast());

        type(act, "R1001002");
        await(() -> dialogSays("该订单已过账"));
        // A refused typed code stays in the field, so it is cleared by hand before the next code
        // is typed.
        assertEquals("R1001002", act.merchCodeCT.getText().toString());
        dismissDialogs();
        act.merchCodeCT.setText("");
        type(act, "R1001003");
        await(() -> dialogSays("该订单已过期"));
        dismissDialogs();
        // R1002001 is not an order of site 1001 and is refused with a no-such-order dialog; after
        // a scan the field stays empty.
        scan(act, "R1002001");
        await(() -> dialogSays("门店无此订单"));
        assertEquals("", act.merchCodeCT.getText().toString());

        assertEquals(Arrays.asList(), rows(act));
        assertEquals(View.GONE, act.btnCommit.getVisibility());
    }

    @Test
    public void deletingTheLastRowHidesConfirmAndFreesTheOrder() {
        ScanRejectedAct act = open(true);
        type(act, "R1001001");
        awaitToast("添加退货单成功");
        // rows(act) is called only for its layout, so that child 0 exists to be clicked.
        rows(act);
        act.oderRecyc.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        assertEquals(Arrays.asList(), rows(act));
        assertEquals(View.GONE, act.btnCommit.getVisibility());

        // With the toasts reset, the success toast checked next can only come from the second add.
        ShadowToast.reset();
        scan(act, "R1001001");
        awaitToast("添加退货单成功");
        assertEquals(Arrays.asList("R1001001 3 待退货 删除"), rows(act));
    }

    @Test
    public void anOrderPostedMeanwhileComesBackFailed() {
        // Two screens hold the same order and the first posts it. The second confirm then comes
        // back failed for that row: a dialog names it, its row reads 失败 with no delete button, and
        // confirm is hidden as it is after a post.
        ScanRejectedAct first = open(true);
        type(first, "R1001001");
        awaitToast("添加退货单成功");
        ScanRejectedAct second = open(true);
        type(second, "R1001001");
        // Confirm showing on the second screen means its add has finished.
        await(() -> second.btnCommit.getVisibility() == View.VISIBLE);

        first.btnCommit.performClick();
        await(() -> first.tvInfo.getVisibility() == View.VISIBLE);
        second.btnCommit.performClick();
        await(() -> second.tvInfo.getVisibility() == View.VISIBLE);
        assertTrue(dialogSays("退货单R1001001过账失败"));
        assertEquals(Arrays.asList("R1001001 3 失败"), rows(second));
        assertEquals(View.GONE, second.btnCommit.getVisibility());
    }

    @Test
    public void lightFollowsTheToggle() throws Exception {
        ScanRejectedAct act = open(true);
        View light = act.findViewById(R.id.common_zbarview_light);
        // Each click on the light view flips the scanner's flashlight state.
        light.performClick();
        assertTrue(flashlight(act));
        light.performClick();
        assertFalse(flashlight(act));
    }

    private static boolean flashlight(ScanRejectedAct act) throws Exception {
        // The flashlight state is read by reflection from QRCodeView's flashlightOn field;
        // setAccessible lets it be read from outside that class.
        java.lang.reflect.Field f = QRCodeView.class.getDeclaredField("flashlightOn");
        f.setAccessible(true);
        return f.getBoolean(act.findViewById(R.id.common_zbarview));
    }

    @Test
    public void withoutTheCameraTheScreenCloses() {
        // Without CAMERA granted, the screen toasts that it cannot open the camera and finishes
        // during setup.
        ScanRejectedAct act = open(false);
        assertEquals("不能打开相机！", ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());
    }
}
