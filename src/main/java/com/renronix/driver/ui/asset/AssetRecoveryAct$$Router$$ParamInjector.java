/*
 * Copies the SiteNo, SiteName and CarNo extras of the activity's Intent into its fields. A missing
 * extra leaves a field at the value it already held, because each lookup passes that value as its
 * default.
 */
package com.renronix.driver.ui.asset;

import android.os.Bundle;

import com.chenenyu.router.template.ParamInjector;

public class AssetRecoveryAct$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object t) {
    AssetRecoveryAct substitute = (AssetRecoveryAct) t;
    Bundle bundle = substitute.getIntent().getExtras();
    substitute.siteNo = bundle.getString("SiteNo", substitute.siteNo);
    substitute.siteName = bundle.getString("SiteName", substitute.siteName);
    substitute.carNO = bundle.getString("CarNo", substitute.carNO);
  }
}
