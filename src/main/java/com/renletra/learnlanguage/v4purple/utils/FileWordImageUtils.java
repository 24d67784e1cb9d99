/*
 * Finds a bundled image for a word by matching its category to an asset folder and its English
 * text to a file name. It also reports whether every word of a category has such an image,
 * treating an empty category as complete. Each word checked causes the asset folders to be listed
 * again.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import java.io.IOException;
import java.util.List;

public class FileWordImageUtils
{
    public static String getWordImagePath(Context context, Word word)
    {
        String targetFilePath = "";
        try
        {
            String[] directorys = context.getAssets().list("images/wordimage");
            for (String directory : directorys)
            {
                // Spaces and digits are stripped before a case-insensitive compare. A folder named
                // "03 Fruits" matches the category "fruits", while a category that contains a
                // space never matches.
                String categoryName = directory.replaceAll("[ 0-9]", "");
                if(word.category.equalsIgnoreCase(categoryName))
                {
                    String[] fileNames = context.getAssets().list("images/wordimage" + "/" + directory);
                    for (String fileName : fileNames)
                    {
                        // This is a substring match with no break, so the last matching file in
                        // listing order wins. The result is an asset URL, or an empty string if
                        // nothing matched.
                        if (fileName.toLowerCase().contains(word.en.toLowerCase()))
                        {
                            targetFilePath = String.format("file:///android_asset" + "/" + "images/wordimage" + "/%s/%s", directory,fileName);
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return targetFilePath;
    }

    public static boolean isAllWordImageExistInCategory(Context context , String category)
    {
        List<Word> wordList = DbLearnViewModel.sharedInstance().allWordsByCategoryName(category);
        for (Word word : wordList)
        {
            String imagePath = FileWordImageUtils.getWordImagePath(context ,word);
            if(TextUtils.isEmpty(imagePath))
            {
                return false;
            }
        }

        return true;
    }
}
