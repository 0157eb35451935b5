/*
 * Connects the receiving screen's four view fields to their views by layout id when bound, and
 * clears those fields again on unbind.
 */
package com.renronix.driver.ui.carno;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renronix.driver.R;
import com.renronix.driver.widgets.StockTextView;

public class CarNoReceivingAct_ViewBinding implements Unbinder {
  private CarNoReceivingAct target;

  @UiThread
  public CarNoReceivingAct_ViewBinding(CarNoReceivingAct target, View source) {
    this.target = target;

    // Each lookup is required: a missing view, or one of the wrong type, fails here with the
    // quoted field name instead of leaving a null field behind.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_receicing_tu, "field 'mRecyclerView'", RecyclerView.class);
    target.receiveOrgTv = Utils.findRequiredViewAsType(source, R.id.text_receiving_receiveOrg, "field 'receiveOrgTv'", TextView.class);
    target.orderSumSt = Utils.findRequiredViewAsType(source, R.id.text_receiving_order_sum, "field 'orderSumSt'", StockTextView.class);
    target.commitBtn = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'commitBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarNoReceivingAct target = this.target;
    // A second unbind throws, because the first one nulls target before clearing the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.receiveOrgTv = null;
    target.orderSumSt = null;
    target.commitBtn = null;
  }
}
