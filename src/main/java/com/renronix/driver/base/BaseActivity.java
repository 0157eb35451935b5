/*
 * Base screen for the driver app's activities. onCreate runs a fixed chain of hooks that
 * subclasses fill in: orientation, layout, status bar, presenter injection and attach, toolbar,
 * view binding, data, broadcast receiver, listeners and logic. onDestroy undoes the receiver, any
 * OkGo requests tagged with the activity, the presenter and the view binding. It also supplies the
 * page helpers a presenter calls through PageContract: a reused loading dialog, toasts, a single
 * reused notice dialog and toolbar text setters. By default an exit-action broadcast finishes
 * every activity registered here, and the screen is kept on only while resumed.
 */
package com.renronix.driver.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.lzy.okgo.OkGo;
import com.orhanobut.hawk.Hawk;
import com.renronix.driver.DriverApplication;
import com.renronix.driver.R;
import com.renronix.driver.holder.ActivityHolder;
import com.renronix.driver.util.ButterKnifeBinder;
import com.renronix.driver.util.StatusBarUtils;
import com.renronix.lib.common.CommonUtils;
import com.renronix.lib.common.ToastUtils;
import com.renronix.lib.widget.LoadingDialog;
import com.renronix.lib.widget.WuAlertDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * acitity基类
 */
public abstract class BaseActivity<P extends PresenterView> extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback,PageContract {

    /**
     * Broadcast action strings; the receiver registered in onCreate listens for the exit and
     * notification-received actions.
     */
    public static final String ACTION_NOTIFICATION_RECEIVED = "com.renronix.driver.ACTION_NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.renronix.driver.ACTION_NOTIFICATION_OPENED";
    public static final String MESSAGE_USER_EXIT_ACTION = "com.renronix.driver.MESSAGE_USER_EXIT_ACTION";
    /**
     * Assigned by the subclass in initInject; when it stays null, attachView and detachView are
     * skipped.
     */
    public P mPresenter;
    /**
     * True only between onResume and onPause.
     */
    public boolean isForeground;                        //是否在前台
    /**
     * Applied with setRequestedOrientation early in onCreate, so a subclass must change it in a
     * field initializer or constructor for it to take effect.
     */
    protected int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    protected Toolbar mToolbar;                         //顶部
    protected TextView title;                           //顶部第1栏
    protected TextView more;                            //顶部第2栏
    protected TextView back;                            //返回
    /**
     * Created on the first showLoadingView and reused afterwards; nulled in onDestroy.
     */
    protected LoadingDialog mLoadingDialog;
    /**
     * Built once by whichever notifyDialog variant runs first; later calls only replace its
     * message.
     */
    protected WuAlertDialog mNotifyDialog;
    private Unbinder unbinder;
    /**
     * Registered in onCreate and unregistered in onDestroy; each broadcast is handed to
     * disposeReceiver, which subclasses can override.
     */
    protected BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disposeReceiver(intent);
        }
    };

    /**
     * 创建后的初始化值
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation and layout come before any view lookup, and the hooks below run in this
        // order. A later hook can therefore rely on earlier ones: initData can use views found in
        // initViews and the presenter attached in onViewCreated.
        setRequestedOrientation(orientation);
        setContentView(loadLayoutId());
        StatusBarUtils.setStatusBar(this, this.getWindow());
        // Activity Created
        onViewCreated();
        initToolbar();
        initViews();
        initData();
        // A fresh filter on each creation; an override of registerMessageReceiver can add its own
        // actions before calling super, which adds the base actions.
        registerMessageReceiver(new IntentFilter());
        bindListener();
        processLogic();
    }

    /**
     * Builds a new ActivityHolder around this activity on every call.
     */
    protected ActivityHolder getActivityModule(){
        return new ActivityHolder(this);
    }

    /**
     * 初始化标题
     */
    public void initToolbar() {
        // The toolbar is optional: a layout without R.id.toolbar skips all toolbar setup, leaving
        // title, more and back null, which the setTitleStr and setMore helpers check for.
        mToolbar = $(R.id.toolbar);
        if (mToolbar == null) {
            return;
        }
        setSupportActionBar(mToolbar);
        title = $(R.id.toolbar_title);
        more = $(R.id.toolbar_more);
        back = $(R.id.toolbar_back);
        if (back != null) {
            back.setOnClickListener(v->finish());
        }
    }

    /**
     * 初始化接口
     */
    public void onViewCreated() {
        // initInject must assign mPresenter; only then is this page attached as the presenter's
        // view.
        initInject();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    /**
     * 初始化View
     */
    public void initViews() {
        // Overrides of initViews must call super: the Unbinder kept here is unbound without a null
        // check in onDestroy.
        unbinder = ButterKnifeBinder.bind(this);
    }

    /**
     * 根据ID查找控件
     *
     * @param id
     * @return
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(@IdRes int id) {
        // The return type is inferred from the assignment target, so a mismatched target fails
        // with ClassCastException at the caller.
        return (T) findViewById(id);
    }

    /**
     * 根据ID查找子控件
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T $(View view, @IdRes int id){
        return (T) view.findViewById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home/up item closes the page rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Register and unregister both consult useEventBus, so an override must return the same
        // value for the activity's whole lifetime.
        if(useEventBus()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keep-screen-on is held only while resumed; onPause clears it again.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending toasts are cancelled when the page leaves the foreground.
        ToastUtils.cancelToast();
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isForeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(useEventBus()) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 默认的处理控件点击隐藏键盘和子类实现
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Every click routed here by bindClickListener first hides the soft keyboard, then passes
        // the view's id to onClick(View, int).
        CommonUtils.hiddenKeyBoard(v);
        onClick(v,v.getId());
    }

    /**
     * 是否启用EventBus
     */
    public boolean useEventBus() {
        return false;
    }

    /**
     * 显示默认的进度框
     */
    @Override
    public void showLoadingView() {
        // The default loading view can be dismissed by the user.
        showLoadingView(true);
    }

    public void showLoadingView(boolean cancelable) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        // Because the dialog is reused, the cancelable flag of the latest call wins. show is
        // skipped while the dialog is visible, so repeated calls don't stack dialogs.
        mLoadingDialog.setCancelable(cancelable);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    /**
     * 隐藏默认的进度框
     */
    @Override
    public void hideLoadingView() {
        // Does nothing when the dialog was never created or is already hidden, so every request's
        // onFinish can call it.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 显示成功吐司
     *
     * @param message
     */
    @Override
    public void showSuccessToast(@NonNull String message) {
        ToastUtils.textToast(this, message);
    }

    /**
     * 显示失败吐司
     *
     * @param message
     */
    @Override
    public void showFailToast(@NonNull String message) {
        ToastUtils.textToastError(this, message);
    }

    /**
     *  显示提示框
     * @param message
     */
    @Override
    public void notifyDialog(@NonNull String message) {
        notifyDialog(message,false);
    }

    public void notifyDialog(String message, boolean isFinish) {
        // The dialog and its button handler are built only once, so the isFinish of the first call
        // stays in effect. Later calls, including the padded variant, only change the message.
        if (mNotifyDialog == null) {
            mNotifyDialog = new WuAlertDialog(this).setMsg(message).setNegativeButton("确定", v -> {
                // When the Hawk-stored flag is set, the button clears it and broadcasts the exit
                // action through loginOut instead of calling notifyDialogBack.
                if (Hawk.get("FORM_HTTPCALLBACK", false)) {
                    Hawk.put("FORM_HTTPCALLBACK", false);
                    loginOut();
                }else {
                    notifyDialogBack();
                    if(isFinish) {
                        finish();
                    }
                }
            }).builder();
        }
        mNotifyDialog.setMsg(message);
        if (!mNotifyDialog.isShowing()) {
            mNotifyDialog.show();
        }
    }

    /**
     * 通知提示框
     * @param message
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    @Override
    public void notifyDialog(@NonNull String message, float left, float top, float right, float bottom) {
          notifyDialog(message,false,left,top,right,bottom);
    }

    /**
     * 通知提示框
     * @param message
     * @param isFinish
     * @param left
     * @param top
     * @param right
     * @param bottom
     */
    public void notifyDialog(String message, boolean isFinish, float left, float top, float right,
            float bottom) {
        if (mNotifyDialog == null) {
            // Padding arguments are in dp and converted to pixels; they apply only if this variant
            // creates the dialog, and this button does not check the Hawk flag.
            mNotifyDialog = new WuAlertDialog(this).setMsg(message)
                                                   .setTxtPadding((int) CommonUtils.dp2px(this, left),
                                                           (int) CommonUtils.dp2px(this, top), (int) CommonUtils.dp2px(this, right),
                                                           (int) CommonUtils.dp2px(this, bottom))
                                                   .setNegativeButton("确定", v -> {
                                                       notifyDialogBack();
                                                       if(isFinish) {
                                                           finish();
                                                       }
                                                   })
                                                   .builder();
        }
        mNotifyDialog.setMsg(message);
        if (!mNotifyDialog.isShowing()) {
            mNotifyDialog.show();
        }
    }

    /**
     * 取消提示框
     */
    protected void notifyDialogBack() {
    }

    /**
     * 封装 OnClick
     *
     * @param views
     */
    public void bindClickListener(View... views) {
        // Null entries are skipped, so views missing from a layout can be passed as they are.
        for (View view : views) {
            if (null != view) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 设置title及右侧按钮
     *
     * @param title
     */
    protected void setTitleStr(String title) {
        if (this.title != null) {
            this.title.setText(title);
        }
    }

    protected void setMoreStr(String more) {
        if (this.more != null) {
            // Setting the text also makes the second toolbar item visible.
            this.more.setVisibility(View.VISIBLE);
            this.more.setText(more);
        }
    }

    protected void setMoreLeftBg(int drawableId) {
        if (this.more != null) {
            Drawable leftDrawable = ContextCompat.getDrawable(this, drawableId);
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // minimum size first. The other three positions are cleared, which removes an icon set
            // by setMoreRightBg.
            leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            more.setCompoundDrawables(leftDrawable, null, null, null);
        }
    }

    protected void setMoreRightBg(int drawableId) {
        if (this.more != null) {
            Drawable rightDrawable = ContextCompat.getDrawable(this, drawableId);
            // Same sizing as setMoreLeftBg; this clears any left icon.
            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
            more.setCompoundDrawables(null, null, rightDrawable, null);
        }
    }

    /**
     * 用户退出
     */
    public void loginOut() {
        // Every activity whose receiver still handles this action through the default
        // disposeReceiver finishes, this one included.
        sendBroadcast(new Intent(MESSAGE_USER_EXIT_ACTION));
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    public void setOkHttpParams(int timeOut) {
        setOkHttpParams(timeOut, 0);
    }
    public void setOkHttpParams(int timeOut, int count) {
        // Re-initialises the OkGo singleton, so the change applies to all later requests in the
        // app. Read and write timeouts are fixed at 60000 ms, timeOut sets only the connect
        // timeout in ms, and count sets the retry count. For example, setOkHttpParams(10000) gives
        // a 10 s connect timeout and no retries.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(timeOut, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(DriverApplication.getInstance()).setOkHttpClient(builder.build()).setRetryCount(count);
    }

    /**
     * 注册消息接收器
     *
     * @param filter
     */
    protected void registerMessageReceiver(IntentFilter filter) {
        // The two base actions are added to whatever the caller's filter already holds.
        filter.setPriority(1000);
        filter.addAction(MESSAGE_USER_EXIT_ACTION);
        filter.addAction(ACTION_NOTIFICATION_RECEIVED);
        registerReceiver(mMessageReceiver, filter);
    }

    protected void disposeReceiver(Intent intent) {
        // Only the exit action is handled by default; other actions are ignored unless a subclass
        // overrides this.
        if (intent.getAction().equals(MESSAGE_USER_EXIT_ACTION)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver goes first, then requests tagged with this activity are cancelled and the
        // presenter is detached; unbind needs the unbinder set in initViews.
        unregisterReceiver(mMessageReceiver);
        OkGo.getInstance().cancelTag(this);
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        mPresenter = null;
        mLoadingDialog = null;
        mNotifyDialog = null;
        mMessageReceiver = null;
        unbinder.unbind();
    }

    public void bindEvent() {
    }

    /**
     * Empty hooks: bindListener and processLogic run at the end of onCreate, and onClick(View,
     * int) receives clicks forwarded from onClick(View).
     */
    public void bindListener() {
    }

    public void onClick(View v, int id) {
    }

    protected void processLogic() {
    }
}
