/*
 * Shows one goods item and runs its purchase. onCreate requests the detail for the goods id taken
 * from the intent, and m_Handler fills the views from the reply. A purchase takes two requests.
 * The button sends a request flagged "Y" with code 10506, and that reply opens a notice dialog
 * with return type 813. Answering yes calls onClickYes, which sends the same request flagged "N"
 * with code 10505. That reply opens a dialog with return type 814 or 815, and the 814 buttons
 * either close the screen or open CouponBoxActivity. goodsId is shared by the detail request and
 * both purchase requests.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ShopItemDetailActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener{
	
	/**
	 * Intent extra key for the goods id; ShopItemActivity fills it with ShopGoods.getIdx().
	 */
	public static String KEY_GOODS = "KEY_GOODS";
	
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;
	
	private ImageButton btnBack = null;
	private TextView txtTitle = null;
	private ImageView imgGoods = null;
	private TextView txtGoodPrice = null;
	private TextView txtBrand = null;
	private TextView txtExpireDate = null;
	private TextView txtMemo = null;
	private TextView txtGoodsBrand = null;
	private TextView txtGoodsName = null;
	private Button btnPurchase = null;
	
	/**
	 * Set once in onCreate and reused by both purchase requests. It is null if the extra is
	 * missing.
	 */
	private String goodsId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_item_detail);
		
		myApplication = SuperApplication.getInstance();
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("쿠폰 - 상품 상세정보");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		imgGoods = (ImageView)findViewById(R.id.imgGoods);
		txtGoodsBrand = (TextView)findViewById(R.id.txtGoodsBrand);
		txtGoodsName = (TextView)findViewById(R.id.txtGoodsName);
		
		// Only the price is given the bold asset font here.
		Typeface typefaceSansBold = Typeface.createFromAsset(getAssets(), "font/NeoSans-Bold.otf");
		txtGoodPrice = (TextView)findViewById(R.id.txtGoodPrice);
		txtGoodPrice.setTypeface(typefaceSansBold);
		
		txtBrand = (TextView)findViewById(R.id.txtBrand);
		txtExpireDate = (TextView)findViewById(R.id.txtExpireDate);
		txtMemo = (TextView)findViewById(R.id.txtMemo);
		
		btnPurchase = (Button)findViewById(R.id.btnPurchase);
		btnPurchase.setOnClickListener(this);

		goodsId = getIntent().getStringExtra(KEY_GOODS);
		String loadData = WebDataObject.storeGoodsDetail(myApplication.readMemberUid(), goodsId);
		// The reply is tagged REQUEST_CODE_STORE_GOODS_DETAIL, so m_Handler routes it to the
		// detail case.
		httpManager.sendRequest(WebProtocol.getStoreUrl(this), loadData, WebProtocol.REQUEST_CODE_STORE_GOODS_DETAIL);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btnBack:
				finish();
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
				break;
			case R.id.btnPurchase:
				// The key joins the member uid, goodsId and readMemberRegdate() with no separator.
				// For example, "u1", "g2" and "r3" give "u1g2r3", and the MD5 hash of that key
				// goes into the request. onClickYes builds the same hash, so both purchase
				// requests carry the same value.
				String randomKey = String.format("%s%s%s", myApplication.readMemberUid(), goodsId, myApplication.readMemberRegdate());
				String md5String = MatrixUtil.getMd5Hash(randomKey);
				
				String loadData = WebDataObject.storeGoodsPurchase(myApplication.readMemberUid(), md5String, "Y", goodsId);
				// Code 10506 routes the reply to the matching handler case, which asks the user to
				// confirm before the second request is sent.
				httpManager.sendRequest(WebProtocol.getStoreUrl(this), loadData, 10506);
				break;
		}
	}

	@Override
	public void onJsonResult_HTTP(String result, int requestCode) {
		Message msg = m_Handler.obtainMessage();
        msg.what = requestCode;
        Bundle bundle = new Bundle();
        bundle.putString("data", result) ;
        msg.setData(bundle);
        m_Handler.sendMessage(msg); 
	}

	/**
	 * Built in a field initializer, so replies are handled on the thread that constructed the
	 * activity, where the views can be touched.
	 */
	private Handler m_Handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg){
	        switch(msg.what){
	        	case WebProtocol.REQUEST_CODE_STORE_GOODS_DETAIL:
	        	{
	        		Bundle bundle = msg.getData();
	        		String jsonResult = bundle.getString("data") ;
	        		try {
	        			JSONObject objJson = new JSONObject(jsonResult);
	        			String returnCode = objJson.getString("return_code");
	        			if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)){
	        				// read only to require the fields in the response
	        				objJson.getString("brand_id");
	        				String brandName = objJson.getString("brand_name");
	        				objJson.getString("goods_id");
	        				String goodsName = objJson.getString("goods_name");
	        				String goodsImg = objJson.getString("goods_img");
	        				String goodsCash = objJson.getString("cash");
	        				String goodsExdate = objJson.getString("exdate");
	        				String goodsMemo = objJson.getString("memo");
	        				
	        				// Views are filled only after every required field has been read, so a
	        				// missing field leaves the whole screen empty.
	        				Picasso.with(ShopItemDetailActivity.this).load(Uri.parse(goodsImg)).fit().into(imgGoods);
	        				txtTitle.setText(brandName);
	        				
	        				txtBrand.setText(brandName);
	        				txtMemo.setText(goodsMemo);
	        				txtGoodsBrand.setText(brandName);
	        				txtGoodsName.setText(goodsName);
	        				
	        				// exdate is inserted into the expiry text as it is received.
	        				txtExpireDate.setText(String.format("구입 후 %s일 이내", goodsExdate));
	        				// cash must be an integer string. If it is not, the exception reaches
	        				// the catch after the other views were already set, so only the price
	        				// stays blank.
	        				txtGoodPrice.setText(String.format("%,d", Integer.parseInt(goodsCash)));
	        				
	        			}
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        			myApplication.sendErrorLog(jsonResult);
	        		}
	        		
	        		break;
	        	}
	        	// Reply to the second purchase request, sent from onClickYes. On "S000" the dialog
	        	// is type 1 when button_type is "1"; otherwise it is type 2 with coupon-box text
	        	// on its no button. Either way, return type 814 makes onClickOk and onClickYes
	        	// close the screen and makes onClickNo open CouponBoxActivity.
	        	case 10505:
	        	{
	        		Bundle bundle = msg.getData();
	        		String jsonResult = bundle.getString("data") ;
	        		try {
	        			JSONObject objJson = new JSONObject(jsonResult);
	        			String returnCode = objJson.getString("return_code");
	        			if(returnCode.equals("S000")){
	        				String title = objJson.getString("title");
	        				String message = objJson.getString("msg");
	        				String button_type = objJson.getString("button_type");
	        				
	        				SuperNoticeDialog noticeDialog = new SuperNoticeDialog(ShopItemDetailActivity.this);
		    				if(button_type.equals("1")){
		    					noticeDialog.setDialogType(1);
		    				}else{
		    					noticeDialog.setDialogType(2);
		    					noticeDialog.setConfirmNoText("쿠폰함");
		    				}
		    				noticeDialog.setReturnType(814);
		    				noticeDialog.setOnNoticeListener(ShopItemDetailActivity.this);
		    				noticeDialog.setTxtTitle(title);
		    				noticeDialog.setMessage(message);
		    				noticeDialog.show();
	        			}else{
	        				// isNull is true when title is absent or JSON null. In that case only
	        				// msg is shown, as a toast. Otherwise a type 3 dialog opens with
	        				// return type 815, which none of the listener methods here handle.
	        				if(objJson.isNull("title")){
	        					String message = objJson.getString("msg");
	        					Toast.makeText(ShopItemDetailActivity.this, message, Toast.LENGTH_SHORT).show();
	        				}else{
	        					String title = objJson.getString("title");
	        					String message = objJson.getString("msg");
	        					
	        					SuperNoticeDialog noticeDialog = new SuperNoticeDialog(ShopItemDetailActivity.this);
			    				noticeDialog.setDialogType(3);
			    				noticeDialog.setReturnType(815);
			    				noticeDialog.setOnNoticeListener(ShopItemDetailActivity.this);
			    				noticeDialog.setTxtTitle(title);
			    				noticeDialog.setMessage(message);
			    				noticeDialog.setConfirmNoText("쿠폰함");
			    				noticeDialog.show();
	        				}
	        			}
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        			myApplication.sendErrorLog(jsonResult);
	        		}
        			break;
	        	}
	            // Reply to the first purchase request. title is read with optString, so a missing
	            // title does not throw, while msg is still required.
	            case 10506:
	            {
	            	Bundle bundle = msg.getData();
	        		String jsonResult = bundle.getString("data") ;
	        		try {
	        			JSONObject objJson = new JSONObject(jsonResult);
	        			String returnCode = objJson.getString("return_code");
	        			String title = objJson.optString("title");
	        			String message = objJson.getString("msg");
	        			// On "S000" the type 2 dialog carries return type 813, and answering yes
	        			// in it triggers the confirmed purchase in onClickYes.
	        			if(returnCode.equals("S000")){
	        				SuperNoticeDialog noticeDialog = new SuperNoticeDialog(ShopItemDetailActivity.this);
		    				noticeDialog.setDialogType(2);
		    				noticeDialog.setReturnType(813);
		    				noticeDialog.setOnNoticeListener(ShopItemDetailActivity.this);
		    				noticeDialog.setTxtTitle(title);
		    				noticeDialog.setMessage(message);
		    				noticeDialog.show();
	        			}else{
	        				// Failures use return type 815, so this dialog's buttons lead to no
	        				// action in this activity.
	        				SuperNoticeDialog noticeDialog = new SuperNoticeDialog(ShopItemDetailActivity.this);
		    				noticeDialog.setDialogType(3);
		    				noticeDialog.setReturnType(815);
		    				noticeDialog.setOnNoticeListener(ShopItemDetailActivity.this);
		    				noticeDialog.setTxtTitle(title);
		    				noticeDialog.setMessage(message);
		    				noticeDialog.show();
	        			}
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        			myApplication.sendErrorLog(jsonResult);
	        		}
        			break;
	            }
	            default:
	            	break;
	        }
	    }
	};

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
		super.onBackPressed();
	}

	@Override
	public void onClickOk(int returnType) {
		// Only return type 814 is handled here; its OK button closes this screen.
		switch(returnType){
			case 814:
				finish();
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
				break;
		}
	}

	@Override
	public void onClickYes(int returnType) {
		switch(returnType){
			case 813:
				// Rebuilds the same hash as the purchase button and sends the request with flag
				// "N". Code 10505 routes the reply to its own handler case.
				String randomKey = String.format("%s%s%s", myApplication.readMemberUid(), goodsId, myApplication.readMemberRegdate());
				String md5String = MatrixUtil.getMd5Hash(randomKey);
				
				String loadData = WebDataObject.storeGoodsPurchase(myApplication.readMemberUid(), md5String, "N", goodsId);
				httpManager.sendRequest(WebProtocol.getStoreUrl(this), loadData, 10505);
				break;
			case 814:
				finish();
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
				break;
		}
	}

	@Override
	public void onClickNo(int returnType) {
		switch(returnType){
			case 814:
				// Opens the coupon box on top of this screen. Unlike OK and yes for 814, this path
				// does not finish the activity.
				Intent intent = new Intent(ShopItemDetailActivity.this, CouponBoxActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
				break;
		}
	}

	@Override
	public void onClickSave() {
		// Opens PopupSaveActivity whenever any notice dialog reports a save action.
		Intent intent = new Intent(ShopItemDetailActivity.this, PopupSaveActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
	}
}
