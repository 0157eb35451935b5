/*
 * Fetches and displays the documents that have not been posted yet for one vehicle plate. The host
 * sets the plate and site through setCarNo and setSiteNo. The list loads only when the fragment
 * becomes visible and both values are non-empty. Hiding the fragment cancels the requests tagged
 * with it. The server's result is shown as three nested lists: a row per warehouse, then a row per
 * entry inside it, then a two-column grid of asset properties parsed from a "name=number" list
 * separated by commas. Only the plate is sent to the server, under "plateCode".
 */
package com.renronix.driver.ui.search;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.renronix.driver.R;
import com.renronix.driver.util.HttpCallback2;
import com.renronix.driver.base.BaseFragment;
import com.renronix.driver.entity.NotPostEntity;
import com.renronix.driver.entity.PropertyPostEntity;
import com.renronix.driver.entity.http.OkGoRespEntity;
import com.renronix.lib.adapter.BaseHolder;
import com.renronix.lib.adapter.LBaseAdapter;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.common.ToastUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public class NotPostFragment extends BaseFragment {
    private RecyclerView notPostRecycler;
    private LBaseAdapter<NotPostEntity> notPostAdapter;
    private String carNo;
    private String siteNo;

    private boolean pendingLoad = false;

    @Override
    protected void initViews() {
        notPostRecycler = findView(R.id.comm_no_post_rcyview);
    }

    @Override
    protected void initListeners() {
        // The outer adapter is created here, so it must exist before any response from
        // loadNotPostList reaches handleBody.
        notPostRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        notPostAdapter = createWarehouseAdapter();
        notPostRecycler.setAdapter(notPostAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (pendingLoad && StrUtils.isNotEmpty(carNo) && StrUtils.isNotEmpty(siteNo)) {
            loadNotPostList(carNo, siteNo);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Cancels every OkGo request tagged with this fragment, so a list the user no longer sees
        // is not filled.
        if (!isVisibleToUser) {
            OkGo.getInstance().cancelTag(this);
        } else {
            // Both values gate the load, even though siteNo is never put in the request.
            if (StrUtils.isNotEmpty(carNo) && StrUtils.isNotEmpty(siteNo)) {
                loadNotPostList(carNo, siteNo);
                pendingLoad = false;
            }
        }
    }

    /**
     * Posts {"plateCode": carNo} as JSON and tags the request with this fragment so that cancelTag
     * can stop it. handleBody fills the outer list. onError shows a toast.
     */
    protected void loadNotPostList(String carNo, String siteNo) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("plateCode", carNo);
        // The timeout is set before the request is built and executed.
        setHttpTimeout(10000);
        OkGo.<OkGoRespEntity<ArrayList<NotPostEntity>>>post("http://driver-api.example/api/site/driver/searchNotPostTuList").tag(this)
                .upJson(JSON.toJSONString(params)).execute(new HttpCallback2<OkGoRespEntity<ArrayList<NotPostEntity>>>(mHttp, true, true, "0000", "-1") {
            @Override
            public void handleBody(OkGoRespEntity<ArrayList<NotPostEntity>> resp) {
                try {
                    // A null or empty result empties the list and shows a notice dialog.
                    if (ArrayUtils.isNotEmpty(resp.data)) {
                        // Passes the same true flag that the else branch uses with an empty list
                        // to clear the rows.
                        notPostAdapter.addItems(resp.data, true);
                    } else {
                        notPostAdapter.addItems(new ArrayList<>(), true);
                        //没有未过账单据弹出消息
                        mActivity.notifyDialog("该车辆无待过账单据", 30, 30, 30, 30);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            @Override
            public void onError(final Response<OkGoRespEntity<ArrayList<NotPostEntity>>> resp) {
                super.onError(resp);
                // An unknown host and a socket timeout both show the same "connection timeout"
                // toast. Any other failure shows the response's message.
                if ((resp.getException() instanceof UnknownHostException) || (resp.getException() instanceof SocketTimeoutException)) {
                    ToastUtils.textToastError(getContext(), "连接超时");
                } else {
                    showErrorToast(resp.message());
                }
            }
        });
    }

    /**
     * 创建仓库适配器
     */
    public LBaseAdapter<NotPostEntity> createWarehouseAdapter() {
        return new LBaseAdapter<NotPostEntity>(R.layout.item_not_post) {
            @Override
            public void onBindItem(BaseHolder helper, int layoutPosition, NotPostEntity item) {
                bindWarehouseItem(helper, layoutPosition, item);
            }

            // Every bind builds a new inner RecyclerView layout manager and adapter for this
            // warehouse row, then fills it with the entry's getItems list.
            public void bindWarehouseItem(BaseHolder helper, int position, NotPostEntity item) {
                helper.setText(R.id.tv_warehouse, item.getDcNo());
                RecyclerView notRecycler = helper.getView(R.id.comm_not_recycler);
                notRecycler.setLayoutManager(new LinearLayoutManager(NotPostFragment.this.getActivity()));
                LBaseAdapter<NotPostEntity> notAdapter = createItemAdapter();
                notRecycler.setAdapter(notAdapter);
                notAdapter.addItems(item.getItems(), true);
            }
        };
    }

    /**
     * 加载内层适配器
     */
    public LBaseAdapter<NotPostEntity> createItemAdapter() {
        return new LBaseAdapter<NotPostEntity>(R.layout.item_not_post_info) {
            @Override
            public void onBindItem(BaseHolder helper, int layoutPosition, NotPostEntity item) {
                bindItemInfo(helper, layoutPosition, item);
            }

            public void bindItemInfo(BaseHolder helper, int position, NotPostEntity item) {
                helper.setText(R.id.tv_time, item.getDeliveryTime());
                helper.setText(R.id.tv_tuNumber, item.getTuNo());
                helper.setText(R.id.tv_siteNo, item.getSiteNum());
                helper.setText(R.id.tv_postSum, item.getObdNum());

                RelativeLayout layout_no_post = helper.getView(R.id.layout_no_post);
                RecyclerView recyclerView = helper.getView(R.id.text_nopost_property);
                recyclerView.setLayoutManager(new GridLayoutManager(NotPostFragment.this.getContext(), 2));

                // Source types "1" and "2" hide both the property grid and the no-post layout. For
                // any other type, the grid is shown, or the no-post layout is shown instead when
                // getObdItems is empty.
                if ("1".equals(item.getSourceType()) || "2".equals(item.getSourceType())) {
                    recyclerView.setVisibility(View.GONE);
                    layout_no_post.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    if (StrUtils.isEmpty(item.getObdItems())) {
                        recyclerView.setVisibility(View.GONE);
                        layout_no_post.setVisibility(View.VISIBLE);
                    } else {
                        layout_no_post.setVisibility(View.GONE);
                        // Example: "A=3,B=5" splits into "A=3" and "B=5", and each of these
                        // becomes one property, A/3 and B/5.
                        String[] itemCombo = item.getObdItems().split(",");//按逗号切割字符串
                        List<PropertyPostEntity> pList = new ArrayList<>();
                        for (int i = 0; i < itemCombo.length; i++) {
                            String[] itemNameNum = itemCombo[i].split("="); //题框名称和数字
                            // The loop runs length minus 1 times. A "name=number" piece splits
                            // into 2 parts and runs once, while a piece with no "=" gives 1 part
                            // and adds nothing.
                            for (int j = 0; j < itemNameNum.length - 1; j++) {  //存入实体
                                PropertyPostEntity property = new PropertyPostEntity();
                                property.setAssetBox(itemNameNum[0]);
                                property.setAssetNum(itemNameNum[1]);
                                pList.add(property);
                            }
                        }
                        // Each bind attaches a fresh two-column property adapter and replaces its
                        // items with the parsed list.
                        LBaseAdapter<PropertyPostEntity> pAdapter = createPropertyAdapter();
                        recyclerView.setAdapter(pAdapter);
                        pAdapter.addItems(pList, true);
                    }
                }
            }
        };
    }

    private LBaseAdapter<PropertyPostEntity> createPropertyAdapter() {
        return new LBaseAdapter<PropertyPostEntity>(R.layout.item_posted_property) {
            @Override
            public void onBindItem(BaseHolder helper, int layoutPosition, PropertyPostEntity item) {
                bindPropertyItem(helper, layoutPosition, item);
            }

            public void bindPropertyItem(BaseHolder helper, int position, PropertyPostEntity item) {
                helper.setText(R.id.text_name, item.getAssetBox());
                helper.setText(R.id.text_num, item.getAssetNum());
            }
        };
    }

    /**
     * The value is only stored here. The next load uses it when the fragment becomes visible.
     */
    public void setCarNo(String value) {
        carNo = value;
    }

    public void setSiteNo(String value) {
        this.siteNo = value;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notPostAdapter = null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_search_not_post;
    }
}
