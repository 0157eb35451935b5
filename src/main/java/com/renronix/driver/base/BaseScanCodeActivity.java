/*
 * Base screen for QR scanning on the shared comm_scan layout. It finds the scanner view, a
 * checkable light toggle and a hint text, checks camera access in initData and registers itself as
 * the scanner's delegate. Lifecycle overrides call into the scanner view on resume, stop and
 * destroy; when the toggle is checked, a delayed runnable calls it again half a second after each
 * resume. A successful scan beeps and vibrates, then hands the text to the subclass's
 * scanQRCodeSuccess; a camera-open error shows a toast and closes the page.
 */
package com.renronix.driver.base;

import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.renronix.driver.R;
import com.renronix.lib.common.BeepManager;
import com.renronix.lib.common.CommonUtils;

/**
 * 扫码基类
 */
public abstract class BaseScanCodeActivity extends BaseActivity<PresenterView> implements QRCodeView.Delegate{

    protected QRCodeView mQRCodeView;
    protected AppCompatCheckedTextView zbarviewLight;
    protected TextView zbarviewHit;
    protected BeepManager beepManager;
    /**
     * Posted on the light toggle 500 ms after onResume while the toggle is checked, and removed in
     * onDestroy so it cannot run after teardown.
     */
    protected Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mQRCodeView != null) {
                mQRCodeView.h();
            }
        }
    };

    /**
     * 初始化布局
     *
     * @return
     */
    @Override
    public int loadLayoutId() {
        // Called from onCreate before setContentView, so the keep-screen-on flag is set from
        // creation and not only from onResume.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.comm_scan;
    }

    @Override
    public void initViews() {
        super.initViews();
        mQRCodeView = $(R.id.common_zbarview);
        zbarviewLight = $(R.id.common_zbarview_light);
        zbarviewHit = $(R.id.common_zbarview_hit);
    }

    @Override
    public void initData() {
        // Without camera access the page toasts and finishes before beepManager is created.
        // onCreate still goes on to bindListener and processLogic afterwards.
        if (!CommonUtils.isCameraCanUse()) {
            showFailToast("没有相机使用权限，请在‘权限管理’内设置！");
            finish();
            return;
        }
        beepManager = new BeepManager(this);
    }

    @Override
    protected void onResume() {
        // restartScan runs before super.onResume, which is where the base class sets isForeground
        // and keep-screen-on.
        restartScan();
        super.onResume();
        if (zbarviewLight != null && zbarviewLight.isChecked()) {
            zbarviewLight.postDelayed(mRunnable, 500);
        }
    }

    private void toggleLight() {
        if (zbarviewLight == null) {
            return;
        }
        // Calls the scanner view according to the current checked state, then flips that state
        // itself.
        if (zbarviewLight.isChecked()) {
            mQRCodeView.i();
        } else {
            mQRCodeView.h();
        }
        zbarviewLight.toggle();
    }

    protected void restartScan() {
        // Returns early when the layout has no scanner view.
        if (mQRCodeView == null) {
            return;
        }
        mQRCodeView.b(200);
        mQRCodeView.a();
    }

    @Override
    protected void onStop() {
        // The scanner view and beeper are released before super.onStop; beepManager is null if
        // initData ended early for lack of camera access.
        mQRCodeView.d();
        if (beepManager != null) {
            beepManager.close();
        }
        super.onStop();
    }

    @Override
    public void bindListener() {
        mQRCodeView.setDelegate(this);
        // Clicks on the light toggle go through this activity's onClick.
        bindClickListener(zbarviewLight);
    }

    @Override
    public void onClick(View v) {
        // The light toggle is handled here; other clicks take the base path, which hides the
        // keyboard and then calls onClick(View, int).
        if (v.getId() == R.id.common_zbarview_light) {
            toggleLight();
        } else {
            super.onClick(v);
        }
    }

    /**
     * 扫描二维码成功后
     **/
    @Override
    public void onScanQRCodeSuccess(String result) {
        beepManager.playBeepSoundAndVibrate();
        /** 扫码成功进行相应的操作，将扫码结果返回 **/
        scanQRCodeSuccess(result);
    }

    protected abstract void scanQRCodeSuccess(String result);

    @Override
    public void onScanQRCodeOpenCameraError() {
        showFailToast("不能打开相机！");
        finish();
    }

    @Override
    protected void onDestroy() {
        // The pending light runnable is removed before references are nulled and super.onDestroy
        // releases the base class's state.
        if (zbarviewLight != null) {
            zbarviewLight.removeCallbacks(mRunnable);
        }
        mRunnable = null;
        zbarviewLight = null;
        mQRCodeView.j();
        mQRCodeView = null;
        beepManager = null;
        super.onDestroy();
    }

    @Override
    public void initInject() {
    }
}
