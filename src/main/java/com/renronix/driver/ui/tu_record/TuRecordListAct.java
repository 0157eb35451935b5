/*
 * Shows cargo check records passed in through the route extras, grouped by the date part of each
 * record's check timestamp. initData groups the list with formatRecordData, hands the groups to an
 * outer adapter, and fills the header with plate, count and date range. Each outer row holds a
 * nested list with its own inner adapter for that date's entities.
 */
package com.renronix.driver.ui.tu_record;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.chenenyu.router.annotation.Route;
import com.orhanobut.hawk.Hawk;
import com.tencent.bugly.crashreport.CrashReport;
import com.renronix.driver.R;
import com.renronix.driver.util.DateUtils;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.entity.CarGoEntity;
import com.renronix.driver.entity.CarRecordEntity;
import com.renronix.driver.widgets.StockTextView;
import com.renronix.lib.adapter.BaseHolder;
import com.renronix.lib.adapter.LBaseAdapter;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.StrUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Route("com.renronix.driver.tu.record.list")
public class TuRecordListAct extends BaseActivity {

    @InjectParam(key = "CarNo")
    String carNo;
    @InjectParam(key = "DataRecord")
    ArrayList<CarGoEntity> carGoList;
    @BindView(R.id.rv_record_list)
    RecyclerView recordRv;
    @BindView(R.id.tv_record_carno)
    TextView carNoTv;
    @BindView(R.id.tv_record_date)
    TextView dateTv;
    @BindView(R.id.st_record_ordernum)
    StockTextView recordSumSt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are injected before super.onCreate, so carNo and carGoList are set before any
        // base-class setup in that call.
        Router.injectParams(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initInject() {

    }

    @Override
    public void initData() {
        setTitleStr("收货记录查询");
        // The stored "CarNo" replaces the injected extra, so the header shows the value the query
        // screen last saved.
        carNo = Hawk.get("CarNo");
        carNoTv.setText(carNo);
        recordRv.setLayoutManager(new LinearLayoutManager(this));
        LBaseAdapter<CarRecordEntity> adapter = getLBaseAdpter();
        adapter.addItems(formatRecordData(carGoList), true);
        recordRv.setAdapter(adapter);
        // The count is of entities, not of date groups; e.g. five records on two dates show 5. The
        // seven-day date range is set only when records exist; otherwise dateTv keeps its layout
        // text.
        if (ArrayUtils.isNotEmpty(carGoList)) {
            recordSumSt.setValueText(carGoList.size() + "");
            String dateRange = String.format("%s—%s", DateUtils.getPastDate(new Date(), 7), DateUtils.getCurrentDate());
            dateTv.setText(dateRange);
        } else {
            recordSumSt.setValueText("0");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tags crash reports from this screen with its scene id.
        CrashReport.setUserSceneTag(this, 78380);
    }

    /**
     * 记录
     *
     * @return LBaseAdapter
     */
    private LBaseAdapter<CarRecordEntity> getLBaseAdpter() {
        // Each bind gives the row's nested list a new layout manager and a new inner adapter, so a
        // reused row view never keeps the previous group's entities.
        return new LBaseAdapter<CarRecordEntity>(R.layout.item_record_tu_info) {
            @Override
            public void onBindItem(BaseHolder holder, int position, CarRecordEntity item) {
                bindRecordItem(holder, position, item);
            }

            public void bindRecordItem(BaseHolder holder, int position, CarRecordEntity item) {
                TextView dateTv = holder.getView(R.id.tv_record_item_date);
                dateTv.setText(item.getDate());
                dateTv.setFocusableInTouchMode(true);
                dateTv.requestFocus();
                RecyclerView recyclerView = holder.getView(R.id.rv_record_item_obd);
                recyclerView.setLayoutManager(new LinearLayoutManager(TuRecordListAct.this));
                LBaseAdapter<CarGoEntity> adpter = TuRecordListAct.this.getItemLBaseAdpter();
                recyclerView.setAdapter(adpter);
                adpter.addItems(item.getCarGoList(), true);
            }
        };
    }

    /**
     * item
     *
     * @return LBaseAdapter
     */
    private LBaseAdapter<CarGoEntity> getItemLBaseAdpter() {
        // getDataSize here counts this inner adapter's items, so the last-row check applies within
        // each date group.
        return new LBaseAdapter<CarGoEntity>(R.layout.item_record_obd_info) {
            @Override
            public void onBindItem(BaseHolder holder, int position, CarGoEntity item) {
                bindObdItem(holder, position, item);
            }

            public void bindObdItem(BaseHolder holder, int position, CarGoEntity item) {
                StockTextView noStockTextView = holder.getView(R.id.st_record_tu);
                noStockTextView.setValueText(item.getTuNo());
                StockTextView scanStockTextView = holder.getView(R.id.st_record_num);
                // A total that differs from the checked count is shown in the highlight colour;
                // e.g. total "5" and checked "3" render "5/3" in color_ff5c5c, while "5" and "5"
                // render "5/5" normally.
                if (!item.getObdTotalNum().equals(item.getObdChkNum())) {
                    scanStockTextView.setValueTextColor(ContextCompat.getColor(TuRecordListAct.this, R.color.color_ff5c5c));
                } else {
                    scanStockTextView.setValueTextColor(ContextCompat.getColor(TuRecordListAct.this, R.color.color_333333));
                }
                scanStockTextView.setValueText(item.getObdTotalNum() + "/" + item.getObdChkNum());
                holder.setText(R.id.tv_record_site, item.getReceiveOrg());
                holder.setText(R.id.tv_record_date, item.getChkFormatTime());
                // the divider is hidden under the last row
                if (position == getDataSize() - 1) {
                    holder.setVisible(R.id.view_line, false);
                } else {
                    // Both branches are needed because row views are reused; a row that was last
                    // in an earlier bind would otherwise keep its divider hidden.
                    holder.setVisible(R.id.view_line, true);
                }
            }
        };
    }

    /**
     * 根据日期格式化扫描数据
     *
     * @param data 扫描数据
     * @return List<CarRecordEntity>
     */
    private List<CarRecordEntity> formatRecordData(ArrayList<CarGoEntity> data) {
        // Groups entities by date in first-seen order, since LinkedHashMap keeps insertion order,
        // and each group keeps input order; e.g. "A 08:00", "B 09:00", "A 10:00" give A with the
        // first and third entity, then B. Empty input gives an empty list.
        List<CarRecordEntity> recordEntityList = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(data)) {
            Map<String, List<CarGoEntity>> fetchDataMap = new LinkedHashMap<>();
            for (CarGoEntity entity : data) {
                String[] chkDateTime = getDateAndTime(entity.getChkDt());
                // Each entity is changed in place to carry its split date and time, which the
                // inner rows display.
                entity.setChkFormatDt(chkDateTime[0]);
                entity.setChkFormatTime(chkDateTime[1]);
                if (fetchDataMap.containsKey(entity.getChkFormatDt())) {
                    List<CarGoEntity> fetchList = fetchDataMap.get(entity.getChkFormatDt());
                    if (ArrayUtils.isEmpty(fetchList)) {
                        fetchList = new ArrayList<>();
                    }
                    fetchList.add(entity);
                    fetchDataMap.put(entity.getChkFormatDt(), fetchList);
                } else {
                    List<CarGoEntity> fetchList = new ArrayList<>();
                    fetchList.add(entity);
                    fetchDataMap.put(entity.getChkFormatDt(), fetchList);
                }
            }
            for (Map.Entry<String, List<CarGoEntity>> entry : fetchDataMap.entrySet()) {
                CarRecordEntity recordEntity = new CarRecordEntity();
                recordEntity.setDate(entry.getKey());
                recordEntity.setCarGoList(entry.getValue());
                recordEntityList.add(recordEntity);
            }
        }
        return recordEntityList;
    }

    private String[] getDateAndTime(String chkDt) {
        // The default pair is kept unless chkDt contains a space, so records without a usable
        // timestamp share one group. A double space gives an empty time: "A  08:00" splits into
        // "A", "", "08:00".
        String[] chkDateTime = {"1900-01-01", "00:00"};
        if (StrUtils.isNotEmpty(chkDt) && chkDt.contains(" ")) {
            String[] arr = chkDt.split(" ");
            if (arr.length >= 2) {
                chkDateTime = arr;
            }
        }
        return chkDateTime;
    }

    @Override
    public int loadLayoutId() {
        return R.layout.act_tu_record_list;
    }
}
