/*
 * Maps each app language code to a fixed text-to-speech voice description made of a language tag,
 * a voice name and a gender. getName scans the constants in declaration order and returns the
 * matching VoiceInfo. The public setters change the shared enum constants, so any change is seen
 * by every later lookup in the process.
 */
package com.renletra.learnlanguage.vo;

public enum PollyVoiceEnum {
    EN(new VoiceInfo("en - US", "Salli", "Female"), "en"),
    ES(new VoiceInfo("es - MX", "Lucia", "Female"), "es"),
    FR(new VoiceInfo("fr - FR", "Celine", "Female"), "fr"),
    DE(new VoiceInfo("de - DE", "Marlene", "Female"), "de"),
    JP(new VoiceInfo("ja - JP", "Mizuki", "Female"), "jp"),
    CH(new VoiceInfo("cmn - CN", "Zhiyu", "Female"), "ch"),
    IT(new VoiceInfo("it - IT", "Bianca", "Female"), "it"),
    KR(new VoiceInfo("ko - KR", "Seoyeon", "Female"), "kr"),
    PT(new VoiceInfo("pt - BR", "Ines", "Female"), "pt"),
    RU(new VoiceInfo("ru - RU", "Tatyana", "Female"), "ru"),
    AR(new VoiceInfo("arb", "Zeina", "Female"), "ar"),
    NL(new VoiceInfo("nl-NL", "Lotte", "Female"), "nl"),
    TR(new VoiceInfo("tr-TR", "Filiz", "Female"), "tr"),
    PL(new VoiceInfo("pl-PL", "Ewa", "Female"), "pl"),
    IND(new VoiceInfo("hi-IN", "Aditi", "Female"), "ind");

    private VoiceInfo voiceInfo;
    private String index;

    /**
     * Linear scan over all fifteen constants; e.g. getName("jp") returns JP's VoiceInfo with voice
     * "Mizuki". A code not listed, such as "th", or a null code returns null, because every index
     * set by the constructor is non-null and equals(null) is false.
     */
    public static VoiceInfo getName(String index) {
        for (PollyVoiceEnum c : PollyVoiceEnum.values()) {
            if (c.getIndex().equals(index)) {
                return c.voiceInfo;
            }
        }
        return null;
    }

    // 构造器默认也只能是private, 从而保证构造函数只能在内部使用
    private PollyVoiceEnum(VoiceInfo voiceInfo, String index) {
        this.voiceInfo = voiceInfo;
        this.index = index;
    }

    public VoiceInfo getVoiceInfo() {
        return voiceInfo;
    }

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
