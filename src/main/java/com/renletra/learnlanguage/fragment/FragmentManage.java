/*
 * Creates the app's screen fragments by integer index and keeps some of them in a static cache.
 * getView turns the index into a string key and returns the cached fragment unless that fragment's
 * activity is finishing. Otherwise it builds a new one, using index/10 to choose between the main
 * screens (0-4) and the review flow (10-19). Callers decide through isKeep whether a new fragment
 * is cached. clearModelViewMap drops only the review mode fragments, so the next request for them
 * builds fresh instances.
 */
package com.renletra.learnlanguage.fragment;

import com.renletra.learnlanguage.common.LRUCache;

public class FragmentManage {

    public static final int DERECTION_LEFT = 0;
    public static final int DERECTION_RIGHT = 1;
    public static final int FADE = 2;
    public static final int SCALE = 3;
    public static final int DERECTION_NO = 4;

    public final static int SWITCHINDEX_0 = 0;
    public final static int SWITCHINDEX_1 = 1;
    public final static int SWITCHINDEX_2 = 2;

    /**
     * Main screen indexes; in getView, index/10 is 0 for all of them, so they go to the first
     * inner switch.
     */
    public static final int INDEX_LEARN =   0;
    public static final int INDEX_REVIEW =  1;
    public static final int INDEX_SEARCH =  2;
    public static final int INDEX_USER =    3;
    public static final int INDEX_LOAD_WORD = 4;

    /**
     * Review-flow indexes; index/10 is 1 for 10 through 19, which selects the second inner switch.
     */
    public static final int INDEX_REVIEW_DOWNLOAD = 10;
    public static final int INDEX_REVIEW_SHOW = 11;
    public static final int INDEX_REVIEW_MODE_1 = 12;
    public static final int INDEX_REVIEW_MODE_2 = 13;
    public static final int INDEX_REVIEW_MODE_3 = 14;
    public static final int INDEX_REVIEW_MODE_4 = 15;
    public static final int INDEX_REVIEW_MODE_5 = 16;
    public static final int INDEX_REVIEW_MODE_6 = 17;
    public static final int INDEX_REVIEW_MODE_7 = 18;
    public static final int INDEX_REVIEW_FINISHED = 19;
    /**
     * Keys are the index written as a decimal string, for example "12" for INDEX_REVIEW_MODE_1;
     * the cache is constructed with a capacity of 5.
     */
    public static LRUCache<String, BaseFragment> viewMap = new LRUCache<String, BaseFragment>(5);

    public static void clearViewMap() {
        viewMap.clear();
    }

    /**
     * Removes keys "12" through "18" only, leaving the main screens, download, show and finished
     * fragments cached.
     */
    public static void clearModelViewMap() {
        viewMap.remove(""+INDEX_REVIEW_MODE_1);
        viewMap.remove(""+INDEX_REVIEW_MODE_2);
        viewMap.remove(""+INDEX_REVIEW_MODE_3);
        viewMap.remove(""+INDEX_REVIEW_MODE_4);
        viewMap.remove(""+INDEX_REVIEW_MODE_5);
        viewMap.remove(""+INDEX_REVIEW_MODE_6);
        viewMap.remove(""+INDEX_REVIEW_MODE_7);
    }

    /**
     * Example: getView(12, true) finds no "12" entry, so 12/10 = 1 selects the review switch,
     * which builds a ReviewModel1Fragment and stores it under "12"; a second call returns that
     * same instance. An index that matches no case, such as 5 or 20, yields null when nothing is
     * cached under it.
     */
    public static BaseFragment getView(int index, boolean isKeep) {
        BaseFragment view = viewMap.get(index+"");
        // A cached fragment whose activity is finishing is discarded and rebuilt; a detached
        // fragment (getActivity null) is still reused.
        if(view != null && view.getActivity()!=null && view.getActivity().isFinishing()) {
            viewMap.remove(index+"");
            view = null;
        }
        // only newly created fragments are put into the cache
        boolean isNew = view == null;
        // Each inner case creates an instance only when view is null, so a cached fragment passes
        // through the switch unchanged.
        try {
            switch (index/10) {
                case 0:
                    switch (index) {
                        case INDEX_LEARN:
                            if(view == null) view = new LearnFragment(); break;
                        case INDEX_REVIEW:
                            if(view == null) view = new ReviewFragment(); break;
                        case INDEX_SEARCH:
                            if(view == null) view = new SearchFragment(); break;
                        case INDEX_USER:
                            if(view == null) view = new UserFragment(); break;
                        case INDEX_LOAD_WORD:
                            if(view == null) view = new LoadWordFragment(); break;
                    }
                    break;
                case 1:
                    switch (index) {
                        case INDEX_REVIEW_DOWNLOAD:
                            if(view == null) view = new ReviewDownloadFragment(); break;
                        case INDEX_REVIEW_SHOW:
                            if(view == null) view = new ReviewShowFragment(); break;
                        case INDEX_REVIEW_MODE_1:
                            if(view == null) view = new ReviewModel1Fragment(); break;
                        case INDEX_REVIEW_MODE_2:
                            if(view == null) view = new ReviewModel2Fragment(); break;
                        case INDEX_REVIEW_MODE_3:
                            if(view == null) view = new ReviewModel3Fragment(); break;
                        case INDEX_REVIEW_MODE_4:
                            if(view == null) view = new ReviewModel4Fragment(); break;
                        case INDEX_REVIEW_MODE_5:
                            if(view == null) view = new ReviewModel5Fragment(); break;
                        case INDEX_REVIEW_MODE_6:
                            if(view == null) view = new ReviewModel6Fragment(); break;
                        case INDEX_REVIEW_MODE_7:
                            if(view == null) view = new ReviewModel7Fragment(); break;
                        case INDEX_REVIEW_FINISHED:
                            if(view == null) view = new ReviewFinishedFragment(); break;
                    }
                    break;
            }

            // Only freshly built instances are cached, and only when isKeep is true; with isKeep
            // false a new fragment is returned without being stored.
            if(isNew && isKeep) {
                viewMap.put(index+"", view);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            viewMap.clear();
            System.gc();
        }
        return view;
    }
}
