/*
 * Shows one membership card, fetched by the "cardid" extra, as a two-page pager with a QR-code
 * fragment and a details fragment. A coupon button carries an unread badge. One CardService call
 * returns the card, switch data and a branch list. On the first load the card is stored and a
 * Handler message builds the pager. When isNoticeReloadCardInfo is true, a reload only copies
 * points and amounts into the existing card and asks the details fragment to redraw. Fragments
 * read the stored data through the public getters.
 */
package com.telvador.umi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantebex.app.adapter.ViewPagerAdapter;
import com.lantebex.app.entity.BizSwitchResp;
import com.lantebex.app.entity.CardResp;
import com.lantebex.app.entity.CheckMsgResp;
import com.lantebex.app.entity.SubBranchListResp;
import com.lantebex.app.helper.BadgeHelper;
import com.lantebex.app.helper.ToastHelper;
import com.lantebex.app.wcf.CardService;
import com.lantebex.app.wcf.listener.GetMultilParamsListener;
import com.lantebex.weitown.fragment.CardNewDetailsFragment;
import com.lantebex.weitown.fragment.CardQRCodeNewFragment;
import com.lantebex.weitown.ui.BadgeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 会員卡详情
 *
 */
public class CardNewDetailsActivity extends BaseFragmentActivity implements View.OnClickListener,
																			ViewPager.OnPageChangeListener{
	private static final String TAG = "CardNewDetailsActivity";
	/**
	 * Request code for the coupon screen. Its return refreshes the badge in onActivityResult.
	 */
	private static int INTENT_ACTION_TO_DISCOUNT_COUPON = 1;
	/**
	 * Public and never set in this class. When true, a reload updates the shown card in place
	 * instead of building the pager.
	 */
	public boolean isNoticeReloadCardInfo;
    private TextView tv_no_online_card_info;
	private Button btn_back;
	private Button btn_right;
	private BadgeView bv_coupon;
	private TextView tv_card_title;
	private ImageView iv_guidance;
	public String shop_name;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
    private CardResp cardResp;
    private BizSwitchResp bizSwitchResp;
	private List<Fragment> list = new ArrayList<Fragment>();
	private CardNewDetailsFragment cardNewDetailsFragment ;
	private CardQRCodeNewFragment cardQRCodeNewFragment;
	private CardService cardService;
	private String entityCardId;
	/**
	 * Updated by the pager listener to the selected page; it stays -1 until a page is selected.
	 */
	private int pageindex = -1;
	private BadgeHelper badgeHelper;
	private List<SubBranchListResp> subbranchDatas;
	
	/**
	 * Builds the pager when a message arrives. The Handler is created with the activity, so
	 * prepareView runs on that thread's looper rather than inside the network callback.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			prepareView();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_new_details_activity);
		initData();
	}

	private void initData() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText(getResources().getString(R.string.card_details_coupon));
		btn_right.setOnClickListener(this);
		tv_no_online_card_info = (TextView) findViewById(R.id.tv_no_online_card_info);
		tv_no_online_card_info.setText(getResources().getString(R.string.card_details_no_data));
		Intent intent = getIntent();
		entityCardId = intent.getStringExtra("cardid");
		// When true, the coupon button is hidden but keeps its layout space.
		boolean hiddencopon = intent.getBooleanExtra("hiddencoupon",false);
		if(hiddencopon){
			btn_right.setVisibility(View.INVISIBLE);
		}else{
			btn_right.setVisibility(View.VISIBLE);
		}
		// A null or empty id skips the request. The no-data text shows and the coupon button is
		// hidden.
		if(entityCardId !=null && entityCardId.length()>0){
			firstLoadData();
		}else{
			tv_no_online_card_info.setVisibility(View.VISIBLE);
			btn_right.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * getCardInfo() 
	 */
	private void firstLoadData() {
		// Only the first load shows the indicator. loadCardInfo is public and can run again
		// without it.
		showLoading(getResources().getString(R.string.loading_data));
		loadCardInfo();
	}

	/**
	 * 请求网络数据
	 */
	public void loadCardInfo() {
		if(cardService == null){
			cardService = new CardService(getApplicationContext());
		}
		cardService.getCardInfo(entityCardId,"2", new GetMultilParamsListener() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onFinish(Object... params) {
				hideLoading();
				// params is positional: card, switch data, then branch list. The casts rely on
				// CardService keeping that order.
				CardResp resp = (CardResp) params[0];
                BizSwitchResp switchResp = (BizSwitchResp) params[1];
                // The branch list is stored even when the card is null.
                subbranchDatas = (List<SubBranchListResp>) params[2];
                if(resp != null){
                	// On a notice reload with a card already shown, only points and amounts change
                	// and the pager is not rebuilt.
                	if(isNoticeReloadCardInfo){//消息通知刷新数据
                		if(cardResp != null){
                			cardResp.setPoints(resp.getPoints());
    						cardResp.setAmounts(resp.getAmounts());
    						if(cardNewDetailsFragment != null){
    							cardNewDetailsFragment.resetData();
    						}
                		}else{
                			cardResp = resp;
                		}
					}else{
						cardResp = resp;
						// prepareView appends two fragments to list, so it is triggered only from
						// this first-load path.
						handler.sendEmptyMessage(0);
					}
                	// The card name is kept in the public shop_name after every non-null response.
                	shop_name = cardResp.getCardname();
                	Log.i(TAG, "shop_name = " +shop_name);
                }else{
                	tv_no_online_card_info.setVisibility(View.VISIBLE);
					btn_right.setVisibility(View.INVISIBLE);
                }
                // A null switch response keeps any earlier value.
                if(switchResp != null){
                	bizSwitchResp = switchResp;
                }
                if(resp != null){
                	Log.e("onfinish",String.valueOf(resp.getBackimageurl()));
                }
			}
			
			@Override
			public void onFailed(String message) {
				hideLoading();
				tv_no_online_card_info.setVisibility(View.VISIBLE);
				btn_right.setVisibility(View.INVISIBLE);
				ToastHelper.showMsg(CardNewDetailsActivity.this,message, false);
			}
		});
		
	}
   
	private void prepareView() {
		tv_no_online_card_info.setVisibility(View.GONE);
		TextView  txt_badge_coupon = (TextView) findViewById(R.id.txt_badge_coupon);
		// The badge wraps the coupon label and is filled from BadgeHelper before the title is set.
		bv_coupon = new BadgeView(this,txt_badge_coupon);
		showBadgeView();
		tv_card_title =  (TextView) findViewById(R.id.tv_card_title);
		tv_card_title.setText(cardResp.getCardname());
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		cardQRCodeNewFragment = new CardQRCodeNewFragment();
		cardNewDetailsFragment = new CardNewDetailsFragment();
		list.add(cardQRCodeNewFragment);
		list.add(cardNewDetailsFragment);
		adapter = new ViewPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// A limit of 2 keeps both pages alive, so swiping does not recreate either fragment.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				pageindex = arg0;
				// Each selection logs an analytics event and scrolls the other page's fragment to
				// the top. Page 0 resets the details fragment, and page 1 resets the QR fragment.
				if(pageindex==0){
					MobclickAgent.onEvent(getApplicationContext(),"cardDetailPage","第一页");
					cardNewDetailsFragment.scrollToTop();
				}else if(pageindex==1){
					MobclickAgent.onEvent(getApplicationContext(),"cardDetailPage","第二页");
					cardQRCodeNewFragment.scrollToTop();
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_right:
				MobclickAgent.onEvent(getApplicationContext(),"couponList","卡详情:优惠券");
				Intent intent = new Intent(this,DiscountCouponNewActivity.class);
				intent.putExtra("bid", cardResp.getBid());
				intent.putExtra("cardid",cardResp.getCardid());				
				startActivityForResult(intent,INTENT_ACTION_TO_DISCOUNT_COUPON);
				Log.e("bid",cardResp.getBid());
				break;

			default:
				break;
		}
	}
	
	public void showBadgeView() {
		if(badgeHelper == null){
			badgeHelper = BadgeHelper.getBadgeHelper();
		}
		// Does nothing until a card has loaded.
		if(cardResp != null){
			CheckMsgResp coupon =	badgeHelper.getBadge(cardResp.getCardid());
			if(coupon != null){
				// A positive count is shown as text, for example 3 shows "3". Zero, or no badge
				// entry for this card id, hides the badge.
				if(coupon.getC13()>0){
					bv_coupon.setText(coupon.getC13()+"");
					bv_coupon.show();
				}else{
					bv_coupon.hide();
				}
			}else{
				bv_coupon.hide();
			}	
		}		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the coupon request refreshes the badge; resultCode and data are not read.
		if(requestCode == INTENT_ACTION_TO_DISCOUNT_COUPON){
			showBadgeView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
 
	
	public CardResp getCardResp(){
		return cardResp;
	}
	
	public BizSwitchResp getBizSwitchResp(){
		return bizSwitchResp;
	}
	
	public List<SubBranchListResp> getSubbranchDatas(){
		return subbranchDatas;
	}
	

	
	/**
	 * The activity's own page-listener methods are empty. The pager uses the anonymous listener
	 * set in prepareView.
	 */
	@Override
    public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int arg0) {
	}
	
	@Override
	protected void onResume() {
	    if(cardNewDetailsFragment != null){
	    	// After a return from sharing, clears the fragment's flag and BaseActivity's
	    	// isBackIntoTheFrontDesk before super.onResume.
	    	if(cardNewDetailsFragment.isJumpOutOfAppSharing()){
	    		cardNewDetailsFragment.setJumpOutOfAppSharing(false);
	    		isBackIntoTheFrontDesk = false;
	    	}
	    }
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void backClicked() {
		// The first back press while loading only hides the indicator. A later press sets
		// isBackAllowed.
		if (isShowingLoading()) {
			hideLoading();
		} else {
			isBackAllowed = true;
		}
	}
}
