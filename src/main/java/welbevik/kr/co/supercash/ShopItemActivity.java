/*
 * Shows the goods of one brand as a list. onCreate reads the brand id and name from the launching
 * intent, sets the title and posts a store-goods request through HttpManager. The reply arrives in
 * onJsonResult_HTTP, which forwards it to m_Handler. The handler parses the goods array into
 * ShopGoods objects and adds them to shopItemAdapter. Tapping a row opens ShopItemDetailActivity
 * with that row's goods id, and both back paths finish with a slide-out animation.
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
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopItemActivity extends BaseFontActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IHttpCallback, INoticeDialogListener{
	
	/**
	 * Intent extra keys that a caller fills with the brand id and the display name. Both are read
	 * in onCreate, and a missing extra yields null.
	 */
	public static String KEY_BRAND = "KEY_BRAND";
	public static String KEY_BRAND_NAME = "KEY_BRAND_NAME";
	
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;
	
	private ImageButton btnBack = null;
	private TextView txtTitle = null;
	private ShopItemAdapter shopItemAdapter = null;
	private ListView listView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_item);
		
		myApplication = SuperApplication.getInstance();
		Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		t.setScreenName("쿠폰 - 상품리스트");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		
		// The adapter starts empty. Rows appear only after the handler adds the parsed goods.
		shopItemAdapter = new ShopItemAdapter(this, android.R.layout.list_content);
		listView = (ListView)findViewById(android.R.id.list);
		listView.setAdapter(shopItemAdapter);
		listView.setOnItemClickListener(this);
		
		String brandId = getIntent().getStringExtra(KEY_BRAND);
		String brandName = getIntent().getStringExtra(KEY_BRAND_NAME);
		txtTitle.setText(brandName);
		// The request body combines the stored member uid with the brand id. The reply is tagged
		// REQUEST_CODE_STORE_GOODS so m_Handler picks the matching case.
		String loadData = WebDataObject.storeGoods(myApplication.readMemberUid(), brandId);
		httpManager.sendRequest(WebProtocol.getStoreUrl(this), loadData, WebProtocol.REQUEST_CODE_STORE_GOODS);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btnBack:
				finish();
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the adapter's own goods list, so the tapped row maps to the ShopGoods
		// the handler added at that place in response order.
		ShopGoods item = shopItemAdapter.getItem(position);
		
		Intent intent = new Intent(ShopItemActivity.this, ShopItemDetailActivity.class);
		// Only the goods id is passed; the detail screen fetches everything else itself.
		intent.putExtra(ShopItemDetailActivity.KEY_GOODS, item.getIdx());
		startActivity(intent);
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
	}

	@Override
	public void onJsonResult_HTTP(String result, int requestCode) {
		// Wraps the raw reply and its request code in a Message, so parsing and view updates
		// happen in m_Handler rather than in the HTTP callback.
		Message msg = m_Handler.obtainMessage();
        msg.what = requestCode;
        Bundle bundle = new Bundle();
        bundle.putString("data", result) ;
        msg.setData(bundle);
        m_Handler.sendMessage(msg); 
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, the thread where its views may be touched.
	 */
	private Handler m_Handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg){
	        switch(msg.what){
	        	case WebProtocol.REQUEST_CODE_STORE_GOODS:
	        	{
	        		Bundle bundle = msg.getData();
	        		String jsonResult = bundle.getString("data") ;
	        		try {
	        			JSONObject objJson = new JSONObject(jsonResult);
	        			String returnCode = objJson.getString("return_code");
	        			// Any other return code leaves the list empty and shows no message.
	        			if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)){
	        				JSONArray objData = objJson.getJSONArray("goods");
	        				// Every goods entry must have all five string fields. A missing one
	        				// throws and ends the loop, and the entries added before it stay in
	        				// the adapter.
	        				for(int i=0; i< objData.length(); i++){
	        					JSONObject objItem = objData.getJSONObject(i);
	        					String goodsId = objItem.getString("goods_id");
	        					String brandName = objItem.getString("brand_name");
	        					String goodsName = objItem.getString("goods_name");
	        					String goodsImg = objItem.getString("goods_img");
	        					String goodsCash = objItem.getString("sale_price");
	        					
	        					ShopGoods item = new ShopGoods();
	        					item.setIdx(goodsId);
	        					item.setBrandName(brandName);
	        					item.setGoodsName(goodsName);
	        					item.setGoodsImgUrl(goodsImg);
	        					item.setGoodsPrice(goodsCash);
	        					
	        					shopItemAdapter.add(item);
	        				}
	        				shopItemAdapter.notifyDataSetChanged();
	        			}
	        		} catch (Exception e) {
	        			e.printStackTrace();
	        			// Any parse failure prints the stack trace and passes the raw reply string
	        			// to sendErrorLog.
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

	/**
	 * INoticeDialogListener requires these callbacks, but this screen opens no notice dialog, so
	 * they do nothing.
	 */
	@Override
	public void onClickOk(int returnType) {
		
	}

	@Override
	public void onClickYes(int returnType) {
		
	}

	@Override
	public void onClickNo(int returnType) {
		
	}

	@Override
	public void onClickSave() {
		
	}
}
