/*
 * Registers a new account from an e-mail address, a password and a repeated password. Three text
 * watchers restyle the sign-up button whenever any field changes. The click handler checks the
 * input in a fixed order and stops at the first failure, showing a toast and focusing that field.
 * Valid input shows a loading dialog and sends a register request. registerCallback then either
 * stores the returned AuthInfo and leaves, or shows a toast for the server's result code.
 * languageCode is refreshed from the "language" preference on each resume.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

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

public class SignUpActivity_v1 extends BaseActivity_v1{
	@ViewInject(R.id.accountEditText)
    private EditText accountEditText;
	@ViewInject(R.id.passwordEditText)
    private EditText passwordEditText;
	@ViewInject(R.id.password2EditText)
    private EditText password2EditText;
	@ViewInject(R.id.signUpButton)
    private Button signUpButton;
	
	private String languageCode = "en";
	
	/**
	 * onSuccess casts the result to ResultData, so the request must deliver that type. Only
	 * onSuccess and onError touch the loading dialog.
	 */
	private org.xutils.common.Callback.CommonCallback<Object> registerCallback = new org.xutils.common.Callback.CommonCallback<Object>(){
		@Override
		public void onSuccess(Object result) {
			ResultData resultData = (ResultData)result;
			
			// Success needs both the OK code and non-null data. An OK code with null data matches
			// none of the error codes, so it ends in the generic login_tip7 toast.
			if(LanResultCode.OK.getCode()==resultData.code && resultData.data!=null){
				AuthInfo authInfo = (AuthInfo)resultData.data;
				// Deleting every AuthInfo row before saving keeps at most one stored login, and
				// StartActivity_v1 reads that row back with getFirstEntity.
				DBService.getInstance().delete(AuthInfo.class);
				DBService.getInstance().saveOrUpdate(authInfo);
				// Holding the login in CommonConstants makes it visible to other screens without
				// another database read.
				CommonConstants.authInfo = authInfo;
				finish();
				ActivityManager.clearActivity();
			}else if(LanResultCode.ERR_NAME_USED.getCode()==resultData.code){
				Toast.makeText(SignUpActivity_v1.this,R.string.login_tip18, Toast.LENGTH_SHORT).show();
			}else if(LanResultCode.ERR_PASSWORD_LENGTH.getCode()==resultData.code){
				Toast.makeText(SignUpActivity_v1.this,R.string.login_tip5, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(SignUpActivity_v1.this,R.string.login_tip7, Toast.LENGTH_SHORT).show();
			}
			// This runs after every branch, so the dialog closes on server errors as well as on
			// success.
			hideLoadingDialog();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			hideLoadingDialog();
		}

		@Override
		public void onCancelled(CancelledException cex) {

		}

		@Override
		public void onFinished() {

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v1_activity_sign_up);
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
		
		final ActionBar actionBar = getSupportActionBar();
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    setTitle(R.string.sign_up);
	    
	    accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setBtnBack only changes colour and background. The button stays clickable, so
                // the click handler's checks still guard every request.
                setBtnBack();
            }
        });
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
	    password2EditText.addTextChangedListener(new TextWatcher() {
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
	    
	    signUpButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account = accountEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				String password2 = password2EditText.getText().toString();
				
				// Text that is blank or only spaces is rejected. The untrimmed text goes on to the
				// pattern check and to the request.
				if(account==null || "".equals(account.trim())){
					accountEditText.requestFocus();
					Toast.makeText(SignUpActivity_v1.this,R.string.login_tip4, Toast.LENGTH_SHORT).show();
					return;
				}
				if(!StringUtil.match("^\\w+([-+.]+\\w+)*@([\\da-z](-[\\da-z])?)+(\\.{1,2}[a-z]+)+$", account)){
					accountEditText.requestFocus();
					Toast.makeText(SignUpActivity_v1.this,R.string.login_tip8, Toast.LENGTH_SHORT).show();
					return;
				}

				// The six-character minimum counts untrimmed text, so spaces count toward it.
				if(password == null || password.length() < 6){
					passwordEditText.requestFocus();
					Toast.makeText(SignUpActivity_v1.this,R.string.login_tip5, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The second field gets its own length check and message before the two fields are
				// compared.
				if(password2 == null || password2.length() < 6){
					password2EditText.requestFocus();
					Toast.makeText(SignUpActivity_v1.this,R.string.login_tip5, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The match is checked last, so "abcdef" against "abcdeg" passes both length
				// checks and is caught only here.
				if(!password.equals(password2)){
					password2EditText.requestFocus();
					Toast.makeText(SignUpActivity_v1.this,R.string.login_tip17, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The dialog is shown before the request starts, and both callback paths that hide
				// it run only after the request is made.
				showLoadingDialog(R.string.please_wait, false);
				
				String packageName = getPackageName();
				// The request carries the package name, the learning language, displayLanguage
				// from the base class, the password and the platform string "android".
				UserHttpService.getInstance().register(account,packageName,languageCode,displayLanguage,password,"android",registerCallback);
			}
		});
	}
	
	private void setBtnBack(){
        String account = accountEditText.getText().toString();
        String psw = passwordEditText.getText().toString();
        String psw2 = password2EditText.getText().toString();
        // The button uses grey text on shape_corner29 while any field is empty, and white text on
        // shape_corner28 once all three fields have content.
        if (StringUtil.isEmpty(account) || StringUtil.isEmpty(psw) || StringUtil.isEmpty(psw2)) {
            signUpButton.setTextColor(getResources().getColor(R.color.grey));
            signUpButton.setBackgroundResource(R.drawable.shape_corner29);
        } else {
            signUpButton.setTextColor(getResources().getColor(R.color.white));
            signUpButton.setBackgroundResource(R.drawable.shape_corner28);
        }
    }
	
	@Override
	protected void initData() {
		// Reading the preference on resume means the code sent with the request is current by the
		// time the button is pressed.
		languageCode = getSharedPreferences("language");
	}
}
