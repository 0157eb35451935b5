/*
 * Binds a CarNoReceivedAct to its views: the constructor stores the RecyclerView with id
 * recycler_received_tu in the activity's mRecyclerView, and unbind clears that field and the kept
 * activity reference.
 */
package com.renronix.driver.ui.carno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renronix.driver.R;

public class CarNoReceivedAct_ViewBinding implements Unbinder {
  private CarNoReceivedAct target;

  @UiThread
  public CarNoReceivedAct_ViewBinding(CarNoReceivedAct target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_received_tu, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarNoReceivedAct target = this.target;
    // Calling unbind a second time finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
