/*
 * Keeps a key-value store in the systemparams table and runs SQL on DBService.db with optional ?
 * bind arguments. Each entry of paramArray is bound from its toString(), in order, so values are
 * bound as text. updateSystemParam writes entries, updating an existing row or inserting a new
 * one, and getParamValue reads them back, with boolean and int variants built on it; booleans are
 * stored as "yes" or "no". DbException is logged and swallowed, so failures show up as null
 * cursors, -1 or null results.
 */
package com.renletra.learnlanguage.v4purple.viewmodel;

import android.database.Cursor;

import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

public class DbViewModel {
    //广告相关类型
    public static String PN_ADS_LEVEL_BANNERAD = "LEVEL_BANNERAD";
    public static String PN_ADS_LEVEL_FULLAD = "LEVEL_FULLAD";
    public static String PV_ADS_TYPE_USER_POOR = "USER_POOR";
    public static String PV_ADS_TYPE_USER_RICH = "USER_RICH";

    /**
     * Lowercase, unlike the "Yes"/"No" in BaseViewModel; getBooleanParamValue compares
     * case-sensitively, so only "yes" reads as true.
     */
    public static String PV_NO = "no";
    public static String PV_YES = "yes";

    static DbViewModel _this = null;
    /**
     * Created on first call and reused afterwards.
     */
    public static DbViewModel sharedInstance() {
        if (_this == null) {
            _this = new DbViewModel();
        }
        return _this;
    }

    /**
     * With a non-null paramArray, each element's toString() is bound to the matching ? in order,
     * and a null element throws NullPointerException, which is not caught here; with a null array
     * the SQL runs as is. Returns null after a DbException.
     */
    public Cursor getQueryCursor(String sql,Object[] paramArray){
        Cursor cursor = null;
        try {
            if( paramArray != null ) {
                SqlInfo sqlinfo = new SqlInfo();
                sqlinfo.setSql(sql);
                for (int i = 0; i < paramArray.length; i++) {
                    KeyValue keyValue = new KeyValue(paramArray[i].toString(), paramArray[i].toString());
                    sqlinfo.addBindArg(keyValue);
                }
                cursor = DBService.db.execQuery(sqlinfo);
            }else{
                cursor =DBService.db.execQuery(sql);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns -1 when there is no row or the query failed, whereas BaseDbViewModel.queryIntValue
     * returns 0; a count(*) query therefore gives -1 only on failure.
     */
    public int getSingleIntValue(String sql,Object[] paramArray){
        int numm = -1;
        Cursor cursor = getQueryCursor(sql,paramArray);
        if( cursor != null ){
            if( cursor.moveToNext() ){
                numm = cursor.getInt(0);
            }
            cursor.close();
        }
        return numm;
    }

    /**
     * Same as the bound version but without arguments; -1 means no row or failure.
     */
    public int getSingleIntValue(String sql){
        int numm = -1;
        Cursor cursor = getQueryCursor(sql,null);
        if( cursor != null ){
            if( cursor.moveToNext() ){
                numm = cursor.getInt(0);
            }
            cursor.close();
        }
        return numm;
    }

    /**
     * Returns null both when there is no row and when the query failed.
     */
    public String getSingleStringValue(String sql,Object[] paramArray){
        String result = null;
        Cursor cursor = getQueryCursor(sql,paramArray);
        if( cursor != null ){
            if( cursor.moveToNext() ){
                result = cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

    public String getSingleStringValue(String sql){
        String result = null;
        Cursor cursor = getQueryCursor(sql,null);
        if( cursor != null ){
            if( cursor.moveToNext() ){
                result = cursor.getString(0);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * The boxed Double lets null mark "no row or failure" apart from a stored 0.
     */
    public Double getSingleDoubleValue(String sql,Object[] paramArray){
        Double dvalue = null;
        Cursor cursor = getQueryCursor(sql,paramArray);
        if( cursor != null ){
            if( cursor.moveToNext() ){
                dvalue = cursor.getDouble(0);
            }
            cursor.close();
        }
        return dvalue;
    }

    /**
     * Same as getSingleDoubleValue without bind arguments.
     */
    public Double getSimgleDoubleValue(String sql){
        Double dvalue = null;
        Cursor cursor = getQueryCursor(sql,null);
        if( cursor != null ){
            if( cursor.moveToNext() ){
                dvalue = cursor.getDouble(0);
            }
            cursor.close();
        }
        return dvalue;
    }

    /**
     * Uses the same binding rules as getQueryCursor; failures are only logged, so the caller
     * cannot tell whether the write happened.
     */
    public void execNonQuery(String sql,Object[] paramArray){
        try {
            if( paramArray != null ) {
                SqlInfo sqlinfo = new SqlInfo();
                sqlinfo.setSql(sql);
                for (int i = 0; i < paramArray.length; i++) {
                    KeyValue keyValue = new KeyValue(paramArray[i].toString(), paramArray[i].toString());
                    sqlinfo.addBindArg(keyValue);
                }
                DBService.db.execNonQuery(sqlinfo);
            }else{
                DBService.db.execNonQuery(sql);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //更新系统参数
    public void updateSystemParam(String paramName,String paramValue){
        String sql;
        Object[] params;
        if( getSingleIntValue("select count(*) from systemparams where paramName=?",new Object[]{paramName}) > 0 ){
            params = new Object[]{paramValue,paramName};
            sql = "update systemparams set paramValue=? where paramName=?";
        }else{
            params = new Object[]{paramName,paramValue};
            sql = "insert into systemparams(paramName,paramValue) values(?,?)";
        }
        execNonQuery(sql, params);
    }

    //更新-BOOL系统参数
    public void updateSystemParam(String paramName, boolean paramValue){
        String arg;
        if( paramValue ){
            arg = PV_YES;
        }else{
            arg = PV_NO;
        }
        updateSystemParam(paramName,arg);
    }

    //获取系统参数
    public String getParamValue(String paramName){

        String paramValue = getSingleStringValue("select paramValue from systemparams where paramName=?",new Object[]{paramName});
        if( paramValue == null ) paramValue = "";
        if( "null".equals(paramValue) ){
            paramValue = "";
        }
        return paramValue;
    }

    /**
     * True only for exactly "yes"; a missing parameter reads as false.
     */
    public boolean getBooleanParamValue(String paramName){
        boolean result = false;
        String paramValue = getParamValue(paramName);
        if( PV_YES.equals(paramValue) ) result = true;
        return result;
    }

    /**
     * An empty or missing value is passed to Utility.getSafeInt32 like any other text; its parse
     * rules decide the result.
     */
    public int getIntParamValue(String paramName){
        int numm = 0;
        String paramValue = getParamValue(paramName);
        numm = Utility.getSafeInt32(paramValue);
        return numm;
    }
}
