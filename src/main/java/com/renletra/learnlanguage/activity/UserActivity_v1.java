/*
 * Runs the profile screen, which shows learning statistics, links to settings and paid features,
 * and syncs local study data with a server. onCreate wires the views once, and onResume reloads
 * the displayed values through initData on every return, unless the display language changed, in
 * which case the activity restarts. A sync packs the local Review, Favorite and History rows into
 * JSON inside a LearnRecord and sends it. When the server answers with its own copy, mergeUserData
 * replaces the local tables before the record is saved and the screen is refreshed. In debug
 * builds a six-second hold on one menu entry turns on a test paid flag.
 */
package com.renletra.learnlanguage.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renletra.learnlanguage.R;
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

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ViewInject;

public class UserActivity_v1 extends BaseActivity_v1 {
    /**
     * Learning-language code; "es" is kept until the "language" preference holds a different
     * non-null value, and it selects which counts and history totals initData reads.
     */
    private String languageCode = "es";
    /**
     * Both fields are copied from preferences in initData; null means the preference is absent,
     * and the paid checks route to the trial screen only when both are null.
     */
    private String hasPaid = null;
    private String limitedVipTime = null;

    /**
     * Movement limit in pixels, because MotionEvent coordinates are pixels; a drift beyond it on
     * either axis marks the hold as moved.
     */
    private static final int TOUCH_SLOP = 20;
    /**
     * Counts outstanding delayed checks: each ACTION_DOWN adds one and each run of the delayed
     * check subtracts one, so only the check for the last press can reach zero.
     */
    private int mCounter;
    private boolean isReleased;
    private boolean isMoved;
    private int mLastMotionX;
    private int mLastMotionY;
    private Runnable mLongPressRunnable;

    @ViewInject(R.id.menuView)
    private LinearLayout menuView;
    @ViewInject(R.id.titleView)
    private TextView titleView;
    @ViewInject(R.id.totalTimeView)
    private TextView totalTimeView;
    @ViewInject(R.id.totalTimeAllView)
    private RelativeLayout totalTimeAllView;
    @ViewInject(R.id.accountView)
    private TextView accountView;
    @ViewInject(R.id.loginView)
    private RelativeLayout loginView;
    @ViewInject(R.id.nologinView)
    private RelativeLayout nologinView;
    @ViewInject(R.id.masterWordView)
    private TextView masterWordView;
    @ViewInject(R.id.loginTextView)
    private TextView loginTextView;
    @ViewInject(R.id.syncTextView)
    private TextView syncTextView;
    @ViewInject(R.id.loginInfo)
    private LinearLayout loginInfo;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.percentView)
    private TextView percentView;
    @ViewInject(R.id.nativeLanguageView)
    private TextView nativeLanguageView;
    @ViewInject(R.id.learningLanguageView)
    private TextView learningLanguageView;
    @ViewInject(R.id.languageView)
    private TextView languageView;
    @ViewInject(R.id.progressBar)
    private CircleProgressView progressBar;

    /**
     * Shared by every direct child of menuView; children whose ids match no case fall through to
     * default and do nothing.
     */
    private View.OnClickListener menuOnclickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.userMenu1View:
                    Intent intent_54 = new Intent(UserActivity_v1.this, SelectLanguage3Activity_v1.class);
                    intent_54.putExtra("from", 1);
                    UserActivity_v1.this.startActivity(intent_54);
                    break;
                case R.id.userMenu2View:
                    // Users with neither a paid flag nor a limited VIP time go to the trial page;
                    // anyone else goes to downloads. Both values come from the last initData call.
                    if (hasPaid==null && limitedVipTime == null) {
                        Intent intent_2 = new Intent(UserActivity_v1.this, TryForFree2Activity_v1.class);
                        intent_2.putExtra("from","main");
                        UserActivity_v1.this.startActivity(intent_2);
                    }else{
                        Intent intent_2 = new Intent(UserActivity_v1.this, DownloadActivity_v1.class);
                        UserActivity_v1.this.startActivity(intent_2);
                    }

                    // Logged for both branches, after the screen is started.
                    UserActivity_v1.this.mFirebaseAnalytics.logEvent("HOMEPROFILE_OFFLINE_CLICK", null);
                    break;
                case R.id.userMenu3View:
                    Intent intent_55 = new Intent(UserActivity_v1.this, TryForFree2Activity_v1.class);
                    intent_55.putExtra("from","main");
                    UserActivity_v1.this.startActivity(intent_55);
                    break;
                case R.id.userMenu4View:
                    UserActivity_v1.this.showFeedDialog();
                    break;
                case R.id.userMenu6View:
                    Uri uri_2 = Uri.parse("https://www.vendor.example/terms-of-service");
                    Intent it_2 = new Intent(Intent.ACTION_VIEW, uri_2);
                    UserActivity_v1.this.startActivity(it_2);
                    break;
                case R.id.userMenu7View:
                    Uri uri = Uri.parse("https://www.vendor.example/privacy-policy-android");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    UserActivity_v1.this.startActivity(it);
                    break;
                case R.id.userMenu8View:
                    Intent intent_3 = new Intent(UserActivity_v1.this, SelectNativeLanguage2Activity_v1.class);
                    UserActivity_v1.this.startActivity(intent_3);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the result of syncUserData; the loading dialog it opened is closed on success and on
     * error.
     */
    private CommonCallback syncCallback = new CommonCallback<Object>() {
        public void onSuccess(Object o) {
            ResultData result = (ResultData) o;
            // Each result code gets its own toast; any unknown code falls back to a generic
            // message.
            if (LanResultCode.SYNC_OK.getCode() == result.code) {
                Toast.makeText(UserActivity_v1.this, R.string.sync_tip1, Toast.LENGTH_SHORT).show();
            } else if (LanResultCode.SYNC_DOWNLOAD.getCode() == result.code) {
                // The server sent newer data: it is merged into the local tables first, and the
                // record is stored and the screen reloaded only if the merge threw nothing.
                LearnRecord record = (LearnRecord) result.data;
                boolean valid = mergeUserData(record);
                if (valid) {
                    //保存到数据库
                    DBService.getInstance().saveOrUpdate(record);
                    initData();
                }
                Toast.makeText(UserActivity_v1.this, R.string.sync_tip2, Toast.LENGTH_SHORT).show();
            } else if (LanResultCode.SYNC_OLD_VERSION.getCode() == result.code) {
                Toast.makeText(UserActivity_v1.this, R.string.sync_tip3, Toast.LENGTH_SHORT).show();
            } else if (LanResultCode.SYNC_UPLOAD.getCode() == result.code) {
                Toast.makeText(UserActivity_v1.this, R.string.sync_tip4, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(UserActivity_v1.this, R.string.login_tip7, Toast.LENGTH_SHORT).show();
            }

            // Runs after every branch, so the dialog closes whatever code came back.
            UserActivity_v1.this.hideLoadingDialog();
        }

        public void onError(Throwable throwable, boolean b) {
            UserActivity_v1.this.hideLoadingDialog();
        }

        public void onCancelled(CancelledException e) {

        }

        public void onFinished() {

        }
    };

    /**
     * Views are bound once here; the data is filled later in onResume, so nothing is shown until
     * the activity resumes.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_user);
        initView();
    }

    /**
     * Runs on first start and on every return from the screens opened here, so counts, login state
     * and paid flags stay current.
     */
    public void onResume() {
        super.onResume();

        String dl = getSharedPreferences("displayLanguage");

        //修改用户界面语言需要重启页面
        if (dl != null && !dl.equals(displayLanguage)) {
            // The stored display language differs from the one this instance was built with, so
            // the activity is rebuilt and initData is skipped for this instance.
            restartActivity();
            return;
        }
        // Also refreshes hasPaid and limitedVipTime, which the click handlers read.
        initData();
    }

    /**
     * Sets the toolbar as the action bar with an up arrow, whose tap is handled in
     * onOptionsItemSelected.
     */
    protected void initView() {
        super.initView();
        this.setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only direct children of menuView get the listener; nested views keep their own handlers.
        int cc = this.menuView.getChildCount();
        for (int i = 0; i < cc; i++) {
            View child = this.menuView.getChildAt(i);
            child.setOnClickListener(this.menuOnclickListener);
        }

        // Delayed check for the hidden debug hold. Example: one press sets mCounter to 1; six
        // seconds later this runs, drops it to 0, and, if the finger is still down, has not moved,
        // and the build is debuggable, stores "testPaid" and "hasPaid" as "1". Two quick presses
        // make the counter 2, so the first check only drops it to 1 and the second decides.
        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("thread");
                System.out.println("mCounter--->>>" + mCounter);
                System.out.println("isReleased--->>>" + isReleased);
                System.out.println("isMoved--->>>" + isMoved);
                // The decrement happens before the test, so every posted run consumes exactly one
                // press.
                mCounter--;
                if (mCounter <= 0 && !isReleased && !isMoved
                        && SignatureCheck.isApkInDebug(UserActivity_v1.this)) {
                    Toast.makeText(UserActivity_v1.this, "开启测试VIP权限", Toast.LENGTH_SHORT).show();
                    setSharedPreferences("testPaid", "1");
                    setSharedPreferences("hasPaid", "1");
                    hasPaid = "1";
                }
            }
        };

        // The hold detector is attached to the privacy-policy entry, which still opens its link on
        // a normal tap.
        View appearView = menuView.findViewById(R.id.userMenu7View);
        appearView.setOnLongClickListener(new View.OnLongClickListener() {
            // Consuming the long click means a long hold does not also fire the click, so the
            // policy link does not open after the six-second hold.
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Only records gesture state; returning false lets the view still process the click and
        // long-click.
        appearView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionX = x;
                        mLastMotionY = y;
                        // Each press resets the released and moved flags, so the flags always
                        // describe the most recent gesture.
                        mCounter++;
                        isReleased = false;
                        isMoved = false;

                        // A new Handler on the main thread delays the check by 6000 ms; posts are
                        // never removed, so a release only takes effect through isReleased.
                        Handler handler = new Handler();
                        handler.postDelayed(mLongPressRunnable, 6000);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once isMoved is set, it stays set until the next ACTION_DOWN.
                        if (!isMoved) {
                            if (Math.abs(mLastMotionX - x) > TOUCH_SLOP ||
                                    Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
                                isMoved = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        isReleased = true;
                        break;
                }

                return false;
            }
        });

        totalTimeAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserActivity_v1.this, LearnHistoryActivity_v1.class);
                UserActivity_v1.this.startActivity(intent);
            }
        });

        loginTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same paid rule as the offline menu entry: with no paid state it opens
                // the trial page instead of the login page.
                if (hasPaid==null && limitedVipTime == null) {
                    Intent intent_54 = new Intent(UserActivity_v1.this, TryForFree2Activity_v1.class);
                    intent_54.putExtra("from","main");
                    UserActivity_v1.this.startActivity(intent_54);
                }else{
                    Intent intent = new Intent(UserActivity_v1.this, LoginActivity_v1.class);
                    UserActivity_v1.this.startActivity(intent);
                }
            }
        });

        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserActivity_v1.this, LogoutActivity_v1.class);
                UserActivity_v1.this.startActivity(intent);
            }
        });

        this.syncTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncUserData();
            }
        });
    }

    /**
     * Reads preferences, local database counts and login state and pushes them into the views; it
     * is called from onResume and again after a downloaded sync is merged.
     */
    protected void initData() {
        String l = getSharedPreferences("language");
        // A missing "language" preference keeps the current code instead of clearing it.
        if (l != null && !this.languageCode.equals(l)) {
            this.languageCode = l;
        }
        //是否是付费用户
        hasPaid = getSharedPreferences("hasPaid");
        // Both values are re-read on every call, so a flag stored by the debug hold takes effect
        // here as well.
        limitedVipTime = getSharedPreferences("limitedVipTime");


        String lb = StringUtil.getRsString(this, "Language_" + StringUtil.getDisplayLanguage(languageCode));
        languageView.setText(lb);
        learningLanguageView.setText(lb);

        String dl = getSharedPreferences("displayLanguage");
        if (StringUtil.isEmpty(dl)) {
            dl = StringUtil.getDisplayShortLanguage();
        }
        // 原生语言
        String native_lb = StringUtil.getRsString(this, "Language_" + StringUtil.getDisplayLanguage(dl));
        nativeLanguageView.setText(native_lb);
        //已掌握单词
        int masterWordNum = DBService.getInstance().getMasterWordCount(languageCode);
        //所有单词
        int wordNum = DBService.getInstance().getWordCount(null);
        // Integer division truncates. Example: 3 mastered of 500 words gives 300 / 500 = 0, which
        // the next check lifts to 1 so that any progress shows.
        int percent = (int) (masterWordNum * 100 / wordNum);

        // The mastered count is per language while the total is read with a null argument, so the
        // ratio is clamped to 100 when it comes out higher.
        if (percent == 0 && masterWordNum > 0) {
            percent = 1;
        } else if (percent > 100 && masterWordNum > 0) {
            percent = 100;
        }
        String totalTime = StringUtil.getTotalTime2(DBService.getInstance().getTotalHistoryTime(languageCode));
        this.masterWordView.setText(masterWordNum + "");
        this.percentView.setText(percent + "%");
        progressBar.setProgress(percent);
        this.totalTimeView.setText(totalTime);

        // A non-null authInfo shows the account block with its name; otherwise only the logged-out
        // block is visible.
        if (CommonConstants.authInfo != null) {
            loginView.setVisibility(View.VISIBLE);
            nologinView.setVisibility(View.GONE);
            accountView.setText(CommonConstants.authInfo.account);
        } else {
            nologinView.setVisibility(View.VISIBLE);
            loginView.setVisibility(View.GONE);
        }

        // In non-debug builds the login block is hidden; nothing here shows it again.
        if (!SignatureCheck.isApkInDebug(this)) {
            loginInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Builds and sends the upload. Each table goes into the payload only when it has rows, and
     * fileData stays null when all three are empty.
     */
    private void syncUserData() {
        List<Review> list1 = DBService.getInstance().getAllReviewForSync();
        List<Favorite> list2 = DBService.getInstance().getAllFavoriteForSync();
        List<History> list3 = DBService.getInstance().getAllHistoryForSync();

        // The key names must match the ones mergeUserData reads back from a downloaded record.
        Map data = new HashMap<>();
        if (list1 != null && list1.size() > 0) {
            data.put("reviewList", list1);
        }
        if (list2 != null && list2.size() > 0) {
            data.put("favoriteList", list2);
        }
        if (list3 != null && list3.size() > 0) {
            data.put("historyList", list3);
        }

        String fileData = null;

        // serializeNulls keeps null fields as explicit JSON nulls instead of dropping them.
        Gson gson = new GsonBuilder().serializeNulls().create();
        if (data.size() > 0) {
            fileData = gson.toJson(data);
        }
        // The first stored LearnRecord is reused, so fields this method leaves alone travel with
        // it; a fresh record is made only when none exists.
        LearnRecord o = (LearnRecord) DBService.getInstance().getFirstEntity(LearnRecord.class);
        if (o == null) {
            o = new LearnRecord();
        }
        o.versionCode = LauncherUtil.getVersionCode(this);
        o.platform = "android";
        o.fileData = fileData;

        // The dialog shown here is closed in syncCallback's onSuccess or onError.
        this.showLoadingDialog(R.string.please_wait, false);
        UserHttpService.getInstance().syncFileData(o, syncCallback);
    }

    /**
     * Replaces local tables with the server's copy and returns true unless an exception is thrown;
     * empty or missing fileData also returns true with nothing changed. Tables replaced before an
     * exception stay replaced.
     */
    private boolean mergeUserData(LearnRecord record) {
        boolean valid = false;
        String fileData = record.fileData;
        try {
            if (!StringUtil.isEmpty(fileData)) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                JSONObject data = new JSONObject(fileData);
                if (StringUtil.jsonHasValue(data, "reviewList")) {
                    Type t = new TypeToken<List<Review>>() {
                    }.getType();
                    List<Review> list = gson.fromJson(data.getString("reviewList"), t);
                    if (list != null && list.size() > 0) {
                        // The local table is cleared only when the incoming list has entries, so
                        // an absent or empty list keeps the local rows.
                        DBService.getInstance().delete(Review.class);
                        for (Review re : list) {
                            Word word = DBService.getInstance().getWordByEn(re.wordEn);
                            if (word != null) {
                                // Entries are relinked by English word: the incoming id is zeroed
                                // and wordId is replaced by the local word's id, and entries whose
                                // word is not found locally are dropped.
                                re.reviewId = 0;
                                re.wordId = word.wordId;
                                DBService.getInstance().saveOrUpdate(re);
                            }
                        }
                    }
                }

                if (StringUtil.jsonHasValue(data, "favoriteList")) {
                    Type t = new TypeToken<List<Favorite>>() {
                    }.getType();
                    List<Favorite> list = gson.fromJson(data.getString("favoriteList"), t);
                    if (list != null && list.size() > 0) {
                        DBService.getInstance().delete(Favorite.class);
                        for (Favorite re : list) {
                            Word word = DBService.getInstance().getWordByEn(re.wordEn);
                            if (word != null) {
                                re.favoriteId = 0;
                                re.wordId = word.wordId;
                                DBService.getInstance().saveOrUpdate(re);
                            }
                        }
                    }
                }

                if (StringUtil.jsonHasValue(data, "historyList")) {
                    Type t = new TypeToken<List<History>>() {
                    }.getType();
                    List<History> list = gson.fromJson(data.getString("historyList"), t);
                    if (list != null && list.size() > 0) {
                        DBService.getInstance().delete(History.class);
                        for (History re : list) {
                            // History rows have no word lookup; only their id is zeroed before
                            // saving.
                            re.historyId = 0;
                            DBService.getInstance().saveOrUpdate(re);
                        }
                    }
                }
            }
            // Reached only when no step threw, including parse errors from JSONObject or Gson.
            valid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return valid;
    }

    /**
     * The up arrow closes the screen, and the item is still passed to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a full-screen feedback dialog; text with 1 to 500 characters is sent as an analytics
     * event parameter, and the dialog then closes.
     */
    private void showFeedDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.v1_dialog_feedback2, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.menu_dialog);
        // 设置dialog的布局
        builder.setView(dialogView);
        builder.setCancelable(true);

        final AlertDialog dialog = builder.create();
        // The layout and background are set after create so they apply to the dialog window
        // itself.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
        dialog.show();

        final EditText contentEditText = (EditText) dialogView.findViewById(R.id.contentEditText);
        final Button sendView = (Button) dialogView.findViewById(R.id.sendView);
        ImageView closeView = (ImageView) dialogView.findViewById(R.id.closeView);

        closeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        sendView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Length is checked inclusively: 500 characters are accepted, 501 give the
                // too-long toast, and empty text gives the empty toast, with the dialog left open
                // in both error cases.
                if (contentEditText.getText().length() > 0 && contentEditText.getText().length() <= 500) {
                    Bundle params = new Bundle();
                    params.putString("messageInfo", contentEditText.getText().toString());
                    mFirebaseAnalytics.logEvent("SEND_FEEDBACK", params);

                    Toast.makeText(UserActivity_v1.this, R.string.feedback_tip9, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else if (contentEditText.getText().length() > 500) {
                    Toast.makeText(UserActivity_v1.this, R.string.feedback_tip5, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(UserActivity_v1.this, R.string.feedback_tip8, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
