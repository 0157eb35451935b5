/*
 * Copies the SiteNo, SiteName and CarNo extras from the activity's launching intent into its
 * fields, and keeps a field's current value when its extra is absent.
 */
package com.renronix.driver.ui.driver_rejected;

import android.os.Bundle;

import com.chenenyu.router.template.ParamInjector;

public class ScanRejectedAct$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object t) {
    ScanRejectedAct substitute = (ScanRejectedAct) t;
    Bundle bundle = substitute.getIntent().getExtras();
    substitute.siteNo = bundle.getString("SiteNo", substitute.siteNo);
    substitute.siteName = bundle.getString("SiteName", substitute.siteName);
    substitute.carNO = bundle.getString("CarNo", substitute.carNO);
  }
}
