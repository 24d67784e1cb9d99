/*
 * Holds one phrase row of the sentence table, with a text column and a matching _spell column per
 * language code, plus en_words. getSentence and getSentenceSpell choose the column by reflection,
 * so a language code works only if a public field of exactly that name exists. key has no @Column
 * and is not stored.
 */
package com.renletra.learnlanguage.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "sentence")
public class Sentence {

    @Column(name = "sentenceId", isId = true)
    public int sentenceId;
    public String key;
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
    @Column(name = "it_spell")
    public String it_spell;
    @Column(name = "pt_spell")
    public String pt_spell;
    @Column(name = "en_words")
    public String en_words;

    @Column(name = "nl")
    public String nl;
    @Column(name = "nl_spell")
    public String nl_spell;
    @Column(name = "th")
    public String th;
    @Column(name = "th_spell")
    public String th_spell;
    @Column(name = "tr")
    public String tr;
    @Column(name = "tr_spell")
    public String tr_spell;
    @Column(name = "vi")
    public String vi;
    @Column(name = "vi_spell")
    public String vi_spell;
    @Column(name = "pl")
    public String pl;
    @Column(name = "pl_spell")
    public String pl_spell;

    /**
     * getField finds the public field named exactly by the code, so "fr" reads fr. An unknown code
     * throws NoSuchFieldException, a null code throws NullPointerException, and an int field such
     * as "sentenceId" fails the String cast. All three are swallowed and return null, so null can
     * also mean the column itself was null.
     */
    public String getSentence(String studyLanguage) {
        try {
            return (String) this.getClass().getField(studyLanguage).get(this);
        } catch (Exception exception) {
        }
        return null;
    }

    /**
     * Appends "_spell" before the lookup, so "jp" reads jp_spell. A null code becomes
     * "null_spell", which matches no field, so it yields null like any other failure.
     */
    public String getSentenceSpell(String studyLanguage) {
        try {
            return (String) this.getClass().getField(studyLanguage + "_spell").get(this);
        } catch (Exception exception) {
        }
        return null;
    }
}
