/*
 * Singleton view model that asks the admin server whether every word file of a category exists. It
 * registers three parameters under the method name "checkCategoryAllFileIsExist" and posts to the
 * admin URL through the inherited getDataFromService. Only the boolean comes back; ERROR_MSG and
 * the stored response stay on the shared instance for the caller to read.
 */
package com.renletra.learnlanguage.v4purple.viewmodel;

import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.utils.HttpHelper;

/*************
 处理服务器请求
 */
public class DataViewModel extends BaseViewModel{
    static DataViewModel instance = null;

    /**
     * Created on first use and reused afterwards, so ERROR_MSG and the stored response are shared
     * by all callers.
     */
    public static DataViewModel sharedInstance(){
        if (instance == null) {
            synchronized (DBService.class){
                instance = new DataViewModel();
            }
        }
        return instance;
    }

    /**
     * 检查分类下的所有单词子文件是否存在
     */
    public boolean checkCategoryAllFileIsExist(String bigCategoryName, String categoryName, String lang){
        initArrayParams("checkCategoryAllFileIsExist");
        addParams("checkCategoryAllFileIsExist", "bigCategoryName", bigCategoryName);
        addParams("checkCategoryAllFileIsExist", "categoryName", categoryName);
        // The language argument is sent under the parameter name "en".
        addParams("checkCategoryAllFileIsExist", "en", lang);
        String urlstr = HttpHelper.getPerfixAdminUrl() + "app/checkCategoryAllFileIsExist";
        return getDataFromService("checkCategoryAllFileIsExist", urlstr);
    }

}
