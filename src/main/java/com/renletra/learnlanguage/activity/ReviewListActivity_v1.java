/*
 * Shows the review word list for the current study language and lets the user start a review, open
 * favorites, or change the list order from a popup menu. onCreate inflates the layout and wires
 * the listeners once through initView. onResume calls initData every time, which rereads the
 * stored language, resets the order to 0 and reloads the list. getWordList is the one place that
 * queries DBService and rebuilds the adapter, and both initData and the popup's order choices go
 * through it. The loaded wordList is shared state: it decides which of the two panels is visible
 * and whether the review button may start a session.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.Word2Adapter;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

public class ReviewListActivity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;
    @ViewInject(R.id.titleView)
    private TextView titleView;

    @ViewInject(R.id.reviewView)
    private RelativeLayout reviewView;
    @ViewInject(R.id.reviewBtn)
    private RelativeLayout reviewBtn;
    @ViewInject(R.id.reviewMenuView)
    private LinearLayout reviewMenuView;
    @ViewInject(R.id.reviewRecyclerView)
    private RecyclerView reviewRecyclerView;

    @ViewInject(R.id.noReviewView)
    private LinearLayout noReviewView;

    @ViewInject(R.id.favAllView)
    private RelativeLayout favAllView;

    @ViewInject(R.id.startReviewButton)
    private Button startReviewButton;

    /**
     * Starts as "es" and is replaced in initData whenever the "language" preference is non-null
     * and different; it is the language argument of the word query.
     */
    private String languageCode = "es";
    private Word2Adapter reviewAdapter;
    /**
     * Result of the latest query. It is null-checked before size() everywhere because the query
     * result is not assumed to be non-null.
     */
    private List<Word> wordList;
    /**
     * Takes the value 0 or 1, chosen from the popup menu and passed straight to the query.
     * initData resets it to 0 on every resume.
     */
    private int order = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_review_list);
        // initView runs only here, not in onResume, so the listeners and the layout manager are
        // attached once rather than on every return to the screen.
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume, not only at creation, makes the list match the database and
        // the stored language each time the user comes back from a screen started here.
        initData();

    }


    @Override
    protected void initView() {
        super.initView();

        setTitle(null);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar installed on the line above. The up arrow it
        // enables is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        reviewRecyclerView.setHasFixedSize(false);
        reviewRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        favAllView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent_collection = new Intent(ReviewListActivity_v1.this, Favorite2Activity_v1.class);
                startActivity(intent_collection);
                mFirebaseAnalytics.logEvent("HOMEREVIEW_FAVORITES_CLICK", null);
            }
        });

        reviewBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // A review needs at least four words. A null list or one with 0 to 3 words only
                // shows the review_tip10 toast; for example, 3 words gives the toast, while 4
                // starts Review2Activity_v1.
                if(wordList != null && wordList.size() >= 4){
                    Intent intentReview = new Intent(ReviewListActivity_v1.this, Review2Activity_v1.class);
                    // Passes the integer extra "from" = 1 to the review screen.
                    intentReview.putExtra("from",1);
                    startActivity(intentReview);
                    mFirebaseAnalytics.logEvent("HOMEREVIEW_START_REVIEW", null);
                }else{
                    Toast.makeText(ReviewListActivity_v1.this, R.string.review_tip10, Toast.LENGTH_SHORT).show();
                }
            }
        });

        reviewMenuView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showMenuPopwindow();
            }
        });

        startReviewButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // This button does not start a review; it only closes this screen and returns to
                // whatever started it.
                ReviewListActivity_v1.this.finish();
            }
        });
    }



    @Override
    protected void initData() {

        String ln = getSharedPreferences("language");
        if(ln != null && !languageCode.equals(ln)){
            languageCode = ln;
        }
        // Because the order is reset here, a choice made in the popup lasts only until the next
        // resume.
        order = 0;
        getWordList();

        // A null or empty list shows noReviewView and hides the list panel. Any non-empty list
        // shows the panel, so with 1 to 3 words the list is visible but the review button still
        // refuses to start.
        if(wordList != null && wordList.size()>0){
            noReviewView.setVisibility(View.GONE);
            reviewView.setVisibility(View.VISIBLE);
        }else{
            noReviewView.setVisibility(View.VISIBLE);
            reviewView.setVisibility(View.GONE);
        }

    }

    private void getWordList(){
        // Only languageCode and order vary between calls; the other arguments are fixed. Each call
        // replaces wordList and sets a brand-new adapter, so the RecyclerView is rebound instead
        // of being notified of changes.
        wordList = DBService.getInstance().getReviewWordList2(languageCode,null, 2, 0, order, 0);
        reviewAdapter = new Word2Adapter(wordList, this,3,null,0);
        reviewRecyclerView.setAdapter(reviewAdapter);
    }

    /**
     * 弹出管理菜单设置
     */
    private PopupWindow window = null;
    /**
     * Acts as a toggle: tapping the menu while the popup is showing just dismisses it. Otherwise a
     * new popup and a new menu view are built on every call.
     */
    private void showMenuPopwindow() {

        if(window!=null && window.isShowing()){
            window.dismiss();
            return;
        }

        View menuView =  getLayoutInflater().inflate(R.layout.v1_pop_menu_review, null);
        RelativeLayout order1View = (RelativeLayout)menuView.findViewById(R.id.order1View);
        RelativeLayout order2View = (RelativeLayout)menuView.findViewById(R.id.order2View);
        order1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(window!=null && window.isShowing()){
                    window.dismiss();
                }
                // Picking the order that is already active only closes the popup and skips the
                // requery.
                if(order == 0){
                    return;
                }

                // The field must be set before getWordList, because getWordList reads order
                // directly.
                order = 0;
                getWordList();
            }
        });
        order2View.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                if(window!=null && window.isShowing()){
                    window.dismiss();
                }
                 // Same pattern as the first row: the popup closes first, and a requery happens
                 // only when the order actually changes, here to 1.
                 if(order == 1){
                     return;
                 }

                 order = 1;
                 getWordList();
             }
        });

        // Sizes are given in dp and converted to pixels, so the popup is 150 × 100 dp on any
        // screen density.
        window = new PopupWindow(
                menuView,
                DensityUtil.dip2px(150),
                DensityUtil.dip2px(100)
        );

        // A transparent background is set together with outside-touchable so that a touch outside
        // the popup dismisses it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        window.update();
        // Anchors the popup just below the menu view that opened it.
        window.showAsDropDown(reviewMenuView);

    }

    /**
     * 返回事件的点击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow closes the screen, and the base handler still runs for every item.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
