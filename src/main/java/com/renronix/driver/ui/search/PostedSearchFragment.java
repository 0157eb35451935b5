/*
 * Shows one vehicle plate's posted records, with a date label covering the last seven days, as two
 * sections: receive records and return records. The host sets plateCode and siteKey through the
 * setters, and loadPostedList runs each time the page becomes visible with both set. Becoming
 * invisible cancels any request tagged with this fragment. A response becomes two PostedInfoEntity
 * sections in the outer adapter, and each section row builds its own nested list with
 * buildReceiveAdapter or buildReturnAdapter, chosen by its title. A receive row can also hold a
 * two-column grid of box/count pairs parsed from a string.
 */
package com.renronix.driver.ui.search;

import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.renronix.driver.R;
import com.renronix.driver.base.BaseFragment;
import com.renronix.driver.entity.PostedEntity;
import com.renronix.driver.entity.PostedInfoEntity;
import com.renronix.driver.entity.PropertyPostEntity;
import com.renronix.driver.entity.http.OkGoRespEntity;
import com.renronix.driver.util.DateUtils;
import com.renronix.driver.util.HttpCallback2;
import com.renronix.driver.widgets.StockTextView;
import com.renronix.lib.adapter.BaseHolder;
import com.renronix.lib.adapter.LBaseAdapter;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.common.ToastUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PostedSearchFragment extends BaseFragment {

    /**
     * Sent as the only field of the request body; a load starts only when this and siteKey are
     * both non-empty.
     */
    private String                           plateCode;
    /**
     * Checked together with plateCode before any load starts.
     */
    private String                           siteKey;
    /**
     * Gates the reload in onStart; cleared once setUserVisibleHint starts a load.
     */
    private boolean                          pendingLoad = false;
    private RecyclerView                     recyclerView;
    private TextView                         dateText;
    /**
     * Shows the count of receive records, while numText shows the count of return records (see
     * handleBody).
     */
    private StockTextView orderNumText;
    private StockTextView numText;
    /**
     * Outer adapter holding the two sections; its items are replaced on every response.
     */
    private LBaseAdapter<PostedInfoEntity>   adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_search_posted;
    }

    @Override
    protected void initViews() {
        recyclerView = findView(R.id.rv_record_list);
        dateText     = findView(R.id.tv_record_date);
        orderNumText = findView(R.id.st_record_ordernum);
        numText      = findView(R.id.st_record_num);
    }

    @Override
    protected void initListeners() {
        // The layout manager is set before the adapter so the list can lay out as soon as it has
        // items.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter      = buildSectionAdapter();
        recyclerView.setAdapter(adapter);
        // Label runs from seven days before now to today, joined by a dash; the format of each
        // date comes from DateUtils.
        String s     = String.format("%s—%s", DateUtils.getPastDate(new Date(), 7), DateUtils.getCurrentDate());
        dateText.setText(s);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Loads again on every switch back to this page, so the list is refetched each time it is
        // shown.
        if (visible) {
            if (StrUtils.isNotEmpty(plateCode) && StrUtils.isNotEmpty(siteKey)) {
                loadPostedList(plateCode, siteKey);
                pendingLoad =  false;
            }
        } else {
            // Cancels in-flight requests tagged with this fragment, so a late response does not
            // update a page that is no longer shown.
            OkGo.getInstance().cancelTag(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // On start, reloads only when pendingLoad is set and both keys are present. Every visible
        // load resets pendingLoad to false.
        if (pendingLoad && StrUtils.isNotEmpty(plateCode) && StrUtils.isNotEmpty(siteKey)) {
            loadPostedList(plateCode, siteKey);
        }
    }

    /**
     * Posts a JSON body holding only plateCode; the orgNo argument is not put into the map.
     */
    protected void loadPostedList(String plateCode, String orgNo) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("plateCode", plateCode);
        setHttpTimeout(10000);
        // Tagging the request with this fragment is what lets setUserVisibleHint cancel it.
        OkGo.<OkGoRespEntity<PostedEntity>>post("http://api.example/api/site/driver/searchPostedTuList").tag(this)
                .upJson(JSON.toJSONString(map)).execute(new HttpCallback2<OkGoRespEntity<PostedEntity>>(mHttp, true, true, "0000", "-1") {
            @Override
            public void handleBody(OkGoRespEntity<PostedEntity> response) {
                try {
                    // An absent body or data, or both lists empty, empties the list and counters,
                    // shows a dialog and returns.
                    if (response == null || response.data == null || (ArrayUtils.isEmpty(response.data.getReceivePostedTus()) && ArrayUtils.isEmpty(response.data.getReturnPostedTus()))) {
                        adapter.addItems(new ArrayList<>(), true);
                        orderNumText.setValueText("0");
                        numText.setValueText("0");
                        mActivity.notifyDialog("该车辆无已过账单据", 30, 30, 30, 30);
                        return;
                    }
                    // Past the early return, both sections are added even if one list is empty.
                    // For example, 3 receive records and 0 return records set the counters to "3"
                    // and "0" and still add two sections.
                    List<PostedInfoEntity> infos = new ArrayList<>();
                    PostedInfoEntity infoEntityR = new PostedInfoEntity();
                    infoEntityR.setPostedStr("收货过账");
                    int receiveSize = 0;
                    ArrayList<PostedEntity> receivePostedTus = response.data.getReceivePostedTus();
                    if (ArrayUtils.isNotEmpty(receivePostedTus)) {
                        infoEntityR.setItems(receivePostedTus);
                        receiveSize = receivePostedTus.size();
                    }
                    PostedInfoEntity infoEntityE    = new PostedInfoEntity();
                    infoEntityE.setPostedStr("退货过账");
                    ArrayList<PostedEntity> returnPostedTus = response.data.getReturnPostedTus();
                    int returnSize = 0;
                    if (ArrayUtils.isNotEmpty(returnPostedTus)) {
                        infoEntityE.setItems(returnPostedTus);
                        returnSize = returnPostedTus.size();
                    }
                    orderNumText.setValueText(receiveSize + "");
                    numText.setValueText(returnSize + "");
                    infos.add(infoEntityR);
                    infos.add(infoEntityE);
                    adapter.addItems(infos, true);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            @Override
            public void onError(Response<OkGoRespEntity<PostedEntity>> response) {
                super.onError(response);
                // A DNS failure and a socket timeout both show the same connection toast; any
                // other error shows the response message.
                if (response.getException() instanceof UnknownHostException || response.getException() instanceof SocketTimeoutException) {
                    ToastUtils.textToastError(getContext(), "连接超时");
                } else {
                    PostedSearchFragment.this.showErrorToast(response.message());
                }
            }
        });
    }

    /**
     * Outer rows: each bind sets the section title and creates a fresh nested adapter for that
     * section's items.
     */
    public LBaseAdapter<PostedInfoEntity> buildSectionAdapter(){
        return new LBaseAdapter<PostedInfoEntity>(R.layout.item_not_post) {
            @Override
            public void onBindItem(BaseHolder holder, int position, PostedInfoEntity item) {
                bindData(holder, position, item);
            }

            public void bindData(BaseHolder holder, int position, PostedInfoEntity entity) {
                holder.setText(R.id.tv_warehouse, entity.getPostedStr());
                final RecyclerView recyclerView = holder.getView(R.id.comm_not_recycler);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                LBaseAdapter<PostedEntity> adapter;
                // Exact match against the title given to the receivePostedTus section in
                // handleBody; any other title gets the return adapter.
                if ("收货过账".equals(entity.getPostedStr())) {
                    adapter = buildReceiveAdapter();
                } else {
                    adapter = buildReturnAdapter();
                }
                recyclerView.setAdapter(adapter);
                adapter.addItems(entity.getItems(), true);
            }
        };
    }

    /**
     * Receive rows show either the TU number with total/checked counts, or a grid of box/count
     * pairs when obdItems is non-empty.
     */
    public LBaseAdapter<PostedEntity> buildReceiveAdapter(){
        return new LBaseAdapter<PostedEntity>(R.layout.item_posted_info) {
            @Override
            public void onBindItem(BaseHolder holder, int position, PostedEntity item) {
                bindData(holder, position, item);
            }

            public void bindData(BaseHolder holder, int position, PostedEntity entity) {
                StockTextView tv_record_tu = holder.getView(R.id.st_record_tu);
                StockTextView st_record_num = holder.getView(R.id.st_record_num);
                tv_record_tu.setValueText(entity.getTuNo());
                // Counts that differ get the alert colour. getObdTotalNum is dereferenced here, so
                // it must be non-null.
                if (!entity.getObdTotalNum().equals(entity.getObdChkNum())) {
                    st_record_num.setValueTextColor(ContextCompat.getColor(mActivity, R.color.color_ff5c5c));
                } else {
                    st_record_num.setValueTextColor(ContextCompat.getColor(mActivity, R.color.color_333333));
                }
                RecyclerView recyclerViewProperty = holder.getView(R.id.recycler_tu_property);
                recyclerViewProperty.setLayoutManager(new GridLayoutManager(getContext(), 2));
                // Exactly one of the TU/count pair and the grid is visible. Visibility is set on
                // every bind because holders are recycled.
                if (StrUtils.isEmpty(entity.getObdItems())) {
                    recyclerViewProperty.setVisibility(View.GONE);
                    tv_record_tu.setVisibility(View.VISIBLE);
                    st_record_num.setVisibility(View.VISIBLE);
                } else {
                    tv_record_tu.setVisibility(View.GONE);
                    st_record_num.setVisibility(View.GONE);
                    recyclerViewProperty.setVisibility(View.VISIBLE);
                    // obdItems is a comma-separated list of "box=num" pairs
                    String[] propertysTemp = entity.getObdItems().split(",");
                    List<PropertyPostEntity> propertys = new ArrayList<>();
                    // For "A=2,B=5" this yields (A,2) and (B,5). A part with no '=' splits to one
                    // element, so the inner loop runs zero times and adds nothing. A part like
                    // "A=1=2" runs the loop twice and adds (A,1) twice.
                    for (int i = 0; i < propertysTemp.length; i++) {
                        String[] propertysTempItems = propertysTemp[i].split("=");
                        for (int j = 0; j < propertysTempItems.length - 1; j++) {
                            PropertyPostEntity propertyPostEntity = new PropertyPostEntity();
                            propertyPostEntity.setAssetBox(propertysTempItems[0]);
                            propertyPostEntity.setAssetNum(propertysTempItems[1]);
                            propertys.add(propertyPostEntity);
                        }
                    }
                    // The grid gets a new adapter only when at least one pair was parsed.
                    if (propertys.size() > 0) {
                        LBaseAdapter<PropertyPostEntity> propertyAdapter = buildPropertyAdapter();
                        recyclerViewProperty.setAdapter(propertyAdapter);
                        propertyAdapter.addItems(propertys, true);
                    }
                }
                // Set outside the branch, so the text is current even while hidden; shown as
                // total/checked, e.g. "10/8".
                st_record_num.setValueText(entity.getObdTotalNum() + "/" + entity.getObdChkNum());
                holder.setText(R.id.tv_record_site, entity.getSiteInfo());
                holder.setText(R.id.tv_record_date, entity.getChkDay() + " " + entity.getChkTime());
                // Hides the divider under the last row of this nested list only.
                if (position == getDataSize() - 1) {
                    holder.setVisible(R.id.view_line, false);
                } else {
                    holder.setVisible(R.id.view_line, true);
                }
            }
        };
    }

    /**
     * Return rows reuse the receive row layout but relabel the count field and show the return
     * order number and pack count, with no grid or colour logic.
     */
    public LBaseAdapter<PostedEntity> buildReturnAdapter(){
        return new LBaseAdapter<PostedEntity>(R.layout.item_posted_info) {
            @Override
            public void onBindItem(BaseHolder holder, int position, PostedEntity item) {
                bindData(holder, position, item);
            }

            public void bindData(BaseHolder holder, int position, PostedEntity entity) {
                StockTextView tv_record_tu = holder.getView(R.id.st_record_tu);
                StockTextView st_record_num = holder.getView(R.id.st_record_num);
                // The label is set on every bind; the receive adapter never sets it, so receive
                // rows keep the layout's own label.
                st_record_num.setLabelText("退包单");
                tv_record_tu.setValueText(entity.getRtnOrderNo());
                st_record_num.setValueText(entity.getPackNum());
                holder.setText(R.id.tv_record_site, entity.getSiteInfo());
                holder.setText(R.id.tv_record_date, entity.getChkDay() + " " + entity.getChkTime());
                if (position == getDataSize() - 1) {
                    holder.setVisible(R.id.view_line, false);
                } else {
                    holder.setVisible(R.id.view_line, true);
                }
            }
        };
    }

    /**
     * Only stores the value; the next setUserVisibleHint(true) uses it to load.
     */
    public void setPlateCode(String plateCode) {
        this.plateCode = plateCode;
    }

    public void setSiteKey(String siteKey) {
        this.siteKey = siteKey;
    }

    /**
     * Grid cells, each showing one box name and its count.
     */
    private LBaseAdapter<PropertyPostEntity> buildPropertyAdapter() {
        return new LBaseAdapter<PropertyPostEntity>(R.layout.item_posted_property) {
            @Override
            public void onBindItem(BaseHolder holder, int position, PropertyPostEntity item) {
                bindData(holder, position, item);
            }

            public void bindData(BaseHolder holder, int position, PropertyPostEntity entity) {
                holder.setText(R.id.text_name, entity.getAssetBox());
                holder.setText(R.id.text_num, entity.getAssetNum());
            }
        };
    }
}
