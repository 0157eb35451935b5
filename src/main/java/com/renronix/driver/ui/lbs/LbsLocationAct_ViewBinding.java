/*
 * Binds LbsLocationAct's recycSite field to the RecyclerView with id recycler_site when it is
 * constructed, and clears that field again in unbind. The constructor must run before the activity
 * uses recycSite. findRequiredViewAsType throws if the view is missing or has the wrong type.
 */
package com.renronix.driver.ui.lbs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renronix.driver.R;

public class LbsLocationAct_ViewBinding implements Unbinder {

  private LbsLocationAct target;

  @UiThread
  public LbsLocationAct_ViewBinding(LbsLocationAct target,
      View source) {
    this.target = target;

    target.recycSite = Utils.findRequiredViewAsType(source,
        R.id.recycler_site, "field 'recycSite'", RecyclerView.class);
  }

  @Override

  @CallSuper
  public void unbind() {
    LbsLocationAct target = this.target;
    // A second call finds target already null and throws, because the first call cleared it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recycSite = null;
  }
}
