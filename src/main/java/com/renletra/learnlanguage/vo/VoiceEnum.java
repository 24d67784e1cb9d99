/*
 * A second code-to-voice table with the same lookup and setter design as the other voice enum, but
 * a different voice set covering eleven codes. nl, tr, pl, ind, th and vi have no constant here,
 * so getName returns null for them.
 */
package com.renletra.learnlanguage.vo;

public enum VoiceEnum {
    EN(new VoiceInfo("en-US", "en-US-Wavenet-C", "FEMALE"), "en"),
    ES(new VoiceInfo("es-ES", "es-ES-Standard-A", "FEMALE"), "es"),
    FR(new VoiceInfo("fr-FR", "fr-FR-Wavenet-A", "FEMALE"), "fr"),
    DE(new VoiceInfo("de-DE", "de-DE-Wavenet-A", "FEMALE"), "de"),
    JP(new VoiceInfo("ja-JP", "ja-JP-Wavenet-A", "FEMALE"), "jp"),
    CH(new VoiceInfo("", "", ""), "ch"),
    IT(new VoiceInfo("it-IT", "it-IT-Wavenet-A", "FEMALE"), "it"),
    KR(new VoiceInfo("ko-KR", "ko-KR-Wavenet-A", "FEMALE"), "kr"),
    PT(new VoiceInfo("pt-BR", "pt-BR-Standard-A", "FEMALE"), "pt"),
    RU(new VoiceInfo("", "", ""), "ru"),
    AR(new VoiceInfo("", "", ""), "ar");


    private VoiceInfo voiceInfo;
    private String index;

    /**
     * Returns the VoiceInfo of the first constant whose index equals the code; e.g. "kr" gives the
     * ko-KR entry. A null code returns null because equals(null) is false for every stored index.
     */
    public static VoiceInfo getName(String index) {
        for (VoiceEnum c : VoiceEnum.values()) {
            if (c.getIndex().equals(index)) {
                return c.voiceInfo;
            }
        }
        return null;
    }

    // 构造器默认也只能是private, 从而保证构造函数只能在内部使用
    private VoiceEnum(VoiceInfo voiceInfo, String index) {
        this.voiceInfo = voiceInfo;
        this.index = index;
    }

    public VoiceInfo getVoiceInfo() {
        return voiceInfo;
    }

    /**
     * Setters mutate the shared constant, so the change is visible to every later getName call in
     * the process.
     */
    public void setVoiceInfo(VoiceInfo voiceInfo) {
        this.voiceInfo = voiceInfo;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

}
