/*
 * Runs a four-page introduction in a ViewPager with a dot indicator and leads to Main4Activity_v1.
 * Pages are inflated from layouts into viewList, which also bounds every navigation check. Users
 * move by swiping, with the back and next controls, or with the system back key. Swiping far
 * enough left on the last page or right on the first page, measured by a raw touch listener,
 * leaves the guide. The hint view's current dot is kept in step with the pager's selected page.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.GuidePagerAdapter;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.view.HintView;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class Guide3Activity_v1 extends BaseActivity_v1{
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    @ViewInject(R.id.preView)
    private ImageView preView;
    @ViewInject(R.id.nextView)
    private TextView nextView;
    @ViewInject(R.id.viewPagerHintView)
    private HintView viewPagerHintView;

    /**
     * Holds the four page views in order; its size sets the last page index (3) used by every
     * navigation check.
     */
    private ArrayList viewList;


    private GuidePagerAdapter guidePagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_guide3);
        initView();
        initData();

        ActivityManager.addActivity(this);
    }

    @Override
    protected void initView() {
        super.initView();

        LayoutInflater lf = getLayoutInflater();
        View view1 = lf.inflate(R.layout.v1_adapter_pager3_guide1, null);
        View view2 = lf.inflate(R.layout.v1_adapter_pager3_guide2, null);
        View view3 = lf.inflate(R.layout.v1_adapter_pager3_guide3, null);
        View view4 = lf.inflate(R.layout.v1_adapter_pager3_guide4, null);

        getSharedPreferences("language");


        viewList = new ArrayList();// 将要分页显示的View装入数组中
        viewList.add(view1);
        viewList.add(view2);
        viewList.add(view3);
        viewList.add(view4);


        guidePagerAdapter = new GuidePagerAdapter(viewList);
        viewPager.setAdapter(guidePagerAdapter);

        //设置启动效果图总数量和当前图位置
        viewPagerHintView.initView(viewList.size(), 1, Color.parseColor("#054C80"), Color.parseColor("#ffffff"));

        // 绑定回调
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 当你选中了某一个页面 会触发这个方法
             * position 你选中页面的位置
             */
            @Override
            public void onPageSelected(int position) {
                try {
                    // One dot per page, so the page index is the dot index.
                    viewPagerHintView.setCurrent(position);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        // Watches the raw gesture alongside the pager, because the pager cannot swipe past its
        // first or last page.
        viewPager.setOnTouchListener(new View.OnTouchListener(){
            float startX;
            float startY;
            float endX;
            float endY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        //当触屏时保存点击位置
                        startX = event.getX();
                        startY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // 移出时判断当前触屏位置与点击位置的距离
                        endX = event.getX();
                        endY = event.getY();

                        //获取整个屏幕的宽度
                        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
                        Point point = new Point();
                        wm.getDefaultDisplay().getSize(point);
                        int screenWidth = point.x;

                        // A left swipe on the last page of at least a quarter of the screen width
                        // opens the main screen: on a 1080 px wide screen, startX 900 and endX 600
                        // give 300 >= 270. The guide itself is not finished here.
                        if(viewPager.getCurrentItem() == viewList.size()-1 && startX - endX > 0){

                            if(startX - endX >= screenWidth/4){

                                Intent intent = new Intent(Guide3Activity_v1.this, Main4Activity_v1.class);
                                startActivity(intent);
                            }
                        }

                        // Mirror case on the first page: a right swipe of a quarter width or more
                        // closes the guide.
                        if(viewPager.getCurrentItem() == 0 && endX - startX > 0){

                            if(endX - startX >= screenWidth/4){

                                finish();
                            }
                        }

                        break;
                    }
                }
                // Returning false leaves the event to the pager, so normal page swiping still
                // works.
                return false;
            }
        });

        // Marks the first dot, since onPageSelected is not fired for the page shown at start.
        viewPagerHintView.setCurrent(0);


        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On pages 1 to 3 this steps back one page; on page 0 it closes the guide.
                // onBackPressed applies the same rule.
                if(viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < viewList.size()){
                    viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
                }else{
                    finish();
                }
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager.getCurrentItem() < viewList.size()-1){

                    viewPager.setCurrentItem(viewPager.getCurrentItem()+1 , true);


                    // getCurrentItem already reports the new page here, so the event is logged
                    // when the user reaches the last page with this button, not by swiping.
                    if(viewPager.getCurrentItem() == viewList.size()-1) {

                        mFirebaseAnalytics.logEvent("FIRST_CHOOSE_CAT_DISPLAY", null);
                    }
                }else{

                    // On the last page the button opens Main4Activity_v1 without finishing the
                    // guide.
                    Intent intent = new Intent(Guide3Activity_v1.this, Main4Activity_v1.class);
                    startActivity(intent);


                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        if(viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < viewList.size()){
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1, true);
        }else{
            finish();
        }
    }

    @Override
    protected void initData() {

    }



}
