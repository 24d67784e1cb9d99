/*
 * Lets the user pick either their own language or the language to study, depending on the
 * isStudyLang extra, and saves the choice. onBaseCreate reads the extras. initControl wires the
 * back button and registers a receiver that closes the screen on ACTION_CLOSE_PREVIEW_GUIDER.
 * initData attaches the adapter and fills the rows shortly after. Tapping a row makes it the only
 * checked entry and waits briefly so the highlight shows; in guider mode it then opens the level
 * screen, otherwise it stores the code and closes. mArrayDatas is shared by the loader, the
 * adapter and its click handler.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.customview.recyclerview.animators.SlideInLeftAnimator;
import com.renletra.learnlanguage.v4purple.itemspace.CenterLayoutManager;
import com.renletra.learnlanguage.v4purple.itemspace.SpaceItemDecoration;
import com.renletra.learnlanguage.v4purple.model.LanguageModel;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v4_activity_selected_language)
public class SelectedLanguageActivity_v4 extends BaseFragmentActivity {

    // data
    SelectedLanguageAdapter             mAdapterSelectedLanguage;
    /**
     * Rows shown by the adapter; the isChecked flag on each model drives the highlight and is
     * rewritten in place on every tap.
     */
    ArrayList<LanguageModel>            mArrayDatas;


    // control
    @ViewInject(R.id.ll_back)
    LinearLayout ll_back;
    @ViewInject(R.id.tv_select_yourlanguage)
    TextView tv_select_yourlanguage;
    @ViewInject(R.id.recycle_view)
    RecyclerView            recycle_view;
    CenterLayoutManager     mCenterLayoutManager;

    /**
     * True when choosing the study language, false when choosing the user's own language; read
     * once from the intent in onBaseCreate.
     */
    boolean mIsStudyLang;
    /**
     * True in the guided flow, where the back button is not made visible here and a tap moves on
     * to the level screen instead of finishing.
     */
    boolean mIsGuider;

    /**
     * Index of the row whose code matches the saved one; it stays 0 when nothing matches, so the
     * list then scrolls to the top.
     */
    private int mCheckedIndex;
    /**
     * Starts the screen outside the guided flow; isGuider is then read as false by onBaseCreate.
     */
    public static void navThis(Context ctx, boolean isStudyLang) {
        Intent intent = new Intent(ctx, SelectedLanguageActivity_v4.class);
        intent.putExtra("isStudyLang", isStudyLang);
        ctx.startActivity(intent);
    }

    public static void navThis(Context ctx, boolean isStudyLang, boolean isGuider) {
        Intent intent = new Intent(ctx, SelectedLanguageActivity_v4.class);
        intent.putExtra("isStudyLang", isStudyLang);
        intent.putExtra("isGuider", isGuider);
        ctx.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initControl; Android throws if a receiver that was never
        // registered is unregistered, so the two must stay together.
        unregisterReceiver(mBroadcastRecv);
    }

    @Override
    public void onAnimate() {

    }

    /**
     * Lets the end of the guided flow close this screen, which in guider mode stays open beneath
     * the level screen.
     */
    BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("ACTION_CLOSE_PREVIEW_GUIDER".equals(action)) {
                finish();
            }
        }
    };

    @Override
    public void onBaseCreate() {
        mIsStudyLang = mIntent.getBooleanExtra("isStudyLang", false);
        mIsGuider = mIntent.getBooleanExtra("isGuider", false);
    }

    @Override
    public void initControl() {

        FirebaseUtils.logEvent(mCtx, "20_NEW_LEARNLAN_DISPLAY");

        mCenterLayoutManager = new CenterLayoutManager(mCtx);
        recycle_view.setLayoutManager(mCenterLayoutManager);

        // mIsGuider is set in onBaseCreate, so that must have run before this.
        if( ! mIsGuider) {
            ll_back.setVisibility(View.VISIBLE);
        }
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        IntentFilter filter = new IntentFilter() ;
        filter.addAction("ACTION_CLOSE_PREVIEW_GUIDER");
        registerReceiver(mBroadcastRecv, filter) ;
    }

    @Override
    public void initData() {


        mArrayDatas = new ArrayList<>();
        mAdapterSelectedLanguage = new SelectedLanguageAdapter();
        recycle_view.addItemDecoration(new SpaceItemDecoration(Utility.dip2px(mCtx, 16)));
        recycle_view.setAdapter(mAdapterSelectedLanguage);

        SlideInLeftAnimator animator = new SlideInLeftAnimator();
        animator.setAddDuration(350);
        recycle_view.setItemAnimator(animator);

        // Rows are filled in after a 10 ms delay, once the adapter, spacing and item animator are
        // attached, rather than during initData itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delayLoadData();
            }
        }, 10);
    }

    private void delayLoadData() {
        // Which languages are listed depends on mIsStudyLang; the code to preselect comes from the
        // matching global setting.
        ArrayList<LanguageModel>    languages = LanguageModel.arrayLanguages(mIsStudyLang);

        String szSelfLangCode = GlobalSetting.szSelfLangCode;
        if(mIsStudyLang) {
            szSelfLangCode = GlobalSetting.szStudyLangCode;
        }
        for(int i = 0; i < languages.size(); i++) {
            LanguageModel languageModel = languages.get(i);
            // Every matching row is checked and the last match sets mCheckedIndex; e.g. if the
            // saved code matches the row at index 5, the list scrolls to position 5.
            if(szSelfLangCode.equals(languageModel.languageCode)) {
                languageModel.isChecked = true;
                mCheckedIndex = i;
            }
            mArrayDatas.add(languageModel);
        }

        recycle_view.scrollToPosition(mCheckedIndex);
        mAdapterSelectedLanguage.notifyItemRangeChanged(0, mArrayDatas.size());
    }

    class SelectedLanguageAdapter extends RecyclerView.Adapter<SelectedLanguageAdapter.ViewHolder> {


        @Override
        public SelectedLanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View itemLayout = LayoutInflater.from(mCtx).inflate(R.layout.v4_item_selected_language, null);
            ViewHolder viewHolder = new ViewHolder(itemLayout);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SelectedLanguageAdapter.ViewHolder holder, final int i) {

            LanguageModel   languageModel = mArrayDatas.get(i);

            // Resources are looked up by built names, e.g. languageCode en gives drawable flag_en.
            // The model is kept as the view's tag so the click handler reads this row's model from
            // the view itself.
            holder.img_flag.setImageResource(StringUtil.getRsDrawable(mCtx, "flag_" + languageModel.languageCode));
            holder.tv_language.setText(StringUtil.getRsString(mCtx, "Language_" + languageModel.languageDesc));
            holder.rc_root.setTag(languageModel);
            holder.rc_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single selection: every row is cleared before the tapped one is checked,
                    // then the whole list is redrawn.
                    for(LanguageModel languageModel : mArrayDatas) {
                        languageModel.isChecked = false;
                    }
                    LanguageModel lanuageModel = (LanguageModel) v.getTag();
                    lanuageModel.isChecked = true;
                    notifyDataSetChanged();

                    // The 400 ms delay lets the new highlight show before the screen changes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The guided flow saves the pick as the study language whatever
                            // mIsStudyLang says, and opens the level screen without finishing this
                            // one.
                            if(mIsGuider) {
                                //进入下一个Guider的页面
                                FirebaseUtils.logEvent(mCtx, "20_NEW_LEARNLAN_" + LanguageModel.languageCodeToFirebaseCode(lanuageModel.languageCode), null);
                                ((BaseFragmentActivity)mCtx).setStudyLangCode(lanuageModel.languageCode);
                                SelectedYourLevelActivity_v4.navThis(mCtx);
                            }else {
                                //退出当前页面
                                if(mIsStudyLang) {
                                    ((BaseFragmentActivity)mCtx).setStudyLangCode(lanuageModel.languageCode);
                                }else {
                                    ((BaseFragmentActivity)mCtx).setSelfLangCode(lanuageModel.languageCode);

                                    // Only a change of the user's own language is broadcast, as
                                    // ACTION_SELF_LANGUAGE_CHANGED, for any receiver listening for
                                    // it.
                                    Intent intent = new Intent();
                                    intent.setAction("ACTION_SELF_LANGUAGE_CHANGED");
                                    mCtx.sendBroadcast(intent);
                                }
                                finish();
                            }
                        }
                    }, 400);

                }
            });




            // Both branches set every styled property, because a recycled holder keeps the colours
            // and arrow of the row it showed before.
            if(languageModel.isChecked) {
                holder.rc_root.setBackgroundColor(getResources().getColor(R.color.purple_color));
                holder.tv_language.setTextColor(Color.WHITE);

                holder.img_arrow.setImageResource(R.drawable.v4_purple_arrow_white_right);
            }else {
                holder.rc_root.setBackgroundColor(Color.parseColor("#f6f2ff"));
                holder.tv_language.setTextColor(Color.BLACK);
                holder.img_arrow.setImageResource(R.drawable.v4_purple_arrow_right);
            }
        }

        @Override
        public int getItemCount() {
            return mArrayDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView           img_flag;
            TextView            tv_language;
            ImageView           img_arrow;
            RCRelativeLayout    rc_root;

            public ViewHolder(View viewItem) {
                super(viewItem);

                rc_root = viewItem.findViewById(R.id.rc_root);
                img_flag = viewItem.findViewById(R.id.img_flag);
                tv_language = viewItem.findViewById(R.id.tv_language);
                img_arrow = viewItem.findViewById(R.id.img_arrow);
            }
        }
    }

}
