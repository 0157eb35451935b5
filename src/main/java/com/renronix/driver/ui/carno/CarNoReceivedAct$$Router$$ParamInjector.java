/*
 * Fills CarNoReceivedAct's fields from its Intent extras. The TU list is read as a Serializable
 * and cast to an ArrayList, while the three strings keep the field's current value when their
 * extra is absent.
 */
package com.renronix.driver.ui.carno;

import android.os.Bundle;

import com.chenenyu.router.template.ParamInjector;

import java.util.ArrayList;

public class CarNoReceivedAct$$Router$$ParamInjector implements ParamInjector {
  @Override
  public void inject(Object t) {
    CarNoReceivedAct substitute = (CarNoReceivedAct) t;
    Bundle bundle = substitute.getIntent().getExtras();
    substitute.tuNolist = (ArrayList<com.renronix.driver.entity.carno.SearchSiteParamsEntity>)bundle.getSerializable("TuNoList");
    substitute.siteNo = bundle.getString("SiteNo", substitute.siteNo);
    substitute.siteName = bundle.getString("SiteName", substitute.siteName);
    substitute.carNO = bundle.getString("CarNo", substitute.carNO);
  }
}
