/*
 * Lists the native languages and marks one of them as checked, for the user to pick from. Layout
 * and list setup run once in onCreate, and the list is rebuilt on every onResume. The checked row
 * follows the "displayLanguage" preference, then the device's display language, then English when
 * neither matches a row. The action bar's home item closes the screen.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.SelectNativeLanguageAdapter;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class SelectNativeLanguageActivity_v1 extends BaseActivity_v1{
	@ViewInject(R.id.languageRecyclerView)
    private RecyclerView languageRecyclerView;
	
	private SelectNativeLanguageAdapter selectNativeLanguageAdapter;
	private List<Language> languageList ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v1_activity_select_native_language);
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
		
		setTitle(null);
	}
	
	@Override
	protected void initData() {
		// An empty saved value is replaced by the device's display language code before the rows
		// are compared.
		String languageShortName = getSharedPreferences("displayLanguage");
		if(StringUtil.isEmpty(languageShortName)){
			languageShortName = StringUtil.getDisplayShortLanguage();
		}
		
		languageList = new ArrayList<>();
		boolean haveSelectedOne = false;
		// LANGUAGE_NAME and LANGUAGE_SHORT_NAME are parallel arrays read at the same index, so
		// their order must match.
		for(int i=0;i<Word.LANGUAGE_NAME.length;i++){
			Language nl = new Language();
			
			nl.languageName = StringUtil.getRsString(this,"Language_"+Word.LANGUAGE_NAME[i]);
			nl.languageShortName = Word.LANGUAGE_SHORT_NAME[i];
			
			// For example, if the chosen code is "fr", only the row whose short name is "fr" gets
			// 1 and every other row gets 0.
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
		
		// The adapter receives the list object itself, with its checked flags already set.
		selectNativeLanguageAdapter = new SelectNativeLanguageAdapter(languageList,this);
		languageRecyclerView.setAdapter(selectNativeLanguageAdapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item finishes the screen, and the event is still passed to the superclass
		// afterwards.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
