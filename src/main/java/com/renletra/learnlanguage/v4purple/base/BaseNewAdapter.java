/*
 * Adapter base that holds a context and inflater from setInflater. getView(layoutId) inflates a
 * new unattached view, or returns the last one (initially null) if setInflater was never called.
 */
package com.renletra.learnlanguage.v4purple.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class BaseNewAdapter extends BaseAdapter {
	private  View view;
    protected Context mCtx;
    protected LayoutInflater mInflater;

    protected void setInflater(Context mCtx) {
        this.mCtx = mCtx;
        mInflater = LayoutInflater.from(mCtx);
    }
    protected View getView(int layoutId){

        if(mInflater!=null){
            view=mInflater.inflate(layoutId,null);
        }
        return view;
    }

}
