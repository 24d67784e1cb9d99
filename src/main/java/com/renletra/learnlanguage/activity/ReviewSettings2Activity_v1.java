/*
 * Lets the user choose between default and random review order, stored in the "orderRandom"
 * preference as "0" or "1". On every resume, initData reads the preference and checks the matching
 * radio button. Each click writes the preference and then sets both buttons itself, so exactly one
 * of them stays checked.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.renletra.learnlanguage.R;

import org.xutils.view.annotation.ViewInject;

public class ReviewSettings2Activity_v1 extends BaseActivity_v1 {


    @ViewInject(R.id.defaultRadioButton)
    private RadioButton defaultRadioButton;
    @ViewInject(R.id.randomRadioButton)
    private RadioButton randomRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_review_settings2);
        initView();

    }

    @Override
    protected void initView() {
        super.initView();

        defaultRadioButton.setOnClickListener(radioOnClick);
        randomRadioButton.setOnClickListener(radioOnClick);
        setTitle(R.string.sort_order);
    }

    /**
     * One listener serves both buttons. Any view other than defaultRadioButton is treated as the
     * random choice.
     */
    private View.OnClickListener radioOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.defaultRadioButton){
                setSharedPreferences("orderRandom", "0");
                defaultRadioButton.setChecked(true);
                randomRadioButton.setChecked(false);
            }else{
                setSharedPreferences("orderRandom", "1");
                defaultRadioButton.setChecked(false);
                randomRadioButton.setChecked(true);
            }
        }
    };


    @Override
    protected void initData() {

        String random = getSharedPreferences("orderRandom");
        // Any value other than "1", including null when nothing has been saved yet, means default
        // order. The two blocks below therefore always leave exactly one button checked.
        if(random == null || !"1".equals(random)){
            defaultRadioButton.setChecked(true);
        }else{
            defaultRadioButton.setChecked(false);
        }
        if(random == null || !"1".equals(random)){
            randomRadioButton.setChecked(false);
        }else{
            randomRadioButton.setChecked(true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        initData();

    }

}
