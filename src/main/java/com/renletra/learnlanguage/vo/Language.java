/*
 * Holds one row of the language table. ischecked starts at 0 and, lacking @Column, lives only on
 * the object.
 */
package com.renletra.learnlanguage.vo;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "language")
public class Language {

    @Column(name = "languageId", isId = true)
    public int languageId;
    @Column(name = "languageName")
    public String languageName;
    @Column(name = "languageShortName")
    public String languageShortName;
    public int ischecked=0;
}
