/*
 * Wraps one xUtils DbManager over the SQLite file word.db and gives the app a single place to
 * seed, migrate and query word, sentence, category, review, favorite and history rows. The first
 * getInstance call opens the database and registers the schema upgrade steps. asyInitData then
 * runs on a worker thread and compares the version code stored in SharedPreferences with the
 * running build. From that it decides whether initData loads the bundled asset lists fresh or
 * merges them into existing rows. After loading, initData makes sure the user tables exist and
 * adds per-language columns once, tracked by flag rows written by setParamValue and read by
 * getParamValue. The remaining methods either wrap one library call, printing any DbException and
 * returning a default, or run raw SQL whose fixed column order is mapped back into Word, Sentence,
 * Category and sync objects.
 */
package com.renletra.learnlanguage.service;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.model.DbParamsModel;
import com.renletra.learnlanguage.v4purple.model.LanguageModel;
import com.renletra.learnlanguage.v4purple.model.WordsExperience;
import com.renletra.learnlanguage.v4purple.utils.BroadcastSendUtils;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Favorite;
import com.renletra.learnlanguage.vo.History;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.SearchResult;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Lazily created singleton; every instance method goes through the static db handle, so
 * getInstance has to have run before any of them is used.
 */
public class DBService {

    /**
     * Assigned only in initDb. It stays null if the first open throws, because initDb prints the
     * exception and carries on.
     */
    public static DbManager db;
    private static DBService instance;
    private final boolean IS_DEBUG = false;
    /**
     * Schema version passed to xUtils. Raising it makes onUpgrade run with the stored version as
     * oldVersion, so each new schema step needs its own oldVersion < N block below.
     */
    private int DbVersion = 6;

    /**
     * Private so the one instance comes from getInstance; building it is what opens the database.
     */
    private DBService() {
        initDb();
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists. The inner
     * test stops two threads that both saw null from each building an instance and opening the
     * database twice.
     */
    public static DBService getInstance() {
        if (instance == null) {
            synchronized (DBService.class) {
                if (instance == null) {
                    instance = new DBService();
                }
            }
        }
        return instance;
    }

    /**
     * Opens or creates word.db through xUtils with the current version, then attaches the open and
     * upgrade listeners.
     */
    private void initDb() {
        try {
        db = x.getDb(new DbManager.DaoConfig()
                .setDbName("word.db")
                .setDbVersion(DbVersion)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // Write-ahead logging lets readers keep going while the worker thread
                        // started by asyInitData writes, instead of waiting on the database lock.
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                        // The blocks add up: a database at version 1 passes through every block in
                        // turn, while one at version 4 runs only the blocks for 5 and 6. One try
                        // wraps them all, so an exception from any step skips every later step of
                        // this upgrade.
                        try {
                            // Adds the th and vi text columns and the ru, ar, th and vi spelling
                            // columns to both the Word and Sentence tables, keeping the two
                            // tables' language columns matched.
                            if (oldVersion < 2) {
                                db.addColumn(Word.class, "th");
                                db.addColumn(Word.class, "vi");
                                db.addColumn(Word.class, "ru_spell");
                                db.addColumn(Word.class, "ar_spell");
                                db.addColumn(Word.class, "th_spell");
                                db.addColumn(Word.class, "vi_spell");

                                db.addColumn(Sentence.class, "th");
                                db.addColumn(Sentence.class, "vi");
                                db.addColumn(Sentence.class, "ru_spell");
                                db.addColumn(Sentence.class, "ar_spell");
                                db.addColumn(Sentence.class, "th_spell");
                                db.addColumn(Sentence.class, "vi_spell");
                            }
                            // Version 3 adds desScore to review rows; getAllReviewForSync reads it
                            // back at a fixed cursor index.
                            if (oldVersion < 3) {
                                db.addColumn(Review.class, "desScore");
                            }
                            // Version 4 adds the nl, tr, pl and ind text and spelling columns to
                            // both tables. The raw select lists further down name these columns,
                            // so the queries need this step to have run.
                            if (oldVersion < 4) {
                                db.addColumn(Word.class, "nl");
                                db.addColumn(Word.class, "tr");
                                db.addColumn(Word.class, "pl");
                                db.addColumn(Word.class, "ind");
                                db.addColumn(Word.class, "nl_spell");
                                db.addColumn(Word.class, "tr_spell");
                                db.addColumn(Word.class, "pl_spell");
                                db.addColumn(Word.class, "ind_spell");

                                db.addColumn(Sentence.class, "nl");
                                db.addColumn(Sentence.class, "tr");
                                db.addColumn(Sentence.class, "pl");
                                db.addColumn(Sentence.class, "ind");
                                db.addColumn(Sentence.class, "nl_spell");
                                db.addColumn(Sentence.class, "tr_spell");
                                db.addColumn(Sentence.class, "pl_spell");
                                db.addColumn(Sentence.class, "ind_spell");

                            }
                            if (oldVersion < 5) {
                                // Saving one History first lets the library create the table when
                                // it is missing. The delete that follows has no filter, so every
                                // history row is cleared on this step.
                                History history = new History();
                                db.save(history);
                                db.delete(History.class);
                            }
                            if (oldVersion < 6) {
                                // Version 6 adds the category sort order that initData fills in
                                // and the review isShow flag that getReviewWordList2 filters on
                                // for type 2.
                                db.addColumn(Category.class, "sort");
                                db.addColumn(Review.class, "isShow");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Mode 0 is the private mode. commit blocks until the value is written, so the version marker
     * stored from the worker thread is saved before that thread ends.
     */
    public void setSharedPreferences(Application application,String key, String value) {
        SharedPreferences preferences = application.getSharedPreferences("word", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getSharedPreferences(Application application,String key) {
        SharedPreferences preferences = application.getSharedPreferences("word", 0);
        // Returns null when the key was never written; asyInitData relies on that null to tell a
        // first install from an upgrade.
        return preferences.getString(key, null);
    }

    public static String PK_TESTVIP = "IsTestVip";
                    public static String PK_PURCHASED_INFO = "PurchaseInfo";



    /**
     * Runs the asset import at most once per app version. The stored marker holds the version code
     * of the last import: no marker means a fresh install and a full insert, a different code
     * means the merge path, and an equal code does nothing. Example: marker "12" with versionCode
     * 13 calls initData(application, true) and then stores "13".
     */
    public void asyInitData(final Application application) {
        // 获取应用版本号
        final PackageManager packageManager = application.getPackageManager();// 获取packagemanager
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(application.getPackageName(),0);  // 获取当前应用的包信息
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The version code is read on the calling thread and captured by the worker, so the marker
        // stored after the import names the build that ran it.
        final int code = packInfo.versionCode;    // 版本号

        // The import reads three assets and may write many rows, so it runs off the calling
        // thread. Nothing waits for it here; after a first install, callers learn it finished
        // through the broadcast that initData sends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String isWordsInited = getSharedPreferences(application,"isWordsInited");
                if (isWordsInited==null) {
                    initData(application,false);
                    // The boolean from initData is not checked, so the marker is written whether
                    // or not the import succeeded. A later start with the same version code skips
                    // the import.
                    setSharedPreferences(application,"isWordsInited", "" + code);
                }else if (!isWordsInited.equals(""+code)){
                    initData(application,true);
                    setSharedPreferences(application,"isWordsInited", "" + code);
                }
            }
        }).start();
    }


    /**
     * Loads the category, word and sentence lists from assets, decrypts them when
     * CommonConstants.isEncrypted is set, parses them with Gson and writes them to the database.
     * With isUpdate false every item is saved inside one transaction. With isUpdate true, stored
     * rows are matched to asset rows so their ids survive. The method returns false only when an
     * asset cannot be read; a DbException during writing is printed and the method still returns
     * true.
     */
    public boolean initData(Context context,boolean isUpdate) {

        System.out.println("initData:" + "");
        boolean isSuccess = true;
        // Each buffer holds one asset with its lines joined and no separators, because readLine
        // drops the line ends. That joined text is what the hex parsing and the JSON parsing below
        // receive.
        StringBuilder word_json = new StringBuilder();
        StringBuilder category_json = new StringBuilder();
        StringBuilder sentences_json = new StringBuilder();

        try {
            AssetManager assetManager = context.getAssets();
            // The readers decode the asset bytes with the platform default charset.
            BufferedReader bfwordreader = new BufferedReader(new InputStreamReader(assetManager.open("words_encrypt")));
            String line = "";
            while ((line = bfwordreader.readLine()) != null) {
                word_json.append(line);
            }

            BufferedReader bfcategoryReader = new BufferedReader(new InputStreamReader(assetManager.open("categories_encrypt")));
            line = "";
            while ((line = bfcategoryReader.readLine()) != null) {
                category_json.append(line);
            }

            BufferedReader bfsentenceReader = new BufferedReader(new InputStreamReader(assetManager.open("sentences_encrypt")));
            line = "";
            while ((line = bfsentenceReader.readLine()) != null) {
                sentences_json.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        if (isSuccess) {
            try {
                String word_json_str = word_json.toString();
                String category_json_str = category_json.toString();
                String sentences_json_str = sentences_json.toString();
                // When the flag is set, each asset holds hex text. parseHexStr2Byte turns it into
                // bytes, and AES.decrypt turns those back into JSON using the first 16 characters
                // of the string getSignInfo returns as its key.
                if (CommonConstants.isEncrypted) {
                    String signature = com.renletra.learnlanguage.common.SignatureCheck.getSignInfo(context);
                    String signValue = "";
                    if (signature!=null){
                        signValue = signature.substring(0,16);
                    }
                    byte[] categories_json_str_byte = com.renletra.learnlanguage.common.AES.decrypt(com.renletra.learnlanguage.common.AES.parseHexStr2Byte(category_json_str), signValue);
                    category_json_str = new String(categories_json_str_byte);
                    byte[] wordsjson_str_byte = com.renletra.learnlanguage.common.AES.decrypt(com.renletra.learnlanguage.common.AES.parseHexStr2Byte(word_json_str), signValue);
                    word_json_str = new String(wordsjson_str_byte);
                    byte[] sentences_json_str_byte = com.renletra.learnlanguage.common.AES.decrypt(com.renletra.learnlanguage.common.AES.parseHexStr2Byte(sentences_json_str), signValue);
                    sentences_json_str = new String(sentences_json_str_byte);

                    // Firebase Analytics records one of two events, depending only on whether the
                    // category data decrypted to a non-null result; the word and sentence results
                    // are not checked.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    if (categories_json_str_byte == null) {//没有验证通过
                        firebaseAnalytics.logEvent("SIGNATURE_CHECK_FAIL", null);
                    } else {//验证通过
                        firebaseAnalytics.logEvent("SIGNATURE_CHECK_OK", null);
                    }
                }
                Type typeCategory = new TypeToken<List<Category>>() {
                }.getType();
                // Gson returns null for empty input, so each count falls back to 0 and the loops
                // for a missing list simply do not run.
                List<Category> categories = new Gson().fromJson(category_json_str, typeCategory);
                int categoryCount = categories!=null?categories.size():0;
                Type typeWord = new TypeToken<List<Word>>() {
                }.getType();
                List<Word> words = new Gson().fromJson(word_json_str, typeWord);
                int wordsCount = words!=null?words.size():0;
                Type typeSentence = new TypeToken<List<Sentence>>() {
                }.getType();
                List<Sentence> sentences = new Gson().fromJson(sentences_json_str, typeSentence);
                int sentencesCount = sentences!=null?sentences.size():0;
                // This branch issues no BEGIN or COMMIT of its own, unlike the first-install
                // branch, so each delete and save below runs as its own statement.
                if (isUpdate) {
                    // 增量更新
                    int i = 0;
                    Category category = null;


                    // Categories are matched by name. originCategoryMap indexes the stored rows
                    // and updateCategoryMap the asset rows, with empty names skipped in both; when
                    // two rows share a name, the later one replaces the earlier.
                    Map<String, Category> updateCategoryMap = new HashMap<>();
                    Map<String, Category> originCategoryMap = new HashMap<>();
                    List<Category> savedCategories = db.selector(Category.class).findAll();
                    int originCategorySize = savedCategories!=null?savedCategories.size():0;
                    for (i = 0; i < originCategorySize; i++) {
                        if (!StringUtil.isEmpty(savedCategories.get(i).categoryName))
                            originCategoryMap.put(savedCategories.get(i).categoryName, savedCategories.get(i));
                    }
                    for (i = 0; i < categoryCount; i++) {
                        //不是空的分类才添加到Map中，进行批量更新
                        if (!StringUtil.isEmpty(categories.get(i).categoryName))
                            updateCategoryMap.put(categories.get(i).categoryName, categories.get(i));
                    }
                    // Stored categories whose name is missing from the asset list are queued for
                    // deletion. A stored row with an empty name looks up a key that was never put,
                    // so it is queued too.
                    List<Category> deleteCategories = new ArrayList<>();
                    for (i = 0; i < originCategorySize; i++) {
                        if (updateCategoryMap.get(savedCategories.get(i).categoryName) == null) {
                            deleteCategories.add(savedCategories.get(i));
                        }
                    }
                    // Every asset category with a name is saved. Its sort becomes its position in
                    // the asset list, and if the name is already stored it takes that row's
                    // categoryId so saveOrUpdate overwrites the row instead of adding a second
                    // one. Example: asset order [A, B] with A stored as id 7 gives A sort 0 and id
                    // 7, and B sort 1 with the id the asset gave it.
                    List<Category> modifyCategories = new ArrayList<>();
                    for (i = 0; i < categoryCount; i++) {
                        category = categories.get(i);
                        category.sort = i;
                        if (!StringUtil.isEmpty(category.categoryName)) {
                            if (originCategoryMap.get(category.categoryName) == null) {
                                modifyCategories.add(category);
                            } else {
                                category.categoryId = originCategoryMap.get(category.categoryName).categoryId;
                                modifyCategories.add(category);
                            }
                        }
                    }
                    // Deletions run before saves and both go by categoryId, so a renamed category
                    // shows up as one row removed and one row added.
                    if (deleteCategories.size() > 0) {
                        for (i = 0; i < deleteCategories.size(); i++) {
                            db.deleteById(Category.class, deleteCategories.get(i).categoryId);
                        }
                    }
                    if (modifyCategories.size() > 0) {
                        for (i = 0; i < modifyCategories.size(); i++) {
                            db.saveOrUpdate(modifyCategories.get(i));
                        }
                    }

                    //单词
                    List<Word> savedWords = db.selector(Word.class).findAll();
                    // Words are matched by the getMD5Str hash of category, an underscore and the
                    // English text; for example, category Food and word apple hash the string
                    // "Food_apple". The key field carries that hash on both stored and asset rows.
                    int originWordSize = savedWords!=null?savedWords.size():0;
                    Map<String, Word> updateWordMap = new HashMap<>();
                    Map<String, Word> wordMap = new HashMap<>();
                    // Every stored word is indexed, including ones with empty English text, while
                    // asset words are indexed only when their English text is present.
                    for (i = 0; i < originWordSize; i++) {
                        String md5Str = com.renletra.learnlanguage.common.AES.getMD5Str((savedWords.get(i).category + "_" + savedWords.get(i).getWord("en")));
                        savedWords.get(i).key = md5Str;
                        wordMap.put(md5Str, savedWords.get(i));

                    }
                    for (i = 0; i < wordsCount; i++) {
                        if (!StringUtil.isEmpty(words.get(i).getWord("en"))) {
                            String md5Str = com.renletra.learnlanguage.common.AES.getMD5Str((words.get(i).category + "_" + words.get(i).getWord("en")));
                            words.get(i).key = md5Str;
                            updateWordMap.put(md5Str, words.get(i));
                        }
                    }
                    // A stored word whose key is missing from the asset set is deleted along with
                    // its favorite and review rows for every language. Then its cached voice file
                    // for each code in Word.LANGUAGE_SHORT_NAME is removed if present. The try
                    // covers one word, so a file error stops the cleanup for that word only and
                    // the merge goes on.
                    for (i = 0; i < originWordSize; i++) {

                        if (updateWordMap.get(savedWords.get(i).key) == null) {
                            db.deleteById(Word.class, savedWords.get(i).wordId);
                            db.executeUpdateDelete("delete from favorite where wordId=" + savedWords.get(i).wordId);
                            db.executeUpdateDelete("delete from review where wordId=" + savedWords.get(i).wordId);
                            try {
                                for (int j = 0; j < Word.LANGUAGE_SHORT_NAME.length; j++) {
                                    // The cache path is built from the word's text in that
                                    // language, as <external
                                    // storage>/LeanLanguage/voice/<code>/<text>.voice, so the file
                                    // name follows the stored spelling; a null text gives a name
                                    // ending in null.voice.
                                    String path = Environment.getExternalStorageDirectory().getPath() + "/LeanLanguage/voice/" + Word.LANGUAGE_SHORT_NAME[j] +"/" + savedWords.get(i).getWord(Word.LANGUAGE_SHORT_NAME[j]) + ".voice";
                                    File file = new File(path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Asset words whose key already exists in the table take the stored wordId, so
                    // favorites and reviews keep pointing at the same row. Other asset words with
                    // English text are inserted as new rows.
                    for (i = 0; i < wordsCount; i++) {
                        // The hash is computed again here rather than read from key, because asset
                        // words with empty English text never had key set.
                        String md5Str = com.renletra.learnlanguage.common.AES.getMD5Str((words.get(i).category + "_" + words.get(i).getWord("en")));
                        Word tempWord = wordMap.get(md5Str);
                        if (tempWord != null) {
                            words.get(i).wordId = tempWord.wordId;
                            db.saveOrUpdate(words.get(i));
                        } else if (!StringUtil.isEmpty(words.get(i).getWord("en"))) {
                            // saveBindingId inserts the row and writes the generated id back into
                            // the object.
                            db.saveBindingId(words.get(i));
                        }
                    }

                    //SENTENCE
                    List<Sentence> savedSentence = db.selector(Sentence.class).findAll();
                    // Sentences are merged the same way as words, keyed on category and English
                    // sentence text. Removing a sentence leaves favorites and reviews alone and
                    // clears cached audio under polly_voice instead of voice.
                    int originSentenceSize = savedSentence!=null?savedSentence.size():0;
                    List<Sentence> deleteSentences = new ArrayList<>();
                    Map<String, Sentence> updateSentenceMap = new HashMap<>();
                    Map<String, Sentence> sentenceMap = new HashMap<>();
                    for (i = 0; i < originSentenceSize; i++) {
                        String md5Str = com.renletra.learnlanguage.common.AES.getMD5Str((savedSentence.get(i).category + "_" + savedSentence.get(i).getSentence("en")));
                        savedSentence.get(i).key = md5Str;
                        sentenceMap.put(md5Str, savedSentence.get(i));
                    }
                    for (i = 0; i < sentencesCount; i++) {
                        if (!StringUtil.isEmpty(sentences.get(i).getSentence("en"))) {
                            String md5Str = com.renletra.learnlanguage.common.AES.getMD5Str((sentences.get(i).category + "_" + sentences.get(i).getSentence("en")));
                            sentences.get(i).key = md5Str;
                            updateSentenceMap.put(md5Str, sentences.get(i));
                        }
                    }
                    for (i = 0; i < originSentenceSize; i++) {
                        if (updateSentenceMap.get(savedSentence.get(i).key) == null) {
                            db.deleteById(Sentence.class, savedSentence.get(i).sentenceId);
                            try {
                                for (int j = 0; j < Word.LANGUAGE_SHORT_NAME.length; j++) {
                                        String path = Environment.getExternalStorageDirectory().getPath() + "/LeanLanguage/polly_voice/" + Word.LANGUAGE_SHORT_NAME[j] +"/" + savedSentence.get(i).getSentence(Word.LANGUAGE_SHORT_NAME[j]) + ".voice";
                                        File file = new File(path);
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An asset sentence that matches takes the stored sentenceId and overwrites
                    // that row; an unmatched one with English text is inserted as a new row.
                    for (i = 0; i < sentencesCount; i++) {
                        String md5Str = com.renletra.learnlanguage.common.AES.getMD5Str((sentences.get(i).category + "_" + sentences.get(i).getSentence("en")));
                        Sentence tempSentence = sentenceMap.get(md5Str);
                        if (tempSentence != null) {
                            sentences.get(i).sentenceId = tempSentence.sentenceId;
                            db.saveOrUpdate(sentences.get(i));
                        } else if (!StringUtil.isEmpty(sentences.get(i).getSentence("en"))) {
                            db.saveBindingId(sentences.get(i));
                        }
                    }

                } else {
                    // On a first install every save runs inside one explicit transaction, so the
                    // bulk insert commits once instead of once per row. A DbException on one row
                    // is printed and the loop moves on, so one bad row does not stop the rest.
                    db.execNonQuery("BEGIN transaction");
                    for (int i = 0; i < categoryCount; i++) {
                        try {
                            if(!StringUtil.isEmpty(categories.get(i).categoryName)){
                                // sort is the category's index in the asset list, with skipped
                                // empty-name entries still counted, the same rule the merge path
                                // uses.
                                categories.get(i).sort = i;
                                db.saveOrUpdate(categories.get(i));
                            }
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = 0; i < wordsCount; i++) {
                        try {
                            // A word is kept if any of en, jp, kr, ru or ar is non-empty. The
                            // merge path is stricter and inserts new words only when their English
                            // text is present.
                            if (!StringUtil.isEmpty(words.get(i).getWord("en")) || !StringUtil.isEmpty(words.get(i).getWord("jp"))
                                    || !StringUtil.isEmpty(words.get(i).getWord("kr")) || !StringUtil.isEmpty(words.get(i).getWord("ru"))
                                    || !StringUtil.isEmpty(words.get(i).getWord("ar")))
                                db.saveOrUpdate(words.get(i));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    for (int i = 0; i < sentencesCount; i++) {
                        try {
                            // Sentences are saved only when their English text is present, the
                            // same test the merge path uses.
                            if (!StringUtil.isEmpty(sentences.get(i).getSentence("en"))) {
                                db.saveOrUpdate(sentences.get(i));
                            }

                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    db.execNonQuery("COMMIT transaction");
                    // Sent only after a first full import, not after a merge, and only if no
                    // DbException left the block above before this point.
                    BroadcastSendUtils.sendBroadcastFirstDataInitSuccess(context);
                }

                // Each save-then-delete pair lets the library create the table when it is missing,
                // and removes only the row it saved, so an update keeps the user's records.
                // The raw SQL in this class reads review, favorite and history directly and needs
                // the tables to exist.
                Review review = new Review();
                db.saveBindingId(review);
                db.delete(review);

                Favorite favorite = new Favorite();
                db.saveBindingId(favorite);
                db.delete(favorite);

                History history = new History();
                db.saveBindingId(history);
                db.delete(history);

                DbParamsModel dbParamsModel = new DbParamsModel();
                // DbParamsModel uses save followed by a delete filtered on a null paramName,
                // rather than a delete of the whole table as with History in onUpgrade, so flag
                // rows already stored by setParamValue are not targeted.
                db.save(dbParamsModel);
                db.delete(DbParamsModel.class, WhereBuilder.b("paramName", "=", null));

                // Runs after every import, first install or merge, but updateTableFields checks
                // its own flag, so its column changes are applied once.
                updateTableFields();

            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("DBService", "word file read error!");
        }
        return isSuccess;
    }

    /**
     * Adds five review columns for each language to the WordsExperience table and records
     * completion in the flag row tested below, so later imports skip the work.
     */
    private void updateTableFields() {
        // Each language code returned here gets its own set of columns.
        ArrayList<LanguageModel> languageModels = LanguageModel.arrayLanguages(false);

        //为每种语言添加复习相关字段
        if (!this.getBoolParamValue("Insert20200727")) {
            // Saving and then deleting every WordsExperience row makes sure the table exists
            // before ALTER TABLE runs, and also empties it. The flag stops this step from running
            // again once the table holds data.
            WordsExperience wordsExperience = new WordsExperience();
            try {
                db.save(wordsExperience);
                db.delete(WordsExperience.class);
                for (LanguageModel languageModel : languageModels) {
                    // For a code such as en this adds en_review_time as datetime plus four
                    // en_review_*_exp integer columns, each with default 0.
                    insertFieldsWith0("WordsExperience", String.format("%s_review_time", languageModel.languageCode), "datetime");
                    insertFieldsWith0("WordsExperience", String.format("%s_review_sum_exp", languageModel.languageCode), "integer");
                    insertFieldsWith0("WordsExperience", String.format("%s_review_default_exp", languageModel.languageCode), "integer");
                    insertFieldsWith0("WordsExperience", String.format("%s_review_learning_exp", languageModel.languageCode), "integer");
                    insertFieldsWith0("WordsExperience", String.format("%s_review_voice_exp", languageModel.languageCode), "integer");
                }
                // The flag is written only if the loop ends without an exception escaping.
                // insertFieldsWith0 catches its own DbException, so one column that cannot be
                // added does not stop the rest.
                this.setParamValue("Insert20200727", PV_YES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Table and column names go into the SQL text because SQLite cannot bind identifiers as
     * parameters. The default of 0 fills the new column in rows that already exist.
     */
    private void insertFieldsWith0(String tableName, String columnName, String type) {
        String sql = String.format("ALTER TABLE %s ADD COLUMN %s %s default(0)", tableName, columnName, type);
        try {
            db.execNonQuery(sql);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored values for boolean flags; getBoolParamValue treats anything other than PV_YES as
     * false, including a missing row or a failed read.
     */
    public static final String PV_YES = "Yes";
    public static final String PV_NO = "No";

    /**
     * Reads the first matching paramValue. Returns an empty string when no row matches or the
     * query throws, and whatever the cursor gives for a NULL value.
     */
    public String getParamValue(String key) {
        String str = "";
        String sql = "select paramValue from SystemParams where paramName=?";
        try {
            Cursor cursor = query(sql, key);
            if (cursor.moveToNext()) {
                str = cursor.getString(0);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return str;
    }

    public boolean getBoolParamValue(String key) {
        return PV_YES.equals(getParamValue(key));
    }

    /**
     * Errors are printed and not reported, so a failed write appears to callers only as the flag
     * still reading false.
     */
    public void setParamValue(String key, String value) {
        DbParamsModel dbParamsModel = new DbParamsModel();
        dbParamsModel.paramName = key;
        dbParamsModel.paramValue = value;

        try {
            db.saveOrUpdate(dbParamsModel);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    /**
     * These generic wrappers return true when the library call returns and false when it throws,
     * after printing the stack trace. None of them rethrows.
     */
    public boolean saveOrUpdate(Object entity) {
        try {
            db.saveOrUpdate(entity);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteById(Class<?> cls, int id) {
        try {
            db.deleteById(cls, id);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean delete(Class<?> cls) {
        try {
            db.delete(cls);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null both when no row has the id and when the lookup fails.
     */
    public Object getEntityById(Class<?> cls, int id) {
        try {
            return db.findById(cls, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Object getFirstEntity(Class<?> cls) {
        try {
            return db.findFirst(cls);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * column is passed to orderBy as given, and desc true sorts descending. Returns null on
     * failure, not an empty list.
     */
    public List<?> getList(Class<?> cls, String column, boolean desc) {
        try {
            return db.selector(cls).orderBy(column, desc).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty table also yields 0, because max over no rows is NULL and reading a NULL column as
     * int gives 0. tableName is placed into the SQL text as given.
     */
    public int getMaxOrderNum(String tableName) {
        int sort = 0;
        try {
            String sql = "select max(orderNum) n from " + tableName;
            Cursor cursor = db.execQuery(sql);
            if (cursor.moveToNext()) {
                sort = cursor.getInt(0);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return sort;
    }


    /**
     * A null or empty category returns every word. Rows are ordered by wordId, ascending, since
     * orderBy gets false for desc.
     */
    public List<Word> getWordListByCategory(String category) {
        try {
            Selector selector = db.selector(Word.class);
            if (category != null && category.length()>0) {
                selector.where("category", "=", category);
            }
            return selector.orderBy("wordId", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches en exactly under SQLite's default = comparison and returns the first such row, or
     * null when none matches or the query fails.
     */
    public Word getWordByEn(String en){
        try {
            Selector selector = db.selector(Word.class);
            selector.where("en", "=", en);
            return (Word) selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the favorite words for one language with that language's review score joined in.
     * Favorites with no review row still appear, and their score reads back as 0 from the NULL
     * column. orderType 0 puts the newest favorites first, 1 orders by lowest score first, and any
     * other value adds no ORDER BY.
     */
    public List<Word> getFavWordListByLan(String languageCode, int orderType) {
        List<Word> words = new ArrayList<>();
        try {
            // The select list fixes the cursor indexes read below: 0 is the id, 1 the category,
            // 2–18 the text columns, 19–35 the spell columns and 36 the score. A new language
            // column means changing the query and every index after it together.
            String sql = "select w.wordId,w.category,w.en,w.es,w.fr,w.de,w.jp,w.ch,w." +
                    "it,w.kr,w.pt,w.ru,w.ar,w.th,w.vi,w.nl,w.tr,w.pl,w." +
                    "ind,w.en_spell," +
                    "w.es_spell,w.fr_spell,w.de_spell,w.jp_spell,w.ch_spell,w.it_spell,w.kr_" +
                    "spell,w.pt_spell,w.ru_spell,w.ar_spell,w.th_spell,w.vi_spell,w." +
                    "nl_spell,w.tr_spell,w.pl_spell,w.ind_spell,r.score" +
                    " from word w,favorite f left join (select * from review where languageCode=?) r" +
                    " on w.wordId = r.wordId" +
                    " where w.wordId = f.wordId and f.languageCode = ? ";
            if (orderType == 0) {
                sql += "order by f.favoriteTime desc";
            } else if (orderType == 1) {
                sql += "order by r.score asc, f.favoriteTime desc";
            }
            // languageCode is bound twice, first for the review subquery and then for the favorite
            // filter, in the order the two placeholders appear.
            Cursor cursor = query(sql, languageCode, languageCode);
            while (cursor.moveToNext()) {
                Word word = new Word();
                word.wordId = cursor.getInt(0);
                word.category = cursor.getString(1);
                word.en = cursor.getString(2);
                word.es = cursor.getString(3);
                word.fr = cursor.getString(4);
                word.de = cursor.getString(5);
                word.jp = cursor.getString(6);
                word.ch = cursor.getString(7);
                word.it = cursor.getString(8);
                word.kr = cursor.getString(9);
                word.pt = cursor.getString(10);
                word.ru = cursor.getString(11);
                word.ar = cursor.getString(12);
                word.th = cursor.getString(13);
                word.vi = cursor.getString(14);
                word.nl = cursor.getString(15);
                word.tr = cursor.getString(16);
                word.pl = cursor.getString(17);
                word.ind = cursor.getString(18);
                word.en_spell = cursor.getString(19);
                word.es_spell = cursor.getString(20);
                word.fr_spell = cursor.getString(21);
                word.de_spell = cursor.getString(22);
                word.jp_spell = cursor.getString(23);
                word.ch_spell = cursor.getString(24);
                word.it_spell = cursor.getString(25);
                word.kr_spell = cursor.getString(26);
                word.pt_spell = cursor.getString(27);
                word.ru_spell = cursor.getString(28);
                word.ar_spell = cursor.getString(29);
                word.th_spell = cursor.getString(30);
                word.vi_spell = cursor.getString(31);
                word.nl_spell = cursor.getString(32);
                word.tr_spell = cursor.getString(33);
                word.pl_spell = cursor.getString(34);
                word.ind_spell = cursor.getString(35);
                word.score = cursor.getInt(36);
                words.add(word);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return words;
    }

    /**
     * Returns the words that have a review row in the language, one result per review row.
     * "alphabetical" orders them by English text; any other value, null included, puts the most
     * recently reviewed first.
     */
    public List<Word> getRemWordListByLan(String languageCode, String orderBy) {
        List<Word> words = new ArrayList<>();
        try {
            String sql = "select w.wordId,w.category,w.en,w.es,w.fr,w.de,w.jp,w.ch,w." +
                    "it,w.kr,w.pt,w.ru,w.ar,w.th,w.vi,w.nl,w.tr,w.pl,w." +
                    "ind,w.en_spell," +
                    "w.es_spell,w.fr_spell,w.de_spell,w.jp_spell,w.ch_spell,w.it_spell,w.kr_" +
                    "spell,w.pt_spell,w.ru_spell,w.ar_spell,w.th_spell,w.vi_spell,w." +
                    "nl_spell,w.tr_spell,w.pl_spell,w.ind_spell " +
                    "from word w,review r where w.wordId = r.wordId and r.languageCode = ? ";
            if (orderBy != null && "alphabetical".equals(orderBy)) {
                sql += "order by w.en asc";
            } else {
                sql += "order by r.reviewTime desc";
            }
            Cursor cursor = query(sql, languageCode);
            // convertToWordList reads only the columns listed above, and this query selects no
            // score.
            List<Word> categoryWords = convertToWordList(cursor);
            if (categoryWords.size() > 0)
                words.addAll(categoryWords);
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return words;
    }

    /**
     * Builds its filter from the arguments: reviewTime 0 drops words whose review in this language
     * is scheduled after now, and a null isLock keeps only words from categories with isLocked 0.
     * args grows in the same order as the placeholders. Example: category "Food", reviewTime 0 and
     * isLock null bind ["Food", languageCode].
     */
    public List<Word> getReviewWordList(String category, String languageCode, int reviewTime, String isLock) {
        List<Word> words = new ArrayList<>();
        try {
            long currentTime = System.currentTimeMillis();
            List<String> args = new ArrayList<>();
            String sql = "select w.wordId,w.category,w.en,w.es,w.fr,w.de,w.jp,w.ch,w." +
                    "it,w.kr,w.pt,w.ru,w.ar,w.th,w.vi,w.nl,w.tr,w.pl,w." +
                    "ind,w.en_spell," +
                    "w.es_spell,w.fr_spell,w.de_spell,w.jp_spell,w.ch_spell,w.it_spell,w.kr_" +
                    "spell,w.pt_spell,w.ru_spell,w.ar_spell,w.th_spell,w.vi_spell,w." +
                    "nl_spell,w.tr_spell,w.pl_spell,w.ind_spell " +
                    "from word w where 1=1 ";
            if (category != null) {
                sql = "select w.wordId,w.category,w.en,w.es,w.fr,w.de,w.jp,w.ch,w." +
                        "it,w.kr,w.pt,w.ru,w.ar,w.th,w.vi,w.nl,w.tr,w.pl,w." +
                        "ind,w.en_spell," +
                        "w.es_spell,w.fr_spell,w.de_spell,w.jp_spell,w.ch_spell,w.it_spell,w.kr_" +
                        "spell,w.pt_spell,w.ru_spell,w.ar_spell,w.th_spell,w.vi_spell,w." +
                        "nl_spell,w.tr_spell,w.pl_spell,w.ind_spell " +
                        "from word w where 1=1 and category=? ";
                args.add(category);
            }
            if (reviewTime == 0) {
                // currentTime is written into the SQL as a number, not bound, and compared with
                // nextReviewTime in the same milliseconds since the epoch.
                sql += "and w.wordId not in (select wordId from review where languageCode=? and nextReviewTime>" + currentTime + ") ";
                args.add(languageCode);
            }
            if (isLock == null) {
                sql += "and category in(select categoryName from category where isLocked=0) ";
            }
            sql += "order by w.wordId asc";
            Cursor cursor = query(sql, args.toArray(new String[0]));
            List<Word> categoryWords = convertToWordList(cursor);
            if (categoryWords.size() > 0)
                words.addAll(categoryWords);
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return words;
    }

    /**
     * Same shape as getReviewWordList without the review filter. Here locked categories are
     * included only when isLock equals "1", while getReviewWordList includes them for any non-null
     * isLock.
     */
    public List<Word> getWordList(String category, String isLock) {
        List<Word> words = new ArrayList<>();
        try {
            List<String> args = new ArrayList<>();
            String sql = "select w.wordId,w.category,w.en,w.es,w.fr,w.de,w.jp,w.ch,w." +
                    "it,w.kr,w.pt,w.ru,w.ar,w.th,w.vi,w.nl,w.tr,w.pl,w." +
                    "ind,w.en_spell," +
                    "w.es_spell,w.fr_spell,w.de_spell,w.jp_spell,w.ch_spell,w.it_spell,w.kr_" +
                    "spell,w.pt_spell,w.ru_spell,w.ar_spell,w.th_spell,w.vi_spell,w." +
                    "nl_spell,w.tr_spell,w.pl_spell,w.ind_spell " +
                    "from word w where 1=1 ";
            if (category != null) {
                sql = "select w.wordId,w.category,w.en,w.es,w.fr,w.de,w.jp,w.ch,w." +
                        "it,w.kr,w.pt,w.ru,w.ar,w.th,w.vi,w.nl,w.tr,w.pl,w." +
                        "ind,w.en_spell," +
                        "w.es_spell,w.fr_spell,w.de_spell,w.jp_spell,w.ch_spell,w.it_spell,w.kr_" +
                        "spell,w.pt_spell,w.ru_spell,w.ar_spell,w.th_spell,w.vi_spell,w." +
                        "nl_spell,w.tr_spell,w.pl_spell,w.ind_spell " +
                        "from word w where 1=1 and category=? ";
                args.add(category);
            }
            if (!"1".equals(isLock)) {
                sql += "and category in(select categoryName from category where isLocked=0) ";
            }
            sql += "order by w.wordId asc";
            Cursor cursor = query(sql, args.toArray(new String[0]));
            List<Word> categoryWords = convertToWordList(cursor);
            if (categoryWords.size() > 0)
                words.addAll(categoryWords);
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return words;
    }

    /**
     * Returns sentences in one category that have text in languageCode and contain the English
     * word. isFullMatch 0 searches en_words for the word followed by a comma; any other value does
     * a substring match on the English sentence. Example: en "Apple" with isFullMatch 0 binds
     * "%apple,%". A % or _ in en acts as a LIKE wildcard.
     */
    public List<Sentence> getSentenceListByWord(String category, String en, String languageCode, int isFullMatch) {
        List<Sentence> list = new ArrayList<>();
        try {
            String sql = "select s.sentenceId,s.category,s.en,s.es,s.fr,s.de,s.jp,s.ch,s." +
                    "it,s.kr,s.pt,s.ru,s.ar,s.th,s.vi,s.nl,s.tr,s.pl,s." +
                    "ind,s.en_spell," +
                    "s.es_spell,s.fr_spell,s.de_spell,s.jp_spell,s.ch_spell,s.it_spell,s.kr_" +
                    "spell,s.pt_spell,s.ru_spell,s.ar_spell,s.th_spell,s.vi_spell,s." +
                    "nl_spell,s.tr_spell,s.pl_spell,s.ind_spell,s.en_words " +
                    "from sentence s where s."+quoteColumn(languageCode)+" is not null and s."+quoteColumn(languageCode)+"<>'' and s.category=? ";
            String pattern;
            if (isFullMatch == 0) {
                sql += "and LOWER(s.en_words) like ? order by s.sentenceId asc";
                pattern = "%" + en.toLowerCase() + ",%";
            } else {
                sql += "and LOWER(s.en) like ? order by s.sentenceId asc";
                pattern = "%" + en.toLowerCase() + "%";
            }
            // The category is bound before the pattern, matching the order of the two
            // placeholders.
            Cursor cursor = query(sql, category, pattern);
            // Indexes 0–35 follow the same language order as the word queries, and index 36 is
            // en_words.
            while (cursor.moveToNext()) {
                Sentence sentence = new Sentence();
                sentence.sentenceId = cursor.getInt(0);
                sentence.category = cursor.getString(1);
                sentence.en = cursor.getString(2);
                sentence.es = cursor.getString(3);
                sentence.fr = cursor.getString(4);
                sentence.de = cursor.getString(5);
                sentence.jp = cursor.getString(6);
                sentence.ch = cursor.getString(7);
                sentence.it = cursor.getString(8);
                sentence.kr = cursor.getString(9);
                sentence.pt = cursor.getString(10);
                sentence.ru = cursor.getString(11);
                sentence.ar = cursor.getString(12);
                sentence.th = cursor.getString(13);
                sentence.vi = cursor.getString(14);
                sentence.nl = cursor.getString(15);
                sentence.tr = cursor.getString(16);
                sentence.pl = cursor.getString(17);
                sentence.ind = cursor.getString(18);
                sentence.en_spell = cursor.getString(19);
                sentence.es_spell = cursor.getString(20);
                sentence.fr_spell = cursor.getString(21);
                sentence.de_spell = cursor.getString(22);
                sentence.jp_spell = cursor.getString(23);
                sentence.ch_spell = cursor.getString(24);
                sentence.it_spell = cursor.getString(25);
                sentence.kr_spell = cursor.getString(26);
                sentence.pt_spell = cursor.getString(27);
                sentence.ru_spell = cursor.getString(28);
                sentence.ar_spell = cursor.getString(29);
                sentence.th_spell = cursor.getString(30);
                sentence.vi_spell = cursor.getString(31);
                sentence.nl_spell = cursor.getString(32);
                sentence.tr_spell = cursor.getString(33);
                sentence.pl_spell = cursor.getString(34);
                sentence.ind_spell = cursor.getString(35);
                sentence.en_words = cursor.getString(36);
                list.add(sentence);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }


    /**
     * Returns at most one favorite even if several rows share the wordId and language.
     */
    public Favorite getFavorite(int wordId, String languageCode) {
        try {
            Selector selector = db.selector(Favorite.class);
            selector.where("wordId", "=", wordId).and("languageCode", "=", languageCode);
            return (Favorite) selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every favorite row for the word in that language. true means the statement ran, not
     * that a row existed.
     */
    public boolean deleteFavorite(int wordId, String languageCode) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("wordId", "=", wordId).and("languageCode", "=", languageCode);
            db.delete(Favorite.class, whereBuilder);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * learnDate is compared exactly, so the caller must pass the same value that was stored for
     * that day.
     */
    public History getHistory(long learnDate, String languageCode) {
        try {
            Selector selector = db.selector(History.class);
            selector.where("learnDate", "=", learnDate).and("languageCode", "=", languageCode);
            return (History) selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Newest learnDate first; returns null on failure.
     */
    public List<History> getHistoryListByCode(String languageCode) {
        try {
            Selector selector = db.selector(History.class);
            selector.where("languageCode", "=", languageCode);
            return selector.orderBy("learnDate", true).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The sum over no rows is NULL, which reads back as 0, so a language with no history gives 0.
     */
    public int getTotalHistoryTime(String languageCode) {
        int totalTime = 0;
        try {
            String sql = "select sum(learnTime) n from " + "history where languageCode=?";
            Cursor cursor = query(sql, languageCode);
            if (cursor.moveToNext()) {
                totalTime = cursor.getInt(0);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return totalTime;
    }

    /**
     * Returns the first review for the word and language, or null if none matches or the query
     * fails.
     */
    public Review getReview(int wordId, String languageCode) {
        try {
            Selector selector = db.selector(Review.class);
            selector.where("wordId", "=", wordId).and("languageCode", "=", languageCode);
            return (Review) selector.findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean deleteReview(int wordId, String languageCode) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("wordId", "=", wordId).and("languageCode", "=", languageCode);
            db.delete(Review.class, whereBuilder);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Clears review progress for a whole category in one language, matched by the categoryName
     * stored on each review row.
     */
    public boolean deleteReviewByCategory(String categoryName, String languageCode) {
        try {
            WhereBuilder whereBuilder = WhereBuilder.b("categoryName", "=", categoryName).and("languageCode", "=", languageCode);
            db.delete(Review.class, whereBuilder);
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Lists each category with the number of its words that have text in languageCode and the sum
     * of their review scores in that language. The outer left join keeps categories with no such
     * words, and those read 0 for both values. Example: a category with 3 words, two reviewed with
     * scores 2 and 5, gives total 3 and reviewTotalScore 7.
     */
    public List<Category> getCategoryList(String languageCode, String bigCategory) {
        List<Category> list = new ArrayList<>();
        try {
            String sql;
            System.currentTimeMillis();
            sql = "select c.categoryId,c.categoryName,c.bigCategoryName,c.isLocked," +
                    "wn.reviewTotalScore,wn.wordCount from category c left join" +
                    " (select count(w.wordId) wordCount,sum(r.score) reviewTotalScore,w.category from word w left join" +
                    " (select score,wordId from review where languageCode=?)" +
                    " r on w.wordId=r.wordId where w."+quoteColumn(languageCode)+" <>'' and w."+quoteColumn(languageCode)+" is not null group by category) wn on wn.category=c.categoryName";
            List<String> args = new ArrayList<>();
            args.add(languageCode);
            // A null bigCategory returns every category; otherwise it is bound after languageCode,
            // following the placeholder order.
            if (bigCategory != null) {
                sql += " where c.bigCategoryName=?";
                args.add(bigCategory);
            }

            Cursor cursor = query(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                Category category = new Category();
                category.categoryId = cursor.getInt(0);
                category.categoryName = cursor.getString(1);
                category.bigCategoryName = cursor.getString(2);
                category.isLocked = cursor.getInt(3);
                category.reviewTotalScore = cursor.getInt(4);
                category.total = cursor.getInt(5);
                list.add(category);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Unlike getCategoryList, the inner query has no language filter, so total here counts words
     * with no text in languageCode too. Returns null when no category has the id.
     */
    public Category getCategoryById(String languageCode, int categoryId) {
        Category category = null;
        try {
            String sql;
            System.currentTimeMillis();
            sql = "select c.categoryId,c.categoryName,c.bigCategoryName,c.isLocked," +
                    "wn.reviewTotalScore,wn.wordCount from category c left join" +
                    " (select count(w.wordId) wordCount,sum(r.score) reviewTotalScore,w.category from word w left join" +
                    " (select score,wordId from review where languageCode=?)" +
                    " r on w.wordId=r.wordId group by category) wn on wn.category=c.categoryName where c.categoryId=" + categoryId;

            Cursor cursor = query(sql, languageCode);
            if (cursor.moveToNext()) {
                category = new Category();
                category.categoryId = cursor.getInt(0);
                category.categoryName = cursor.getString(1);
                category.bigCategoryName = cursor.getString(2);
                category.isLocked = cursor.getInt(3);
                category.reviewTotalScore = cursor.getInt(4);
                category.total = cursor.getInt(5);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return category;
    }

    /**
     * type 0 returns exact case-insensitive matches, and any other type returns matches that
     * contain the keyword without equalling it, so the two calls together give exact and partial
     * hits with no overlap. Example: keyword "Cat" with type 1 binds "cat" and "%cat%". The
     * language column goes through quoteColumn because it cannot be bound.
     */
    public List<SearchResult> searchWord(String keyword, int type, String selectLocale) {
        List<SearchResult> list = new ArrayList<>();
        try {
            // 关键字以参数形式传入查询
            String tempKey = keyword.toLowerCase();
            String column = quoteColumn(selectLocale);
            String sql = "select w.wordId,c.isLocked," + "w." + column + " from word w left join category c on w.category=c.categoryName where 1=1 ";
            List<String> args = new ArrayList<>();
            if (type == 0) {
                sql += "and LOWER(w." + column + ") = ?";
                args.add(tempKey);
            } else {
                sql += "and LOWER(w." + column + ") <> ? and LOWER(w." + column + ") like ?";
                args.add(tempKey);
                args.add("%" + tempKey + "%");
            }
            sql += " order by w.wordId asc";
            Cursor cursor = query(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                SearchResult searchResult = new SearchResult();
                searchResult.id = cursor.getInt(0);
                searchResult.isLocked = cursor.getInt(1);
                searchResult.name = cursor.getString(2);
                // type 0 marks a word result; searchSentence marks its results with 1, so callers
                // can tell merged lists apart.
                searchResult.type = 0;
                list.add(searchResult);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same matching rules as searchWord, applied to sentences and limited to rows with a non-empty
     * en_words.
     */
    public List<SearchResult> searchSentence(String keyword, int type, String selectLocale) {
        List<SearchResult> list = new ArrayList<>();
        try {
            // 关键字以参数形式传入查询
            String tempKey = keyword.toLowerCase();
            String column = quoteColumn(selectLocale);
            String sql = "select s.sentenceId,c.isLocked," + "s." + column + " from sentence s left join category c on s.category=c.categoryName where s.en_words is not null and s.en_words<>'' ";
            List<String> args = new ArrayList<>();
            if (type == 0) {
                sql += "and LOWER(s." + column + ") = ?";
                args.add(tempKey);
            } else {
                sql += "and LOWER(s." + column + ") <> ? and LOWER(s." + column + ") like ?";
                args.add(tempKey);
                args.add("%" + tempKey + "%");
            }
            sql += " order by s.sentenceId asc";
            Cursor cursor = query(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                SearchResult searchResult = new SearchResult();
                searchResult.id = cursor.getInt(0);
                searchResult.isLocked = cursor.getInt(1);
                searchResult.name = cursor.getString(2);
                searchResult.type = 1;
                list.add(searchResult);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * A null category counts every word; otherwise the category is bound as the only argument.
     */
    public int getWordCount(String category) {
        int count = 0;
        try {
            String sql = "select count(1) from word";
            List<String> args = new ArrayList<>();
            if (category != null) {
                sql = "select count(1) from word where category = ?";
                args.add(category);
            }
            Cursor cursor = query(sql, args.toArray(new String[0]));
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts review rows in the language with a score of 0 or more, one per review row rather than
     * per distinct word.
     */
    public int getMasterWordCount(String languageCode) {
        int count = 0;
        try {
            String sql = "select count(1) from review where score>=0 and languageCode=?";
            Cursor cursor = query(sql, languageCode);
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * learnLimit is ALPHABET_LEARN_LIMIT for the "alphabet" category and WORD_LEARN_LIMIT
     * otherwise. type 0 keeps scores above 0 and below the limit, 1 keeps score 0 or null, 3 keeps
     * all, and 4 keeps scores at or above the limit; each of these is capped at limitNum rows.
     * Example: with a limit of 5, scores 0, 3 and 5 fall in types 1, 0 and 4. Any other type adds
     * no filter, order or limit.
     */
    public List<Word> getReviewWordList2(String languageCode, String category, int type, int onlyPractice, int sort, int limitNum) {
        List<Word> words = new ArrayList<>();
        int learnLimit;
        if ("alphabet".equals(category)) {
            learnLimit = CommonConstants.ALPHABET_LEARN_LIMIT;
        } else {
            learnLimit = CommonConstants.WORD_LEARN_LIMIT;
        }
        try {
            String sql = "select w.wordId,w.category,w.en,w.es,w.fr,w.de,w.jp,w.ch,w." +
                    "it,w.kr,w.pt,w.ru,w.ar,w.th,w.vi,w.nl,w.tr,w.pl,w." +
                    "ind,w.en_spell," +
                    "w.es_spell,w.fr_spell,w.de_spell,w.jp_spell,w.ch_spell,w.it_spell,w.kr_" +
                    "spell,w.pt_spell,w.ru_spell,w.ar_spell,w.th_spell,w.vi_spell,w." +
                    "nl_spell,w.tr_spell,w.pl_spell,w.ind_spell," +
                    "ifnull(r.score,0) score" +
                    " from word w left join (select * from review where languageCode=?) r on w.wordId = r.wordId " +
                    "where w."+quoteColumn(languageCode)+" <>'' and w."+quoteColumn(languageCode)+" is not null ";
            // languageCode goes first for the review subquery, then the optional category,
            // matching the placeholder order.
            List<String> args = new ArrayList<>();
            args.add(languageCode);
            if (category != null) {
                sql += "and category=? ";
                args.add(category);
            }
            if (type == 0) {//学习中
                sql += "and score>0 and score<"+learnLimit+" order by score asc, w.wordId asc limit 0," + limitNum;
            } else if (type == 1) {//未学习
                sql += "and (score=0 or score is null) " + "order by w.wordId asc limit 0," + limitNum;
            } else if (type == 3) {//全部，按分数排序
                sql += "order by score asc,w.wordId asc limit 0," + limitNum;
            } else if (type == 4) {//已完成
                sql += "and score>="+learnLimit+" order by score asc,w.wordId asc limit 0," + limitNum;
            } else if (type == 2) {
                // type 2 has no row limit. r.isShow<>0 is NULL for words with no review row, so
                // only reviewed words pass, and onlyPractice is the lowest score included. A sort
                // other than 0 or 1 adds no ORDER BY.
                sql += "and r.isShow<>0 and score >= " + onlyPractice;
                if (sort == 0) {
                    sql += " order by r.reviewTime desc";
                } else if (sort == 1) {
                    sql += " order by score asc, r.reviewTime desc";
                }
            }
            Cursor cursor = query(sql, args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                Word word = new Word();
                word.wordId = cursor.getInt(0);
                word.category = cursor.getString(1);
                word.en = cursor.getString(2);
                word.es = cursor.getString(3);
                word.fr = cursor.getString(4);
                word.de = cursor.getString(5);
                word.jp = cursor.getString(6);
                word.ch = cursor.getString(7);
                word.it = cursor.getString(8);
                word.kr = cursor.getString(9);
                word.pt = cursor.getString(10);
                word.ru = cursor.getString(11);
                word.ar = cursor.getString(12);
                word.th = cursor.getString(13);
                word.vi = cursor.getString(14);
                word.nl = cursor.getString(15);
                word.tr = cursor.getString(16);
                word.pl = cursor.getString(17);
                word.ind = cursor.getString(18);
                word.en_spell = cursor.getString(19);
                word.es_spell = cursor.getString(20);
                word.fr_spell = cursor.getString(21);
                word.de_spell = cursor.getString(22);
                word.jp_spell = cursor.getString(23);
                word.ch_spell = cursor.getString(24);
                word.it_spell = cursor.getString(25);
                word.kr_spell = cursor.getString(26);
                word.pt_spell = cursor.getString(27);
                word.ru_spell = cursor.getString(28);
                word.ar_spell = cursor.getString(29);
                word.th_spell = cursor.getString(30);
                word.vi_spell = cursor.getString(31);
                word.nl_spell = cursor.getString(32);
                word.tr_spell = cursor.getString(33);
                word.pl_spell = cursor.getString(34);
                word.ind_spell = cursor.getString(35);
                // Index 36 comes from ifnull, so words without a review read 0 here.
                word.score = cursor.getInt(36);
                words.add(word);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return words;
    }

    /**
     * Orders by reviewTime ascending, since orderBy gets false for desc; returns null on failure.
     */
    public List<Review> getReviewList(String languageCode) {
        try {
            Selector selector = db.selector(Review.class);
            selector.where("languageCode", "=", languageCode);
            return selector.orderBy("reviewTime", false).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads columns 0–35 in the order of the shared word select list and ignores any later column
     * such as a score. The caller still owns the cursor and closes it.
     */
    private List<Word> convertToWordList(Cursor cursor) {
        List<Word> words = new ArrayList<>();
        while (cursor.moveToNext()) {
            Word word = new Word();
            word.wordId = cursor.getInt(0);
            word.category = cursor.getString(1);
            word.en = cursor.getString(2);
            word.es = cursor.getString(3);
            word.fr = cursor.getString(4);
            word.de = cursor.getString(5);
            word.jp = cursor.getString(6);
            word.ch = cursor.getString(7);
            word.it = cursor.getString(8);
            word.kr = cursor.getString(9);
            word.pt = cursor.getString(10);
            word.ru = cursor.getString(11);
            word.ar = cursor.getString(12);
            word.th = cursor.getString(13);
            word.vi = cursor.getString(14);
            word.nl = cursor.getString(15);
            word.tr = cursor.getString(16);
            word.pl = cursor.getString(17);
            word.ind = cursor.getString(18);
            word.en_spell = cursor.getString(19);
            word.es_spell = cursor.getString(20);
            word.fr_spell = cursor.getString(21);
            word.de_spell = cursor.getString(22);
            word.jp_spell = cursor.getString(23);
            word.ch_spell = cursor.getString(24);
            word.it_spell = cursor.getString(25);
            word.kr_spell = cursor.getString(26);
            word.pt_spell = cursor.getString(27);
            word.ru_spell = cursor.getString(28);
            word.ar_spell = cursor.getString(29);
            word.th_spell = cursor.getString(30);
            word.vi_spell = cursor.getString(31);
            word.nl_spell = cursor.getString(32);
            word.tr_spell = cursor.getString(33);
            word.pl_spell = cursor.getString(34);
            word.ind_spell = cursor.getString(35);
            words.add(word);
        }
        return words;
    }

    /**
     * Binds each argument as text in the order of the ? placeholders. String.valueOf turns a null
     * argument into the text "null", not SQL NULL. The caller closes the returned cursor.
     */
    private Cursor query(String sql, String... args) throws DbException {
        SqlInfo sqlInfo = new SqlInfo(sql);
        for (String arg : args) {
            sqlInfo.addBindArg(new KeyValue(null, String.valueOf(arg)));
        }
        return db.execQuery(sqlInfo);
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside, so SQLite reads it as one
     * identifier. Example: en becomes "en" and a"b becomes "a""b"; a null name becomes "null".
     */
    private static String quoteColumn(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Returns every review with a positive wordId, plus the word's English text from a left join.
     * wordEn reads null when no word row has that id, and the review is still returned.
     */
    public List<Review> getAllReviewForSync(){
        List<Review> list = new ArrayList<>();
        try {
            String sql = "select r.reviewId,r.wordId,r.categoryName,r.languageCode," +
                    "r.reviewTime,r.reviewWaitingTime,r.nextReviewTime,r.score,r.desScore,r.reviewModel,w.en,r.isShow" +
                    " from review r left join word w on r.wordId = w.wordId where r.wordId>0";

            Cursor cursor = db.execQuery(sql);
            while (cursor.moveToNext()) {
                Review review = new Review();
                review.reviewId = cursor.getInt(0);
                review.wordId = cursor.getInt(1);
                review.categoryName = cursor.getString(2);
                review.languageCode = cursor.getString(3);
                review.reviewTime = cursor.getLong(4);
                review.reviewWaitingTime = cursor.getLong(5);
                review.nextReviewTime = cursor.getLong(6);
                review.score = cursor.getInt(7);
                review.desScore = cursor.getInt(8);
                review.reviewModel = cursor.getString(9);
                review.wordEn = cursor.getString(10);
                review.isShow = cursor.getInt(11);

                list.add(review);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same join as the review export. wordEn is null for favorites whose word row no longer
     * exists.
     */
    public List<Favorite> getAllFavoriteForSync(){
        List<Favorite> list = new ArrayList<>();
        try {
            String sql = "select f.favoriteId,f.wordId,f.categoryName,f.languageCode," +
                    "f.favoriteTime,w.en" +
                    " from favorite f left join word w on f.wordId = w.wordId where f.wordId>0";

            Cursor cursor = db.execQuery(sql);
            while (cursor.moveToNext()) {
                Favorite favorite = new Favorite();
                favorite.favoriteId = cursor.getInt(0);
                favorite.wordId = cursor.getInt(1);
                favorite.categoryName = cursor.getString(2);
                favorite.languageCode = cursor.getString(3);
                favorite.favoriteTime = cursor.getLong(4);
                favorite.wordEn = cursor.getString(5);

                list.add(favorite);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Counts favorites with a positive wordId using the same join and filter as
     * getAllFavoriteForSync, so the two agree on how many favorites there are.
     */
    public int getFavorCount(){
        int count = 0;
        try {
            String sql = "select count(*) from favorite f left join word w on f.wordId = w.wordId where f.wordId>0";

            Cursor cursor = db.execQuery(sql);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Exports history rows with a positive learnTime; rows with zero or negative time are left
     * out.
     */
    public List<History> getAllHistoryForSync(){
        List<History> list = new ArrayList<>();
        try {
            String sql = "select h.historyId,h.learnDate,h.learnTime,h.languageCode" +
                    " from history h where h.learnTime>0";

            Cursor cursor = db.execQuery(sql);
            while (cursor.moveToNext()) {
                History history = new History();
                history.historyId = cursor.getInt(0);
                history.learnDate = cursor.getLong(1);
                history.learnTime = cursor.getLong(2);
                history.languageCode = cursor.getString(3);

                list.add(history);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }


}
