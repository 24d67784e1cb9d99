/*
 * Home review tab that lists words from DBService.getReviewWordList2 for the stored language in a
 * RecyclerView and switches between that list and an empty-state view. Every resume reloads the
 * list with order reset to 0, and the menu popup reloads it with order 0 or 1. Starting a review
 * opens Review2Activity_v1 only when at least four words are listed. The empty-state button asks
 * the host Main3Activity_v1 to switch to menu 0.
 */
package com.renletra.learnlanguage.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.Favorite2Activity_v1;
import com.renletra.learnlanguage.activity.Main3Activity_v1;
import com.renletra.learnlanguage.activity.Review2Activity_v1;
import com.renletra.learnlanguage.adapter.Word2Adapter;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v2_fragment_review)
public class ReviewFragment extends BaseFragment {

    @ViewInject(R.id.reviewBtn)
    private RelativeLayout reviewBtn;
    @ViewInject(R.id.reviewView)
    private RelativeLayout reviewView;
    @ViewInject(R.id.noReviewView)
    private LinearLayout noReviewView;
    @ViewInject(R.id.startReviewButton)
    private Button startReviewButton;
    @ViewInject(R.id.reviewRecyclerView)
    private RecyclerView reviewRecyclerView;
    @ViewInject(R.id.reviewMenuView)
    private LinearLayout reviewMenuView;
    @ViewInject(R.id.favAllView)
    private RelativeLayout favAllView;

    private Word2Adapter reviewAdapter;
    private List<Word> wordList;

    private PopupWindow window = null;
    /**
     * Fallback language until a stored "language" preference differs from it.
     */
    private String languageCode = "es";
    /**
     * Sort choice passed to the word query: 0 or 1, set by the popup and reset to 0 on every
     * initData.
     */
    private int order = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        reviewRecyclerView.setHasFixedSize(false);
        reviewRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        favAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), Favorite2Activity_v1.class);
                startActivity(intent);
                mFirebaseAnalytics.logEvent("HOMEREVIEW_FAVORITES_CLICK", null);
            }
        });

        reviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A review needs at least four listed words; with three or fewer, or no list yet,
                // only a short toast appears.
                if(wordList != null && wordList.size()>=4){
                    Intent intent = new Intent(getContext(), Review2Activity_v1.class);
                    intent.putExtra("from", 1);
                    startActivity(intent);
                    mFirebaseAnalytics.logEvent("HOMEREVIEW_START_REVIEW", null);
                }else {
                    Toast.makeText(getContext(), R.string.review_tip10, Toast.LENGTH_SHORT).show();
                }
            }
        });

        reviewMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenuPopwindow();
            }
        });

        startReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Main3Activity_v1)getActivity()).switchMenu(0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume brings the list back in line with the database after a review
        // session changes it.
        initData();
        mFirebaseAnalytics.logEvent("HOME_REVIEW_DISPLAY", null);
    }

    @Override
    public void initData() {
        String langCode = getSharedPreferences("language");
        if (langCode != null && !languageCode.equals(langCode)) {
            languageCode = langCode;
        }

        // The popup's order choice only lasts until the next resume.
        order = 0;
        //  get wordList
        getWordList();

        // An empty or null list shows the empty-state view instead of the list.
        if(wordList != null && wordList.size()>0) {
            noReviewView.setVisibility(View.GONE);
            reviewView.setVisibility(View.VISIBLE);
        }else {
            noReviewView.setVisibility(View.VISIBLE);
            reviewView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void getWordList() {
        // Only languageCode and order vary; the other query arguments are fixed. A fresh adapter
        // is attached on every call rather than the old one being updated.
        wordList = DBService.getInstance().getReviewWordList2(languageCode, null, 2, 0, order, 0);
        reviewAdapter = new Word2Adapter(wordList, getActivity(), 3, null, 0);
        reviewRecyclerView.setAdapter(reviewAdapter);
    }





    private void showMenuPopwindow() {
        // Tapping the menu while the popup is showing closes it instead of opening a second one.
        if (window != null && window.isShowing()) {
            window.dismiss();
            return;
        }

        View popupView = getLayoutInflater().inflate(R.layout.v1_pop_menu_review, null);
        //  order
        final RelativeLayout order1Layout = (RelativeLayout) popupView.findViewById(R.id.order1View);
        final RelativeLayout order2Layout = (RelativeLayout) popupView.findViewById(R.id.order2View);


        order1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null && window.isShowing()) {
                    window.dismiss(); //关闭窗口
                }
                // Choosing the order that is already active only closes the popup and skips the
                // reload.
                if(order == 0)return;
                order = 0;
                getWordList();
            }
        });

        order2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window != null && window.isShowing()) {
                    window.dismiss(); //关闭窗口
                }
                if(order == 1)return;
                order = 1;
                getWordList();
            }
        });

        //创建并显示popWindow
        window = new PopupWindow(popupView, DensityUtil.dip2px(150), DensityUtil.dip2px(100));
        // The transparent background together with outside-touchable lets a tap outside the popup
        // close it.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        window.update();
        // The 150x100 dp popup is anchored just below the menu view.
        window.showAsDropDown(reviewMenuView);
    }
}
