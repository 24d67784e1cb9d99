/*
 * Lists the study languages for selection, with a home icon in place of an action-bar up arrow. No
 * default is picked or saved here: without a saved "language", languageCode stays null and no row
 * is checked. onResume restarts the activity when the saved display language differs from the
 * displayLanguage field, and otherwise rebuilds the list; "from" decides the home icon's
 * visibility and is passed on to the adapter.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.SelectLanguage3Adapter;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class SelectLanguage3Activity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.languageRecyclerView)
    private RecyclerView languageRecyclerView;

    @ViewInject(R.id.homeView)
    private ImageView homeView;

    /**
     * Stays null until a saved language exists. With null, the equals check in the loop is false
     * for every entry, so nothing is marked checked.
     */
    private String languageCode = null;
    private List<Language> languageList;
    private SelectLanguage3Adapter selectLanguageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_select_language3);
        initView();
        ActivityManager.addActivity(this);
        mFirebaseAnalytics.logEvent("FIRST_LANGSETTING_DISPLAY", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        String ln = getSharedPreferences("displayLanguage");
        // A null preference never restarts. A saved display language that differs from the field
        // restarts the activity instead of rebuilding the list.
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
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The home icon simply closes this screen.
               finish();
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

        // INVISIBLE rather than GONE keeps the icon's space in the layout when "from" is not 1.
        homeView.setVisibility(from==1 ? View.VISIBLE: View.INVISIBLE);


        String ln = getSharedPreferences("language");
        if(!StringUtil.isEmpty(ln)){
            languageCode = ln;
        }

        languageList = new ArrayList<Language>();
        // Reads the three Word arrays with the same index and lists only entries flagged "1". Each
        // name comes from the "Language_" string resource, and the entry is checked when its short
        // name matches the saved language.
        for(int i = 0; i < Word.LANGUAGE_NAME.length; i++){
            if(Word.LANGUAGE_IS_SHOW[i].equals("1")){
                Language language = new Language();
                language.languageName = StringUtil.getRsString(this, "Language_"+Word.LANGUAGE_NAME[i]);
                language.languageShortName = Word.LANGUAGE_SHORT_NAME[i];
                language.ischecked = language.languageShortName.equals(languageCode) ? 1 : 0;
                languageList.add(language);
            }
        }
        // The "from" value is passed to the adapter along with the list.
        selectLanguageAdapter = new SelectLanguage3Adapter(languageList, this, from);
        languageRecyclerView.setAdapter(selectLanguageAdapter);

    }

}
