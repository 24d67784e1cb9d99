/*
 * Holds one review entry in the review table, linking a word id, category and language code to
 * review times, scores, a waiting time, a mode string and a show flag. wordEn has no @Column, so
 * it is not stored.
 */
package com.renletra.learnlanguage.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "review")
public class Review {

    @Column(name = "reviewId", isId = true)
    public int reviewId;
    @Column(name = "categoryName")
    public String categoryName;
    @Column(name = "languageCode")
    public String languageCode;
    @Column(name = "wordId")
    public int wordId;
    public String wordEn;
    @Column(name = "reviewTime")
    public long reviewTime;
    @Column(name = "nextReviewTime")
    public long nextReviewTime;
    @Column(name = "score")
    public int score;
    @Column(name = "desScore")
    public int desScore;//下降的分数 调整时间时往回多少天
    @Column(name = "reviewWaitingTime")
    public long reviewWaitingTime;
    @Column(name = "reviewModel")
    public String reviewModel;
    @Column(name = "isShow")
    public int isShow;
}
