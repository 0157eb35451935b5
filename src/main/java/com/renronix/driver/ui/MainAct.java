/*
 * Runs a driver's home screen: on start it checks the network, works out the current site and
 * refreshes the cached vehicle number, then routes menu taps to other screens with site and
 * vehicle values attached. The site comes from an IP lookup on Wi-Fi, or else from a location fix,
 * a nearby-sites request and a picker screen. Site and vehicle values live both in fields and in
 * Hawk under "SiteNo", "SiteName" and "CarNo", and the timestamps under SET_SITEM_TIME and
 * GET_CARNO_TIME throttle refreshes in onStart. Two flags, flagbtn (a tap on the `more` view off
 * Wi-Fi) and flagNotWork (set by changeNetWork), decide whether a failed lookup falls back to
 * location and whether a fix leads to the nearby-sites request. The location path runs
 * openGPSSettings, then a permission prompt or the settings screen, then getLocation,
 * httpGetLbsSites and LbsLocationAct, whose result comes back through onActivityResult.
 */
package com.renronix.driver.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.hawk.Hawk;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.bugly.crashreport.CrashReport;
import com.renronix.driver.DriverApplication;
import com.renronix.driver.R;
import com.renronix.driver.util.HttpCallback2;
import com.renronix.driver.util.NetworkUtils;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.entity.SiteInfoEntity;
import com.renronix.driver.entity.http.OkGoRespEntity;
import com.renronix.driver.entity.lbssite.SiteinfobylbsEntity;
import com.renronix.driver.ui.common.CommonWebViewAct;
import com.renronix.driver.ui.lbs.LbsLocationAct;
import com.renronix.lib.common.CommonUtils;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.common.ToastUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Registers this screen under the router path, so other screens can open it with Router.build and
 * the same string.
 */
@Route("com.renronix.driver.main")
public class MainAct extends BaseActivity {

    /**
     * Request code for the system location-settings screen; when that screen returns with this
     * code, onActivityResult calls getLocation again.
     */
    private static final int PRIVATE_CODE = 1315;//开启GPS权限的requestCode
    /**
     * Request code for the LOCATIONGPS permission prompt in openGPSSettings;
     * onRequestPermissionsResult acts only on this code.
     */
    private static final int BAIDU_READ_PHONE_STATE = 100;//获取设备信息权限
    /**
     * Hawk key holding the millisecond time of the last site resolution; onStart skips a fresh
     * lookup while it is recent.
     */
    private static final String SET_SITEM_TIME = "setSiteTime";
    /**
     * Hawk key holding the millisecond time of the last stored vehicle number; onStart refetches
     * once a minute has passed.
     */
    private static final String GET_CARNO_TIME = "getCarNoTime";
    /**
     * siteName and siteNo feed the search menu in openMenuAct; the siteLbs pair is cleared on IP
     * success and filled from Hawk on IP failure or after the picker returns.
     */
    private String siteName, siteNo, carNo, siteLbsName, siteLbsNo, phoneStr;
    private long time;
    /**
     * True when the user tapped `more` while not on Wi-Fi; together with flagNotWork it gates the
     * location fallback and the nearby-sites request.
     */
    private boolean flagbtn = false;
    /**
     * Set by changeNetWork and cleared once any lookup resolves a site, so later failures stop
     * jumping to location until it is set again.
     */
    private boolean flagNotWork = false;
    @BindView(R.id.rl_property)
    RelativeLayout orderRl;
    @BindView(R.id.login_out)
    TextView loginOut;
    @BindView(R.id.version_name_tv)
    TextView versionNameTv;
    @BindView(R.id.rl_scan)
    RelativeLayout scanRl;
    @BindView(R.id.rl_search)
    RelativeLayout searchRl;
    @BindView(R.id.rl_rejected)
    RelativeLayout rejectedl;

    /**
     * Requested together on M and later; onRequestPermissionsResult checks only the first result,
     * which is the coarse location grant.
     */
    static final String[] LOCATIONGPS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Assigned only in getLocation and kept so the listener can be removed in onActivityResult and
     * onDestroy; it stays null until getLocation runs.
     */
    private LocationManager locationManager;

    @Override
    public void initInject() {

    }

    @Override
    public int loadLayoutId() {
        return R.layout.act_common_main;
    }

    @Override
    public void initData() {
        setTitleStr("司机工作台");
        versionNameTv.setText("v" + CommonUtils.versionName(this));
        // Phone number saved at login; it is sent as "mobile" to the vehicle-number request and as
        // userNo in the scan URL, and is "" if nothing was stored.
        phoneStr = Hawk.get("USER_PHONE", "");
        loginOut.setVisibility(View.VISIBLE);
        // Starts from the cached vehicle number; httpGetCarNo replaces it when the server returns
        // a non-empty value.
        carNo = Hawk.get("CarNo", "");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so both throttles below are checked
        // on every return to it.
        if (NetworkUtils.isNetworkAvailable(this)) {
            time = Hawk.get(SET_SITEM_TIME, 0L);
            // A stored time and non-empty `more` text mean a site is already shown, so it is
            // refreshed only after more than one whole minute: 90 s gives minutes = 1, which is
            // not > 1, so no refresh; 125 s gives 2 and refreshes.
            if (time != 0L && !StrUtils.isEmpty(more.getText())) {
                int minutes = (int) ((System.currentTimeMillis() - time) / 1000 / 60);
                if (minutes > 1) {
                    changeNetWork();
                }
            } else {
                // No stored time, or an empty `more` text, always starts a new site resolution.
                changeNetWork();
            }
        } else {
            // Offline only shows a dialog; the vehicle-number fetch below is still attempted.
            notifyDialog("网络无法访问，请检查网络连接！", 30, 30, 30, 30);
        }
        // This throttle uses >= 1, so 60 s after the last fetch is enough, and a missing key (0)
        // always fetches.
        long tim = Hawk.get(GET_CARNO_TIME, 0L);
        if (tim == 0) {
            httpGetCarNo(phoneStr);
        } else {
            int minutes = (int) ((System.currentTimeMillis() - tim) / 1000 / 60);
            if (minutes >= 1) {
                httpGetCarNo(phoneStr);
            }
        }
        // Tags crash reports from this screen with a fixed scene id.
        CrashReport.setUserSceneTag(this, 78375);
    }

    public void changeNetWork() {
        // Setting flagNotWork first lets a failed IP lookup, or a fix read in getLocation,
        // continue to the nearby-sites request.
        flagNotWork = true;
        if (NetworkUtils.isWifiConnected(this)) {
            httpGetSiteInfo(NetworkUtils.getLocalIp(this));
        } else {
            openGPSSettings();
        }
    }

    @Override
    public void bindListener() {
        // Logout clears the stored phone, vehicle number, its timestamp and the stored site, then
        // closes the screen; the SET_SITEM_TIME entry is left in place.
        loginOut.setOnClickListener(v -> {
            Hawk.delete("USER_PHONE");
            Hawk.delete(GET_CARNO_TIME);
            Hawk.delete("CarNo");
            Hawk.delete("SiteNo");
            Hawk.delete("SiteName");
            finish();
        });
        // Offline clears the `more` text, so the next onStart resolves again. On Wi-Fi flagbtn is
        // reset before the IP lookup, so a failure falls back only if flagNotWork is still set;
        // off Wi-Fi flagbtn is set so the fix read by getLocation leads to a nearby-sites request.
        more.setOnClickListener(view -> {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                setMoreStr("");
                notifyDialog("网络无法访问，请检查网络连接！", 30, 30, 30, 30);
            } else {
                if (NetworkUtils.isWifiConnected(this)) {
                    flagbtn = false;
                    httpGetSiteInfo(NetworkUtils.getLocalIp(this));
                } else {
                    flagbtn = true;
                    openGPSSettings();
                }
            }
        });
    }

    public void onMenuClickListener(View view) {
        // Every entry checks the network first; the camera entries also ask for CAMERA through
        // RxPermissions and then probe CommonUtils.isCameraCanUse, so a grant alone does not open
        // them.
        switch (view.getId()) {
            case R.id.rl_rejected://退供
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    notifyDialog("网络无法访问，请检查网络连接！", 30, 30, 30, 30);
                } else {
                    new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(granted -> {
                        if (granted) {
                            if (!CommonUtils.isCameraCanUse()) {
                                notifyDialog("没有相机使用权限，请在‘权限管理’内设置！", 48, 48, 48, 48);
                                return;
                            }
                            // Entries other than search pass through openMenuAct into
                            // checkSiteToAct, which confirms the site before opening the route.
                            openMenuAct(view, "com.renronix.driver.driver_yejected", phoneStr);
                        } else {
                            notifyDialog("没有相机使用权限，请在‘权限管理’内设置！", 48, 48, 48, 48);
                        }

                    });
                }
                break;
            case R.id.rl_order://取货
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    notifyDialog("网络无法访问，请检查网络连接！", 30, 30, 30, 30);
                } else {
                    openMenuAct(view, "com.renronix.driver.carnumber.receiving", phoneStr);
                }
                break;
            case R.id.rl_property://资产
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    notifyDialog("网络无法访问，请检查网络连接！", 30, 30, 30, 30);
                } else {
                    openMenuAct(view, "com.renronix.driver.asset_recovery", phoneStr);
                }
                break;
            case R.id.rl_search://司机任务
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    notifyDialog("网络无法访问，请检查网络连接！", 30, 30, 30, 30);
                } else {
                    openMenuAct(view, "com.renronix.driver.search", phoneStr);
                }
                break;
            case R.id.rl_scan://扫描
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    notifyDialog("网络无法访问，请检查网络连接！", 30, 30, 30, 30);
                } else {
                    new RxPermissions(this).request(Manifest.permission.CAMERA).subscribe(granted -> {
                        if (granted) {
                            if (!CommonUtils.isCameraCanUse()) {
                                notifyDialog("没有相机使用权限，请在‘权限管理’内设置！", 48, 48, 48, 48);
                                return;
                            }
                            // This route string is matched again in checkSiteToAct, where it opens
                            // the web view with a scan URL instead of going through Router.
                            openMenuAct(view, "com.renronix.driver.ui.CommonWebViewAct", phoneStr);
                        } else {
                            notifyDialog("没有相机使用权限，请在‘权限管理’内设置！", 48, 48, 48, 48);
                        }

                    });
                }
                break;
            case R.id.rl_tu:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    notifyDialog("网络无法访问，请检查网络连接！", 30, 30, 30, 30);
                } else {
                    openMenuAct(view, "com.renronix.driver.tu.receive", phoneStr);
                }
                break;
            default:
                // An id with no case here only shows a failure toast.
                showFailToast("无此菜单项");
                break;
        }
    }

    private void checkSiteToAct(final View view, final String activityName) {
        // The tapped view stays unclickable until onFinish, so repeated taps cannot start
        // overlapping lookups.
        view.setClickable(false);
        final ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("ip", NetworkUtils.getLocalIp(this));
        setOkHttpParams(5000);
        // Resolves the site from the device IP. A found site is stored and the target opens; no
        // site falls back to location only when a flag is set; a failed request reuses the last
        // stored site instead.
        OkGo.<OkGoRespEntity<SiteInfoEntity>>post("http://api.driver-portal.example/api/comm/siteInfo/getSiteInfoByIP")
                .tag(this)
                .upJson(JSON.toJSONString(paramsMap))
                .execute(new HttpCallback2<OkGoRespEntity<SiteInfoEntity>>(this, true, true,
                        "0000", "-1") {
                    @Override
                    public void handleBody(OkGoRespEntity<SiteInfoEntity> respEntity) {
                        try {
                            if (respEntity != null && respEntity.data != null
                                    && StrUtils.isNotEmpty(respEntity.data.getSiteNo())) {
                                // An empty route returns after the site is found, without storing
                                // it or clearing the flags.
                                if (StrUtils.isEmpty(activityName)) {
                                    return;
                                }
                                final String siteNo = respEntity.data.getSiteNo();
                                final String siteName = respEntity.data.getSiteName();
                                Hawk.put("SiteNo", siteNo);
                                Hawk.put("SiteName", siteName);
                                siteLbsName = "";
                                siteLbsNo = "";
                                // Storing the time lets onStart skip the next lookup; clearing
                                // both flags stops later failures from jumping to location.
                                Hawk.put(SET_SITEM_TIME, System.currentTimeMillis());
                                flagbtn = false;
                                flagNotWork = false;
                                if (activityName.equals("com.renronix.driver.ui.CommonWebViewAct")) {
                                    // Placeholders {0} to {3} are replaced in order with the
                                    // retailer, a sys type of 3, the site number just stored in
                                    // Hawk and the stored phone.
                                    String scanStr = "http://scan.driver-portal.example/wmDriverScan/detail?retailerNo={0}&sysType={1}&siteNo={2}&userNo={3}".replace("{0}",
                                            "renronix").replace("{1}", "3").
                                            replace("{2}", Hawk.get("SiteNo", "")).
                                            replace("{3}", Hawk.get("USER_PHONE", ""));
                                    CommonWebViewAct.startCommonWebViewAct(MainAct.this, scanStr);
                                } else {
                                    // carNo is the field as it stands now, so it is still the
                                    // cached value if httpGetCarNo has not answered yet.
                                    Router.build(activityName).with("SiteName", siteName).
                                            with("SiteNo", siteNo).with("CarNo", carNo).go(MainAct.this);
                                }
                            } else {
                                if (flagbtn || flagNotWork) {
                                    openGPSSettings();
                                }
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<OkGoRespEntity<SiteInfoEntity>> response) {
                        // Falls back to the site last stored in Hawk; navigation goes ahead unless
                        // both values are empty, and only then does it try location, and only if a
                        // flag is set.
                        siteLbsNo = Hawk.get("SiteNo");
                        siteLbsName = Hawk.get("SiteName");
                        if (StrUtils.isEmpty(siteLbsName) && StrUtils.isEmpty(siteLbsNo)) {
                            if (flagbtn || flagNotWork) {
                                openGPSSettings();
                            }
                        } else {
                            if (activityName.equals("com.renronix.driver.ui.CommonWebViewAct")) {
                                String scanStr = "http://scan.driver-portal.example/wmDriverScan/detail?retailerNo={0}&sysType={1}&siteNo={2}&userNo={3}".replace("{0}",
                                        "renronix").replace("{1}", "3").
                                        replace("{2}", Hawk.get("SiteNo", "")).
                                        replace("{3}", Hawk.get("USER_PHONE", ""));
                                CommonWebViewAct.startCommonWebViewAct(MainAct.this, scanStr);
                            } else {
                                Router.build(activityName).with("SiteName", siteLbsName)
                                        .with("SiteNo", siteLbsNo).with("CarNo", carNo).go(MainAct.this);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and error, so the view is always clickable again
                        // once the request ends.
                        view.setClickable(true);
                    }
                });
    }

    private void httpGetCarNo(String userStr) {
        // Posts the phone number. A non-empty answer replaces carNo and is stored; an empty one
        // keeps the cached value. Both refresh GET_CARNO_TIME, so onStart waits another minute,
        // while an error leaves the time alone so the next onStart retries.
        final ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("mobile", userStr);
        setOkHttpParams(5000);
        OkGo.<OkGoRespEntity<String>>post("http://api.driver-portal.example/api/site/driver/getPlatCode")
                .tag(this)
                .upJson(JSON.toJSONString(paramsMap))
                .execute(new HttpCallback2<OkGoRespEntity<String>>(this, true, false,
                        "0000", "-1") {
                    @Override
                    public void handleBody(OkGoRespEntity<String> respEntity) {
                        try {
                            if (StrUtils.isNotEmpty(respEntity.data)) {
                                carNo = respEntity.data;
                                Hawk.put("CarNo", respEntity.data);
                                Hawk.put(GET_CARNO_TIME, System.currentTimeMillis());
                            } else {
                                carNo = Hawk.get("CarNo", "");
                                Hawk.put("CarNo", carNo);
                                Hawk.put(GET_CARNO_TIME, System.currentTimeMillis());
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<OkGoRespEntity<String>> response) {

                    }
                });
    }

    //显示点击更多的地址
    public void httpGetSiteInfo(String ip) {
        // Looks up the site for display only: on success the number and name are joined for
        // setMoreStr, for example "S01" and "Main" give "S01Main". The fields and timestamp are
        // written, but "SiteNo" and "SiteName" in Hawk are not.
        final ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("ip", ip);
        setOkHttpParams(5000);
        OkGo.<OkGoRespEntity<SiteInfoEntity>>post("http://api.driver-portal.example/api/comm/siteInfo/getSiteInfoByIP")
                .tag(this)
                .upJson(JSON.toJSONString(paramsMap))
                .execute(new HttpCallback2<OkGoRespEntity<SiteInfoEntity>>(this, true, false,
                        "0000", "-1") {
                    @Override
                    public void handleBody(OkGoRespEntity<SiteInfoEntity> respEntity) {
                        try {
                            if (respEntity != null && respEntity.data != null
                                    && StrUtils.isNotEmpty(respEntity.data.getSiteNo())) {
                                setMoreStr((respEntity.data.getSiteNo() + respEntity.data.getSiteName()));
                                siteName = respEntity.data.getSiteName();
                                siteNo = respEntity.data.getSiteNo();
                                siteLbsName = "";
                                siteLbsNo = "";
                                Hawk.put(SET_SITEM_TIME, System.currentTimeMillis());
                                flagbtn = false;
                                flagNotWork = false;
                            } else {
                                // A reply without a site number always goes to location, whatever
                                // the flags; getLocation still sends the nearby-sites request only
                                // when a flag is set.
                                openGPSSettings();
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<OkGoRespEntity<SiteInfoEntity>> response) {
                        // A failed request falls back to location only when the user tapped `more`
                        // off Wi-Fi or changeNetWork started the lookup.
                        if (flagbtn || flagNotWork) {
                            openGPSSettings();
                        }
                    }
                });
    }

    public void openMenuAct(View view, String activityName, String userStr) {
        // Search skips the server check and sends the siteName and siteNo fields, which are null
        // until a lookup or the picker has filled them.
        if (view.getId() == R.id.rl_search) {//司机任务不需要验证
            Router.build(activityName).with("SiteName", siteName).
                    with("SiteNo", siteNo).with("CarNo", carNo).go(this);
        } else {
            checkSiteToAct(view, activityName);
        }
    }

    private void openGPSSettings() {
        // With the GPS provider off, the settings screen opens and the flow resumes in
        // onActivityResult under PRIVATE_CODE. On M and later, a missing location grant triggers
        // the prompt, whose answer arrives in onRequestPermissionsResult; before M the grants come
        // at install, so location is read at once.
        LocationManager alm = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {// gps定位
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this, LOCATIONGPS, BAIDU_READ_PHONE_STATE);
                } else {
                    getLocation();
                }
            } else {
                getLocation();
            }
        } else {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PRIVATE_CODE);
        }
    }

    private void getLocation() {
        try {
            // Reads a single last-known fix, GPS first and then the network provider, and sends it
            // to the nearby-sites request only when a flag is set.
            locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            // 查找到服务信息
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE); // 高精度
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW); // 低功耗
            locationManager.getBestProvider(criteria, true);
            // Returns silently when neither location grant is held, for example when it is called
            // after the settings screen without a grant.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (locationManager != null) {
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location != null) {
                    double latitude = location.getLatitude(); // 纬度
                    double longitude = location.getLongitude(); // 经度
                    // Longitude is passed first and latitude second, matching the lng and lat keys
                    // in httpGetLbsSites.
                    if (flagbtn || flagNotWork) {
                        httpGetLbsSites(String.valueOf(longitude), String.valueOf(latitude));
                    }
                } else {
                    //通过网络定位
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location != null) {
                        double latitude = location.getLatitude(); // 纬度
                        double longitude = location.getLongitude(); // 经度
                        if (flagbtn || flagNotWork) {
                            httpGetLbsSites(String.valueOf(longitude), String.valueOf(latitude));
                        }
                    } else {
                        // Neither provider has a cached fix, so only a dialog is shown and no site
                        // request is made.
                        notifyDialog("无法获取地理位置", 20, 20, 20, 20);
                    }
                }
            }
            //设置监听器，最小更新间隔5分钟，最小位移变化1000米
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 300000, 1000, locationListener);
        } catch (Exception e) {
            // Any exception, such as a denied location call, is printed and swallowed, so the
            // caller sees no site and no dialog.
            e.printStackTrace();
        }
    }

    // 监听定位结果
    LocationListener locationListener = new LocationListener() {
        // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        // Provider被enable时触发此函数，比如GPS被打开
        @Override
        public void onProviderEnabled(String provider) {
        }

        // Provider被disable时触发此函数，比如GPS被关闭
        @Override
        public void onProviderDisabled(String provider) {
        }

        // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
        @Override
        public void onLocationChanged(Location location) {
            // Updates registered in getLocation start no site request; site lookups come only from
            // the last-known fix read there.
            location.getLatitude();
            location.getLongitude();
        }
    };

    private void httpGetLbsSites(String x, String y) {
        // Sends the coordinates as "lng" and "lat". Before the request the shared OkGo instance is
        // re-initialised with a new client, a 10 s connect timeout and no retries, which also
        // applies to later OkGo requests in the app.
        final ArrayMap<String, Object> paramsMap = new ArrayMap<>();
        paramsMap.put("lng", x);
        paramsMap.put("lat", y);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(DriverApplication.getInstance())
                .setOkHttpClient(builder.build())
                .setRetryCount(0);
        OkGo.<OkGoRespEntity<ArrayList<SiteinfobylbsEntity>>>post("http://api.driver-portal.example/api/comm/siteInfo/getSiteInfoByLBS")
                .tag(this)
                .upJson(JSON.toJSONString(paramsMap))
                .execute(new HttpCallback2<OkGoRespEntity<ArrayList<SiteinfobylbsEntity>>>(this, true, true,
                        "0000", "-1") {
                    @Override
                    public void handleBody(OkGoRespEntity<ArrayList<SiteinfobylbsEntity>> respEntity) {
                        try {
                            // Both branches open the picker with the site list under "DataSite"
                            // and request code 2, then clear both flags.
                            if (respEntity.data != null && respEntity.data.size() != 0) {
                                if (flagbtn) {
                                    startActivityForResult(new Intent(MainAct.this, LbsLocationAct.class)
                                            .putExtra("DataSite", respEntity.data), 2);
                                    flagbtn = false;
                                    flagNotWork = false;
                                } else {
                                    startActivityForResult(new Intent(MainAct.this, LbsLocationAct.class)
                                            .putExtra("DataSite", respEntity.data), 2);
                                    flagNotWork = false;
                                    flagbtn = false;
                                }
                                // The time is stored when the list is shown, before a site is
                                // picked, so onStart treats the site as fresh even if the picker
                                // is dismissed.
                                Hawk.put(SET_SITEM_TIME, System.currentTimeMillis());
                            } else {
                                // No nearby site clears the `more` text and the stored site, so
                                // checkSiteToAct's error path cannot reuse an old one.
                                notifyDialog("该定位附近无门店", 20, 20, 20, 20);
                                setMoreStr("");
                                Hawk.delete("SiteNo");
                                Hawk.delete("SiteName");
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<OkGoRespEntity<ArrayList<SiteinfobylbsEntity>>> response) {
                        super.onError(response);
                        // Host lookup failures and timeouts get an extra toast; every error clears
                        // the `more` text.
                        if (response.getException() instanceof UnknownHostException
                                || response.getException() instanceof SocketTimeoutException) {
                            ToastUtils.textToastError(MainAct.this, "连接超时");
                        }
                        setMoreStr("");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branches on resultCode 2, the picker's result, rather than on the request code. The
        // picked site is stored, copied into both field pairs and shown joined, and location
        // updates stop.
        if (resultCode == 2) {
            // The picker returns the site name under "siteBean" and the site number under
            // "siteBeanNo".
            String SiteBean = data.getStringExtra("siteBean");
            Hawk.put("SiteNo", data.getStringExtra("siteBeanNo"));
            Hawk.put("SiteName", SiteBean);
            siteLbsNo = Hawk.get("SiteNo");
            siteLbsName = Hawk.get("SiteName");
            siteNo = Hawk.get("SiteNo");
            siteName = Hawk.get("SiteName");
            setMoreStr(siteNo + siteName);
            //关闭本地定位
            if (locationManager != null && locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
        } else if (requestCode == PRIVATE_CODE) {//GPS开启成功后
            // Back from the settings screen, location is tried again whether or not GPS was
            // switched on; getLocation's own grant check returns if permission is missing.
            getLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == BAIDU_READ_PHONE_STATE) {
            // Only the first result, coarse location, is checked; getLocation accepts either
            // location grant.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                notifyDialog("无法获取地理位置", 20, 20, 20, 20);
            }
        }
    }

    @Override
    protected void onDestroy() {
        //关闭本地定位
        if (locationManager != null && locationListener != null) {
            // Stops location updates before the screen is destroyed, so the listener is no longer
            // called after the activity ends.
            locationManager.removeUpdates(locationListener);
        }
        super.onDestroy();
    }
}
