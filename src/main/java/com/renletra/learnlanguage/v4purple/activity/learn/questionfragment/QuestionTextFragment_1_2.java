/*
 * Builds a four-choice quiz card. initData mixes the question word with three other words of its
 * category at a random position, fills the header with a prompt word or image, and labels each
 * choice tile in the language the question type calls for. Each tile carries its Word as a view
 * tag. The shared click listener reads that tag, compares it with the question word and reports
 * the result to mOnShowResultCallback. initControl stores the question type that the other methods
 * branch on, and onResume logs analytics events and speaks the question word on first show.
 */
package com.renletra.learnlanguage.v4purple.activity.learn.questionfragment;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.model.EnumQuestionType;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCImageView;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FileWordImageUtils;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_question_study_text_1)
public class QuestionTextFragment_1_2 extends BaseQuestionFragment {

    /**
     * initData shows this image header only for the study-language type when all category images
     * exist; otherwise it shows the text header for either type.
     */
    @ViewInject(R.id.ll_type_image)
    LinearLayout ll_type_image;
    @ViewInject(R.id.ll_type_text)
    LinearLayout ll_type_text;
    @ViewInject(R.id.img_word)
    RCImageView img_word;
    @ViewInject(R.id.tv_words)
    TextView tv_words;
    @ViewInject(R.id.tv_words_1)
    TextView tv_words_1;
    @ViewInject(R.id.ll_row1)
    LinearLayout ll_row1;
    @ViewInject(R.id.ll_row2)
    LinearLayout ll_row2;
    @ViewInject(R.id.fl1)
    FrameLayout fl1;
    /**
     * Each rc_wordN tile must hold an ImageView as child 0 and a TextView as child 1, because
     * resetQuestionLayout, setInterfaceData and the click listener all cast the children by index.
     */
    @ViewInject(R.id.rc_word1)
    RCRelativeLayout rc_word1;
    @ViewInject(R.id.fl2)
    FrameLayout fl2;
    @ViewInject(R.id.rc_word2)
    RCRelativeLayout rc_word2;
    @ViewInject(R.id.fl3)
    FrameLayout fl3;
    @ViewInject(R.id.rc_word3)
    RCRelativeLayout rc_word3;
    @ViewInject(R.id.fl4)
    FrameLayout fl4;
    @ViewInject(R.id.rc_word4)
    RCRelativeLayout rc_word4;
    /**
     * Holds the four choices in display order, where index i feeds tile i+1 and one entry is the
     * question word itself.
     */
    private ArrayList<Word> mArray4;
    int rightInt ;
    /**
     * Set in initControl and read by initData and setInterfaceData, so initControl has to run
     * before initData for the header and labels to follow the type.
     */
    EnumQuestionType mQuetionType;

    @Override
    public View setView(LayoutInflater inflater) {
        // xUtils inflates the layout named in @ContentView and assigns every @ViewInject field
        // before returning the root view.
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View sender) {
        this.mQuetionType = this.getQuestionType();
        // Every tile gets a listener from the same factory; which answer was chosen comes from the
        // tapped view's tag, not from the listener.
        this.rc_word1.setOnClickListener(this.onWordsItemClicked());
        this.rc_word2.setOnClickListener(this.onWordsItemClicked());
        this.rc_word3.setOnClickListener(this.onWordsItemClicked());
        this.rc_word4.setOnClickListener(this.onWordsItemClicked());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logging and the spoken prompt happen only while isFirstShow is set, so coming back to
        // the fragment does not repeat them.
        if (this.isFirstShow) {
            if (mQuetionType == EnumQuestionType.QT_TEXT_ANSWER_IS_STUDY_LANGUAGE) {
                FirebaseUtils.logEvent(mCtx, "20_TEST_PIC1");
            } else if (mQuetionType == EnumQuestionType.QT_TEXT_ANSWER_IS_SELF_LANGUAGE) {
                FirebaseUtils.logEvent(mCtx, "20_TEST_PIC2");
            }

            // When the category lacks images, a second, more specific event is logged on top of
            // the one just above.
            if (!this.mCategoryAllImagesExist) {
                if (mQuetionType == EnumQuestionType.QT_TEXT_ANSWER_IS_STUDY_LANGUAGE) {
                    FirebaseUtils.logEvent(mCtx, "20_TEST_PIC1_NO_IMAGE");
                } else if (mQuetionType == EnumQuestionType.QT_TEXT_ANSWER_IS_SELF_LANGUAGE) {
                    FirebaseUtils.logEvent(mCtx, "20_TEST_PIC2_NO_IMAGE");
                }
            }

            this.playSound();
        }

    }

    @Override
    public void initData(View view) {
        this.mArray4 = new ArrayList<>();
        // The distractors are drawn using the question word's category and study word, and each
        // one gets its image path resolved before it is shown.
        ArrayList<Word> array3 = DbLearnViewModel.sharedInstance().randomOther3Words(this.getWord().category, this.getWord().getStudyWord());
        for (Word word : array3) {
            word.wordImagePath = FileWordImageUtils.getWordImagePath(mCtx, word);
        }
        this.mArray4.addAll(array3);
        // Inserting at a random index puts the right answer on a random tile. For example, with
        // three distractors and an index of 2, the list becomes [d0, d1, word, d2]. An index past
        // the end appends the word instead of throwing.
        int index = Utility.getRandomIndex(4);
        if(this.mArray4.size()>=index){
            this.mArray4.add(index, this.getWord());
        }else{
            this.mArray4.add(this.getWord());
        }

        //设置问题头部
        if(this.mQuetionType == EnumQuestionType.QT_TEXT_ANSWER_IS_SELF_LANGUAGE){
            //显示图片
            if(this.mCategoryAllImagesExist){
                // An empty BitmapDrawable clears the prompt's background while the answers switch
                // to picture tiles.
                this.tv_words.setBackground(new BitmapDrawable());
                //set answer image
                this.resetQuestionLayout(this.rc_word1,this.fl1,this.mArray4.get(0), true);
                this.resetQuestionLayout(this.rc_word2,this.fl2,this.mArray4.get(1), true);
                this.resetQuestionLayout(this.rc_word3,this.fl3,this.mArray4.get(2), true);
                this.resetQuestionLayout(this.rc_word4,this.fl4,this.mArray4.get(3), true);
            }else{
                Log.d("nopic","nopic");
            }
        }

        if(this.mQuetionType == EnumQuestionType.QT_TEXT_ANSWER_IS_STUDY_LANGUAGE){
            // For the alphabet category, the prompt shows the study word's spelling instead of the
            // self-language word and its image.
            if(MyApplication.ALPHABET.equals(this.getWord().category)){
                this.tv_words.setText(this.getWord().getStudyWordSpell());
                FirebaseUtils.logEvent(mCtx, "20_ALPHA_TEST1");
            }else {
                this.tv_words.setText(this.getWord().getSelfWord());
                ImageLoadingUtils.loadUrlWordImage(img_word, this.getWord());
            }
            if(this.mCategoryAllImagesExist){
                ll_type_image.setVisibility(View.VISIBLE);
                ll_type_text.setVisibility(View.GONE);
            }else{
                ll_type_image.setVisibility(View.GONE);
                ll_type_text.setVisibility(View.VISIBLE);
            }
        }else if(this.mQuetionType == EnumQuestionType.QT_TEXT_ANSWER_IS_SELF_LANGUAGE){
            if(MyApplication.ALPHABET.equals(this.getWord().category)){
                this.tv_words.setText(this.getWord().getStudyWord());
                FirebaseUtils.logEvent(mCtx, "20_ALPHA_TEST2");
            }else{
                this.tv_words.setText(this.getWord().getStudyWord());
            }

            ll_type_image.setVisibility(View.GONE);
            ll_type_text.setVisibility(View.VISIBLE);
        }

        // tv_words_1 mirrors the prompt, so whichever header container is visible shows the same
        // text.
        this.tv_words_1.setText(this.tv_words.getText());
        //设置问题内容，默认是不管家图片的
        this.setInterfaceData(this.rc_word1, this.mArray4.get(0));
        this.setInterfaceData(this.rc_word2, this.mArray4.get(1));
        this.setInterfaceData(this.rc_word3, this.mArray4.get(2));
        this.setInterfaceData(this.rc_word4, this.mArray4.get(3));
    }

    private void resetQuestionLayout(RCRelativeLayout rc_word,FrameLayout fl,Word wd,boolean showImage){
        if(showImage){
            // Measured widths exist only after layout, so both resizes are posted. Each sets
            // height to 0.7 of width, so a 300 px wide image becomes 210 px tall.
            final ImageView  img = (ImageView)rc_word.getChildAt(0);
            img.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
            img.post(new Runnable() {
                @Override
                public void run() {
                    int w = img.getMeasuredWidth();
                    layoutParams.width = w;
                    layoutParams.height = (int) (w * 0.7);
                    img.setLayoutParams(layoutParams);
                }
            });

            // The tile is resized the same way from its own measured width, so tile and image
            // share the same 10:7 shape.
            final FrameLayout.LayoutParams lyParams = ( FrameLayout.LayoutParams) rc_word.getLayoutParams();
            rc_word.post(new Runnable() {
                @Override
                public void run() {
                    int w = rc_word.getMeasuredWidth();
                    lyParams.width = w;
                    lyParams.height = (int) (w*0.7);
                    rc_word.setLayoutParams(lyParams);
                }
            });

            ImageLoadingUtils.loadUrlWordImage(img, wd);
        }

        // The caption is restyled as a 36 dp white label on a background shape, whether or not the
        // image is shown.
        TextView txtView =(TextView)rc_word.getChildAt(1);
        txtView.getLayoutParams().height = Utility.dip2px(mCtx, 36);
        txtView.setTextColor(Color.WHITE);
        txtView.setBackground(getResources().getDrawable(R.drawable.v4_shape_question_text_background));
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
    }

    private void playSound(){
        AmazonPollyService awsPollyService =  AmazonPollyService.getInstance(mCtx);
        // Speaks the question word's study form using the study language code; the callbacks are
        // empty, so nothing here reacts to playback ending or failing.
        awsPollyService.startToPlay(GlobalSetting.szStudyLangCode, this.getWord().getStudyWord(), 0, new ISpeakCallback() {
            @Override
            public void onSuccess(String word) {

            }

            @Override
            public void onFailure(String word, String errorMessage) {

            }

            @Override
            public void onStop(String word) {

            }
        });
    }

    private void setInterfaceData(RCRelativeLayout rc_word,Word _word){
        rc_word.setTag(_word);
        ImageView  iv = (ImageView)rc_word.getChildAt(0);
        TextView tv = (TextView)rc_word.getChildAt(1);

        // The label depends on both category and type. The alphabet category shows the study word
        // for the study-language type and the spelling otherwise. Other categories show the study
        // word or the self word.
        if(MyApplication.ALPHABET.equals(getWord().category)){
            if(this.mQuetionType == EnumQuestionType.QT_TEXT_ANSWER_IS_STUDY_LANGUAGE){
                tv.setText(_word.getStudyWord());
            }else{
                tv.setText(_word.getStudyWordSpell());
            }
        }else{
            if(this.mQuetionType == EnumQuestionType.QT_TEXT_ANSWER_IS_STUDY_LANGUAGE){
                //load study
                tv.setText(_word.getStudyWord());
            }else{
                //load self
                tv.setText(_word.getSelfWord());
            }
        }
    }

    private View.OnClickListener onWordsItemClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(StringUtils.isNotFastClick()){
                    RCRelativeLayout rc_word = (RCRelativeLayout) view;
                    // Tile and caption turn green whatever the answer. Correctness compares study
                    // words, so a different Word object with the same study word counts as right.
                    view.setBackgroundColor(getResources().getColor(R.color.light_green_color));
                    TextView txt1 =(TextView)rc_word.getChildAt(1);
                    txt1.setTextColor(Color.WHITE);
                    txt1.setBackgroundColor(getResources().getColor(R.color.light_green_color));
                    Word work = (Word) view.getTag();
                    boolean isRight =work.getStudyWord().equals(getWord().getStudyWord());

                    // The result is reported only when a callback is registered; without one the
                    // tile still turns green but nothing is reported.
                    if (mOnShowResultCallback != null) {
                        mOnShowResultCallback.onShowResult(isRight, getWord(), EnumQuestionType.QT_TEXT_ANSWER_IS_STUDY_LANGUAGE);
                    }
                }
            }
        };
    }

}
