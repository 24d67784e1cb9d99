/*
 * Searches words and sentences for the typed keyword and shows the merged list in a RecyclerView.
 * The screen switches among three views: no search yet, results, and no results. searchWord runs
 * when the editor action fires and again from initData on each resume, so results reflect paid
 * status read fresh from shared preferences. Clearing the text empties the adapter and returns to
 * the no-search view. searchWord queries DBService in mode 0 and fuzzy mode 1, removes repeated
 * names, sorts by name length and hands the list to searchAdapter.
 */
package com.renletra.learnlanguage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.SearchAdapter;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.SearchResult;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v2_fragment_search)
public class SearchFragment extends BaseFragment {
    @ViewInject(R.id.noSearchView)
    private LinearLayout noSearchView;
    @ViewInject(R.id.searchResultView)
    private RelativeLayout searchResultView;
    @ViewInject(R.id.noResultView)
    private TextView noResultView;
    @ViewInject(R.id.keywordView)
    private EditText keywordView;
    @ViewInject(R.id.searchRecyclerView)
    private RecyclerView searchRecyclerView;
    /**
     * Created once in initView with a null list; searchWord and the text watcher replace its
     * public searchList and then call notifyDataSetChanged.
     */
    private SearchAdapter searchAdapter;

    private String hasPaid=null;
    /**
     * Both fields are reloaded in initData; searchWord reads this one for the adapter's paid flag,
     * while it re-reads hasPaid into a local.
     */
    private String limitedVipTime=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initView() {
        super.initView();
        searchRecyclerView.setHasFixedSize(false);
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // actionId 0 is EditorInfo.IME_NULL, the value sent for a plain Enter key; other
                // IME actions do nothing here.
                if(0==i)
                {
                    String keyword=textView.getText().toString();
                    // An empty keyword is skipped, so no query, keyboard hiding or event happens
                    // for it.
                    if(keyword.length()>0){
                        searchWord(keyword);

                        //自动隐藏虚拟键盘
                        InputMethodManager inputMethodManager=(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                        Bundle bundle=new Bundle();
                        bundle.putString("wordName",keyword);
                        mFirebaseAnalytics.logEvent("HOMESEARCH_START_SEARCH",bundle);
                    }
                }
                // Returning false leaves the event to the default handling as well.
                return false;
            }
        });
        keywordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Only emptying the field is handled here; typing alone does not search, since
                // searching runs on the editor action.
                if(charSequence.length()==0){
                    searchAdapter.searchList=null;
                    searchAdapter.notifyDataSetChanged();
                    noSearchView.setVisibility(View.VISIBLE);
                    searchResultView.setVisibility(View.GONE);
                    noResultView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Starts in the no-search view until a search runs.
        noSearchView.setVisibility(View.VISIBLE);
        searchResultView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);

        searchAdapter=new SearchAdapter(null,getActivity(),3,null);
        searchRecyclerView.setAdapter(searchAdapter);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads preferences and repeats the current search on each resume, so the list picks up
        // a paid status changed elsewhere.
        this.initData();

        mFirebaseAnalytics.logEvent("HOME_SEARCH_DISPLAY", null);
    }
    @Override
    public void initData() {
        hasPaid= getSharedPreferences("hasPaid");
        limitedVipTime=getSharedPreferences("limitedVipTime");
        String keyword=keywordView.getText().toString();
        if(keyword.length()>0){
            searchWord(keyword);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 单词数据搜索
     * @param keyword：关键字
     */
    private void searchWord(String keyword){
        // Words and sentences are each queried twice, in mode 0 and fuzzy mode 1, for the display
        // language.
        String language=StringUtil.getDisplayShortLanguage();
        //根据关键词查找单词数据
        List<SearchResult> wordResult= DBService.getInstance().searchWord(keyword,0,language);
        //根据关键词模糊查找单词数据
        List<SearchResult> wordFuzzyResult= DBService.getInstance().searchWord(keyword,1,language);
        // Mode 0 results come first and fuzzy results are appended after them; repeated names are
        // removed further down.
        if(wordResult.size()>0){
            Map<String,SearchResult> wordMap=new HashMap<>();
            int length=wordResult.size();
            for(int i=0;i<length;i++){
                wordMap.put(wordResult.get(i).name,wordResult.get(i));
            }

            length=wordFuzzyResult.size();
            for(int i=0;i<length;i++){
                SearchResult searchResult=wordMap.get(wordFuzzyResult.get(i));
                if(searchResult==null){
                    wordResult.add(wordFuzzyResult.get(i));
                }
            }
        }else if(wordFuzzyResult.size()>0){
            wordResult.addAll(wordFuzzyResult);
        }
        //根据关键词查找句子数据
        List<SearchResult> sentenceResult=DBService.getInstance().searchSentence(keyword,0,language);
        //根据关键词模糊查找句子数据
        List<SearchResult> sentenceFuzzyResult=DBService.getInstance().searchSentence(keyword,1,language);
        if(sentenceResult.size()>0){
            Map<String,SearchResult> sentenceResultMap=new HashMap<>();
            int length=sentenceResult.size();
            for(int i=0;i<length;i++){
                sentenceResultMap.put(sentenceResult.get(i).name,sentenceResult.get(i));
            }

            length=sentenceFuzzyResult.size();
            for(int i=0;i<length;i++){
                SearchResult searchResult=sentenceResultMap.get(sentenceFuzzyResult.get(i));
                if(searchResult==null){
                    sentenceResult.add(sentenceFuzzyResult.get(i));
                }
            }
        }else if(sentenceFuzzyResult.size()>0){
            sentenceResult.addAll(sentenceFuzzyResult);
        }

        // Sentence results follow word results, so when a name appears in both, the word entry is
        // the one kept.
        wordResult.addAll(sentenceResult);

        // A local re-read that shadows the field; isLocked is cleared only when this value equals
        // "1".
        String hasPaid=getSharedPreferences("hasPaid");

        //去重,并判断是否为VIP
        for(int i=0;i<wordResult.size()-1;i++){
            if(wordResult.get(i).isLocked==1 && "1".equals(hasPaid)){
                wordResult.get(i).isLocked=0;
            }
            // For position i, removes later entries whose name equals entry i, scanning from the
            // end so removals do not shift indexes still to be checked; the first occurrence
            // survives. For example, names [a, b, a, c] become [a, b, c] at i=0 and stay that way
            // at i=1.
            for(int j=wordResult.size()-1;j>i;j--){
                if(wordResult.get(j).name.equals(wordResult.get(i).name)){
                    wordResult.remove(j);
                }
            }
        }
        //按name长度排序
        Collections.sort(wordResult, new Comparator<SearchResult>() {
            @Override
            public int compare(SearchResult r1, SearchResult r2) {
                try {
                    // Orders by name length, shortest first. Collections.sort is stable, so names
                    // of equal length keep their merged order, with mode 0 results ahead of fuzzy
                    // ones.
                    if (r1.name.length() < r2.name.length()) {
                        return -1;
                    } else if (r1.name.length() > r2.name.length()) {
                        return 1;
                    } else {
                        return 0;
                    }
                }catch(Exception ex){
                    // Any exception while comparing is printed and the pair is treated as equal.
                    ex.printStackTrace();
                    return 0;
                }
            }
        });

        if(wordResult.size()>0){
            noSearchView.setVisibility(View.GONE);
            searchResultView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);

            searchAdapter.searchList=wordResult;
            // The adapter treats the user as paid when either preference value is present,
            // whatever it holds; for example, hasPaid "0" still gives true.
            searchAdapter.hasPaid=(hasPaid!=null||limitedVipTime!=null);
            searchAdapter.notifyDataSetChanged();

            mFirebaseAnalytics.logEvent("HOMESEARCH_SEARCH_OK", null);
        }else{
            // An empty merged list hides the other two views, shows noResultView and logs the
            // keyword.
            noSearchView.setVisibility(View.GONE);
            searchResultView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);

            Bundle bundle=new Bundle();
            bundle.putString("wordName",keyword);
            mFirebaseAnalytics.logEvent("HOMESEARCH_SEARCH_NONE",bundle);
        }
    }
}
