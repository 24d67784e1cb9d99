/*
 * Runs the app's main screen: a bottom bar of four menu items that swap fragments and recolor
 * their icon and title, plus a touch-blocking mask that stays until hideMaskView records it. On
 * creation it picks the first fragment from the "isWordsInited" preference, wires the menu clicks
 * and starts billing unless "testPaid" is "1". onResume restarts the activity when the stored
 * display language differs from the current one. Fragment switching and preferences go through
 * inherited BaseActivity_v1 methods such as changeFragment and getSharedPreferences.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.fragment.FragmentManage;

public class Main3Activity_v1 extends BaseActivity_v1  {

    private LinearLayout maskView;
    protected int selectMenuIndex = 0;
    /**
     * The three arrays are parallel: index i names the menu view, its normal icon and its focused
     * icon, and that same index is the value the click listener passes to switchMenu.
     */
    private int[] menuIds = {R.id.menu1View, R.id.menu2View, R.id.menu3View, R.id.menu4View};
    private int[] menuIconRes = {R.drawable.v2_menu_learn, R.drawable.v2_menu_review, R.drawable.v2_menu_search, R.drawable.v2_menu_user };
    private int[] menuIconFocusRes = {R.drawable.v2_menu_learn_focus, R.drawable.v2_menu_review_focus, R.drawable.v2_menu_search_focus, R.drawable.v2_menu_user_focus };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_main5);

        initView();
        ActivityManager.clearActivity();

        // Billing setup also runs when the preference is missing, because "1".equals(null) is
        // false.
        if(!"1".equals(getSharedPreferences("testPaid"))){
            initBillingManager();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        String resumeLanguage = getSharedPreferences("displayLanguage");
        // A null preference keeps the current activity; only a stored, different language calls
        // restartActivity, and that path skips initData.
        if(resumeLanguage!=null && !resumeLanguage.equals(displayLanguage)){
            restartActivity();
        }else{
            ActivityManager.clearActivity();
            initData();
        }
    }

    protected void initView() {
        super.initView();

        String wordsInited = getSharedPreferences("isWordsInited");
        // Without the "isWordsInited" value, fragment index 4 is shown instead of the learn
        // fragment, and maskView is not assigned because only showLearnFragment sets it.
        if(wordsInited==null){
            //改变页面
            changeFragment(4, null, false,false, 4);
        }else{
            showLearnFragment();
        }

        for (int i= 0; i<this.menuIds.length; i++) {
            RelativeLayout item = findViewById(this.menuIds[i]);
            if(item!=null){
                item.setOnClickListener(menuOnClickListener);
            }
        }
    }

    public void showLearnFragment(){
        hideLoadingDialog();

        //改变页面
        changeFragment(0, null, false,true, 4);
        requestPermission();

        maskView = findViewById(R.id.maskView);
        String showMask = getSharedPreferences("showMask");
        maskView.setVisibility(showMask==null ? View.VISIBLE : View.GONE);
        // Returning true consumes every touch, so while visible the mask blocks the views beneath
        // it.
        maskView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void hideMaskView(){
        // Storing "1" makes the showMask preference non-null, so later showLearnFragment calls
        // keep the mask hidden.
        maskView.setVisibility(View.GONE);
        setSharedPreferences("showMask", "1");
    }

    View.OnClickListener menuOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays -1 for an unknown id, which switchMenu ignores.
            int menu = -1;
            switch (v.getId()) {
                case R.id.menu1View:
                    menu = 0;
                    break;
                case R.id.menu2View:
                    menu = 1;
                    break;
                case R.id.menu3View:
                    menu = 2;
                    break;
                case R.id.menu4View:
                    menu = 3;
                    break;
            }
            switchMenu(menu);
        }
    };

    public void switchMenu(int menu){
        if(menu>-1){
            this.selectMenuIndex = menu;

            for (int i= 0; i<this.menuIds.length; i++) {
                RelativeLayout item = findViewById(this.menuIds[i]);

                if(item!=null){
                    // Expects each menu layout to hold the icon as child 0 and the title as child
                    // 1; any other order throws ClassCastException.
                    ImageView iconView = (ImageView) item.getChildAt(0);
                    TextView titleView = (TextView) item.getChildAt(1);

                    // Example: switchMenu(2) gives the search item its focus icon and blue text,
                    // and the other three their plain icon and menu color.
                    iconView.setImageResource(this.selectMenuIndex==i ? menuIconFocusRes[i] : menuIconRes[i]);
                    titleView.setTextColor(ContextCompat.getColor(this, this.selectMenuIndex==i ? R.color.blue : R.color.colorMenu));
                }
            }

            changeFragment(menu, null, false,true, 2);
        }
    }

    protected void initData() {
    }

    protected void onSubscribeCallBack(boolean isSuccessful) {}
    /**
     * Called once billing is ready; fetches subscriptions, then checks their state.
     */
    protected void onBillingInitCallBack() {
        getAllSubscribe();
        checkSubscribeState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //清理缓存
        FragmentManage.clearViewMap();
    }
}
