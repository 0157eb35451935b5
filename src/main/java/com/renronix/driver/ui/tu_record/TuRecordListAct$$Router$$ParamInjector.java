/*
 * Reads the launching intent's extras into a TuRecordListAct: "CarNo" as a string, keeping the
 * field's current value when absent, and "DataRecord" as a serializable list of cargo entities.
 */
package com.renronix.driver.ui.tu_record;

import android.os.Bundle;

import com.chenenyu.router.template.ParamInjector;

import java.util.ArrayList;

public class TuRecordListAct$$Router$$ParamInjector implements ParamInjector {

  @Override
  public void inject(Object target) {
    TuRecordListAct substitute = (TuRecordListAct)target;
    Bundle bundle = substitute.getIntent().getExtras();
    substitute.carNo = bundle.getString("CarNo", substitute.carNo);
    substitute.carGoList = (java.util.ArrayList<com.renronix.driver.entity.CarGoEntity>) bundle.getSerializable("DataRecord");
  }
}
