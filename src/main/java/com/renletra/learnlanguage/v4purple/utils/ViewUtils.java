/*
 * Builds dialogs and animations shared across screens. There is a full-screen feedback dialog that
 * posts text through FeedbackViewModel, and a word-report dialog that only logs an analytics
 * event. Height-based expand and collapse animations resize views, and a helper shows a loaded
 * interstitial ad between two caller callbacks. The methods create views, dialogs and Handlers on
 * the calling thread, so they belong on the UI thread, and showFeedDialog also casts its context
 * to Activity. Dialog state lives in the views themselves, such as view tags for the checks and
 * text length for the send icon, rather than in fields.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.viewmodel.FeedbackViewModel;
import com.renletra.learnlanguage.view.DialogNavLingola;
import com.renletra.learnlanguage.vo.Word;

public class ViewUtils {

    /**
     * Shows a screen-sized dialog that sends 1 to 500 characters as feedback. It resizes the text
     * box when the soft keyboard opens or closes.
     */
    public static void showFeedDialog(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.v1_dialog_feedback2,null);
        final LinearLayout llRoot = view.findViewById(R.id.ll_root);
        // The root is forced to the display's pixel size, and the window is set to MATCH_PARENT
        // with a transparent background, so the content fills the screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = context.getResources().getDisplayMetrics().heightPixels;
        llRoot.setLayoutParams(layoutParams);

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent_background);
        dialog.show();

        final EditText contentEditText = view.findViewById(R.id.contentEditText);
        Button sendView = view.findViewById(R.id.sendView);
        ImageView closeView = view.findViewById(R.id.closeView);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text of length 1 to 500 is sent. Over 500 shows feedback_tip5 and empty shows
                // feedback_tip8, and in both error cases the dialog stays open.
                if(contentEditText.getText().length() > 0 && contentEditText.getText().length() <= 500)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("content", contentEditText.getText().toString());
                    // The analytics event is logged before the network send, so it is recorded
                    // even if sending later fails.
                    FirebaseUtils.logEvent(context, "20_FEEDBACK_SENT", bundle);
                    new AsyncTask<String, Void, String>() {
                        @Override
                        protected String doInBackground(String... strings) {
                            // The text is read again on the background thread. The dialog is
                            // dismissed right after execute, not after the result arrives.
                            return FeedbackViewModel.sharedInstance().sendFeedbackInfo(context, "", contentEditText.getText().toString());
                        }
                        @Override
                        protected void onPostExecute(String s) {
                            // Success means the response contains "success"; any other response
                            // shows nothing.
                            if (s.contains("success")) {
                                Toast.makeText(context, R.string.feedback_tip9, Toast.LENGTH_SHORT).show();
                            }
                            super.onPostExecute(s);
                        }
                    }.execute("");
                    dialog.dismiss();
                }
                else if(contentEditText.getText().length() > 500)
                {
                    Toast.makeText(context, R.string.feedback_tip5, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(context, R.string.feedback_tip8, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The keyboard threshold is a third of the display height. For example, 1920 px gives 640,
        // so only a change of more than 640 px in the root's bottom counts as the keyboard opening
        // or closing. The cast throws ClassCastException unless the context is an Activity.
        int keyHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight()/3;
        llRoot.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Zero bottoms are skipped, so the first layout pass, where oldBottom is 0, is not
                // taken for a keyboard event.
                if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)){
                    // keyboard shown
                    contentEditText.post(new Runnable() {
                        @Override
                        public void run() {

                            int width = contentEditText.getMeasuredWidth();
                            int height = contentEditText.getMeasuredHeight();

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.width = width;
                            // With the keyboard up, the box wraps its content instead of keeping a
                            // fixed height, so it fits the smaller space.
                            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                            layoutParams.setMargins(0, 40, 0, 0);
                            contentEditText.setLayoutParams(layoutParams);

                        }
                    });

                }else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)){
                    // keyboard hidden
                    contentEditText.post(new Runnable() {
                        @Override
                        public void run() {

                            int width = contentEditText.getMeasuredWidth();
                            int height = contentEditText.getMeasuredHeight();

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.width = width;
                            // With the keyboard gone, the box returns to a fixed 240 dp, converted
                            // to pixels for this device.
                            layoutParams.height = Utility.dip2px(context,240);
                            layoutParams.setMargins(0, 40, 0, 0);

                            contentEditText.setLayoutParams(layoutParams);
                        }
                    });
                }

            }
        });
    }

    /**
     * Report dialog for one word. Check 1 alone enables sending, while check 2 still needs text.
     * Sending only logs an analytics event with the study language code and the word's English
     * form.
     */
    public static void showFeedDialogInAnswerView(final Context context, final Word word) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.v1_dialog_feedback,null);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setView(view);
        // Not cancelable, so back presses and outside taps are ignored. Only the close icon or a
        // successful send dismisses it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();


        final EditText contentEditText = view.findViewById(R.id.contentEditText);
        final ImageView sendView = view.findViewById(R.id.sendView);
        final ImageView closeView = view.findViewById(R.id.closeView);
        final ImageView check1View = view.findViewById(R.id.check1View);
        final ImageView check2View = view.findViewById(R.id.check2View);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        check1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checks are mutually exclusive, and tapping either clears the other. A
                // non-null tag marks a check as selected. The send icon switches between the send
                // and send2 drawables to show whether sending is possible.
                check2View.setTag(null);
                check2View.setImageResource(R.drawable.v2_review_feedback_uncheck);
                check2View.setTag(null);
                if(check1View.getTag() != null)
                {
                    check1View.setTag(null);
                    check1View.setImageResource(R.drawable.v2_review_feedback_uncheck);
                    sendView.setImageResource(R.drawable.v2_review_feedback_send2);
                }
                else
                {
                    // Selecting check 1 lights send regardless of text, matching the send
                    // condition below.
                    check1View.setTag(1);
                    check1View.setImageResource(R.drawable.v2_review_feedback_check);
                    sendView.setImageResource(R.drawable.v2_review_feedback_send);
                }
            }
        });

        check2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check1View.setImageResource(R.drawable.v2_review_feedback_uncheck);
                sendView.setImageResource(R.drawable.v2_review_feedback_send2);
                check1View.setTag(null);
                if(check2View.getTag() == null)
                {
                    check2View.setTag(1);
                    check2View.setImageResource(R.drawable.v2_review_feedback_check);
                    // Check 2 lights send only when there is text, because the send condition does
                    // not look at check 2.
                    if(contentEditText.getText().length() > 0)
                        sendView.setImageResource(R.drawable.v2_review_feedback_send);
                }
                else
                {
                    check2View.setTag(null);
                    check2View.setImageResource(R.drawable.v2_review_feedback_uncheck);
                    sendView.setImageResource(R.drawable.v2_review_feedback_send2);
                }
            }
        });

        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text shows the active send icon and empty text the inactive one,
                // whatever check is selected.
                if(s.length() > 0)
                    sendView.setImageResource(R.drawable.v2_review_feedback_send);
                else
                    sendView.setImageResource(R.drawable.v2_review_feedback_send2);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends when the text length is 1 to 500 or check 1 is selected, so check 1 with
                // more than 500 characters still sends. Otherwise, over 500 shows feedback_tip5
                // and anything else shows feedback_tip3.
                if((contentEditText.getText().length() > 0 && contentEditText.getText().length() <= 500) || check1View.getTag() != null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("content", GlobalSetting.szStudyLangCode + ", " + word.getWord("en"));
                    bundle.putString("text", contentEditText.getText().toString());
                    FirebaseUtils.logEvent(context, "REVIEWV2_REPORT_SENT", bundle);
                    dialog.dismiss();
                }
                else if(contentEditText.getText().length() > 500)
                {
                    Utility.toastMakeSuccess(context, context.getResources().getString(R.string.feedback_tip5));
                }
                else
                {
                    Utility.toastMakeError(context, context.getResources().getString(R.string.feedback_tip3));
                }
            }
        });
    }



    /**
     * Expands from height 0 to the given pixel height, making the view visible first so the growth
     * is seen.
     */
    public static void animOpen(final View view, int height) {
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = createDropAnim(view, 0, height);
        animator.start();
    }

    public static void animClose(final View view) {
        // Collapses from the current laid-out height to 0, then sets GONE at the end. The height
        // stays 0, so a later animOpen needs the target height passed in.
        int originHeight = view.getHeight();
        ValueAnimator animator = createDropAnim(view, originHeight, 0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    /**
     * The animator is returned unstarted, so callers can add listeners first, as animClose does.
     * Each frame writes the animated value into layoutParams.height, so the view must already have
     * layout params.
     */
    public static ValueAnimator createDropAnim(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * If an ad is loaded, a loading dialog shows for 1000 ms, then onAdsBefore runs, and 10 ms
     * later showAds and onAdsAfter run. If no ad is loaded, both callbacks run at once in the same
     * order. Either way a non-null callback receives both calls.
     */
    public static void showFullAdsAndNav(final Context context,
                final IOnAdsBeforeCallback onAdsBeforeCallback){

        if(MobileAdsService.getInstance().isLoaded()){
            //show loading dialog
            ProgressUtils.sharedInstance(context).showLoadingDialog(null, true);

            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one, normally the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //hide loading dialog
                    ProgressUtils.sharedInstance(context).hideLoadingDialog();
                    if(onAdsBeforeCallback != null)
                        onAdsBeforeCallback.onAdsBefore();

                    //show ads
                    Handler handler1 = new Handler();
                    // Posting the ad 10 ms later returns control to the looper first, so messages
                    // queued by onAdsBefore are handled before showAds.
                    handler1.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // onAdsAfter is called as soon as showAds returns.
                            MobileAdsService.getInstance().showAds("free_offer");
                            //callback
                            if(onAdsBeforeCallback != null)
                                onAdsBeforeCallback.onAdsAfter();
                        }
                    },10);
                }
            }, 1000);
        }else{
            if(onAdsBeforeCallback != null) {
                onAdsBeforeCallback.onAdsBefore();
                onAdsBeforeCallback.onAdsAfter();
            }
        }
    }

    public static void showNavLingola(Context context){
        new DialogNavLingola(context).showDialogView();
    }

    /**
     * Callback pair for showFullAdsAndNav, always invoked in the order onAdsBefore then
     * onAdsAfter.
     */
    public interface IOnAdsBeforeCallback{
        void onAdsBefore();
        void onAdsAfter();
    }



}
