/*
 * Shows the signed-in account and lets the user open password change or sign out. initView wires
 * the clicks once, while initData runs on every resume and fills the account field from
 * CommonConstants.authInfo, so this screen relies on that reference having been set by a
 * successful login. Signing out asks for confirmation first. On OK it undoes both things a login
 * stores: the AuthInfo rows in the database and the shared authInfo reference.
 */
package com.renletra.learnlanguage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.AuthInfo;

import org.xutils.view.annotation.ViewInject;

public class LogoutActivity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.accountEditText)
    private EditText accountEditText;

    @ViewInject(R.id.passwordEditText)
    private TextView passwordEditText;

    @ViewInject(R.id.loginOutButton)
    private Button loginOutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /*
         * 设置Activity的布局
         */
        setContentView(R.layout.v1_activity_logout);

        /*
         * 初始化自定义View
         */
        initView();

    }

    /**
     * 第一次進入或回到當前Activity時執行此方法.
     */
    @Override
    public void onResume(){
        super.onResume();

        /*
         * 初始化数据
         */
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
        setTitle(R.string.my_information);

        /*
         * 设置密码点击回调
         */
        passwordEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the password field does not edit it here; it opens
                // ChangePasswordActivity_v1 as a separate screen.
                Intent intent = new Intent(LogoutActivity_v1.this, ChangePasswordActivity_v1.class);
                startActivity(intent);
            }

        });

        /*
         * 退出登录按钮点击回调
         */
        loginOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog();
            }
        });
    }

    @Override
    protected void initData() {
        // This is re-read on each resume, so the account shown follows the current
        // CommonConstants.authInfo after returning from another screen.
        accountEditText.setText(CommonConstants.authInfo.account);
    }

    private void logoutDialog(){

        new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setMessage(R.string.login_tip9)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Database rows are removed before the in-memory reference is cleared, and
                        // then the screen closes. Only the OK button does this; Cancel just
                        // dismisses the dialog.
                        DBService.getInstance().delete(AuthInfo.class);
                        CommonConstants.authInfo = null;
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }
}
