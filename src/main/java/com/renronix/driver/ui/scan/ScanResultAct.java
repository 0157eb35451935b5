package com.renronix.driver.ui.scan;

import com.renronix.driver.baseweb.BaseAgentWebViewActivity;

//扫描结果页面
public class ScanResultAct extends BaseAgentWebViewActivity {
}
