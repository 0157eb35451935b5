/*
 * Finds TuRecordQueryAct's two input fields and query button in the given root view and assigns
 * them; unbind nulls them and is allowed only once.
 */
package com.renronix.driver.ui.tu_record;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renronix.driver.R;
import com.renronix.lib.widget.ClearEditText;

public class TuRecordQueryAct_ViewBinding implements Unbinder {
  private TuRecordQueryAct target;

  @UiThread
  public TuRecordQueryAct_ViewBinding(TuRecordQueryAct target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type.
    target.carNoCt = Utils.findRequiredViewAsType(source, R.id.ct_record_car, "field 'carNoCt'", ClearEditText.class);
    target.siteNoCt = Utils.findRequiredViewAsType(source, R.id.ct_record_site, "field 'siteNoCt'", ClearEditText.class);
    target.queryBtn = Utils.findRequiredViewAsType(source, R.id.btn_record_query, "field 'queryBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TuRecordQueryAct target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first makes a second unbind throw at the check above.
    this.target = null;

    target.carNoCt = null;
    target.siteNoCt = null;
    target.queryBtn = null;
  }
}
