/*
 * Asks the server to reset the password of an account entered as an email address. Every edit to
 * the field restyles the submit button: grey text on shape_corner29 when empty, white text on
 * shape_corner28 otherwise. A tap validates the input, shows a loading dialog and sends the
 * request through UserHttpService. The result comes back in resetCallback. On an OK code the
 * screen shows a confirmation and closes; any other code shows an error tip and leaves the screen
 * open for another try.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.LanResultCode;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.UserHttpService;
import com.renletra.learnlanguage.vo.ResultData;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;

public class ResetPasswordActivity_v1 extends BaseActivity_v1 {
    @ViewInject(R.id.accountEditText)
    private EditText accountEditText;
    @ViewInject(R.id.resetPasswordButton)
    private Button resetPasswordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.v1_activity_reset_password);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();

        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.forget_password2);
        // Only afterTextChanged does work, so the button style follows every change, including
        // deletions back to empty.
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
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account = accountEditText.getText().toString();
                // Blank or whitespace-only input focuses the field and shows a tip without
                // contacting the server.
                if(account == null || "".equals(account.trim())){
                    accountEditText.requestFocus();
                    Toast.makeText(ResetPasswordActivity_v1.this, R.string.login_tip4, Toast.LENGTH_SHORT).show();
                    return;
                }
                String regEx = "^\\w+([-+.]+\\w+)*@([\\da-z](-[\\da-z])?)+(\\.{1,2}[a-z]+)+$";
                if(!StringUtil.match(regEx, account)){
                    accountEditText.requestFocus();
                    Toast.makeText(ResetPasswordActivity_v1.this, R.string.login_tip8, Toast.LENGTH_SHORT).show();
                    return;
                }

                //向服务器发送重置密码指令
                showLoadingDialog(R.string.please_wait, false);
                // The loading dialog shown just before this stays up until resetCallback hides it
                // in onSuccess or onError.
                UserHttpService.getInstance().resetPassword(account, resetCallback);

            }
        });
    }

    @Override
    protected void initData(){

    }

    /**
     * 根据输入内容设置按钮样式
     */
    private void setBtnBack(){
        String account = accountEditText.getText().toString();
        if(StringUtil.isEmpty(account)){
            resetPasswordButton.setTextColor(getResources().getColor(R.color.grey));
            resetPasswordButton.setBackgroundResource(R.drawable.shape_corner29);
        }else{
            resetPasswordButton.setTextColor(getResources().getColor(R.color.white));
            resetPasswordButton.setBackgroundResource(R.drawable.shape_corner28);
        }
    }

    /**
     * The result is cast to ResultData, and its code is compared with LanResultCode values to pick
     * the message.
     */
    private Callback.CommonCallback resetCallback = new Callback.CommonCallback<Object>() {
        @Override
        public void onSuccess(Object o) {
            ResultData rs = (ResultData)o;
            if(LanResultCode.OK.getCode() == rs.code){
                Toast.makeText(ResetPasswordActivity_v1.this, R.string.login_tip10, Toast.LENGTH_SHORT).show();
                finish();
            }else if(LanResultCode.ERR_NAME_NOT_EXIST.getCode() == rs.code){
                Toast.makeText(ResetPasswordActivity_v1.this, R.string.login_tip3, Toast.LENGTH_SHORT).show();

            }else{
                Toast.makeText(ResetPasswordActivity_v1.this, R.string.login_tip7, Toast.LENGTH_SHORT).show();

            }
            // Runs after the toast in every branch, including after finish() on success.
            hideLoadingDialog();
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // A request error only removes the dialog and shows no message, leaving the user on
            // the screen.
            hideLoadingDialog();
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    };


}
