/*
 * Finds the asset list and commit button in AssetRecoveryAct's layout and assigns them to its
 * fields, then nulls both on unbind so the activity no longer holds the views. Both lookups are
 * required, so a layout without either id fails at construction.
 */
package com.renronix.driver.ui.asset;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renronix.driver.R;

public class AssetRecoveryAct_ViewBinding implements Unbinder {
  private AssetRecoveryAct target;

  @UiThread
  public AssetRecoveryAct_ViewBinding(AssetRecoveryAct target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_asset, "field 'mRecyclerView'", RecyclerView.class);
    target.commitBtn = Utils.findRequiredViewAsType(source, R.id.btn_commit, "field 'commitBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AssetRecoveryAct target = this.target;
    // Unbinding a second time throws here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.commitBtn = null;
  }
}
