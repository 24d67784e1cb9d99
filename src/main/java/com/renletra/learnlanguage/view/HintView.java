/*
 * Row of round indicator dots with one highlighted. initView rebuilds the row for a given count,
 * alignment and colour pair, and setCurrent moves the highlight by resetting the previously chosen
 * dot and marking the new one, with lastPosition carrying the old index between calls.
 */
package com.renletra.learnlanguage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.xutils.common.util.DensityUtil;

public class HintView extends LinearLayout
{
    private Drawable dot_focus;     //focus点样式
    private Drawable dot_normal;    //正常点样式
    private ImageView[] mDots;      //存放点的集合
    private int focusColor = Color.parseColor("#E3AC42");
    private int normalColor = Color.parseColor("#88ffffff");
    private int length = 0;         //长度

    private int lastPosition = 0;   //上一个被选中的点

    public HintView(Context context)
    {
        super(context);
    }

    public HintView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * An 8dp square with a 4dp corner radius renders as a circle in the current focus colour;
     * initView sets that colour before calling this.
     */
    public Drawable makeFocusDrawable()
    {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(this.focusColor);
        drawable.setCornerRadius(DensityUtil.dip2px(4));
        drawable.setSize(DensityUtil.dip2px(8),DensityUtil.dip2px(8));

        return drawable;
    }

    public Drawable makeNormalDrawable()
    {
        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(this.normalColor);
        drawable.setCornerRadius(DensityUtil.dip2px(4));
        drawable.setSize(DensityUtil.dip2px(8),DensityUtil.dip2px(8));

        return drawable;
    }

    //初始化点
    public void initView(int length, int gravity, int focusColor, int normalColor)
    {
        removeAllViews();
        setOrientation(LinearLayout.HORIZONTAL);

        this.focusColor = focusColor;
        this.normalColor = normalColor;

        // 0 aligns left, 1 centres, 2 aligns right; any other value leaves the existing gravity in
        // place.
        switch (gravity)
        {
            case 0:
                setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                break;
            case 1:
                setGravity(Gravity.CENTER);
                break;
            case 2:
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
        }

        this.length = length;

        mDots = new ImageView[length];
        lastPosition = 0;

        dot_focus = makeFocusDrawable();
        dot_normal = makeNormalDrawable();

        for (int i = 0; i < length; i++)
        {
            //循环加入点
            mDots[i] = new ImageView(getContext());
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 3dp on each side puts 6dp between neighbouring dots.
            params.setMargins(DensityUtil.dip2px(3),0,DensityUtil.dip2px(3),0);              //设置点点之间的间距
            mDots[i].setLayoutParams(params);
            // Every unselected dot shares this one drawable instance, just as every focused dot
            // shares dot_focus.
            mDots[i].setBackground(this.dot_normal);  //默认都是没选中

            addView(mDots[i]);
        }

        setCurrent(0);
    }

    /**
     * 设置当前的点
     */
    public void setCurrent(int current)
    {
        // Out-of-range indexes are ignored. Before initView, or with zero dots, length is 0, so
        // every index returns here and the null or empty array is never touched.
        if(current < 0 || current > length - 1)
        {
            return;
        }

        // Resetting the old dot first means a current equal to lastPosition still ends up focused.
        mDots[lastPosition].setBackground(this.dot_normal);
        mDots[current].setBackground(this.dot_focus);

        lastPosition = current;
    }

}
