/*
 * Serializable data holder for one big category: its name plus a two-level list of category
 * entries, each with a name and an int lock flag, exposed through plain getters and setters.
 */
package com.renletra.learnlanguage.v4purple.viewmodel;

import java.io.Serializable;
import java.util.List;

public class HomePlanAEntity implements Serializable
{
    String bigCategoryName;

    public String getBigCategoryName() {
        return bigCategoryName;
    }

    public void setBigCategoryName(String bigCategoryName) {
        this.bigCategoryName = bigCategoryName;
    }

    List<List<CategoryEntity>> category;

    public List<List<CategoryEntity>> getCategory() {
        return category;
    }

    public void setCategory(List<List<CategoryEntity>> category) {
        this.category = category;
    }

    /**
     * Static nested class, so an entry serializes on its own without carrying a reference to an
     * enclosing HomePlanAEntity.
     */
    public static class CategoryEntity implements Serializable
    {
        String categoryName;
        int isLocked;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public int getIsLocked() {
            return isLocked;
        }

        public void setIsLocked(int isLocked) {
            this.isLocked = isLocked;
        }
    }
}
