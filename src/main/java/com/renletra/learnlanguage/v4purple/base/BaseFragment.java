/*
 * Base for the app's fragments. The subclass builds its view in setView, and once the host
 * activity exists a ProgressDlg is created and initControl and initData run with that view.
 * isFirstShow stays true until the first onStop, and preferences go to the same "word" file that
 * BaseActivity uses.
 */
package com.renletra.learnlanguage.v4purple.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renletra.learnlanguage.common.StringUtil;

public abstract class BaseFragment extends Fragment {
    public Context mCtx;
    protected View mView;

    protected ProgressDlg mProgressDlg;

    public boolean isFirstShow = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is stored as context; mCtx is null before onCreate.
        mCtx = getActivity();
    }

    public void  onStop(){
        super.onStop();
        isFirstShow = false;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = setView(inflater);

        return mView;
    }

    public abstract View setView(LayoutInflater inflater);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here rather than in onCreate, so mProgressDlg is null until the activity is
        // created.
        mProgressDlg = new ProgressDlg(mCtx);

        initControl(mView);
        initData(mView);
    }

    public abstract void initControl(View v);

    public abstract void initData(View v);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Puts one fixed string pair into outState; the superclass method is not called here.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    }

    public String getRsString(String key) {
        return StringUtil.getRsString(mCtx, key);
    }

    public void setSharedPreferences(String key, String value){
        SharedPreferences preferences = mCtx.getSharedPreferences("word", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
