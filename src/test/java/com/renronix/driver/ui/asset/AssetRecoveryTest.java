/*
 * Opens AssetRecoveryAct the way the workbench does, through the Router path with site and plate
 * extras, and checks the list of assets due for the plate, the recover button, and the plate
 * prompt shown when the plate is empty. The Router call records a started intent on the
 * application, so open takes that intent and builds the activity from it.
 */
package com.renronix.driver.ui.asset;

import com.renronix.driver.AppTestCase;
import com.renronix.driver.R;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssetRecoveryTest extends AppTestCase {

    /** Opens the screen the way the workbench's 资产 row does. */
    private static AssetRecoveryAct open(String carNo) {
        Hawk.put("USER_PHONE", "13800000001");
        Application app = RuntimeEnvironment.getApplication();
        // Started from the application, the intent lands in its shadow and is read back on the
        // next line.
        Router.build("com.renronix.driver.asset_recovery").with("SiteName", "朝阳门店").with("SiteNo", "1001")
                .with("CarNo", carNo).go(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(AssetRecoveryAct.class, started).setup().get();
    }

    @Test
    public void listsWhatIsDueAndRecoversIt() {
        AssetRecoveryAct act = open("京A12345");
        // The rows read as asset name then count; the list arrives after a backend call.
        await(() -> texts(act.mRecyclerView).equals("box|2|"));
        assertTrue(shown(act).contains("资产回收|1001朝阳门店|"));
        assertTrue(act.commitBtn.isEnabled());

        // Recovery answers with a count toast, then the list is fetched again: empty, with a
        // dialog, and the button disabled.
        act.commitBtn.performClick();
        awaitToast("已回收资产2件");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("该车辆在门店无待回收资产|"));
        assertEquals("", texts(act.mRecyclerView));
        assertFalse(act.commitBtn.isEnabled());
    }

    @Test
    public void asksThePlateOnAFirstVisit() {
        // An empty plate makes setup show the plate prompt instead of loading the list.
        AssetRecoveryAct act = open("");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogs(), dialog.isShowing() && dialogs().contains("请输入车牌号|"));
        ((EditText) dialog.findViewById(R.id.txt_phone)).setText("京A12345");
        // The positive button stores the typed plate in Hawk, closes the dialog and loads the list
        // for that plate.
        dialog.findViewById(R.id.btn_phone_pos).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("京A12345", Hawk.get("CarNo"));
        await(() -> texts(act.mRecyclerView).equals("box|2|"));
        assertTrue(act.commitBtn.isEnabled());
    }
}
