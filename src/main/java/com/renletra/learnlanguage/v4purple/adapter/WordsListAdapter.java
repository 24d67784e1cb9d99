/*
 * Lists words as colored cards, each showing the word in the user's own language and in the study
 * language, read from GlobalSetting at bind time. Tapping a card passes its Word to an optional
 * IOnItemClickedCallback.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

public class WordsListAdapter extends RecyclerView.Adapter<WordsListAdapter.WordsViewHolder>{
    Context mCtx;
    List<Word>  mArrayWords;
    IOnItemClickedCallback  mOnItemClickedCallback;

    public WordsListAdapter(Context mCtx, List<Word> mArrayWords) {
        this.mCtx = mCtx;
        this.mArrayWords = mArrayWords;
    }

    /**
     * The callback may be set or replaced at any time; taps made while it is null are ignored.
     */
    public void    setOnItemClicked(IOnItemClickedCallback callback)
    {
        mOnItemClickedCallback = callback;
    }

    @Override
    public WordsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View    view;
        WordsViewHolder     holder;

        view = LayoutInflater.from(mCtx).inflate(R.layout.v4_item_wordslist, null);
        holder = new WordsViewHolder(view);

        return  holder;
    }

    @Override
    public void onBindViewHolder(WordsViewHolder holder, int position) {

        Word    word;

        word = mArrayWords.get(position);
        // backgroundColorHex must be a string that Color.parseColor accepts, such as "#RRGGBB";
        // otherwise binding throws.
        holder.rc_root.setBackgroundColor(Color.parseColor(word.backgroundColorHex));
        holder.tv_self_words.setText(word.getWord(GlobalSetting.szSelfLangCode));
        holder.tv_study_words.setText(word.getWord(GlobalSetting.szStudyLangCode));
        // The Word is stored as the card's tag, so the click listener reports the word currently
        // bound to the recycled holder.
        holder.rc_root.setTag(word);

        holder.rc_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Word    word;

                word = (Word) v.getTag();

                if (mOnItemClickedCallback != null){
                    mOnItemClickedCallback.onItemClicked(word);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null.
        return mArrayWords.size();
    }


    class   WordsViewHolder extends   RecyclerView.ViewHolder{

        RCRelativeLayout    rc_root;
        TextView    tv_study_words;
        TextView    tv_self_words;

        public WordsViewHolder(View itemView) {
            super(itemView);

            rc_root = itemView.findViewById(R.id.rc_root);
            tv_study_words = itemView.findViewById(R.id.tv_study_words);
            tv_self_words = itemView.findViewById(R.id.tv_self_words);
        }
    }


    /**
     * Receives the Word behind the card that was tapped.
     */
    public interface    IOnItemClickedCallback{
        void    onItemClicked(Word word);
    }


}
