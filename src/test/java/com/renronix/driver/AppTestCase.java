package com.renronix.driver;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.StubBackend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: each test gets a fresh stand-in backend as the JVM's HTTP proxy, and waits on the
 * main looper for the answers that arrive off it.
 */
public abstract class AppTestCase {

    protected StubBackend backend;

    @Before
    public void startBackend() throws IOException {
        backend = StubBackend.start().useAsProxy();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for a toast with that text. */
    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts of the shown TextViews of a view tree, each followed by '|'. */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : all(v, TextView.class)) {
            sb.append(t.isShown() ? t.getText() + "|" : "");
        }
        return sb.toString();
    }

    /** The texts an activity shows. */
    protected static String shown(Activity act) {
        return texts(act.getWindow().getDecorView());
    }

    /** The texts of the dialogs now showing. */
    protected static String dialogs() {
        StringBuilder sb = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            sb.append(d.isShowing() ? texts(d.getWindow().getDecorView()) : "");
        }
        return sb.toString();
    }

    /** The views of that type in a view tree, in drawing order. */
    protected static <T> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }
}
