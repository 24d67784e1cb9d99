/*
 * Lets a user sign in with an email-style account and a password, then stores the returned auth
 * record and closes. Both text watchers call setBtnBack as soon as either field changes, while the
 * click handler does the real checks in order: non-blank account, then the email pattern, then a
 * password of at least six characters. Only when all three pass does it show a blocking wait
 * dialog and hand the credentials to UserHttpService, whose result arrives in loginCallback. The
 * menu links to sign-up and the up arrow closes the screen.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.LanResultCode;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.UserHttpService;
import com.renletra.learnlanguage.vo.AuthInfo;
import com.renletra.learnlanguage.vo.ResultData;

import org.xutils.view.annotation.ViewInject;

public class LoginActivity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.accountEditText)
    private EditText accountEditText;

    @ViewInject(R.id.passwordEditText)
    private EditText passwordEditText;

    @ViewInject(R.id.signInButton)
    private Button signInButton;

    @ViewInject(R.id.forgetView)
    private TextView forgetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * 设置Activity的布局
         */
        setContentView(R.layout.v1_activity_login);

        /*
         * 初始化自定义View
         */
        initView();

        /*
         * 设置邮箱输入框内容变化回调
         */
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setBtnBack();
            }
        });

        /*
         * 设置密码输入框内容变化回调
         */
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setBtnBack();
            }
        });

        /*
         * 点击登录按钮回调
         */
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are read fresh on each tap. The account is trimmed only for the
                // blank test; the untrimmed text is what gets matched and sent.
                String account = accountEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                if (account == null || "".equals(account.trim())) {
                    accountEditText.requestFocus();
                    Toast.makeText(LoginActivity_v1.this, R.string.login_tip4, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pattern needs word characters, an @, a domain of letters or digits with at
                // most single hyphens between them, and at least one dot-prefixed letter suffix.
                // For example a.b@x-y.com passes, while a@x is rejected for lacking a suffix.
                if (!StringUtil.match("^\\w+([-+.]+\\w+)*@([\\da-z](-[\\da-z])?)+(\\.{1,2}[a-z]+)+$", account)) {
                    accountEditText.requestFocus();
                    Toast.makeText(LoginActivity_v1.this, R.string.login_tip8, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length is counted on the raw text, so spaces count: 12345 is rejected and 123456
                // accepted. No upper limit or character rule is applied here.
                if (password == null || password.length() < 6) {
                    passwordEditText.requestFocus();
                    Toast.makeText(LoginActivity_v1.this, R.string.login_tip5, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is shown before the request starts; loginCallback hides it in
                // onSuccess and onError.
                showLoadingDialog(R.string.please_wait, false);
                UserHttpService.getInstance().getToken(account, password, loginCallback);
            }
        });

        /*
         * 点击忘记密码按钮回调
         */
        forgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity_v1.this , ResetPasswordActivity_v1.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 设置登录按钮背景颜色
     */
    private  void setBtnBack() {
        String account = accountEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        // Purely visual: an empty field greys the button with one shape, and both filled turns it
        // white with another. The button is not disabled either way, so validation still happens
        // on click.
        if(StringUtil.isEmpty(account) || StringUtil.isEmpty(password)){
            signInButton.setTextColor(getResources().getColor(R.color.grey));
            signInButton.setBackgroundResource(R.drawable.shape_corner29);
        } else {
            signInButton.setTextColor(getResources().getColor(R.color.white));
            signInButton.setBackgroundResource(R.drawable.shape_corner28);
        }
    }

    /**
     * 第一次進入或回到當前Activity時執行此方法.
     */
    @Override
    public void onResume(){
        super.onResume();
        // initData is empty here, so resuming does not reset the entered text.
        initData();
    }

    @Override
    protected void initView(){
        super.initView();

        /*
         * 设置回退按钮
         */
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /*
         * 设置标题
         */
        setTitle(R.string.log_in);
    }

    @Override
    protected void initData() {
    }

    /**
     * The result is cast to ResultData, so getToken must deliver that type. When the code is OK,
     * its data is in turn cast to AuthInfo.
     */
    private org.xutils.common.Callback.CommonCallback loginCallback =  new org.xutils.common.Callback.CommonCallback() {
        @Override
        public void onSuccess(Object result) {
            ResultData response = (ResultData)result;
            if(LanResultCode.OK.getCode() == response.code && response.data != null){
                AuthInfo authInfo = (AuthInfo)response.data;
                // Deleting every stored AuthInfo before saving keeps at most one login record in
                // the database. The same object is also published through CommonConstants, which
                // LogoutActivity_v1 reads.
                DBService.getInstance().delete(AuthInfo.class);
                DBService.getInstance().saveOrUpdate(authInfo);
                CommonConstants.authInfo = authInfo;
                finish();

            } else if(LanResultCode.AUTH_ACCOUNT_ERROR.getCode() == response.code){
                // An account error gets its own message; any other code, or OK with null data,
                // falls through to the generic message.
                Toast.makeText(LoginActivity_v1.this,R.string.login_tip6,Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(LoginActivity_v1.this,R.string.login_tip7,Toast.LENGTH_SHORT).show();
            }
            hideLoadingDialog();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A failure only hides the dialog; no message is shown to the user.
            hideLoadingDialog();
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    };

    /**
     * 创建OptionsMenu按钮
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.v1_menu_sign_up_activity, menu);
        return true;
    }

    /**
     * 当打开ActionBar上的OptionMenu时执行该方法
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 点击ActionBar上的OptionMenu时执行该方法
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_sign_up:
                // Registers this screen with ActivityManager before opening sign-up;
                // Main2Activity_v1 clears that collection when it is created.
                ActivityManager.addActivity(this);
                Intent intent = new Intent(this, SignUpActivity_v1.class);
                startActivity(intent);
                break;
            // The up arrow enabled in initView arrives as android.R.id.home and closes the screen.
            case android.R.id.home:
                this.finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
