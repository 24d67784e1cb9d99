/*
 * Maps wordsexperience rows through xUtils, pairing an experId primary key with a wordId.
 */
package com.renletra.learnlanguage.v4purple.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "wordsexperience")
public class WordsExperience {
    @Column(name = "experId", isId = true)
    public int experId;
    @Column(name = "wordId")
    public int wordId;
}
