/*
 * Serializable holder for one top-level category: its name, its sub-categories, a checked flag,
 * and a background color given as both an index and a hex string.
 */
package com.renletra.learnlanguage.v4purple.model;

import com.renletra.learnlanguage.vo.Category;

import java.io.Serializable;
import java.util.ArrayList;

public class BigCategoryModel implements Serializable {
    public String bigCategoryName;
    public ArrayList<Category> arrayCategorys;
    public boolean isChecked;
    public int backgroundColorIndex;
    public String backgroundColorHex;
}
