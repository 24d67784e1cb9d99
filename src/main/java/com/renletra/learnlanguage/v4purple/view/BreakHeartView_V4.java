/*
 * Shows the v4_view_break_heart layout in the blurred dialog from BaseBlurView; its continue
 * button, like the close icon, only dismisses it.
 */
package com.renletra.learnlanguage.v4purple.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.renletra.learnlanguage.R;

public class BreakHeartView_V4 extends BaseBlurView {
    public BreakHeartView_V4(Context context){
        super(context);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.v4_view_break_heart, null);
    }

    @Override
    public void showView(View blurView) {
        super.showDialogView(blurView);

        // mView is valid here only because showDialogView has just inflated it.
        Button btnRate = mView.findViewById(R.id.btn_continue);
        btnRate.setOnClickListener(v -> {
            dismiss();
        });
    }
}
