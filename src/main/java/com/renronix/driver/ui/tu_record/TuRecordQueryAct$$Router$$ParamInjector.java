/*
 * Reads the "SiteNo" and "SiteName" extras from the launching intent into a TuRecordQueryAct,
 * keeping each field's current value when its key is absent.
 */
package com.renronix.driver.ui.tu_record;

import android.os.Bundle;

import com.chenenyu.router.template.ParamInjector;

public class TuRecordQueryAct$$Router$$ParamInjector implements ParamInjector {

  @Override
  public void inject(Object target) {
    TuRecordQueryAct substitute = (TuRecordQueryAct)target;
    Bundle bundle = substitute.getIntent().getExtras();
    substitute.siteNo = bundle.getString("SiteNo", substitute.siteNo);
    substitute.siteName = bundle.getString("SiteName", substitute.siteName);
  }
}
