/*
 * Shows categories as a toggle list. A row with ischecked equal to 1 shows a check mark and white
 * text; any other row hides the mark and uses grey text. A tap flips ischecked on the Category
 * object itself and redraws the list, so the caller reads the selection back from categoryList.
 * The Context must be a BaseActivity_v1, which is cast to read the language preference.
 */
package com.renletra.learnlanguage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.vo.Category;

import java.util.List;

public class SelectCategory2Adapter extends RecyclerView.Adapter<SelectCategory2Adapter.ViewHolder> {
    public List<Category> categoryList;
    private Context mContext;
    private String languageCode;

    public SelectCategory2Adapter(List<Category> data, Context cxt){
        this.categoryList = data;
        this.mContext = cxt;
        languageCode = ((BaseActivity_v1)mContext).getSharedPreferences("language");
    }


    @Override
    public SelectCategory2Adapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v1_adapter_select_category2, viewGroup, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SelectCategory2Adapter.ViewHolder myViewHolder, int i) {
        Category data = categoryList.get(i);

        myViewHolder.categoryName.setText(data.displayBigCategoryName);
        // Keeps the Category on the name view so the click handler can find it.
        myViewHolder.categoryName.setTag(data);
        myViewHolder.checkedView.setVisibility(data.ischecked == 1 ? View.VISIBLE : View.GONE);

        // Text colour follows the same ischecked test as the check mark.
        myViewHolder.categoryName.setTextColor(Color.parseColor(data.ischecked == 1 ? "#ffffff":"#CFDEE3"));
    }

    @Override
    public int getItemCount() {
        return categoryList == null ? 0: categoryList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener,View.OnLongClickListener{
        public TextView categoryName;
        public ImageView checkedView;

        public ViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            categoryName = (TextView)itemView.findViewById(R.id.categoryName);
            checkedView = (ImageView)itemView.findViewById(R.id.checkedView);
        }

        @Override
        public boolean onLongClick(View v) {
            return true;
        }

        @Override
        public void onClick(View v) {
            Category data = (Category)categoryName.getTag();
            // Turns 1 into 0 and any other value into 1.
            data.ischecked = (data.ischecked == 1 ? 0 : 1);
            // Redraws every row, not just the tapped one, so the check mark and colour reflect the
            // new value.
            notifyDataSetChanged();
        }
    }
}
