/*
 * Connects LoginAct's four view fields to views found by id inside a source view, and clears them
 * again on unbind.
 */
package com.renronix.driver.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renronix.driver.R;
import com.renronix.driver.widgets.LCountTimeView;
import com.renronix.lib.widget.ClearEditText;

public class LoginAct_ViewBinding implements Unbinder {
  private LoginAct target;

  @UiThread
  public LoginAct_ViewBinding(LoginAct target, View source) {
    this.target = target;

    // Each lookup requires the view to exist and to match the given class. The quoted field name
    // appears in the error when it does not.
    target.loginPhone = Utils.findRequiredViewAsType(source, R.id.login_phone, "field 'loginPhone'", ClearEditText.class);
    target.loginAuthCode = Utils.findRequiredViewAsType(source, R.id.login_auth_code, "field 'loginAuthCode'", ClearEditText.class);
    target.msgBtn = Utils.findRequiredViewAsType(source, R.id.login_msg_btn, "field 'msgBtn'", LCountTimeView.class);
    target.loginBtn = Utils.findRequiredViewAsType(source, R.id.login_btn, "field 'loginBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginAct target = this.target;
    // A second unbind finds target already null and throws, because the line below clears it
    // before the fields are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginPhone = null;
    target.loginAuthCode = null;
    target.msgBtn = null;
    target.loginBtn = null;
  }
}
