/*
 * Opens a word by its database id and lists the languages flagged for display, so that
 * ShowLanguageAdapter can present that word in each one. The title is the word in the language
 * returned by StringUtil.getLanguage(). The list is built again on every onResume from three
 * parallel arrays on Word. An English row is left out when the app reports that English is the
 * current language.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.ShowLanguageAdapter;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class ShowLanguageActivity_v1 extends BaseActivity_v1{
	@ViewInject(R.id.languageRecyclerView)
    private RecyclerView languageRecyclerView;
	
	private ShowLanguageAdapter selectLanguageAdapter;
	private List<Language> languageList ;
	
	private String languageCode = "en";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v1_activity_show_language);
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
		int wordId = intent.getIntExtra("wordId", -1);
		// The word is fetched again on each resume, and the same instance is both the title source
		// and the adapter's input.
		Word word = (Word) DBService.getInstance().getEntityById(Word.class, wordId);
		
		languageCode = getSharedPreferences("language");
		
		setTitle(word.getWord(StringUtil.getLanguage()));
		
		languageList = new ArrayList<>();
		
		// Rows come from three arrays read at the same index. A row is kept only when
		// LANGUAGE_IS_SHOW is the string "1", and an "en" row is also dropped while
		// StringUtil.isEnglishLanguage() is true. For example, with English active, a row of "en"
		// with flag "1" is skipped, and any row with flag "0" is skipped in every case.
		for(int i=0,l=Word.LANGUAGE_NAME.length;i<l;i++){
			if(Word.LANGUAGE_IS_SHOW[i].equals("1") && 
					!(StringUtil.isEnglishLanguage() && "en".equals(Word.LANGUAGE_SHORT_NAME[i])))
			{
				Language globalLanguage = new Language();
				// The raw array entry is used here, not a resource string looked up by name.
				globalLanguage.languageName = Word.LANGUAGE_NAME[i];
				globalLanguage.languageShortName = Word.LANGUAGE_SHORT_NAME[i];
				languageList.add(globalLanguage);
			}
		}
		
		// The adapter gets the word as well as the language list, so each row can show that word.
		selectLanguageAdapter = new ShowLanguageAdapter(languageList,this, word);
		languageRecyclerView.setAdapter(selectLanguageAdapter);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
