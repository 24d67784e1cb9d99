/*
 * Shows the v4_view_enjoy_renletra layout and logs one analytics event on display and one per tap.
 * The yes button opens EnjoyRateView_v4 and the not-really button opens EnjoyFeedbackView_v4. Both
 * blur the same root view, and each then closes this dialog.
 */
package com.renletra.learnlanguage.v4purple.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;

public class EnjoyRenletraView_v4 extends BaseBlurView{
    public EnjoyRenletraView_v4(Context context){
        super(context);
    }

    @Override
    public void showView(View viewRootBlurView) {
        super.showDialogView(viewRootBlurView);

        FirebaseUtils.logEvent(mCtx, "20_RATINGDLG_DISPLAY");

        ((Button)mView.findViewById(R.id.btn_yes)).setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "20_RATINGDLG_TAP_YES");
            EnjoyRateView_v4 enjoyRateView = new EnjoyRateView_v4(mCtx);
            // Passes on the original blurred root, not this dialog's view, so the next dialog
            // blurs the same screen.
            enjoyRateView.showView(viewRootBlurView);
            dismiss();
        });

        ((Button)mView.findViewById(R.id.btn_not_really)).setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "20_RATINGDLG_TAP_NO");
            EnjoyFeedbackView_v4 enjoyFeedbackView = new EnjoyFeedbackView_v4(mCtx);
            enjoyFeedbackView.showView(viewRootBlurView);
            dismiss();
        });

        ((ImageView)mView.findViewById(R.id.img_close)).setOnClickListener(v -> {
            // This listener replaces the one showDialogView put on img_close, so closing also logs
            // the exit event.
            FirebaseUtils.logEvent(mCtx, "20_RATINGDLG_TAP_EXIT");
            dismiss();
        });
    }

    @Override
    public View getView(){
        return LayoutInflater.from(mCtx).inflate(R.layout.v4_view_enjoy_renletra, null);
    }
}
