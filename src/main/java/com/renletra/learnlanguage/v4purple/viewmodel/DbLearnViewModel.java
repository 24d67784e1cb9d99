/*
 * Runs local SQLite queries for the learning screens: word lists per category, example sentences,
 * category grouping with colours, and per-language experience counters in the WordsExperience
 * table. Column names are built at run time from GlobalSetting.szStudyLangCode plus a suffix such
 * as "_review_sum_exp", so the current study language decides which counters are read and written.
 * All SQL is assembled with String.format and run through the inherited helpers, so failures
 * surface as 0, "" or empty lists. readBigCategorys reads categories from the category table and
 * falls back to the bundled "categories_encrypt" asset when that table yields nothing.
 */
package com.renletra.learnlanguage.v4purple.viewmodel;

import android.content.Context;
import android.content.res.AssetManager;

import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.model.BigCategoryModel;
import com.renletra.learnlanguage.v4purple.model.EnumExperienceType;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DbLearnViewModel extends BaseDbViewModel{
    static DbLearnViewModel instance = null;

    /**
     * Created on first use and reused; the object holds no state of its own.
     */
    public static DbLearnViewModel sharedInstance(){
        if (instance == null) {
            synchronized (DBService.class){
                instance = new DbLearnViewModel();
            }
        }
        return instance;
    }

    //获取首次复习用的固定单词
    public ArrayList<Word> arrayWordsForFirstReview(){
        return findAll("select * from word where category='mostused' and en in ('Hello','Sorry','Thank you','Goodbye')", Word.class);
    }

    /**
     * Alphabet words get an empty list. Otherwise the mode-0 list from getSentenceListByWord is
     * used; if it has three or more entries it is returned unchanged, even when longer than three.
     * With fewer, sentences from the mode-1 list whose English text contains the word as a whole
     * token are appended, skipping ones already present, and the result is trimmed to three.
     */
    public List<Sentence> querySentences(Word word, String szstudy_lang_code){
        List<Sentence> arrayKeySentences = null;
        if( MyApplication.ALPHABET.equals(word.category) ){//字母不需要显示例句
            arrayKeySentences = new ArrayList<>();
        }else {
            arrayKeySentences = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), szstudy_lang_code, 0);
            if (arrayKeySentences.size() < 3) {
                //查询是否有包含该词的其他例句
                HashMap<String, Sentence> hashFindSentence = new HashMap<>();
                for (Sentence sentence : arrayKeySentences) {
                    hashFindSentence.put(sentence.sentenceId + "", sentence);
                }
                List<Sentence> arrayAll = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), szstudy_lang_code, 1);
                if( arrayAll.size() > 0 ) {
                    String keyword = word.getWord("en").toLowerCase();
                    //全局查找
                    if (keyword.endsWith(".") | keyword.endsWith("!")) {
                        keyword = keyword.substring(0,keyword.length()-1);//去除最后一个标点符号
                    }
                    // The word must be preceded by the start, whitespace, a comma or a quote, and
                    // followed by whitespace, punctuation, a quote or the end; case is ignored. So
                    // "hello" matches "Hello, Tom." but not "Othello", and Pattern.quote keeps
                    // characters inside the word literal.
                    String szregex = "(^|\\s+|,|'|\")" + Pattern.quote(keyword) + "(\\s+|,|\\.|!|\\?|'|\"|$)";
                    Pattern pattern = Pattern.compile(szregex,Pattern.CASE_INSENSITIVE);
                    for (Sentence sentence : arrayAll) {
                        if (hashFindSentence.get(sentence.sentenceId + "") == null) {
                            Matcher matcher = pattern.matcher(sentence.en);
                            if( matcher.find() ){
                                arrayKeySentences.add(sentence);
                            }
                        }
                    }
                    if (arrayKeySentences.size() > 3) {
                        // subList returns a view backed by the list built above, holding its first
                        // three entries.
                        arrayKeySentences = arrayKeySentences.subList(0, 3);
                    }
                }
            }
        }
        return arrayKeySentences;
    }

    //除了当前单词外的其他三个单词
    public ArrayList<Word> randomOther3Words(String szcategory,String szword){
        String sql = String.format("select * from word where category='%s' and %s <> '%s' order by random() limit 3",
                 szcategory,GlobalSetting.szStudyLangCode,replaceSingleQuote(szword));
        ArrayList<Word> list = findAll(sql,Word.class);
        return list;
    }

    //分配单词背景色
    public void setWordItemBackgroundColor(Context context,List<Word> arrayWords){
        String[] arrayColors = context.getResources().getStringArray(R.array.arrayItemColors);
        for(int i=0;i<arrayWords.size();i++){
            arrayWords.get(i).backgroundColorHex = arrayColors[i%arrayColors.length];
        }
    }

    //从Json中读取 分类+大分类
    private ArrayList<Category> readBigCategorysFromJson(Context context){
        ArrayList<Category>  allCategorys = new ArrayList<>();

        StringBuilder builder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    assetManager.open("categories_encrypt")));
            String line;
            //一次读入一行数据
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }

            JSONArray jsonArray = new JSONArray(builder.toString());
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jobject = jsonArray.optJSONObject(i);
                Category category = new Category();
                category.bigCategoryName = jobject.optString("bigCategoryName");
                category.categoryName = jobject.optString("categoryName");
                category.isLocked = jobject.optInt("isLocked");
                allCategorys.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return allCategorys;
    }

    //获取所有的大分类 和大分类下的分类
    public ArrayList<BigCategoryModel> readBigCategorys(Context context){
        ArrayList<BigCategoryModel> arrayBigCategorys = new ArrayList<BigCategoryModel>();

        //从数据库中获取
        ArrayList<Category>  allCategorys = findAll("select * from category", Category.class);
        // The asset is consulted whenever the table yields no rows, which also covers a failed
        // query.
        if( allCategorys.size() == 0 ){//从json文件中获取
            ArrayList<Category>  allCategorys2 = readBigCategorysFromJson(context);
            allCategorys.addAll(allCategorys2);
        }

        for(Category category : allCategorys){
            boolean isFind = false;
            for(BigCategoryModel bcategoryModel : arrayBigCategorys){
                if( category.bigCategoryName.equals(bcategoryModel.bigCategoryName) ){
                    isFind = true;
                    bcategoryModel.arrayCategorys.add(category);
                    break;
                }
            }
            if( !isFind ){
                BigCategoryModel bmodel = new BigCategoryModel();
                bmodel.bigCategoryName = category.bigCategoryName;
                bmodel.arrayCategorys = new ArrayList<>();
                bmodel.arrayCategorys.add(category);
                arrayBigCategorys.add(bmodel);
            }
        }

        //分配颜色
        int i=0;
        String[] arrayColors = context.getResources().getStringArray(R.array.arrayItemColors);
        // Colours follow each group's position, so the first group always gets arrayItemColors[0];
        // backgroundColorIndex keeps that index alongside the hex value.
        for(BigCategoryModel bmodel : arrayBigCategorys){
            bmodel.backgroundColorIndex = i%arrayColors.length;
            bmodel.backgroundColorHex = arrayColors[i%arrayColors.length];
            i++;
        }

        return arrayBigCategorys;
    }

    //获取所有的分类
    public ArrayList<Category> allCategorys(){
        return findAll( String.format("select * from category"), Category.class);
    }

    //判断单词所属分类
    public String getBigCategoryNameByCategory(String szcategory){
        ArrayList<Category> arrayCategorys = allCategorys();
        for(Category category : arrayCategorys ){
            if( szcategory.equalsIgnoreCase(category.categoryName) ){
                return category.bigCategoryName;
            }
        }
        return "";
    }

    //获取分类对象
    public Category getCategory(String szcategoryName){
        ArrayList<Category> arrayCategorys = allCategorys();
        for(Category category : arrayCategorys ){
            if( szcategoryName.equalsIgnoreCase(category.categoryName) ){
                return category;
            }
        }
        return null;
    }

    //某分类下单词总数
    public int wordsCountByCategory(String categoryName){
        String szlangExp = GlobalSetting.szStudyLangCode;
        return queryIntValue(String.format("select count(*) from word where category='%s' and %s is not null and %s <> '(null)' ", categoryName
                ,szlangExp,szlangExp));
    }

    //获取分类名称下的单词列表
    public ArrayList<Word> allWordsByCategoryName(String szcategoryname){
        return findAll( String.format("select * from Word where category ='%s'",szcategoryname),Word.class);
    }

    //1.所有学习过的单词数
    public int learnedWordsCount(){
        //字母 不需要学习
        return queryIntValue(String.format( "select count(*) from WordsExperience A left join Word B on A.wordId = B.wordId where B.category<>'alphabet' and %s_review_sum_exp > 0",
                GlobalSetting.szStudyLangCode ));
    }

    //查询多个分类下的单词总数
    public int queryCategorysWordsCount(String strcategoryName){
        String szlangExp = GlobalSetting.szStudyLangCode;
        return queryIntValue(String.format("select count(*) from Word where category in (%s) and %s != '(null)' ", strcategoryName,szlangExp));
    }

    // 2.经验值大于50的单词数=经验值高的
    public int learnedWordsExpBig50Count(){
        //字母 不需要学习
        return queryIntValue(String.format( "select count(*) from WordsExperience A left join Word B on A.wordId = B.wordId where B.category<>'alphabet' and %s_review_sum_exp > 50",
                GlobalSetting.szStudyLangCode ));
    }

    //总经验值
    public int sumExperience(){
        //字母 不需要学习
        return queryIntValue(String.format("select sum(%s_review_sum_exp) from WordsExperience A left join Word B on A.wordId = B.wordId where B.category<>'alphabet'",
                GlobalSetting.szStudyLangCode));
    }

    /**
     * Maps each experience type to its column suffix, with EXP_LISTEN mapped to
     * "_review_learning_exp"; a type not listed in the switch leaves the suffix empty.
     */
    private String getFieldsByExpType(EnumExperienceType expType){
        String szfields = "";
        switch(expType){
            case EXP_DEFAULT:
                szfields = "_review_default_exp";
                break;
            case EXP_VOICE:
                szfields = "_review_voice_exp";
                break;
            case EXP_LISTEN:
                szfields = "_review_learning_exp";
                break;
        }
        return szfields;
    }
    //3.更新一个单词的经验
    public void updateExperience(Word word,int nexp ,EnumExperienceType expType) {
        String sql;
        String szlangExp = GlobalSetting.szStudyLangCode + getFieldsByExpType(expType);
        String szlangSumExp = GlobalSetting.szStudyLangCode +  "_review_sum_exp";
        String szlangTime = GlobalSetting.szStudyLangCode +  "_review_time";
        int numm = queryIntValue( "select count(*) from WordsExperience where wordId=" + word.wordId);
        if( numm > 0 ){
            sql = String.format("update WordsExperience set %s = %s+%d,%s=%s+%d where wordId=%d",szlangExp,szlangExp
                                ,nexp,szlangSumExp,szlangSumExp,nexp, word.wordId);
        }else {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String szdate = df.format(new Date());
            sql = String.format("insert into WordsExperience(wordId,%s,%s,%s) values(%d,'%s',%d,%d)",szlangTime,szlangSumExp,szlangExp,
                                word.wordId,szdate,nexp,nexp);
        }
        execNonQuery(sql);
    }

    //某个分类下经验值最低的4个单词
    public ArrayList<Word> arrayCategoryLearnedWords4(String szcategoryname){
        return findAll(String.format("select A.* from Word A left join WordsExperience B on A.wordId=B.wordId where A.category='%s' order by B.%s ASC limit 0,4",
                        szcategoryname,GlobalSetting.szStudyLangCode + "_review_sum_exp"), Word.class);
    }

    //4.复习学过的单词，最多20个
    public ArrayList<Word> arrayReviewLearnedWords(EnumExperienceType expType){
        return findAll(String.format("select * from Word A,WordsExperience B where A.wordId=B.wordId and A.category<>'alphabet' and B.%s>0 order by B.%s ASC limit 0,20",
                GlobalSetting.szStudyLangCode + "_review_sum_exp",GlobalSetting.szStudyLangCode + getFieldsByExpType(expType)), Word.class);
    }

    //5.已学习过的单词
    public ArrayList<Word> arrayLearnedWords(){
        return findAll(String.format("select A.* from Word A,WordsExperience B where A.wordId=B.wordId and A.category<>'alphabet' and B.%s > 0",
                GlobalSetting.szStudyLangCode + "_review_sum_exp"), Word.class);
    }

    //6.Favorite
    public ArrayList<Word> arrayFavorWords(){
        return findAll(String.format("select B.* from favorite A left join word B on A.wordId=B.wordId where A.wordId>0"), Word.class);
    }

    //7.某类经验值大于20的单词数
    public int newReviewExperienceBig20Count(EnumExperienceType expType){
        return queryIntValue(String.format("select count(*) from WordsExperience A left join Word B on A.wordId = B.wordId where B.category<>'alphabet' and %s>20",
                GlobalSetting.szStudyLangCode + getFieldsByExpType(expType) ));
    }

    //8.某个分类下已经学习单词数
    public int learnWordsByCategory(String strcategory){
        return queryIntValue(String.format("select count(*) from WordsExperience A,Word B where A.wordId=B.wordId and A.%s_review_sum_exp > 0 and B.category='%s'",
                GlobalSetting.szStudyLangCode,strcategory ));
    }

    //9.大分类下学习了的分类数
    public int learnCategoryByBigCategory(BigCategoryModel bcategory){
        String strCategoryNames = "";
        for(Category c : bcategory.arrayCategorys){
            strCategoryNames += "'" + c.categoryName + "',";
        }
        strCategoryNames = strCategoryNames.substring(0,strCategoryNames.length()-1);

        return queryIntValue(String.format("select count(distinct(category)) from WordsExperience A left join Word B on A.wordId=B.wordId where A.%s_review_sum_exp > 0 and B.category in (%s)",
                GlobalSetting.szStudyLangCode,strCategoryNames ));
    }

    //10.某个单词的经验值(复习的)
    public int wordsExperience(Word word){
        return queryIntValue(String.format( "select %s_review_sum_exp from WordsExperience where wordId="+word.wordId,
                GlobalSetting.szStudyLangCode ));
    }

}
