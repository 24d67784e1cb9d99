/*
 * Process-wide settings held in public static fields that any class reads or writes directly; for
 * example, the category list checks isVip and szStudyLangCode from here.
 */
package com.renletra.learnlanguage.v4purple;

import com.renletra.learnlanguage.v4purple.model.UserInfoModel;
import com.renletra.learnlanguage.vo.Category;

import java.util.ArrayList;

public class GlobalSetting {
    public static ArrayList<Category> arrayAllCategorys;
    public static boolean isFirstLearn;
    public static boolean isVip;
    public static boolean hasEnterHome;
    //SelfLanguage code learnLanguage code
    public static String szSelfLangCode;
    public static String szStudyLangCode;
    public static UserInfoModel userInfo;
    public static int tabSelectedIndex;
}
