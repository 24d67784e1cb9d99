/*
 * Abstract base for the app's screens. onCreate tints the status bar and calls the subclass hooks
 * in a fixed order: onAnimate before super.onCreate, then onBaseCreate, view injection,
 * initControl and initData. It then registers a receiver that hides the banner area when a
 * subscribe-success broadcast arrives. The other methods are helpers for subclasses: navigation
 * bar setters that do nothing when the layout lacks the view, delayed banner insertion, sound
 * effects through one reused MediaPlayer, daily learn-time totals in the database, a rating
 * dialog, and string preferences kept in the file "word". onDestroy releases the player and
 * unregisters the receiver.
 */
package com.renletra.learnlanguage.v4purple.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.fragment.BannerAdsFragment;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.StatusBarUtil;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.ProgressUtils;
import com.renletra.learnlanguage.vo.History;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xutils.x;

/**
 * activity基类，所有activity都继承于此类
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Set once the storage permission has been requested a second time after a denial, so
	 * onRequestPermissionsResult retries at most once per activity instance.
	 */
	private boolean isPermission = false;

	/**
	 * 设置主要界面及初始化
	 * 
	 * @param savedInstanceState
	 */
	public void onCreate(Bundle savedInstanceState) {
		// The status bar colour is applied before any hook or super call runs.
		StatusBarUtil.setColor(this, getResources().getColor(R.color.home_ab_test_main_color), 0);

		onAnimate(); // 动画可以在super方法前执行
		super.onCreate(savedInstanceState);
		// mCtx, mProgressDlg and mIntent are assigned before onBaseCreate, so every subclass hook
		// after this point can use them.
		mCtx = this;
		mProgressDlg = new ProgressDlg(this);
		mIntent = getIntent();
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		// Runs before view injection, initControl and initData, so anything those later steps
		// depend on must be prepared here.
		onBaseCreate();

		x.view().inject(this); // 注入view和事件
		initControl(); // 初始化控件
		initData(); // 初始数据

		// Registration comes after all hooks have run; the receiver stays active until onDestroy
		// removes it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_SUBSCRIBE_SUCCESS");
		registerReceiver(mBroadcastRecv, intentFilter);
	}

	// 订阅成功的广播
	BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// Only the subscribe-success action is handled; any other action delivered here is
			// ignored.
			if ("ACTION_SUBSCRIBE_SUCCESS".equals(action)) {
				hiddenBannerAds();
			}
		}
	};

	// +++++++++ 设置主要界面内容 @+id/ll_bar_root ++++++++++++++++ beginning
	// 设置导航栏标题 @+id/tv_bar_title
	public void setBarTitle(String title) {
		// Both the bar TextView and the activity title change, but only when the layout has
		// tv_bar_title; otherwise neither is touched.
		TextView tv = (TextView) findViewById(R.id.tv_bar_title);
		if (tv != null) {
			tv.setText(title);
			this.setTitle(title);
		}
	}

	// 设置导航栏后退按钮样式
	public void setBarBackImage(int resourceId) {
		ImageButton btn = (ImageButton) findViewById(R.id.btn_back);
		if (btn != null) {
			btn.setBackground(getResources().getDrawable(resourceId));
		}
	}

	// 设置导航栏后退按钮为关闭
	public void setBarBackImageClose() {
		ImageButton btn = (ImageButton) findViewById(R.id.btn_back);
		if (btn != null) {
			// Shrinks the back button to 32dp square, converted to pixels with Utility.dip2px,
			// before swapping in the close drawable.
			btn.getLayoutParams().width = Utility.dip2px(mCtx, 32);
			btn.getLayoutParams().height = Utility.dip2px(mCtx, 32);
			btn.setBackground(getResources().getDrawable(R.drawable.v4_close_bgwhite_blue));
		}
	}

	// 设置导航栏背景色
	public void setBarBackgroundColor(String colorValue) {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll_bar_root);
		if (ll != null) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, and
			// nothing here catches it.
			ll.setBackgroundColor(Color.parseColor(colorValue));
		}
	}

	// 设置导航栏 Right 按钮
	public void setRigiht(String rightTxt, View.OnClickListener listener) {
		// Each call makes the button visible again, so setRightVisibile(View.GONE) is needed to
		// hide it afterwards.
		Button btn = (Button) findViewById(R.id.btn_common_right);
		if (btn != null) {
			btn.setVisibility(View.VISIBLE);
			btn.setText(rightTxt);
			btn.setOnClickListener(listener);
		}
	}

	// 设置右侧按钮的隐藏、显示
	public void setRightVisibile(int visibile) {
		// Takes View.VISIBLE, View.INVISIBLE or View.GONE, passed straight to setVisibility.
		Button btn = (Button) findViewById(R.id.btn_common_right);
		if (btn != null) {
			btn.setVisibility(visibile);
		}
	}

	/**
	 * Runs before super.onCreate, so the activity is not fully created yet and mCtx and the other
	 * fields are still unset.
	 */
	public abstract void onAnimate();

	/**
	 * Called after the shared fields are set and before view injection.
	 */
	public abstract void onBaseCreate();

	/**
	 * Called after view injection and before initData.
	 */
	public abstract void initControl();

	/**
	 * Last hook in onCreate, run before the subscribe receiver is registered.
	 */
	public abstract void initData();

	// --------- 设置主要界面内容 ++++++++++++++++ ending

	// +++++++++++++++++++++++ Ads +++++++++++++++++++++++ beginning
	private void hiddenBannerAds() {
		// Hides the rl_banner_containner view; the fragment that initAdsBanner placed in
		// fl_banner_container stays attached.
		RelativeLayout rl_banner_container = (RelativeLayout) findViewById(R.id.rl_banner_containner);
		if (rl_banner_container != null) {
			rl_banner_container.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化banner广告，仅在进入首页后延迟加载
	 */
	protected void initAdsBanner() {
		// Default call: the fragment is asked to load the next ad, and insertion waits 600 ms.
		initAdsBanner(true, 600);
	}

	protected void initAdsBanner(final boolean bLoadNext, int delayMillis) {
		// Skipped entirely until GlobalSetting.hasEnterHome is true, so screens opened before the
		// home screen get no banner.
		if (!GlobalSetting.hasEnterHome)
			return;
		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// that has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				BannerAdsFragment fragment = new BannerAdsFragment();
				Bundle args = new Bundle();
				// The loadNext flag reaches BannerAdsFragment only through its arguments bundle.
				args.putBoolean("loadNext", bLoadNext);
				fragment.setArguments(args);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				fragmentTransaction.replace(R.id.fl_banner_container, fragment);
				fragmentTransaction.show(fragment);
				// commitAllowingStateLoss lets the delayed commit go through even if the activity
				// saved its state during the delay; the transaction is then not restored with that
				// state.
				fragmentTransaction.commitAllowingStateLoss();
			}
		}, delayMillis);
	}

	protected int getBannerAdsHeight() {
		FrameLayout fl = (FrameLayout) findViewById(R.id.fl_banner_container);
		// Returns 0 when the container is absent, and also before layout, because getHeight is 0
		// until the view has been measured and laid out.
		int h = 0;
		if (fl != null) {
			h = fl.getHeight();
		}
		return h;
	}
	// ++++++++++++++ Ads --------- ending

	// 多语言
	public String getRsString(String name) {
		// Looks up a string by resource name through StringUtil, using mCtx.
		return StringUtil.getRsString(mCtx, name);
	}

	// 导航栏返回按钮
	public void onBackClick(View view) {
		// Takes a View so it can be bound as a click handler; it only finishes the activity.
		finish();
	}

	@Override
	public void onDestroy() {
		// The player is nulled after release so that a later playAudio builds a new one instead of
		// using a released player.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		try {
			unregisterReceiver(mBroadcastRecv);
		} catch (Exception e) {
			// 未注册时忽略
		}

		super.onDestroy();
	}

	/**
	 * 权限问题，如果没有授权进行获取
	 */
	public void requestPermission() {
		// Only WRITE_EXTERNAL_STORAGE is checked, but both write and read are requested under code
		// 100, which onRequestPermissionsResult handles.
		if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// 读写安全区域
			ActivityCompat.requestPermissions(BaseFragmentActivity.this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 100);

			Log.d("requestPermission", "requestPermission");
		}
	}

	/**
	 * 回调
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 100:
				// Only the first result, the write permission, is checked; an empty array, as
				// delivered when the request is interrupted, counts as denied.
				if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// 仅再请求一次
					if (!isPermission) {
						isPermission = true;
						requestPermission();
					}
					Log.d("requestPermission", "onRequestPermissionsResult: false");
				}
				break;
			case 101:
				// This class never requests code 101; that case only logs.
				Log.d("requestPermission", "REQUEST_READ_EXTERNAL_STORAGE: false");
				break;
			default:
				break;
		}
	}

	/**
	 * 记录学习时长
	 * 
	 * @param languageCode
	 * @param startTime
	 */
	public void recoreLearnTime(String languageCode, long startTime) {

		// 记录学习时长
		if (startTime > 0) {
			long endTime = System.currentTimeMillis();
			// Whole seconds, truncated: 999 ms gives 0 and is not recorded, 61500 ms gives 61.
			long learnTime = (endTime - startTime) / 1000;
			if (learnTime > 0) {
				// Formatting today and parsing it back gives midnight at the start of today in the
				// default time zone, so a session ending at 14:30 is filed under 00:00 of that
				// day, and all of a day's sessions share one key.
				SimpleDateFormat outputFmt = new SimpleDateFormat("yyyy-MM-dd");
				String today = outputFmt.format(new Date());
				long learnDate = 0;
				try {
					// If parsing fails, learnDate stays 0 and the time is filed under that key.
					learnDate = outputFmt.parse(today).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// An existing row for this day and language is reused; when none exists, a new
				// History is filled in and saved.
				History hist = DBService.getInstance().getHistory(learnDate, languageCode);
				if (hist == null) {
					hist = new History();
				}
				hist.learnDate = learnDate;
				hist.languageCode = languageCode;
				// Adds to the stored total, so two 60-second sessions on the same day leave 120.
				hist.learnTime = hist.learnTime + learnTime;
				DBService.getInstance().saveOrUpdate(hist);
			}
		}
	}

	/**
	 * One player serves every playAudio call; a new sound stops the one playing instead of
	 * overlapping it.
	 */
	private MediaPlayer mMediaPlayer;

	/**
	 * 播放音频
	 * 
	 * @param soundType
	 *            1:答题正确，2：答题错误,3:操作跳过,4:One Unit Complete!:,5:All Unit Complete!
	 *            <p>
	 */
	public void playAudio(int soundType) {
		try {
			AssetFileDescriptor fd;
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			} else {
				// stop then reset returns the existing player to the idle state, where
				// setDataSource is allowed again.
				mMediaPlayer.stop();
				mMediaPlayer.reset();
			}
			// Any soundType outside 1 to 5 falls back to the correct-answer sound.
			String fileName = "01_correct.aac";
			switch (soundType) {
				case 1:
					fileName = "01_correct.aac";
					break;
				case 2:
					fileName = "02_wrong.aac";
					break;
				case 3:
					fileName = "03_jump.aac";
					break;
				case 4:
					fileName = "06_welldone.aac";
					break;
				case 5:
					fileName = "05_finish.aac";
					break;
			}
			// Reads from assets/audio. openFd works only for assets stored uncompressed; otherwise
			// it throws, and the outer catch swallows the error.
			fd = getAssets().openFd("audio/" + fileName);

			try {
				// The asset sits inside the APK file, so the start offset and length select just
				// that entry's bytes.
				mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			} finally {
				// The descriptor may be closed once setDataSource has returned; finally also
				// closes it when setDataSource throws.
				fd.close();
			}
			// prepare is synchronous and blocks the calling thread until the player is ready.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			// The completion listener is set after start and is empty, so the player is kept, not
			// released, when a sound ends.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These fields are assigned in onCreate and are null before it runs.
	 */
	protected ProgressDlg mProgressDlg;
	protected Context mCtx;
	protected Intent mIntent;
	public FirebaseAnalytics mFirebaseAnalytics;//Google分析流程

	/**
	 * 广告已加载时，延迟显示加载框后弹出插屏广告
	 */
	public void displayAds0() {
		// Does nothing unless an ad is already loaded. After 300 ms, message 3 shows the loading
		// dialog, and 1000 ms after that, message 2 hides it and shows the ad, about 1.3 s after
		// this call.
		if (MobileAdsService.getInstance().isLoaded()) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "free_offer";
			handler.sendMessageDelayed(msg, 300);
		}
	}

	//处理界面弹窗
	public Handler handler = new Handler() {
		// Messages 3 and 2 form a two-step chain: 3 shows the loading dialog and queues 2 with the
		// same ad source, and 2 hides the dialog, shows the ad and records the time.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

				case 2:
					String sourceAds = (String) msg.obj;
					/**弹窗之前隐藏加载窗口**/
					ProgressUtils.sharedInstance(mCtx).hideLoadingDialog();
					MobileAdsService.getInstance().showAds(sourceAds);
					// Stored as a decimal string of epoch milliseconds, because these preferences
					// hold only strings.
					setSharedPreferences("showAdTime", "" + System.currentTimeMillis());
					break;
				case 3:
					String ads_source = (String) msg.obj;
					Message msgObj = new Message();
					msgObj.what = 2;
					msgObj.obj = ads_source;
					ProgressUtils.sharedInstance(mCtx).showLoadingDialog(null, true);
					handler.sendMessageDelayed(msgObj, 1000);
					break;
			}
		}

		;
	};

	/**
	 * 评价对话框
	 */
	public void showRateDialog() {
		// Both text2View and feedbackView start hidden; the star click handler decides which one
		// appears.
		mFirebaseAnalytics.logEvent("SHOW_RATING_DIALOG", null);
		LayoutInflater layoutInflater = LayoutInflater.from(mCtx);
		final View promptsView = layoutInflater.inflate(R.layout.v1_dialog_rate2, null);
		final TextView text2View = (TextView) promptsView.findViewById(R.id.text2View);
		final LinearLayout feedbackView = (LinearLayout) promptsView.findViewById(R.id.feedbackView);
		final EditText contentEditText = (EditText) promptsView.findViewById(R.id.contentEditText);
		final LinearLayout ratingBar = (LinearLayout) promptsView.findViewById(R.id.ratingBar);
		TextView leftView = (TextView) promptsView.findViewById(R.id.leftView);
		final TextView rightView = (TextView) promptsView.findViewById(R.id.rightView);

		text2View.setVisibility(View.GONE);
		feedbackView.setVisibility(View.GONE);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mCtx, android.R.style.Theme_Material_Light_Dialog_Alert);
		alertDialogBuilder.setView(promptsView);
		// 不响应back键
		alertDialogBuilder.setCancelable(false);
		final AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
		// Replaces the dialog window's default background with the shape_corner1 drawable once the
		// dialog is showing.
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner1);


		// 左侧按钮
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing with the left button resets learn_count to "0" and leaves isRated unset.
				setSharedPreferences("learn_count", "0");
				dialog.dismiss();
			}
		});

		rightView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The star handler stores the chosen star count on promptsView as a string; the
				// tag is null until a star is tapped.
				String tag = (String) promptsView.getTag();
				// Five stars: the store opens 500 ms later, isRated is set, and the dialog closes
				// at once.
				if ("5".equals(tag)) {
					mFirebaseAnalytics.logEvent("RATING_TAP5STAR_GOPLAY", null);
					/**
					 * 延迟去评价
					 */
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							final String appPackageName = getPackageName();
							try {
								// Tries the market: scheme first and falls back to the Play Store
								// web page when no app handles it.
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
							}
							mFirebaseAnalytics.logEvent("SHOW_RATING_5STARSJUMP", null);
						}
					}, 500);
					setSharedPreferences("isRated", "1");
					//不再提醒
					dialog.dismiss();
				} else if (tag != null) {
					// For one to four stars the feedback must be 1 to 500 characters; empty or
					// longer text shows a toast and keeps the dialog open.
					if (contentEditText.getText().length() > 0) {
						if (contentEditText.getText().length() > 500) {
							Toast.makeText(mCtx, R.string.feedback_tip5, Toast.LENGTH_SHORT).show();
						} else {
							Bundle bundle = new Bundle();
							bundle.putString("content", contentEditText.getText().toString());
							// The feedback text is sent only as a parameter of this analytics
							// event.
							mFirebaseAnalytics.logEvent("RATING_TAP14STAR_SEND", bundle);
							Toast.makeText(mCtx, R.string.rate_tip9, Toast.LENGTH_LONG).show();
							setSharedPreferences("isRated", "1");
							dialog.dismiss();
						}
					} else {
						Toast.makeText(mCtx, R.string.feedback_tip3, Toast.LENGTH_SHORT).show();
					}
				} else {
					// No star chosen: the right button only marks the app rated and closes the
					// dialog.
					setSharedPreferences("isRated", "1");
					//不再提醒
					dialog.dismiss();
				}
			}
		});
		// Every child of ratingBar is treated as a star ImageView and tagged with its 1-based
		// position.
		final int startCount = ratingBar.getChildCount();
		for (int pos = 0; pos < startCount; pos++) {
			ratingBar.getChildAt(pos).setTag(pos + 1);
			ratingBar.getChildAt(pos).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping star 3 of 5 fills stars 1 to 3, empties stars 4 and 5, and stores
					// "3" as the dialog tag.
					int position = (Integer) v.getTag();
					for (int pos = 0; pos < startCount; pos++) {
						ImageView imgV = (ImageView) ratingBar.getChildAt(pos);
						if (pos < position) {
							imgV.setImageResource(R.drawable.v2_rate_star);
						} else {
							imgV.setImageResource(R.drawable.v2_rate_star_back);
						}
					}

					promptsView.setTag("" + position);

					// Five stars shows the rating prompt and hides feedback; fewer shows the
					// feedback box. Either way the right button's label changes.
					if (position == 5) {
						text2View.setVisibility(View.VISIBLE);
						feedbackView.setVisibility(View.GONE);
						rightView.setText(R.string.rate_tip4);
						mFirebaseAnalytics.logEvent("RATING_TAP5STAR", null);
					} else {
						text2View.setVisibility(View.GONE);
						feedbackView.setVisibility(View.VISIBLE);
						rightView.setText(R.string.rate_tip5);
						mFirebaseAnalytics.logEvent("RATING_TAP14STAR", null);
					}
				}
			});
		}
		// Logged once the listeners are attached, in addition to SHOW_RATING_DIALOG at the start.
		mFirebaseAnalytics.logEvent("RATING_DIALOG_DISPLAY", null);
	}

	public String getDispayLan() {
		// A saved displayLanguage is also applied as the locale; without one, the system's short
		// language code is returned and the locale is left unchanged.
		String lan = getSharedPreferences("displayLanguage");
		if (!StringUtil.isEmpty(lan)) {
			StringUtil.setLocalLanguage(this, lan);
		} else {
			lan = StringUtil.getDisplayShortLanguage();
		}

		return lan;
	}

	public String displayLanguage = "en";

	/**
	 * 设置Preferences
	 * 
	 * @param key
	 * @param value
	 */
	public void setSharedPreferences(String key, String value) {
		// Every preference helper uses the private file "word"; commit writes synchronously before
		// returning.
		SharedPreferences preferences = getSharedPreferences("word", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void removeSharedPreferences(String key) {
		SharedPreferences preferences = getSharedPreferences("word", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * 获取Preferences
	 * 
	 * @param key
	 */
	public String getSharedPreferences(String key) {
		SharedPreferences preferences = getSharedPreferences("word", MODE_PRIVATE);
		// Returns null when the key has never been set or was removed.
		return preferences.getString(key, null);
	}

	public String getStudyLangCode() {
		// Only reads the stored value; GlobalSetting.szStudyLangCode is updated only by
		// setStudyLangCode.
		return getSharedPreferences("language");
	}

	public void setStudyLangCode(String szStudyLangCode) {
		GlobalSetting.szStudyLangCode = szStudyLangCode;
		setSharedPreferences("language", szStudyLangCode);
	}

	public void setSelfLangCode(String szSelfLangCode) {
		GlobalSetting.szSelfLangCode = szSelfLangCode;
		// Applies the locale now as well as storing it, and getDispayLan reapplies the stored
		// value later.
		StringUtil.setLocalLanguage(mCtx, szSelfLangCode);
		setSharedPreferences("displayLanguage", szSelfLangCode);
	}

	/**
	 * 安装快捷方式
	 * 
	 * @param name
	 * @param shortCut
	 * @param intent
	 */
	public void installShortCut(String name, int shortCut, Intent intent) {
		// Sends the request to the launcher as a broadcast, and nothing here reports whether a
		// shortcut was made. shortCut must name a drawable that is a BitmapDrawable, or the cast
		// fails.
		Intent installShotcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		installShotcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// 是否允许重复创建
		installShotcut.putExtra("duplicate", false);
		// 设置快捷方式的图标
		installShotcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, generatorContactCountIcon(((BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), shortCut)).getBitmap()));
		// 设置点击桌面快捷图标后执行的程序
		intent.setAction(Intent.ACTION_MAIN);
		// The caller's intent is changed in place: its action, launcher category and CLEAR_TOP
		// flag are overwritten.
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// 设置点击快捷图标后，重新启动应用页面
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		installShotcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(installShotcut);
	}

	/**
	 * 删除快捷方式
	 * 
	 * @param name
	 * @param intent
	 */
	public void deleteShortcut(String name, Intent intent) {
		// The name and a launch intent prepared the same way as in installShortCut identify the
		// shortcut to remove.
		Intent deleteIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		// 快捷方式的名称
		deleteIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		deleteIntent.putExtra("duplicate", true);
		// 点击快捷图标，实际打开所设置的应用页面
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		deleteIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
		sendBroadcast(deleteIntent);// 发送删除快捷方式广播
	}

	/**
	 * 将图标缩放为系统应用图标大小
	 */
	private Bitmap generatorContactCountIcon(Bitmap icon) {
		// 初始化画布
		int iconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
		// The whole source is scaled into a square of the system app icon size through the src and
		// dst rects, so a non-square icon is stretched.
		Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(contactIcon);

		// 拷贝图标
		// 最好不要在原始asset上绘制
		Paint iconPaint = new Paint();
		iconPaint.setDither(true);// 防抖动
		iconPaint.setFilterBitmap(true);// 用来对Bitmap进行滤波处理，这样，当要绘制的Bitmap，需要经过放大或者缩小的时候，这样处理可以让绘制出来的图像更加的平滑
		Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
		Rect dst = new Rect(0, 0, iconSize, iconSize);
		canvas.drawBitmap(icon, src, dst, iconPaint);
		return contactIcon;
	}

}
