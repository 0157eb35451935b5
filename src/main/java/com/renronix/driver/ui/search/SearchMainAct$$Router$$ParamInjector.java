/*
 * Copies the CarNo, SiteNo and SiteName intent extras into SearchMainAct's fields. When a key is
 * absent, the field keeps its current value.
 */
package com.renronix.driver.ui.search;

import android.os.Bundle;

import com.chenenyu.router.template.ParamInjector;

public class SearchMainAct$$Router$$ParamInjector implements ParamInjector {

    @Override
    public void inject(Object host) {
        SearchMainAct target = (SearchMainAct) host;
        Bundle bundle = target.getIntent().getExtras();
        target.carNO = bundle.getString("CarNo", target.carNO);
        target.siteNo = bundle.getString("SiteNo", target.siteNo);
        target.siteName = bundle.getString("SiteName", target.siteName);
    }
}
