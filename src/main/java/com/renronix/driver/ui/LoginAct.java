/*
 * Runs a phone-and-code sign-in screen. If a phone is already stored, the screen goes straight to
 * the main route. onClick generates a code on the device, keeps it in Hawk under CHECK_CODE and
 * posts it with the phone number. login then compares the typed code with that stored value, and
 * on a match saves the phone under USER_PHONE, the key that checkLogin tests on the next start.
 * afterTextChanged keeps the buttons enabled only while the inputs have the required lengths.
 */
package com.renronix.driver.ui;

import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.chenenyu.router.Router;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.hawk.Hawk;
import com.tencent.bugly.beta.Beta;
import com.renronix.driver.R;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.entity.http.OkGoRespEntity;
import com.renronix.driver.util.DateUtils;
import com.renronix.driver.util.HttpCallback2;
import com.renronix.driver.util.NetworkUtils;
import com.renronix.driver.widgets.LCountTimeView;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.widget.ClearEditText;

public class LoginAct extends BaseActivity implements ClearEditText.TextChangeListener {

    @BindView(R.id.login_phone)
    ClearEditText loginPhone;
    @BindView(R.id.login_auth_code)
    ClearEditText loginAuthCode;
    @BindView(R.id.login_msg_btn)
    LCountTimeView msgBtn;
    @BindView(R.id.login_btn)
    TextView loginBtn;
    public static final String USER_PHONE = "USER_PHONE";
    public static final String USER_NAME = "USER_NAME";
    public static final String CHECK_CODE = "CHECK_CODE";

    @Override
    public int loadLayoutId() {
        return R.layout.act_common_login;
    }

    @Override
    public void initInject() {

    }

    @Override
    public void initData() {
        setTitleStr("司机工作台");
        Beta.checkUpgrade(false, false);
        // This runs before the rest of the setup. finish() only schedules closing, so the lines
        // below still run even when the user is sent on.
        checkLogin();
        more.setVisibility(View.GONE);
        // Prefills the stored phone, or an empty string when none is stored.
        String userPhone = Hawk.get(USER_PHONE, "");
        loginPhone.setTextMoveCursor(userPhone);
    }


    @Override
    public void bindListener() {
        loginAuthCode.setTextChangeListener(this);
        loginPhone.setTextChangeListener(this);
        msgBtn.setCountListener(this);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    public void checkLogin(){
        String userPhone = Hawk.get(USER_PHONE, "");
        if (StrUtils.isNotEmpty(userPhone)) {
            Router.build("com.renronix.driver.main").go(this);
            finish();
        }
    }

    @Override
    public void onClick(View v, int viewId) {
        // When offline, no new code is generated, so any earlier CHECK_CODE value stays in place.
        if(NetworkUtils.isNetworkAvailable(this)){
            String checkCode = DateUtils.generateCheckCode();
            // Stored before the request goes out, so login can compare against it even if no
            // response arrives.
            Hawk.put(CHECK_CODE, checkCode);
            ArrayMap<String, Object> params = new ArrayMap<>();
            params.put("mobile", loginPhone.getText().toString());
            params.put("checkCode", checkCode);
            setOkHttpParams(5000);
            OkGo.<OkGoRespEntity<String>>post("http://sms-gateway.example/api/site/driver/sendSms").tag(this)
                    .upJson(JSON.toJSONString(params))
                    .execute(new HttpCallback2<OkGoRespEntity<String>>(this, false, true, "0000", "-1") {
                @Override
                public void handleBody(OkGoRespEntity<String> stringRespEntity) {
                    try {

                        LoginAct.this.showFailToast(stringRespEntity.result);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            // API调用失败
                @Override
                public void onError(Response<OkGoRespEntity<String>> response) {
                    super.onError(response);

                }
            });
        }else{
            // Gives the code button back unless its countdown is still running, and blocks login.
            msgBtn.setEnabled(!msgBtn.isCounting());
            showFailToast("网络异常，请稍后再试!");
            loginBtn.setEnabled(false);
        }
    }

    public void login(View view) {
        // The empty default means a missing code is caught by the check below rather than reaching
        // equals as null.
        String checkCode = Hawk.get(CHECK_CODE,"");
        if(StrUtils.isEmpty(checkCode)){
            showFailToast("请重新获取验证码");
            return;
        }
        if(checkCode.equals(loginAuthCode.getText().toString())){
            // Saving the phone lets checkLogin skip this screen on the next start.
            Hawk.put(USER_PHONE,loginPhone.getText().toString());
            Router.build("com.renronix.driver.main").go(this);
            finish();
        }else{
            showFailToast("验证码错误，请重新输入");
        }

    }

    /*************************************
     * 功能 ==》 监听登录手机号、登录验证码、登录按钮状态
     *************************************/
    @Override
    public void afterTextChanged(Editable s) {
        // For example, an 11-character phone with a 3-character code enables the code button when
        // it is not counting but keeps login disabled. A 10-character phone disables both.
        if (loginPhone.getText().length() == 11) {
            msgBtn.setEnabled(!msgBtn.isCounting());
            boolean enabled = (loginAuthCode.getText().length() == 4);
            loginBtn.setEnabled(enabled);
        }else{
            msgBtn.setEnabled(false);
            loginBtn.setEnabled(false);
        }
    }


}
