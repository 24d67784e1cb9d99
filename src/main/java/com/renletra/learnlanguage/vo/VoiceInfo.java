/*
 * Holds three strings set once by the constructor. Only the voice name has a getter, and there are
 * no setters.
 */
package com.renletra.learnlanguage.vo;

/**
 * A speech voice: language tag, voice name and gender.
 */
public class VoiceInfo {
    private String lang;
    private String voiceName;
    private String gender;

    public VoiceInfo(String lang, String voiceName, String gender) {
        this.lang = lang;
        this.voiceName = voiceName;
        this.gender = gender;
    }

    public String getVoiceName() {
        return voiceName;
    }
}
