/*
 * Shows a driver the goods still waiting to be received at one site for a vehicle plate, and
 * submits their receipt. The plate comes from local storage or from a prompt. httpQueryTU then
 * loads the pending groups into carGoList, which feeds a three-level list (group, item, asset
 * grid) and the item count. The commit button flattens carGoList into carChecdTUs and posts them
 * through commitHttp. A success result hands the items to the received screen and closes this one;
 * any other data code shows the message and reloads. carNO, siteNo and carGoList are shared by
 * every step.
 */
package com.renronix.driver.ui.carno;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.tencent.bugly.crashreport.CrashReport;
import com.renronix.driver.R;
import com.renronix.driver.util.HttpCallback;
import com.renronix.driver.util.PhoneDialogBuilder;
import com.renronix.driver.util.HttpCallback2;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.entity.CarGoEntity;
import com.renronix.driver.entity.CarTUEntity;
import com.renronix.driver.entity.PropertyPostEntity;
import com.renronix.driver.entity.TUReceivedBean;
import com.renronix.driver.entity.carno.SearchSiteParamsEntity;
import com.renronix.driver.entity.http.OkGoRespEntity;
import com.renronix.driver.widgets.StockTextView;
import com.renronix.lib.adapter.BaseHolder;
import com.renronix.lib.adapter.LBaseAdapter;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.common.ToastUtils;
import com.renronix.lib.widget.WuAlertDialog;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 车牌号收货界面
 */
@Route("com.renronix.driver.carnumber.receiving")
public class CarNoReceivingAct extends BaseActivity{

    @BindView(R.id.recycler_receicing_tu)
    RecyclerView mRecyclerView;
    @BindView(R.id.text_receiving_receiveOrg)
    TextView receiveOrgTv;
    @BindView(R.id.text_receiving_order_sum)
    StockTextView orderSumSt;
    @BindView(R.id.btn_commit)
    TextView commitBtn;
    /**
     * Outer adapter with one row per group in carGoList; it is created once, in initAdapter, and
     * refreshed by each query.
     */
    private LBaseAdapter<CarGoEntity> mBaseAdapter;//任务adapter
    private WuAlertDialog mAlertDialog;
    private String userPhone;
    /**
     * Items sent by the last commit, one per inner item of carGoList; null until the commit button
     * has built it.
     */
    private List<CarTUEntity> carChecdTUs;
    /**
     * Plate prompt, built on first use and reused afterwards, so its callbacks always write the
     * same fields.
     */
    private PhoneDialogBuilder inputDialog;

    /**
     * Groups of pending goods whose getItems hold the actual items; set from the extras first,
     * then replaced by each non-empty query result.
     */
    @InjectParam(key = "CarGoList")
    ArrayList<CarGoEntity> carGoList;
    /**
     * Set from the extras, but initData replaces it with the plate kept in storage, so the stored
     * plate wins.
     */
    @InjectParam(key = "CarNo")
    String carNO;
    @InjectParam(key = "SiteName")
    String siteName;
    @InjectParam(key = "SiteNo")
    String siteNo;
    /**
     * Rebuilt in showSuccToast from carGoList and handed to the received screen.
     */
    @InjectParam(key = "TuNoList")
    ArrayList<SearchSiteParamsEntity> tuNolist;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         // Extras are copied into the fields before super.onCreate, so any base-class setup inside
         // that call already sees them.
         Router.injectParams(this);
         super.onCreate(savedInstanceState);
     }

     @Override
     public int loadLayoutId() {
         return R.layout.act_carnumber_receiving;
     }

     @Override
     public void initInject() {

     }

    @Override
    public void initData() {
        // Site number and name are joined with no separator, e.g. "S01" and "North" give
        // "S01North".
        setMoreStr(siteNo + siteName);
        initAdapter();
        userPhone = Hawk.get("USER_PHONE", "");
        // An empty stored plate leaves the title blank and opens the prompt instead of loading
        // data.
        carNO = Hawk.get("CarNo", "");
        if (StrUtils.isEmpty(carNO)) {
            setTitleStr("");
            showDriverInputDialog();
        } else {
            setTitleStr(carNO);
        }
    }

     @Override
     protected void processLogic() {
         super.processLogic();
         // This repeats the plate check; showDriverInputDialog skips show when the prompt is
         // already up, so it appears only once. With a plate, the pending list is loaded for it
         // and siteNo.
         if (StrUtils.isEmpty(carNO)) {
             setTitleStr("");
             showDriverInputDialog();
         } else {
             httpQueryTU(carNO, siteNo);
         }
     }

    private void initAdapter() {
        // The adapter is attached only if the view was bound; otherwise mBaseAdapter stays null.
        if (mRecyclerView != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
            mBaseAdapter = getLBaseAdapter();
            mRecyclerView.setAdapter(mBaseAdapter);
        }
    }

    @Override
    public void bindListener() {
        commitBtn.setOnClickListener(v -> {
            // Flattens every group into one list, e.g. groups holding 3 and 2 items give 5
            // entries, each stamped with the current plate.
            if(ArrayUtils.isNotEmpty(carGoList)){
                List<CarGoEntity> items = carGoList;
                carChecdTUs = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    for (int j = 0; j < items.get(i).getItems().size(); j++) {
                        CarGoEntity carGoEntity = items.get(i).getItems().get(j);
                        CarTUEntity carTUEntity = new CarTUEntity();
                        carTUEntity.setTuNo(carGoEntity.getTuNo());
                        carTUEntity.setSourceType(carGoEntity.getSourceType());
                        carTUEntity.setPlateCode(carNO);
                        carChecdTUs.add(carTUEntity);
                    }
                }
                // Nothing is posted when the groups hold no items.
                if (ArrayUtils.isNotEmpty(carChecdTUs)) {
                    commitHttp(siteNo, carChecdTUs);
                }
            }else {
                // With no groups loaded, the button is disabled instead, until a query returns
                // data.
                commitBtn.setEnabled(false);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tags crash reports raised on this screen with a fixed scene id.
        CrashReport.setUserSceneTag(CarNoReceivingAct.this, 78377);
    }

    public LBaseAdapter<CarGoEntity> getLBaseAdapter() {
        // Each group row shows its warehouse number and a nested vertical list of that group's
        // items.
        return new LBaseAdapter<CarGoEntity>(R.layout.item_not_post) {
            @Override
            public void onBindItem(BaseHolder holder, int position, CarGoEntity item) {
                bindCarGoItem(holder, position, item);
            }

            @SuppressWarnings("unchecked")
            public void bindCarGoItem(BaseHolder holder, int position, CarGoEntity item) {
                holder.setText(R.id.tv_warehouse, item.getDcNo());
                RecyclerView childList = holder.getView(R.id.comm_not_recycler);
                childList.setLayoutManager(new LinearLayoutManager(getActivity()));
                // A new child adapter is made on every bind, so a recycled row never shows items
                // from a previous group.
                LBaseAdapter<CarGoEntity> itemBaseAdapter = getItemBaseAdapter();
                childList.setAdapter(itemBaseAdapter);
                itemBaseAdapter.addItems(item.getItems(), true);
            }
        };
    }

    public LBaseAdapter<CarGoEntity> getItemBaseAdapter() {
        return new LBaseAdapter<CarGoEntity>(R.layout.item_obd_info) {
            @Override
            public void onBindItem(BaseHolder holder, int position, CarGoEntity itemCar) {
                bindItemDetail(holder, position, itemCar);
            }

            @SuppressWarnings("unchecked")
            public void bindItemDetail(BaseHolder holder, int position, CarGoEntity itemCar) {
                StockTextView order_tu = holder.getView(R.id.st_order_tu);
                order_tu.setValueText(itemCar.getTuNo());
                StockTextView order_sum = holder.getView(R.id.st_order_sum);
                // The count is coloured red when the total and checked numbers differ, and grey
                // when they match.
                if(!itemCar.getObdTotalNum().equals(itemCar.getObdChkNum())){
                    order_sum.setValueTextColor(ContextCompat.getColor(CarNoReceivingAct.this,R.color.color_ff5c5c));
                }else {
                    order_sum.setValueTextColor(ContextCompat.getColor(CarNoReceivingAct.this,R.color.color_666666));
                }
                // Shown as total/checked, e.g. "10/8" in red.
                order_sum.setValueText(itemCar.getObdTotalNum() + "/" + itemCar.getObdChkNum());
                RecyclerView gridView = holder.getView(R.id.recycler_car_tu_list);
                gridView.setLayoutManager(new GridLayoutManager(CarNoReceivingAct.this, 2));
                // Source types "1" and "2" show the TU number and count. Every other type hides
                // them and shows a two-column grid of assets instead.
                if("1".equals(itemCar.getSourceType()) || "2".equals(itemCar.getSourceType())){
                    gridView.setVisibility(View.GONE);
                    order_tu.setVisibility(View.VISIBLE);
                    order_sum.setVisibility(View.VISIBLE);
                }else {
                    gridView.setVisibility(View.VISIBLE);
                    order_tu.setVisibility(View.GONE);
                    order_sum.setVisibility(View.GONE);
                    if(StrUtils.isNotEmpty(itemCar.getObdItems())){
                        // obdItems is a comma list of name=count pairs, e.g. "A=3,B=5" becomes two
                        // grid cells, (A,3) and (B,5).
                        String [] items = itemCar.getObdItems().split(",");
                        PropertyPostEntity propertyEntity;
                        List<PropertyPostEntity> propertyPostEntity = new ArrayList<>();
                        for (int i = 0; i < items.length; i++) {
                            String [] obdinfo = items[i].split("=");
                            // The loop runs length-1 times and reads only the first two parts.
                            // "A=3" gives one entry, and a part with no "=" gives none.
                            for (int j = 0; j < obdinfo.length-1; j++) {
                                propertyEntity = new PropertyPostEntity();
                                propertyEntity.setAssetBox(obdinfo[0]);
                                propertyEntity.setAssetNum(obdinfo[1]);
                                propertyPostEntity.add(propertyEntity);
                            }
                        }
                        // The grid gets an adapter only when at least one pair was parsed.
                        if(propertyPostEntity.size()>0){
                            LBaseAdapter<PropertyPostEntity> adapter = getProPertyLBaseAdapter();
                            gridView.setAdapter(adapter);
                            adapter.addItems(propertyPostEntity, true);
                        }
                    }
                }

            }
        };
    }

    /**
     * Grid cell adapter that shows one asset box name and its count.
     */
    private LBaseAdapter<PropertyPostEntity> getProPertyLBaseAdapter() {
        return new LBaseAdapter<PropertyPostEntity>(R.layout.item_posted_property) {
            @Override
            public void onBindItem(BaseHolder holder, int position, PropertyPostEntity item) {
                bindPropertyItem(holder, position, item);
            }

            public void bindPropertyItem(BaseHolder holder, int position, PropertyPostEntity item) {
                holder.setText(R.id.text_name, item.getAssetBox());
                holder.setText(R.id.text_num, item.getAssetNum());
            }
        };
    }

    /**
     * Loads the goods not yet received for a plate at a site, then fills the list, the site label
     * and the item count, and enables or disables commit.
     */
    public void httpQueryTU(String carNO, String siteNo) {
        Map<String, Object> params = new ArrayMap<>();
        params.put("plateCode", carNO);
        params.put("orgNo", siteNo);
        // Applies a 10000 timeout to the OkGo request that follows.
        setOkHttpParams(10000);
        OkGo.<OkGoRespEntity<ArrayList<CarGoEntity>>>post("http://api.driver.example/api/site/driver/searchSiteNotPostTuList")
                .tag(this)
                .upJson(JSON.toJSONString(params))
                .execute(new HttpCallback2<OkGoRespEntity<ArrayList<CarGoEntity>>>(this, true, true, "0000","-1") {
                    @Override
                    public void handleBody(OkGoRespEntity<ArrayList<CarGoEntity>> respBody) {
                        if (ArrayUtils.isNotEmpty(respBody.data)) {
                            // The response replaces carGoList, so a later commit sends exactly the
                            // items now on screen.
                            carGoList = respBody.data;
                            mBaseAdapter.addItems(carGoList, true);
                            receiveOrgTv.setText(siteNo + "/" + siteName);
                            List<CarGoEntity> tulist = new ArrayList<>();
                            List<CarGoEntity> carGoLists = null;
                            // Counts inner items across all groups, e.g. groups of 3 and 2 show
                            // "5".
                            for (int i = 0; i < carGoList.size(); i++) {
                                carGoLists = carGoList.get(i).getItems();
                            for (int j = 0; j < carGoLists.size(); j++) {
                                tulist.add(carGoLists.get(j));
                            }
                            }
                            orderSumSt.setValueText(tulist.size()+"");
                            commitBtn.setEnabled(true);
                        } else {
                            // An empty result clears the list, shows 0 and tells the driver that
                            // this vehicle has no pending goods at the store.
                            mBaseAdapter.addItems(new ArrayList<>(), true);
                            orderSumSt.setValueText("0");
                            notifyDialog("该车辆在门店无待收数据", true, 40, 40, 40, 40);
                            commitBtn.setEnabled(false);
                        }
                    }

                     @Override
                     public void onError(Response<OkGoRespEntity<ArrayList<CarGoEntity>>> response) {
                         super.onError(response);
                         // An unknown host or a socket timeout shows a "connection timed out"
                         // toast; any other error shows the response message.
                         if(response.getException() instanceof UnknownHostException
                                 || response.getException() instanceof SocketTimeoutException){
                             ToastUtils.textToastError(CarNoReceivingAct.this,"连接超时");
                         }else {
                             showFailToast(response.message());
                         }
                     }
                 });
    }

    /**
     * Posts the receipt for the flattened items with the site number and the user's phone. The
     * data code in the reply decides whether the screen moves on, stays, or reloads.
     */
    public void commitHttp(String siteNo, List<CarTUEntity> items) {
        Map<String, Object> params = new HashMap<>();
        params.put("orgNo", siteNo);
        params.put("items", items);
        params.put("mobile", userPhone);
        // Disabling here keeps a second tap from sending another commit while this one runs;
        // onFinished turns it back on.
        commitBtn.setEnabled(false);
        showLoadingView(true);
        // Uses xUtils rather than OkGo, with the Gson-serialised map as the raw body: {"orgNo",
        // "items", "mobile"}.
        RequestParams params4GSon = new RequestParams("http://api.driver.example/api/site/driver/confirmGoodsReceive");
        params4GSon.setConnectTimeout(300000);
        // Zero retries means the library does not resend the receipt on its own after a failure.
        params4GSon.setMaxRetryCount(0);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(params);
        params4GSon.setBodyContent(jsonStr);
        showLoadingView();
        x.http().post(params4GSon, new HttpCallback<String>(CarNoReceivingAct.this, true, false, "0000","-1") {
            @Override
            public void onSuccessResult(String result) {
                try {
                    if (StrUtils.isNotEmpty(result)) {
                        TUReceivedBean respBody = gson.fromJson(result, TUReceivedBean.class);
                        if(respBody != null && StrUtils.isNotEmpty(respBody.getData())){
                            // Data "0" shows the result as a failure toast. "1" is success and
                            // leaves the screen. Any other value shows the result in a dialog and
                            // reloads the pending list for the same plate and site.
                            if("0".equals(respBody.getData())){
                                showFailToast(respBody.getResult());
                            }else if("1".equals(respBody.getData())){
                                showSuccToast(respBody.getResult());
                            }else {
                                notifyDialog(respBody.getResult(),30,30,30,30);
                                httpQueryTU(carNO,siteNo);
                            }
                        }else {
                            showFailToast(respBody.getResult());
                        }
                    }
                } catch (Exception e) {
                    // Any parse or handling exception is caught here, so a malformed reply
                    // produces no message.
                    e.getStackTrace();
                }
            }

            @Override
            public void onErrorResult(String e, String msg) {
                super.onErrorResult(e, msg);
                // The error body is parsed as the same bean, and its result text is shown when
                // present.
                TUReceivedBean receivedBean = gson.fromJson(msg, TUReceivedBean.class);
                if(receivedBean != null && StrUtils.isNotEmpty(receivedBean.getResult())){
                    showFailToast(receivedBean.getResult());
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs once the request ends, so the button comes back after failures as well as
                // after a response.
                commitBtn.setEnabled(true);
            }
        });
    }

    /**
     * Asks for the plate when none is stored. The dialog cannot be cancelled, so only its two
     * buttons close it.
     */
    private void showDriverInputDialog() {
        if (inputDialog == null) {
            inputDialog = new PhoneDialogBuilder(getActivity())
                    .setHint("请输入车牌号")
                    .setTitle("请输入车牌号")
                    .setTitleSize(18)
                    .setTitleColor(Color.BLACK)
                    .setPositiveButton("确定", content -> {
                        // A non-empty entry becomes the current plate, shows as the title and is
                        // saved under "CarNo" for initData next time. It then loads that plate's
                        // goods and closes the dialog; an empty entry keeps the dialog open with a
                        // toast.
                        if (StrUtils.isNotEmpty(content)) {
                            carNO = content;
                            setTitleStr(content);
                            Hawk.put("CarNo", content);
                            httpQueryTU(content,siteNo);
                            inputDialog.dismiss();
                        }else {
                            showFailToast("请输入车牌号");
                        }
                    })

                    .setNegativeButton("取消", s -> {
                        // Cancelling also closes the screen, since nothing can be shown without a
                        // plate.
                        inputDialog.dismiss();
                        finish();
                    }).setCancelable(false)
                    .build();
        }
        if (!inputDialog.isShowing()) {
            inputDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops references to the dialog and the lists when the screen is destroyed.
        mAlertDialog = null;
        carGoList = null;
        carChecdTUs = null;
    }

    /**
     * Called on a success code: it shows the message, copies each inner item's warehouse, counts,
     * TU number and asset string into tuNolist, and opens the received screen.
     */
    public void showSuccToast(String message){
        ToastUtils.textToast(CarNoReceivingAct.this,message);
        tuNolist = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(carGoList)) {
            for (int i = 0; i < carGoList.size(); i++) {
                List<CarGoEntity> items = carGoList.get(i).getItems();
                for (int j = 0; j < items.size(); j++) {
                    SearchSiteParamsEntity siteParamsEntity = new SearchSiteParamsEntity();
                    siteParamsEntity.setDcNo(items.get(j).getDcNo());
                    siteParamsEntity.setObdTotalNum(items.get(j).getObdTotalNum());
                    siteParamsEntity.setTuNo(items.get(j).getTuNo());
                    siteParamsEntity.setObdItems(items.get(j).getObdItems());
                    tuNolist.add(siteParamsEntity);
                }
            }
        }
        // carChecdTUs is non-null here, because this method is reached only through a commit that
        // built it.
        carChecdTUs.clear();
        // The received screen gets the plate, site number and name, and the item list under the
        // same keys this screen reads.
        Router.build("com.renronix.driver.carnumber.received")
                .with("CarNo",carNO).with("SiteName",siteName).with("TuNoList",tuNolist)
                .with("SiteNo",siteNo).go(this);
        // Closing this screen means going back skips the already-submitted receiving list.
        finish();
    }
}
