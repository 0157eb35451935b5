/*
 * Shows two tabs for one vehicle plate: documents not yet posted and documents already posted.
 * Intent parameters are injected first. initData then replaces the plate with the one stored in
 * Hawk under "CarNo", builds both tab fragments with the plate and site, and sets mTitles and
 * mFragmentAdapter before calling super.initData. With no stored plate, the title is left blank
 * and a dialog asks for the plate. Confirming a non-empty plate stores it, passes it to both tabs
 * and reloads whichever tab is visible. Cancelling closes the screen.
 */
package com.renronix.driver.ui.search;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.InjectParam;
import com.chenenyu.router.annotation.Route;
import com.orhanobut.hawk.Hawk;
import com.renronix.driver.R;
import com.renronix.driver.util.PhoneDialogBuilder;
import com.renronix.driver.base.BaseTabLayoutActivity;
import com.renronix.lib.adapter.LBaseFragmentAdapter;
import com.renronix.lib.common.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询未过账
 */
@Route("com.renronix.driver.search")
public class SearchMainAct extends BaseTabLayoutActivity {
    @InjectParam(key = "CarNo")
    String carNO;
    @InjectParam(key = "SiteNo")
    String siteNo;
    @InjectParam(key = "SiteName")
    String siteName;

    private PhoneDialogBuilder inputDialog;

    private PostedSearchFragment postedFra;
    private NotPostFragment notPostFra;

    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injects CarNo, SiteNo and SiteName from the intent before the base onCreate runs.
        Router.injectParams(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initInject() {
    }

    @Override
    public int loadLayoutId() {
        return R.layout.act_driver_search;
    }

    @Override
    public void initData() {
        // The stored plate replaces the injected CarNo value. With nothing stored it becomes "",
        // which leads to the input dialog below.
        carNO = Hawk.get("CarNo", "");
        initFragments();
        super.initData();

        if (StrUtils.isEmpty(carNO)) {
            setTitleStr("");
            showDriverInputDialog();
        } else {
            setTitleStr(carNO);
        }
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        notPostFra = new NotPostFragment();
        notPostFra.setCarNo(carNO);
        notPostFra.setSiteNo(siteNo);
        fragments.add(notPostFra);

        postedFra = new PostedSearchFragment();
        postedFra.setPlateCode(carNO);
        postedFra.setSiteKey(siteNo);
        fragments.add(postedFra);

        // The titles follow the order of the fragments list: index 0 is not yet posted and index 1
        // is already posted.
        mTitles = new String[]{"待过账", "已过账"};
        mFragmentAdapter = new LBaseFragmentAdapter(getSupportFragmentManager(), fragments, mTitles);
    }

    private void showDriverInputDialog() {
        // The dialog is built once and reused, and is shown only if it is not already on screen.
        if (inputDialog == null) {
            inputDialog = new PhoneDialogBuilder(getActivity()).setHint("请输入车牌号").setTitle("请输入车牌号")
                    .setTitleSize(18).setTitleColor(Color.BLACK)
                    .setPositiveButton("确定", s -> {
                        // Empty input does nothing and leaves the dialog open, because dismiss is
                        // called only inside this branch.
                        if (StrUtils.isNotEmpty(s)) {
                            setTitleStr(s);
                            notPostFra.setCarNo(s);
                            Hawk.put("CarNo", s);
                            //判断当前Fragment
                            if (notPostFra.getUserVisibleHint()) {
                                notPostFra.loadNotPostList(s, siteNo);
                            }
                            postedFra.setPlateCode(s);
                            if (postedFra.getUserVisibleHint()) {
                                postedFra.loadPostedList(s, siteNo);
                            }
                            inputDialog.dismiss();
                        }
                    }).setNegativeButton("取消", s -> {
                        // Cancelling without a plate closes the whole screen, not just the dialog.
                        inputDialog.dismiss();
                        finish();
                    }
                    ).setCancelable(false).build();
        }
        if (!inputDialog.isShowing()) {
            inputDialog.show();
        }
    }



}
