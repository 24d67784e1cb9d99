/*
 * Shows one category's words with its review progress, lock state and a button that opens either
 * the review screen or, for a locked category without payment, the trial screen. onCreate sets up
 * the toolbar, the list and the click handler once. Each onResume calls initData, which compares
 * the intent's category and the stored language, payment and limited-VIP preferences with the
 * values cached in fields, and rebuilds the views only when one of them differs. The click handler
 * clears categoryName after launching a review, so the next resume always reloads and shows the
 * new scores. CommonConstants.REVIEW_ROUND is shared state: each review launch increments it and
 * onDestroy resets it to 1.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.adapter.Word2Adapter;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class CategoryWord2Activity_v1 extends BaseActivity_v1 {
	
	/**
	 * Cached values that initData compares with the incoming ones; because categoryName starts
	 * null, the first resume always reloads when the intent carries a category name.
	 */
	private String languageCode = "en";
	private String categoryName;
	private int categoryId;
	private List<Word> wordList;
	private Word2Adapter wordAdapter;
	
	@ViewInject(R.id.toolbar)
	private Toolbar toolbar;
	@ViewInject(R.id.titleView)
	private TextView titleView;
	@ViewInject(R.id.categoryWordRecyclerView)
	private RecyclerView categoryWordRecyclerView;
	@ViewInject(R.id.reviewTipView)
	private TextView reviewTipView;
	@ViewInject(R.id.reviewProgressView)
	private ProgressBar reviewProgressView;
	@ViewInject(R.id.learnNewWordsView)
	private LinearLayout learnNewWordsView;
	@ViewInject(R.id.learnNewWordsTextView)
	private TextView learnNewWordsTextView;
	@ViewInject(R.id.reviewLockedView)
	private ImageView reviewLockedView;
	@ViewInject(R.id.categoryView)
	private TextView categoryView;
	@ViewInject(R.id.wordCountView)
	private TextView wordCountView;
	@ViewInject(R.id.categoryIconView)
	private ImageView categoryIconView;
	
	private Category category;
	/**
	 * initData normalises this to "0" or "1". limitedVipTime holds the raw preference and becomes
	 * null when the preference is absent or when limitedVipTimeFinished runs.
	 */
	private String hasPaid = "0";
	private String limitedVipTime = "0";
	
	public static int needShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v1_activity_category_word2);
		
		mFirebaseAnalytics.logEvent("WORDLIST_DISPLAY", null);
		
		initView();
		ActivityManager.addActivity(this);
	}
	
	@Override
	public void onResume() {
		needShow = TryForFree2Activity_v1.needShow;
		super.onResume();
		initData();
		
		mFirebaseAnalytics.logEvent("WORDLISTV2_DISPLAY", null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		categoryName = null;
		languageCode = null;
		categoryId = -1;
		category = null;
		
		// Each review launched from this screen increments this counter, so leaving the screen
		// starts the count again at 1.
		CommonConstants.REVIEW_ROUND = 1;
	}

	@Override
	protected void initView() {
		super.initView();
		
		setTitle(null);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		categoryWordRecyclerView.setHasFixedSize(false);
		categoryWordRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		
		learnNewWordsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// This is the same lock test used for the lock icon in initData. A locked
					// category that is unpaid and has no limited-VIP time opens the trial screen
					// instead of a review and logs the category name.
					if(category.isLocked == 1 && "0".equals(hasPaid) && limitedVipTime == null) {
						Intent intent = new Intent(CategoryWord2Activity_v1.this, TryForFree2Activity_v1.class);
						intent.putExtra("from", "main");
						startActivity(intent);
						
						Bundle params = new Bundle();
						params.putString("categoryName", category.categoryName);
						mFirebaseAnalytics.logEvent("WORDLISTV2_LEARNPRO_CLICK", params);
						return;
					}
					
					// A null categoryName makes the click do nothing. It is null after a review
					// launch until the next initData reload sets it again.
					if(categoryName == null) {
						
					} else {
						// The review tip is cleared only for the "mostused" category and only
						// while the preference is unset; storing "1" stops the check from passing
						// again.
						if(categoryName.equals("mostused") && getSharedPreferences("showReviewTip") == null) {
							reviewTipView.clearAnimation();
							
							reviewTipView.setVisibility(View.GONE);
							setSharedPreferences("showReviewTip", "1");
						}
						CommonConstants.REVIEW_ROUND++;
						Intent intent = new Intent(CategoryWord2Activity_v1.this, Review2Activity_v1.class);
						intent.putExtra("categoryId", categoryId);
						intent.putExtra("from", 0);
						startActivity(intent);
						
						Bundle params = new Bundle();
						params.putString("categoryName", category.categoryName);
						mFirebaseAnalytics.logEvent("WORDLISTV2_LEARN_CLICK", params);
						
						// Clearing the cached name makes the next initData see a difference, so
						// the list, progress and button are rebuilt when the review screen
						// returns.
						categoryName = null;
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void initData() {
		String languageCode = getSharedPreferences("language");
		String categoryName = getIntent().getStringExtra("categoryName");
		String hasPaid = getSharedPreferences("hasPaid");
		String limitedVipTime = getSharedPreferences("limitedVipTime");
		// Nothing reloads when all of these hold: the intent has no category or the same one, the
		// language is unset or unchanged, the cached payment flag equals the preference, and the
		// cached limited-VIP value is null or equal to the preference. Otherwise every cached
		// field and view is refreshed.
		if( (StringUtil.isEmpty(categoryName) || categoryName.equals(this.categoryName)) 
				&& (StringUtil.isEmpty(languageCode) || languageCode.equals(this.languageCode)) && this.hasPaid.equals(hasPaid)
				&& (this.limitedVipTime == null || this.limitedVipTime.equals(limitedVipTime))) {
			
		} else {
		
			this.languageCode = languageCode;
			this.categoryName = categoryName;
			// Any value other than "1", including null, is stored as "0".
			this.hasPaid = hasPaid == null || !"1".equals(hasPaid) ? "0" : "1";
			this.limitedVipTime = limitedVipTime;
			
			categoryId = getIntent().getIntExtra("categoryId", -1);
			category = DBService.getInstance().getCategoryById(this.languageCode, categoryId);
			titleView.setText(StringUtil.getRsString(CategoryWord2Activity_v1.this, "Big_Caregory_"+category.bigCategoryName));
			// Progress is reviewTotalScore as a percentage of total*30, capped at 100. For
			// example, a score of 450 over 20 words gives 450*100/600 = 75. A category with no
			// words shows 0.
			int percent = category.total == 0 ? 0 : category.reviewTotalScore * 100 / (category.total * 30);
			percent = percent > 100 ? 100 : percent;
			reviewProgressView.setProgress(percent);
			
			wordList = DBService.getInstance().getReviewWordList2(this.languageCode, category.categoryName, -1, 0, 0, 0);
			wordAdapter = new Word2Adapter(wordList, this, 0, null, category.isLocked);
			categoryWordRecyclerView.setAdapter(wordAdapter);
			
			// The lock icon shows only for a locked, unpaid category with no limited-VIP time,
			// which is the same test the click handler uses.
			reviewLockedView.setVisibility(category.isLocked == 1 && "0".equals(this.hasPaid) && this.limitedVipTime == null? View.VISIBLE : View.GONE);
			// Exceptions from these resource lookups are caught and logged with the category name,
			// so the word scan and button label below still run.
			try {
				categoryView.setText(StringUtil.getRsString(CategoryWord2Activity_v1.this, "Caregory_"+category.categoryName));
				wordCountView.setText(""+category.total);
				categoryIconView.setImageResource(StringUtil.getRsDrawable(CategoryWord2Activity_v1.this, "c2_icon_"+ category.bigCategoryName.toLowerCase() + "_" + category.categoryName.toLowerCase()));
			} catch (Exception e) {
				System.out.println(category.categoryName);
				e.printStackTrace();
			}
			// If any word has score 0, the button offers new words. If every word has a score, or
			// the list is empty, the button reads start review and the review-now event is logged.
			boolean hasNotReviewed = false;
			for (int i = 0; i < wordList.size(); i++) {
				if(wordList.get(i).score == 0) {
					hasNotReviewed = true;
					break;
				}
			}
			if(!hasNotReviewed) {
				Bundle params = new Bundle();
				params.putString("categoryName", category.categoryName);
				mFirebaseAnalytics.logEvent("WORDLISTV2_REVIEWNOW_DISPLAY", params);
			}
			learnNewWordsTextView.setText(hasNotReviewed ? R.string.learn_new_words : R.string.btn_start_review);
		}
		
		String showAdTime = getSharedPreferences("showAdTime");
		if(showAdTime != null) {
			long currentTime = System.currentTimeMillis();
			long showAdTimeLong = Long.parseLong(showAdTime);
		}
		hideLoadingDialog();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets the following onResume read the new categoryName and
		// categoryId extras in initData.
		setIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
            finish();
        }
		return super.onOptionsItemSelected(item);
	}
	
	
	@Override
	protected void limitedVipTimeFinished() {
		// When limited-VIP time ends, the cached value is cleared, the adapter is redrawn and the
		// lock icon is recomputed with the same locked, unpaid, no-VIP test.
		limitedVipTime = null;
		if(wordAdapter != null) 
			wordAdapter.notifyDataSetChanged();

		reviewLockedView.setVisibility(category.isLocked == 1 && ("0".equals(hasPaid) && limitedVipTime == null)? View.VISIBLE : View.GONE);
	}
}
