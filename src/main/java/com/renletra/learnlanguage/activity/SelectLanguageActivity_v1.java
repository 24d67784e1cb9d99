/*
 * Language picker whose list uses the raw names in Word.LANGUAGE_NAME and sets no checked flag.
 * When the device language is English, the "en" entry is left out. The list is rebuilt on every
 * resume, the up arrow is shown only when the launching intent carries "from" = 1, and "from" is
 * also passed to the adapter.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.SelectLanguageAdapter;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class SelectLanguageActivity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.languageRecyclerView)
    private RecyclerView languageRecyclerView;

    private String languageCode = "en";
    private List<Language> languageList;
    private SelectLanguageAdapter selectLanguageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_select_language);
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected void initView() {
        super.initView();
        languageRecyclerView.setHasFixedSize(false);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        int from = 0;
        if(intent != null){
            from = intent.getIntExtra("from",0);
        }

        // A missing extra counts as 0 and hides the up arrow, so the screen can then be left only
        // by back navigation or through the adapter.
        if(from == 1){
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

        }else{
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        languageCode = getSharedPreferences("language");

        languageList = new ArrayList<Language>();
        for(int i = 0; i < Word.LANGUAGE_NAME.length; i++){
            if(Word.LANGUAGE_IS_SHOW[i].equals("1")){
                // When StringUtil.isEnglishLanguage() is true, the entry whose short name is "en"
                // is skipped; all other shown entries are kept.
                if(StringUtil.isEnglishLanguage() && "en".equals(Word.LANGUAGE_SHORT_NAME[i])){
                    continue;
                }
                Language language = new Language();
                // Uses the raw array name directly, unlike the other pickers, which look up a
                // "Language_" string resource.
                language.languageName = Word.LANGUAGE_NAME[i];
                language.languageShortName = Word.LANGUAGE_SHORT_NAME[i];
                languageList.add(language);
            }
        }
        selectLanguageAdapter = new SelectLanguageAdapter(languageList, this, from);
        languageRecyclerView.setAdapter(selectLanguageAdapter);

    }


    /**
     * 返回事件的点击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, shown only when "from" is 1, closes the screen; the base handler still
        // runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
