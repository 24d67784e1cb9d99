/*
 * Shows search results in a RecyclerView, each row with the result's name and a lock or arrow icon
 * depending on whether it is locked and whether the user has paid. A tap on a locked row opens the
 * trial screen. Otherwise the tap opens the word detail screen, first turning a sentence result
 * into the id of one of its words through DBService. The Context must be a BaseActivity_v1, which
 * is cast for preferences and analytics.
 */
package com.renletra.learnlanguage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.activity.Detail3Activity_v1;
import com.renletra.learnlanguage.activity.TryForFree2Activity_v1;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.SearchResult;
import com.renletra.learnlanguage.vo.Sentence;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private static final String TAG = SearchAdapter.class.getName();
    public List<SearchResult> searchList;
    private Context mContext;
    private String languageCode;
    /**
     * Passed unchanged to the detail screen as the "type" extra.
     */
    private int type;
    public String orderBy;
    /**
     * Set by the caller. Icons change only when rows are bound again, so the adapter must be
     * notified after this field changes.
     */
    public boolean hasPaid;


    public SearchAdapter(List<SearchResult> data, Context cxt, int type, String orderBy){
        this.searchList = data;
        this.mContext = cxt;
        languageCode = ((BaseActivity_v1)mContext).getSharedPreferences("language");
        this.type = type;
        this.orderBy = orderBy;
    }
    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v1_adapter_search_word, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder myViewHolder, int i) {
        SearchResult data = searchList.get(i);

        myViewHolder.wordView.setText(data.name);
        // The row's result is kept on wordView so onClick can find it without looking up the
        // adapter position.
        myViewHolder.wordView.setTag(data);

        // The icon is a lock only when isLocked is 1 and hasPaid is false; isLocked 1 with hasPaid
        // true, or isLocked 0, shows the arrow.
        myViewHolder.iconView.setImageResource((data.isLocked == 1 && !hasPaid) ? R.drawable.v2_word_lock : R.drawable.v2_word_arrow);
    }

    @Override
    public int getItemCount() {
        return searchList == null? 0 : searchList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,View.OnLongClickListener{
        private TextView wordView;
        private ImageView iconView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            wordView = (TextView)itemView.findViewById(R.id.wordView);
            iconView = (ImageView)itemView.findViewById(R.id.iconView);
        }

        @Override
        public boolean onLongClick(View v) {
            // Long clicks are consumed and do nothing.
            return true;
        }

        @Override
        public void onClick(View v) {
            SearchResult data = (SearchResult)wordView.getTag();
            // Same lock rule as the icon in onBindViewHolder, so a row showing a lock leads to the
            // trial screen.
            boolean isLocked = data.isLocked == 1 && !hasPaid;

            if(isLocked) {
                Intent intent = new Intent(mContext, TryForFree2Activity_v1.class);
                intent.putExtra("from","main");
                mContext.startActivity(intent);
            }else{
                int wordId = data.id;
                if(data.type == 1){
                    // A sentence result opens the detail of the first of its words that can be found
                    Sentence sentence = (Sentence) DBService.getInstance().getEntityById(Sentence.class, wordId);
                    // Reset so that a missing sentence, or no matching word, leaves -1 and no
                    // screen opens.
                    wordId = -1;
                    if(sentence != null){
                        // en_words is comma-separated; empty pieces such as the middle of "a,,b"
                        // are skipped. The first piece whose search returns a result supplies the
                        // word id.
                        String[] wordArray = sentence.en_words.split(",");
                        for(int i=0; i< wordArray.length; i++){
                            if(wordArray[i].length()>0){
                                List<SearchResult> result = DBService.getInstance().searchWord(wordArray[i], 0, "en");
                                if(result.size()>0){
                                    wordId = result.get(0).id;
                                    break;
                                }
                            }
                        }
                    }
                }
                // For results that are not type 1, wordId is still data.id; the detail screen
                // opens only for a positive id.
                if(wordId > 0){
                    Intent intent = new Intent(mContext, Detail3Activity_v1.class);
                    intent.putExtra("wordId", wordId);
                    intent.putExtra("type", type);
                    intent.putExtra("orderBy", orderBy);
                    mContext.startActivity(intent);

                    ((BaseActivity_v1)mContext).mFirebaseAnalytics.logEvent("WORDLIST_GO_DETAIL", null);
                }
            }
        }
    }
}
