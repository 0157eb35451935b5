/*
 * Robolectric tests for the tasks screen reached by the search route. It shows the plate as its
 * title, lists not-posted waybills by delivery group on the first tab, and lists posted receipts
 * and returns with their counts on the second. With no plate in Hawk it first asks for one in a
 * dialog: cancel closes the screen, and confirm stores the plate and loads its list. One test
 * receives the plate's TUs through CarNoReceivingAct and checks that the first tab, selected
 * again, reloads empty. The h1200dp qualifier makes the screen tall enough for every checked row
 * to be laid out.
 */
package com.renronix.driver.ui.search;

import com.renronix.driver.AppTestCase;
import com.renronix.driver.R;
import com.renronix.driver.ui.carno.CarNoReceivingAct;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.chenenyu.router.Router;
import com.orhanobut.hawk.Hawk;
import com.renronix.lib.widget.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class SearchMainTest extends AppTestCase {

    /** Opens the tasks screen by its route with MainAct's extras. */
    private SearchMainAct open() {
        Application app = RuntimeEnvironment.getApplication();
        // The plate extra is read from Hawk with an empty default, so a test that stores no plate
        // opens the screen with an empty plate and gets the plate dialog.
        Router.build("com.renronix.driver.search").with("SiteName", "朝阳门店")
                .with("SiteNo", "1001").with("CarNo", Hawk.get("CarNo", "")).go(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(SearchMainAct.class, intent).setup().get();
    }

    private static String title(SearchMainAct act) {
        return ((TextView) act.findViewById(R.id.toolbar_title)).getText().toString();
    }

    @Test
    public void storedPlateShowsNotPostedThenPostedTabs() {
        Hawk.put("CarNo", "京A12345");
        SearchMainAct act = open();
        assertEquals("京A12345", title(act));
        View notPosted = act.findViewById(R.id.comm_no_post_rcyview);
        // Waiting for DC02 means both delivery groups are bound; texts then gives every shown text
        // of the list joined by "|".
        await(() -> texts(notPosted).contains("DC02"));
        String rows = texts(notPosted);
        // DC01 comes first and holds TU10001 and TU10003, and TU10003's row adds box and crate
        // counts. TU10004 is not listed because it has already been received.
        assertTrue(rows, rows.startsWith("DC01|") && rows.contains("|运单号|TU10001|未交接点数|1001|未交接箱数|12|配送时间|")
                && rows.contains("|运单号|TU10003|未交接点数|1001|未交接箱数|4|box|3|crate|5|DC02|")
                && rows.contains("|运单号|TU10002|") && !rows.contains("TU10004"));

        ((TabLayout) act.findViewById(R.id.common_tab_layout)).getTabAt(1).select();
        View posted = act.findViewById(R.id.rv_record_list);
        await(() -> texts(posted).contains("退货过账"));
        // The second tab's headers count one receipt posting and one return posting.
        assertEquals("收货过账|1|", texts(act.findViewById(R.id.st_record_ordernum)));
        assertEquals("退货过账|1|", texts(act.findViewById(R.id.st_record_num)));
        // TU10004 (26 h ago, boxes shown instead of its number) and return R1001002; TU10005 is 10 days old
        assertTrue(texts(posted), texts(posted).matches("收货过账\\|box\\|2\\|1001/朝阳门店\\|[-0-9]{10} \\d\\d:\\d\\d\\|"
                + "退货过账\\|单号\\|R1001002\\|退包单\\|2\\|1001/朝阳门店\\|[-0-9]{10} \\d\\d:\\d\\d\\|"));

        // Meanwhile the plate's TUs are received: back on the first tab, none is left listed.
        Intent receive = new Intent(RuntimeEnvironment.getApplication(), CarNoReceivingAct.class)
                .putExtra("SiteName", "朝阳门店").putExtra("SiteNo", "1001");
        // Receiving from a second screen changes what the first tab will load next.
        CarNoReceivingAct receiving = Robolectric.buildActivity(CarNoReceivingAct.class, receive).setup().get();
        await(() -> receiving.findViewById(R.id.btn_commit).isEnabled());
        receiving.findViewById(R.id.btn_commit).performClick();
        // The count of 3 matches TU10001, TU10002 and TU10003, the plate's listed waybills.
        awaitToast("收货成功，共3个TU");
        ((TabLayout) act.findViewById(R.id.common_tab_layout)).getTabAt(0).select();
        // Selecting tab 0 again loads it anew; with nothing left, the no-pending dialog shows and
        // the list is empty.
        await(() -> dialogs().contains("该车辆无待过账单据|"));
        assertEquals("", texts(notPosted));
    }

    @Test
    public void withoutPlateTheDialogAsksAndLoadsIt() {
        SearchMainAct act = open();
        // No plate is stored, so the plate dialog is showing right after setup: a prompt, an empty
        // input, cancel and confirm.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请输入车牌号||取消|确定|", texts(dialog.getWindow().getDecorView()));
        // Confirm with an empty input leaves the dialog open.
        dialog.findViewById(R.id.btn_phone_pos).performClick();
        assertTrue(dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.txt_phone)).setText("沪B67890");
        dialog.findViewById(R.id.btn_phone_pos).performClick();
        assertFalse(dialog.isShowing());
        // The entered plate becomes the title and is saved under CarNo. Its list then loads as a
        // single DC02 group ending in TU10006.
        assertEquals("沪B67890", title(act));
        assertEquals("沪B67890", Hawk.get("CarNo"));
        View notPosted = act.findViewById(R.id.comm_no_post_rcyview);
        await(() -> texts(notPosted).startsWith("DC02|配送时间|"));
        assertTrue(texts(notPosted).endsWith("|运单号|TU10006|未交接点数|1001|未交接箱数|6|"));
    }

    @Test
    public void cancellingThePlateDialogClosesTheScreen() {
        SearchMainAct act = open();
        // btn_phone_neg is the cancel button, and pressing it finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_phone_neg).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void aTabWhoseViewWasMadeAgainStillLoadsWithItsScreen() {
        SearchMainAct act = open();
        FragmentManager fm = act.getSupportFragmentManager();
        // Fragment 0 is the not-posted tab.
        NotPostFragment tab = (NotPostFragment) fm.getFragments().get(0);
        // as a pager drops a page's view and makes it again
        fm.beginTransaction().detach(tab).commitNow();
        fm.beginTransaction().attach(tab).commitNow();
        // The load is called directly with a plate that has nothing pending. A LoadingDialog shows
        // at once and the no-pending dialog follows, so the fragment still reaches its screen
        // after its view was made again.
        tab.loadNotPostList("京Z00000", "1001");
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        await(() -> dialogs().contains("该车辆无待过账单据"));
    }
}
