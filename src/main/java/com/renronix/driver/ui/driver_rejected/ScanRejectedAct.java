/*
 * Screen where a driver scans or types return-order numbers for a site, builds a list of pending
 * orders, and then confirms them all in one request. Each code goes from scanQRCodeSuccess to
 * onGetMerchComplete to httpQueryRuntnNos. When the server reports the order as pending,
 * addReturnOrder appends it to querylists, which backs the adapter's rows. The commit button sends
 * querylists through httpComfiedRuntnNos, and the items the server returns replace the rows to
 * show each order's outcome. The phone and plate number come from Hawk storage, and a dialog asks
 * for the plate when none is stored.
 */
package com.renronix.driver.ui.driver_rejected;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.chenenyu.router.annotation.Route;
import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.tencent.bugly.crashreport.CrashReport;
import com.renronix.driver.R;
import com.renronix.driver.util.HttpCallback;
import com.renronix.driver.util.PhoneDialogBuilder;
import com.renronix.driver.base.BaseScanCodeActivity;
import com.renronix.driver.entity.rejected.RejectedBean;
import com.renronix.driver.entity.rejected.RejectedOderBean;
import com.renronix.driver.entity.rejected.RejectedOderEntity;
import com.renronix.driver.entity.rejected.RejectedParamsBean;
import com.renronix.lib.adapter.BaseHolder;
import com.renronix.lib.adapter.LBaseAdapter;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.widget.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**     退货确认发车界面
  */
@Route("com.renronix.driver.driver_yejected")
public class ScanRejectedAct extends BaseScanCodeActivity implements TextView.OnEditorActionListener {

  // 参数
   @InjectParam(key="SiteNo") String siteNo;
   @InjectParam(key="SiteName") String siteName;
   /**
    * Filled from the CarNo extra, but initData then replaces it with the plate stored in Hawk.
    */
   @InjectParam(key="CarNo") String carNO;
   @BindView(R.id.ct_merch_code)      ClearEditText merchCodeCT;
   @BindView(R.id.id_oders_recyc)     RecyclerView oderRecyc;
   @BindView(R.id.btn_commit)         TextView btnCommit;
   @BindView(R.id.tv_info)            TextView tvInfo;
   /**
    * Used only inside onTextChanged, and reset to false before that method returns on the
    * replacing path.
    */
   private boolean isCover = false;
   LBaseAdapter<RejectedOderEntity> lBaseAdapter;
   /**
    * Orders queued for confirmation. While the list is being built it matches the adapter's rows
    * index for index, because deleteSingleGoods removes the same position from both.
    */
   private List<RejectedOderEntity> querylists;
   /**
    * Items returned by the last confirm; httpQueryRuntnNos clears it before each new lookup.
    */
   private List<RejectedOderEntity> returnlistsDate;
   /**
    * Read from Hawk in initData; the commit button refuses to submit while it is empty.
    */
   private String  userPhone;
   /**
    * Built once on first use and reused, so repeated calls never stack a second dialog.
    */
   private PhoneDialogBuilder inputDialog;


    @Override
    public void initViews() {
        super.initViews();
        // Puts focus on the input so that scanner keystrokes land in it at once.
        merchCodeCT.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so siteNo, siteName and carNO already hold the
        // extras when the base activity's creation work runs.
        Router.injectParams(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        super.initData();
        setTitleStr("请扫描退单条码");
        setMoreStr(siteNo + siteName);
        initmGoodsLBaseAdapter();
        userPhone = Hawk.get("USER_PHONE", "");
        // The stored plate overwrites the injected one even when storage holds nothing. In that
        // case carNO becomes empty and the dialog below asks for it.
        carNO = Hawk.get("CarNo","");
        if (StrUtils.isEmpty(carNO)){
            showDriverInputDialog();
        }
    }

    /**     获取扫描的数据源   */
    private void initmGoodsLBaseAdapter() {
        // The adapter and both lists are created only when the RecyclerView was bound. If it was
        // not, querylists stays null.
        if (oderRecyc != null) {
            oderRecyc.setLayoutManager(new LinearLayoutManager(oderRecyc.getContext(),
                    LinearLayoutManager.VERTICAL, false));

            /*   adapter    */
            lBaseAdapter = getLBaseAdpter() ;
            querylists = new ArrayList<>();
            returnlistsDate = new ArrayList<>();
            oderRecyc.setAdapter(lBaseAdapter);
        }
    }

    @Override
    public void bindListener() {
        super.bindListener();
        merchCodeCT.setOnEditorActionListener(this);
        merchCodeCT.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A chunk of four or more characters arriving at once is taken as a scan. Example:
                // the field holds "AB12" and a scanner inserts "RT0001" at start 4 with count 6.
                // subSequence(4, 10) gives "RT0001", which replaces the whole text. That setText
                // re-enters here with start 0 and count 6, so the code is looked up. Typing one
                // key at a time (count 1) never triggers a lookup.
                if (count >= 4) {
                    if (start == 0) {
                        isCover = false;
                    } else {
                        isCover = true;
                    }
                    if (isCover) {
                        String str = charSequence.subSequence(start, count + start).toString();
                        // setText re-enters this watcher with start 0, which takes the plain
                        // branch and looks the code up, so it is not looked up again here.
                        merchCodeCT.setText(str);
                        merchCodeCT.setSelection(str.length());
                        isCover = false;
                        return;
                    }
                    scanQRCodeSuccess(merchCodeCT.getText().toString());
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {
                String temp = editable.toString();
                // A lone "." left as the only character is removed as soon as it appears.
                if (temp.length() == 1 && temp.contains(".")) {
                    editable.delete(0, 1);
                }
            }
        });

        /*  完成提交按钮*/
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submits only when a phone number is stored; otherwise a dialog explains why and
                // the button is disabled.
                if (StrUtils.isNotEmpty(userPhone)){
                    btnCommit.setEnabled(true);
                    httpComfiedRuntnNos(siteNo,querylists);
                }else{
                    notifyDialog("请输入手机号码", 48, 48, 48, 48);
                    btnCommit.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void scanQRCodeSuccess(String result) {
        // Duplicates the empty check in onGetMerchComplete, because that method is public and can
        // be called directly.
        if (StrUtils.isEmpty(result)) {
            showFailToast("退单号不能为空,请重新输入数据");
            restartScan();
            return ;
        }
        onGetMerchComplete(result);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Resumes scanning when the user comes back to this screen.
        restartScan();
    }

    /**
     *     扫描到条码
     *     @param result   条码
     */
    public void onGetMerchComplete(String result) {
        if (StrUtils.isEmpty(result)) {
            showFailToast("退单号不能为空,请重新输入数据");
            restartScan();
            return ;
        }
        httpQueryRuntnNos(siteNo, result);
    }

    /**
     * 输入框的触发
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, Search, Send and Next from the soft keyboard all submit. A hardware Enter counts
        // only on key down, so one press is not handled twice.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_NEXT
                || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            String rtnOderNo = merchCodeCT.getText().toString();
            if (StrUtils.isEmpty(rtnOderNo)){
                showFailToast("退单号不能为空,请重新输入");
                // Returning false leaves the empty field to the editor's default handling.
                return false;
            }
            scanQRCodeSuccess(rtnOderNo);
            return true;
        }
        return false;
    }

    /**   定义一个适配器显示数据*/
    public LBaseAdapter<RejectedOderEntity> getLBaseAdpter() {
        return new LBaseAdapter<RejectedOderEntity>(R.layout.item_rejecteing) {
                @Override
                public void onBindItem(BaseHolder holder, int position, RejectedOderEntity item) {
                    // Rows come from the adapter's data: querylists while building, and the
                    // server's items after a confirm.
                    bindEntity(holder, position, item);
                }
                public void  bindEntity(final BaseHolder holder, final int position, RejectedOderEntity item) {
                    TextView tv_rejectNo     = holder.getView(R.id.tv_reject_no);
                    TextView tv_reject_boxNo = holder.getView(R.id.tv_reject_boxNo);
                    TextView tv_reject_status= holder.getView(R.id.tv_reject_status);
                    final Button btnDelete  = holder.getView(R.id.btnDelete);
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is captured when the row is bound, and
                            // deleteSingleGoods removes that index from both the adapter and
                            // querylists.
                            deleteSingleGoods(position);
                        }
                    });
                    // Posted and pending rows are dark and failed rows are red. Any other status
                    // sets no colour here.
                    if ("已过账".equals(item.getStatus()) || "待退货".equals(item.getStatus())) {
                        tv_rejectNo.setTextColor(  Color.parseColor("#222222"));
                        tv_reject_boxNo.setTextColor(Color.parseColor("#222222"));
                        tv_reject_status.setTextColor(Color.parseColor("#222222"));
                    } else if ("失败".equals(item.getStatus())) {
                        tv_rejectNo.setTextColor(  Color.parseColor("#FF0700"));
                        tv_reject_boxNo.setTextColor(Color.parseColor("#FF0700"));
                        tv_reject_status.setTextColor(Color.parseColor("#FF0700"));
                    }
                    // Posted and failed rows come only from a confirm reply, so hiding delete
                    // there leaves removal to rows still waiting to be submitted.
                    if ("已过账".equals(item.getStatus())||"失败".equals(item.getStatus())){
                        btnDelete.setVisibility(View.GONE);
                    } else {
                        btnDelete.setVisibility(View.VISIBLE);
                    }
                    tv_rejectNo.setText(item.getRtnOrderNo());
                    tv_reject_status.setText(item.getStatus());
                    tv_reject_boxNo.setText(item.getPackBoxNum());
                }
            };
    }

    /*  删除已扫的数据  */
    private void deleteSingleGoods(int pos) {
        // The adapter row is removed first. Once it is empty, querylists is cleared rather than
        // indexed, and the commit button is hidden because nothing is left to send.
        lBaseAdapter.deleteItem(pos);
        lBaseAdapter.notifyDataSetChanged();
        if (ArrayUtils.isEmpty(lBaseAdapter.getmDatas())) {
            querylists.clear();
            btnCommit.setVisibility(View.GONE);
        } else {
            querylists.remove(pos);
        }
    }

    /**
     * 确认送货
     * @param orgNo     发车的门店
     * @param listsDate 集合的数据源
     */
    private void httpComfiedRuntnNos(String orgNo, List<RejectedOderEntity> listsDate) {
        // The JSON body is {orgNo, mobile, plateCode, items}, and each item carries only the box
        // count and the return-order number of a queued order.
        HashMap<String, Object> jmaps = new HashMap<>();
        jmaps.put("orgNo", orgNo);
        jmaps.put("mobile", userPhone);
        jmaps.put("plateCode", carNO);
        List<RejectedParamsBean> item = new ArrayList<>();
        for (int i = 0; i < listsDate.size(); i++) {
            RejectedOderEntity jdata = listsDate.get(i);
            RejectedParamsBean bean = new RejectedParamsBean();
            bean.setPackBoxNum(jdata.getPackBoxNum());
            bean.setRtnOrderNo(jdata.getRtnOrderNo());
            item.add(bean);
        }
        jmaps.put("items", item);

        // Disabled until the reply arrives, so a second tap cannot send the same batch twice. Only
        // the error path turns it back on.
        btnCommit.setEnabled(false);
        showLoadingView(false);
        RequestParams params = new RequestParams("http://driver-api.example/api/site/driver/confirmGoodsRtn");
        // 300000 ms is a five-minute connect timeout. With retries set to zero, a failed request
        // is reported instead of being silently resent.
        params.setConnectTimeout(300000);
        params.setMaxRetryCount(0);
        params.setBodyContent(new Gson().toJson(jmaps));
        showLoadingView();
        x.http().post(params, new HttpCallback<String>(this,true,false,"0000","-1") {
            @Override
            public void onSuccessResult(String succData) {
                try {
                    // The rows stay in querylists until the confirm is taken, so a refused one can
                    // be sent again.
                    querylists.clear();
                    if (StrUtils.isNotEmpty(succData)) {
                        RejectedBean bean = new Gson().fromJson(succData, RejectedBean.class);

                        // A server message about partial trouble is shown even when items follow.
                        if (StrUtils.isNotEmpty(bean.getData().getErrMesg())){
                            notifyDialog(bean.getData().getErrMesg(), 40, 40, 40, 40);
                        }
                        // The returned items take over the rows, so each order now shows its
                        // outcome status. The commit button is hidden and the info text shown
                        // whether or not any items came back.
                        if (ArrayUtils.isNotEmpty(bean.getData().getItems())) {
                            returnlistsDate = bean.getData().getItems();
                            lBaseAdapter.addItems(returnlistsDate, true);
                            oderRecyc.setAdapter(lBaseAdapter);
                            merchCodeCT.setText("");
                            lBaseAdapter.notifyDataSetChanged();
                            btnCommit.setVisibility(View.GONE);
                            tvInfo.setVisibility(View.VISIBLE);
                        } else {
                            btnCommit.setVisibility(View.GONE);
                            tvInfo.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

                }
            @Override
            public void onErrorResult(String errorCode, String errorMsg) {
                super.onErrorResult(errorCode, errorMsg);
                restartScan();
                // The error text is parsed as the same JSON shape. The button is re-enabled for a
                // retry only when that reply carries a result.
                RejectedBean errorBean = new Gson().fromJson(errorMsg, RejectedBean.class);
                if (StrUtils.isNotEmpty(errorBean.getResult())) {
                    showFailToast(errorMsg);
                    btnCommit.setEnabled(true);
                }
            }
        });
    }

    /**
     * @param orgNo        业务目标地点
     * @param rtnOrderNo   退单号
     */
    private void httpQueryRuntnNos(String orgNo, String rtnOrderNo) {
        HashMap<String, Object> jmaps = new HashMap<>();
        jmaps.put("orgNo", orgNo);
        jmaps.put("rtnOrderNo", rtnOrderNo);
        showLoadingView(false);
        // Clears the previous confirm's results so they are not mixed with the new lookup.
        if(ArrayUtils.isNotEmpty(returnlistsDate)){
            returnlistsDate.clear();
        }
        RequestParams params = new RequestParams("http://driver-api.example/api/site/driver/getRtnOrderInfo");
        // A 10-second connect timeout keeps a single lookup short compared with the confirm
        // request.
        params.setConnectTimeout(10000);
        params.setMaxRetryCount(0);
        params.setBodyContent(new Gson().toJson(jmaps));
        showLoadingView();
        x.http().post(params, new HttpCallback<String>(this,true,false,"0000","-1") {
            @Override
            public void onSuccessResult(String succData) {
                try {
                    // An empty body means the site has no such order.
                    if (StrUtils.isNotEmpty(succData)) {
                        RejectedOderBean jbean = new Gson().fromJson(succData, RejectedOderBean.class);
                        RejectedOderEntity inputDate = jbean.getData();
                        // Posted and expired orders return early, so the field is not cleared,
                        // but scanning restarts. Only pending orders are added. Any other status
                        // just clears the field.
                        if ("已过账".equals(inputDate.getStatus())){
                            notifyDialog("该订单已过账", 40, 40, 40, 40);
                            restartScan();
                            return;
                        } else if ("已过期".equals(inputDate.getStatus())){
                            notifyDialog("该订单已过期", 40, 40, 40, 40);
                            restartScan();
                            return;
                        }else if ("待退货".equals(inputDate.getStatus())){
                            addReturnOrder(inputDate);
                        }
                    } else {
                        notifyDialog("门店无此订单", 40, 40, 40, 40);
                    }
                    merchCodeCT.setText("");
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            @Override
            public void onErrorResult(String errorCode, String errorMsg) {
                super.onErrorResult(errorCode, errorMsg);
                RejectedOderBean errorBean = new Gson().fromJson(errorMsg, RejectedOderBean.class);
                // Shows the server's result text, then clears the field and rearms scanning so the
                // next code can be read.
                notifyDialog(errorBean.getResult(), 40, 40, 40, 40);
                merchCodeCT.setText("");
                restartScan();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tags Bugly crash reports raised on this screen with a fixed scene tag.
        CrashReport.setUserSceneTag(this, 78382);
    }

    /**
     * 添加数据
     * @param inputDate  传递的对象
     */
    private void addReturnOrder(RejectedOderEntity inputDate) {
        // The first order is added directly, and later ones go through the duplicate check. In
        // both cases the commit button is shown and enabled, the info text is hidden, the field is
        // cleared and scanning restarts, even when the order was rejected as a duplicate.
        if (null != inputDate) {
            /** 判断不为空 追加进去 以前的添加在上面*/
            if (ArrayUtils.isNotEmpty(querylists)) {
                addIfNotInList(querylists, inputDate);

            } else {
                querylists.add(inputDate);
                lBaseAdapter.addItems(querylists, true);
                showSuccessToast("添加退货单成功");
            }
            oderRecyc.setAdapter(lBaseAdapter);
            btnCommit.setVisibility(View.VISIBLE);
            tvInfo.setVisibility(View.GONE);
            btnCommit.setEnabled(true);

            merchCodeCT.setText("");
            restartScan();
        }
    }

    /**
     * 重写方法 释放集合数据
     */
    @Override
    protected void onDestroy() {
        // References are dropped after the base teardown, so no callback arriving late can reach
        // the views or lists through these fields.
        super.onDestroy();
        returnlistsDate = null;
        oderRecyc = null;
        querylists = null;
        lBaseAdapter = null;
    }

    /**
     * @param list  源数据集合
     * @param bean  传递对象
     */
    public void addIfNotInList(List<RejectedOderEntity> list,RejectedOderEntity bean){
        // Counts the queued orders whose number differs from the new one. Only when every one
        // differs is the new order added. Example: with [A, B] queued and B scanned, count is 1,
        // not 2, so the "already exists" toast is shown. A bean with an empty order number is
        // ignored with no message. The loop reads querylists, which is the list the only caller
        // passes.
        if(ArrayUtils.isNotEmpty(list) && StrUtils.isNotEmpty(bean.getRtnOrderNo())){
            int count = 0;
            for (int i = 0; i < querylists.size(); i++) {
                RejectedOderEntity entity = querylists.get(i);
                if (!bean.getRtnOrderNo().equals(entity.getRtnOrderNo())) {
                    count ++;
                }
            }
            if (count == querylists.size()) {
                querylists.add(bean);
                lBaseAdapter.addItems(querylists, true);
                showSuccessToast("添加退货单成功");
            } else {
                showFailToast("该退单已经存在");
            }
        }
    }

    /**
     * 输入车牌号
     */
    private void showDriverInputDialog(){
        // The dialog cannot be cancelled, so the driver must either enter a plate or leave the
        // screen with Cancel, which calls finish.
        if (inputDialog == null){
            inputDialog = new PhoneDialogBuilder(getActivity()).setHint("请输入车牌号").setTitle("请输入车牌号").setTitleSize(18)
                    .setTitleColor(Color.BLACK).setPositiveButton("确定",carNO -> {
                        if(StrUtils.isNotEmpty(carNO)){
                            // The lambda's parameter shadows the field, so this.carNO is needed to
                            // store the entered plate. Hawk keeps it, so the next visit skips the
                            // dialog.
                            this.carNO = carNO;
                            Hawk.put("CarNo",carNO);
                            inputDialog.dismiss();
                        }else{
                            showFailToast("请输入车牌号");
                        }
                    }).setNegativeButton("取消",s -> {
                        inputDialog.dismiss();
                        finish();
                    }).setCancelable(false)
                    .build();
        }
        if (!inputDialog.isShowing()){
            inputDialog.show();
        }
    }


    @Override
    public int loadLayoutId() {
        // The layout must contain the four ids that the view binding looks up.
        return R.layout.act_scan_rejected;
    }
}
