/*
 * Plain holder for a text, its source and target language codes, and its translation.
 */
package com.renletra.learnlanguage.vo;

public class Translation {
    public String originalText;
    public String sourceLanguage;
    public String targetLanguage;
    public String translatedText;
}
