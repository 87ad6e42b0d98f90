/*
 * Shows one app-review event and lets the user upload a screenshot as proof. onCreate reads the
 * EventAdItem passed under KEY_OBJECT and requests the event details. The user can then open the
 * market link kept in the icon's tag, or pick a gallery image, which goes through a storage
 * permission check on Marshmallow and later. The picked image's file path is uploaded. Both server
 * replies come in through onJsonResult_HTTP, which hands them to m_Handler so the views are
 * updated on the main thread, and the same status codes drive the labels after either reply.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class EventReviewActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback {
	/**
	 * Extra key under which callers put the Serializable EventAdItem that this screen reads in
	 * onCreate.
	 */
	public static String KEY_OBJECT = "KEY_OBJECT";
	/**
	 * Request code that links the gallery result in onActivityResult back to the picker started
	 * from this screen.
	 */
	private final int PICK_PICTURE_GALLARY = 201;	// 갤러리에서 이미지 선택시
	private SuperApplication myApplication = null;
	private HttpManager httpManager = null;

	private ImageButton btnBack = null;
	private ImageView imgAppIcon = null;
	private TextView txtAppName = null;
	private TextView txtAppDesc = null;
	private LinearLayout layoutEvent = null;
	private ImageView imgMarket = null;
	private ImageView imgScreenUpload = null;
	private TextView txtStatus = null;
	private TextView txtStatusDesc = null;
	private TextView txtNotice = null;	
	
	/**
	 * Set once in onCreate and read again when the upload URL is built, so the upload uses the
	 * same ad index as the details request.
	 */
	private EventAdItem eventAdItem = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_review);
        myApplication = SuperApplication.getInstance();
       
        // Tracker 등록
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("이벤트 앱 리뷰");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack = (ImageButton)findViewById(R.id.btn_titlebar_back);
		btnBack.setOnClickListener(this);
		imgAppIcon = (ImageView)findViewById(R.id.img_event_review_app_icon);
		txtAppName = (TextView)findViewById(R.id.tv_event_review_app_title);
		txtAppDesc = (TextView)findViewById(R.id.tv_event_review_app_desc);
		layoutEvent = (LinearLayout)findViewById(R.id.layout_event_review_event);
		imgMarket = (ImageView)findViewById(R.id.img_event_review_market_icon);
		imgMarket.setOnClickListener(this);
		imgScreenUpload = (ImageView)findViewById(R.id.img_event_review_screen_upload);
		imgScreenUpload.setOnClickListener(this);
		txtStatus = (TextView)findViewById(R.id.tv_event_review_status);
		txtStatusDesc = (TextView)findViewById(R.id.tv_event_review_status_desc);
	
		// The details request is sent at once; the views are filled in only when the reply reaches
		// m_Handler.
		if ( getIntent() != null)
		{
			eventAdItem = (EventAdItem)getIntent().getSerializableExtra(KEY_OBJECT);
			String nWebData = WebDataObject.reviewEvent(myApplication.readMemberUid(), eventAdItem.getAdIdx());			
			httpManager.sendRequest(WebProtocol.getEventUrl(this), nWebData, WebProtocol.REQUEST_CODE_EVENT_REVIEW);
		}
		else
		{
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
		}
    }

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.btn_titlebar_back:
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
				break;
			case R.id.img_event_review_market_icon:
			{
				// The details reply stores the market link as this icon's tag, so before that
				// reply arrives there is no link to open.
				String nLink = (String)imgMarket.getTag();
				myApplication.linkMarket(nLink);
				break;
			}
			case R.id.img_event_review_screen_upload:
			{
				// From Marshmallow on, checkPermission either opens the gallery itself when
				// storage access is already granted, or asks for it and lets
				// onRequestPermissionsResult carry on.
				if ( MatrixUtil.isMarshmallow() ) {
					checkPermission();
				}
				else {
					Intent galleryIntent = pickGallary();
					startActivityForResult(galleryIntent, PICK_PICTURE_GALLARY);
				}
				break;
			}
		}
	}
	
	/**
	 * Does nothing below Marshmallow, where onClick opens the gallery directly. Request code 1001
	 * ties the prompt to onRequestPermissionsResult.
	 */
	protected void checkPermission() {
		if ( MatrixUtil.isMarshmallow() ) {
			String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE};
			if ( ContextCompat.checkSelfPermission(this, permissions[0]) 
					!= PackageManager.PERMISSION_GRANTED ) {
				ActivityCompat.requestPermissions(this, permissions, 1001);
			}
			else {
				Intent galleryIntent = pickGallary();
				startActivityForResult(galleryIntent, PICK_PICTURE_GALLARY);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode) {
			case 1001:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// A grant resumes the same gallery pick that the click started; a refusal
					// shows a notice and opens the app settings screen so the user can allow
					// storage there.
					Intent galleryIntent = pickGallary();
					startActivityForResult(galleryIntent, PICK_PICTURE_GALLARY);
				}
				else {
					Toast.makeText(this, "사진 업로드 시 필요한 필수 권한입니다.\n권한 - 저장공간을 허용해주세요.", Toast.LENGTH_SHORT).show();
					MatrixUtil.launchAppSetting(this);
				}
				break;
			}
		}
	}

	public Intent pickGallary() {
		// ACTION_PICK on the external images collection, narrowed to image MIME types, returns a
		// content Uri that onActivityResult turns into a file path.
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setType("image/*");
		return galleryIntent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch(requestCode)
		{
			case PICK_PICTURE_GALLARY:
			{
				// A cancelled pick returns a result other than RESULT_OK, and nothing is sent.
				if ( resultCode == RESULT_OK)
				{
					Uri originalUri = data.getData();
					
					if ( originalUri != null)
					{
						String filePath = getPathFromUri(originalUri);
						// Without a path there is no file to send, so nothing is uploaded.
						if ( filePath == null || filePath.length() == 0 )
						{
							Toast.makeText(this, "사진을 불러올 수 없습니다.", Toast.LENGTH_SHORT).show();
							break;
						}
						// The upload target's query string carries act=review_event, the member
						// uid, the event's ad index as review_idx and checkin=U; the reply comes
						// back under REQUEST_CODE_EVENT_REVIEW_JOIN.
						String nWebUrl = String.format("%s?act=review_event&uid=%s&review_idx=%s&checkin=U", WebProtocol.getEventWeb2Url(this), 
								myApplication.readMemberUid(), eventAdItem.getAdIdx());
						httpManager.uploadFile(nWebUrl, filePath, "", null, WebProtocol.REQUEST_CODE_EVENT_REVIEW_JOIN);
					}
				}
				break;
			}
		}
	}

	/**
	 * Resolves a content Uri to a file path by querying the content resolver and reading the
	 * MediaStore DATA column of the first row. Any exception while querying or reading, such as a
	 * null cursor, is caught and logged, and the result then stays the empty string. The cursor is
	 * closed in every case.
	 */
	public String getPathFromUri(Uri uri) {
		String path = "";
		Cursor cursor = null;

		try
		{		
			ContentResolver cr = getContentResolver();
			cursor = cr.query(uri, null, null, null, null); 
			cursor.moveToNext();
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if ( cursor != null )
				cursor.close();
		}

		// The result is either the path, the empty string after a failure, or null when the column
		// holds no value, which is why onActivityResult checks for both.
		return path;
	}
	
	@Override
	public void onJsonResult_HTTP(String szJson, int nReqType) {
		// Wraps the reply JSON and its request code in a Message for m_Handler. That handler is
		// created with the activity on the main thread, so the view updates run there.
		Message msg = m_Handler.obtainMessage();
		msg.what = nReqType;
		Bundle bundle = new Bundle();
		bundle.putString("data", szJson);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}
	
	@android.annotation.SuppressLint("HandlerLeak")
	private Handler m_Handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			// Dispatches on the request code in msg.what. Both cases act only when return_code
			// equals the success code; any parse or field error logs the raw reply and sends it
			// through sendErrorLog.
			switch(msg.what)
			{
				case WebProtocol.REQUEST_CODE_EVENT_REVIEW:
				{
					String jsonString = msg.getData().getString("data");
					try
					{
						JSONObject jobj = new JSONObject(jsonString);
						// Every field read below must be present; a missing one throws and skips
						// the rest of the update, including the status labels.
						if ( jobj.getString("return_code").equals(WebProtocol.RETURN_CODE_SUCCESS) )
						{
							String appName = jobj.getString("app_name");
							String appIcon = jobj.getString("icon");
							String appDesc = jobj.getString("contents");
							String appLink = jobj.getString("link");
							String status = jobj.getString("user_state");
							String btnShow = jobj.getString("btn_show");

							txtAppName.setText(appName);
							txtAppDesc.setText(appDesc);
							Picasso.with(EventReviewActivity.this).load(Uri.parse(appIcon)).fit().into(imgAppIcon);
							// Kept as the tag so that the market icon's click handler can read the
							// link later.
							imgMarket.setTag(appLink);
							
							// 현재 상태 표시
							if ( status.equals("0") ) {
								txtStatus.setText("스크린샷 등록 전");
								txtStatusDesc.setText("스크린 샷을 등록해주세요.");
							}
							else if ( status.equals("1") ) {
								txtStatus.setText("심사중");
								txtStatusDesc.setText("등록일 다음날 심사됩니다.(주말, 공휴일 제외)");
							}
							else if ( status.equals("2") ) {
								txtStatus.setText("적립 완료");
								txtStatusDesc.setText("적립금이 지급되었습니다.");
							}
							else if ( status.equals("3") ) {
								txtStatus.setText("적립 실패");
								txtStatusDesc.setText("이벤트 내용 확인 후 스크린샷을 다시 등록해주세요.");
							}
						
							// Only the exact value "Y" shows the event section; any other value,
							// including a lowercase y, hides it.
							if ( btnShow.equals("Y") ) {
								layoutEvent.setVisibility(View.VISIBLE);
							}
							else {
								layoutEvent.setVisibility(View.GONE);
							}
							
						}
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
						myApplication.sendErrorLog(jsonString);
					}
					break;
				}
				// Reply to the screenshot upload. It applies the same status and visibility rules
				// as above, plus an optional server message shown as a toast; the app name, icon
				// and link are left untouched.
				case WebProtocol.REQUEST_CODE_EVENT_REVIEW_JOIN:
				{
					String jsonString = msg.getData().getString("data");
					try
					{
						JSONObject jobj = new JSONObject(jsonString);
						if ( jobj.getString("return_code").equals(WebProtocol.RETURN_CODE_SUCCESS) )
						{
							String status = jobj.getString("user_state");
							String btnShow = jobj.getString("btn_show");
				
							if ((jobj.isNull("msg") == false)) {
								String nMsg = jobj.getString("msg");
								Toast.makeText(EventReviewActivity.this, nMsg, Toast.LENGTH_SHORT).show();
							}
							
							// 현재 상태 표시
							if ( status.equals("0") ) {
								txtStatus.setText("스크린샷 등록 전");
								txtStatusDesc.setText("스크린 샷을 등록해주세요.");
							}
							else if ( status.equals("1") ) {
								txtStatus.setText("심사중");
								txtStatusDesc.setText("등록일 다음날 심사됩니다.(주말, 공휴일 제외)");
							}
							else if ( status.equals("2") ) {
								txtStatus.setText("적립 완료");
								txtStatusDesc.setText("적립금이 지급되었습니다.");
							}
							else if ( status.equals("3") ) {
								txtStatus.setText("적립 실패");
								txtStatusDesc.setText("이벤트 내용 확인 후 스크린샷을 다시 등록해주세요.");
							}
							
							if ( btnShow.equals("Y") ) {
								layoutEvent.setVisibility(View.VISIBLE);
							}
							else {
								layoutEvent.setVisibility(View.GONE);
							}
						}
						
					}
					catch(Exception e)
					{
						e.printStackTrace();
						myApplication.sendErrorLog(jsonString);
					}
					break;
				}
			}
		}
	};

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onBackPressed()
	{
		// Plays the same slide-out animation that the title bar back button uses.
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);

		super.onBackPressed();
	}
}
