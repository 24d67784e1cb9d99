/*
 * Holds the fixed list of selectable languages as code and description pairs, plus static lookups
 * keyed by those short codes. The lookups are a mapping to upper-case codes and two yes/no feature
 * tests. The constructor leaves isChecked false for callers to set.
 */
package com.renletra.learnlanguage.v4purple.model;

import java.util.ArrayList;

public class LanguageModel {
    public String languageCode;
    public String languageDesc;
    public boolean isChecked;

    public LanguageModel(String code, String desc) {
        languageCode = code;
        languageDesc = desc;
    }

    /**
     * Builds a new list on each call, in fixed order. With bIgnoreVi true, Vietnamese is left out,
     * giving 16 entries instead of 17, so every entry after Thai moves up one index.
     */
    public static ArrayList<LanguageModel> arrayLanguages(boolean bIgnoreVi) {
        ArrayList<LanguageModel> arrayRet = new ArrayList<LanguageModel>();
        arrayRet.add(new LanguageModel("en", "English"));
        arrayRet.add(new LanguageModel("es", "Spanish"));
        arrayRet.add(new LanguageModel("fr", "French"));
        arrayRet.add(new LanguageModel("de", "German"));
        arrayRet.add(new LanguageModel("jp", "Japanese"));
        arrayRet.add(new LanguageModel("ch", "Chinese"));
        arrayRet.add(new LanguageModel("kr", "Korean"));
        arrayRet.add(new LanguageModel("it", "Italian"));
        arrayRet.add(new LanguageModel("pt", "Portuguese"));
        arrayRet.add(new LanguageModel("ru", "Russian"));
        arrayRet.add(new LanguageModel("ar", "Arabic"));
        arrayRet.add(new LanguageModel("th", "Thai"));

        if (!bIgnoreVi) {
            arrayRet.add(new LanguageModel("vi", "Vietnamese"));
        }
        arrayRet.add(new LanguageModel("nl", "Dutch"));
        arrayRet.add(new LanguageModel("tr", "Turkish"));
        arrayRet.add(new LanguageModel("pl", "Polish"));
        arrayRet.add(new LanguageModel("ind", "Hindi"));
        return arrayRet;
    }

    /**
     * Only jp and ind are renamed before upper-casing: jp gives JA, ind gives HI, and en gives EN.
     * A null code passes both equals checks and then throws NullPointerException at toUpperCase.
     */
    public static String languageCodeToFirebaseCode(String languageCode) {
        if ("jp".equals(languageCode)) {
            languageCode = "ja";
        } else if ("ind".equals(languageCode)) {
            languageCode = "HI";
        }
        return languageCode.toUpperCase();
    }

    /**
     * True only for fr, es, it and pt; any other code, including null, gives false.
     */
    public static boolean spellIsMaleOrFemale(String languageCode) {
        if ("fr".equals(languageCode) || "es".equals(languageCode) || "it".equals(languageCode) || "pt".equals(languageCode)) {
            return true;
        }
        return false;
    }

    /**
     * True only for jp, kr, ru and ar; null gives false.
     */
    public static boolean hasAlphabet(String languageCode) {
        return "jp".equals(languageCode) || "kr".equals(languageCode) || "ru".equals(languageCode) || "ar".equals(languageCode);
    }
}
