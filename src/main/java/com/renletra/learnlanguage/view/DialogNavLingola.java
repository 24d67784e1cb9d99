/*
 * Popup dialog that suggests installing another app: it inflates its layout, widens the window to
 * 80% of the screen, logs a display event, and wires a download button that closes the dialog,
 * logs a tap event and opens the app's store listing, plus a text link that only closes it.
 */
package com.renletra.learnlanguage.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;

public class DialogNavLingola extends BaseDialogView
{
    public DialogNavLingola(Context ctx)
    {
        super(ctx);
    }

    @Override
    public View getView()
    {
        return LayoutInflater.from(mCtx).inflate(R.layout.dialog_nav_lingola,null);
    }

    @Override
    public void showDialogView()
    {
        super.showDialogView();

        FirebaseUtils.logEvent(mCtx, "A20_POPUP_LINGOLA_DISPLAY");

        Window win = mDlg.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        DisplayMetrics displayMetrics = mCtx.getResources().getDisplayMetrics();
        // Width is 80% of the screen width in pixels, truncated: 1080 px gives 864.
        params.width = (int) (displayMetrics.widthPixels * 0.8f);

        win.setAttributes(params);

        Button btn_freedownload = mView.findViewById(R.id.btn_freedownload);
        btn_freedownload.setOnClickListener((v)->
        {
            dismiss();
            FirebaseUtils.logEvent(mCtx, "A20_POPUP_LINGOLA_TAP_DOWNLOAD");
            openMyAppLink("com.lingola.learnlanguage&referrer=utm_source%3Dgoogle%26utm_medium%3Dlingoking_popup%26anid%3Dadmob", "");
        });

        TextView tv_not_now = mView.findViewById(R.id.tv_not_now);
        tv_not_now.setOnClickListener((v)->{
            dismiss();
        });

    }

    /**
     * Tries the market: scheme first; if no activity handles it, falls back to the https store
     * page, and any failure there is swallowed so a tap never throws. The id and reference are
     * appended to the query as given, unencoded.
     */
    private void openMyAppLink(String appid, String reference)
    {
        try {
            mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+appid+reference)));
        } catch (ActivityNotFoundException anfe) {
            try
            {
                mCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appid+reference)));
            }
            catch (Exception e)
            {

            }
        }
    }

}
