/*
 * Shows words with the text in the saved learning language, its translation in the activity's
 * display language, and a progress icon picked from the word's score. The constructor decides the
 * lock state once, from the isLocked argument and two saved preferences. When locked, type 0 rows
 * switch to a lock layout and every tap goes to the free-trial screen. Unlocked taps pass the
 * word's list position, id, type and orderBy to the detail activity and save the word's category
 * as the recent one.
 */
package com.renletra.learnlanguage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.activity.Detail3Activity_v1;
import com.renletra.learnlanguage.activity.TryForFree2Activity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

/**
 * @description 单词目录切换样式
 */
public class Word2Adapter extends RecyclerView.Adapter<Word2Adapter.ViewHolder> {
    private static final String TAG = "com.renletra.learnlanguage.adapter.Word2Adapter";

    public List<Word> wordList;

    public String orderBy; // 排序信息

    private Context mContext;

    /**
     * 0 enables lock styling and the trailing placeholder, and any other value uses the plain
     * style; the value is also forwarded to the detail activity.
     */
    private int type;

    private String languageCode;

    private boolean isLockedFlag = false; // 是否加锁

    public Word2Adapter(List<Word> wordList, Context context, int type, String orderBy, int isLocked) {
        this.wordList = wordList;
        this.mContext = context;
        this.languageCode = ((BaseActivity_v1) context).getSharedPreferences("language");
        this.type = type;
        this.orderBy = orderBy;
        String hasPaid = ((BaseActivity_v1)mContext).getSharedPreferences("hasPaid");
        String limitedDateStr = ((BaseActivity_v1)mContext).getSharedPreferences("limitedVipTime");
        // Locked only when the caller asks for it and neither a paid flag nor a limited VIP time
        // is saved; the check runs once, so later preference changes apply only to a new adapter.
        if (isLocked == 1 && hasPaid == null && limitedDateStr == null) {
            isLockedFlag = true;
        } else {
            isLockedFlag = false;
        }
    }

    @Override
    public Word2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v1_adapter_word3, parent, false);
        Word2Adapter.ViewHolder holder = new Word2Adapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Word2Adapter.ViewHolder holder, final int position) {
        Word word = wordList.get(position);
        holder.wordName.setText(StringUtil.char2Big(word.getWord(languageCode)));
        holder.wordName.setTag(word);
        holder.wordSpell.setText(StringUtil.char2Big(word.getWord(((BaseActivity_v1) mContext).displayLanguage)));
        holder.position = position; // 记录当前holder在列表中的位置
        // For type 0, a locked row shows the lock text and hides the real word with INVISIBLE,
        // which keeps its space so the layout does not shift.
        if (type == 0) {
            holder.iconView.setVisibility(isLockedFlag ? View.VISIBLE : View.GONE);
            holder.allItemView.setBackgroundResource(R.drawable.shape_corner20);
            holder.wordNameLock.setVisibility(isLockedFlag ? View.VISIBLE : View.INVISIBLE);
            holder.wordName.setVisibility(isLockedFlag ? View.INVISIBLE : View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
            holder.allItemView.setBackgroundResource(R.drawable.shape_corner24);
            holder.wordNameLock.setVisibility(View.INVISIBLE);
            holder.wordName.setVisibility(View.VISIBLE);
        }
        // Only the last row in type 0 shows the placeholder view.
        if (type == 0 && position == wordList.size() - 1) {
            holder.placeView.setVisibility(View.VISIBLE);
        } else {
            holder.placeView.setVisibility(View.GONE);
        }
        // Clamps the score into 0..100 and writes it back into the Word, so binding changes the
        // shared list's objects.
        if (word.score > 100) {
            word.score = 100;
        } else if (word.score < 0) {
            word.score = 0;
        }
        // 0 picks per1, above 0 to below 7 per2, 7 to below 14 per3, 14 to below 21 per4, 21 to
        // below 30 per5, and anything higher per6. For example, 10 picks per3, and 150 is clamped
        // to 100 and picks per6.
        if (word.score == 0) {
            holder.percentView.setImageResource(R.drawable.v2_review_per1);
        } else if (word.score > 0 && word.score < 7) {
            holder.percentView.setImageResource(R.drawable.v2_review_per2);
        } else if (word.score >= 7 && word.score < 14) {
            holder.percentView.setImageResource(R.drawable.v2_review_per3);
        } else if (word.score >= 14 && word.score < 21) {
            holder.percentView.setImageResource(R.drawable.v2_review_per4);
        } else if (word.score >= 21 && word.score < 30) {
            holder.percentView.setImageResource(R.drawable.v2_review_per5);
        } else {
            holder.percentView.setImageResource(R.drawable.v2_review_per6);
        }
    }

    @Override
    public int getItemCount() {
        if (wordList == null) {
            return 0;
        } else {
            return wordList.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView wordName;
        private TextView wordNameLock;
        private TextView wordSpell;
        private ImageView percentView;
        private ImageView iconView;
        private TextView placeView;
        private RelativeLayout allItemView;
        private int position = 0;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            wordName = (TextView) view.findViewById(R.id.wordName);
            wordNameLock = (TextView) view.findViewById(R.id.wordNameLock);
            wordSpell = (TextView) view.findViewById(R.id.wordSpell);
            percentView = (ImageView) view.findViewById(R.id.percentView);
            iconView = (ImageView) view.findViewById(R.id.iconView);
            placeView = (TextView) view.findViewById(R.id.placeView);
            allItemView = (RelativeLayout) view.findViewById(R.id.allItemView);
        }

        @Override
        public void onClick(View view) {
            Word w = (Word) wordName.getTag();
            Intent intent;
            // The lock redirect applies to every tap whatever the type, and it returns before the
            // category is saved.
            if (isLockedFlag) {
                intent = new Intent(mContext, TryForFree2Activity_v1.class);
                intent.putExtra("from", "main");
                mContext.startActivity(intent);
                ((BaseActivity_v1)mContext).mFirebaseAnalytics.logEvent("WORDLISTV2_ITEMPRO_CLICK",null);
                return;
            }
            // indexOf finds the first entry equal to the tagged word, giving its index in the list
            // as it is now rather than at bind time.
            int position = wordList.indexOf(w);
            intent = new Intent(mContext, Detail3Activity_v1.class);
            intent.putExtra("position",position); //位置
            intent.putExtra("wordId",w.wordId);
            intent.putExtra("type", type);
            intent.putExtra("orderBy", orderBy);
            mContext.startActivity(intent);
            // 记录当前正在看的子分类
            ((BaseActivity_v1)mContext).setSharedPreferences("recentCategoryName", w.category);
            ((BaseActivity_v1)mContext).mFirebaseAnalytics.logEvent("WORDLISTV2_ITEM_CLICK",null);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press so no click follows.
            Word w = (Word) wordName.getTag();
            return true;
        }
    }
}
