package com.renronix.driver.ui.asset;

import com.renronix.driver.AppTestCase;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AssetRecoveryTest extends AppTestCase {

    @Test
    public void listsWhatIsDueAndRecoversIt() {
        Hawk.put("USER_PHONE", "13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Router.build("com.renronix.driver.asset_recovery").with("SiteName", "朝阳门店").with("SiteNo", "1001")
                .with("CarNo", "京A12345").go(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        AssetRecoveryAct act = Robolectric.buildActivity(AssetRecoveryAct.class, started).setup().get();
        await(() -> texts(act.mRecyclerView).equals("box|2|"));
        assertTrue(shown(act).contains("资产回收|1001朝阳门店|"));
        assertTrue(act.commitBtn.isEnabled());

        act.commitBtn.performClick();
        awaitToast("已回收资产2件");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("该车辆在门店无待回收资产|"));
        assertEquals("", texts(act.mRecyclerView));
        assertFalse(act.commitBtn.isEnabled());
    }
}
