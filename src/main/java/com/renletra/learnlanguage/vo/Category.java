/*
 * Holds one category row of the category table, keyed by categoryId. The last four fields have no
 * @Column, so they exist only on the object and are never read from or written to the table.
 */
package com.renletra.learnlanguage.vo;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "category")
public class Category implements Serializable {

    @Column(name = "categoryId", isId = true)
    public int categoryId;
    @Column(name = "categoryName")
    public String categoryName;
    @Column(name = "sort")
    public int sort;
    @Column(name = "isLocked")
    public int isLocked;
    @Column(name = "bigCategoryName")
    public String bigCategoryName;
    public String displayBigCategoryName;
    public int ischecked;
    public int total;
    public int reviewTotalScore;
}
