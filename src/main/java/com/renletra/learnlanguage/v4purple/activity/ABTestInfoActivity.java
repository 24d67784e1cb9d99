/*
 * A local A/B test switching screen that lists one test, the home-screen test. The test's current
 * group is taken from the stored home version string. That value is wrapped in an ABTestEntity
 * together with the three selectable group labels. The entity is then handed to ABTestAdapter for
 * display in the injected RecyclerView. The layout comes from the @ContentView annotation, so
 * onBaseCreate has nothing to inflate.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.adapter.ABTestAdapter;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.model.ABTestEntity;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ab_test_info)
public class ABTestInfoActivity extends BaseFragmentActivity {

    @ViewInject(R.id.recyclerview)
    RecyclerView recyclerView;

    private ABTestAdapter abTestAdapter;
    private List<ABTestEntity> testEntityList = new ArrayList<>();
    private PopupWindow popupWindow;
    @Override
    public void onBaseCreate() {

    }

    @Override
    public void initControl() {
        setBarTitle("A/B测试本地切换");

    }

    @Override
    public void initData() {
        // Option labels in display order: control group, test A, test B.
        List<String> testSelection = new ArrayList<>();
        testSelection.add("对照组");
        testSelection.add("测试A");
        testSelection.add("测试B");

        ABTestEntity testE = new ABTestEntity();
        testE.setType(2);
        testE.setTestName("主界面AB测试2");
        // Maps the stored home version to a label. "2" shows test A and "3" shows test B, while
        // "0", "1" and any other value fall back to the control group. The preference is read
        // again for each comparison, so a stored "3" is read four times before matching.
        if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("0")) {
            testE.setTestType("对照组");
        } else if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("1")) {
            testE.setTestType("对照组");
        } else if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("2")) {
            testE.setTestType("测试A");
        } else if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("3")) {
            testE.setTestType("测试B");
        } else {
            testE.setTestType("对照组");
        }
        // The same three-label list is shared as the choice set for this entry.
        testE.setTestSelection(testSelection);
        testEntityList.add(testE);

        // testEntityList holds one entry, so the list shows a single row.
        abTestAdapter = new ABTestAdapter(mCtx, testEntityList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(abTestAdapter);

    }

    @Override
    public void onAnimate() {

    }
}
