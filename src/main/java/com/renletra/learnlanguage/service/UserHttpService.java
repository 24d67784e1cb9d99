/*
 * Builds form-encoded POST requests for each account action against one base URL and sends them
 * all through post, which turns the raw JSON reply into a ResultData before calling the caller's
 * callback. The actions that act on a signed-in user read the access token from
 * CommonConstants.authInfo, so that field must be set before changePassword or syncFileData is
 * called. The one shared instance holds the Gson that both encodes the learn record and decodes
 * replies. Errors, cancels and the finish signal pass through unchanged.
 */
package com.renletra.learnlanguage.service;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.v4purple.utils.HttpHelper;
import com.renletra.learnlanguage.vo.AuthInfo;
import com.renletra.learnlanguage.vo.LearnRecord;
import com.renletra.learnlanguage.vo.ResultData;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Account server client: register, log in, passwords and learn record sync. Replies are
 * {code, msg, data} and reach the callback as a ResultData on the UI thread.
 */
public class UserHttpService {

    /**
     * Created lazily on the first getInstance call.
     */
    private static UserHttpService instance;
    private Gson gson = new Gson();

    /**
     * The second check inside the class lock stops a thread that waited on the lock from building
     * a second object.
     */
    public static UserHttpService getInstance() {
        if (instance == null) {
            synchronized (UserHttpService.class) {
                if (instance == null) {
                    instance = new UserHttpService();
                }
            }
        }
        return instance;
    }

    /**
     * The account server's base URL, set by the system property "learnlanguage.userServer".
     */
    private String getBaseUrl() {
        // Paths such as "user/token" are appended with no separator, so both the property value
        // and the fallback must end with a slash. The property is read on every request, so a
        // change takes effect on the next call.
        return System.getProperty("learnlanguage.userServer", HttpHelper.getPerfixAdminUrl());
    }

    public void getToken(String account, String password, Callback.CommonCallback<Object> callback) {
        RequestParams params = new RequestParams(getBaseUrl() + "user/token");
        params.addBodyParameter("account", account);
        params.addBodyParameter("password", password);
        // Both the token and the register replies decode their data as AuthInfo.
        post(params, AuthInfo.class, callback);
    }

    public void register(String account, String packageName, String languageCode, String displayLanguage,
                         String password, String platform, Callback.CommonCallback<Object> callback) {
        RequestParams params = new RequestParams(getBaseUrl() + "user/register");
        params.addBodyParameter("account", account);
        params.addBodyParameter("packageName", packageName);
        params.addBodyParameter("languageCode", languageCode);
        params.addBodyParameter("displayLanguage", displayLanguage);
        params.addBodyParameter("password", password);
        params.addBodyParameter("platform", platform);
        post(params, AuthInfo.class, callback);
    }

    public void changePassword(String oldPassword, String newPassword, Callback.CommonCallback<Object> callback) {
        RequestParams params = new RequestParams(getBaseUrl() + "user/changePassword");
        // If CommonConstants.authInfo is null, this throws NullPointerException before any request
        // is sent.
        params.addBodyParameter("accessToken", CommonConstants.authInfo.accessToken);
        params.addBodyParameter("oldPassword", oldPassword);
        params.addBodyParameter("newPassword", newPassword);
        // A null dataClass makes post leave data unset, so the caller gets only code and msg.
        post(params, null, callback);
    }

    public void resetPassword(String account, Callback.CommonCallback<Object> callback) {
        RequestParams params = new RequestParams(getBaseUrl() + "user/resetPassword");
        params.addBodyParameter("account", account);
        // Needs no token, only the account.
        post(params, null, callback);
    }

    public void syncFileData(LearnRecord learnRecord, Callback.CommonCallback<Object> callback) {
        RequestParams params = new RequestParams(getBaseUrl() + "user/syncFileData");
        params.addBodyParameter("accessToken", CommonConstants.authInfo.accessToken);
        // The whole record travels as one JSON string in a single form field, and the reply's data
        // is decoded back into a LearnRecord.
        params.addBodyParameter("learnRecord", gson.toJson(learnRecord));
        post(params, LearnRecord.class, callback);
    }

    /**
     * Posts the form and hands the reply on as a ResultData whose data is read as dataClass.
     */
    private void post(RequestParams params, final Class<?> dataClass, final Callback.CommonCallback<Object> callback) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply must be a JSON object carrying code and msg. If either key is missing,
                // get returns null and the getAs call throws.
                JsonObject json = gson.fromJson(result, JsonObject.class);
                ResultData resultData = new ResultData();
                resultData.code = json.get("code").getAsInt();
                resultData.msg = json.get("msg").getAsString();
                // Data is decoded only when a type is asked for and the key exists; otherwise
                // resultData.data keeps its default. For example, changePassword passes null, so
                // even a reply that has data leaves it unset.
                if (dataClass != null && json.has("data")) {
                    resultData.data = gson.fromJson(json.get("data"), dataClass);
                }
                callback.onSuccess(resultData);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures skip ResultData and reach the caller as they came.
                callback.onError(ex, isOnCallback);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onCancelled(cex);
            }

            @Override
            public void onFinished() {
                callback.onFinished();
            }
        });
    }
}
