/*
 * Looks up TuReceiveAct's TU list and commit button by id in the given root view and assigns them
 * to its fields, failing if either is missing or of the wrong type. unbind nulls both fields and
 * drops the target, so a second unbind throws IllegalStateException.
 */
package com.renronix.driver.ui.tu_receive;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renronix.driver.R;

public class TuReceiveAct_ViewBinding implements Unbinder {
  private TuReceiveAct target;

  @UiThread
  public TuReceiveAct_ViewBinding(TuReceiveAct target, View source) {
    this.target = target;

    target.recycTu = Utils.findRequiredViewAsType(source, R.id.recycler_car_tu, "field 'recycTu'", RecyclerView.class);
    target.btnCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btnCommit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TuReceiveAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any repeated unbind hit the check above.
    this.target = null;

    target.recycTu = null;
    target.btnCommit = null;
  }
}
