/*
 * Lists the favorite words for the saved language and lets the user change their order or open the
 * review screen. onResume reads the language and calls getWordList, which queries DBService with
 * the current order and switches between the list and the empty-state layout. The order field is
 * shared by getWordList and the popup menu built in showMenuPopwindow; picking a different order
 * rewrites it and reloads. The review button opens Review2Activity_v1 only when at least four
 * favorites are loaded.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Favorite2Activity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.favoriteView)
    private RelativeLayout favoriteView;
    @ViewInject(R.id.noFavoriteView)
    private LinearLayout noFavoriteView;
    @ViewInject(R.id.favoriteRecyclerView)
    private RecyclerView favoriteRecyclerView;

    @ViewInject(R.id.titleView)
    private TextView titleView;
    @ViewInject(R.id.reviewMenuView)
    private LinearLayout reviewMenuView;
    @ViewInject(R.id.reviewBtn)
    private RelativeLayout reviewBtn;
    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    private List<Word> wordList;
    private Word2Adapter wordAdapter;
    private String languageCode = "en";

    /**
     * Sort mode passed to getFavWordListByLan, 0 or 1; it survives onResume, so each reload keeps
     * the last choice.
     */
    private int order = 0;
    /**
     * The popup last built by showMenuPopwindow, kept so the menu button and the option taps can
     * dismiss it.
     */
    private PopupWindow window = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_favorite2);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up favorites changed elsewhere while this screen was
        // hidden.
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        favoriteRecyclerView.setHasFixedSize(false);
        favoriteRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        setTitle(R.string.tip_review2);

        reviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs four or more favorites; with three or fewer, or before any load, only a
                // toast is shown.
                if(wordList == null || wordList.size() < 4){
                    Toast.makeText(Favorite2Activity_v1.this, R.string.review_tip10, Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(Favorite2Activity_v1.this, Review2Activity_v1.class);
                intent.putExtra("from", 2); //The user start the review mode from the favorite list entrance.
                startActivity(intent);
            }
        });

        reviewMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopwindow();
            }
        });
    }


    @Override
    protected void initData() {
        languageCode = getSharedPreferences("language");
        getWordList();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }




    /**
     * A new Word2Adapter is built on each call rather than updating the old one. With no favorites
     * the adapter is left as it was and only the empty-state view is shown.
     */
    private void getWordList(){
        wordList = DBService.getInstance().getFavWordListByLan(languageCode, order);
        if(wordList.size() > 0) {
            favoriteView.setVisibility(View.VISIBLE);
            noFavoriteView.setVisibility(View.GONE);

            wordAdapter = new Word2Adapter(wordList, this,  1, null ,0);
            favoriteRecyclerView.setAdapter(wordAdapter);
        }else{
            favoriteView.setVisibility(View.GONE);
            noFavoriteView.setVisibility(View.VISIBLE);
        }
    }


    private void showMenuPopwindow(){
        // A second tap on the menu button while the popup is open only closes it.
        if(window != null && window.isShowing()){
            window.dismiss();
            return;
        }
        // A fresh layout, fresh listeners and a fresh popup are built each time the menu opens,
        // replacing window; the popup is 150 by 100 dp converted to pixels and is shown below
        // reviewMenuView.
        View contentView = getLayoutInflater().inflate(R.layout.v1_pop_menu_review, null);
        RelativeLayout order1View = contentView.findViewById(R.id.order1View);
        RelativeLayout order2View = contentView.findViewById(R.id.order2View);


        // Each option closes the popup first, then reloads only if the order actually changes.
        order1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(window != null && window.isShowing()){
                    window.dismiss();
                }
                if(order == 0){
                    return;
                }
                order = 0;
                getWordList();
            }
        });

        order2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(window != null && window.isShowing()){
                    window.dismiss();
                }
                if(order == 1){
                    return;
                }
                order = 1;
                getWordList();
            }
        });



        /**
         * 直接写值：
         * 参数 contentView：加载好的需要显示在PopupWinodw中的布局
         * 参数width：contentView要显示的宽度
         * 参数height：contentView要显示的高度
         */
        window = new PopupWindow(contentView,
                DensityUtil.dip2px(150), DensityUtil.dip2px(100));

        //如果要想在外围点击能够取消弹出框，除了要加上window.setOutsideTouchable(true);还要加上下面这一行
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //设置点击弹出框以外区域是否让弹出框消失
        window.setOutsideTouchable(true);
        //设置消失监听
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        window.update();
        //在指定控件下显示
        window.showAsDropDown(reviewMenuView);

    }
}
