/*
 * Tab-and-pager screen on the common_tablayout layout: initViews finds the TabLayout and
 * ViewPager, and initData gives the pager mFragmentAdapter and links the tabs to the pager.
 */
package com.renronix.driver.base;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.renronix.driver.R;
import com.renronix.lib.adapter.LBaseFragmentAdapter;

/**
 * 拥有 tabs + vps 基类
 */
public class BaseTabLayoutActivity extends BaseActivity<PresenterView>{

    protected TabLayout mTabLayout;
    protected ViewPager mViewPager;
    protected CharSequence[] mTitles;
    protected LBaseFragmentAdapter mFragmentAdapter;

    @Override
    public void initViews() {
        super.initViews();
        mTabLayout = $(R.id.common_tab_layout);
        mViewPager = $(R.id.common_view_pager);
    }

    @Override
    public void initData() {
        // mFragmentAdapter must be assigned before this runs, for example in an initViews override
        // after super. The adapter goes on first because setupWithViewPager builds the tabs from
        // the pager's adapter.
        mViewPager.setAdapter(mFragmentAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void onDestroy() {
        mTabLayout = null;
        mViewPager = null;
        mTitles = null;
        mFragmentAdapter = null;
        super.onDestroy();
    }

    /**
     * No presenter is injected, so mPresenter stays null.
     */
    @Override
    public void initInject() {

    }

    @Override
    public int loadLayoutId() {
        return R.layout.common_tablayout;
    }
}
