/*
 * Holds one row of the history table, keyed by historyId, pairing a language code with two long
 * time values.
 */
package com.renletra.learnlanguage.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "history")
public class History {

    @Column(name = "historyId", isId = true)
    public int historyId;
    @Column(name = "languageCode")
    public String languageCode;
    @Column(name = "learnDate")
    public long learnDate;
    @Column(name = "learnTime")
    public long learnTime;

}
