/*
 * Mutable bean with no logic. Every field is package-private with a matching getter and setter,
 * and nothing is validated. The list passed to setTestSelection is stored by reference, so later
 * changes to that list show through getTestSelection.
 */
package com.renletra.learnlanguage.v4purple.model;

import java.util.List;

/**
 * One local A/B test: its type, its name, the label of the current choice and the labels of all
 * choices.
 */
public class ABTestEntity {
    /**
     * Numeric kind of the test, kept apart from the choice label held in testType.
     */
    int type;
    String testName;
    String testType;
    List<String> testSelection;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getTestType() {
        return testType;
    }

    public void setTestType(String testType) {
        this.testType = testType;
    }

    public List<String> getTestSelection() {
        return testSelection;
    }

    public void setTestSelection(List<String> testSelection) {
        this.testSelection = testSelection;
    }
}
