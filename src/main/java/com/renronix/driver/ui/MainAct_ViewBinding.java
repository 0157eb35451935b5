/*
 * Looks up six views of MainAct's layout by id when constructed and stores them in its fields,
 * then sets them all back to null on unbind. The constructor must run once the layout is in place,
 * because each lookup is required and fails when its id is missing from source.
 */
package com.renronix.driver.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renronix.driver.R;

public class MainAct_ViewBinding implements Unbinder {
  private MainAct target;

  @UiThread
  public MainAct_ViewBinding(MainAct target, View source) {
    this.target = target;

    target.orderRl = Utils.findRequiredViewAsType(source, R.id.rl_property, "field 'orderRl'", RelativeLayout.class);
    target.loginOut = Utils.findRequiredViewAsType(source, R.id.login_out, "field 'loginOut'", TextView.class);
    target.versionNameTv = Utils.findRequiredViewAsType(source, R.id.version_name_tv, "field 'versionNameTv'", TextView.class);
    target.scanRl = Utils.findRequiredViewAsType(source, R.id.rl_scan, "field 'scanRl'", RelativeLayout.class);
    target.searchRl = Utils.findRequiredViewAsType(source, R.id.rl_search, "field 'searchRl'", RelativeLayout.class);
    target.rejectedl = Utils.findRequiredViewAsType(source, R.id.rl_rejected, "field 'rejectedl'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainAct target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the reference before clearing the fields is what makes a repeated unbind take the
    // throw above.
    this.target = null;

    target.orderRl = null;
    target.loginOut = null;
    target.versionNameTv = null;
    target.scanRl = null;
    target.searchRl = null;
    target.rejectedl = null;
  }
}
