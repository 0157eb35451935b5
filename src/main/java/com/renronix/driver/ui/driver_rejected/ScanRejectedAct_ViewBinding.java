/*
 * Connects the activity's four view fields to the views in its inflated layout by their ids. Each
 * lookup is required, so a missing id or a wrong view type fails as soon as the binding is made.
 * unbind clears those fields and the stored target, and calling it a second time throws.
 */
package com.renronix.driver.ui.driver_rejected;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renronix.driver.R;
import com.renronix.lib.widget.ClearEditText;

public class ScanRejectedAct_ViewBinding implements Unbinder {
  private ScanRejectedAct target;

  @UiThread
  public ScanRejectedAct_ViewBinding(ScanRejectedAct target, View source) {
    this.target = target;

    target.merchCodeCT = Utils.findRequiredViewAsType(source, R.id.ct_merch_code, "field 'merchCodeCT'", ClearEditText.class);
    target.oderRecyc = Utils.findRequiredViewAsType(source, R.id.id_oders_recyc, "field 'oderRecyc'", RecyclerView.class);
    target.btnCommit = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'btnCommit'", TextView.class);
    target.tvInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'tvInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanRejectedAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before its fields, so a repeated unbind call fails at the
    // null check above.
    this.target = null;

    target.merchCodeCT = null;
    target.oderRecyc = null;
    target.btnCommit = null;
    target.tvInfo = null;
  }
}
