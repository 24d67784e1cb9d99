/*
 * Plain holder for one search hit: its type, display name, id and lock flag.
 */
package com.renletra.learnlanguage.vo;

public class SearchResult {
    public int type;//1 sentence ,2 word
    public String name;
    public int id;
    public int isLocked;
}
