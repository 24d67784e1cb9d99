/*
 * Shows a vertical list of native-language choices with one row marked as checked, plus a home
 * image that closes the screen. onCreate inflates the layout and wires the list and the home image
 * once. onResume rebuilds the whole list each time the screen comes back, so a changed
 * "displayLanguage" preference shows on return. The checked row is the saved display language, or
 * else the device's display language, or else English.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.SelectNativeLanguage2Adapter;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class SelectNativeLanguage2Activity_v1 extends BaseActivity_v1{
	@ViewInject(R.id.languageRecyclerView)
    private RecyclerView languageRecyclerView;
	@ViewInject(R.id.homeView)
	private ImageView homeView;
	
	private SelectNativeLanguage2Adapter selectNativeLanguageAdapter;
	private List<Language> languageList ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v1_activity_select_native_language2);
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
		
		// The list has no layout manager until this line, and rows cannot be laid out without one.
		languageRecyclerView.setHasFixedSize(false);
		languageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		
		setTitle(null);
		
		homeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void initData() {
		// A saved choice wins; an empty value means none was made yet, so the device's display
		// language code is used instead.
		String languageShortName = getSharedPreferences("displayLanguage");
		if(StringUtil.isEmpty(languageShortName)){
			languageShortName = StringUtil.getDisplayShortLanguage();
		}
		
		languageList = new ArrayList<>();
		boolean haveSelectedOne = false;
		// LANGUAGE_NAME and LANGUAGE_SHORT_NAME are read at the same index, so the short-name
		// array must be at least as long as the name array.
		for(int i=0;i<Word.LANGUAGE_NAME.length;i++){
			Language nl = new Language();
			
			// The visible name comes from a string resource whose name is "Language_" followed by
			// the array entry.
			nl.languageName = StringUtil.getRsString(this,"Language_"+Word.LANGUAGE_NAME[i]);
			nl.languageShortName = Word.LANGUAGE_SHORT_NAME[i];
			
			// ischecked is an int flag: 1 only where the short code equals the chosen code, 0
			// everywhere else.
			nl.ischecked = nl.languageShortName.equals(languageShortName)?1:0;
			if(nl.ischecked==1){
				haveSelectedOne = true;
			}
			
			languageList.add(nl);
		}
		
		// fall back to English when the saved language is not in the list
		if(!haveSelectedOne){
			for(Language l:languageList){
				if(l.languageShortName.equals("en")){
					l.ischecked = 1;
					break;
				}
			}
		}
		
		// A new adapter replaces the previous one on every resume, built from the freshly rebuilt
		// list.
		selectNativeLanguageAdapter = new SelectNativeLanguage2Adapter(languageList,this);
		languageRecyclerView.setAdapter(selectNativeLanguageAdapter);
	}
}
