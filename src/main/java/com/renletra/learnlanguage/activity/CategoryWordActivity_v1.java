/*
 * Lists the words of the category named in the launching intent, read through DBService, with up
 * navigation in the action bar. initView sets up the RecyclerView once. Each onResume runs
 * initData, which rebuilds the title and adapter only when the intent's category or the stored
 * language differs from the cached fields. onDestroy clears those fields.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.WordAdapter;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class CategoryWordActivity_v1 extends BaseActivity_v1 {
	
	private String languageCode = "en";
	private String categoryName;
	private List<Word> wordList;
	@ViewInject(R.id.categoryWordRecyclerView)
	private RecyclerView categoryWordRecyclerView;
	private WordAdapter wordAdapter;
	private AmazonPollyService amazonPollyService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v1_activity_category_word);
		
		mFirebaseAnalytics.logEvent("WORDLIST_DISPLAY", null);
		
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		categoryName = null;
		languageCode = null;
	}

	@Override
	protected void initView() {
		super.initView();
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		categoryWordRecyclerView.setHasFixedSize(false);
		categoryWordRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		
		amazonPollyService = AmazonPollyService.getInstance(getApplicationContext());
	}

	@Override
	protected void initData() {
		String languageCode = getSharedPreferences("language");
		String categoryName = getIntent().getStringExtra("categoryName");
		// Reloading is skipped when the intent has no category or the same one, and the language
		// is unset or unchanged. The first resume with a category always reloads because the
		// cached name starts null.
		if( (StringUtil.isEmpty(categoryName) || categoryName.equals(this.categoryName)) 
				&& (StringUtil.isEmpty(languageCode) || languageCode.equals(this.languageCode))) {
			
		} else {
		
			this.languageCode = languageCode;
			this.categoryName = categoryName;
			
			// The title comes from the string resource named "Caregory_" plus the category name.
			setTitle(StringUtil.getRsString(CategoryWordActivity_v1.this, "Caregory_"+categoryName));
			
			wordList = DBService.getInstance().getWordListByCategory(this.categoryName);
			wordAdapter = new WordAdapter(wordList, this, 0, null);
			categoryWordRecyclerView.setAdapter(wordAdapter);
		}
	}
}
