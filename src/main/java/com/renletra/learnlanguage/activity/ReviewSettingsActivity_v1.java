/*
 * Review settings screen with a row that opens the sort-order screen and a switch stored as the
 * "displayRememberWords" preference, "1" or "0". initView attaches the listeners once in onCreate,
 * and initData runs on every resume so the switch shows the stored value after the user returns
 * from the sort-order screen.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renletra.learnlanguage.R;

import org.xutils.view.annotation.ViewInject;

public class ReviewSettingsActivity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.sortOrderView)
    private RelativeLayout sortOrderView;

    @ViewInject(R.id.sortOrderTextView)
    private TextView sortOrderTextView;

    @ViewInject(R.id.displayRememberWordsSwitch)
    private Switch displayRememberWordsSwitch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_review_settings);
        initView();

    }

    @Override
    protected void initView() {
        super.initView();
        sortOrderView.setOnClickListener(orderOnClick);
        displayRememberWordsSwitch.setOnCheckedChangeListener(displayRememberWordsChangeListener);
        setTitle(R.string.review_settings);
    }

    private View.OnClickListener orderOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ReviewSettingsActivity_v1.this, ReviewSettings2Activity_v1.class);
            startActivity(intent);
        }
    };

    /**
     * Writes on every change, including the one caused by setChecked in initData, because this
     * listener is attached before initData first runs. That call only writes the stored value
     * back.
     */
    private Switch.OnCheckedChangeListener displayRememberWordsChangeListener = new Switch.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            setSharedPreferences("displayRememberWords", isChecked ? "1":"0");
        }
    };

    @Override
    protected void initData() {

        getSharedPreferences("orderRandom");
        sortOrderTextView.setText("");

        String rememberWords = getSharedPreferences("displayRememberWords");
        // Only the string "1" turns the switch on. A missing preference leaves it off.
        displayRememberWordsSwitch.setChecked(rememberWords != null && "1".equals(rememberWords));

    }

    @Override
    public void onResume() {
        super.onResume();
        initData();

    }

}
