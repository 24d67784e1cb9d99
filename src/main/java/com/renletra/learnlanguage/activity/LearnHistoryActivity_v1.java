/*
 * Shows the total learning time and the per-entry learning history for the saved language, both
 * read from DBService. The data is reloaded on every resume, while the analytics event is logged
 * only once, when the activity is created.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.HistoryAdapter;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.History;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class LearnHistoryActivity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.totalCountView)
    private TextView totalCountView;
    @ViewInject(R.id.historyRecyclerView)
    private RecyclerView historyRecyclerView;

    private List<History> historyList;
    private HistoryAdapter historyAdapter;

    private String languageCode = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_learn_history);
        initView();

        mFirebaseAnalytics.logEvent("LEARN_RECORD_DISPLAY", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        historyRecyclerView.setHasFixedSize(false);
        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        setTitle(R.string.learn_history);


    }

    @Override
    protected void initData() {

        // Read again on each resume, so both the total and the list follow the current language
        // setting.
        languageCode = getSharedPreferences("language");

        //Get total history time.
        long totalTime = DBService.getInstance().getTotalHistoryTime(languageCode);
        // StringUtil.getTotalTime2 turns the stored total into the text shown in totalCountView.
        String totalTimeStr = StringUtil.getTotalTime2(totalTime);
        totalCountView.setText(totalTimeStr);

        //Get history list.
        List<History> historyList = DBService.getInstance().getHistoryListByCode(languageCode);
        // A new HistoryAdapter is attached on each resume, replacing the previous list.
        historyAdapter = new HistoryAdapter(historyList, this);
        historyRecyclerView.setAdapter(historyAdapter);

    }


}
