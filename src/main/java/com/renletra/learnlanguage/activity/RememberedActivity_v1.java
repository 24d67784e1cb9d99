/*
 * Lists the remembered words for the language saved in the "language" preference and lets the user
 * switch between default and alphabetical order from the action bar menu. initView sets up the
 * vertical list once. initData rebuilds the adapter from the database on every resume. The menu
 * handler queries again with the chosen order and refreshes the existing adapter in place. Because
 * orderBy persists, a later resume reloads the words in the last chosen order.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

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

public class RememberedActivity_v1 extends BaseActivity_v1 {

    private List<Category> categoryList;
    @ViewInject(R.id.rememberedRecyclerView)
    private RecyclerView rememberedRecyclerView;
    private String languageCode = "en";
    private AmazonPollyService amazonPollyService;
    private WordAdapter wordAdapter;
    /**
     * Order key passed both to DBService and WordAdapter; the menu sets it to "default" or
     * "alphabetical".
     */
    private String orderBy = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.v1_activity_remembered);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Querying again on each resume means changes to remembered words made on other screens
        // show up when the user returns.
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        rememberedRecyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rememberedRecyclerView.setLayoutManager(layoutManager);

        setTitle(R.string.remembered_words);
        amazonPollyService = AmazonPollyService.getInstance(getApplicationContext());
    }

    @Override
    protected void initData(){
        // Replaces the "en" starting value with the saved language before the query runs.
        languageCode = getSharedPreferences("language");
        List<Word> wordList = DBService.getInstance().getRemWordListByLan(languageCode, orderBy);
        wordAdapter = new WordAdapter(wordList, this, 2, orderBy);

        rememberedRecyclerView.setAdapter(wordAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.v1_menu_remembered_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_alphabetical) {// 字母顺序
            orderBy = "alphabetical";
            List<Word> wordList = DBService.getInstance().getRemWordListByLan(languageCode, orderBy);
            wordAdapter.wordList = wordList;
            wordAdapter.orderBy = orderBy;
            wordAdapter.notifyDataSetChanged();
        }else if(id == R.id.action_default){ // 默认顺序
            orderBy = "default";
            List<Word> wordList = DBService.getInstance().getRemWordListByLan(languageCode, orderBy);
            wordAdapter.wordList = wordList;
            wordAdapter.orderBy = orderBy;
            wordAdapter.notifyDataSetChanged();
        }
        // Other items, including the up button, are handled by the base class.
        return super.onOptionsItemSelected(item);
    }


}
