/*
 * Shows the saved language's favorite words in a vertical list, reloaded from DBService on every
 * resume. initView sets up the recycler and title once; initData rebuilds the data and the adapter
 * each time.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.WordAdapter;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class FavoriteActivity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.favoriteRecyclerView)
    private RecyclerView favoriteRecyclerView;

    private List<Category> categoryList;
    private WordAdapter wordAdapter;
    private AmazonPollyService amazonPollyService;

    private String languageCode = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_favorite);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData runs on each resume, so the list follows a language change made while this
        // screen was hidden.
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        favoriteRecyclerView.setHasFixedSize(false);
        favoriteRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        setTitle(R.string.tip_review2);


        amazonPollyService = AmazonPollyService.getInstance(getApplicationContext());
    }

    @Override
    protected void initData() {

        languageCode = getSharedPreferences("language");
        // Always asks for order 0, since this screen offers no order choice; a new WordAdapter
        // replaces the previous one on each resume.
        List<Word> wordList = DBService.getInstance().getFavWordListByLan(languageCode, 0);
        wordAdapter = new WordAdapter(wordList, this,  RecyclerView.VERTICAL, null);
        favoriteRecyclerView.setAdapter(wordAdapter);

    }


}
