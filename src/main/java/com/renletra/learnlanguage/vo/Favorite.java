/*
 * Records one favourite word in the favorite table, keyed by favoriteId, with its word id,
 * language code, category and time. wordEn has no @Column, so it is not stored.
 */
package com.renletra.learnlanguage.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "favorite")
public class Favorite {

    @Column(name = "favoriteId", isId = true)
    public int favoriteId;
    @Column(name = "wordId")
    public int wordId;
    public String wordEn;
    @Column(name = "languageCode")
    public String languageCode;
    @Column(name = "categoryName")
    public String categoryName;
    @Column(name = "favoriteTime")
    public long favoriteTime;
}
