/*
 * Base for view models that call the server through HttpHelper: a subclass registers a method name
 * and its parameters with initArrayParams and addParams, then calls getDataFromService with the
 * same name and a URL. The response text is decoded by decrypt, parsed as JSON and kept in
 * jresult, where retCode decides success and retMsg fills ERROR_MSG. The getters then read the
 * "retData" member of that stored object. jresult and ERROR_MSG are per-instance state set by the
 * latest request, so results must be read before the next call on the same object.
 */
package com.renletra.learnlanguage.v4purple.viewmodel;

import android.text.TextUtils;
import android.util.Base64;

import com.renletra.learnlanguage.v4purple.utils.HttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseViewModel {

    public static String PV_NO = "No";
    public static final String PV_YES = "Yes";
    public String CL_SETTING = "Setting";

    /**
     * Last response that parsed as JSON; it is not cleared when a later request fails, so the
     * getters may return data from an earlier call.
     */
    private JSONObject jresult;
    /**
     * Reset to a default network message at the start of each request; on success it still holds
     * that message, so callers check the boolean result first.
     */
    public String ERROR_MSG = null; //错误消息

    protected void initArrayParams( String methodName){
        HttpHelper.initArrayParams( methodName);
    }
    protected void initArrayParams( String methodName,String resultOrder){
        HttpHelper.initArrayParams( methodName,resultOrder);
    }

    protected void addParams( String methodName, String paramName, Object value ){
        HttpHelper.addParams(methodName, paramName, value);
    }

    protected <T> void addParamsEntity( String methodName, T entity ){
        HttpHelper.addParamsEntity(methodName, entity);
    }

    //从服务器获取数据
    /*
    输入参数:
      apiname是接口的名称
      urlstr是请求地址
    返回是否成功
     */
    protected boolean getDataFromService(String apiname,final String urlstr){
        boolean success = false;

        ERROR_MSG = "网络似乎有问题";
        try {
            String strdata = HttpHelper.sendPostRequest(apiname,urlstr);
            success = isOK(strdata);
        }catch (Exception ex){
            ex.printStackTrace();
            ERROR_MSG = ex.getMessage();
        }
        return success;
    }

    /**
     * Returns the raw text from sendPostRequest2 without decoding or parsing, and leaves jresult
     * untouched; on an exception the exception message itself is returned, so the string is either
     * response text or error text.
     */
    protected String getDataFromService2(String apiname,final String urlstr){
        String strdata = "";

        ERROR_MSG = "网络似乎有问题";
        try {
            strdata = HttpHelper.sendPostRequest2(apiname,urlstr);
        }catch (Exception ex){
            ex.printStackTrace();
            ERROR_MSG = ex.getMessage();
            strdata = ERROR_MSG;
        }
        return strdata;
    }

    /**
     * Empty input fails without touching ERROR_MSG; an empty decoded result sets "请求失败", and a
     * JSON parse error keeps the parser's message.
     */
    private boolean isOK(String strdata){
        boolean success = false;
        if( TextUtils.isEmpty(strdata)){
            return false;
        }

        String strparsedata = decrypt(strdata);
        if( strparsedata != null && strparsedata.length() > 0 ){
            try {
                //解析strdata 获取 JSON数据
                jresult = new JSONObject(strparsedata);
                // optInt yields 0 when retCode is missing or not numeric, so such responses also
                // land in this branch.
                if( jresult.optInt("retCode") == 0 ) {//处理失败
                    ERROR_MSG = jresult.optString("retMsg");
                }else if( jresult.optInt("retCode") == -1 ){
                    ERROR_MSG = jresult.optString("retMsg");
                }else{
                    success = true;
                }
            }catch (JSONException e) {
                e.printStackTrace();
                ERROR_MSG = e.getMessage();
            }
        }else{
            ERROR_MSG = "请求失败";
        }


        return success;
    }

    //加密
    public static String encrypt(String szorigin){
        return HttpHelper.encrypt(szorigin);
    }

    /**
     * Reverses the server's encoding: each UTF-8 byte is XORed with the fixed value 13, the bytes
     * are Base64-decoded with flags 10, and the result becomes a String in the platform default
     * charset. Any exception, including a null input, gives "".
     */
    public static String decrypt(String szorigin){
        String szvalue="";
        try {
            //从服务器返回的值 先解密
            byte[] bvalue = szorigin.getBytes("utf-8");
            for (int i = 0; i < bvalue.length; i++) {
                int n = bvalue[i] ^ 13;
                bvalue[i] = (byte)n;
            }
            byte[] btUnBase64 = Base64.decode(bvalue,10);
            szvalue = new String(btUnBase64);
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return szvalue;
    }

    /**
     * Returns null when no response is stored or when retData is not a JSON object.
     */
    protected JSONObject getJsonByResultObject(){
        if( jresult != null )
            return jresult.optJSONObject("retData");
        else
            return null;
    }

    /**
     * Returns null when no response is stored or when retData is not a JSON array.
     */
    protected JSONArray getJsonArrayByResultObject(){
        if( jresult != null )
            return jresult.optJSONArray("retData");
        else
            return null;
    }

    protected Object getSingleValueByResult(){
        if( jresult != null )
            return jresult.opt("retData");
        else
            return null;
    }

    /**
     * optDouble gives NaN when retData is missing or not numeric; 0.0 comes back only when no
     * response has been stored.
     */
    protected Object getDoubleValueByResult(){
        if( jresult != null )
            return jresult.optDouble("retData");
        else
            return 0.0;
    }

    /**
     * optString gives "" for a missing retData and the text form of any other value, e.g. 5
     * becomes "5".
     */
    protected String getStringByResultObject(){
        if( jresult != null )
            return jresult.optString("retData");
        else
            return "";
    }

    /**
     * Plain result holder; isSuccess stays false unless the request succeeded.
     */
    public static class SimpleReturn{
        public boolean isSuccess;   //是否成功
        public String szDesc;       //说明
    }
    //获取简单的返回值:是否成功，说明
    protected SimpleReturn getSimpleReturn(String methodname,final String jdataparams) {
        SimpleReturn sreturn = new SimpleReturn();

        boolean success = getDataFromService(methodname,jdataparams);
        if (success) {
            sreturn.isSuccess = true;
            sreturn.szDesc = getStringByResultObject();
        } else if (TextUtils.isEmpty(ERROR_MSG)) {
            sreturn.szDesc = getStringByResultObject();
        } else {
            sreturn.szDesc = ERROR_MSG;
        }
        return sreturn;
    }

}
