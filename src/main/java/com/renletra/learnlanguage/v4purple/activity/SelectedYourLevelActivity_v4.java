/*
 * Offers three level cards in the guided flow. A tap highlights only the chosen card, logs an
 * analytics event for that level and, 300 ms later, opens the topics screen.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v4_activity_selected_your_level)
public class SelectedYourLevelActivity_v4 extends BaseFragmentActivity {


    @ViewInject(R.id.img_header)
    ImageView img_header;

    @ViewInject(R.id.rc_item_1)
    RCRelativeLayout rc_item_1;

    @ViewInject(R.id.rc_item_2)
    RCRelativeLayout rc_item_2;

    @ViewInject(R.id.rc_item_3)
    RCRelativeLayout rc_item_3;

    public static void navThis (Context ctx) {
        Intent intent = new Intent(ctx, SelectedYourLevelActivity_v4.class);
        ctx.startActivity(intent);
    }

    @Override
    public void initControl() {
        FirebaseUtils.logEvent(mCtx, "20_NEW_LEVEL_DISPLAY");
        setBarTitle(getString(R.string.select_your_level));

        // The cards are made visible here whatever their layout default is.
        rc_item_1.setVisibility(View.VISIBLE);
        rc_item_2.setVisibility(View.VISIBLE);
        rc_item_3.setVisibility(View.VISIBLE);

        // Each card gets its own listener instance; all three behave alike and tell the cards
        // apart by identity.
        rc_item_1.setOnClickListener(rcItemOnClicked());
        rc_item_2.setOnClickListener(rcItemOnClicked());
        rc_item_3.setOnClickListener(rcItemOnClicked());

    }

    private View.OnClickListener rcItemOnClicked() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all three cards before checking the tapped one keeps exactly one card
                // highlighted.
                setItemChecked(rc_item_1, false);
                setItemChecked(rc_item_2, false);
                setItemChecked(rc_item_3, false);
                setItemChecked(v, true);

                String szFirebasekey = "";
                // The tapped view is compared by reference with the injected fields; e.g. tapping
                // rc_item_2 logs 20_NEW_LEVEL_MIDDLE.
                if(v == rc_item_1) {
                    szFirebasekey = "20_NEW_LEVEL_BEGINNER";
                }else if(v == rc_item_2) {
                    szFirebasekey = "20_NEW_LEVEL_MIDDLE";
                }else if(v == rc_item_3) {
                    szFirebasekey = "20_NEW_LEVEL_HIGH";
                }
                FirebaseUtils.logEvent(mCtx, szFirebasekey);

                // The 300 ms delay lets the highlight show before the topics screen opens; this
                // screen is not finished, so it stays beneath that one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SelectedTopicsActivity_v4.navThis(mCtx);
                    }
                }, 300);
            }
        };
    }

    private void setItemChecked(View rc_item, boolean isChecked) {

        // Children are found by view tag, not by id, so each card layout must tag its children
        // rc_img_container, tv_desc and img_arrow_right; a missing tag yields null and the styling
        // calls below then throw.
        RCRelativeLayout rc_img_container = rc_item.findViewWithTag("rc_img_container");
        TextView tv_desc = rc_item.findViewWithTag("tv_desc");
        ImageView img_arrow_right = rc_item.findViewWithTag("img_arrow_right");

        // Both branches set the same four properties, so a card can switch between states any
        // number of times.
        if(isChecked) {
            rc_item.setBackgroundColor(getResources().getColor(R.color.purple_color));
            rc_img_container.setBackgroundColor(Color.parseColor("#22ffffff"));
            tv_desc.setTextColor(Color.WHITE);
            img_arrow_right.setImageResource(R.drawable.v4_arrow_white_right);
        }else {
            rc_item.setBackgroundColor(getResources().getColor(R.color.light_gray));
            rc_img_container.setBackgroundColor(Color.parseColor("#f6f0f2"));
            tv_desc.setTextColor(getResources().getColor(R.color.purple_color));
            img_arrow_right.setImageResource(R.drawable.v4_arrow_purple_right);
        }
    }

    @Override
    public void onAnimate() {

    }

    @Override
    public void onBaseCreate() {

    }

    @Override
    public void initData() {

    }

}
