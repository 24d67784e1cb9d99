/*
 * Lets the user change their password through UserHttpService. Three text watchers restyle the
 * submit button as the fields fill. The click handler checks the inputs locally, shows a loading
 * dialog and sends the request, and changeCallback maps the server's result code to a message. A
 * successful change deletes the stored AuthInfo, clears CommonConstants.authInfo and replaces this
 * screen with the login screen.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.LanResultCode;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.UserHttpService;
import com.renletra.learnlanguage.vo.AuthInfo;
import com.renletra.learnlanguage.vo.ResultData;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ViewInject;

public class ChangePasswordActivity_v1 extends BaseActivity_v1 {
	
	@ViewInject(R.id.oldPasswordEditText)
	private EditText oldPasswordEditText;
	@ViewInject(R.id.newPasswordEditText)
	private EditText newPasswordEditText;
	@ViewInject(R.id.confirmPasswordEditText)
	private EditText confirmPasswordEditText;
	@ViewInject(R.id.changePaswordButton)
	private Button changePaswordButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v1_activity_change_password);
		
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
		setTitle(R.string.change_password);
		
		// Each of the three watchers calls setBtnBack after every edit, so the button's look
		// follows whether all fields are filled.
		oldPasswordEditText.addTextChangedListener(new TextWatcher() {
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
		newPasswordEditText.addTextChangedListener(new TextWatcher() {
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
		confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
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
		
		changePaswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPassword = oldPasswordEditText.getText().toString();
				String newPassword = newPasswordEditText.getText().toString();
				String confirmPassword = confirmPasswordEditText.getText().toString();
				// The checks run in field order and stop at the first failure, focusing that
				// field. Each password needs at least 6 characters, so "abc12" fails, and the new
				// and confirm values must match exactly.
				if(oldPassword == null || oldPassword.length() < 6) {
					oldPasswordEditText.requestFocus();
					Toast.makeText(ChangePasswordActivity_v1.this, R.string.login_tip11, Toast.LENGTH_SHORT).show();
					return ;
				}
				if(newPassword == null || newPassword.length() < 6) {
					newPasswordEditText.requestFocus();
					Toast.makeText(ChangePasswordActivity_v1.this, R.string.login_tip12, Toast.LENGTH_SHORT).show();
					return ;
				}
				if(confirmPassword == null || confirmPassword.length() < 6) {
					confirmPasswordEditText.requestFocus();
					Toast.makeText(ChangePasswordActivity_v1.this, R.string.login_tip13, Toast.LENGTH_SHORT).show();
					return ;
				}
				if(!newPassword.equals(confirmPassword)) {
					confirmPasswordEditText.requestFocus();
					Toast.makeText(ChangePasswordActivity_v1.this, R.string.login_tip14, Toast.LENGTH_SHORT).show();
					return ;
				}
				// The loading dialog stays up until changeCallback hides it in onError or at the
				// end of onSuccess.
				showLoadingDialog(R.string.please_wait, false);
				UserHttpService.getInstance().changePassword(oldPassword, newPassword, changeCallback);
			}
		});
	}
	
	/**
	 * Changes only colour and background: grey with shape_corner29 while any field is empty, white
	 * with shape_corner28 once all three have text. The button stays clickable either way, so the
	 * click handler's checks still apply.
	 */
	private void setBtnBack() {
		String oldPassword = oldPasswordEditText.getText().toString();
		String newPassword = newPasswordEditText.getText().toString();
		String confirmPassword = confirmPasswordEditText.getText().toString();
		if(StringUtil.isEmpty(oldPassword) || StringUtil.isEmpty(newPassword) || StringUtil.isEmpty(confirmPassword) ) {
			changePaswordButton.setTextColor(getResources().getColor(R.color.grey));  
			changePaswordButton.setBackgroundResource(R.drawable.shape_corner29);  
		} else {
			changePaswordButton.setTextColor(getResources().getColor(R.color.white));  
			changePaswordButton.setBackgroundResource(R.drawable.shape_corner28);  
		}
	}

	@Override
	protected void initData() {
		
	}
	
	/**
	 * The request result arrives here; onSuccess casts the data to ResultData and compares its
	 * code with LanResultCode values.
	 */
	private CommonCallback changeCallback = new CommonCallback<Object>() {
		@Override
		public void onCancelled(CancelledException arg0) {
			
		}
		@Override
		public void onError(Throwable e, boolean arg1) {
			hideLoadingDialog();
		}
		@Override
		public void onFinished() {
			
		}
		@Override
		public void onSuccess(Object data) {
			ResultData resultData = (ResultData)data;
			if(LanResultCode.OK.getCode() == resultData.code) {
				Toast.makeText(ChangePasswordActivity_v1.this, R.string.login_tip15, Toast.LENGTH_SHORT).show();
				// Removing both the stored AuthInfo and the in-memory copy means the login screen
				// starts without saved credentials.
				DBService.getInstance().delete(AuthInfo.class);
				CommonConstants.authInfo = null;
				
				Intent intent = new Intent(ChangePasswordActivity_v1.this, LoginActivity_v1.class);
				startActivity(intent);
				
				finish();
			} else if(LanResultCode.ERR_PASSWORD_LENGTH.getCode() == resultData.code){
				Toast.makeText(ChangePasswordActivity_v1.this, R.string.login_tip12, Toast.LENGTH_SHORT).show();
			} else if(LanResultCode.ERR_OLD_PWD_ERROR.getCode() == resultData.code){
				Toast.makeText(ChangePasswordActivity_v1.this, R.string.login_tip16, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(ChangePasswordActivity_v1.this, R.string.login_tip7, Toast.LENGTH_SHORT).show();
			}
			// This runs after every branch, so the dialog is dismissed whichever message was
			// shown.
			hideLoadingDialog();
		}
	};
}
