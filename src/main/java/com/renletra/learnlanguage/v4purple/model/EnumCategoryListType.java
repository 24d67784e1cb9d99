/*
 * The three kinds of category word list: all words, learned words and favorites.
 */
package com.renletra.learnlanguage.v4purple.model;

public enum EnumCategoryListType {
    CATEGORY_WORDS_LIST,
    CATEGORY_LEARNED_WORDS,
    CATEGORY_FAVOR_LIST,
}
