/*
 * Acts as the splash screen: it starts the app's services and then routes to the first real
 * screen. A background task logs an event, runs DBService.asyInitData and sleeps three seconds.
 * Its onPostExecute then chooses the next screen. With no saved "language", the base package opens
 * SelectLanguage3Activity_v1, while other package variants get a preset language from their
 * package name and open Main4Activity_v1. Main4Activity_v1 is also the target once a language is
 * saved. A separate thread posts message 1 to the main-thread handler to start ads, and initData
 * also logs the device language and loads any saved AuthInfo.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.SignatureCheck;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.vo.AuthInfo;

import java.util.Locale;

import org.xutils.view.annotation.ViewInject;

public class StartActivity_v1 extends BaseActivity_v1{
	@ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any launch that is not the task root closes here, before setting the layout, starting
		// initialisation or navigating, so it never opens a second main screen.
		if(!isTaskRoot()){
			finish();
			return;
		}
		setContentView(R.layout.v1_activity_start);
		initView();
		initData();
	}
	
	@Override
	protected void initView() {
		super.initView();
	}

	@Override
	protected void initData() {
		SignatureCheck.getSignInfo(this);
		
		new AsyncTask<Object,Object,Object>() {
			@Override
			protected Object doInBackground(Object[] params) {
				try {
					mFirebaseAnalytics.logEvent("LIB_DEC_START", null);
					DBService.getInstance().asyInitData(getApplication());
					
					// The sleep shares the try block with the database call, so the splash lasts
					// the init time plus three seconds. Any exception is printed, and
					// onPostExecute still runs.
					Thread.sleep(3000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Object object) {
				super.onPostExecute(object);
				
           		String language = getSharedPreferences("language");
				String packageName = getPackageName();
				
				Intent intent;
				// For example, a first launch of the learnspanish variant stores "es" and goes to
				// Main4Activity_v1, while a first launch of the base package goes to language
				// selection instead.
				if(language==null && "com.renletra.learnlanguage".equals(packageName)){
					intent = new Intent(StartActivity_v1.this, SelectLanguage3Activity_v1.class);
				}else if(language==null && !"com.renletra.learnlanguage".equals(packageName)){
					if("com.renletra.learnlanguage.learnenglish".equals(packageName)){
						setSharedPreferences("language","en");
					}else if("com.renletra.learnlanguage.learnspanish".equals(packageName)){
						setSharedPreferences("language","es");
					}else if("com.renletra.learnlanguage.learnfrench".equals(packageName)){
						setSharedPreferences("language","fr");
					}else if("com.renletra.learnlanguage.learngerman".equals(packageName)){
						setSharedPreferences("language","de");
					}else if("com.renletra.learnlanguage.learnkorean".equals(packageName)){
						setSharedPreferences("language","kr");
					}else{
						setSharedPreferences("language","en");
					}
					intent = new Intent(StartActivity_v1.this, Main4Activity_v1.class);
				}else{
					intent = new Intent(StartActivity_v1.this, Main4Activity_v1.class);
				}
				
           		startActivity(intent);
           		// Finishing here means pressing back on the next screen does not return to the
           		// splash.
           		finish();
			}
		}.execute();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The message is only posted from this thread. The handler was created on the main
				// thread, so the ad calls run there.
				handler.sendEmptyMessage(1);
			}
		}).start();

		// log the app start with the device language
		Locale locale = Locale.getDefault();
		String langage = locale.getLanguage();
		
		Bundle b = new Bundle();
		b.putString("language", langage);
		mFirebaseAnalytics.logEvent("APP_INIT", b);
		mFirebaseAnalytics.logEvent("APP_INIT_"+langage, null);
		
		// This read runs on the main thread right after the task starts, and it does not wait for
		// asyInitData to finish.
		CommonConstants.authInfo = (AuthInfo) DBService.getInstance().getFirstEntity(AuthInfo.class);
	}
	
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	
        	switch (msg.what) {
			case 0:
				progressBar1.setVisibility(View.VISIBLE);
				break;
			case 1:
				MobileAdsService.getInstance().initAds(getApplication());
				// The ad unit id is looked up in highAdIdMap by this app's package name.
				MobileAdsService.getInstance().loadAds(getApplication(),CommonConstants.highAdIdMap.get(getPackageName()));
				break;
			default:
				break;
			}
        }
    };
}
