/*
 * Static helpers for a language-learning app. They cover number rounding, duration and date text,
 * and mapping between the app's short language codes ("ch", "jp", "kr", "ind"…) and ISO codes or
 * English names. They also look up Android resources by name, use a private "word" preferences
 * store, check JSON values and split strings at random. The methods do not call one another,
 * except that subStr draws its cut sizes from getRandomInt. setLocalLanguage changes the JVM
 * default Locale, so getLanguage, getDisplayShortLanguage and isEnglishLanguage report the new
 * language after it runs.
 */
package com.renletra.learnlanguage.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    /**
     * Meant for match, which compiles with CASE_INSENSITIVE, so the lowercase [a-z] classes also
     * accept uppercase domains.
     */
    public static final String EMAIL = "^\\w+([-+.]*\\w+)*@([\\da-z](-[\\da-z])?)+(\\.{1,2}[a-z]+)+$";

    /**
     * Divides as doubles, formats with the DecimalFormat pattern model, then parses the text back,
     * so rounding follows DecimalFormat's default half-even mode. For example, (1, 3, "0.00")
     * gives 0.333… → "0.33" → 0.33. Locale.US keeps '.' as the decimal separator so that
     * parseDouble can read the text.
     */
    public static double getDouble(int value1, int value2, String model) {
        double value = Double.parseDouble(String.valueOf(value1)) / Double.parseDouble(String.valueOf(value2));
        DecimalFormat df = new DecimalFormat(model, new DecimalFormatSymbols(Locale.US));
        return Double.parseDouble(df.format(value));
    }

    /**
     * time is in milliseconds. The cast applies to time before the division, so inputs above
     * Integer.MAX_VALUE milliseconds wrap. The hour field is left out when it is zero: 3,725,000
     * gives "01:02:05", while 65,000 gives "01:05". A non-positive input gives "00:00:00".
     */
    public static String timeFormat(long time) {
        if (time <= 0) return "00:00:00";
        StringBuffer sb = new StringBuffer();
        int hour = (int) time / (1000 * 60 * 60);
        if (hour > 9) {
            sb.append(hour + ":");
        } else if (hour > 0 && hour < 10) {
            sb.append("0" + hour + ":");
        }
        time = time - hour * 1000 * 60 * 60;
        int minute = (int) time / (1000 * 60);
        if (minute > 9) {
            sb.append(minute + ":");
        } else if (minute > 0 && minute < 10) {
            sb.append("0" + minute + ":");
        } else {
            sb.append("00:");
        }
        time = time - minute * 1000 * 60;
        int second = (int) time / 1000;
        if (second > 9) {
            sb.append("" + second);
        } else if (second > 0 && second < 10) {
            sb.append("0" + second);
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    /**
     * Same as timeFormat without an hour field, so minutes can pass 59: 3,725,000 ms gives
     * "62:05". A non-positive input returns an empty string, not "00:00".
     */
    public static String timeFormat2(long time) {
        if (time <= 0) return "";
        StringBuffer sb = new StringBuffer();
        int minute = (int) time / (1000 * 60);
        if (minute > 9) {
            sb.append(minute + ":");
        } else if (minute > 0 && minute < 10) {
            sb.append("0" + minute + ":");
        } else {
            sb.append("00:");
        }
        time = time - minute * 1000 * 60;
        int second = (int) time / 1000;
        if (second > 9) {
            sb.append("" + second);
        } else if (second > 0 && second < 10) {
            sb.append("0" + second);
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    /**
     * time is in seconds here, not milliseconds, and its sign is dropped. For example, 90,061 → 1
     * day, remainder 3,661 → 1 hour, remainder 61 → 1 minute, giving "1 days 1 hours 1 minutes".
     * Leftover seconds are dropped once a larger unit has printed.
     */
    public static String getTotalTime(long time) {
        time = Math.abs(time);
        StringBuffer sb = new StringBuffer();
        int day = (int) (time / (60 * 60 * 24));
        if (day > 0) {
            sb.append(day + " days ");
        }
        time = time - day * 24 * 60 * 60;
        int hour = (int) (time / (60 * 60));
        if (hour > 0) {
            sb.append(hour + " hours ");
        }
        time = time - hour * 60 * 60;
        int minute = (int) (time / 60);
        if (minute > 0) {
            sb.append(minute + " minutes");
        }
        // Reached only when days, hours and minutes are all zero. A positive input of 1–59 seconds
        // is rounded up to "1 minutes", and zero gives "0 minutes".
        if (sb.length() == 0) {
            if (time > 0) {
                sb.append("1 minutes");
            } else {
                sb.append("0 minutes");
            }
        }
        return sb.toString();
    }

    /**
     * Seconds in, no day unit, so hours can grow without limit. For example, 5,400 → "1h 30m", and
     * 30 → "1m" through the fallback below.
     */
    public static String getTotalTime2(long time) {
        time = Math.abs(time);
        StringBuffer sb = new StringBuffer();
        int hour = (int) (time / (60 * 60));
        if (hour > 0) {
            sb.append(hour + "h ");
        }
        time = time - hour * 60 * 60;
        int minute = (int) (time / 60);
        if (minute > 0) {
            sb.append(minute + "m");
        }
        if (sb.length() == 0) {
            if (time > 0) {
                sb.append("1m");
            } else {
                sb.append("0m");
            }
        }
        return sb.toString();
    }

    /**
     * Formats epoch milliseconds with pattern f, English month and day names and the default time
     * zone. A new SimpleDateFormat is built on every call.
     */
    public static String DateFormat(String f, long times) {
        SimpleDateFormat sf = new SimpleDateFormat(f, Locale.ENGLISH);
        Date date = new Date();
        date.setTime(times);
        return sf.format(date);
    }

    /**
     * True only for null or zero length; a string of spaces counts as non-empty.
     */
    public static boolean isEmpty(String str) {
        if (str != null && str.length() > 0) {
            return false;
        }
        return true;
    }

    /**
     * Upper-cases only the first character, and only if it is ASCII 'a'–'z' (97–122); subtracting
     * 32 moves it to 'A'–'Z'. So "apple" becomes "Apple", while "élan" is returned unchanged. Null
     * or empty input returns "".
     */
    public static String char2Big(String word) {
        if (word != null && word.length() > 0) {
            char[] chars = word.toCharArray();
            if ((chars[0] >= 97) && (chars[0] <= 122)) {
                chars[0] = (char) (chars[0] - 32);
            }
            return new String(chars);
        }
        return "";
    }

    /**
     * get local language
     */
    public static String getLanguage() {
        String local = "en";
        // Maps only Chinese, Japanese and Korean to app codes; every other device language falls
        // back to "en".
        String curLanguage = Locale.getDefault().getLanguage();
        if ("zh".equals(curLanguage)) {
            local = "ch";
        } else if ("ja".equals(curLanguage)) {
            local = "jp";
        } else if ("ko".equals(curLanguage)) {
            local = "kr";
        }else{
        	local = "en";
        }
        return local;
    }

    /**
     * get local language
     */
    public static String getDisplayShortLanguage() {
        String local = "en";
        // Hindi is the one language whose app code ("ind") differs in length from its ISO code.
        // These codes are the ones getDisplayLanguage and setLocalLanguage accept.
        String curLanguage = Locale.getDefault().getLanguage();
        if ("zh".equals(curLanguage)) {
            local = "ch";
        } else if ("ja".equals(curLanguage)) {
            local = "jp";
        } else if ("ko".equals(curLanguage)) {
            local = "kr";
        } else if ("es".equals(curLanguage)) {
            local = "es";
        } else if ("fr".equals(curLanguage)) {
            local = "fr";
        } else if ("de".equals(curLanguage)) {
            local = "de";
        } else if ("it".equals(curLanguage)) {
            local = "it";
        } else if ("pt".equals(curLanguage)) {
            local = "pt";
        } else if ("ru".equals(curLanguage)) {
            local = "ru";
        } else if ("ar".equals(curLanguage)) {
            local = "ar";
        } else if ("th".equals(curLanguage)) {
            local = "th";
        } else if ("vi".equals(curLanguage)) {
            local = "vi";
        } else if ("nl".equals(curLanguage)) {
            local = "nl";
        } else if ("tr".equals(curLanguage)) {
            local = "tr";
        } else if ("pl".equals(curLanguage)) {
            local = "pl";
        } else if ("hi".equals(curLanguage)) {
            local = "ind";
        } else{
        	local = "en";
        }
        return local;
    }

    /**
     * get display language
     */
    public static String getDisplayLanguage(String language) {
        String display = "English";
        if ("ch".equals(language)) {
            display = "Chinese";
        } else if ("jp".equals(language)) {
            display = "Japanese";
        } else if ("kr".equals(language)) {
            display = "Korean";
        } else if ("es".equals(language)) {
            display = "Spanish";
        } else if ("fr".equals(language)) {
            display = "French";
        } else if ("de".equals(language)) {
            display = "German";
        } else if ("it".equals(language)) {
            display = "Italian";
        } else if ("pt".equals(language)) {
            display = "Portuguese";
        } else if ("ru".equals(language)) {
            display = "Russian";
        } else if ("ar".equals(language)) {
            display = "Arabic";
        } else if ("th".equals(language)) {
            display = "Thai";
        } else if ("vi".equals(language)) {
            display = "Vietnamese";
        } else if ("nl".equals(language)) {
            display = "Dutch";
        } else if ("tr".equals(language)) {
            display = "Turkish";
        } else if ("pl".equals(language)) {
            display = "Polish";
        } else if ("ind".equals(language)) {
            display = "Hindi";
        }else{
        	display = "English";
        }
        return display;
    }

    public static boolean isEnglishLanguage(){
        String curLanguage = Locale.getDefault().getLanguage();
        // Locale.getLanguage returns only the lowercase language part, so in practice this amounts
        // to testing for "en".
        if(curLanguage.startsWith("en")){
            return true;
        }

        return false;
    }

    /**
     * set local language
     */
    public static void setLocalLanguage(Context context, String short_language) {
        String local = "en";
        if ("ch".equals(short_language)) {
            local = "zh";
        } else if ("jp".equals(short_language)) {
            local = "ja";
        } else if ("kr".equals(short_language)) {
            local = "ko";
        } else if ("es".equals(short_language)) {
            local = "es";
        } else if ("fr".equals(short_language)) {
            local = "fr";
        } else if ("de".equals(short_language)) {
            local = "de";
        } else if ("it".equals(short_language)) {
            local = "it";
        } else if ("pt".equals(short_language)) {
            local = "pt";
        } else if ("ru".equals(short_language)) {
            local = "ru";
        } else if ("ar".equals(short_language)) {
            local = "ar";
        } else if ("th".equals(short_language)) {
            local = "th";
        } else if ("vi".equals(short_language)) {
            local = "vi";
        } else if ("nl".equals(short_language)) {
            local = "nl";
        } else if ("tr".equals(short_language)) {
            local = "tr";
        } else if ("pl".equals(short_language)) {
            local = "pl";
        } else if ("ind".equals(short_language)) {
            local = "hi";
        } else{
        	local = "en";
        }

        Locale locale = new Locale(local);
        // Chinese gets SIMPLIFIED_CHINESE, which adds the CN region, rather than a bare "zh"
        // locale.
        if (local.equals("zh")) {
            locale = Locale.SIMPLIFIED_CHINESE;
        }

        Locale.setDefault(locale);
        // The Configuration returned here is changed in place and then pushed back with
        // updateConfiguration; both steps are needed for the resources to see the change.
        Configuration config = context.getResources().getConfiguration();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= 17) {
            config.setLocale(locale); // API 17及以上
        } else {
            config.locale = locale;
        }
        context.getResources().updateConfiguration(config, dm);
    }

    /**
     * Supports fewer languages than setLocalLanguage: "ru", "ar", "ind" and the others all fall
     * back to "en".
     */
    public static String getTranslateLanguage(String language){

        String language_temp = "en";
        if ("ch".equals(language)) {
            language_temp = "zh";
        }
        else if ("jp".equals(language)) {
            language_temp = "ja";
        }
        else if ("kr".equals(language)) {
            language_temp = "ko";
        }
        else if ("es".equals(language)) {
            language_temp = "es";
        }
        else if ("fr".equals(language)) {
            language_temp = "fr";
        }
        else if ("de".equals(language)) {
            language_temp = "de";
        }
        else if ("it".equals(language)) {
            language_temp = "it";
        }
        else if ("pt".equals(language)) {
            language_temp = "pt";
        }
        else{
            language_temp = "en";
        }
        return language_temp;
    }

    /**
     * 获取string资源
     */
    public static String getRsString(Context context, String name) {
        String string = null;
        try {
            // getIdentifier returns 0 when no string has that name. getString(0) then throws, the
            // catch logs it, and null is returned, so callers must handle null.
            int pictureId = context.getResources().getIdentifier(name, "string", context.getPackageName());
            string = context.getResources().getString(pictureId);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("no string " + name);
        }
        return string;
    }

    /**
     * 获取图片资源
     */
    public static int getRsDrawable(Context context, String name) {
        int pictureId = 0;
        try {
            // Returns 0, which Android never uses as a valid resource ID, when no drawable has
            // that name.
            pictureId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pictureId;
    }

    // 从指定的字符串中，找出指定字符的所有下标
    public static Integer[] getIndices(String s, char c) {

        // Each search restarts one place after the last hit, so all occurrences are found in
        // order. For example, ("banana", 'a') gives [1, 3, 5], and no hit gives an empty array.
        int pos = s.indexOf(c, 0);
        List<Integer> indices = new ArrayList<Integer>();
        while (pos != -1) {
            indices.add(pos);
            pos = s.indexOf(c, pos + 1);
        }
        return indices.toArray(new Integer[0]);
    }

    public static void setSharedPreferences(Context context, String key, String value) {
        // The three preference helpers share the file name "word" and mode 0 (MODE_PRIVATE); they
        // must stay in step to see the same data.
        SharedPreferences preferences = context.getSharedPreferences("word", 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        // commit writes synchronously; its boolean success result is ignored.
        edit.commit();
    }

    public static void removeSharedPreferences(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("word", 0);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(key);
        edit.commit();
    }

    public static String getSharedPreferences(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("word", 0);
        // Returns null when the key was never stored or has been removed.
        String string = preferences.getString(key, null);
        return string;
    }

    public static boolean jsonHasValue(JSONObject obj, String key) {
        try {
            if (obj == null) {
                return false;
            }

            // Treats JSON null (whose getString text is "null"), the literal string "null" and the
            // empty string as having no value. Numbers and booleans pass because getString
            // converts them to text.
            if (obj.has(key) && obj.get(key) != null && !"null".equals(obj.getString(key)) && !"".equals(obj.getString(key))) {
                return true;
            }

            return false;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean match(String pattern, String str){
        Pattern p = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(str);
        // matches requires the whole string to match, unlike find. The pattern is recompiled on
        // every call.
        return m.matches();
    }

    /**
     * Joins with a bare comma and no spaces: ["a","b"] gives "a,b". Null or empty lists give "". A
     * null element is written as "null".
     */
    public static String listToString(List list){
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size()>0) {
            for (int i = 0;i<list.size();i++) {
                if(i<list.size()-1){
                    sb.append(list.get(i)+",");
                }else{
                    sb.append(list.get(i));
                }
            }
        }
        return sb.toString();
    }

    /**
     * Buckets a length into 2–7. For example, 12 falls in 11–15 and returns 4. Lengths 0, 1 and
     * anything above 30 all return 7.
     */
    public static int getGroupLength(int length){
        if(2<=length && length<=5){
            return 2;
        }else if(6<=length && length<=10){
            return 3;
        }else if(11<=length && length<=15){
            return 4;
        }else if(16<=length && length<=20){
            return 5;
        }else if(21<=length && length<=30){
            return 6;
        }else{
            return 7;
        }
    }

    /**
     * Splits str into length consecutive pieces. position..k is the current piece, and k moves
     * forward by getRandomInt steps, capped at the end of str. For example, with length 3 and str
     * "abcdefghij", steps 3 and 4 give k=3 then k=7, yielding ["abc", "defg", "hij"].
     */
    public static List<String> subStr(int length, String str){
        List<String> list = new ArrayList<>();
        int k = 0,position = 0;
        for (int i = 1; i <= length; i++) {
            // The last iteration does not move k, so the final piece always runs from the last cut
            // to the end of str.
            if(i != length){
                int subInt = Math.min(k+getRandomInt(length,str), str.length());
                position = k;
                k = subInt;
            }

            if(length>2){
                if(i==length-1){
                    // If the cuts already reached the end of str, this piece is skipped and the
                    // last iteration adds position..end instead, so the list holds length−1
                    // pieces. Earlier pieces can then be empty strings.
                    if(str.length()>k) {
                        String s = str.substring(position, k);
                        list.add(s);
                    }
                }else if(i==length){
                    if(str.length()>k) {
                        String s = str.substring(k, str.length());
                        list.add(s);
                    }else{
                        String s = str.substring(position, str.length());
                        list.add(s);
                    }
                }else{
                    String s = str.substring(position, k);
                    list.add(s);
                }
            }else{
                if (i == length) {
                    String s = str.substring(k, str.length());
                    list.add(s);
                }else{
                    String s = str.substring(position, k);
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * Returns the step size for one cut, based on the piece count. Length 2 gives
     * 1..str.length()/2, and nextInt throws when str is shorter than 2. Length 3 gives 2–4,
     * lengths 4, 5 and 7 give 3–5, and length 6 gives 4–5. Any other count gives 0, so every cut
     * stays at 0 and only the last piece is non-empty.
     */
    private static int getRandomInt(int length,String str){
        int j = 0;
        if(length==2){
            j = new Random().nextInt(str.length()/2)+1;
        }else if(length==3){
            j = new Random().nextInt(3)+2;
        }else if(length==4){
            j = new Random().nextInt(3)+3;
        }else if(length==5){
            j = new Random().nextInt(3)+3;
        }else if(length==6){
            j = new Random().nextInt(2)+4;
        }else if(length==7){
            j = new Random().nextInt(3)+3;
        }
        return j;
    }
}
