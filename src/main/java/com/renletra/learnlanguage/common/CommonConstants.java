/*
 * Holds shared application settings as static members: package-name keys for each language app,
 * maps from those keys to ad identifiers by placement, learning limits, runtime flags, and
 * per-category sort and colour tables. Each map is filled by a static block placed right after its
 * declaration. Java runs static initializers in textual order, so each map exists before its block
 * writes to it. Most fields are public and non-final, so any caller can reassign them or change
 * map contents, and every other reader sees the change for the rest of the process.
 */
package com.renletra.learnlanguage.common;

import com.renletra.learnlanguage.vo.AuthInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The class is final and holds only static members, so none of its values depend on an instance.
 */
public final class CommonConstants {
    /**
     * APP_DEFAULT and the five language package names below are the keys of every ad map, and
     * HashMap lookups match them case-sensitively. A lookup with any other string returns null.
     */
    public static final String APP_DEFAULT = "com.renletra.learnlanguage";
    public static final String APP_ENGLISH = "com.renletra.learnlanguage.learnenglish";
    public static final String APP_FRENCH = "com.renletra.learnlanguage.learnfrench";
    public static final String APP_SPANISH = "com.renletra.learnlanguage.learnspanish";
    public static final String APP_GERMAN = "com.renletra.learnlanguage.learngerman";
    public static final String APP_KOREAN = "com.renletra.learnlanguage.learnkorean";
    /**
     * 36,000,000 is exactly 60 times TIME_FREEUSE (600,000).
     */
    public static final long TIME_INTERVAL = 36000000L;

    public static final long TIME_FREEUSE = 600000L;

    /**
     * Starts at 15 but is not final, so a reassignment anywhere changes the limit for every later
     * reader.
     */
    public static int WORD_LEARN_LIMIT = 15;

    /**
     * Like WORD_LEARN_LIMIT, this is mutable shared state and starts at 10.
     */
    public static int ALPHABET_LEARN_LIMIT = 10;

    /**
     * Both flags start false, and any code may flip them. The new value persists for the whole
     * process until something resets it.
     */
    public static boolean isEncrypted = false;
    public static boolean isAnswering = false;

    /**
     * Stays null until some caller assigns it, so readers have to handle the null case before
     * dereferencing it.
     */
    public static AuthInfo authInfo = null;

    /**
     * Starts at 1 and, being non-final, can be changed by any caller.
     */
    public static int REVIEW_ROUND = 1;

    /**
     * These test IDs stand apart from the per-app maps below, and no map lookup returns them.
     */
    public static final String TEST_REWARD_AD_ID = "ca-app-pub-3940256099942544/5224354917";
    public static final String TEST_BANNER_AD_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String TEST_AD_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String TEST_ORIGIN_AD_ID = "";

    /**
     * Holds all six package constants, so a lookup returns null only for a package name outside
     * that set.
     */
    public static Map<String, String> appIdMap = new HashMap<>();
    public static final String APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String ENGLISH_APP_ID = "YOUR_ENGLISH_ADMOB_APP_ID";
    public static final String SPANISH_APP_ID = "YOUR_SPANISH_ADMOB_APP_ID";
    public static final String FRENCH_APP_ID = "YOUR_FRENCH_ADMOB_APP_ID";
    public static final String GERMAN_APP_ID = "YOUR_GERMAN_ADMOB_APP_ID";
    public static final String KOREAN_APP_ID = "YOUR_KOREAN_ADMOB_APP_ID";
    static {
        // This block must stay below the appIdMap declaration, because the map is only created by
        // its field initializer and static initialization runs top to bottom.
        appIdMap.put(APP_DEFAULT, APP_ID);
        appIdMap.put(APP_ENGLISH, ENGLISH_APP_ID);
        appIdMap.put(APP_SPANISH, SPANISH_APP_ID);
        appIdMap.put(APP_FRENCH, FRENCH_APP_ID);
        appIdMap.put(APP_GERMAN, GERMAN_APP_ID);
        appIdMap.put(APP_KOREAN, KOREAN_APP_ID);
    }

    /**
     * Uses the same six keys as appIdMap, each pointing at the matching high-tier unit ID.
     */
    public static Map<String, String> highAdIdMap = new HashMap<>();
    public static final String HIGH_AD_ID = "YOUR_HIGH_AD_UNIT_ID";
    public static final String ENGLISH_HIGH_AD_ID = "YOUR_ENGLISH_HIGH_AD_UNIT_ID";
    public static final String SPANISH_HIGH_AD_ID = "YOUR_SPANISH_HIGH_AD_UNIT_ID";
    public static final String FRENCH_HIGH_AD_ID = "YOUR_FRENCH_HIGH_AD_UNIT_ID";
    public static final String GERMAN_HIGH_AD_ID = "YOUR_GERMAN_HIGH_AD_UNIT_ID";
    public static final String KOREAN_HIGH_AD_ID = "YOUR_KOREAN_HIGH_AD_UNIT_ID";
    static {
        highAdIdMap.put(APP_DEFAULT, HIGH_AD_ID);
        highAdIdMap.put(APP_ENGLISH, ENGLISH_HIGH_AD_ID);
        highAdIdMap.put(APP_SPANISH, SPANISH_HIGH_AD_ID);
        highAdIdMap.put(APP_FRENCH, FRENCH_HIGH_AD_ID);
        highAdIdMap.put(APP_GERMAN, GERMAN_HIGH_AD_ID);
        highAdIdMap.put(APP_KOREAN, KOREAN_HIGH_AD_ID);
    }

    /**
     * Has the same six keys, mapped to the default-tier unit IDs.
     */
    public static Map<String, String> defaultAdIdMap = new HashMap<>();
    public static final String DEFAULT_AD_ID = "YOUR_DEFAULT_AD_UNIT_ID";
    public static final String ENGLISH_DEFAULT_AD_ID = "YOUR_ENGLISH_DEFAULT_AD_UNIT_ID";
    public static final String SPANISH_DEFAULT_AD_ID = "YOUR_SPANISH_DEFAULT_AD_UNIT_ID";
    public static final String FRENCH_DEFAULT_AD_ID = "YOUR_FRENCH_DEFAULT_AD_UNIT_ID";
    public static final String GERMAN_DEFAULT_AD_ID = "YOUR_GERMAN_DEFAULT_AD_UNIT_ID";
    public static final String KOREAN_DEFAULT_AD_ID = "YOUR_KOREAN_DEFAULT_AD_UNIT_ID";
    static {
        defaultAdIdMap.put(APP_DEFAULT, DEFAULT_AD_ID);
        defaultAdIdMap.put(APP_ENGLISH, ENGLISH_DEFAULT_AD_ID);
        defaultAdIdMap.put(APP_SPANISH, SPANISH_DEFAULT_AD_ID);
        defaultAdIdMap.put(APP_FRENCH, FRENCH_DEFAULT_AD_ID);
        defaultAdIdMap.put(APP_GERMAN, GERMAN_DEFAULT_AD_ID);
        defaultAdIdMap.put(APP_KOREAN, KOREAN_DEFAULT_AD_ID);
    }

    /**
     * Has the same six keys, mapped to the plain banner unit IDs.
     */
    public static Map<String, String> bannerAdIdMap = new HashMap<>();
    public static final String BANNER_AD_ID = "YOUR_BANNER_AD_UNIT_ID";
    public static final String ENGLISH_BANNER_AD_ID = "YOUR_ENGLISH_BANNER_AD_UNIT_ID";
    public static final String SPANISH_BANNER_AD_ID = "YOUR_SPANISH_BANNER_AD_UNIT_ID";
    public static final String FRENCH_BANNER_AD_ID = "YOUR_FRENCH_BANNER_AD_UNIT_ID";
    public static final String GERMAN_BANNER_AD_ID = "YOUR_GERMAN_BANNER_AD_UNIT_ID";
    public static final String KOREAN_BANNER_AD_ID = "YOUR_KOREAN_BANNER_AD_UNIT_ID";
    static {
        bannerAdIdMap.put(APP_DEFAULT, BANNER_AD_ID);
        bannerAdIdMap.put(APP_ENGLISH, ENGLISH_BANNER_AD_ID);
        bannerAdIdMap.put(APP_SPANISH, SPANISH_BANNER_AD_ID);
        bannerAdIdMap.put(APP_FRENCH, FRENCH_BANNER_AD_ID);
        bannerAdIdMap.put(APP_GERMAN, GERMAN_BANNER_AD_ID);
        bannerAdIdMap.put(APP_KOREAN, KOREAN_BANNER_AD_ID);
    }

    /**
     * Has the same six keys. For APP_DEFAULT it returns Hight_BANNER_AD_ID.
     */
    public static Map<String, String> highBannerAdIdMap = new HashMap<>();
    public static final String Old_Hight_BANNER_AD_ID = "YOUR_OLD_HIGH_BANNER_AD_UNIT_ID";
    public static final String Hight_BANNER_AD_ID = "YOUR_HIGH_BANNER_AD_UNIT_ID";
    public static final String ENGLISH_Hight_BANNER_AD_ID = "YOUR_ENGLISH_BANNER_AD_UNIT_ID";
    public static final String SPANISH_Hight_BANNER_AD_ID = "YOUR_SPANISH_BANNER_AD_UNIT_ID";
    public static final String FRENCH_Hight_BANNER_AD_ID = "YOUR_FRENCH_BANNER_AD_UNIT_ID";
    public static final String GERMAN_Hight_BANNER_AD_ID = "YOUR_GERMAN_BANNER_AD_UNIT_ID";
    public static final String KOREAN_Hight_BANNER_AD_ID = "YOUR_KOREAN_BANNER_AD_UNIT_ID";
    static {
        highBannerAdIdMap.put(APP_DEFAULT, Hight_BANNER_AD_ID);
        highBannerAdIdMap.put(APP_ENGLISH, ENGLISH_Hight_BANNER_AD_ID);
        highBannerAdIdMap.put(APP_SPANISH, SPANISH_Hight_BANNER_AD_ID);
        highBannerAdIdMap.put(APP_FRENCH, FRENCH_Hight_BANNER_AD_ID);
        highBannerAdIdMap.put(APP_GERMAN, GERMAN_Hight_BANNER_AD_ID);
        highBannerAdIdMap.put(APP_KOREAN, KOREAN_Hight_BANNER_AD_ID);
    }

    /**
     * Unlike the earlier maps, this map and the three after it hold only the APP_DEFAULT key.
     * Looking any of them up with a language package such as APP_FRENCH therefore yields null.
     */
    public static Map<String, String> originAdIdMap = new HashMap<>();
    public static final String ORIGIN_AD_ID = "YOUR_ORIGIN_AD_UNIT_ID";
    static {
        originAdIdMap.put(APP_DEFAULT, ORIGIN_AD_ID);
    }

    public static Map<String, String> rewardAdIdMap = new HashMap<>();
    public static final String REWARD_AD_ID = "YOUR_REWARD_AD_UNIT_ID";
    static {
        rewardAdIdMap.put(APP_DEFAULT, REWARD_AD_ID);
    }

    public static Map<String, String> topAdIdMap = new HashMap<>();
    public static final String TOP_AD_ID = "YOUR_TOP_AD_UNIT_ID";
    static {
        topAdIdMap.put(APP_DEFAULT, TOP_AD_ID);
    }

    public static Map<String, String> topBannerAdIdMap = new HashMap<>();
    public static final String TOP_BANNER_AD_ID = "YOUR_TOP_BANNER_AD_UNIT_ID";
    static {
        topBannerAdIdMap.put(APP_DEFAULT, TOP_BANNER_AD_ID);
    }

    /**
     * Keys are capitalised group names, each mapped to an array of 1s and 2s whose length varies
     * by group (Basic has 11 entries, Sentences has 2). Lookup is case-sensitive, so "basic" would
     * not match. The arrays are mutable and shared, so writing into one changes it for every
     * reader.
     */
    public static Map<String, int[]> categorySortMap = new HashMap<>();
    static {
        // For example, element 0 of the "Basic" array is 1 and element 3 is 2. Valid indexes run
        // from 0 to 10, and index 11 throws ArrayIndexOutOfBoundsException.
        categorySortMap.put("Basic", new int[]{1, 1, 1, 2, 2, 1, 2, 2, 1, 2, 1});
        categorySortMap.put("Sentences", new int[]{2, 2});
        categorySortMap.put("Verb", new int[]{1, 2});
        categorySortMap.put("Adjective", new int[]{1, 2});
        categorySortMap.put("Travel", new int[]{1, 2, 2, 1});
        categorySortMap.put("Food", new int[]{2, 2});
        categorySortMap.put("Natureworld", new int[]{1, 2, 2, 1, 1, 2, 1});
        categorySortMap.put("Citylife", new int[]{2, 2});
        categorySortMap.put("Physicalmental", new int[]{1, 2, 2, 1});
        categorySortMap.put("Entertainment", new int[]{1, 2, 2, 1});
        categorySortMap.put("Schoolife", new int[]{2, 2, 2, 2});
        categorySortMap.put("Housecomm", new int[]{2, 1, 2, 1});
        categorySortMap.put("Ecosoc", new int[]{1, 2, 2, 1});
    }

    /**
     * Keys are lowercase category names, separate from the capitalised keys of categorySortMap
     * ("food" here, "Food" there). Each value is a number from 1 to 6, and several categories
     * share a number; mostused, time and pronouns all map to 1. Unboxing the result of get for an
     * unknown key into an int throws NullPointerException.
     */
    public static Map<String, Integer> categoryColorMap = new HashMap<>();
    static {
        // The block has 78 distinct keys. Putting a key that already exists would silently replace
        // its earlier value.
        categoryColorMap.put("alphabet", 5);
        categoryColorMap.put("mostused", 1);
        categoryColorMap.put("colors", 2);
        categoryColorMap.put("numbers", 3);
        categoryColorMap.put("time", 1);
        categoryColorMap.put("food", 4);
        categoryColorMap.put("fruits", 6);
        categoryColorMap.put("countries", 5);
        categoryColorMap.put("questions", 4);
        categoryColorMap.put("pronouns", 1);
        categoryColorMap.put("adjectives", 2);
        categoryColorMap.put("verbs", 6);
        categoryColorMap.put("family", 4);
        categoryColorMap.put("face", 3);
        categoryColorMap.put("body", 1);
        categoryColorMap.put("animals", 1);
        categoryColorMap.put("prepositions", 3);
        categoryColorMap.put("auxiliary", 5);
        categoryColorMap.put("adverb", 2);
        categoryColorMap.put("conjunctions", 6);
        categoryColorMap.put("physicalverb", 5);
        categoryColorMap.put("mentalverb", 3);
        categoryColorMap.put("otherverb", 1);
        categoryColorMap.put("adjthings", 2);
        categoryColorMap.put("adjpeople", 3);
        categoryColorMap.put("otheradj", 1);
        categoryColorMap.put("directions", 3);
        categoryColorMap.put("travel", 2);
        categoryColorMap.put("shopping", 5);
        categoryColorMap.put("restaurant", 6);
        categoryColorMap.put("airport", 4);
        categoryColorMap.put("transportation", 1);
        categoryColorMap.put("taste", 3);
        categoryColorMap.put("vegetables", 2);
        categoryColorMap.put("snacks", 4);
        categoryColorMap.put("condiments", 6);
        categoryColorMap.put("weather", 4);
        categoryColorMap.put("nature", 2);
        categoryColorMap.put("geography", 1);
        categoryColorMap.put("plants", 4);
        categoryColorMap.put("universe", 6);
        categoryColorMap.put("oceans", 2);
        categoryColorMap.put("wildanimals", 4);
        categoryColorMap.put("birds", 3);
        categoryColorMap.put("insects", 1);
        categoryColorMap.put("marineanimals", 2);
        categoryColorMap.put("city", 4);
        categoryColorMap.put("business", 1);
        categoryColorMap.put("occupations", 3);
        categoryColorMap.put("festivals", 6);
        categoryColorMap.put("limbs", 2);
        categoryColorMap.put("health", 1);
        categoryColorMap.put("life", 3);
        categoryColorMap.put("measurement", 4);
        categoryColorMap.put("materials", 2);
        categoryColorMap.put("shapes", 3);
        categoryColorMap.put("hobby", 4);
        categoryColorMap.put("digital", 6);
        categoryColorMap.put("sports", 4);
        categoryColorMap.put("music", 1);
        categoryColorMap.put("football", 3);
        categoryColorMap.put("constellation", 2);
        categoryColorMap.put("childlike", 4);
        categoryColorMap.put("fantasy", 1);
        categoryColorMap.put("school", 2);
        categoryColorMap.put("subjects", 3);
        categoryColorMap.put("stationery", 5);
        categoryColorMap.put("literature", 6);
        categoryColorMap.put("house", 3);
        categoryColorMap.put("clothes", 1);
        categoryColorMap.put("belongings", 4);
        categoryColorMap.put("personalcare", 2);
        categoryColorMap.put("houseitems", 1);
        categoryColorMap.put("eappliances", 6);
        categoryColorMap.put("economy", 4);
        categoryColorMap.put("society", 3);
        categoryColorMap.put("crime", 1);
        categoryColorMap.put("military", 2);
    }
}
