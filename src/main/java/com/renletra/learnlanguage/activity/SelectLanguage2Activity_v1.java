/*
 * Builds the list of study languages from Word's parallel language arrays, shows the current app
 * display language with a link to the native-language screen, and has a start button that opens
 * Guide3Activity_v1. If no study language is saved, initData chooses one based on the device
 * language and stores it. A "from" extra of 1 shows an up arrow and hides the start button.
 * onResume compares the saved display language with the displayLanguage field and restarts the
 * activity when they differ; otherwise it rebuilds the list.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.SelectLanguage2Adapter;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class SelectLanguage2Activity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.languageRecyclerView)
    private RecyclerView languageRecyclerView;

    @ViewInject(R.id.appLanguageView)
    private TextView appLanguageView;

    @ViewInject(R.id.startButton)
    private Button startButton;

    /**
     * Placeholder only. initData overwrites it first with a default based on the device language
     * and then with any saved "language" value.
     */
    private String languageCode = "en";
    private List<Language> languageList;
    private SelectLanguage2Adapter selectLanguageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_select_language2);
        initView();
        ActivityManager.addActivity(this);
        mFirebaseAnalytics.logEvent("FIRST_LANGSETTING_DISPLAY", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        String ln = getSharedPreferences("displayLanguage");
        // A null preference never triggers a restart. A saved value that differs from the field,
        // such as one changed on the native-language screen, restarts the activity instead of
        // reloading its data.
        if(ln != null && !ln.equals(displayLanguage)){
            restartActivity();
        }else{
            initData();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        languageRecyclerView.setHasFixedSize(false);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        setTitle(null);
        appLanguageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SelectLanguage2Activity_v1.this, SelectNativeLanguageActivity_v1.class);
                startActivity(intent);
                mFirebaseAnalytics.logEvent("FIRST_LANGSETTING_NATIVE", null);
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                     Intent intent = new Intent(SelectLanguage2Activity_v1.this, Guide3Activity_v1.class);
                     startActivity(intent);
                     // Logs the saved study language as the event's "language" parameter. initData
                     // has already stored a default if none existed.
                     String ln = getSharedPreferences("language");
                     Bundle bundle = new Bundle();
                     bundle.putString("language", ln);
                     mFirebaseAnalytics.logEvent("FIRST_LANGSETTING_START", bundle);
                 }
           });

    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        int from = 0;
        if(intent != null){
            from = intent.getIntExtra("from",0);
        }

        // "from" is read from the launching intent. The value 1 shows the up arrow and hides the
        // start button; any other value, including a missing extra, leaves the start button as it
        // is and turns the up arrow off.
        if(from == 1){
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            startButton.setVisibility(View.GONE);
        }else{
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(false);
        }

        //系统默认语言
        if(StringUtil.isEnglishLanguage()){
            // Default study language: "es" when StringUtil.isEnglishLanguage() is true, otherwise
            // "en".
            languageCode = "es";
        }else{
            languageCode = "en";
        }

        String ln = getSharedPreferences("language");
        // A saved language takes priority. Otherwise the default is written back, so later reads
        // of "language" find a value; for example, an English device with nothing saved stores
        // "es".
        if(!StringUtil.isEmpty(ln)){
            languageCode = ln;
        }else{
            setSharedPreferences("language", languageCode);
        }

        languageList = new ArrayList<Language>();
        // The loop walks LANGUAGE_NAME and indexes LANGUAGE_IS_SHOW and LANGUAGE_SHORT_NAME with
        // the same i, so those arrays must be at least as long. Only entries flagged "1" are
        // listed. Each one is named from the string resource "Language_" + name and marked checked
        // when its short name equals languageCode.
        for(int i = 0; i < Word.LANGUAGE_NAME.length; i++){
            if(Word.LANGUAGE_IS_SHOW[i].equals("1")){
                Language language = new Language();
                language.languageName = StringUtil.getRsString(this, "Language_"+Word.LANGUAGE_NAME[i]);
                language.languageShortName = Word.LANGUAGE_SHORT_NAME[i];
                language.ischecked = language.languageShortName.equals(languageCode) ? 1 : 0;
                languageList.add(language);
            }
        }
        selectLanguageAdapter = new SelectLanguage2Adapter(languageList, this, from);
        languageRecyclerView.setAdapter(selectLanguageAdapter);

        String dl = getSharedPreferences("displayLanguage");
        if(StringUtil.isEmpty(dl)){
            // With no saved display language, the device's short language is used.
            // getDisplayLanguage then maps it to the key used for the "Language_" resource lookup.
            dl = StringUtil.getDisplayShortLanguage();
        }
        dl = StringUtil.getDisplayLanguage(dl);
        appLanguageView.setText(StringUtil.getRsString(this, "Language_"+dl));

        // Refreshes the field that the next onResume compares against. It is taken from the
        // preference when one is saved and from StringUtil.getLanguage() otherwise.
        displayLanguage = getSharedPreferences("displayLanguage");
        if (!StringUtil.isEmpty(displayLanguage)) {
            StringUtil.setLocalLanguage(this, displayLanguage);
        } else {
            displayLanguage = StringUtil.getLanguage();
        }
    }

    /**
     * 返回事件的点击
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, present only when "from" is 1, closes the screen; the base handler still
        // runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
