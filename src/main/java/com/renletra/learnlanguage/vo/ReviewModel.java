/*
 * Pairs a Word with two int values, model and result; nothing here is persisted.
 */
package com.renletra.learnlanguage.vo;

public class ReviewModel {

    public Word word;
    public int model;
    public int result;
}
