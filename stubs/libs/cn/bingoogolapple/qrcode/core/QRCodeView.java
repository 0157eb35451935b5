// Stand-in for the camera scanning library's QRCodeView (cn.bingoogolapple.qrcode.core). The
// camera is a device: this view keeps the camera/spot/light state the screens drive through the
// library's obfuscated members, and the device side hands a decoded code in through
// deliverDecodedCode, which reaches the Delegate as the camera library would deliver it.
package cn.bingoogolapple.qrcode.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class QRCodeView extends FrameLayout {

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable spotStarter = this::e;
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private boolean flashlightOn;

    public QRCodeView(Context context) {
        super(context);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the camera; without the camera permission it cannot, and the delegate hears so. */
    public void a() {
        if (cameraOpen) {
            return;
        }
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraOpen = true;
    }

    /** Starts spotting after the delay in milliseconds. */
    public void b(int delay) {
        handler.removeCallbacks(spotStarter);
        handler.postDelayed(spotStarter, delay);
    }

    /** Stops spotting and closes the camera, and its light with it. */
    public void d() {
        f();
        flashlightOn = false;
        cameraOpen = false;
    }

    /** Starts spotting: the next decoded code goes to the delegate. */
    public void e() {
        spotting = true;
    }

    /** Stops spotting. */
    public void f() {
        handler.removeCallbacks(spotStarter);
        spotting = false;
    }

    /** Opens the flashlight (needs the open camera). */
    public void h() {
        flashlightOn = cameraOpen;
    }

    /** Closes the flashlight. */
    public void i() {
        flashlightOn = false;
    }

    /** Releases the view: camera closed, delegate dropped. */
    public void j() {
        d();
        delegate = null;
    }

    /**
     * Device side: the camera decoded a code. It reaches the delegate only while the camera is
     * open and spotting; spotting then stops until the screen restarts it. Returns whether it did.
     */
    public boolean deliverDecodedCode(String code) {
        if (!cameraOpen || !spotting || delegate == null) {
            return false;
        }
        spotting = false;
        delegate.onScanQRCodeSuccess(code);
        return true;
    }
}
