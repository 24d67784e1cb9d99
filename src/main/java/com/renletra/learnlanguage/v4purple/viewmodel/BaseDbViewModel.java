/*
 * Wraps the shared DBService.db handle with helpers that run raw SQL strings, read the first
 * column of the first row as an int or string, or map each result row onto a new object by
 * matching column names to its public fields. Database errors are logged and swallowed, so callers
 * get null, 0, "" or an empty list instead of an exception. The helpers that open a cursor close
 * it before returning; execQuery alone hands its cursor to the caller, who must close it.
 */
package com.renletra.learnlanguage.v4purple.viewmodel;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.renletra.learnlanguage.service.DBService;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class BaseDbViewModel {
    static final String TAG = "BaseDbViewModel";
    //返回查询结果
    public Cursor execQuery(String sql){
        Cursor cursor = null;
        try{
            cursor = DBService.db.execQuery(sql);
        }catch( Exception ex){
            Log.e(TAG,"执行SQL出错:" + sql);
            ex.printStackTrace();
        }
        return cursor;
    }

    public void execNonQuery(String sql){
        try{
            DBService.db.execNonQuery(sql);
        }catch( Exception ex){
            Log.e(TAG,"执行SQL出错:" + sql);
            ex.printStackTrace();
        }
    }

    /**
     * Gives 0 both when no row comes back and when the query fails; a "select count(*)" query
     * always returns one row, so there 0 can also be a real count.
     */
    public int queryIntValue(String sql){
        Cursor cursor = execQuery(sql);
        int numm = 0;
        if( cursor != null ){
            if( cursor.moveToNext() ) {
                numm = cursor.getInt(0);
            }
            cursor.close();
        }
        return numm;
    }

    /**
     * Gives "" when there is no row or the query failed.
     */
    public String queryStringValue(String sql){
        String szresult = "";
        Cursor cursor = execQuery(sql);
        if( cursor != null ){
            if( cursor.moveToNext() ) {
                szresult = cursor.getString(0);
            }
            cursor.close();
        }
        return szresult;
    }

    //按列名把查询结果填充到对象的公有字段
    public <T> ArrayList<T> findAll(String sql, Class objClass) {
        ArrayList<T> arraylist = new ArrayList<T>();
        Cursor cursor = null;
        cursor = execQuery(sql);
        if( cursor != null ) {
            while (cursor.moveToNext()) {
                try{
                    // A failure while creating the object or reading this row skips only this row;
                    // the loop continues with the next one.
                    T obj = (T) objClass.newInstance();
                    Field[] fields = objClass.getFields();
                    for (Field field : fields) {
                        int ncol_name = cursor.getColumnIndex(field.getName());
                        if (ncol_name != -1) {
                            int ntype = cursor.getType(ncol_name);
                            Object objvalue = null;
                            // Only INTEGER, FLOAT and STRING columns are read; NULL and BLOB
                            // columns leave objvalue null, which set() then writes into the field.
                            if (ntype == Cursor.FIELD_TYPE_INTEGER) {
                                objvalue = cursor.getInt(ncol_name);
                            } else if (ntype == Cursor.FIELD_TYPE_FLOAT) {
                                objvalue = cursor.getFloat(ncol_name);
                            } else if (ntype == Cursor.FIELD_TYPE_NULL) {
                                //空值保持null
                            } else if (ntype == Cursor.FIELD_TYPE_STRING) {
                                objvalue = cursor.getString(ncol_name);
                            }
                            // A type mismatch, such as an INTEGER column going into a String field
                            // or null into a primitive field, is logged and that field keeps its
                            // default, but the row is still added.
                            try {
                                field.set(obj, objvalue);
                            } catch (Exception ex) {
                                Log.i("Error", field.getName() + "value:" + objvalue);
                                ex.printStackTrace();
                            }
                        }
                    }
                    arraylist.add(obj);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            cursor.close();
        }
        return arraylist;
    }

    /**
     * Doubles every single quote so the text can sit inside a '...' SQL literal, e.g. "Don't"
     * becomes "Don''t"; null or empty input gives "".
     */
    public String replaceSingleQuote(String szlike){
        if( TextUtils.isEmpty(szlike)) return "";
        return szlike.replace("'", "''");
    }
}
