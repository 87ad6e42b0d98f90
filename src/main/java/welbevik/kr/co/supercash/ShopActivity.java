/*
 * Lists the brands of one coupon category in a grid and opens a brand's item screen when one is
 * tapped. onCreate sets the title from the category passed in the starting intent and sends a
 * store-brand request through HttpManager. The reply arrives in onJsonResult_HTTP, which passes
 * the raw text to m_Handler. The handler parses the JSON, adds one Shop for each brand entry to
 * ShopAdapter and refreshes the grid. The dialog listener callbacks have empty bodies.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActivity extends BaseFontActivity implements View.OnClickListener, 
															AdapterView.OnItemClickListener, 
															IHttpCallback, 
															INoticeDialogListener{
	
	/**
	 * Intent extra key under which the caller passes the category code; onCreate matches it
	 * against "1" through "7" to set the title.
	 */
	public static String KEY_CATEGORY = "KEY_CATEGORY";
	
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;
	
	private ImageButton btnBack = null;
	private TextView txtTitle = null;
	private GridView gridView = null;
	
	private ShopAdapter shopAdapter = null;
	
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the activity, the
	 * main thread; replies passed on by onJsonResult_HTTP are therefore handled where the adapter
	 * and grid may be changed.
	 */
	private Handler m_Handler = new Handler(){
		
		public void handleMessage(Message msg){
			switch(msg.what){
			
			//DO: 스토어 리스트 조회
			case WebProtocol.REQUEST_CODE_STORE_BRAND:
				
				String storeData = msg.getData().getString("data");
				try{
					JSONObject jsonObject = new JSONObject(storeData);
					String returnCode = jsonObject.getString("return_code");
					
					// Any other return code leaves the grid empty with no error log; only a parse
					// error or a missing field reaches the catch.
					if (returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)){
						JSONArray shopArray = jsonObject.getJSONArray("brand");
						for (int i=0;i<shopArray.length();i++){
							JSONObject dataObject = shopArray.getJSONObject(i);
							String brand_id = dataObject.getString("brand_id");
							String brand_name = dataObject.getString("brand_name");
							String brand_img = dataObject.getString("brand_img");
							// mode is stored as received; onItemClick opens a brand only when it
							// is exactly "Y".
							String mode = dataObject.getString("mode");
							
							Shop shopObject = new Shop();
							shopObject.setIdx(brand_id);
							shopObject.setLogoUrl(brand_img);
							shopObject.setName(brand_name);
							shopObject.setMode(mode);
							shopAdapter.addItem(shopObject);
						}
						shopAdapter.notifyDataSetChanged();
					}
				}catch(Exception e){
					e.printStackTrace();
					// The whole raw response, not the exception, goes to the error log.
					myApplication.sendErrorLog(storeData);
				}
				
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		
		myApplication = SuperApplication.getInstance();
		
		//DO: GA 
    	Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
    	t.setScreenName("쿠폰 - 상점리스트");
    	t.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack = (ImageButton)findViewById(R.id.btn_back_shop);
		btnBack.setOnClickListener(this);
		
		txtTitle = (TextView)findViewById(R.id.txt_title_shop);
		
		shopAdapter = new ShopAdapter(this);
		gridView = (GridView)findViewById(R.id.gridview_shop);
		gridView.setAdapter(shopAdapter);
		gridView.setOnItemClickListener(this);
		
		String category = getIntent().getStringExtra(KEY_CATEGORY);
		// Codes outside "1" to "7" leave the title as the layout set it; the code is still sent in
		// the request below.
		if (category.equals("1")) {
			txtTitle.setText("외식");
		}else if (category.equals("2")) {
			txtTitle.setText("카페");
		}else if (category.equals("3")) {
			txtTitle.setText("편의점");
		}else if (category.equals("4")) {
			txtTitle.setText("생활");
		}else if (category.equals("5")) {
			txtTitle.setText("영화");
		}else if (category.equals("6")) {
			txtTitle.setText("이용권");
		}else if (category.equals("7")) {
			txtTitle.setText("기타");
		}
		
		//DO: 스토어 리스트 조회 요청
		String uid = myApplication.readMemberUid();
		String param = WebDataObject.storeBrand(uid, category);
		// The request code comes back as msg.what, which is how the handler picks the store-brand
		// case.
		httpManager.sendRequest(WebProtocol.getStoreUrl(this), param, WebProtocol.REQUEST_CODE_STORE_BRAND);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.btn_back_shop:
			finish();
			overridePendingTransition(R.anim.hold, R.anim.slide_down);	
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Shop shopObject = shopAdapter.getItem(position);
		
		// Taps on brands whose mode is anything other than "Y" are ignored.
		if (shopObject.getMode().equals("Y")) {
			Intent intent = new Intent(this, ShopItemActivity.class);
			intent.putExtra(ShopItemActivity.KEY_BRAND, shopObject.getIdx());
			intent.putExtra(ShopItemActivity.KEY_BRAND_NAME, shopObject.getName());
			startActivity(intent);
			overridePendingTransition(R.anim.slide_up, R.anim.stay);
		}
	}

	@Override
	public void onJsonResult_HTTP(String data, int what){
		// Copies the response into a Bundle under "data" and hands it to the handler instead of
		// touching views here, because HttpManager decides which thread runs this callback.
		Message msg = m_Handler.obtainMessage();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	@Override
	public void onClickYes(int what) {
		
	}

	@Override
	public void onClickNo(int what) {
		
	}

	@Override
	public void onClickOk(int what) {
		
	}

	@Override
	public void onClickSave() {
		
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_down);
	    super.onBackPressed();
	}
}
