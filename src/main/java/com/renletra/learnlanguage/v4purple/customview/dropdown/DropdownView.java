/*
 * Shows a popup list of learning categories under an anchor view and reports the category the user
 * taps. showDropdown inflates the layout, creates and shows a new PopupWindow, and then fills its
 * ListView. CategoryAdapter and the item click listener both read mArrayDatas, so a list position
 * maps to the same Category in each. The caller closes the popup with dismiss, which works only
 * after showDropdown has created the window.
 */
package com.renletra.learnlanguage.v4purple.customview.dropdown;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.base.BaseNewAdapter;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Category;

import java.util.ArrayList;

public class DropdownView {
    private Context mCtx;
    PopupWindow mPopupWindow;
    CategoryAdapter mAdapterCategory;
    private ArrayList<Category> mArrayDatas;
    /**
     * Receives the tapped Category; the popup stays open after a tap unless the caller calls
     * dismiss.
     */
    IDropdownSelectedCallback mDropdownSelectedCallback;

    public DropdownView(Context context) {
        this.mCtx = context;
    }

    /**
     * The popup is as wide as the caller's width and 260 dp tall, and it is placed right below the
     * anchor with no offset. It can be dismissed by touches outside it.
     */
    public void showDropdown(int width, View anchorView) {
        View rootView = LayoutInflater.from(mCtx).inflate(R.layout.v4_view_category_dropdown_list, null);
        ListView lv_category = rootView.findViewById(R.id.lv_category);

        mPopupWindow = new PopupWindow(mCtx);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setContentView(rootView);
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(Utility.dip2px(mCtx, 260));
        mPopupWindow.setAnimationStyle(R.style.ani_dropdown);
        mPopupWindow.showAsDropDown(anchorView, 0, Utility.dip2px(mCtx, 0));
        mPopupWindow.setOutsideTouchable(true);

        initListData(lv_category);
    }

    public void setDropdownSelectedCallback(IDropdownSelectedCallback callback){
        mDropdownSelectedCallback = callback;
    }

    /**
     * mPopupWindow is assigned only in showDropdown, so calling this before showDropdown
     * dereferences null.
     */
    public void dismiss(){
        mPopupWindow.dismiss();
    }

    /**
     * Loads all categories from the shared view model and drops the first one when its name equals
     * MyApplication.ALPHABET, so the alphabet category never appears in the list.
     */
    private void initListData(ListView lv_category) {
        mArrayDatas = DbLearnViewModel.sharedInstance().allCategorys();

        // 去掉alphabet学习
        if (mArrayDatas.size() > 0 && MyApplication.ALPHABET.equals(mArrayDatas.get(0).categoryName))
            mArrayDatas.remove(0);

        mAdapterCategory = new CategoryAdapter(mCtx);
        lv_category.setAdapter(mAdapterCategory);
        lv_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mArrayDatas directly, which lines up because getCount and
                // getItem use the same list.
                Category category = mArrayDatas.get(position);
                if (null != mDropdownSelectedCallback)
                    mDropdownSelectedCallback.onSelectedItem(category);
            }
        });
    }

    public interface IDropdownSelectedCallback {
        void onSelectedItem(Category category);
    }

    /**
     * Adapts mArrayDatas to rows that each show a category image and a localized name.
     */
    class CategoryAdapter extends BaseNewAdapter {

        public CategoryAdapter(Context context) {
            setInflater(context);
        }

        @Override
        public int getCount() {
            return mArrayDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mArrayDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Category item = mArrayDatas.get(position);

            // Inflates a new row only when the ListView has no recycled view to reuse, and caches
            // the looked-up children in a ViewHolder tag so that recycled rows skip findViewById.
            if (null == convertView) {
                convertView = getView(R.layout.v4_item_dropdown_category);
            }
            ViewHolder holder;
            if (convertView.getTag() == null) {
                holder = new ViewHolder();
                holder.ll_root = convertView.findViewById(R.id.ll_root);
                holder.img_category = convertView.findViewById(R.id.img_category);
                holder.tv_category_name = convertView.findViewById(R.id.tv_category_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageLoadingUtils.loadCategoryImage(holder.img_category, 0, item.categoryName);
            // The label is a string resource found by name, made of the prefix "Caregory_" and the
            // category name.
            holder.tv_category_name.setText(StringUtil.getRsString(mCtx, "Caregory_" + item.categoryName));

            return convertView;
        }

        class ViewHolder {
            LinearLayout ll_root;
            ImageView img_category;
            TextView tv_category_name;
        }
    }
}
