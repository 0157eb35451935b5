/*
 * Lets the user enter a plate and a site number and looks up records for them. The plate is
 * prefilled from the stored "CarNo" and the site from the injected extra, and the query button is
 * enabled only while both fields are non-empty. A click posts the two values as JSON. When the
 * response holds data it routes to the list screen with that data; an empty result shows a dialog
 * instead.
 */
package com.renronix.driver.ui.tu_record;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.chenenyu.router.annotation.Route;
import com.lzy.okgo.OkGo;
import com.orhanobut.hawk.Hawk;
import com.tencent.bugly.crashreport.CrashReport;
import com.renronix.driver.DriverApplication;
import com.renronix.driver.R;
import com.renronix.driver.util.HttpCallback2;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.entity.CarGoEntity;
import com.renronix.driver.entity.http.OkGoRespEntity;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.widget.ClearEditText;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@Route("com.renronix.driver.tu.record.query")
public class TuRecordQueryAct extends BaseActivity implements ClearEditText.TextChangeListener {

    @BindView(R.id.ct_record_car)
    ClearEditText carNoCt;
    @BindView(R.id.ct_record_site)
    ClearEditText siteNoCt;
    @InjectParam(key = "SiteNo")
    String siteNo;
    @InjectParam(key = "SiteName")
    String siteName;
    @BindView(R.id.btn_record_query)
    TextView queryBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Router.injectParams(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initInject() {

    }

    @Override
    public void initData() {
        setTitleStr("收货记录查询");
        String carNo = Hawk.get("CarNo", "");
        carNoCt.setText(carNo);
        // Puts the cursor after the prefilled text, or at 0 when there is none.
        carNoCt.setSelection(StrUtils.isEmpty(carNo) ? 0 : carNo.length());
        siteNoCt.setText(siteNo);
        siteNoCt.setSelection(StrUtils.isEmpty(siteNo) ? 0 : siteNo.length());
        // Sets the initial button state; the Editable argument is not read, so null is accepted.
        afterTextChanged(null);
    }

    @Override
    public void bindListener() {
        carNoCt.setTextChangeListener(this);
        siteNoCt.setTextChangeListener(this);
        queryBtn.setOnClickListener(v -> {
            httpQuery(carNoCt.getText().toString(), siteNoCt.getText().toString());
            // The plate is stored right after the request starts, before any response arrives,
            // whereas the site is saved only on a non-empty result.
            Hawk.put("CarNo", carNoCt.getText().toString());
        });
    }

    /**
     * @param carNo 车牌
     * @param siteNo 网点
     */
    private void httpQuery(String carNo, String siteNo) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("plateCode", carNo);
        params.put("orgNo", siteNo);
        params.put("searchType", "2");
        // The request uses 60 s read and write timeouts and a 10 s connect timeout. The client and
        // a zero retry count are set on the shared OkGo instance on every query, so they also
        // apply to other OkGo requests.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(DriverApplication.getInstance()).setOkHttpClient(builder.build()).setRetryCount(0);
        OkGo.<OkGoRespEntity<ArrayList<CarGoEntity>>>post("http://api.example/api/site/driver/searchSiteNotPostTuList")
                .tag(this).upJson(JSON.toJSONString(params))
                .execute(new HttpCallback2<OkGoRespEntity<ArrayList<CarGoEntity>>>(this, true, true, "0000", "-1") {
                    @Override
                    public void handleBody(OkGoRespEntity<ArrayList<CarGoEntity>> body) {
                        try {
                            // Only a non-empty result navigates; a null or empty data list falls
                            // through to the dialog.
                            if (ArrayUtils.isNotEmpty(body.data)) {
                                Hawk.put("CarNo", carNo);
                                Hawk.put("SiteNo", siteNo);
                                // The extra keys match those read by TuRecordListAct's injector,
                                // though that screen takes its plate from the "CarNo" value just
                                // stored.
                                Router.build("com.renronix.driver.tu.record.list").with("DataRecord", body.data)
                                        .with("CarNo", carNo).go(TuRecordQueryAct.this);
                            } else {
                                TuRecordQueryAct.this.notifyDialog("没有查询到收货记录", 30, 30, 30, 30);
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                });
    }

    @Override
    public void afterTextChanged(Editable e) {
        // Runs on every text change in either field; e.g. a plate with an empty site keeps the
        // button disabled.
        queryBtn.setEnabled(StrUtils.isNotEmpty(carNoCt.getText().toString())
                && StrUtils.isNotEmpty(siteNoCt.getText().toString()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        CrashReport.setUserSceneTag(this, 78379);
    }

    @Override
    public int loadLayoutId() {
        return R.layout.act_tu_record_query;
    }
}
