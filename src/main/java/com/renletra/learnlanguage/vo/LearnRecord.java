/*
 * Holds one row of the learnRecord table, keyed by id: a user id, platform, version code and a
 * text payload in fileData, with the update time kept as a string.
 */
package com.renletra.learnlanguage.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "learnRecord")
public class LearnRecord {

    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "userId")
    public int userId;
    @Column(name = "lastUpdateTime")
    public String lastUpdateTime;
    @Column(name = "platform")
    public String platform;
    @Column(name = "versionCode")
    public int versionCode;
    @Column(name = "fileData")
    public String fileData;
}
