/*
 * Gives scan-success feedback for an activity: one short beep from a lazily created tone
 * generator, plus a vibration. Both methods synchronize on the instance, so a beep cannot run
 * while close releases the generator, and a beep after close creates a new one.
 */
package com.renronix.lib.common;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * 扫码成功的提示音和震动
 */
public class BeepManager {

    private final Activity activity;
    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 响一声并震动200毫秒；设备不支持时静默跳过
     */
    @SuppressWarnings("deprecation")
    public synchronized void playBeepSoundAndVibrate() {
        try {
            if (toneGenerator == null) {
                // Created on the first beep and reused afterwards; 80 is on ToneGenerator's 0–100
                // volume scale.
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200L);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}
