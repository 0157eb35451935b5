/*
 * Scanning activity on top of the agent web view, combining a QR camera view, a light toggle and a
 * beep on each decoded result. initData exits the activity if the camera cannot be used. Scanning
 * restarts in onResume, the beeper closes in onStop and the scanner is released in onDestroy. Each
 * successful scan beeps and is then handed to the subclass's scanQRCodeSuccess.
 */
package com.renronix.driver.baseweb;

import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.renronix.driver.R;
import com.renronix.lib.common.BeepManager;
import com.renronix.lib.common.CommonUtils;

public abstract class BaseAgentScanCodeAct extends BaseAgentWebViewActivity
        implements QRCodeView.Delegate {

    protected QRCodeView mQRCodeView;

    protected AppCompatCheckedTextView zbarviewLight;
    protected TextView zbarviewHit;

    protected BeepManager beepManager;

    /**
     * Posted 500 ms after onResume when the light box is checked, and removed in onDestroy before
     * being nulled.
     */
    protected Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mQRCodeView != null) {
                mQRCodeView.h();
            }
        }
    };

    @Override
    public int loadLayoutId() {
        // 扫码时保持屏幕常亮
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        return R.layout.act_base_agent_webview_scan;
    }

    @Override
    public void initViews() {
        super.initViews();
        mQRCodeView = (QRCodeView) $(R.id.common_zbarview);
        zbarviewLight = (AppCompatCheckedTextView) $(R.id.common_zbarview_light);
        zbarviewHit = (TextView) $(R.id.common_zbarview_hit);
    }

    @Override
    public void initData() {
        super.initData();
        // Without a usable camera the activity finishes before beepManager is created and before
        // the progress bar setting.
        if (!CommonUtils.isCameraCanUse()) {
            showFailToast("没有相机使用权限，请在‘权限管理’内设置！");
            finish();
            return;
        }
        beepManager = new BeepManager(this);
        // 不显示进度
        mWebView.isShowProgressBar(false);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume.
        restartScan();
        super.onResume();
        // A checked light box causes h() to be called through mRunnable 500 ms later.
        if (zbarviewLight != null && zbarviewLight.isChecked()) {
            zbarviewLight.postDelayed(mRunnable, 500L);
        }
    }

    private void toggleLight() {
        if (zbarviewLight == null) return;
        // Checked calls i() and unchecked calls h(), then toggle flips the box, so after h() the
        // box is checked, matching the onResume check.
        if (zbarviewLight.isChecked()) {
            mQRCodeView.i();
        } else {
            mQRCodeView.h();
        }
        zbarviewLight.toggle();
    }

    protected void stopSpot() {
        if (mQRCodeView == null) return;
        mQRCodeView.f();
    }

    protected void startSpot() {
        if (mQRCodeView == null) return;
        mQRCodeView.e();
    }

    protected void restartScan() {
        if (mQRCodeView == null) return;
        mQRCodeView.e();
        mQRCodeView.a();
    }

    @Override
    protected void onStop() {
        mQRCodeView.d();
        if (beepManager != null) {
            // beepManager exists only once initData got past the camera check.
            beepManager.close();
        }
        super.onStop();
    }

    @Override
    public void bindListener() {
        super.bindListener();
        // This activity receives both decoded results and camera-open errors.
        mQRCodeView.setDelegate(this);
        bindClickListener(zbarviewLight);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_zbarview_light) {
            toggleLight();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Beeps first, then passes the raw result text to the subclass.
        beepManager.playBeepSoundAndVibrate();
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
        if (zbarviewLight != null) {
            // Pending runnable is removed before the references are dropped.
            zbarviewLight.removeCallbacks(mRunnable);
        }
        mRunnable = null;
        zbarviewLight = null;
        mQRCodeView.j();
        mQRCodeView = null;
        beepManager = null;
        super.onDestroy();
    }

}
