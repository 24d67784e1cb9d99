/*
 * Helpers the v1 tests share for reading what is on screen. texts walks a view tree depth-first
 * collecting the non-empty texts of visible views, withText and itemWithText find the view or list
 * child showing a given text, and pref and setPref read and write strings in the "word" settings
 * file. Every search stops at views that are not VISIBLE, so a hidden subtree is skipped entirely.
 */
package com.renletra.learnlanguage.v1;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** What the user sees on the older screens: the texts of the shown views, and the stored settings. */
final class V1Views {

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /**
     * Parent before children in child-index order, so results follow layout order; a hidden
     * ViewGroup drops all its descendants even if they are visible. Subclasses of TextView such as
     * Button or EditText also count.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The first shown view under root whose text is the given one. */
    static View withText(View root, String text) {
        // Matches the whole text exactly; a partial or differently cased text yields null.
        if (root.getVisibility() == View.VISIBLE && root instanceof TextView
                && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The child of list (a list row, a topic tile) that shows the given text. */
    static View itemWithText(ViewGroup list, String text) {
        // Only direct children are checked, so in a RecyclerView only attached rows can be found;
        // the error lists the visible texts to show what the list held.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item shows " + text + " in " + texts(list));
    }

    /** The app's own settings file, as BaseActivity_v1 reads and writes it. */
    static String pref(Context context, String key) {
        // Mode 0 is MODE_PRIVATE; an absent key yields null.
        return context.getSharedPreferences("word", 0).getString(key, null);
    }

    static void setPref(Context context, String key, String value) {
        // commit returns only after the write, so an activity built next reads the new value.
        context.getSharedPreferences("word", 0).edit().putString(key, value).commit();
    }

    private V1Views() {
    }
}
