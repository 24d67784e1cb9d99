/*
 * Shows the v4_view_enjoy_feedback layout in a blurred dialog; its feedback button logs an
 * analytics event, opens the feedback dialog from ViewUtils and closes this one.
 */
package com.renletra.learnlanguage.v4purple.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ViewUtils;

public class EnjoyFeedbackView_v4 extends BaseBlurView {
    public EnjoyFeedbackView_v4(Context context){
        super(context);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.v4_view_enjoy_feedback, null);
    }

    @Override
    public void showView(View blurView) {
        super.showDialogView(blurView);

        Button btnRate = mView.findViewById(R.id.btn_feedback);
        // The feedback dialog opens before this one is dismissed, so the two overlays follow each
        // other with no gap.
        btnRate.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "20_RATINGDLG_FEEDBACK");
            ViewUtils.showFeedDialog(mCtx);
            dismiss();
        });
    }
}
