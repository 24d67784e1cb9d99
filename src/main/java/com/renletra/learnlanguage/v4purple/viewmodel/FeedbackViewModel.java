/*
 * Collects a user's feedback text and email with device, language-setting and app package details
 * into a "data" parameter group, then sends that group to the feedback endpoint through the base
 * view model and returns the service's reply string. sharedInstance hands out one shared object.
 */
package com.renletra.learnlanguage.v4purple.viewmodel;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.utils.HttpHelper;

public class FeedbackViewModel extends BaseViewModel
{
    static FeedbackViewModel instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls;
     * creation runs inside a lock on the DBService class.
     */
    public static FeedbackViewModel sharedInstance()
    {
        if(instance == null)
        {
            synchronized (DBService.class)
            {
                instance = new FeedbackViewModel();
            }
        }
        return instance;
    }

    public String sendFeedbackInfo(Context ctx, String email, String szBriefDesc)
    {
        // The "data" group is set up before any addParams call fills it, and getDataFromService2
        // later sends this same group by its key.
        initArrayParams("data");
        addParams("data", "userEmail", email);
        addParams("data", "content", szBriefDesc);
        addParams("data", "phone_model", android.os.Build.MODEL);
        addParams("data", "osPlatform", "android");
        addParams("data", "systemVersion", android.os.Build.VERSION.RELEASE);
        addParams("data", "learnLanguageCode", GlobalSetting.szStudyLangCode);
        addParams("data", "nativeLanguageCode", GlobalSetting.szSelfLangCode);

        PackageInfo pi = null;
        PackageManager pm = ctx.getPackageManager();
        try
        {
            // Flag 0 asks only for the basic package record, which is enough for the package name
            // and version code read below.
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        addParams("data", "packageName", pi.packageName);
        addParams("data", "appVersion",pi.versionCode);

        Log.d("feedback", "email: " + email);
        Log.d("feedback", "content: " + szBriefDesc);
        Log.d("feedback", "phone_model: " + android.os.Build.MODEL);
        Log.d("feedback", "osPlatform: android");
        Log.d("feedback", "systemVersion: " + android.os.Build.VERSION.RELEASE);
        Log.d("feedback", "learnLanguageCode: " + GlobalSetting.szStudyLangCode);
        Log.d("feedback", "nativeLanguageCode: " + GlobalSetting.szSelfLangCode);
        Log.d("feedback", "packageName: " + pi.packageName);
        Log.d("feedback", "appVersion: " + pi.versionName);

        // The endpoint is the shared URL prefix from HttpHelper followed by the feedback path.
        String path = HttpHelper.getPerfixUrl() + "feedback/feedback";
        String result = getDataFromService2("data", path);

        Log.d("feedback", "result: " + result);

        return result;
    }
}
