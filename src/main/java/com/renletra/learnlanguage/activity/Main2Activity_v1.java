/*
 * Builds the home screen: one section per top-level category, each holding a tile per subcategory
 * read from the database for the chosen learning language, with tiles locked unless a paid flag is
 * stored. onCreate runs initView once to create the sections in the order held in bigCaregoryList.
 * onResume may restart for a changed display language; otherwise initData reloads languageCode and
 * hasPaid, and refreshCategoryView rebuilds every tile. The section views and bigCaregoryList
 * share one index order, which refreshCategoryView depends on. Billing callbacks refresh the tiles
 * again, and a popup menu and the flag icon lead to other screens.
 */
package com.renletra.learnlanguage.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.common.ImageUtil;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:主界面
 */
public class Main2Activity_v1 extends BaseActivity_v1 {

    /**************************************学习主页与之相关的变量定义**************************************/

    private PopupWindow window = null; // 左边菜单弹窗

    @ViewInject(R.id.menuView)
    private ImageView menuView; // 主页中对应左边菜单图标

    @ViewInject(R.id.languageView)
    private ImageView languageView; // 主页中对应右边国旗图标

    @ViewInject(R.id.indexView)
    private LinearLayout indexView; // 为主页提供背景的LinearLayout

    @ViewInject(R.id.reviewProgressView)
    private ProgressBar reviewProgressView; // 主页中review进度条

    @ViewInject(R.id.bigCategoryAllView)
    private LinearLayout bigCategoryAllView; // LinearLayout布局，包含了主页中的所有大类

    @ViewInject(R.id.reviewButton)
    private Button reviewButton; // 主页中review按钮

    @ViewInject(R.id.totalCountView)
    private TextView totalCountView; // 主页中的对应的单词总数

    @ViewInject(R.id.reviewCountView)
    private TextView reviewCountView; // 主页中Review按钮上的单词数量

    /**
     * Stays jp until initData or onPrepareOptionsMenu finds a stored language. The value selects
     * both the flag drawable and the category rows queried from the database.
     */
    private String languageCode = "jp"; // 主页中显示的语言对应的标识文件名，初始化"jp"

    /**
     * While this is null, categories marked locked stay locked; any stored non-null value unlocks
     * all of them in refreshCategoryView.
     */
    private String hasPaid = null; // 标识用户是否已经付过费

    /**
     * Entry i here corresponds to child i of bigCategoryAllView; refreshCategoryView relies on
     * that pairing to find each section's tile row.
     */
    private List<String> bigCaregoryList; // 经过添加的所有大类

    /**
     * 应用第一次打开时执行该方法
     *
     * @param savedInstanceState 当Activity不是第一次创建时，将获得保存的Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置主页对应xml布局文件为v1_activity_main4.xml
        setContentView(R.layout.v1_activity_main4);

        initView(); // 初始化视图

        // 移除activity集合中所有activity
        ActivityManager.clearActivity();

        initBillingManager(); // 初始化用户支付信息
        mFirebaseAnalytics.logEvent("MAINPAGE_ENTRY_COUNT", null); // 进入主页时发送相关消息
    }

    /**
     * 应用第一次打开或回到主页时执行该方法
     */
    @Override
    public void onResume() {
        super.onResume();

        // 从SharedPreferences中查询用户选择的显示语言，与当前displayLanguage不同时重启
        String _displayLanguage = getSharedPreferences("displayLanguage");
        // With no stored choice the current display language is kept. A different stored value
        // restarts the activity and returns early, so initData does not fill views that are about
        // to be replaced.
        if (_displayLanguage != null) {
            if (!_displayLanguage.equals(displayLanguage)) {
                restartActivity(); // 重启当前Activity
                return;
            }
        }
        initData(); // 初始化数据
    }

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        super.initView();

        // The list is built only here, so sections are created once per activity instance; later
        // refreshes change their tiles, not their number or order.
        bigCaregoryList = new ArrayList<String>();

        // 获取数组对应的string资源，该数组中有所有大类。
        String[] _bigCaregoryList = getResources().getStringArray(R.array.Big_Caregorys);

        // 从SharedPreferences.xml文件中selectCategorys对应的值赋值给_selectCategorys
        String _selectCategorys = getSharedPreferences("selectCategorys");
        if (_selectCategorys != null) {
            if (_selectCategorys.length() > 0) {

                // 以下为把之前用户选择的类别放在最前面，以逗号为分开
                String[] list = _selectCategorys.split(",");
                for (String category : list) {
                    bigCaregoryList.add(category);
                }
            }
        }

        // 判断获得的类别中有没有之前已经添加的类别，如果没有，则添加进去。
        for (String category : _bigCaregoryList) {
            // Previously selected categories come first and resource entries already present are
            // skipped. For example, a stored value of Food,Travel with the array Animal, Food,
            // Sport yields Food, Travel, Animal, Sport.
            if (!bigCaregoryList.contains(category)) {
                bigCaregoryList.add(category);
            }
        }

        // 对获得的所有种类单独填充到bigCategoryAllView中。
        for (int i = 0; i < bigCaregoryList.size(); i++) {
            // Each section is inflated and added in list order. Only its title is set here; its
            // subcategory row is filled later by refreshCategoryView.
            View bigCaregoryView = getLayoutInflater().inflate(R.layout.v1_view_big_category, null, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            bigCategoryAllView.addView(bigCaregoryView, layoutParams);
            TextView bigCategoryNameView = (TextView) bigCaregoryView.findViewById(R.id.bigCategoryNameView);
            // A missing Big_Caregory_ string is printed and skipped, leaving the section's default
            // title instead of stopping the loop.
            try {
                bigCategoryNameView.setText(StringUtil.getRsString(this, "Big_Caregory_" + bigCaregoryList.get(i)));
            } catch (Exception e) {
                System.out.println(bigCaregoryList.get(i));
                e.printStackTrace();
            }
        }

        // 设置主页背景
        Bitmap bitmap = ImageUtil.resizeImage(BitmapFactory.decodeResource(getResources(),
                R.drawable.main_bg), DensityUtil.getScreenWidth(), DensityUtil.dip2px(255 + 145 * bigCaregoryList.size()));
        // The background is scaled to screen width and to 255 dp plus 145 dp per section, so four
        // sections give 255 + 4 × 145 = 835 dp of height.
        BitmapDrawable _bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        indexView.setBackground(_bitmapDrawable);

        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 设置主页中的左边菜单按钮
        menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenuPopwindow();
                mFirebaseAnalytics.logEvent("MAINPAGE_CLICK_MENU", null);
            }
        });

        // 设置主页中的右边国旗按钮
        languageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Main2Activity_v1.this, SelectLanguage2Activity_v1.class);
                intent.putExtra("from", 1);
                startActivity(intent);
            }
        });

        requestPermission(); // 请求权限

        /*
         * 记录进入主页的次数
         */
        String _rate = getSharedPreferences("isRated");
        // isRated counts how many times this screen's views have been built: when absent it
        // becomes 1, and each later build adds one. Only when the stored value is exactly 1, which
        // is the second build, is message 1 posted to handler with a 1000 ms delay.
        if (_rate != null) {
            if ("1".equals(_rate)) { // 第二次进入主页时延迟发送消息
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }).start();
            }
            // The stored value is parsed as an integer, so it must stay numeric: 1 becomes 2, 2
            // becomes 3, and so on.
            int rate = Integer.parseInt(_rate);
            rate++;
            setSharedPreferences("isRated", rate + "");
        } else { // 第一次进入主页
            setSharedPreferences("isRated", "1");
        }
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

        String _languageCode = getSharedPreferences("language"); // 从SharedPreferences.xml文件中查询用户上次选择的语言
        if (_languageCode != null) {
            if (!languageCode.equals(_languageCode)) {
                languageCode = _languageCode;
            }
        }
        // The flag drawable is looked up by name, for example flag_jp for the default code.
        languageView.setImageResource(StringUtil.getRsDrawable(this, "flag_" + languageCode));

        // 查询用户上次的支付信息
        hasPaid = getSharedPreferences("hasPaid");

        refreshCategoryView(); // 刷新类别视图
    }

    /**
     * 刷新类别视图，并统计所有类别的单词总数
     */
    private void refreshCategoryView() {

        // bigCaregoryList其实是一个定义在该类上的List集合，集合中每一个元素代表的是不同的主题。下面for循环依次遍历获得。
        int num = 0;
        for (int i = 0; i < bigCaregoryList.size(); i++) {
            // ViewGroup是View以外的重要Views容器组，在这里是指bigCategoryAllView,然后调用getChildAt()方法获得对应主题的视图
            ViewGroup bigCategoryView = (ViewGroup) bigCategoryAllView.getChildAt(i);
            // 查询该主题下的所有子类
            LinearLayout categoryView = (LinearLayout) bigCategoryView.findViewById(R.id.categoryView);
            // 判断该主题下的子类视图是否为空，如果有值，则移除掉
            if (categoryView.getChildCount() > 0) {
                // Old tiles are removed first, so each refresh rebuilds the row instead of
                // appending a second copy.
                categoryView.removeAllViews();
            }
            // 第一步：从数据库中查询用户选择的语言，对应该主题的所有子类
            List<Category> list = DBService.getInstance().getCategoryList(languageCode, bigCaregoryList.get(i));
            // 遍历该集合中的子类
            for (int j = 0; j < list.size(); j++) {
                // The category is held final so that the click listener below keeps this tile's
                // own category.
                final Category category = list.get(j);
                // 获取逻辑上的子类视图
                View categoryObj = getLayoutInflater().inflate(R.layout.v1_view_category, null, false);
                // 将获得的子类视图放到最大视图中
                categoryView.addView(categoryObj, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // 逻辑上的子类中视图的背景
                RelativeLayout categoryBackView = (RelativeLayout) categoryObj.findViewById(R.id.categoryBackView);
                TextView categoryNameView = (TextView) categoryObj.findViewById(R.id.categoryNameView);
                ImageView lockedView = (ImageView) categoryObj.findViewById(R.id.lockedView);
                ProgressBar categoryProgressView = (ProgressBar) categoryObj.findViewById(R.id.categoryProgressView);
                ImageView categoryIconView = (ImageView) categoryObj.findViewById(R.id.categoryIconView);

                // 当子类被锁定，背景设置成R.drawable.shape_corner14，反正是R.drawable.shape_corner13
                final boolean isLocked = category.isLocked == 1 && hasPaid == null;
                categoryBackView.setBackgroundResource(isLocked ? R.drawable.shape_corner14 : R.drawable.shape_corner13);

                // isLocked is fixed when the tile is built: a category marked 1 counts as locked
                // only while hasPaid is null. A later purchase takes effect only after the next
                // refresh rebuilds the tiles.
                lockedView.setVisibility(isLocked ? View.VISIBLE : View.GONE);
                categoryProgressView.setVisibility(isLocked ? View.GONE : View.VISIBLE);

                // 设置子类对应的categoryNameView文本和categoryIconView资源
                try {
                    categoryNameView.setText(StringUtil.getRsString(this, "Caregory_" + category.categoryName));
                    // Resource names come from the data. For example, bigCategoryName Food and
                    // categoryName Fruit give the string Caregory_Fruit and the icon
                    // c_icon_food_fruit; a missing resource is printed and the tile keeps its
                    // layout defaults.
                    categoryIconView.setImageResource(StringUtil.getRsDrawable(this, "c_icon_" + category.bigCategoryName.toLowerCase() + "_" + category.categoryName.toLowerCase()));
                } catch (Exception e) {
                    System.out.println(category.categoryName);
                    e.printStackTrace();
                }

                // 统计所有主题下词汇的个数
                num += category.total;

                // 单击子类对应的视图时，根据子类是否被锁定采取不同的动作
                categoryObj.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Bundle params = new Bundle();
                        params.putString("category", category.categoryName);
                        mFirebaseAnalytics.logEvent("MAINPAGE_CLICK_TOPIC", params);

                        // A locked tile opens TryForFree2Activity_v1 tagged as coming from main.
                        // An open tile passes its category name and type 0 to Detail2Activity_v1.
                        if (isLocked) { // 如果子类已锁定
                            Intent intent = new Intent(Main2Activity_v1.this, TryForFree2Activity_v1.class);
                            intent.putExtra("from", "main");
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(Main2Activity_v1.this, Detail2Activity_v1.class);
                            intent.putExtra("categoryName", category.categoryName);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        // 假如统计的所有 类别中词汇的个数大于0，将0赋给reviewCountView，/类别所有词汇个数赋给totalCountView，进度条动态更新到reviewProgressView
        if (num > 0) {
            // The total adds every category's total, locked or not. When it is 0 the previous
            // texts are left untouched; otherwise reviewCountView is set to 0 and the total is
            // shown after a slash, such as /120.
            reviewCountView.setText(0 + "");
            totalCountView.setText("/" + num);
            reviewProgressView.setProgress(num != 0 ? 0 / num : 0);
        }
    }

    /**
     * 支付初始化完成后获取订阅信息，然后检查订阅状态
     */
    @Override
    protected void onBillingInitCallBack() {
        getAllSubscribe();
        checkSubscribeState();
    }

    /**
     * 订阅状态检查完成后调用
     *
     * @param isSubscribe 用来表示客户是否已经订阅
     */
    @Override
    protected void onSubscribeCallBack(boolean isSubscribe) {

        // 查询出表示客户是否已经支付的标志，假如用户已经支付hasPaid为非空，则refreshCategoryView中就是全部解锁的界面
        hasPaid = getSharedPreferences("hasPaid");
        // The isSubscribe argument is not consulted. Unlocking depends solely on the stored
        // hasPaid value, re-read just above, after which every tile is rebuilt.
        refreshCategoryView();
    }

    /**
     * 菜单的创建
     *
     * @param menu 选项菜单
     * @return 简单的返回值
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.v1_menu_main_activity, menu);
        return true;
    }

    /**
     * 当打开ActionBar上的OptionMenu时执行该方法
     *
     * @param menu 选项菜单
     * @return 调用父类的onPrepareOptionsMenu(menu)方法
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int count = menu.size();
        // This overwrites the field used by refreshCategoryView when a language is stored. Menu
        // item titles must equal language codes, because only the matching item stays visible.
        String _languageCode = getSharedPreferences("language");
        if (_languageCode != null) {
            languageCode = _languageCode;
        }
        for (int i = 0; i < count; i++) {
            if (((String) menu.getItem(i).getTitle()).equals(languageCode)) {
                menu.getItem(i).setVisible(true);
            } else {
                menu.getItem(i).setVisible(false);
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 点击任一菜单项时打开语言选择页面
     *
     * @param item 点击的实体菜单项
     * @return 调用父类的onOptionsItemSelected(item)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item opens the language picker; onPrepareOptionsMenu leaves only the current
        // language's item visible. This opens SelectLanguageActivity_v1, whereas the flag icon
        // opens SelectLanguage2Activity_v1; both pass from = 1.
        Intent intent = new Intent(this, SelectLanguageActivity_v1.class);
        intent.putExtra("from", 1);
        startActivity(intent);

        return super.onOptionsItemSelected(item);
    }

    /**
     * 显示左边菜单弹窗，已显示时则隐藏
     */
    private void showMenuPopwindow() {

        // 定义window，唯一的一个PopMenu
        if (window != null && window.isShowing()) {
            // A second tap on the menu icon closes an open popup. Otherwise a fresh popup is built
            // and replaces the field, so the listeners below, which read window when clicked,
            // dismiss the current one.
            window.dismiss();
            return;
        }

        final View toolView = getLayoutInflater().inflate(R.layout.v1_pop_menu, null);

        // 把左边菜单设置每五项对应的对应的RelativeLayout视图
        final RelativeLayout myFavoriteView = (RelativeLayout) toolView.findViewById(R.id.myFavoriteView);
        RelativeLayout feedbackView = (RelativeLayout) toolView.findViewById(R.id.feedbackView);
        RelativeLayout inviteFriendsView = (RelativeLayout) toolView.findViewById(R.id.inviteFriendsView);
        RelativeLayout privacyPolicyView = (RelativeLayout) toolView.findViewById(R.id.privacyPolicyView);
        RelativeLayout rateUsView = (RelativeLayout) toolView.findViewById(R.id.rateUsView);

        // 点击My Favorites的单击回调函数
        myFavoriteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Main2Activity_v1.this, FavoriteActivity_v1.class);
                startActivity(intent);

                // 隐藏窗口
                window.dismiss();
                mFirebaseAnalytics.logEvent("MAINPAGE_MENU_FAVORITES", null);
            }
        });

        // 点击Send Feedback的单击回调函数
        feedbackView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits matches to email apps. If launching
                // throws ActivityNotFoundException, toast9 is shown instead.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:" + "help@support.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " feedback");
                try {
                    startActivity(Intent.createChooser(intent, null));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(Main2Activity_v1.this, R.string.toast9, Toast.LENGTH_LONG)
                            .show();
                }

                // 隐藏窗口
                window.dismiss();
            }
        });

        // 点击Invite Friends的单击回调函数
        inviteFriendsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a plain-text store address built from this app's package name through any
                // app that accepts ACTION_SEND.
                String msg = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(intent);
                mFirebaseAnalytics.logEvent("MAINPAGE_MENU_INVITEFRIENDS", null);

                // 隐藏窗口
                window.dismiss();
            }
        });

        // 点击Privacy Policy的单击回调函数
        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens a fixed privacy-policy page in whichever app handles ACTION_VIEW for it.
                Uri uri = Uri.parse("https://policy.example/privacy_policy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

                // 隐藏窗口
                window.dismiss();
            }
        });

        // 点击Rate App的单击回调函数
        rateUsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRateDialog();

                // 隐藏窗口
                window.dismiss();
            }
        });

        // The popup is 180 × 255 dp converted to pixels and drops down from the menu icon. The
        // transparent background together with the outside-touchable setting lets a tap outside
        // close it.
        window = new PopupWindow(toolView, DensityUtil.dip2px(180), DensityUtil.dip2px(255));
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        window.update();
        window.showAsDropDown(menuView);
    }

    /**
     * Collects every Word whose English form has no sentences of type 0 or 1 in the current
     * language. It writes one line per such word, its category then its English text, to
     * words/words.txt on external storage.
     */
    private void senTest() {
        List<?> list = DBService.getInstance().getList(Word.class, "wordId", false);
        int count = list.size();
        List<Word> q_list = new ArrayList<Word>();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            Word word = (Word) list.get(i);
            List<Sentence> l1 = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 0);
            List<Sentence> l2 = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 1);
            if (l1.size() == 0 && l2.size() == 0) {
                q_list.add(word);
                buffer.append(word.category + " " + word.en);
                buffer.append("\r\n");
            }
        }

        String path = Environment.getExternalStorageDirectory().getPath() + "/words/";
        File dir = new File(path);
        // mkdirs creates the words folder and any missing parents; an existing folder is reused as
        // is.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        try {
            File file = new File(dir.getAbsoluteFile() + "/" + "words" + ".txt");
            // The encoding is set to UTF-8 explicitly, and the stream is opened without append, so
            // the file holds only this run's list.
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.append(buffer.toString());
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
