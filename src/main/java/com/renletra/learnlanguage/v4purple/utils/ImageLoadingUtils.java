/*
 * Loads images into ImageViews with Glide, either from bundled asset files or from word image URLs
 * on the admin server. Asset paths are built from folder patterns and category names. Remote word
 * images are found by first mapping the word's category to its big category, using a category list
 * loaded once and shared through GlobalSetting.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Word;

public class ImageLoadingUtils {
    public static void loadCategoryImage(ImageView imageView, int nLearnMode, final String szCategoryName) {
        // The learn mode picks the folder, so mode 2 and "fruit" load small_category_2/ plus
        // upperFirstLetter("fruit") plus "@3x.png".
        final String imageUrl = String.format("file:///android_asset/images/small_category/small_category_%d/%s@3x.png", nLearnMode, StringUtils.upperFirstLetter(szCategoryName));
        Glide.with(imageView.getContext())
                .load(Uri.parse(imageUrl))
                .into(imageView);
    }

    public static void loadCategoryImageNew(ImageView imageView, final String szCategoryName) {
        Log.d("szCategoryName", "szCategoryName === " + szCategoryName);
        // Unlike loadCategoryImage, the name is used as given, with no case change and no mode
        // folder.
        final String imageUrl = String.format("file:///android_asset/images/small_category/small_category_new/%s@3x.png", szCategoryName);
        Glide.with(imageView.getContext())
                .load(Uri.parse(imageUrl))
                .into(imageView);
    }

    public static void loadCategoryImageNewLocked(ImageView imageView, final String szCategoryName) {
        // Locked icons have no "@3x" suffix, so the name must match the file name exactly.
        final String imageUrl = String.format("file:///android_asset/images/small_category/small_category_new_locked/%s.png", szCategoryName);
        Glide.with(imageView.getContext())
                .load(Uri.parse(imageUrl))
                .into(imageView);
    }

    public static void loadBigCategoryImage(ImageView imageView, final String szCategoryName) {
        final String imageUrl = String.format("file:///android_asset/images/big_category/%s@3x.png", StringUtils.upperFirstLetter(szCategoryName));
        Glide.with(imageView.getContext())
                .load(Uri.parse(imageUrl))
                .into(imageView);
    }
    /**
     * An empty or null path returns without loading, so the ImageView keeps whatever image it had.
     */
    public static void loadImageByAssetFile(ImageView imageView, final String imageFilePath){
        if( TextUtils.isEmpty(imageFilePath) )
            return;

        Glide.with(imageView.getContext())
                .load(Uri.parse(imageFilePath))
                .into(imageView);
    }

    /**
     * Builds admin URL + "upload/wordimage/<big>/<category>/<en>.jpg" and lowercases the whole
     * thing.
     */
    public static String getWordImageUrl(Word word) {
        // The category list is loaded lazily, once, and then shared through GlobalSetting.
        if( GlobalSetting.arrayAllCategorys == null )
        {
            GlobalSetting.arrayAllCategorys = DbLearnViewModel.sharedInstance().allCategorys();
        }
        String bigCategory = "";
        for( Category category : GlobalSetting.arrayAllCategorys )
        {
            // Only the category name is lowercased, so word.category must already be lowercase to
            // match; with no match, bigCategory stays "" and the path contains
            // "wordimage//<category>/".
            if( category.categoryName.toLowerCase().equals(word.category) )
            {
                bigCategory = category.bigCategoryName;
                break;
            };
        }
        String imageUrl = HttpHelper.getPerfixAdminUrl() + "upload/wordimage/"+bigCategory+"/"+word.category+"/"+word.en + ".jpg";
        return imageUrl.toLowerCase();
    }

    public static void loadUrlWordImage(ImageView imageView, Word word) {

        // Uses a hardware layer for the view that shows the remote image.
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        String imageUrl = getWordImageUrl(word);
        // DiskCacheStrategy.ALL keeps downloaded images on disk, so a word image that was shown
        // before can load again from the cache.
        RequestBuilder requestBuilder = Glide.with(imageView.getContext())
                .load(Uri.parse(imageUrl))
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // The same default drawable serves as the placeholder while loading and as the image when
        // loading fails.
        RequestBuilder requestBuilder1 = (RequestBuilder) requestBuilder.placeholder(R.drawable.v4_word_default);
        RequestBuilder requestBuilder2 = (RequestBuilder) requestBuilder1.error(R.drawable.v4_word_default);
        requestBuilder2.into(imageView);

    }
}
