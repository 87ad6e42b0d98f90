/*
 * Shows one purchased coupon in detail: brand, name, goods image, barcode, expiry date and memo.
 * onCreate reads the brand name and purchase idx from the launching Intent, shows the brand as the
 * title, and sends a store request. The request carries the member uid, the idx and an MD5 digest
 * built from uid, idx and the member's registration date. The reply goes through onJsonResult_HTTP
 * to m_Handler. On success it fills the views, with the goods image loaded by Picasso and the
 * barcode loaded as a URL in a WebView. Otherwise it shows the server's "msg" as a toast when
 * present.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * 쿠폰 보관함 > 상세보기
 *
 */
public class CouponItemDetailActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {

	/**
	 * Intent extra keys; CouponBoxActivity sets both, KEY_GOODS carrying the coupon's idx.
	 */
	public static String KEY_BRAND_NAME	= "KEY_BRAND_NAME";
	public static String KEY_GOODS		= "KEY_GOODS";
	
	/** 앱 애플리케이션 */
	private SuperApplication myApplication = null;
	/** HTTP통신관리자 */
	private HttpManager httpManager = null;
	
	/** 액션바:뒤로가기 */
	private ImageButton btnBack = null;
	/**
	 * The title shows the brand name taken from the Intent, so it appears before the server
	 * replies.
	 */
	private TextView txtTitle = null;
	
	private TextView txtGoodsBrand = null;
	private TextView txtGoodsName = null;
	private ImageView imgGoods = null;
	private WebView webviewBarcode = null;
	private TextView txtBrand = null;
	private TextView txtExpireDate = null;
	private TextView txtMemo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_item_detail_activity);
				
		/** 앱 애플리케이션 */
		myApplication = SuperApplication.getInstance();
		
		// GA추적
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("쿠폰박스 - 상품 상세정보");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        
		//HTTP 통신 관리자 생성
		httpManager = new HttpManager(CouponItemDetailActivity.this);
		httpManager.setOnHttpCallback(this);
		
		//리스너 지정: 액션바:뒤로가기 버튼
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		// 상단 브랜드명
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		
		txtGoodsBrand = (TextView) findViewById(R.id.txtGoodsBrand);
		txtGoodsName = (TextView) findViewById(R.id.txtGoodsName);
		imgGoods = (ImageView) findViewById(R.id.imgGoods);
		webviewBarcode = (WebView) findViewById(R.id.webview);
		txtBrand = (TextView) findViewById(R.id.txtBrand);
		txtExpireDate = (TextView) findViewById(R.id.txtExpireDate);
		txtMemo = (TextView) findViewById(R.id.txtMemo);
		
		
		// Both extras are read without checks; a launch without them sends a null idx into the
		// digest and the request.
		Intent intent = getIntent();
		final String brandName = intent.getStringExtra(KEY_BRAND_NAME);		// 브랜드명
		final String purchaseIdx = intent.getStringExtra(KEY_GOODS);		// 구매 상품 idx
		
		// 상단 브랜드명
		txtTitle.setText(brandName);
		
		String params;
		String url;
		
		/** 쿠폰박스 - 상품 상세정보 */
		String secretKey = String.format("%s%s%s", myApplication.readMemberUid(),
 				purchaseIdx, myApplication.readMemberRegdate());
 		// The digest input is uid, idx and registration date joined in that order with no
 		// separator, and MatrixUtil.getMd5Hash hashes it. The server can only match it if the
 		// order and values are the same on both sides.
 		String md5Key = MatrixUtil.getMd5Hash(secretKey);
		params = WebDataObject.storeCouponDetail(myApplication.readMemberUid(), md5Key, purchaseIdx);
		url = WebProtocol.getStoreUrl(this);
		// The request code routes the reply to the REQUEST_CODE_STORE_GOODS_BOX_DETAIL case of
		// m_Handler.
		httpManager.sendRequest(url, params, WebProtocol.REQUEST_CODE_STORE_GOODS_BOX_DETAIL);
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
			
		}
	}	


	/**
	 * HTTP 통신 결과
	 */
	@Override
	public void onJsonResult_HTTP(String resultData, int requestCode) {
		
		// Moves the reply onto m_Handler with the request code as msg.what, so the view updates
		// run on the main thread.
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
			//쿠폰박스 - 상품 상세정보
			case WebProtocol.REQUEST_CODE_STORE_GOODS_BOX_DETAIL: {
				
				Bundle data = msg.getData();
				
				strResultData = data.getString("data");
				try {
					JSONObject json = new JSONObject(strResultData);
					
					String return_code = json.getString("return_code");
					
					// All six fields are read before any view is set, so a missing key throws
					// before the screen is partly filled.
					if(return_code.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
						
						String brand_name = json.getString("brand_name");				// 브랜드명
						String goods_name = json.getString("goods_name");				// 상품명
						String goods_img = json.getString("goods_img");					// 상품 이미지
						// barcode_img is a URL loaded into the WebView, while goods_img goes
						// through Picasso into an ImageView.
						String barcode_img = json.getString("barcode_img");				// 바코드 이미지
						String expire_date = json.getString("expire_date");				// 유효기간
						String memo = json.getString("memo");							// 메모
						
						// 상품 브랜드
						txtGoodsBrand.setText(brand_name);
						// 상품명
						txtGoodsName.setText(goods_name);
						// 상품 이미지
						Picasso.with(CouponItemDetailActivity.this)
							.load(Uri.parse(goods_img))
							.fit()
							.into(imgGoods);
						
						//바코드 이미지
						webviewBarcode.loadUrl(barcode_img);
						// 브랜드
						txtBrand.setText(brand_name);
						// 유효기간
						txtExpireDate.setText(expire_date);
						// 메모
						txtMemo.setText(memo);
						
					} else {
						
						// isNull is true for an absent key and for a JSON null, so a failure with
						// no usable message shows no toast.
						if(!json.isNull("msg")) {
							String msgData = json.getString("msg");
							Toast.makeText(CouponItemDetailActivity.this, msgData, Toast.LENGTH_SHORT).show();
						}
					}
					
					
				} catch (Exception e) {
					// Parse failures are printed and the raw reply is sent to sendErrorLog; the
					// screen keeps only the title.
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
	 * Required by INoticeDialogListener; this screen reacts to none of the dialog buttons.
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
		// Closes with the same transition as btnBack before the base handling runs.
		super.onBackPressed();
	}
}
