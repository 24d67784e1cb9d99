/*
 * Holds one vocabulary row of the word table, with a text column and a _spell column per language
 * code, plus non-persisted fields used during practice. The three static arrays are parallel: one
 * index gives a display name, a code and a "1"/"0" show flag, and each code names a field that
 * getWord can read. getStudyWord and getSelfWord read the shared GlobalSetting codes at call time,
 * so their result follows whichever languages are set there.
 */
package com.renletra.learnlanguage.vo;

import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.model.EnumQuestionType;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "word")
public class Word implements Serializable {

    /**
     * Index-aligned with LANGUAGE_SHORT_NAME and LANGUAGE_IS_SHOW, and each of the three holds 17
     * entries. For example, index 11 is "Thai", code "th", show flag "0". Reordering one array
     * without the others pairs names with the wrong codes.
     */
    public static String[] LANGUAGE_NAME = new String[]{"English", "Spanish", "French",
            "German", "Japanese", "Chinese", "Italian", "Korean", "Portuguese", "Russian",
            "Arabic", "Thai", "Vietnamese", "Dutch", "Turkish", "Polish", "Hindi"};
    public static String[] LANGUAGE_SHORT_NAME = new String[]{"en", "es", "fr",
            "de", "jp", "ch", "it", "kr", "pt", "ru", "ar", "th", "vi", "nl", "tr", "pl", "ind"};
    /**
     * Only indices 11 and 12 (th, vi) hold "0".
     */
    public static String[] LANGUAGE_IS_SHOW = new String[]{"1", "1", "1",
            "1", "1", "1", "1", "1", "1", "1", "1", "0", "0", "1", "1", "1", "1"};

    @Column(name = "wordId", isId = true)
    public int wordId;
    @Column(name = "category")
    public String category;
    @Column(name = "en")
    public String en;
    @Column(name = "es")
    public String es;
    @Column(name = "fr")
    public String fr;
    @Column(name = "de")
    public String de;
    @Column(name = "jp")
    public String jp;
    @Column(name = "ch")
    public String ch;
    @Column(name = "kr")
    public String kr;
    @Column(name = "ru")
    public String ru;
    @Column(name = "ind")
    public String ind;
    @Column(name = "ar")
    public String ar;
    @Column(name = "th")
    public String th;
    @Column(name = "vi")
    public String vi;
    @Column(name = "nl")
    public String nl;
    @Column(name = "tr")
    public String tr;
    @Column(name = "pl")
    public String pl;
    @Column(name = "it")
    public String it;
    @Column(name = "pt")
    public String pt;
    @Column(name = "en_spell")
    public String en_spell;
    @Column(name = "es_spell")
    public String es_spell;
    @Column(name = "fr_spell")
    public String fr_spell;
    @Column(name = "de_spell")
    public String de_spell;
    @Column(name = "jp_spell")
    public String jp_spell;
    @Column(name = "ch_spell")
    public String ch_spell;
    @Column(name = "kr_spell")
    public String kr_spell;
    @Column(name = "ru_spell")
    public String ru_spell;
    @Column(name = "ind_spell")
    public String ind_spell;
    @Column(name = "ar_spell")
    public String ar_spell;
    @Column(name = "th_spell")
    public String th_spell;
    @Column(name = "vi_spell")
    public String vi_spell;
    @Column(name = "nl_spell")
    public String nl_spell;
    @Column(name = "tr_spell")
    public String tr_spell;
    @Column(name = "pl_spell")
    public String pl_spell;
    @Column(name = "it_spell")
    public String it_spell;
    @Column(name = "pt_spell")
    public String pt_spell;

    public int isRemenbered;
    public int round;//随机练习和静默练习时使用-1代表不新建一个学习
    public String wordImagePath;
    public String backgroundColorHex;
    public EnumQuestionType questionType; //随机练习和静默练习时使用
    public String key;
    public int score;

    /**
     * Reads the public field named exactly by the code through reflection and passes its value to
     * Utility.getSafeString; e.g. "de" reads de. An unknown or null code throws inside the try,
     * and null is returned.
     */
    public String getWord(String studyLanguage) {
        try {
            return Utility.getSafeString(this.getClass().getField(studyLanguage).get(this));
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Words in the alphabet category come back unchanged, and all others go through
     * upperFirstLetter. If szStudyLangCode is null, getWord already returns null before that call.
     */
    public String getStudyWord() {
        String word = getWord(GlobalSetting.szStudyLangCode);
        if (MyApplication.ALPHABET.equals(category)) {
            return word;
        }
        return StringUtils.upperFirstLetter(word);
    }

    /**
     * Same as getStudyWord, but keyed on GlobalSetting.szSelfLangCode.
     */
    public String getSelfWord() {
        String word = getWord(GlobalSetting.szSelfLangCode);
        if (MyApplication.ALPHABET.equals(category)) {
            return word;
        }
        return StringUtils.upperFirstLetter(word);
    }

    /**
     * Spell for the current study language, with no capitalisation or alphabet check applied.
     */
    public String getStudyWordSpell() {
        return getWordSpell(GlobalSetting.szStudyLangCode);
    }

    /**
     * Appends "_spell" to the code, so "kr" reads kr_spell. A code with no such field, including a
     * null code that becomes "null_spell", returns null.
     */
    public String getWordSpell(String studyLanguage) {
        try {
            return Utility.getSafeString(this.getClass().getField(studyLanguage + "_spell").get(this));
        } catch (Exception exception) {
        }
        return null;
    }
}
