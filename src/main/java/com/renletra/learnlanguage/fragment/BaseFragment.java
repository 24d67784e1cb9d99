/*
 * Base screen for the app's fragments. onCreateView inflates the subclass layout and fills its
 * annotated fields through xUtils, and onViewCreated then calls the initView hook. Each resume
 * hands the shared countdown views to the hosting BaseActivity_v1, and each pause stops that
 * countdown. Three helpers read, write and remove string values in the private "word" preferences
 * file, where subclasses keep flags such as language and payment state.
 */
package com.renletra.learnlanguage.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.view.Circle2ProgressView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BaseFragment extends Fragment {

    protected Bundle myArgs;
    protected View mView;
    /**
     * Set in onCreate, so it is null for any subclass code that runs before onCreate.
     */
    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Filled by the xUtils injection in onCreateView; they stay null when a subclass layout lacks
     * these ids, and are handed as they are to the activity in onResume.
     */
    @ViewInject(R.id.remainProgressView)
    protected Circle2ProgressView remainProgressView;
    @ViewInject(R.id.remainTimeView)
    protected TextView remainTimeView;

    public Bundle getMyArgs() {
        return myArgs;
    }

    public void setMyArgs(Bundle args) {
        myArgs = args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inject inflates the layout named by the subclass's @ContentView and binds its
        // @ViewInject fields, so subclasses don't inflate anything themselves.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after injection, so overriding initView can already use the bound fields.
        initView();
    }

    @Override
    public void onResume() {
        // The cast requires the host to be a BaseActivity_v1; the countdown views are handed over
        // again on every resume, since the fragment may be shown many times.
        super.onResume();
        ((BaseActivity_v1)getActivity()).showLimitedTimeView(true, remainTimeView, remainProgressView);
    }

    @Override
    public void onPause() {
        super.onPause();
        ((BaseActivity_v1)getActivity()).pauseLimitedTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * commit blocks until the value is written; when the fragment is detached (getActivity null),
     * nothing is stored.
     */
    public void setSharedPreferences(String key, String value) {
        if (getActivity() != null) {
            SharedPreferences pref = getActivity().getSharedPreferences("word",
                    getActivity().MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public void removeSharedPreferences(String key) {
        if (getActivity() != null) {
            SharedPreferences pref = getActivity().getSharedPreferences("word",
                    getActivity().MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    /**
     * Returns null both for a missing key and for a detached fragment, so callers cannot tell
     * these two cases apart.
     */
    public String getSharedPreferences(String key) {
        if (getActivity() != null) {
            SharedPreferences pref = getActivity().getSharedPreferences("word",
                    getActivity().MODE_PRIVATE);
            return pref.getString(key, null);
        } else {
            return null;
        }
    }

    /**
     * Empty hook called from onViewCreated; subclasses override it to wire their views.
     */
    public void initView() {

    }

    /**
     * Empty hook that this class never calls; the subclasses shown call it themselves from
     * onResume.
     */
    public void initData() {

    }

    /**
     * Empty hook; LearnFragment overrides it to drop its limited VIP flag and redraw its
     * categories.
     */
    protected void limitedVipTimeFinished() {

    }
}
