/*
 * Kinds of word experience: unknown, default, listen and voice.
 */
package com.renletra.learnlanguage.v4purple.model;

public enum EnumExperienceType {
    EXP_UNKNOWN,
    EXP_DEFAULT,
    EXP_LISTEN,
    EXP_VOICE,
}
