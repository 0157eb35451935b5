/*
 * Lets a driver confirm receipt of TU records at one site. The site number and name come from
 * intent extras before onCreate, and processLogic then fetches the site's TU list.
 * formatRecordData groups that list by plate code into rows, each with a nested checkable list.
 * Checkbox changes write into the shared CarGoEntity objects in carRecordEntityList, and the
 * commit button is enabled only while at least one of them is checked. Commit sends the checked
 * TUs with the stored user phone, and the server's data code chooses between an error toast, a
 * blocking dialog that refetches, or a toast followed by a refetch.
 */
package com.renronix.driver.ui.tu_receive;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;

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
import com.renronix.driver.util.HttpCallback2;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.entity.CarGoEntity;
import com.renronix.driver.entity.CarRecordEntity;
import com.renronix.driver.entity.CarTUEntity;
import com.renronix.driver.entity.TUReceivedBean;
import com.renronix.driver.entity.http.OkGoRespEntity;
import com.renronix.driver.widgets.StockTextView;
import com.renronix.lib.adapter.BaseHolder;
import com.renronix.lib.adapter.LBaseAdapter;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.CommonUtils;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.widget.WuAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.http.RequestParams;
import org.xutils.x;

@Route("com.renronix.driver.tu.receive")
public class TuReceiveAct extends BaseActivity {
    @InjectParam(key = "SiteNo")
    String                       siteNo;
    @InjectParam(key = "SiteName")
    String                       siteName;
    @BindView(R.id.recycler_car_tu)
    RecyclerView                 recycTu;
    @BindView(R.id.btn_commit)
    TextView                     btnCommit;
    /**
     * Kept while shown so repeated calls reuse it; reset to null on confirm so the next showDialog
     * builds a dialog with the new text.
     */
    private WuAlertDialog mAlertDialog;
    LBaseAdapter<CarRecordEntity> mBaseAdapter;
    /**
     * Grouped rows currently shown. The checkboxes flip the same CarGoEntity objects in place, and
     * getCheckNos reads them back from here.
     */
    List<CarRecordEntity>        carRecordEntityList;
    /**
     * Rebuilt from the checked entries on each commit click.
     */
    List<CarTUEntity>            carChecdTUs;
    /**
     * Read from Hawk in initData, defaulting to an empty string, and sent as "mobile" on commit.
     */
    private String               userPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate, so siteNo and siteName are set before
        // anything the base onCreate triggers.
        Router.injectParams(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CrashReport.setUserSceneTag(this, 78381);
    }

    @Override
    public int loadLayoutId() {
        return R.layout.act_tu_receive;
    }

    @Override
    public void initInject() {

    }

    @Override
    public void initData() {
        setTitleStr("按TU号收货");
        // Number and name are concatenated with no separator.
        setMoreStr(siteNo + siteName);
        recycTu.setLayoutManager(new LinearLayoutManager(this));
        mBaseAdapter = getLBaseAdpter();
        recycTu.setAdapter(mBaseAdapter);
        // Starts empty, so getCheckNos and the empty-response branch of httpQuery have a list
        // before the first response.
        carRecordEntityList = new ArrayList<>();
        // Nothing is checked yet, so commit starts disabled.
        btnCommit.setEnabled(false);
        userPhone = Hawk.get("USER_PHONE", "");
    }

    @Override
    protected void processLogic() {
        httpQuery("", siteNo);
    }

    @Override
    public void bindListener() {
        // Turns each checked entry into a CarTUEntity, using its carNo as the TU number; with none
        // checked, no request is sent.
        btnCommit.setOnClickListener(view -> {
            List<CarGoEntity> checkNos = getCheckNos(carRecordEntityList);
            carChecdTUs = new ArrayList<>();
            for (int i = 0; i < checkNos.size(); i++) {
                CarTUEntity carTUEntity = new CarTUEntity();
                carTUEntity.setTuNo(checkNos.get(i).getCarNo());
                carTUEntity.setSourceType(checkNos.get(i).getSourceType());
                carTUEntity.setPlateCode(checkNos.get(i).getPlateCode());
                carChecdTUs.add(carTUEntity);
            }
            if (ArrayUtils.isNotEmpty(carChecdTUs)) {
                httpComfiedCarNos(siteNo, carChecdTUs);
            }
        });
    }

    /**
     * Outer rows: one per plate group, headed by the plate code, with a fresh nested adapter
     * created on each bind.
     */
    public LBaseAdapter<CarRecordEntity> getLBaseAdpter() {
        return new LBaseAdapter<CarRecordEntity>(R.layout.item_car_tu_list) {
            @Override
            public void onBindItem(BaseHolder holder, int position, CarRecordEntity item) {
                bindData(holder, position, item);
            }

            public void bindData(BaseHolder holder, int position, CarRecordEntity entity) {
                TextView carTextView = holder.getView(R.id.tv_car_code);
                // getDate holds the plate code, stored there by formatRecordData.
                carTextView.setText(entity.getDate());
                carTextView.setFocusableInTouchMode(true);
                carTextView.requestFocus();

                RecyclerView recyclerCar = holder.getView(R.id.recycler_car_tu_list);
                recyclerCar.setLayoutManager(new LinearLayoutManager(TuReceiveAct.this));
                LBaseAdapter<CarGoEntity> itemLBaseAdapter = getItemLBaseAdpter();
                recyclerCar.setAdapter(itemLBaseAdapter);
                itemLBaseAdapter.addItems(entity.getCarGoList(), true);
            }
        };
    }

    /**
     * Inner rows: TU number, total/checked count (alert colour when they differ) and a checkbox
     * tied to the entity's checked flag.
     */
    public LBaseAdapter<CarGoEntity> getItemLBaseAdpter() {
        return new LBaseAdapter<CarGoEntity>(R.layout.item_tu_car_info) {
            @Override
            public void onBindItem(BaseHolder holder, int position, CarGoEntity item) {
                bindData(holder, position, item);
            }

            public void bindData(BaseHolder holder, int position, CarGoEntity entity) {
                StockTextView tv_order_tu = holder.getView(R.id.st_order_tu);
                tv_order_tu.setValueText(entity.getCarNo());
                StockTextView tv_order_sum = holder.getView(R.id.st_order_sum);
                if (!entity.getTotCount().equals(entity.getChkCount())) {
                    tv_order_sum.setValueTextColor(ContextCompat.getColor(TuReceiveAct.this, R.color.color_ff5c5c));
                } else {
                    tv_order_sum.setValueTextColor(ContextCompat.getColor(TuReceiveAct.this, R.color.color_333333));

                }
                tv_order_sum.setValueText(entity.getTotCount() + "/" + entity.getChkCount());
                CheckBox checkBox = holder.getView(R.id.img_check);
                // The listener is attached before setChecked. Because rows are recycled, this
                // first replaces the previous item's listener, so restoring the state can only
                // write to this entity and re-evaluate the button.
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        entity.setChecked(true);
                    } else {
                        entity.setChecked(false);
                    }
                    // Rescans every group after each toggle; for example, unchecking the last
                    // checked TU disables commit.
                    List<CarGoEntity> checkNos = getCheckNos(carRecordEntityList);
                    if (ArrayUtils.isEmpty(checkNos)) {
                        btnCommit.setEnabled(false);
                    } else {
                        btnCommit.setEnabled(true);
                    }
                });
                checkBox.setChecked(entity.isChecked());
            }
        };
    }

    /**
     * 获取选中项
     */
    private List<CarGoEntity> getCheckNos(List<CarRecordEntity> listAll) {
        // Walks the groups in display order and collects the checked entries; a null or empty list
        // gives an empty result. Each group's carGoList must be non-null.
        List<CarGoEntity> carGoEntities = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(listAll)) {
            for (int i = 0; i < listAll.size(); i++) {
                CarRecordEntity carRecordEntity = listAll.get(i);
                for (int k = 0; k < carRecordEntity.getCarGoList().size(); k++) {
                    if (carRecordEntity.getCarGoList().get(k).isChecked()) {
                        carGoEntities.add(carRecordEntity.getCarGoList().get(k));
                    }
                }
            }
        }
        return carGoEntities;
    }

    /**
     * While a dialog exists, a second call only re-shows it with its original message. The dialog
     * cannot be cancelled, and confirming it refetches the list and drops the reference.
     */
    public void showDialog(String msg) {
        if (mAlertDialog == null) {
            mAlertDialog = new WuAlertDialog(TuReceiveAct.this)
                    .setMsg(msg).setMsgSize(18)
                    .setTxtPadding(0, (int) CommonUtils.dp2px(this, 40), 0, (int) CommonUtils.dp2px(this, 35))
                    .setNegativeButton("确认", view -> {
                        httpQuery("", siteNo);
                        mAlertDialog =  null;
                    }).setCancelable(false).builder();
        }
        if (!mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    /**
     * 格式化数据
     */
    private List<CarRecordEntity> formatRecordData(ArrayList<CarGoEntity> carGoEntityArrayList) {
        // Groups entries by plate code in first-seen order using a LinkedHashMap. For example,
        // plates P1, P2, P1 give two rows: P1 with entries 1 and 3, and P2 with entry 2. Each row
        // stores its plate code through setDate; null or empty input gives an empty list.
        List<CarRecordEntity> carRecordPathList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(carGoEntityArrayList)) {
            Map<String, List<CarGoEntity>> gradeHashMap = new LinkedHashMap<>();
            for (CarGoEntity carGoEntity : carGoEntityArrayList) {
                if (gradeHashMap.containsKey(carGoEntity.getPlateCode())) {
                    List<CarGoEntity> carGoEntities = gradeHashMap.get(carGoEntity.getPlateCode());
                    if (ArrayUtils.isEmpty(carGoEntities)) {
                        carGoEntities = new ArrayList<>();
                    }
                    carGoEntities.add(carGoEntity);
                    gradeHashMap.put(carGoEntity.getPlateCode(), carGoEntities);
                } else {
                    List<CarGoEntity> emptyItems = new ArrayList<>();
                    emptyItems.add(carGoEntity);
                    gradeHashMap.put(carGoEntity.getPlateCode(), emptyItems);
                }
            }
            Set<Map.Entry<String, List<CarGoEntity>>> entrySet = gradeHashMap.entrySet();
            for (Map.Entry<String, List<CarGoEntity>> entry : entrySet) {
                CarRecordEntity carRecordEntity = new CarRecordEntity();
                carRecordEntity.setDate(entry.getKey());
                carRecordEntity.setCarGoList(entry.getValue());
                carRecordPathList.add(carRecordEntity);
            }
        }
        return carRecordPathList;
    }


    /**
     * 加载数据
     */
    private void httpQuery(String plateCode, String orgNo) {
        // Sends plateCode as an empty string along with the given orgNo and searchType "1"; the
        // request is tagged with this activity.
        ArrayMap<String, Object> arrayMap = new ArrayMap<>();
        arrayMap.put("plateCode", "");
        arrayMap.put("orgNo", orgNo);
        arrayMap.put("searchType", "1");
        setOkHttpParams(10000);
        OkGo.<OkGoRespEntity<ArrayList<CarGoEntity>>>post("http://api.example/api/site/driver/searchTuList").tag(this)
                .upJson(new Gson().toJson(arrayMap)).execute(new HttpCallback2<OkGoRespEntity<ArrayList<CarGoEntity>>>(TuReceiveAct.this, true, true, "0000", "-1") {
            @Override
            public void handleBody(OkGoRespEntity<ArrayList<CarGoEntity>> arrayListOkGoRespEntity) {
                // Commit is disabled after either outcome and is enabled again only by a checkbox
                // change.
                if (ArrayUtils.isNotEmpty(arrayListOkGoRespEntity.data)) {
                    carRecordEntityList = formatRecordData(arrayListOkGoRespEntity.data);
                    mBaseAdapter.addItems(carRecordEntityList, true);
                    btnCommit.setEnabled(false);
                } else {
                    btnCommit.setEnabled(false);
                    // Clearing in place keeps the same list instance that getCheckNos and the
                    // button logic read.
                    carRecordEntityList.clear();
                    mBaseAdapter.addItems(carRecordEntityList, true);
                    mBaseAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<OkGoRespEntity<ArrayList<CarGoEntity>>> response) {
                super.onError(response);
                showFailToast(response.message());
            }
        });
    }

    /**
     * TU号确认
     */
    private void httpComfiedCarNos(String orgNo, List<CarTUEntity> carComfiedTUs) {
        // Posts the site, the selected TUs and the user phone through xUtils with a 300000 ms
        // connect timeout and retries off, so the request goes out once.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("orgNo", orgNo);
        hashMap.put("items", carComfiedTUs);
        hashMap.put("mobile", userPhone);
        // Disabled up front so another tap cannot submit again while the request runs; it is
        // re-enabled on an error or on data code "0".
        btnCommit.setEnabled(false);
        showLoadingView(false);
        RequestParams params = new RequestParams("http://api.example/api/site/driver/confirmGoodsReceive");
        params.setConnectTimeout(300000);
        params.setMaxRetryCount(0);
        params.setBodyContent(new Gson().toJson(hashMap));
        showLoadingView();
        x.http().post(params, new HttpCallback<String>(this, true, false, "0000", "-1") {
            @Override
            public void onSuccessResult(String result) {
                try {
                    // An empty result does nothing, leaving commit disabled until a checkbox
                    // changes.
                    if (StrUtils.isNotEmpty(result)) {
                        TUReceivedBean bean = new Gson().fromJson(result, TUReceivedBean.class);
                        if (bean == null || StrUtils.isEmpty(bean.getData())) {
                            showFailToast(bean.getResult());
                        } else {
                            // Data "0" shows a toast and re-enables commit for another try. Data
                            // "1" shows the message in the blocking dialog, whose confirm
                            // refetches. Any other non-empty value shows a toast and refetches at
                            // once.
                            if (("0").equals(bean.getData())) {
                                showFailToast(bean.getResult());
                                btnCommit.setEnabled(true);
                            } else if ("1".equals(bean.getData())) {
                                showDialog(bean.getResult());
                            } else {
                                showFailToast(bean.getResult());
                                httpQuery("", orgNo);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            @Override
            public void onErrorResult(String code, String value) {
                // Re-enables commit, then parses the error body for a server message to toast; an
                // empty message shows nothing.
                super.onErrorResult(code, value);
                btnCommit.setEnabled(true);
                TUReceivedBean bean = new Gson().fromJson(value, TUReceivedBean.class);
                if (bean != null && StrUtils.isNotEmpty(bean.getResult())) {
                    showFailToast(bean.getResult());
                }
            }
        });
    }
}
