/*
 * Lists the assets a plate has to hand back at a site and sends the confirmation. The site number
 * and name arrive by Router parameter injection; the plate comes from the CarNo extra, from Hawk
 * or from a dialog. Once a plate is known, httpQueryAsset loads the list and enables the commit
 * button only when rows came back. Committing posts those rows with the stored phone number, keeps
 * the button disabled while the request runs, and on success queries again so the list and button
 * show what is left.
 */
package com.renronix.driver.ui.asset;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.chenenyu.router.annotation.Route;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.hawk.Hawk;
import com.renronix.driver.R;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.entity.PropertyPostEntity;
import com.renronix.driver.entity.http.OkGoRespEntity;
import com.renronix.driver.util.HttpCallback2;
import com.renronix.driver.util.PhoneDialogBuilder;
import com.renronix.lib.adapter.BaseHolder;
import com.renronix.lib.adapter.LBaseAdapter;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.StrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资产回收界面: the assets due back from the site for the plate, and their confirmation.
 */
@Route("com.renronix.driver.asset_recovery")
public class AssetRecoveryAct extends BaseActivity {

    @BindView(R.id.recycler_asset)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_commit)
    TextView commitBtn;
    private LBaseAdapter<PropertyPostEntity> mBaseAdapter;
    /**
     * Read from Hawk in initData and sent as mobile with the confirmation; empty when nothing was
     * stored.
     */
    private String userPhone;
    private PhoneDialogBuilder inputDialog;

    @InjectParam(key = "SiteNo")
    String siteNo;
    @InjectParam(key = "SiteName")
    String siteName;
    @InjectParam(key = "CarNo")
    String carNO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so siteNo, siteName and carNO are already set when
        // the base class starts its own setup.
        Router.injectParams(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int loadLayoutId() {
        return R.layout.act_asset_recovery;
    }

    @Override
    public void initInject() {

    }

    @Override
    public void initData() {
        setTitleStr("资产回收");
        // The two strings are joined with no separator, so S01 and North give S01North; a null
        // part would print as null.
        setMoreStr(siteNo + siteName);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mBaseAdapter = getLBaseAdapter();
        mRecyclerView.setAdapter(mBaseAdapter);
        commitBtn.setEnabled(false);
        userPhone = Hawk.get("USER_PHONE", "");
        // An empty CarNo extra falls back to the plate saved by an earlier dialog entry.
        if (StrUtils.isEmpty(carNO)) {
            carNO = Hawk.get("CarNo", "");
        }
    }

    @Override
    protected void processLogic() {
        // With no plate the query cannot run, so the user is asked first, and the dialog's OK
        // button starts the query itself.
        if (StrUtils.isEmpty(carNO)) {
            showDriverInputDialog();
        } else {
            httpQueryAsset();
        }
    }

    @Override
    public void bindListener() {
        commitBtn.setOnClickListener(v -> {
            // Besides the button's enabled state, this check keeps an empty list from ever being
            // posted.
            if (ArrayUtils.isNotEmpty(mBaseAdapter.getmDatas())) {
                commitHttp(mBaseAdapter.getmDatas());
            }
        });
    }

    private void showDriverInputDialog() {
        // The dialog is built once and reused; its callbacks read inputDialog, which is assigned
        // before either button can be pressed.
        if (inputDialog == null) {
            inputDialog = new PhoneDialogBuilder(getActivity())
                    .setHint("请输入车牌号")
                    .setTitle("请输入车牌号")
                    .setTitleSize(18)
                    .setTitleColor(Color.BLACK)
                    .setPositiveButton("确定", content -> {
                        if (StrUtils.isNotEmpty(content)) {
                            carNO = content;
                            // Saving the plate lets the next visit skip the dialog through the
                            // Hawk fallback in initData.
                            Hawk.put("CarNo", content);
                            httpQueryAsset();
                            inputDialog.dismiss();
                        } else {
                            showFailToast("请输入车牌号");
                        }
                    })
                    .setNegativeButton("取消", s -> {
                        inputDialog.dismiss();
                        // Cancelling closes the screen because there is no plate to query;
                        // setCancelable(false) leaves the two buttons as the only way out.
                        finish();
                    }).setCancelable(false)
                    .build();
        }
        if (!inputDialog.isShowing()) {
            inputDialog.show();
        }
    }

    private LBaseAdapter<PropertyPostEntity> getLBaseAdapter() {
        return new LBaseAdapter<PropertyPostEntity>(R.layout.item_posted_property) {
            @Override
            public void onBindItem(BaseHolder holder, int position, PropertyPostEntity item) {
                holder.setText(R.id.text_name, item.getAssetBox());
                holder.setText(R.id.text_num, item.getAssetNum());
            }
        };
    }

    public void httpQueryAsset() {
        // This body is serialized with fastjson, while commitHttp uses Gson.
        Map<String, Object> params = new ArrayMap<>();
        params.put("plateCode", carNO);
        params.put("orgNo", siteNo);
        setOkHttpParams(10000);
        OkGo.<OkGoRespEntity<ArrayList<PropertyPostEntity>>>post("http://api.driver.example/api/site/driver/searchAssetList")
                .tag(this)
                .upJson(JSON.toJSONString(params))
                .execute(new HttpCallback2<OkGoRespEntity<ArrayList<PropertyPostEntity>>>(this, true, true, "0000", "-1") {
                    @Override
                    public void handleBody(OkGoRespEntity<ArrayList<PropertyPostEntity>> respBody) {
                        if (ArrayUtils.isNotEmpty(respBody.data)) {
                            mBaseAdapter.addItems(respBody.data, true);
                            commitBtn.setEnabled(true);
                        } else {
                            // Otherwise an empty list goes to the adapter, the button is disabled
                            // and a dialog says no assets are pending. A query that follows a
                            // commit of the last assets ends up here.
                            mBaseAdapter.addItems(new ArrayList<>(), true);
                            commitBtn.setEnabled(false);
                            notifyDialog("该车辆在门店无待回收资产", 30, 30, 30, 30);
                        }
                    }
                });
    }

    public void commitHttp(List<PropertyPostEntity> items) {
        // Here items is the adapter's own list, passed in from bindListener and serialized as it
        // is.
        Map<String, Object> params = new HashMap<>();
        params.put("orgNo", siteNo);
        params.put("plateCode", carNO);
        params.put("mobile", userPhone);
        params.put("items", items);
        // Disabling before the request stops a second tap from posting the same confirmation
        // twice; onError turns it back on, and on success the follow-up query decides.
        commitBtn.setEnabled(false);
        setOkHttpParams(10000);
        OkGo.<OkGoRespEntity<Void>>post("http://api.driver.example/api/site/driver/confirmAssetRecovery")
                .tag(this)
                .upJson(new Gson().toJson(params))
                .execute(new HttpCallback2<OkGoRespEntity<Void>>(this, true, true, "0000", "-1") {
                    @Override
                    public void handleBody(OkGoRespEntity<Void> respBody) {
                        // The message prefers msg, then result, then a fixed text; an empty msg
                        // with result "ok" shows ok.
                        showSuccessToast(StrUtils.isNotEmpty(respBody.msg) ? respBody.msg
                                : StrUtils.isNotEmpty(respBody.result) ? respBody.result : "资产回收成功");
                        // Querying again refreshes both the list and the button from the server's
                        // data after the confirmation.
                        httpQueryAsset();
                    }

                    @Override
                    public void onError(Response<OkGoRespEntity<Void>> response) {
                        super.onError(response);
                        // The base error handling in super.onError runs first, then the button is
                        // enabled so the user can try again.
                        commitBtn.setEnabled(true);
                    }
                });
    }
}
