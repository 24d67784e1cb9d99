/*
 * Shows the learner's profile screen: current study language, mastered-word count and percentage,
 * total study time, login state and a menu of actions. Each onResume runs initData, which reads
 * the stored preferences and DBService counts and redraws the screen. The sync button runs
 * syncUserData, which uploads local review, favorite and history rows. syncCallback handles the
 * server's reply, and mergeUserData writes any downloaded rows back into the database. hasPaid and
 * limitedVipTime are read in initData and gate the trial-versus-content choices in the click
 * handlers.
 */
package com.renletra.learnlanguage.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.activity.DownloadActivity_v1;
import com.renletra.learnlanguage.activity.LearnHistoryActivity_v1;
import com.renletra.learnlanguage.activity.LoginActivity_v1;
import com.renletra.learnlanguage.activity.LogoutActivity_v1;
import com.renletra.learnlanguage.activity.SelectLanguage2Activity_v1;
import com.renletra.learnlanguage.activity.TryForFree2Activity_v1;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.LanResultCode;
import com.renletra.learnlanguage.common.LauncherUtil;
import com.renletra.learnlanguage.common.SignatureCheck;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.UserHttpService;
import com.renletra.learnlanguage.view.CircleProgressView;
import com.renletra.learnlanguage.vo.Favorite;
import com.renletra.learnlanguage.vo.History;
import com.renletra.learnlanguage.vo.LearnRecord;
import com.renletra.learnlanguage.vo.ResultData;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.Word;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v2_fragment_user)
public class UserFragment extends BaseFragment {


    @ViewInject(R.id.languageIconView)
    private ImageView languageIconView;
    @ViewInject(R.id.languageView)
    private TextView languageView;
    @ViewInject(R.id.masterWordView)
    private TextView masterWordView;
    @ViewInject(R.id.percentView)
    private TextView percentView;
    @ViewInject(R.id.totalTimeAllView)
    private RelativeLayout totalTimeAllView;
    @ViewInject(R.id.totalTimeView)
    private TextView totalTimeView;
    @ViewInject(R.id.progressBar)
    private CircleProgressView progressBar;

    @ViewInject(R.id.loginView)
    private RelativeLayout loginView;
    @ViewInject(R.id.nologinView)
    private RelativeLayout nologinView;
    @ViewInject(R.id.loginTextView)
    private TextView loginTextView;
    @ViewInject(R.id.syncTextView)
    private TextView syncTextView;
    @ViewInject(R.id.accountView)
    private TextView accountView;
    @ViewInject(R.id.loginInfo)
    private LinearLayout loginInfo;
    @ViewInject(R.id.menuView)
    private LinearLayout menuView;

    /**
     * Falls back to "es" until initData finds a stored "language" preference.
     */
    private String languageCode = "es";
    /**
     * Null means the preference is absent; the login and offline-menu handlers treat both this and
     * limitedVipTime being null as the unpaid case.
     */
    private String hasPaid = null;
    private String limitedVipTime = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();

        // Every direct child of menuView shares one listener, which branches on the child's id.
        int count = menuView.getChildCount();
        for (int i = 0; i < count; i++) {
            menuView.getChildAt(i).setOnClickListener(menuOnclickListener);
        }

        // In debug builds, holding the privacy menu item for six seconds without moving enables test VIP access
        mLongPressRunnable = new Runnable() {
            public void run() {
                System.out.println("thread");
                System.out.println("mCounter--->>>" + mCounter);
                System.out.println("isReleased--->>>" + isReleased);
                System.out.println("isMoved--->>>" + isMoved);

                // Each ACTION_DOWN adds one to mCounter and each run of this Runnable takes one
                // off, so overlapping presses cancel out. For example, two presses give a count of
                // 2; the first run lowers it to 1 and does nothing, and only the run for the
                // latest press can reach 0.
                mCounter--;
                // The grant needs all of these: the finger is still down, it never moved beyond
                // TOUCH_SLOP, and the build is a debug build.
                if (mCounter <= 0 && !isReleased && !isMoved && SignatureCheck.isApkInDebug(getContext())) {
                    Toast.makeText(getContext(), "开启测试VIP权限", Toast.LENGTH_SHORT).show();
                    setSharedPreferences("testPaid", "1");
                    setSharedPreferences("hasPaid", "1");
                    hasPaid = "1";
                }
            }
        };

        View countView = menuView.findViewById(R.id.userMenu7View);
        // Returning true marks the long press as consumed, so lifting the finger after a long hold
        // does not also fire the menu click that opens the privacy page.
        countView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        countView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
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
                        // A new Handler is created on each press, and nothing removes the posted
                        // Runnable on release. The Runnable instead checks isReleased and isMoved
                        // when it runs six seconds later.
                        handler.postDelayed(mLongPressRunnable, 6000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!isMoved) {
                            int deltaX = mLastMotionX - x;
                            int deltaY = mLastMotionY - y;
                            // Movement is measured from the ACTION_DOWN position; once isMoved is
                            // set it stays set until the next press.
                            if (Math.abs(deltaX) > TOUCH_SLOP || Math.abs(deltaY) > TOUCH_SLOP) {
                                isMoved = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isReleased = true;
                        break;
                }
                // Returning false lets the view carry on with its normal click and long-click
                // handling after these flags are updated.
                return false;
            }
        });


        totalTimeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LearnHistoryActivity_v1.class);
                startActivity(intent);
            }
        });
        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither paid flag stored, the user is sent to the free-trial screen;
                // otherwise the login screen opens.
                if (hasPaid == null && limitedVipTime == null) {
                    Intent intent = new Intent(getContext(), TryForFree2Activity_v1.class);
                    intent.putExtra("from", "main");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), LoginActivity_v1.class);
                    startActivity(intent);
                }
            }
        });

        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LogoutActivity_v1.class);
                startActivity(intent);
            }
        });

        syncTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncUserData();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        mFirebaseAnalytics.logEvent("HOME_PROFILE_DISPLAY", null);
    }

    public void initData() {
        String languageCode2 = getSharedPreferences("language");
        // The preference is adopted only when present, so a missing value leaves the previous or
        // default code in place.
        if (languageCode2 != null && !languageCode.equals(languageCode2)) {
            languageCode = languageCode2;
        }
        // These are reread on every resume, so changes made on other screens, or by the debug
        // press, reach the click handlers.
        hasPaid = getSharedPreferences("hasPaid");
        limitedVipTime = getSharedPreferences("limitedVipTime");

        // The flag drawable and the language label are both looked up by names built from the
        // language code.
        languageIconView.setImageResource(StringUtil.getRsDrawable(getActivity(), "flag_" + languageCode));
        String lang = StringUtil.getDisplayLanguage(languageCode);
        String languageName = StringUtil.getRsString(getContext(), "Language_" + lang);
        languageView.setText(languageName);

        // The mastered count is for the current language, while the total is what getWordCount
        // returns for a null argument.
        int masterWordCount = DBService.getInstance().getMasterWordCount(languageCode);
        int allWordCount = DBService.getInstance().getWordCount(null);
        // Integer division rounds down, and the result is then kept between 1 and 100 whenever
        // anything is mastered. For example, 3 of 500 gives 300/500 = 0, raised to 1%; 600 against
        // 500 gives 120, capped at 100%.
        int percent = masterWordCount * 100 / allWordCount;
        if (percent == 0 && masterWordCount > 0) {
            percent = 1;
        } else if (percent > 100 && masterWordCount > 0) {
            percent = 100;
        }
        String totalTime = StringUtil.getTotalTime2(DBService.getInstance().getTotalHistoryTime(languageCode));

        masterWordView.setText(masterWordCount + "");
        percentView.setText(percent + "%");
        progressBar.setProgress(percent);
        totalTimeView.setText(totalTime);

        // A non-null CommonConstants.authInfo counts as logged in, and its account name is shown.
        if (CommonConstants.authInfo != null) {
            loginView.setVisibility(View.VISIBLE);
            nologinView.setVisibility(View.GONE);
            accountView.setText(CommonConstants.authInfo.account);
        } else {
            nologinView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
        }

        // loginInfo is shown only in debug builds.
        if (!SignatureCheck.isApkInDebug(getContext())) {
            loginInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private View.OnClickListener menuOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.userMenu1View:
                    Intent intent = new Intent(getContext(), SelectLanguage2Activity_v1.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    break;
                case R.id.userMenu2View:
                    // The offline download screen needs either paid flag; without both, the user
                    // is sent to the trial screen. The analytics event is logged in both cases.
                    if (hasPaid != null || limitedVipTime != null) {
                        intent = new Intent(getContext(), DownloadActivity_v1.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getContext(), TryForFree2Activity_v1.class);
                        intent.putExtra("from", "main");
                        startActivity(intent);
                    }
                    mFirebaseAnalytics.logEvent("HOMEPROFILE_OFFLINE_CLICK", null);
                    break;
                case R.id.userMenu3View:
                    intent = new Intent(getContext(), TryForFree2Activity_v1.class);
                    intent.putExtra("from", "main");
                    startActivity(intent);
                    break;
                case R.id.userMenu4View:
                    String subject = getResources().getString(R.string.app_name) + " feedback";
                    String address = "feedback@support-desk.example";
                    Intent data = new Intent(Intent.ACTION_SENDTO);
                    data.setData(Uri.parse("mailto:" + address));
                    data.putExtra(Intent.EXTRA_SUBJECT, subject);
                    // The chooser is wrapped so that a device with no mail handler shows a toast
                    // instead of failing.
                    try {
                        startActivity(Intent.createChooser(data, null));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), R.string.toast9, Toast.LENGTH_LONG).show();
                    }
                    mFirebaseAnalytics.logEvent("HOMEPROFILE_FEEDBACK", null);
                    break;
                case R.id.userMenu6View:
                    Uri uri = Uri.parse("https://www.legal-pages.example/terms-of-service");
                    intent = new Intent("android.intent.action.VIEW", uri);
                    startActivity(intent);
                    break;
                case R.id.userMenu7View:
                    uri = Uri.parse("https://www.legal-pages.example/privacy-policy-android");
                    intent = new Intent("android.intent.action.VIEW", uri);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * These fields hold the touch state for the debug long press on the privacy menu item;
     * TOUCH_SLOP is the pixel distance that counts as movement.
     */
    private int mCounter;
    private int mLastMotionX;
    private int mLastMotionY;
    private boolean isReleased;
    private boolean isMoved;
    private Runnable mLongPressRunnable;
    private static final int TOUCH_SLOP = 20;

    /**
     * Collects all rows flagged for sync, attaches them to the single stored LearnRecord, and
     * sends it through UserHttpService; the reply goes to syncCallback.
     */
    private void syncUserData() {
        List<Review> reviews = DBService.getInstance().getAllReviewForSync();
        List<Favorite> favorites = DBService.getInstance().getAllFavoriteForSync();
        List<History> historys = DBService.getInstance().getAllHistoryForSync();

        Map<String, Object> map = new HashMap<>();
        // A list is added only if it is non-null and non-empty. If all three are empty, data stays
        // null and the record is sent with a null fileData.
        if (reviews != null && reviews.size() > 0) {
            map.put("reviewList", reviews);
        }
        if (favorites != null && favorites.size() > 0) {
            map.put("favoriteList", favorites);
        }
        if (historys != null && historys.size() > 0) {
            map.put("historyList", historys);
        }

        String data = null;
        // serializeNulls keeps null fields in the JSON, so the receiving side gets every field.
        Gson gson = new GsonBuilder().serializeNulls().create();
        if (map.size() > 0) {
            data = gson.toJson(map);
        }

        // The first stored LearnRecord is reused if there is one; otherwise a new one is created.
        // Version code and platform are set on each sync.
        LearnRecord learnRecord = (LearnRecord) DBService.getInstance().getFirstEntity(LearnRecord.class);
        if (learnRecord == null) {
            learnRecord = new LearnRecord();
        }
        learnRecord.versionCode = LauncherUtil.getVersionCode(getContext());
        learnRecord.platform = "android";
        learnRecord.fileData = data;
        ((BaseActivity_v1) getActivity()).showLoadingDialog(R.string.please_wait, false);

        // The loading dialog opened above is hidden in syncCallback's success path or, if the
        // fragment is still attached, its error path.
        UserHttpService.getInstance().syncFileData(learnRecord, syncCallback);
    }

    private Callback.CommonCallback syncCallback = new Callback.CommonCallback<Object>() {
        @Override
        public void onSuccess(Object result) {
            ResultData resultData = (ResultData) result;
            // With no activity attached, only a SYNC_DOWNLOAD reply is acted on, and the record is
            // saved only if the merge returns true.
            if (getActivity() == null) {
                // Detached: the downloaded record is still merged and saved, but no UI is touched.
                if (LanResultCode.SYNC_DOWNLOAD.getCode() == resultData.code && mergeUserData((LearnRecord) resultData.data)) {
                    DBService.getInstance().saveOrUpdate((LearnRecord) resultData.data);
                }
                return;
            }
            // Each known result code gets its own toast; any other code shows the generic
            // login_tip7 message.
            if (LanResultCode.SYNC_OK.getCode() == resultData.code) {
                Toast.makeText(getActivity(), R.string.sync_tip1, Toast.LENGTH_SHORT).show();

            } else if (LanResultCode.SYNC_DOWNLOAD.getCode() == resultData.code) {
                LearnRecord learnRecord = (LearnRecord) resultData.data;
                // The downloaded record is saved and the screen redrawn only after a successful
                // merge. The sync_tip2 toast is shown either way.
                boolean isDealSuccess = mergeUserData(learnRecord);
                if (isDealSuccess) {
                    DBService.getInstance().saveOrUpdate(learnRecord);
                    initData();
                }
                Toast.makeText(getActivity(), R.string.sync_tip2, Toast.LENGTH_SHORT).show();

            } else if (LanResultCode.SYNC_OLD_VERSION.getCode() == resultData.code) {
                Toast.makeText(getActivity(), R.string.sync_tip3, Toast.LENGTH_SHORT).show();

            } else if (LanResultCode.SYNC_UPLOAD.getCode() == resultData.code) {
                Toast.makeText(getActivity(), R.string.sync_tip4, Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getActivity(), R.string.login_tip7, Toast.LENGTH_SHORT).show();
            }
            ((BaseActivity_v1) getActivity()).hideLoadingDialog();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A failed request only closes the loading dialog; no message is shown.
            if (getActivity() != null) {
                ((BaseActivity_v1) getActivity()).hideLoadingDialog();
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    /**
     * Replaces local review, favorite and history rows with the lists in learnRecord.fileData.
     * Returns true when fileData is empty or when every list was applied; returns false on any
     * exception.
     */
    private boolean mergeUserData(LearnRecord learnRecord) {
        String fileData = learnRecord.fileData;
        try {
            // An empty fileData skips all changes and still returns true, so the caller saves the
            // record.
            if (!StringUtil.isEmpty(fileData)) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                JSONObject jsonObject = new JSONObject(fileData);
                if (StringUtil.jsonHasValue(jsonObject, "reviewList")) {
                    List<Review> reviewList = gson.fromJson(jsonObject.getString("reviewList"), new TypeToken<List<Review>>() {
                    }.getType());
                    if (reviewList != null && reviewList.size() > 0) {
                        // A non-empty incoming list wipes every local row of that type before
                        // inserting. An absent or empty list leaves the local rows as they are.
                        DBService.getInstance().delete(Review.class);
                        for (Review review : reviewList) {
                            // Reviews are matched to local words by their English text, and
                            // unmatched entries are skipped. The received wordId is replaced with
                            // the local one, since the local word ids may differ.
                            Word word = DBService.getInstance().getWordByEn(review.wordEn);
                            if (word == null) {
                                continue;
                            }
                            // The id that came with the downloaded row is set to 0 before saving.
                            review.reviewId = 0;
                            review.wordId = word.wordId;
                            DBService.getInstance().saveOrUpdate(review);
                        }
                    }
                }
                if (StringUtil.jsonHasValue(jsonObject, "favoriteList")) {
                    List<Favorite> favoriteList = gson.fromJson(jsonObject.getString("favoriteList"), new TypeToken<List<Favorite>>() {
                    }.getType());
                    if (favoriteList != null && favoriteList.size() > 0) {
                        DBService.getInstance().delete(Favorite.class);
                        for (Favorite favorite : favoriteList) {
                            Word word = DBService.getInstance().getWordByEn(favorite.wordEn);
                            if (word == null) {
                                continue;
                            }
                            favorite.favoriteId = 0;
                            favorite.wordId = word.wordId;
                            DBService.getInstance().saveOrUpdate(favorite);
                        }
                    }
                }
                if (StringUtil.jsonHasValue(jsonObject, "historyList")) {
                    List<History> historyList = gson.fromJson(jsonObject.getString("historyList"), new TypeToken<List<History>>() {
                    }.getType());
                    if (historyList != null && historyList.size() > 0) {
                        // History rows have no word lookup; each is saved as received, with only
                        // its id set to 0.
                        DBService.getInstance().delete(History.class);
                        for (History history : historyList) {
                            history.historyId = 0;
                            DBService.getInstance().saveOrUpdate(history);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception ends the merge at that point, so any list already processed stays
            // replaced in the database.
            return false;
        }
        return true;
    }
}
