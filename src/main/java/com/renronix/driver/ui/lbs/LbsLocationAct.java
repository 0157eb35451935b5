/*
 * Shows the list of sites passed in by the launching screen and returns the one the user taps.
 * initData sets the title, hides the back button, reads the list from the intent, and then
 * initAdapter fills a vertical list with it. Each row shows the site's name, number, distince
 * value and address. Tapping a row sends the site's name and number back to the caller with result
 * code 2 and closes the screen.
 */
package com.renronix.driver.ui.lbs;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chenenyu.router.annotation.Route;
import com.renronix.driver.R;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.entity.lbssite.SiteinfobylbsEntity;
import com.renronix.lib.adapter.BaseHolder;
import com.renronix.lib.adapter.LBaseAdapter;

import java.util.ArrayList;

@Route("com.renronix.driver.ui.lbs.SiteDialogAct")
public class LbsLocationAct extends BaseActivity {

    @BindView(R.id.recycler_site)
    RecyclerView recycSite;

    LBaseAdapter<SiteinfobylbsEntity> mBaseAdapter;

    ArrayList<SiteinfobylbsEntity> siteEntitys;

    @Override
    public void initInject() {

    }

    @Override
    public int loadLayoutId() {
        return R.layout.dialog_site;
    }

    @Override
    public void initData() {
        setTitleStr("请选择门店");
        back.setVisibility(View.GONE);
        // The extra under "DataSite" must be a serializable ArrayList of site entities, because
        // the cast assumes that type.
        siteEntitys = (ArrayList<SiteinfobylbsEntity>) getIntent().getSerializableExtra("DataSite");
        initAdapter();
    }

    private void initAdapter() {
        // recycSite is assigned by the generated view binding, so the list is set up only when
        // that field has been bound.
        if (recycSite != null) {
            recycSite.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
            mBaseAdapter = getLBaseAdpter();
            // Items are added before the adapter is attached to the RecyclerView.
            mBaseAdapter.addItems(siteEntitys);
            recycSite.setAdapter(mBaseAdapter);
        }

    }

    public LBaseAdapter<SiteinfobylbsEntity> getLBaseAdpter(){
        return  new LBaseAdapter<SiteinfobylbsEntity>(R.layout.item_site) {
            @Override
            public void onBindItem(BaseHolder helper, int layoutPosition, SiteinfobylbsEntity item) {
                bindSiteItem(helper,layoutPosition,item);
            }

            @Override
            protected void onItemClick(SiteinfobylbsEntity item, int position) {
              handleSiteClick(item,position);
            }

            public void bindSiteItem(BaseHolder helper, int layoutPosition, SiteinfobylbsEntity item){
                helper.setText(R.id.tv_siteName, item.getSiteName());
                helper.setText(R.id.tv_siteNo, item.getSiteNo());
                helper.setText(R.id.tv_distince, item.getDistince());
                helper.setText(R.id.tv_address, item.getAddress());
            }

            // The base click handling runs first. The name and number are then sent back as
            // strings under "siteBean" and "siteBeanNo", so the caller must check result code 2 to
            // read them.
            protected void handleSiteClick(SiteinfobylbsEntity item, int position){
                super.onItemClick(item, position);
                Intent intent = new Intent();
                intent.putExtra("siteBean", item.getSiteName().toString());
                intent.putExtra("siteBeanNo", item.getSiteNo().toString());
                LbsLocationAct.this.setResult(2, intent);
                LbsLocationAct.this.finish();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties and releases the list received from the intent once the screen is destroyed.
        siteEntitys.clear();
        siteEntitys = null;
    }
}
