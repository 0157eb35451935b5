/*
 * Shows the TUs just received for a plate as a three-level list. The injected TU list is grouped
 * by DC number and each group becomes a card headed by its DC. Each TU in a card shows its number,
 * its total and an asset grid parsed from its detail string. Everything comes from the extras, and
 * no request is made here.
 */
package com.renronix.driver.ui.carno;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.chenenyu.router.annotation.Route;
import com.renronix.driver.R;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.entity.PropertyPostEntity;
import com.renronix.driver.entity.carno.SearchSiteParamsEntity;
import com.renronix.driver.widgets.StockTextView;
import com.renronix.lib.adapter.BaseHolder;
import com.renronix.lib.adapter.LBaseAdapter;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.StrUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 车牌号收货完成界面: the TUs CarNoReceivingAct has just received, grouped by DC.
 */
@Route("com.renronix.driver.carnumber.received")
public class CarNoReceivedAct extends BaseActivity {

    @BindView(R.id.recycler_received_tu)
    RecyclerView mRecyclerView;

    @InjectParam(key = "CarNo")
    String carNO;
    @InjectParam(key = "SiteName")
    String siteName;
    @InjectParam(key = "SiteNo")
    String siteNo;
    @InjectParam(key = "TuNoList")
    ArrayList<SearchSiteParamsEntity> tuNolist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are injected before super.onCreate, so the fields are filled before the base
        // class's onCreate runs.
        Router.injectParams(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int loadLayoutId() {
        return R.layout.act_carnumber_received;
    }

    @Override
    public void initInject() {

    }

    @Override
    public void initData() {
        setTitleStr(carNO);
        // siteNo and siteName are joined with no separator.
        setMoreStr(siteNo + siteName);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        LBaseAdapter<List<SearchSiteParamsEntity>> adapter = getLBaseAdapter();
        mRecyclerView.setAdapter(adapter);
        // The grouped list is handed over once, and a null or empty tuNolist yields no cards.
        adapter.addItems(groupByDc(tuNolist), true);
    }

    /**
     * 按DC分组, in first-seen order
     */
    private List<List<SearchSiteParamsEntity>> groupByDc(List<SearchSiteParamsEntity> tus) {
        // LinkedHashMap keeps DCs in the order they are first met, and it accepts a null DC
        // number, so TUs without one gather into a single group.
        Map<String, List<SearchSiteParamsEntity>> dcMap = new LinkedHashMap<>();
        if (ArrayUtils.isNotEmpty(tus)) {
            for (SearchSiteParamsEntity tu : tus) {
                if (!dcMap.containsKey(tu.getDcNo())) {
                    dcMap.put(tu.getDcNo(), new ArrayList<>());
                }
                // For TUs in DCs A, B, A the result is [[first, third], [second]], and every group
                // holds at least one TU.
                dcMap.get(tu.getDcNo()).add(tu);
            }
        }
        return new ArrayList<>(dcMap.values());
    }

    private LBaseAdapter<List<SearchSiteParamsEntity>> getLBaseAdapter() {
        return new LBaseAdapter<List<SearchSiteParamsEntity>>(R.layout.item_not_post) {
            @Override
            public void onBindItem(BaseHolder holder, int position, List<SearchSiteParamsEntity> items) {
                // The header is taken from the first TU, which exists because groupByDc never
                // makes an empty group.
                holder.setText(R.id.tv_warehouse, items.get(0).getDcNo());
                RecyclerView childList = holder.getView(R.id.comm_not_recycler);
                childList.setLayoutManager(new LinearLayoutManager(CarNoReceivedAct.this));
                // A fresh child adapter is built on every bind, so a recycled card shows only the
                // current group's TUs.
                LBaseAdapter<SearchSiteParamsEntity> itemAdapter = getItemBaseAdapter();
                childList.setAdapter(itemAdapter);
                itemAdapter.addItems(items, true);
            }
        };
    }

    private LBaseAdapter<SearchSiteParamsEntity> getItemBaseAdapter() {
        return new LBaseAdapter<SearchSiteParamsEntity>(R.layout.item_obd_info) {
            @Override
            public void onBindItem(BaseHolder holder, int position, SearchSiteParamsEntity item) {
                StockTextView orderTu = holder.getView(R.id.st_order_tu);
                orderTu.setValueText(item.getTuNo());
                StockTextView orderSum = holder.getView(R.id.st_order_sum);
                orderSum.setValueText(item.getObdTotalNum());
                RecyclerView gridView = holder.getView(R.id.recycler_car_tu_list);
                List<PropertyPostEntity> properties = parseProperties(item.getObdItems());
                // The grid is hidden when no pair parses, so the row shows no empty area.
                if (properties.isEmpty()) {
                    gridView.setVisibility(View.GONE);
                } else {
                    gridView.setVisibility(View.VISIBLE);
                    // Assets are laid out two per row.
                    gridView.setLayoutManager(new GridLayoutManager(CarNoReceivedAct.this, 2));
                    LBaseAdapter<PropertyPostEntity> adapter = getPropertyBaseAdapter();
                    gridView.setAdapter(adapter);
                    adapter.addItems(properties, true);
                }
            }
        };
    }

    /**
     * Uses the same row layout and binding as the asset list in AssetRecoveryAct.
     */
    private LBaseAdapter<PropertyPostEntity> getPropertyBaseAdapter() {
        return new LBaseAdapter<PropertyPostEntity>(R.layout.item_posted_property) {
            @Override
            public void onBindItem(BaseHolder holder, int position, PropertyPostEntity item) {
                holder.setText(R.id.text_name, item.getAssetBox());
                holder.setText(R.id.text_num, item.getAssetNum());
            }
        };
    }

    /**
     * 资产明细 "box=3,crate=5" into box type and count
     */
    private List<PropertyPostEntity> parseProperties(String obdItems) {
        List<PropertyPostEntity> properties = new ArrayList<>();
        if (StrUtils.isNotEmpty(obdItems)) {
            for (String obdItem : obdItems.split(",")) {
                String[] obdinfo = obdItem.split("=");
                // Only pairs with exactly two parts are kept. "box" and "a=b=c" are dropped, and
                // so is "box=", because split discards trailing empty strings; "=3" is kept with
                // an empty name.
                if (obdinfo.length == 2) {
                    PropertyPostEntity property = new PropertyPostEntity();
                    property.setAssetBox(obdinfo[0]);
                    property.setAssetNum(obdinfo[1]);
                    properties.add(property);
                }
            }
        }
        // An empty or null string gives an empty list, never null.
        return properties;
    }
}
