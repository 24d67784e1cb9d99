/*
 * Builds one review round. generateReviewModels removes duplicate words, shuffles them for the
 * review and favourites lists, asks getWordModels for each word's question types, and interleaves
 * those types pass by pass up to 16 questions. getWordModels reads the word's review record from
 * DBService so that types not yet done in this cycle come first. getUsableModels limits the types
 * by whether the word is a letter and whether there are enough words for four-choice pages. The
 * result holds the same Word instances as the input list.
 */
package com.renletra.learnlanguage.common;

import com.renletra.learnlanguage.fragment.FragmentManage;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.ReviewModel;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds the question list (ReviewModel per page) of one v1 review round for Review2Activity_v1.
 */
public class ReviewUtil {

    // a round asks at most this many questions, and at most MAX_MODELS_PER_WORD about one word
    private static final int MAX_MODELS = 16;
    private static final int MAX_MODELS_PER_WORD = 4;

    /**
     * Models in the order a word meets them: recognition first, spelling last. The values are the
     * FragmentManage indexes of ReviewModel1..7Fragment: 12 meaning->word, 13 audio->word,
     * 16 meaning->audio, 17 audio->meaning, 18 reading->letter, 14 spell with letter cards,
     * 15 audio->spell.
     */
    private static final int[] MODEL_ORDER = new int[]{
            FragmentManage.INDEX_REVIEW_MODE_1, FragmentManage.INDEX_REVIEW_MODE_2,
            FragmentManage.INDEX_REVIEW_MODE_5, FragmentManage.INDEX_REVIEW_MODE_6,
            FragmentManage.INDEX_REVIEW_MODE_7,
            FragmentManage.INDEX_REVIEW_MODE_3, FragmentManage.INDEX_REVIEW_MODE_4};

    /**
     * from: 0 or 3 a category's words (kept in order), 1 the review list, 2 favourites (both
     * shuffled, so a long list is not always cut at the same words). ReviewModel.word holds the
     * instances of words: the choice pages draw their distractors from the same list and leave
     * the asked word out with List.contains.
     */
    public static List<ReviewModel> generateReviewModels(int from, List<Word> words, String languageCode) {
        List<ReviewModel> reviewModels = new ArrayList<>();

        List<Word> distinctWords = new ArrayList<>();
        for (Word word : words) {
            // List.contains compares with Word.equals; the first occurrence of each word is the
            // one kept.
            if (!distinctWords.contains(word)) {
                distinctWords.add(word);
            }
        }
        if (from == 1 || from == 2) {
            Collections.shuffle(distinctWords);
        }
        // The four-choice pages need three other words besides the asked one.
        boolean canChoose = distinctWords.size() >= 4;

        // The models of each word, in MODEL_ORDER.
        List<List<Integer>> wordModels = new ArrayList<>();
        for (Word word : distinctWords) {
            wordModels.add(getWordModels(word, languageCode, canChoose));
        }

        // One model per word in each pass, so the same word does not come twice in a row.
        for (int pass = 0; pass < MAX_MODELS_PER_WORD; pass++) {
            for (int i = 0; i < distinctWords.size(); i++) {
                // Checked before each add, so the round never goes over MAX_MODELS.
                if (reviewModels.size() >= MAX_MODELS) {
                    return reviewModels;
                }
                List<Integer> models = wordModels.get(i);
                // A word with fewer models is skipped in the later passes.
                if (pass < models.size()) {
                    ReviewModel reviewModel = new ReviewModel();
                    reviewModel.word = distinctWords.get(i);
                    reviewModel.model = models.get(pass);
                    reviewModels.add(reviewModel);
                }
            }
        }
        return reviewModels;
    }

    /**
     * Up to MAX_MODELS_PER_WORD different models for the word, in MODEL_ORDER. Models not yet in
     * the word's Review.reviewModel (the models done in the current cycle) are taken first.
     */
    private static List<Integer> getWordModels(Word word, String languageCode, boolean canChoose) {
        List<Integer> doneModels = new ArrayList<>();
        Review review = DBService.getInstance().getReview(word.wordId, languageCode);
        if (review != null && !StringUtil.isEmpty(review.reviewModel)) {
            // written by Review2Activity_v1.recordReview, e.g. "12,16,14"
            for (String model : review.reviewModel.split(",")) {
                // parseInt throws on an entry that is not a number, which ends the whole round
                // with an exception.
                doneModels.add(Integer.parseInt(model));
            }
        }

        List<Integer> newModels = new ArrayList<>();
        List<Integer> oldModels = new ArrayList<>();
        for (int model : getUsableModels(word, languageCode, canChoose)) {
            if (doneModels.contains(model)) {
                oldModels.add(model);
            } else {
                newModels.add(model);
            }
        }
        // Each group is shuffled on its own, so new models still come before done ones while the
        // cut at MAX_MODELS_PER_WORD varies. For example, usable 12,13,16,17,14,15 with 12 and 14
        // done gives 13,16,17,15 in some order, and 12 and 14 are left out.
        Collections.shuffle(newModels);
        Collections.shuffle(oldModels);
        newModels.addAll(oldModels);

        // subList is a view of newModels and is used only for the contains checks below.
        List<Integer> chosen = newModels.subList(0, Math.min(MAX_MODELS_PER_WORD, newModels.size()));
        List<Integer> models = new ArrayList<>();
        // Going through MODEL_ORDER undoes the shuffle, so a word's pages run from recognition to
        // spelling.
        for (int model : MODEL_ORDER) {
            if (chosen.contains(model)) {
                models.add(model);
            }
        }
        return models;
    }

    /**
     * Letters (category alphabet in jp, kr, ru, ar, as ReviewModelFragment.isAlphabet reads it)
     * are not spelled and get the reading page 18; other words get 12 to 17. Without four
     * distinct words only the spelling pages remain.
     */
    private static List<Integer> getUsableModels(Word word, String languageCode, boolean canChoose) {
        // The category must match exactly; the string has the same value as
        // MyApplication.ALPHABET.
        boolean isAlphabet = "alphabet".equals(word.category)
                && ("jp".equals(languageCode) || "kr".equals(languageCode) || "ru".equals(languageCode) || "ar".equals(languageCode));
        List<Integer> models = new ArrayList<>();
        if (canChoose) {
            models.add(FragmentManage.INDEX_REVIEW_MODE_1);
            models.add(FragmentManage.INDEX_REVIEW_MODE_2);
            models.add(FragmentManage.INDEX_REVIEW_MODE_5);
            models.add(FragmentManage.INDEX_REVIEW_MODE_6);
            if (isAlphabet) {
                models.add(FragmentManage.INDEX_REVIEW_MODE_7);
            }
        }
        // As a result, a letter gets no models when canChoose is false and is left out of the
        // round.
        if (!isAlphabet) {
            models.add(FragmentManage.INDEX_REVIEW_MODE_3);
            models.add(FragmentManage.INDEX_REVIEW_MODE_4);
        }
        return models;
    }
}
