/*
 * Lists the member's purchased coupons and links to their cash-exchange history. onCreate wires
 * the back button, the history link and the ListView, then asks the store endpoint for the
 * "purchase_list" of the stored member uid. Replies come back through onJsonResult_HTTP, which
 * posts them to m_Handler keyed by request code. One case fills CouponItemAdapter, or shows the
 * empty layout, from the "purchase" array; the other opens the returned history URL in
 * WebActivity. Tapping a coupon whose state is "1" opens CouponItemDetailActivity with its brand
 * name and idx. The dialog listener callbacks are implemented with no action.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 쿠폰 보관함
 *
 */
public class CouponBoxActivity extends BaseFontActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IHttpCallback, INoticeDialogListener{

	/** 앱 애플리케이션 */
	private SuperApplication myApplication = null;
	/** HTTP통신관리자 */
	private HttpManager httpManager = null;
	
	/** 액션바:뒤로가기 */
	private ImageButton btnBack = null;
	/** 현금교환내역 */
	private TextView txtCashList = null;
	/** 보유쿠폰: 아이템없을때 */
	private RelativeLayout layoutNoList = null;
	
	/**
	 * The adapter holds CouponGoods built from the reply, and listView shows them; onItemClick
	 * reads rows back through the same adapter by position.
	 */
	private CouponItemAdapter couponItemAdapter = null;
	private ListView listView = null;
	
	
	/**
	 * Everything is wired before the purchase request is sent, so the handler always finds
	 * listView, layoutNoList and the adapter bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_box_activity);
				
		/** 앱 애플리케이션 */
		myApplication = SuperApplication.getInstance();
		
		// GA추적
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("쿠폰 보관함");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        
		//HTTP 통신 관리자 생성
		httpManager = new HttpManager(CouponBoxActivity.this);
		httpManager.setOnHttpCallback(this);
		
		//리스너 지정: 액션바:뒤로가기 버튼
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		//레이아웃-객체생성: 현금교환내역
		txtCashList = (TextView) findViewById(R.id.txtCashList);
		// Tapping the history text sends a second request, handled by the
		// REQUEST_CODE_MEMBER_CASH_LIST case.
		txtCashList.setOnClickListener(this);
		
		//레이아웃-객체생성: 보유쿠폰 아이템 없을때
		layoutNoList = (RelativeLayout) findViewById(R.id.layoutNoList);
		
		// 상품권 리스트
		couponItemAdapter = new CouponItemAdapter(this, android.R.layout.list_content);
		// The list is looked up by the platform id android.R.id.list, so the layout must declare
		// its ListView with that id.
		listView = (ListView)findViewById(android.R.id.list);
		listView.setAdapter(couponItemAdapter);
		listView.setOnItemClickListener(this);
		
		// 구매 내역 조회
		String params = WebDataObject.customParamsActAndUid("purchase_list",
				myApplication.readMemberUid());
		String url = WebProtocol.getStoreUrl(this);
		// The reply to this request is handled by the REQUEST_CODE_STORE_GOODS_BOX case of
		// m_Handler.
		httpManager.sendRequest(url, params, WebProtocol.REQUEST_CODE_STORE_GOODS_BOX);
	}

	/**
	 * 버튼 리스너
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		//액션바:뒤로가기 버튼
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);			//오름->내림 트랜지션
			break;
			
		//현금교환내역
		case R.id.txtCashList:
			// Asks the exchange endpoint with act "list_ask"; the screen itself does not open here
			// but only after the reply returns a URL.
			String params = WebDataObject.customParamsActAndUid("list_ask",
							myApplication.readMemberUid());
			String url = WebProtocol.getExchangeUrl(this);
			httpManager.sendRequest(url, params, WebProtocol.REQUEST_CODE_MEMBER_CASH_LIST);
			break;
		}
	}	


	
	/**
	 * 리스트 클릭: 사용 가능한 쿠폰만 상세보기로 이동
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		CouponGoods couponGoods = couponItemAdapter.getItem(position);
		
		// Only state "1" opens the detail screen; taps on any other state do nothing. The coupon's
		// idx travels as KEY_GOODS, and the detail screen reads it as the purchase idx.
		if(couponGoods.getState().equals("1")) {
			Intent intent = new Intent(CouponBoxActivity.this, CouponItemDetailActivity.class);
			intent.putExtra(CouponItemDetailActivity.KEY_BRAND_NAME, couponGoods.getBrandName());
			intent.putExtra(CouponItemDetailActivity.KEY_GOODS, couponGoods.getIdx());
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);			//내림->오름 트랜지션
		}
		
	}
	
	
	
	
	/**
	 * HTTP 통신 결과
	 */
	@Override
	public void onJsonResult_HTTP(String resultData, int requestCode) {
		
		// Passes the body and request code to m_Handler so all parsing and view work happen on the
		// thread the handler was created on, the main thread.
		Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;
        Bundle bundle = new Bundle();
        bundle.putString("data", resultData);
        msg.setData(bundle);
        m_Handler.sendMessage(msg);
	}

	
	/**
	 * 핸들러: HTTP 실행결과
	 */
	private Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			
			String strResultData = "";
			
			switch (msg.what) {
			
			// --------------------------------------------------------
			// HTTP 통신완료
			// --------------------------------------------------------
			//쿠폰 보관함 : 리스트
			case WebProtocol.REQUEST_CODE_STORE_GOODS_BOX: {
				
				Bundle data = msg.getData();
				
				strResultData = data.getString("data");
				try {
					JSONObject json = new JSONObject(strResultData);
					
					// A missing return_code throws here and ends up in the catch block's error
					// log.
					String return_code = json.getString("return_code");
					
					if(return_code.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
						
						JSONArray purchase = json.getJSONArray("purchase");
						
						// An empty "purchase" array hides the list and shows layoutNoList; one or
						// more entries do the reverse.
						if(purchase.length() > 0) { 
							listView.setVisibility(View.VISIBLE);
							layoutNoList.setVisibility(View.GONE);
						} else {
							listView.setVisibility(View.GONE);
							layoutNoList.setVisibility(View.VISIBLE);
						}
						
						// Every key below is read with getString, so one entry missing a key
						// throws and ends the loop. Entries added before it stay in the adapter.
						for (int i = 0; i < purchase.length(); i++) {
							
							JSONObject item = purchase.getJSONObject(i);
							String idx = item.getString("idx");							// 상품UID
							String state = item.getString("state");						// 상품상태: 1이면 사용 가능
							String brand_name = item.getString("brand_name");				// 브랜드명
							String goods_id = item.getString("goods_id");					// 상품코드
							String goods_name = item.getString("goods_name");				// 상품명
							String goods_img = item.getString("goods_img");					// 상품이미지
							String expire_date = item.getString("expire_date");				// 유효기간
							
							// 리스트에 담기
							CouponGoods couponGoods = new CouponGoods();
							couponGoods.setIdx(idx);
							couponGoods.setBrandName(brand_name);
							couponGoods.setGoodsDate(expire_date);
							couponGoods.setGoodsName(goods_name);
							couponGoods.setState(state);
							couponGoods.setGoodsId(goods_id);
							couponGoods.setGoodsImgUrl(goods_img);
							// add goes through CouponItemAdapter's override, which keeps its own
							// list in step with the base list.
							couponItemAdapter.add(couponGoods);
						}
						
						// The list is refreshed once after the loop, when all entries have been
						// added.
						couponItemAdapter.notifyDataSetChanged();
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
					// Error로그: 파싱오류
					myApplication.sendErrorLog(strResultData);
				}
				
				break;
			}

			
			//현금교환 내역 : URL 조회
			case WebProtocol.REQUEST_CODE_MEMBER_CASH_LIST: {
				
				Bundle data = msg.getData();
				
				strResultData = data.getString("data");
				try {
					JSONObject json = new JSONObject(strResultData);
					
					String return_code = json.getString("return_code");
				
					if(return_code.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
						
						// The reply carries only a URL; the history page itself is shown in
						// WebActivity under a fixed title.
						String url = json.getString("url");
						
						Intent intent = new Intent(CouponBoxActivity.this, WebActivity.class);
						intent.putExtra(WebActivity.KEY_TITLE, "현금 교환 내역");
						intent.putExtra(WebActivity.KEY_URL, url);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_open_in, R.anim.activity_open_out);			//내림->오름 트랜지션
						
					} 
					
				} catch (Exception e) {
					// A reply that is not valid JSON or lacks "url" opens nothing and is sent to
					// the error log.
					e.printStackTrace();
					
					// Error로그: 파싱오류
					myApplication.sendErrorLog(strResultData);
				}
				
				break;
			}
			
			}
			
		}
	};
	
	
	/**
	 * The dialog listener methods are required by INoticeDialogListener and do nothing on this
	 * screen.
	 */
	@Override
	public void onClickOk(int returnType) {}
	
	@Override
	public void onClickYes(int returnType) {}

	@Override
	public void onClickNo(int returnType) {}

	@Override
	public void onClickSave() {}
	

	
	@Override
	public void onBackPressed() {
		//오름->내림 트랜지션
		finish();
		overridePendingTransition(R.anim.activity_close_in, R.anim.activity_close_out);
		// finish and the closing transition run before the base call, matching the back button.
		super.onBackPressed();
	}
}
