/*
 * Subscription offer screen with two plan buttons. Opening it logs a page-display event. Each
 * button logs its own event and then passes a plan key, "3months" or "1year", to startToSubscribe.
 * languageCode is reloaded on every resume, and onDestroy releases the base class's billing
 * manager before super.onDestroy.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.renletra.learnlanguage.R;

import org.xutils.view.annotation.ViewInject;

public class SubscribeActivity_v1 extends BaseActivity_v1{
	
	@ViewInject(R.id.monthButton)
    private Button monthButton;
	@ViewInject(R.id.yearButton)
    private Button yearButton;
	
	private String languageCode = "en";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v1_activity_subscribe);
		
		mFirebaseAnalytics.logEvent("FINISH_VIP_PAGE_DISPLAY", null);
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
		
		monthButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("FIRST_VIP_PAGE_MONTH", null);
				// The key passed here is "3months", whatever the event name says.
				startToSubscribe("3months");
			}
		});
		yearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFirebaseAnalytics.logEvent("FIRST_VIP_PAGE_FOREVER", null);
				startToSubscribe("1year");
			}
		});
		
		setTitle(null);
	}
	
	@Override
	protected void initData() {
		languageCode = getSharedPreferences("language");
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the screen, and the event still goes to the superclass.
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override  
    public void onDestroy() {
		// The null check lets onDestroy run when no billing manager exists. Clearing the field
		// after destroy() stops a second release.
		if(mBillingManager!=null){
			mBillingManager.destroy();
			mBillingManager = null;
		}
		
		super.onDestroy();
    }

    public void startToSubscribe(String subType) {
    	
    }
}
