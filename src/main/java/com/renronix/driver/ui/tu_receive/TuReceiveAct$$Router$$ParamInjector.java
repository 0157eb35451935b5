/*
 * Copies the SiteNo and SiteName intent extras into TuReceiveAct's fields, keeping each field's
 * current value when its extra is absent.
 */
package com.renronix.driver.ui.tu_receive;

import android.os.Bundle;

import com.chenenyu.router.template.ParamInjector;

public class TuReceiveAct$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object object) {
    TuReceiveAct $obj = (TuReceiveAct) object;
    Bundle $bundle = $obj.getIntent().getExtras();
    $obj.siteNo = $bundle.getString("SiteNo", $obj.siteNo);
    $obj.siteName = $bundle.getString("SiteName", $obj.siteName);
  }
}
