/*
 * Builds a popup overlay that asks a server for its content as soon as it is constructed, then
 * fills in a super-ball cash total and per-second countdown, an auto-cycling ad pager with one
 * page dot per ad, ten ball counters with at most one highlighted, and a row of sub-ad cells.
 * Network replies come in through onJsonResult_HTTP, which hands them to m_Handler, so every view
 * update happens in handleMessage on the handler's thread. Taps on pager ads and sub-ads both
 * reach onPopupHomeADClick, which acts on a one-letter type code. Other taps, outside taps and the
 * back key go to the IPopupListener given to setOnPopListener. A listener set only after a reply
 * has been handled misses that reply's onPopupSaveCashHistory call.
 */
package welbevik.kr.co.supercash;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own fixed views, as the receiver of HTTP replies, and as
 * the receiver of ad clicks from the pager adapter.
 */
public class PopupHomeView extends RelativeLayout implements
		View.OnClickListener, IHttpCallback, IPopupHomeADListener {
	
	private Context context = null;
	/**
	 * Application singleton, used for the stored member uid, analytics, market links, error logs
	 * and the stored exec activity.
	 */
	private SuperApplication myApplication = null;
	
	/**
	 * A single instance sends both the info request and the one-day cash request, and its replies
	 * return through onJsonResult_HTTP tagged with the request code.
	 */
	private HttpManager httpManager = null;
	private IPopupListener listener = null;
	/**
	 * Holds the ad items that each info reply rebuilds; its real count drives the page-dot
	 * arithmetic in onPageSelected.
	 */
	private PopupADPagerAdapter popupADPagerAdapter = null;
	
	private RelativeLayout layoutHome = null;
	private RelativeLayout layoutOutSide = null;
	private RelativeLayout layoutTop = null;
	
	private ImageView imgSuperClickLogo = null;
	private ImageView imgSuperGame = null;
	private ImageView imgSuperCashInfo = null;
	private AutoScrollViewPager viewPager = null;
	/**
	 * Holds one ImageView dot per ad, added in reply order, so child index i marks ad i.
	 */
	private LinearLayout layoutPagerIndicator = null;
	/**
	 * Holds sub-ad cells with a divider view between each neighbouring pair, all built by the
	 * reply handler.
	 */
	private LinearLayout layoutSubAD = null;
	
	private TextView txtSuperBallTimeLabel = null;
	private TextView txtSuperBallTime = null;
	private TextView txtSuperBallCash = null;
	
	private RelativeLayout layoutBall01 = null;
	private TextView txtBall01 = null;
	
	private RelativeLayout layoutBall02 = null;
	private TextView txtBall02 = null;
	
	private RelativeLayout layoutBall03 = null;
	private TextView txtBall03 = null;
	
	private RelativeLayout layoutBall04 = null;
	private TextView txtBall04 = null;
	
	private RelativeLayout layoutBall05 = null;
	private TextView txtBall05 = null;
	
	private RelativeLayout layoutBall06 = null;
	private TextView txtBall06 = null;
	
	private RelativeLayout layoutBall07 = null;
	private TextView txtBall07 = null;
	
	private RelativeLayout layoutBall08 = null;
	private TextView txtBall08 = null;
	
	private RelativeLayout layoutBall09 = null;
	private TextView txtBall09 = null;
	
	private RelativeLayout layoutBall10 = null;
	private TextView txtBall10 = null;
	
	private TextView txtSuperBallDesc1 = null;
	private TextView txtSuperBallDesc2 = null;
	private TextView txtSuperBallDesc3 = null;
	private TextView txtSuperBallDesc4 = null;
	private TextView txtSuperBallDesc5 = null;
	private TextView txtSuperBallDesc6 = null;
	private TextView txtSuperClickCashLabel = null;
	private TextView txtSuperBallLabel = null;
	private ImageView imgInfo = null;
	

	/**
	 * Seconds left on the super-ball clock. The runnable lowers it by one each tick and stops
	 * reposting once it drops below zero.
	 */
	private int superBallTimeValue = 0;
	
	private LayoutInflater layoutInflater = null;
	private Typeface typeface = null;

	/** 반드시 생성자에서 context를 할당받아 부모뷰 생성자에 넘겨 주어야 한다. */
	public PopupHomeView(Context context) {
		// Field initializers such as m_Handler, pageChangeListener and subAdClickListener run
		// after this super call and before the rest of the body, so they are already set when used
		// below.
		super(context);
		
		this.context = context;
		this.myApplication = SuperApplication.getInstance();
		
		Tracker mTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		mTracker.setScreenName("팝업 화면");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		this.httpManager = new HttpManager(context);
		this.httpManager.setOnHttpCallback(this);
		
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = layoutInflater.inflate(R.layout.popup_home, this);
		layoutTop = (RelativeLayout)view.findViewById(R.id.layoutTop);
		
		imgSuperClickLogo = (ImageView)view.findViewById(R.id.imgSuperClickLogo);
		imgSuperClickLogo.setOnClickListener(this);
		
		imgInfo = (ImageView)view.findViewById(R.id.imgInfo);
		imgInfo.setOnClickListener(this);
		
		layoutHome = (RelativeLayout)view.findViewById(R.id.layoutHome);
		// Alpha 50 of 255 leaves the background about one fifth opaque.
		layoutHome.getBackground().setAlpha(50);
		
		layoutOutSide = (RelativeLayout)view.findViewById(R.id.layoutOutSide);
		// Taps on the translucent area outside the popup are turned into a back press by onClick.
		layoutOutSide.setOnClickListener(this);
		
		typeface = MatrixUtil.chanteFont(context);
		
		imgSuperGame = (ImageView)view.findViewById(R.id.imgSuperGame);
		imgSuperGame.setOnClickListener(this);
		
		txtSuperBallTimeLabel = (TextView)view.findViewById(R.id.txtSuperBallTimeLabel);
		txtSuperBallTimeLabel.setTypeface(typeface);
		txtSuperBallTime = (TextView)view.findViewById(R.id.txtSuperBallTime);
		txtSuperBallTime.setTypeface(typeface);
		
		txtSuperBallDesc1 = (TextView)view.findViewById(R.id.txtSuperBallDesc1);
		txtSuperBallDesc1.setTypeface(typeface);
		
		txtSuperBallDesc2 = (TextView)view.findViewById(R.id.txtSuperBallDesc2);
		txtSuperBallDesc2.setTypeface(typeface);
		
		txtSuperBallDesc3 = (TextView)view.findViewById(R.id.txtSuperBallDesc3);
		txtSuperBallDesc3.setTypeface(typeface);
		
		txtSuperBallDesc4 = (TextView)view.findViewById(R.id.txtSuperBallDesc4);
		txtSuperBallDesc4.setTypeface(typeface);
		
		txtSuperBallDesc5 = (TextView)view.findViewById(R.id.txtSuperBallDesc5);
		txtSuperBallDesc5.setTypeface(typeface);
		
		txtSuperBallDesc6 = (TextView)view.findViewById(R.id.txtSuperBallDesc6);
		txtSuperBallDesc6.setTypeface(typeface);
		
		txtSuperBallCash = (TextView)view.findViewById(R.id.txtSuperBallCash);
		txtSuperBallCash.setTypeface(typeface);
		
		imgSuperCashInfo = (ImageView)view.findViewById(R.id.imgSuperCashInfo);
		imgSuperCashInfo.setOnClickListener(this);
		
		txtSuperBallLabel = (TextView)view.findViewById(R.id.txtSuperBallCashLabel);
		txtSuperBallLabel.setTypeface(typeface);
		
		popupADPagerAdapter = new PopupADPagerAdapter(context);
		popupADPagerAdapter.setOnPopupHomeAdListener(this);
		
		viewPager = (AutoScrollViewPager)view.findViewById(R.id.view_pager);
		viewPager.setAdapter(popupADPagerAdapter);
		viewPager.addOnPageChangeListener(pageChangeListener);
		// Keeps two pages on each side of the current one built, so neighbouring ad images are
		// ready before they are swiped to.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setStopScrollWhenTouch(true);
		// Cycling wraps from the last ad to the first. With the 5000 ms interval below, pages
		// advance every five seconds until touched.
		viewPager.setCycle(true);
		viewPager.setInterval(5000);
		
		layoutPagerIndicator = (LinearLayout)view.findViewById(R.id.layotIndicator);
		layoutSubAD = (LinearLayout)view.findViewById(R.id.layotSubAD);
		
		layoutBall01 = (RelativeLayout)view.findViewById(R.id.layoutBall01);
		layoutBall01.setOnClickListener(this);
		txtBall01 = (TextView)view.findViewById(R.id.txtBall01);
		txtBall01.setTypeface(typeface);
		
		layoutBall02 = (RelativeLayout)view.findViewById(R.id.layoutBall02);
		layoutBall02.setOnClickListener(this);
		txtBall02 = (TextView)view.findViewById(R.id.txtBall02);
		txtBall02.setTypeface(typeface);
		
		layoutBall03 = (RelativeLayout)view.findViewById(R.id.layoutBall03);
		layoutBall03.setOnClickListener(this);
		txtBall03 = (TextView)view.findViewById(R.id.txtBall03);
		txtBall03.setTypeface(typeface);
		
		layoutBall04 = (RelativeLayout)view.findViewById(R.id.layoutBall04);
		layoutBall04.setOnClickListener(this);
		txtBall04 = (TextView)view.findViewById(R.id.txtBall04);
		txtBall04.setTypeface(typeface);
		
		layoutBall05 = (RelativeLayout)view.findViewById(R.id.layoutBall05);
		layoutBall05.setOnClickListener(this);
		txtBall05 = (TextView)view.findViewById(R.id.txtBall05);
		txtBall05.setTypeface(typeface);
		
		layoutBall06 = (RelativeLayout)view.findViewById(R.id.layoutBall06);
		layoutBall06.setOnClickListener(this);
		txtBall06 = (TextView)view.findViewById(R.id.txtBall06);
		txtBall06.setTypeface(typeface);
		
		layoutBall07 = (RelativeLayout)view.findViewById(R.id.layoutBall07);
		layoutBall07.setOnClickListener(this);
		txtBall07 = (TextView)view.findViewById(R.id.txtBall07);
		txtBall07.setTypeface(typeface);
		
		layoutBall08 = (RelativeLayout)view.findViewById(R.id.layoutBall08);
		layoutBall08.setOnClickListener(this);
		txtBall08 = (TextView)view.findViewById(R.id.txtBall08);
		txtBall08.setTypeface(typeface);
		
		layoutBall09 = (RelativeLayout)view.findViewById(R.id.layoutBall09);
		layoutBall09.setOnClickListener(this);
		txtBall09 = (TextView)view.findViewById(R.id.txtBall09);
		txtBall09.setTypeface(typeface);
		
		layoutBall10 = (RelativeLayout)view.findViewById(R.id.layoutBall10);
		layoutBall10.setOnClickListener(this);
		txtBall10 = (TextView)view.findViewById(R.id.txtBall10);
		txtBall10.setTypeface(typeface);
		
		// Sent only after every view is bound, because the reply handler writes to nearly all of
		// them.
		requestList();
	}
	
	/**
	 * Sends the stored member uid under REQUEST_CODE_POPUP_INFO so the reply takes the info branch
	 * of handleMessage. A repeat call rebuilds the pager, the dots and the sub-ads from the new
	 * reply.
	 */
	public void requestList() {
		
		String params = WebDataObject.infoPopup(myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getPopupUrl(context), params, WebProtocol.REQUEST_CODE_POPUP_INFO);
	}
	
	/**
	 * Marks one dot without clearing the others, so callers clear first. An index with no child
	 * gives null and is ignored.
	 */
	public void setPageIndicator(int position) {
		
		ImageView view = (ImageView)layoutPagerIndicator.getChildAt(position);
		
		if(view != null) {
			
			view.setImageResource(R.drawable.indicator_page_select);
		}
	}
	
	/**
	 * Casts each child to ImageView, which holds because the reply handler adds only ImageView
	 * dots to this container.
	 */
	public void clearPageIndicator() {
		
		for(int i=0; i < layoutPagerIndicator.getChildCount(); i++) {
		
			((ImageView)layoutPagerIndicator.getChildAt(i)).setImageResource(R.drawable.indicator_page_normal);
		}
	}
	
	/**
	 * GONE also frees the space that layoutTop took in the layout, while VISIBLE restores it.
	 */
	public void setSuperClickVisible(boolean isVisible) {
		
		if(isVisible) {
			
			layoutTop.setVisibility(View.VISIBLE);
			
		} else {
			
			layoutTop.setVisibility(View.GONE);
		}
	}
	
	public void setOnPopListener(IPopupListener iPopupListener) {
		
		this.listener = iPopupListener;
	}

	@Override
	public void onClick(View v) {
		
		// Every view that registered this listener, except the outside area, is reported to the
		// listener by its id. That covers the logo, info icon, game and cash-info images and the
		// ten ball layouts.
		switch(v.getId()) {
		
		case R.id.layoutOutSide:
			// 외부 반투명 부분을 선택하면 백버튼 처리 된다.
			if(this.listener != null) {
				
				this.listener.onPopupBackpress(PopupHomeView.class);
			}
			return;
			
		default:
			if(this.listener != null) {
					
				this.listener.onPopupClick(PopupHomeView.class, v.getId());
			}
			return;
		}
	}

	@Override
	public void onPopupHomeADClick(String AdIdx, String AdType, String AdMove) {
		
		if(AdType.equals("A")) {
			
			myApplication.writeExecActivity(AdMove);
			
			if(this.listener != null) {
				
				this.listener.onPopupADClick(PopupHomeView.class, AdType, AdMove);
			}
			
		} else if(AdType.equals("L")) {
			
			if(this.listener != null) {
				
				this.listener.onPopupADClick(PopupHomeView.class, AdType, AdMove);
			}
			
		} else if(AdType.equals("U")) {
			
			try {
				
				// Tries to open AdMove in a browser and, when that returns false, passes the same
				// string to linkMarket instead.
				if(!MatrixUtil.startBasicBrowser(context, AdMove)) {
					
					myApplication.linkMarket(AdMove);
				}
				
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			if(this.listener != null) {
				
				this.listener.onPopupBackpress(PopupHomeView.class);
			}
			
		} else if(AdType.equals("S")) {
			
			try {
				
				// Only the uid goes through MatrixUtil.urlEncode. The device id and the ad index
				// are put in as they are.
				String linkUrl = String.format("http://www.reward-app.example/popup.php?act=popup_save&uid=%s&deviceid=%s&adidx=%s",
											MatrixUtil.urlEncode(myApplication.readMemberUid()),
											PhoneInfo.GetDeviceID(context),
											AdIdx);
				// Unlike the "U" branch, a false result here has no fallback.
				MatrixUtil.startBasicBrowser(context, linkUrl);
				
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			if(this.listener != null) {
				
				this.listener.onPopupBackpress(PopupHomeView.class);
			}
			
		} else if(AdType.equals("O")) {
		
			try {
				
				String params = WebDataObject.oneDayFreeCash(myApplication.readMemberUid(), AdIdx);
				// REQUEST_CODE_NONE makes the reply fall into the default branch of handleMessage,
				// so it is ignored.
				httpManager.sendRequest(WebProtocol.getPopupUrl(context), params, WebProtocol.REQUEST_CODE_NONE);
				
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			if(this.listener != null) {
				
				this.listener.onPopupBackpress(PopupHomeView.class);
			}
			
		} else if(AdType.equals("E")) {
			
			try {
				
				// Trimmed so that stray spaces in the server value do not end up in the single
				// recipient address.
				AdMove = AdMove.trim();
				
				String[] mailto = {AdMove};
				
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// Needed because context need not be an Activity, and starting an activity from a
				// non-Activity context requires a new task.
				emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, mailto);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				
				final PackageManager pm = context.getPackageManager();
				final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent,
						PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
				
			    // When an activity from the fixed package name matches, the intent is pinned to
			    // it, with the last such match winning. With no such match the intent stays
			    // implicit and the system picks a handler.
			    for (final ResolveInfo info : matches) {
			    	
			        final String packageName = info.activityInfo.packageName;
			        
			        if(packageName.equals("com.google.android.gm")) {
			            
			        	final String className = info.activityInfo.name;
			            emailIntent.setClassName(packageName, className);
			        }
			    }
			    
			    // With no handler at all this throws, the catch logs it, and the popup still
			    // closes below.
			    context.startActivity(emailIntent);    
	
			} catch (Exception e) {

				e.printStackTrace();
			}
			
			if(this.listener != null) {
				
				this.listener.onPopupBackpress(PopupHomeView.class);
			}
		}
	}
	
	/**
	 * Reads the three tags that the reply handler sets on each sub-ad cell. The index tag is
	 * always set to an empty string there, so sub-ads pass an empty AdIdx.
	 */
	public OnClickListener subAdClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			String saveIdx = (String)v.getTag(R.id.tag_key_save_idx);
			String saveType = (String)v.getTag(R.id.tag_key_save_type);
			String saveMove = (String)v.getTag(R.id.tag_key_save_move);
			
			onPopupHomeADClick(saveIdx, saveType, saveMove);
		}
	};
	
	/**
	 * Ball numbers 1 to 10 map to txtBall01 to txtBall10, and any other number is ignored.
	 */
	private void displayBallCount(int ballNo, String ballCount) {
		
		switch(ballNo) {
		
		case 1:
			txtBall01.setText(ballCount);
			return;
			
		case 2:
			txtBall02.setText(ballCount);
			return;
			
		case 3:
			txtBall03.setText(ballCount);
			return;
			
		case 4:
			txtBall04.setText(ballCount);
			return;
			
		case 5:
			txtBall05.setText(ballCount);
			return;
			
		case 6:
			txtBall06.setText(ballCount);
			return;
			
		case 7:
			txtBall07.setText(ballCount);
			return;
			
		case 8:
			txtBall08.setText(ballCount);
			return;
			
		case 9:
			txtBall09.setText(ballCount);
			return;
			
		case 10:
			txtBall10.setText(ballCount);
			return;
			
		default:
			return;
		}
	}
	
	/**
	 * Resource id 0 removes the background, which takes away any earlier highlight before
	 * selectedBall runs.
	 */
	private void ballClear() {
		
		layoutBall01.setBackgroundResource(0);
		layoutBall02.setBackgroundResource(0);
		layoutBall03.setBackgroundResource(0);
		layoutBall04.setBackgroundResource(0);
		layoutBall05.setBackgroundResource(0);
		layoutBall06.setBackgroundResource(0);
		layoutBall07.setBackgroundResource(0);
		layoutBall08.setBackgroundResource(0);
		layoutBall09.setBackgroundResource(0);
		layoutBall10.setBackgroundResource(0);
	}
	
	/**
	 * Uses the same 1 to 10 mapping as displayBallCount. Since the reply handler calls ballClear
	 * first, at most one ball shows the selected background.
	 */
	private void selectedBall(int ballNo) {
		
		switch(ballNo) {
		
		case 1:
			layoutBall01.setBackgroundResource(R.drawable.btn_ball_select);
			return;
			
		case 2:
			layoutBall02.setBackgroundResource(R.drawable.btn_ball_select);
			return;
			
		case 3:
			layoutBall03.setBackgroundResource(R.drawable.btn_ball_select);
			return;
			
		case 4:
			layoutBall04.setBackgroundResource(R.drawable.btn_ball_select);
			return;
			
		case 5:
			layoutBall05.setBackgroundResource(R.drawable.btn_ball_select);
			return;
			
		case 6:
			layoutBall06.setBackgroundResource(R.drawable.btn_ball_select);
			return;
			
		case 7:
			layoutBall07.setBackgroundResource(R.drawable.btn_ball_select);
			return;
			
		case 8:
			layoutBall08.setBackgroundResource(R.drawable.btn_ball_select);
			return;
			
		case 9:
			layoutBall09.setBackgroundResource(R.drawable.btn_ball_select);
			return;
			
		case 10:
			layoutBall10.setBackgroundResource(R.drawable.btn_ball_select);
			return;
			
		default:
			return;
		}
	}
	
	/**
	 * Lowers the value before showing it. With 3 left, it shows 2, 1 and then 0 at one-second
	 * steps, and on the fourth tick the value reaches -1, the text is not updated, and no repost
	 * follows.
	 */
	private Runnable superBallTimeRunnable = new Runnable() {
		
		public void run() {

			try {
				
				superBallTimeValue--;
				
				if(superBallTimeValue < 0 ) {
					
					return;
				}
				
				String timerText = MatrixUtil.getTimeFromSecondsPopup(superBallTimeValue);
				txtSuperBallTime.setText(timerText);
				
			} catch (Exception e) {
			
				e.printStackTrace();
			} finally {
				
				// The finally block also runs after the early return and after any exception. It
				// reposts only while the value is still zero or more, so a formatting error does
				// not stop the clock.
				if(superBallTimeValue >= 0) {
					
					m_Handler.postDelayed(superBallTimeRunnable, 1000);
				}
			}
        }
    };

	//----------------------------------------------------------------------------------------------------------------------
	// 뷰페이져 관련 메소드 시작

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// With cycling, pager positions can go past the ad count, so the modulo maps them back.
		// For example, 3 ads at position 7 light dot 1. The zero check avoids a division by zero
		// when there are no ads.
		@Override
		public void onPageSelected(int position) {
			
			clearPageIndicator();
			
			if (popupADPagerAdapter.getRealCount() != 0) {
				
				int pagerPos = (position % popupADPagerAdapter.getRealCount());
				
				if (pagerPos >= 0) {
					
					setPageIndicator(pagerPos);
				}
			}
		}
	};
	
	// 뷰페이져 관련 메소드 끝
	//----------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Resumes the clock only if time is left. Removing the callback first keeps it to one
		// chain, since two chains would tick twice a second.
		if(superBallTimeValue > 0) {
			
			m_Handler.removeCallbacks(superBallTimeRunnable);
			m_Handler.postDelayed(superBallTimeRunnable, 1000);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// Stops ticking while off screen but keeps the value, so attaching again resumes from the
		// same second.
		m_Handler.removeCallbacks(superBallTimeRunnable);
	}

	@Override
	public void onJsonResult_HTTP(String result, int type) {
		
		Message msg = m_Handler.obtainMessage();
		msg.what = type;
		Bundle data = new Bundle();
		data.putString("data", result);
		msg.setData(data);
		m_Handler.sendMessage(msg);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that runs the field initializers,
	 * which is the thread that constructs this view.
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
				
				case WebProtocol.REQUEST_CODE_POPUP_INFO: {
					
					Bundle bundle = msg.getData();
					String resultData = bundle.getString("data");
					
					// Any missing key or bad number throws out of this block partway through.
					// Views already updated keep their new values, and the raw reply is sent to
					// the error log.
					try {
						
						JSONObject jobject = new JSONObject(resultData);
						// The value is thrown away, but getString still throws when the key is
						// missing, so the reply must contain it. The same holds for the superclick
						// cash and time below.
						jobject.getString("return_code");
						String returnUid = jobject.getString("uid");
						
						// The uid returned by the server replaces the stored one, which later
						// requests will send.
						myApplication.writeMemberUid(returnUid);
						
						JSONObject superClickJSONObject = jobject.getJSONObject("superclick");
						superClickJSONObject.getString("cash");
						superClickJSONObject.getString("time");
						
						JSONObject superBallJSONObject = jobject.getJSONObject("superball");
						String superBallCash = superBallJSONObject.getString("cash");
						String superBallTime = superBallJSONObject.getString("time");
						
						// Integer.valueOf throws on text that is not an integer. "%,d" adds
						// grouping separators for the default locale, for example 1234567 as
						// "1,234,567".
						txtSuperBallCash.setText(String.format("%,d", Integer.valueOf(superBallCash)));
						
						superBallTimeValue = Integer.valueOf(superBallTime);
						// Removed before reposting so that a second reply does not start a second
						// chain.
						m_Handler.removeCallbacks(superBallTimeRunnable);
						
						// A popup closed before this reply starts its clock only if it is shown again.
						if(getWindowToken() != null) {
							
							m_Handler.postDelayed(superBallTimeRunnable, 1000);
						}
						
						// Clears the old dots and ad items so that a repeated reply does not add
						// duplicates.
						layoutPagerIndicator.removeAllViews();
						popupADPagerAdapter.clear();
						
						JSONArray popArray = jobject.getJSONArray("ad");
						
						for(int i=0; i < popArray.length(); i++) {
							
							JSONObject adJSONObject = popArray.getJSONObject(i);
							String adIdx = adJSONObject.getString("idx");
							String adUrl = adJSONObject.getString("imgurl");
							String adTitle = adJSONObject.getString("title");
							String adButtonText = adJSONObject.getString("button");
							String adType = adJSONObject.getString("mv_type");
							String adMove = adJSONObject.getString("move");
							
							PopupADItem addItem = new PopupADItem();
							addItem.setAdIdx(adIdx);
							addItem.setAdUrl(adUrl);
							addItem.setAdTitle(adTitle);
							addItem.setAdButtonText(adButtonText);
							addItem.setAdType(adType);
							addItem.setAdMove(adMove);
							
							popupADPagerAdapter.addView(addItem);
							
							LinearLayout.LayoutParams params = 
									new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							
							 params.setMargins(0, 0 , 0, 0);
							 
							 // The first dot has no margin, and each later dot gets a 10-pixel
							 // left margin in raw pixels.
							 if (i > 0) {
								 
								 params.setMargins(10, 0, 0, 0);
							 }
							 
							ImageView addView = new ImageView(context);
							addView.setLayoutParams(params);
							addView.setImageResource(R.drawable.indicator_page_normal);
							
							layoutPagerIndicator.addView(addView);
						}
						
						// Notified once after all items are added. The pager is then reset to the
						// first page, dot 0 is lit to match, and auto-scroll restarts at 5000 ms.
						popupADPagerAdapter.notifyDataSetChanged();
						 
						setPageIndicator(0);
						
						viewPager.setCurrentItem(0);
						viewPager.startAutoScroll(5000);
						
						{
							// "Y" reports success with an empty title and message. Any other value
							// requires both "title" and "msg" in the reply.
							String ballMoveReulst = superBallJSONObject.getString("ballmove");
							
							boolean isSuccess = false;
							String title = "";
							String ballMoveMsg = "";
							
							if(ballMoveReulst.equals("Y"))
							{
								isSuccess = true;
								
							} else {
								
								title = superBallJSONObject.getString("title");
								ballMoveMsg = superBallJSONObject.getString("msg");
							}
							
							if(listener != null)
							{
								listener.onPopupSaveCashHistory(PopupHomeView.class, isSuccess, title, ballMoveMsg);
							}
						}
						
						ballClear();
						
						JSONArray ballArray = superBallJSONObject.getJSONArray("balls");
						
						for(int i=0; i < ballArray.length(); i++) {
							
							JSONObject ballJSONObject = ballArray.getJSONObject(i);
							
							int ballNo = ballJSONObject.getInt("ballno");
							String ballCount = ballJSONObject.getString("count");
							
							displayBallCount(ballNo, ballCount);
						}
						
						// isNull is true both for a missing key and for a JSON null, and in either
						// case no ball is highlighted.
						if( !superBallJSONObject.isNull("ballno") ) {
							
							int ballNo = superBallJSONObject.getInt("ballno");
							selectedBall(ballNo);
						}
						
						JSONArray advertArray = jobject.getJSONArray("save");
						
						// The weight sum is set only when there are exactly three entries.
						if(advertArray.length() == 3) {
							
							layoutSubAD.setWeightSum(0.9f);
						}
						
						layoutSubAD.removeAllViews();
						
						for(int i=0; i < advertArray.length(); i++) {
							
							JSONObject subAdJSONObject = advertArray.getJSONObject(i);
							
							String saveTitle = subAdJSONObject.getString("title");
							String saveContent = subAdJSONObject.getString("content");
							String saveType = subAdJSONObject.getString("mv_type");
							String saveMove = subAdJSONObject.getString("move");
							
							// Puts a divider before every cell except the first, so three entries
							// give five children: cell, divider, cell, divider, cell.
							if(i != 0) {
								
								RelativeLayout verticalView = (RelativeLayout)layoutInflater
										.inflate(R.layout.popuw_savecash_vertical, null);
								layoutSubAD.addView(verticalView);
							}
							
							View subView = layoutInflater.inflate(R.layout.popup_savecash, null);
							
							LinearLayout layoutSub01 = (LinearLayout)subView.findViewById(R.id.layoutSub01);
							
							TextView txtSubTitle = (TextView)subView.findViewById(R.id.txtSaveTitle);
							txtSubTitle.setTypeface(typeface);
							
							TextView txtSubDesc = (TextView)subView.findViewById(R.id.txtSaveContent);
							txtSubDesc.setTypeface(typeface);
							
							ImageView imgNew = (ImageView)subView.findViewById(R.id.imgIconNew);
							
							// Only the first sub-ad keeps the "new" icon.
							if(i != 0) { imgNew.setVisibility(View.GONE); }
							
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							
							// Both branches give the same result: a centred cell a third of the
							// screen wide with weight 0.33. For example, a 1080-pixel-wide screen
							// gives 360 pixels per cell.
							if(advertArray.length() == 3) {
								
								DisplayMetrics mertics = context.getResources().getDisplayMetrics();
								int splitWidth = (int)(mertics.widthPixels/3.0f);
								
								params.gravity = Gravity.CENTER;
								params.width = splitWidth;
								params.weight = 0.33f;
								layoutSub01.setLayoutParams(params);
								
							} else {
								
								DisplayMetrics mertics = context.getResources().getDisplayMetrics();
								int splitWidth = (int)(mertics.widthPixels/3.0f);
								
								params.gravity = Gravity.CENTER;
								params.width = splitWidth;
								params.weight = 0.33f;
								
								layoutSub01.setLayoutParams(params);
							}
							
							txtSubTitle.setText(saveTitle);
							txtSubDesc.setText(saveContent);
							
							layoutSub01.setTag(R.id.tag_key_save_idx, "");
							layoutSub01.setTag(R.id.tag_key_save_type, saveType);
							layoutSub01.setTag(R.id.tag_key_save_move, saveMove);
							layoutSub01.setOnClickListener(subAdClickListener);
							
							layoutSubAD.addView(layoutSub01);
						}
						
						return;
						
					} catch (Exception e) {
						
						e.printStackTrace();
						// Sends the raw reply text so the response that failed to parse can be
						// inspected.
						myApplication.sendErrorLog(resultData);
					}
					
					return;
				}
				
				default:
					return;
			}
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		switch(event.getKeyCode()) {
		
		case KeyEvent.KEYCODE_BACK:
			
			if(this.listener != null && event.getAction() == KeyEvent.ACTION_DOWN) {
				
				this.listener.onPopupBackpress(PopupHomeView.class);
			}
			
			break;
		}
		
		return super.dispatchKeyEvent(event);
	}
}
