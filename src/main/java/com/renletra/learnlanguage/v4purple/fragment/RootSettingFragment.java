/*
 * Shows the profile tab: the study language's flag and name plus learning totals read from
 * DBService and DbLearnViewModel, and a settings menu that slides up from the bottom. refreshData
 * pulls these figures on resume, whenever the fragment becomes visible again, and through
 * onRefreshInterface. The settings icon builds the menu dialog in showPopupMenu, and most of its
 * rows log a FirebaseUtils event, close the dialog and open another screen. Two rows also get
 * touch listeners that share one set of press-tracking fields. Holding either row still for ten
 * seconds either toggles a stored test VIP flag or opens ABTestInfoActivity.
 */
package com.renletra.learnlanguage.v4purple.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.KeyboardUtils;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.DownloadActivity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.ABTestInfoActivity;
import com.renletra.learnlanguage.v4purple.activity.SelectedLanguageActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.SubscribeActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.WebActivity_v4;
import com.renletra.learnlanguage.v4purple.model.EnumExperienceType;
import com.renletra.learnlanguage.v4purple.pay.BillingSubscribe;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ProgressUtils;
import com.renletra.learnlanguage.v4purple.utils.ViewUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_root_setting)
public class RootSettingFragment extends RootBaseFragment {

    @ViewInject(R.id.img_flag)
    ImageView img_flag;

    @ViewInject(R.id.tv_self_lang_code)
    TextView tv_self_lang_code;

    @ViewInject(R.id.rl_top)
    RelativeLayout rlTop;

    @ViewInject(R.id.img_setting)
    ImageView img_setting;

    @ViewInject(R.id.rl_select_study_language)
    RCRelativeLayout rl_select_study_language;

    @ViewInject(R.id.tv_learn_time)
    TextView tv_learn_time;

    @ViewInject(R.id.tv_learn_count)
    TextView tv_learn_count;

    @ViewInject(R.id.tv_master_words_count)
    TextView tv_master_words_count;

    @ViewInject(R.id.tv_experience_count)
    TextView tv_experience_count;


    @Override
    public void onRefreshInterface() {
        refreshData();
    }


    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this, inflater, null);
    }


    @Override
    public void initData(View paramView) {
    }

    @Override
    public void initControl(View view) {
        FirebaseUtils.logEvent(mCtx, "20_HOME_PROFILETAB");
        rlTop.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_main_color));
        img_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "20_PROFILE_SETTING");
                // The menu is only built while the fragment is attached, since showPopupMenu
                // inflates and shows a Dialog on mCtx.
                if (isAdded()) {
                    showPopupMenu();
                }
            }
        });
        rl_select_study_language.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_main_color));
        rl_select_study_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true here, whereas the native-language row of the menu passes false to
                // the same activity.
                SelectedLanguageActivity_v4.navThis(mCtx, true);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshData();
        }
    }

    /**
     * Every value is re-read on each call, so the screen reflects progress made elsewhere once the
     * tab is shown again. Each view is null-checked, so a call that comes before injection or
     * after the views are gone is skipped without a crash.
     */
    private void refreshData() {
        String szTotalTime = StringUtil.getTotalTime2(DBService.getInstance().getTotalHistoryTime(GlobalSetting.szStudyLangCode));
        if (null != tv_learn_time) {
            tv_learn_time.setText(szTotalTime);
        }

        if (null != img_flag) {
            // The flag image is looked up by the resource name "flag_" plus the current study
            // language code, so each supported code needs a matching drawable.
            img_flag.setImageResource(StringUtil.getRsDrawable(mCtx, "flag_" + GlobalSetting.szStudyLangCode));
        }
        if (null != tv_self_lang_code) {
            tv_self_lang_code.setText(StringUtil.getRsString(mCtx, "Language_" + StringUtil.getDisplayLanguage(GlobalSetting.szStudyLangCode)));
        }
        if (null != tv_learn_count) {
            tv_learn_count.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().learnedWordsCount()));
        }
        if (null != tv_master_words_count) {
            // Counts words whose review experience passes the threshold checked by
            // newReviewExperienceBig20Count for EXP_DEFAULT, and shows it as the mastered-words
            // figure.
            tv_master_words_count.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().newReviewExperienceBig20Count(EnumExperienceType.EXP_DEFAULT)));
        }
        if (null != tv_experience_count) {
            tv_experience_count.setText(Utility.getSafeString(DbLearnViewModel.sharedInstance().sumExperience()));
        }

    }

    /**
     * Holds the most recently shown menu dialog so the row handlers and the AB-test runnable can
     * dismiss it.
     */
    Dialog mDlg;

    private void showPopupMenu() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mCtx).inflate(R.layout.v4_item_popmenu, null);
        RCRelativeLayout rl_content = contentView.findViewById(R.id.rl_root);
        // Forces the menu content to the full screen width in pixels, matching the MATCH_PARENT
        // window width set below.
        rl_content.getLayoutParams().width = mCtx.getResources().getDisplayMetrics().widthPixels;

        mDlg = new Dialog(mCtx, R.style.style_dialog);
        Window window = mDlg.getWindow();
        // Anchors the dialog to the bottom, with full width and content height, so it behaves like
        // a bottom sheet; the slide-up animation is applied just before it is shown.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        mDlg.setContentView(contentView);


        mDlg.getWindow().setWindowAnimations(R.style.style_dialog_ani_from_bottom);
        mDlg.show();


        // The listeners are attached after show(); they only act on taps, so the order has no
        // effect.
        contentView.findViewById(R.id.ll_native_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "20_PROFILE_NATIVE");
                mDlg.dismiss();
                SelectedLanguageActivity_v4.navThis(mCtx, false);
            }
        });
        contentView.findViewById(R.id.ll_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FirebaseUtils.logEvent(mCtx, "20_PROFILE_OFFLINELEARN");

                mDlg.dismiss();
                // VIP users go straight to the offline download screen; everyone else is sent to
                // the subscription screen instead.
                if (GlobalSetting.isVip) {
                    Intent intent = new Intent(mCtx, DownloadActivity_v1.class);
                    startActivity(intent);
                } else {
                    SubscribeActivity_v4.navThis(mCtx);
                }

            }
        });
        contentView.findViewById(R.id.ll_restore_purchase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu stays open here. A loading dialog is shown and BillingSubscribe is
                // asked to re-check the subscription state, which drives whatever follows.
                BillingSubscribe billingSubscribe = BillingSubscribe.sharedInstance(mCtx);
                ProgressUtils.sharedInstance(mCtx).showLoadingDialog(null,true);
                billingSubscribe.checkSubscribeState();
            }
        });

        contentView.findViewById(R.id.ll_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "20_PROFILE_FEEDBACK");
                mDlg.dismiss();
                ViewUtils.showFeedDialog(mCtx);
                // Applies the KeyboardUtils soft-keyboard resize workaround to the host activity
                // after the feedback dialog is opened.
                KeyboardUtils.fixAndroidBug5497(getActivity());
            }
        });


        LinearLayout ll_terms_service = contentView.findViewById(R.id.ll_tearms_service);
        ll_terms_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
                // WebActivity_v4 receives 1 for terms of service here and 2 for the privacy policy
                // below.
                WebActivity_v4.navThis(mCtx, 1);
            }
        });

        LinearLayout ll_privacy_policy = contentView.findViewById(R.id.ll_privacy_policy);
        ll_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
                WebActivity_v4.navThis(mCtx, 2);
            }
        });

        // Each hidden ten-second press gesture is bound to a different row: startVip to the
        // privacy-policy row and startABTest to the terms row.
        startVip(ll_privacy_policy);

        startABTest(ll_terms_service);
    }

    /**
     * Number of presses still waiting for their delayed runnable. Both gestures share it, so a
     * press on one row also holds back the other row's check.
     */
    private int mCounter;

    /**
     * Touch-down position in view pixels, used to measure how far the finger has moved since the
     * press.
     */
    private int mLastMotionX, mLastMotionY;

    /**
     * A move larger than TOUCH_SLOP pixels on either axis cancels the pending press. For example,
     * down at (100,100) and a move to (115,121) gives deltaY -21, and 21 > 20, so isMoved becomes
     * true.
     */
    private boolean isMoved;
    private static final int TOUCH_SLOP = 20;
    private boolean isReleased;

    private Runnable mLongPressRunnable;

    private Runnable mABTestPressRunnable;

    /**
     * Builds the runnable once per menu opening; every touch-down posts that same instance ten
     * seconds later.
     */
    private void startVip(LinearLayout ll_privacy_policy) {
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("thread");
                System.out.println("mCounter--->>>"+mCounter);
                System.out.println("isReleased--->>>"+isReleased);
                System.out.println("isMoved--->>>"+isMoved);
                // Only the runnable for the latest press can act. Example: two presses within ten
                // seconds raise mCounter to 2; the first runnable drops it to 1 and does nothing,
                // the second drops it to 0 and then checks the flags.
                mCounter--;
                // 按住 10 秒不动且未松开时切换测试 VIP 权限
                if (mCounter <= 0 && !isReleased && !isMoved) {
                    // Toggles the stored PK_TESTVIP parameter between "Yes" and "No" and mirrors
                    // it into GlobalSetting.isVip, so the change lasts beyond the current session.
                    if (DBService.getInstance().getBoolParamValue(DBService.PK_TESTVIP)) {
                        Toast.makeText(mCtx, "关闭测试VIP权限", Toast.LENGTH_SHORT).show();
                        DBService.getInstance().setParamValue(DBService.PK_TESTVIP, "No");
                        GlobalSetting.isVip = false;
                    } else {
                        Toast.makeText(mCtx, "开启测试VIP权限", Toast.LENGTH_SHORT).show();
                        DBService.getInstance().setParamValue(DBService.PK_TESTVIP, "Yes");
                        GlobalSetting.isVip = true;
                    }

                    Intent intent = new Intent();
                    intent.setAction("ACTION_SUBSCRIBE_SUCCESS");
                    // Broadcasts the same action used for a completed subscription, so receivers
                    // refresh their VIP-dependent state.
                    mCtx.sendBroadcast(intent);


                }
            }
        };
        ll_privacy_policy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming the long click stops the row's ordinary click from firing when the
                // finger lifts after a long hold, so the web page does not open then.
                return true;
            }
        });
        ll_privacy_policy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionX = x;
                        mLastMotionY = y;

                        mCounter++;
                        isReleased = false;
                        isMoved = false;
                        // A Handler created here is tied to the UI thread's looper, so the
                        // runnable runs on the main thread where Toasts and dialogs are allowed.
                        Handler handler = new Handler();

                        handler.postDelayed(mLongPressRunnable, 1000 * 10);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isMoved) {
                            final int deltaX = (int) (mLastMotionX - x);
                            final int deltaY = (int) (mLastMotionY - y);
                            if (Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY) > TOUCH_SLOP) {
                                isMoved = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isReleased = true;
                        break;
                }
                // Returning false lets the view go on with its own click and long-click handling,
                // so a short tap still opens the page.
                return false;
            }
        });
    }


    /**
     * Same ten-second still-press detection as startVip, sharing its counter and flags, but on
     * success it closes the menu and opens ABTestInfoActivity. Its parameter is the
     * terms-of-service row passed in by showPopupMenu.
     */
    private void startABTest(LinearLayout ll_privacy_policy) {
        mABTestPressRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("thread");
                System.out.println("mCounter--->>>"+mCounter);
                System.out.println("isReleased--->>>"+isReleased);
                System.out.println("isMoved--->>>"+isMoved);
                mCounter--;
                // 按住 10 秒不动且未松开时打开 AB 测试信息页
                if (mCounter <= 0 && !isReleased && !isMoved) {
                    // The menu dialog is closed before the new activity starts, so it is not left
                    // open behind it.
                    mDlg.dismiss();
                    Intent intent = new Intent(mCtx, ABTestInfoActivity.class);
                    mCtx.startActivity(intent);


                }
            }
        };
        ll_privacy_policy.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        ll_privacy_policy.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionX = x;
                        mLastMotionY = y;

                        mCounter++;
                        isReleased = false;
                        isMoved = false;
                        Handler handler = new Handler();

                        handler.postDelayed(mABTestPressRunnable, 1000 * 10);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isMoved) {
                            final int deltaX = (int) (mLastMotionX - x);
                            final int deltaY = (int) (mLastMotionY - y);
                            if (Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY) > TOUCH_SLOP) {
                                isMoved = true;
                            }
                        }
                        break;
                    // Lifting the finger marks the press as released, so the pending runnable will
                    // find isReleased true and do nothing.
                    case MotionEvent.ACTION_UP:
                        isReleased = true;
                        break;
                }
                return false;
            }
        });
    }
}
