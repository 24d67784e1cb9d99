/*
 * Shows a subscription screen with an auto-scrolling feature carousel on top and a carousel of
 * three plan cards (yearly, lifetime, monthly) below. Tapping a card, its learn-more link or the
 * subscribe button sends a product ID to buy(), which fills the shared
 * BillingConstants.SKUDETAILS_MAP from the store when it is empty and then hands the matching
 * SkuDetails to BillingSubscribe.startToSubscribe. The page-change listener keeps
 * mCurrentPageIndex and the cards' isChecked flags in step with the centered card. A receiver
 * registered in initControl and unregistered in onDestroy shows a success view when the
 * subscribe-success broadcast arrives. The click handlers rely on billingSubscribe, which initData
 * sets.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.BillingConstants;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnLoadingActivity_v4;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.pay.BillingSubscribe;
import com.renletra.learnlanguage.v4purple.thirdlib.mzbanner.MZBannerView;
import com.renletra.learnlanguage.v4purple.thirdlib.mzbanner.holder.MZHolderCreator;
import com.renletra.learnlanguage.v4purple.thirdlib.mzbanner.holder.MZViewHolder;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ProgressUtils;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.view.SubscribeSuccessView_v4;
import com.renletra.learnlanguage.vo.Category;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 第4版 - 订阅
 * */
@ContentView(R.layout.v4_activity_subscribe)
public class SubscribeActivity_v4 extends BaseFragmentActivity {

    /** 是否从Guider页面进来 **/
    boolean mIsGuider = false;

    /** 当前订阅的页数 */
    int mCurrentPageIndex = 0;

    @ViewInject(R.id.img_close)
    ImageView img_close;
    @ViewInject(R.id.banner_normal)
    MZBannerView banner_normal;
    @ViewInject(R.id.banner_subscribe)
    MZBannerView banner_subscribe;
    @ViewInject(R.id.rc_subscribe)
    RCRelativeLayout rc_subscribe;
    @ViewInject(R.id.tv_restore_purchase)
    TextView tv_restore_purchase;
    @ViewInject(R.id.tv_tearm_of_service)
    TextView tv_tearm_of_service;
    @ViewInject(R.id.tv_private_policy)
    TextView tv_private_policy;
    @ViewInject(R.id.rl_top)
    RelativeLayout rlTop;

    /**
     * Plan models in carousel order: index 0 yearly, 1 lifetime, 2 monthly. Banner positions and
     * mCurrentPageIndex index straight into this list, so its order must match the pages passed to
     * setPages. It stays null until initBannerSubscribe runs.
     */
    ArrayList<BannerSubscribeModel> mArraySubscribeDatas;

    /** 订阅的内控类 */
    BillingSubscribe billingSubscribe;

    /**
     * Opens the screen without the guider flag, so onBaseCreate reads false and the close button
     * only finishes this activity.
     */
    public static void navThis(Context ctx) {
        Intent intent = new Intent(ctx, SubscribeActivity_v4.class);
        ctx.startActivity(intent);
    }

    /**
     * Passes the flag under the "isGuider" key, which onBaseCreate reads back with the same key.
     */
    public static void navThis(Context ctx, boolean isGuider) {
        Intent intent = new Intent(ctx, SubscribeActivity_v4.class);
        intent.putExtra("isGuider", isGuider);
        ctx.startActivity(intent);
    }

    @Override
    public void onBaseCreate() {
        // If the extra is missing, the default false is used.
        mIsGuider = mIntent.getBooleanExtra("isGuider", false);
    }

    @Override
    public void initControl() {
        // Home version "0" or "1" gets the purple header and close icon. Any other value gets the
        // blue variant.
        if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("0")||SharedPreferencesUtils.getHomeVersion(mCtx).equals("1")) {
            rlTop.setBackgroundColor(mCtx.getResources().getColor(R.color.purple_color));
            img_close.setBackgroundResource(R.drawable.v4_close_bgwhite_purple);
        } else {
            rlTop.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_main_color));
            img_close.setBackgroundResource(R.drawable.v4_close_bgwhite_blue);
        }
        // 显示付订阅页面
        FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_DISPLAY");
        // The receiver listens only for the "ACTION_SUBSCRIBE_SUCCESS" action. It must stay paired
        // with the unregisterReceiver call in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SUBSCRIBE_SUCCESS");
        registerReceiver(mBroadcastRecv, filter);

        // 关闭按钮
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_CLOSE");
                // On the first-run path, closing marks the app as initialised and opens the main
                // tabs. It then starts a first learning session with the "mostused" category under
                // "first_learn", so the user does not land on an empty home.
                if (mIsGuider) {
                    SharedPreferencesUtils.setIsInited(mCtx);
                    TabMainActivity.navThis(mCtx);
                    // The global first-learn flag is set before LearnLoadingActivity_v4 is
                    // launched with the category.
                    GlobalSetting.isFirstLearn = true;
                    Category cate = new Category();
                    cate.categoryName = "mostused";
                    cate.bigCategoryName = "first_learn";
                    LearnLoadingActivity_v4.navThis(mCtx,
                            cate);
                }
                // Both paths close this screen. On the guider path the two started activities stay
                // on top of the back stack.
                finish();
            }
        });
        // 订阅按钮
        rc_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_SUBSCRIBE");
                // Buys whichever card is centered. mCurrentPageIndex starts at 0, so without any
                // swipe this is the yearly plan.
                BannerSubscribeModel model = mArraySubscribeDatas.get(mCurrentPageIndex);
                buy(model.productId);
            }
        });
        // 恢复订阅按钮
        tv_restore_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx, "20_PROFILE_RESTORE");
                // The loading dialog is opened here, but nothing in this activity hides it after
                // checkSubscribeState. Closing it is left to the billing side.
                ProgressUtils.sharedInstance(mCtx).showLoadingDialog(null, true);
                // 订阅状态的判断交给billingSubscribe处理
                billingSubscribe.checkSubscribeState();
            }
        });

        // Underlining is set through the paint flag, so the text resources stay plain strings.
        tv_tearm_of_service.getPaint().setUnderlineText(true); // 添加下划线
        tv_private_policy.getPaint().setUnderlineText(true);
        tv_tearm_of_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms link and the privacy link below differ only in the int passed to
                // WebActivity_v4.navThis: 1 here, 2 there.
                WebActivity_v4.navThis(mCtx, 1);
            }
        });
        tv_private_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity_v4.navThis(mCtx, 2);
            }
        });
    }

    @Override
    public void initData() {
        // Takes the shared BillingSubscribe instance. Every buy and restore call goes through this
        // field, so it must be set before any click is handled.
        billingSubscribe = BillingSubscribe.sharedInstance(mCtx);
        billingSubscribe.initBillingManager(false);

        // The plan carousel is built here as well, and it creates mArraySubscribeDatas. The
        // subscribe button and the page listeners read that list.
        initBannerHeader();
        initBannerSubscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the header carousel auto-scrolls. Pausing it here and starting it again in onResume
        // stops the page flipping while the screen is not in front.
        banner_normal.pause();//暂停轮播
    }

    @Override
    protected void onResume() {
        super.onResume();
        banner_normal.start();//开始轮播
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initControl. Without it the receiver would outlive
        // the activity.
        unregisterReceiver(mBroadcastRecv);
    }

    /**
     * Ignores the intent's contents. Any broadcast that passes the filter shows the success view
     * over this window's decor view.
     */
    BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SubscribeSuccessView_v4 subscribe = new SubscribeSuccessView_v4(mCtx);
            subscribe.showView(getWindow().getDecorView());
        }
    };

    /*** ================= Banner设定 ================= */

    /** 初始化header */
    private void initBannerHeader() {

        // Builds six pages whose resources are looked up by name. For i = 0 the page uses the
        // drawable "plan_subscribe_header_1" and the strings "plus_page_title_1" and
        // "plus_page_subtitle_1". Adding a page needs resources with the next suffix.
        List<BannerDescModel> bannerViewList = new ArrayList<BannerDescModel>();
        for (int i = 0; i < 6; i++) {
            BannerDescModel viewModel = new BannerDescModel();
            viewModel.imageName = "plan_subscribe_header_" + (i + 1);
            viewModel.title = StringUtil.getRsString(mCtx, "plus_page_title_" + (i + 1));
            viewModel.subTitle = StringUtil.getRsString(mCtx, "plus_page_subtitle_" + (i + 1));
            bannerViewList.add(viewModel);
        }
        banner_normal.setPages(bannerViewList, new MZHolderCreator<HeaderBannerViewHolder>() {
            @Override
            public HeaderBannerViewHolder createViewHolder() {
                return new HeaderBannerViewHolder();
            }
        });
    }

    /**
     * 初始化订阅部分的Banner
     * */
    private void initBannerSubscribe() {
        // 隐藏下方的banner点
        banner_subscribe.setIndicatorVisible(false);
        // A tap buys the tapped card's plan, whichever card is centered. The analytics event is
        // logged only after buy has been called.
        banner_subscribe.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int position) {
                BannerSubscribeModel model = mArraySubscribeDatas.get(position);
                buy(model.productId);

                if (model.productId.equals(BillingConstants.RENLETRA_NEWPLUS_1M)) {
                    FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_MONTHLY");
                } else if (model.productId.equals(BillingConstants.RENLETRA_NEWPLUS_1Y)) {
                    FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_YEARLY");
                } else if (model.productId.equals(BillingConstants.RENLETRA_NEWPLUS_LIFETIME)) {
                    FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_LIFETIME");
                }
            }
        });
        banner_subscribe.addPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {
                // Keeps the index the subscribe button reads.
                mCurrentPageIndex = position;
                // 选中状态变更
                for (BannerSubscribeModel mModel : mArraySubscribeDatas) {
                    mModel.isChecked = false;
                }
                mArraySubscribeDatas.get(position).isChecked = true;
                // The adapter refresh is posted 50 ms later rather than run inline.
                // notifyDataSetChanged then rebinds the holders, so each onBind applies the
                // checked or unchecked colors.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        banner_subscribe.getViewPager().getAdapter().notifyDataSetChanged();
                    }
                }, 50);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The list is created after the listeners are attached. The listeners read it only when
        // the user swipes or taps, by which time it is filled.
        mArraySubscribeDatas = new ArrayList<>();
        BannerSubscribeModel model1 = new BannerSubscribeModel();
        model1.subscribeTitle = getResources().getString(R.string.v4_yearly_subscription);
        model1.subscribeTip1 = getResources().getString(R.string.subscribe_yearly_subscribe_tip1);
        model1.subscribeTip2 = getResources().getString(R.string.subscribe_yearly_subscribe_tip2);
        // Fallback price label. If SKUDETAILS_MAP already holds this product, for example after an
        // earlier buy() query in the same process, the store's formatted price from getPrice
        // replaces it.
        model1.price = "$39.99";
        model1.priceDesc = getResources().getString(R.string.per_year);
        // Only the yearly card starts checked, matching the initial mCurrentPageIndex of 0.
        model1.isChecked = true;
        model1.productId = "renletra_newplus_1y";
        // 设置商家设定的价格
        if (BillingConstants.SKUDETAILS_MAP.containsKey(model1.productId)) {
            model1.price = BillingConstants.SKUDETAILS_MAP.get(model1.productId).getPrice();
        }
        mArraySubscribeDatas.add(model1);

        BannerSubscribeModel model2 = new BannerSubscribeModel();
        model2.subscribeTitle = getResources().getString(R.string.subscribe_lifetime);
        model2.subscribeTip1 = getResources().getString(R.string.subscribe_lifetime_tip1);
        model2.subscribeTip2 = getResources().getString(R.string.subscribe_yearly_subscribe_tip2);
        model2.price = "$99.99";
        model2.priceDesc = getResources().getString(R.string.subscribe_lifetime);
        model2.productId = "renletra_newplus_lifetime";
        // 设置商家设定的价格
        if (BillingConstants.SKUDETAILS_MAP.containsKey(model2.productId)) {
            model2.price = BillingConstants.SKUDETAILS_MAP.get(model2.productId).getPrice();
        }
        mArraySubscribeDatas.add(model2);

        BannerSubscribeModel model3 = new BannerSubscribeModel();
        model3.subscribeTitle = getResources().getString(R.string.subscribe_monthly_subscribe);
        // The monthly card uses the yearly tip2 text as its first tip and leaves subscribeTip2
        // null. onBind then hides its second subtitle row.
        model3.subscribeTip1 = getResources().getString(R.string.subscribe_yearly_subscribe_tip2);
        model3.price = "$19.99";
        model3.priceDesc = getResources().getString(R.string.month);
        model3.productId = "renletra_newplus_1m";
        // 设置商家设定的价格
        if (BillingConstants.SKUDETAILS_MAP.containsKey(model3.productId)) {
            model3.price = BillingConstants.SKUDETAILS_MAP.get(model3.productId).getPrice();
        }
        mArraySubscribeDatas.add(model3);

        // Each page gets its own SubscribeBannerViewHolder, which inflates its card once and
        // rebinds on every data change.
        banner_subscribe.setPages(mArraySubscribeDatas, new MZHolderCreator<SubscribeBannerViewHolder>() {
            @Override
            public SubscribeBannerViewHolder createViewHolder() {
                return new SubscribeBannerViewHolder();
            }
        });
    }

    /**
     * 购买
     *
     * @param productId
     *            指定的产品ID
     */
    public void buy(final String productId) {
        // If no details are cached yet, it shows a loader and queries all subscription IDs. Every
        // returned SkuDetails is cached, and only the one whose SKU equals productId starts the
        // purchase. For example, a tap on the monthly card caches all returned plans but launches
        // only the monthly one. A null or empty result just hides the loader.
        if (BillingConstants.SKUDETAILS_MAP.size() == 0) {
            ProgressUtils.sharedInstance(mCtx).showLoadingDialog(null, true);
            // 还没有SkuDetails时先查询，查询到后再做用户订阅流程
            List<String> skuLists = new ArrayList<>();
            // Copies the constant ID array into the List that querySkuDetailsAsync takes.
            for (String skuItem : BillingConstants.arraySubsProductIds) {
                skuLists.add(skuItem);
            }
            billingSubscribe.getmBillingManager().querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuLists,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                            if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                for (SkuDetails sku : skuDetailsList) {
                                    BillingConstants.SKUDETAILS_MAP.put(sku.getSku(), sku);
                                    // The purchase starts inside the loop, so a SKU later in the
                                    // response is still cached after the purchase flow has begun.
                                    if (sku.getSku().equals(productId)) {
                                        toSubscribe(sku);
                                    }
                                }
                            } else {
                                ProgressUtils.sharedInstance(mCtx).hideLoadingDialog();
                            }
                        }
                    });
        } else {
            // Once the cache holds any entry, the lookup is served from the map with no new store
            // query.
            toSubscribe(BillingConstants.SKUDETAILS_MAP.get(productId));
        }
    }

    /**
     * 跳到用户订阅流程
     * */
    private void toSubscribe(SkuDetails skuDetails) {
        // Purchase handling, including the result broadcast this screen listens for, is left to
        // BillingSubscribe.
        billingSubscribe.startToSubscribe(skuDetails);
    }

    /*** ============================== Banner模型设定 ======================= */
    public static class BannerDescModel {

        /**
         * Drawable resource name, resolved to an ID in onBind through StringUtil.getRsDrawable.
         */
        public String imageName;

        public String title;

        public String subTitle;
    }

    /**
     * Header page holder: createView inflates the layout and keeps its three views, and onBind
     * fills them from a BannerDescModel.
     */
    public static class HeaderBannerViewHolder implements MZViewHolder<BannerDescModel> {
        ImageView img_header;
        TextView tv_title;
        TextView tv_subtitle;

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.v4_item_subscribe_1, null);
            img_header = view.findViewById(R.id.img_header);
            tv_title = view.findViewById(R.id.tv_title);
            tv_subtitle = view.findViewById(R.id.tv_subtitle);
            return view;
        }

        @Override
        public void onBind(Context context, int position, BannerDescModel data) {
            // An imageName with no matching drawable would give no usable resource ID, so names
            // must match the drawables.
            img_header.setImageResource(StringUtil.getRsDrawable(context, data.imageName));
            tv_title.setText(data.title);
            tv_subtitle.setText(data.subTitle);
        }
    }

    public static class BannerSubscribeModel {

        // 标题
        public String subscribeTitle;

        // 描述1
        public String subscribeTip1;

        // 描述2
        public String subscribeTip2;

        // 金额
        public String price;

        // 金额说明
        public String priceDesc;

        // 选中状态
        public boolean isChecked;

        // 谷歌用商品ID
        public String productId;
    }

    /**
     * Plan card holder. Its colors follow the model's isChecked flag, and its learn-more link
     * finds its plan through the view tag.
     */
    public static class SubscribeBannerViewHolder implements MZViewHolder<BannerSubscribeModel> {

        RCRelativeLayout rc_root;
        TextView tv_title;
        TextView tv_sub_title1;
        TextView tv_sub_title2;
        TextView tv_price;
        TextView tv_price_desc;
        TextView tv_learn_more;
        LinearLayout ll_subtitle_1;
        LinearLayout ll_subtitle_2;

        @Override
        public View createView(final Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.v4_item_subscribe_2, null);
            rc_root = view.findViewById(R.id.rc_root);
            tv_title = view.findViewById(R.id.tv_title);
            tv_sub_title1 = view.findViewById(R.id.tv_sub_title1);
            tv_sub_title2 = view.findViewById(R.id.tv_sub_title2);
            tv_price = view.findViewById(R.id.tv_price);
            tv_price_desc = view.findViewById(R.id.tv_price_desc);
            tv_learn_more = view.findViewById(R.id.tv_learn_more);
            ll_subtitle_1 = view.findViewById(R.id.ll_subtitle_1);
            ll_subtitle_2 = view.findViewById(R.id.ll_subtitle_2);

            // The listener is made once per card but reads the product ID from the tag that onBind
            // sets each time. After a rebind it therefore follows the model most recently bound.
            tv_learn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSafeString turns the tag into a string for the comparisons below. The
                    // cast used for the purchase requires the inflating context to be this
                    // activity.
                    String productId = Utility.getSafeString(v.getTag());
                    if (productId.equals(BillingConstants.RENLETRA_NEWPLUS_1M)) {
                        FirebaseUtils.logEvent(context, "20_NEW_VIP_LEARNMORE_MONTH");
                    } else if (productId.equals(BillingConstants.RENLETRA_NEWPLUS_1Y)) {
                        FirebaseUtils.logEvent(context, "20_NEW_VIP_LEARNMORE_YEAR");
                    } else if (productId.equals(BillingConstants.RENLETRA_NEWPLUS_LIFETIME)) {
                        FirebaseUtils.logEvent(context, "20_NEW_VIP_LEARNMORE_LIFETIME");
                    }
                    ((SubscribeActivity_v4) context).buy(productId);
                }
            });

            return view;
        }

        @Override
        public void onBind(Context context, int position, BannerSubscribeModel data) {
            tv_title.setText(data.subscribeTitle);
            tv_sub_title1.setText(data.subscribeTip1);
            tv_sub_title2.setText(data.subscribeTip2);
            tv_price.setText(data.price);
            tv_price_desc.setText(data.priceDesc);
            // A null or empty second tip uses INVISIBLE rather than GONE. The row keeps its space,
            // so all cards keep the same layout height.
            if (!TextUtils.isEmpty(data.subscribeTip2)) {
                ll_subtitle_2.setVisibility(View.VISIBLE);
            } else {
                ll_subtitle_2.setVisibility(View.INVISIBLE);
            }
            // Stores the product ID that the learn-more listener reads back.
            tv_learn_more.setTag(data.productId);
            // A checked card gets a purple background with white text and the selected learn-more
            // shape. An unchecked card gets white with dark blue text. Every view is set in both
            // branches, so a reused holder never keeps the old colors.
            if (data.isChecked) {
                rc_root.setBackgroundColor(context.getResources().getColor(R.color.purple_color));
                tv_title.setTextColor(Color.WHITE);
                tv_sub_title1.setTextColor(Color.WHITE);
                tv_sub_title2.setTextColor(Color.WHITE);
                tv_price.setTextColor(Color.WHITE);
                tv_price_desc.setTextColor(Color.WHITE);

                tv_learn_more.setBackground(context.getDrawable(R.drawable.v4_shape_corner_learn_more_selected));
            } else {
                rc_root.setBackgroundColor(context.getResources().getColor(R.color.white));
                tv_title.setTextColor(context.getResources().getColor(R.color.dark_blue));
                tv_sub_title1.setTextColor(context.getResources().getColor(R.color.dark_blue));
                tv_sub_title2.setTextColor(context.getResources().getColor(R.color.dark_blue));
                tv_price.setTextColor(context.getResources().getColor(R.color.dark_blue));
                tv_price_desc.setTextColor(context.getResources().getColor(R.color.dark_blue));

                tv_learn_more.setBackground(context.getDrawable(R.drawable.v4_shape_corner_learn_more_normal));
            }
        }
    }

    /**
     * No entry animation is run for this screen.
     */
    @Override
    public void onAnimate() {}
}
