/*
 * Sets up the app's main process once at startup. Setup stops early in a process whose name ends
 * in ":remote" and in the leak analyzer process. Otherwise it installs leak and UI-block
 * monitoring, the router, a network-change receiver, crash reporting and key-value storage.
 * getProcessName reads process names from /proc/<pid>/cmdline, and both the remote check and the
 * crash-report upload rule rely on it. The static instance is assigned in onCreate only in the
 * main process, and the receiver registered there is unregistered in onTerminate.
 */
package com.renronix.driver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;

import com.chenenyu.router.Configuration;
import com.chenenyu.router.Router;
import com.github.moduth.blockcanary.BlockCanary;
import com.orhanobut.hawk.Hawk;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.renronix.driver.util.DefaultHandler;
import com.renronix.lib.common.CommonUtils;
import com.renronix.lib.common.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.greenrobot.eventbus.c;
import org.xutils.x;

public class DriverApplication extends Application {

    /**
     * Absolute path of the Download folder on external storage, always ending with a separator;
     * assigned in onCreate after the remote check.
     */
    private String mStrDownloadDir;
    private BroadcastReceiver mNetworkReceiver;
    private static DriverApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // 不在主进程时不做任何初始化操作
        if (isRemoteProcess()) {
            return;
        }
        instance = this;

        mStrDownloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Download" + File.separator;

        // LeakCanary runs its analysis in a separate process; returning here keeps that process
        // from installing the monitors, receiver and crash reporter again, although the instance
        // and download path are already set.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        LeakCanary.install(this);
        // start() begins watching for main-thread blocks using the settings DefaultHandler
        // inherits from BlockCanaryContext.
        BlockCanary.install(this, new DefaultHandler()).start();
        // 初始化路由框架
        this.initRouter();
        // 消息接收
        this.registerNetworkReceiver();
        // crash
        this.initBugly();
        Hawk.init(this).build();
        c.b().a(false);
        x.Ext.init(this);
    }

    // 初始化路由框架
    private void initRouter() {
        Router.initialize(new Configuration.Builder()
                .setDebuggable(false)
                .registerModules("app")
                .build()
        );
    }

    // 初始化Bugly崩溃上报
    private void initBugly() {
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
        String processName = getProcessName(android.os.Process.myPid());
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Crash reports are uploaded only from the process whose name equals the package name, or
        // when the name cannot be read.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        strategy.setAppChannel("wm");

        String strVersion = "1.2.4";
        String strDate = "2019-05-24 09:45";
        // The reported version is the version string, a space, then the second string.
        strategy.setAppVersion(strVersion + " " + strDate);
        strategy.setAppPackageName("com.renronix.driver");
        // Reports are delayed 3000 ms after initialization.
        strategy.setAppReportDelay(3000);
        Bugly.init(context, "YOUR_BUGLY_APP_ID", false, strategy);
        Bugly.setIsDevelopmentDevice(context, false);
        // Automatic upgrade checks and hotfix loading are both switched off after Bugly is
        // initialized.
        Beta.autoCheckUpgrade = false;
        Beta.enableHotfix = false;
    }

    // 消息接收
    private void registerNetworkReceiver() {
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A toast is shown only when the network is lost, never on reconnect. Because this
                // broadcast is sticky, the receiver may also run right after registration.
                if (!CommonUtils.isNetworkAvailable(getInstance())) {
                    ToastUtils.textToastError(getInstance(), "网络已断开，请重新检查网络");
                }
            }
        };

        // 网络连接变化消息
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkReceiver, filter);
    }

    // 返回Application实例
    public static DriverApplication getInstance() {
        if (instance == null) {
            synchronized (DriverApplication.class) {
                instance = new DriverApplication();
            }
        }
        return instance;
    }

    // Application内存不足时回收
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    // 程序结束
    @Override
    public void onTerminate() {
        super.onTerminate();

        // 关闭Bugly
        CrashReport.closeBugly();
        // 退出时注销广播接收器
        unregisterReceiver(mNetworkReceiver);
        // The field is cleared after unregistering, so a second unregister would receive null.
        mNetworkReceiver = null;
    }

    // 判断是否在远程进程中
    private boolean isRemoteProcess() {
        String processName = getProcessName(android.os.Process.myPid());
        // Only the ":remote" suffix marks a process to skip; a process with any other suffix is
        // set up like the main one.
        return processName != null && processName.endsWith(":remote");
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name followed by NUL bytes and no line break, so readLine
            // returns the name with that padding still attached.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            // trim removes the trailing NUL characters, since they are below the space character,
            // so the name can be compared with the package name; a null or empty line is returned
            // unchanged.
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            // Any failure, such as an unreadable file, is printed and falls through to return null
            // after the reader is closed.
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
