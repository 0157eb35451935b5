/*
 * Finds TuRecordListAct's list, plate, date and count views in the given root view and stores them
 * in its fields; unbind clears those fields again and may run only once.
 */
package com.renronix.driver.ui.tu_record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renronix.driver.R;
import com.renronix.driver.widgets.StockTextView;

public class TuRecordListAct_ViewBinding implements Unbinder {
  private TuRecordListAct target;

  @UiThread
  public TuRecordListAct_ViewBinding(TuRecordListAct target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.recordRv = Utils.findRequiredViewAsType(source, R.id.rv_record_list, "field 'recordRv'", RecyclerView.class);
    target.carNoTv = Utils.findRequiredViewAsType(source, R.id.tv_record_carno, "field 'carNoTv'", TextView.class);
    target.dateTv = Utils.findRequiredViewAsType(source, R.id.tv_record_date, "field 'dateTv'", TextView.class);
    target.recordSumSt = Utils.findRequiredViewAsType(source, R.id.st_record_ordernum, "field 'recordSumSt'", StockTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TuRecordListAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the check above and throw.
    this.target = null;

    target.recordRv = null;
    target.carNoTv = null;
    target.dateTv = null;
    target.recordSumSt = null;
  }
}
