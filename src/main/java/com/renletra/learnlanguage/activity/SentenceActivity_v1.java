/*
 * Lists example sentences for one word, which is passed in by database id. Each onResume reloads
 * the word and takes its English form as the lookup key. It then asks DBService for sentences in
 * that word's category for the learning language stored under "language", and hands them to a new
 * SentenceAdapter. The action bar's up arrow closes the screen.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.SentenceAdapter;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class SentenceActivity_v1 extends BaseActivity_v1 {
	@ViewInject(R.id.sentenceRecyclerView)
    private RecyclerView sentenceRecyclerView;
	
	private List<Sentence> sentenceList;
	private SentenceAdapter sentenceAdapter;
	private String languageCode = "en";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v1_activity_sentence);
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
        
		final ActionBar actionBar = getSupportActionBar();
	    // Enables the up arrow that onOptionsItemSelected handles as android.R.id.home.
	    actionBar.setDisplayHomeAsUpEnabled(true);
		
		sentenceRecyclerView.setHasFixedSize(false);
		sentenceRecyclerView.setLayoutManager(new LinearLayoutManager(this));
	}
	
	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The value is -1 when the intent carries no "wordId" extra.
		int wordId = intent.getIntExtra("wordId", -1);
		Word word = (Word) DBService.getInstance().getEntityById(Word.class, wordId);
		// The English form is the lookup key whatever the learning language is.
		String originWord = word.getWord("en");
		
		// Read on every resume, so the sentences follow the current learning-language preference.
		languageCode = getSharedPreferences("language");
		
		sentenceList = DBService.getInstance().getSentenceListByWord(word.category,originWord,languageCode,0);
		
		sentenceAdapter = new SentenceAdapter(sentenceList,this,1);
		
		sentenceRecyclerView.setAdapter(sentenceAdapter);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Finishes the screen on up, and still returns the superclass result.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
