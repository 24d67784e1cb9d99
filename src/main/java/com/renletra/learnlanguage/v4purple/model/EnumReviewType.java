/*
 * Review sources: a single category or one of the review exercise modes.
 */
package com.renletra.learnlanguage.v4purple.model;

public enum EnumReviewType {
    RT_CATEGORY,
    RT_REVIEW_QUICK,
    RT_REVIEW_VOICE_EXERCISE,
    RT_REVIEW_SELF_TEST,
    RT_REVIEW_HEARING_EXECRISE,
    RT_REVIEW_QUICK_SPELL,
    RT_REVIEW_ALL_SPELL,
}
