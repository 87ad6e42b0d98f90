/*
 * Shows the current SuperClick round and lets the member join it, or claim during the first-come
 * window, with every screen state driven by server responses. onCreate finds the views and sends a
 * status request. HttpManager hands each response to onJsonResult_HTTP, which forwards the raw
 * string to m_Handler tagged with its request code, so all parsing and view updates happen in
 * handleMessage. The shared fields superClickState and userState are overwritten from responses
 * and then drawn by changeSuperClickState. A one-second remainTimeRunnable loop counts down
 * remainTime and switches the state to "2" at zero. A claim sends an FCFS request, shows a
 * full-screen load dialog, and one second later asks for the result, whose dialog closes the
 * screen on OK.
 */
package welbevik.kr.co.supercash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vinayrraj.flipdigit.lib.Flipmeter;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperClickActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {
	private HttpManager httpManager = null;

	private SuperApplication myApplication = null;

	private ImageButton btnBack = null;
	private TextView txtTitle = null;
	private TextView txtFreeCoupon = null;
	private TextView txtOrderNo = null;
	private Flipmeter FlipmeterSuperClick  = null;
	private TextView txtSuperClickTopDesc = null;
	private TextView txtBasicTime = null;
	private TextView txtOrderCount = null;
	private TextView txtRemainTime = null;
	private Button btnSuperClick = null;
	private TextView txtSuperClickDesc = null;
	private TextView txtSuperClickList = null;
	private LinearLayout layoutRemainTime = null;
	private TextView txtSuperClickStatus = null;
	private ImageView imgInfo = null;

	private String superClickState = "0"; //0: 참여하기, 1: 참여중, 2: 진행중, 3: 마감됨
	private String userState = "0"; //0: 참여가능, 1: 참여불가
	/**
	 * Filled from the status response's clicktime field and formatted into the description and
	 * basic-time strings; it stays empty until that response arrives.
	 */
	private String clickTime = "";
	/**
	 * Taken from the status response's next_time field and shown only in the "next" description
	 * when the member cannot act in the current state.
	 */
	private String nextTime = "";
	/**
	 * Set true while the countdown is above zero and false once it reaches zero; only
	 * remainTimeRunnable reads it.
	 */
	private boolean isRemainTime = false;
	/**
	 * Seconds left, parsed from the status response's time field and decremented once per second
	 * by remainTimeRunnable.
	 */
	private int remainTime = 0;
	/**
	 * Created on the first claim and then reused; superClickLoadingRunnable and the failed-FCFS
	 * branch of m_Handler dismiss it.
	 */
	private SuperClickLoadDialog superClickLoadDialog = null;


	/**
	 * The status request is sent only after every view field is assigned and the callback is
	 * registered, because its response handler writes to those views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_click);

		myApplication = SuperApplication.getInstance();

		// Tracker를 가져옵니다.
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		// Screen view를 보고합니다.
		tracker.setScreenName("슈퍼클릭");
		tracker.send(new HitBuilders.AppViewBuilder().build());

		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		Typeface nanumgothic = Typeface.createFromAsset(getAssets(), "font/NanumGothic.otf");
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setTypeface(nanumgothic);

		txtFreeCoupon = (TextView)findViewById(R.id.txtFreeCoupon);
		txtFreeCoupon.setTypeface(nanumgothic);
		txtFreeCoupon.setOnClickListener(this);

		txtOrderNo = (TextView)findViewById(R.id.txtOrderNo);

		FlipmeterSuperClick = (Flipmeter)findViewById(R.id.FlipmeterSuperClick);
		layoutRemainTime = (LinearLayout)findViewById(R.id.layoutRemainTime);
		txtSuperClickTopDesc = (TextView)findViewById(R.id.txtSuperClickTopDesc);
		txtOrderCount = (TextView)findViewById(R.id.txtOrderCount);
		txtRemainTime = (TextView)findViewById(R.id.txtRemainTime);

		Typeface neosans = Typeface.createFromAsset(getAssets(), "font/NeoSans.otf");
		txtRemainTime.setTypeface(neosans);

		txtBasicTime = (TextView)findViewById(R.id.txtBasicTime);
		Typeface nanumgothicbold = Typeface.createFromAsset(getAssets(), "font/NanumGothicBold.otf");
		txtBasicTime.setTypeface(nanumgothicbold);

		btnSuperClick = (Button)findViewById(R.id.btnSuperClick);
		btnSuperClick.setOnClickListener(this);

		txtSuperClickDesc = (TextView)findViewById(R.id.txtSuperClickDesc);
		txtSuperClickList = (TextView)findViewById(R.id.txtSuperClickList);
		// ORing in UNDERLINE_TEXT_FLAG keeps the paint flags already set on the view.
		txtSuperClickList.setPaintFlags(txtSuperClickList.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		txtSuperClickList.setOnClickListener(this);

		imgInfo = (ImageView)findViewById(R.id.imgInfo);
		imgInfo.setOnClickListener(this);


		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);

		//슈퍼클릭 정보 가져오기
		String postData = WebDataObject.infoSuperClick(myApplication.readMemberUid());
		// The response is parsed in the REQUEST_CODE_SUPERCLICK_STATUS case of m_Handler, which
		// fills the round details and may start the countdown.
		httpManager.sendRequest(WebProtocol.getSuperClickUrl(this), postData, WebProtocol.REQUEST_CODE_SUPERCLICK_STATUS);

		//화면 꺼지지 않게 하기
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//안드로이드 버젼[마쉬멜로 : 6.0]이상 권한 설정 하기
		if(MatrixUtil.isMarshmallow())
		{
			// On Android 6.0 and later the permission is requested at run time, and the answer
			// arrives later in onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// 1001 is the request code that onRequestPermissionsResult matches.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1001);
			}
		}
	}

	/**
	 * A denial closes the screen with a toast, and an empty result array counts as a denial; a
	 * grant changes nothing, so the screen simply stays open.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1001: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					//권한 설정 함. 계속 진행

				} else {
					//권한 설정 하지 않음
					Toast.makeText(this, "서비스 이용시 해당 권한이 필요합니다.", Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.activity_slide_down_in, R.anim.activity_slide_down_out);
				}
				return;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnBack: //[뒤로가기]버튼
				finish();
				overridePendingTransition(R.anim.activity_slide_down_in, R.anim.activity_slide_down_out);
				break;
			case R.id.txtFreeCoupon: //[이노캐시 지급목록] 표시
				Intent cashIntent = new Intent(this, InnoCashFcfsActivity.class);
				startActivity(cashIntent);
				overridePendingTransition(R.anim.activity_slide_up_in, R.anim.activity_slide_up_out);
				break;
			case R.id.imgInfo: //[이용방법 보기] 버튼
				Intent infoIntent = new Intent(this, WebActivity.class);
				infoIntent.putExtra(WebActivity.KEY_TITLE, "이용방법");
				infoIntent.putExtra(WebActivity.KEY_URL, "http://blog.app.example/guide");
				startActivity(infoIntent);
				overridePendingTransition(R.anim.activity_slide_up_in, R.anim.activity_slide_up_out);
				break;
			case R.id.btnSuperClick: { //[슈퍼클릭 참여하기] / [내 슈퍼클릭하기] 버튼
				// Only states "0" (join) and "2" (claim) send anything; in states "1" and "3" a
				// click does nothing, and changeSuperClickState also disables the button there.
				if(superClickState.equals("0")) { //참여하기
					String phoneInfo = PhoneInfo.GetDeviceID(this);
					// The registration date and device ID are joined with an underscore, so "R"
					// and "D" give "R_D", which is Base64-encoded and sent with the member uid.
					String authString = String.format("%s_%s", myApplication.readMemberRegdate(), phoneInfo);
					String secret = MatrixUtil.encodeBase64(authString);
					String postData = WebDataObject.joinSuperClick(myApplication.readMemberUid(), secret);
					httpManager.sendRequest(WebProtocol.getSuperClickUrl(this), postData, WebProtocol.REQUEST_CODE_SUPERCLICK_JOIN);
				} else if(superClickState.equals("2")) { //내슈퍼클릭하기
					String phoneInfo = PhoneInfo.GetDeviceID(this);
					String authString = String.format("%s_%s", myApplication.readMemberRegdate(), phoneInfo);
					String secret = MatrixUtil.encodeBase64(authString);
					String postData = WebDataObject.fcfsSuperClick(myApplication.readMemberUid(), secret);
					httpManager.sendRequest(WebProtocol.getSuperClickUrl(this), postData, WebProtocol.REQUEST_CODE_SUPERCLICK_FCFS);

					// Made non-cancelable so the member cannot close it before the delayed result
					// request runs.
					if(superClickLoadDialog == null)
					{
						superClickLoadDialog = new SuperClickLoadDialog(this, R.style.DialogTheme);
						superClickLoadDialog.setCancelable(false);
						superClickLoadDialog.setCanceledOnTouchOutside(false);
					}
					// The result check is scheduled only when the dialog is newly shown, while the
					// FCFS request above is sent on every tap in state "2".
					if(superClickLoadDialog.isShowing() == false)
					{
						//대화상자 가로폭 채우기
						WindowManager.LayoutParams params = superClickLoadDialog.getWindow().getAttributes();
						params.width = WindowManager.LayoutParams.MATCH_PARENT;
						params.height = WindowManager.LayoutParams.MATCH_PARENT;
						superClickLoadDialog.getWindow().setAttributes(params);
						superClickLoadDialog.show();
						// After one second superClickLoadingRunnable asks for the result and
						// closes this dialog, whether or not the FCFS response has already come
						// back.
						m_Handler.postDelayed(superClickLoadingRunnable, 1000);
					}
				}
				break;
			}
			case R.id.txtSuperClickList: { //[지급명단 보기] 버튼
				String postData = WebDataObject.listSuperClick(myApplication.readMemberUid());
				// The response carries a URL that the REQUEST_CODE_SUPERCLICK_FCFS_LIST case opens
				// in WebActivity.
				httpManager.sendRequest(WebProtocol.getSuperClickUrl(this), postData, WebProtocol.REQUEST_CODE_SUPERCLICK_FCFS_LIST);
				break;
			}
		}
	}

	/*
		슈퍼클릭 상태에 따른 버튼 상태를 변경시켜준다.
	 */
	private void changeSuperClickState()
	{
		// Draws superClickState and userState onto the description, button enablement and
		// background. userState reads differently by state: in "0" a value of "0" enables joining,
		// while in "2" a value of "1" enables claiming. The final check overrides any branch
		// whenever the state is not "0" and userState is "0". For example, state "2" with
		// userState "1" gives the action background, and with userState "0" it gives a disabled
		// button and the next_time text. State values other than "0" to "3" match no branch.
		if(superClickState.equals("0")) //참여하기
		{
			txtSuperClickDesc.setText(String.format(getString(R.string.data_super_click_desc), clickTime));
			if(userState.equals("0")) //0: 참여가능, 1: 참여불가
			{
				btnSuperClick.setEnabled(true);
				btnSuperClick.setBackgroundResource(R.drawable.supercash_btn);
			} else { //참여불가능
				txtSuperClickDesc.setText(String.format(getString(R.string.data_super_click_ready_desc), clickTime));

				btnSuperClick.setEnabled(false);
				btnSuperClick.setBackgroundResource(R.drawable.supercash_btn_disabled);
			}
		} else if(superClickState.equals("1")) { //참여중
			txtSuperClickDesc.setText(String.format(getString(R.string.data_super_click_ready_desc), clickTime));
			btnSuperClick.setEnabled(false);
			btnSuperClick.setBackgroundResource(R.drawable.supercash_btn_disabled);
		} else if(superClickState.equals("2")) { //진행중
			// The status TextView is built once and reused by states "2" and "3" and by the
			// countdown's end.
			if(txtSuperClickStatus == null) {
				txtSuperClickStatus = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				txtSuperClickStatus.setLayoutParams(params);
				Typeface nanumgothicbold = Typeface.createFromAsset(getAssets(), "font/NanumGothicBold.otf");
				txtSuperClickStatus.setTypeface(nanumgothicbold);
				txtSuperClickStatus.setTextColor(Color.parseColor("#b0b0b0"));
				txtSuperClickStatus.setTextSize(15);
			}
			txtSuperClickStatus.setText("슈퍼캐시 지급시작");
			txtSuperClickDesc.setText("순서대로 선착순 인원수 만큼 지급됩니다.");

			// Clears whatever layoutRemainTime held, so that the status text replaces the
			// countdown display.
			layoutRemainTime.removeAllViews();
			layoutRemainTime.addView(txtSuperClickStatus);

			if(userState.equals("1")) {
				btnSuperClick.setEnabled(true);
				btnSuperClick.setBackgroundResource(R.drawable.supercash_btn_action);
			} else {
				txtSuperClickDesc.setText(String.format(getString(R.string.data_super_click_desc_next), nextTime));
				btnSuperClick.setEnabled(false);
				btnSuperClick.setBackgroundResource(R.drawable.supercash_btn_disabled);
			}
		} else if(superClickState.equals("3")) { //마감
			if(txtSuperClickStatus == null) {
				txtSuperClickStatus = new TextView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				txtSuperClickStatus.setLayoutParams(params);
				Typeface nanumgothicbold = Typeface.createFromAsset(getAssets(), "font/NanumGothicBold.otf");
				txtSuperClickStatus.setTypeface(nanumgothicbold);
				txtSuperClickStatus.setTextColor(Color.parseColor("#b0b0b0"));
				txtSuperClickStatus.setTextSize(15);
			}
			txtSuperClickStatus.setText("슈퍼캐시 지급종료!");
			txtSuperClickDesc.setText("슈퍼클릭이 모두 지급되었습니다\n잠시 후 다시 참여해주세요.");

			layoutRemainTime.removeAllViews();
			layoutRemainTime.addView(txtSuperClickStatus);

			btnSuperClick.setEnabled(false);
			btnSuperClick.setBackgroundResource(R.drawable.supercash_btn_disabled);
		}

		// Runs after the state branches and wins over them, so a member with userState "0" can act
		// only in state "0".
		if(superClickState.equals("0") == false && userState.equals("0"))
		{
			btnSuperClick.setEnabled(false);
			btnSuperClick.setBackgroundResource(R.drawable.supercash_btn_disabled);
			txtSuperClickDesc.setText(String.format(getString(R.string.data_super_click_desc_next), nextTime));
		}
	}

	/**
	 * onJsonResult_HTTP
	 * 서버로 부터 받은 응답 메시지 처리
	 *
	 * @param strData:응답 받은 문자열 데이터
	 * @param requestCode:전문구분자
	 */
	@Override
	public void onJsonResult_HTTP(String strData, int requestCode) {
		// Views are not touched here: the raw response is put into a Message whose what is the
		// request code, with the string under "data", and m_Handler handles it.
		Message msg = m_Handler.obtainMessage();
		msg.what = requestCode;
		Bundle bundle = new Bundle();
		bundle.putString("data", strData);
		msg.setData(bundle);
		m_Handler.sendMessage(msg);
	}

	/**
	 * Posted one second after the load dialog appears. It requests the claim result and then
	 * dismisses the dialog if it is still up; the result response updates the state and shows a
	 * dialog whose OK ends the screen.
	 */
	private Runnable superClickLoadingRunnable = new Runnable() {
		@Override
		public void run() {
			String postData = WebDataObject.fcfsResultSuperClick(myApplication.readMemberUid());
			httpManager.sendRequest(WebProtocol.getSuperClickUrl(SuperClickActivity.this), postData, WebProtocol.REQUEST_CODE_SUPERCLICK_FCFS_RESULT);
			if (superClickLoadDialog.isShowing()) {
				superClickLoadDialog.dismiss();
			}
		}
	};

	/**
	 * Decrements before testing, so a time of 3 shows 2 after one second and 1 after two, and
	 * switches to state "2" at the third tick.
	 */
	private Runnable remainTimeRunnable = new Runnable() {
		@Override
		public void run() {
			remainTime--;
			if(remainTime <= 0) {
				isRemainTime = false;
				// Builds the status view if no earlier state created it; changeSuperClickState
				// then clears the layout and adds it again for state "2".
				if(txtSuperClickStatus == null) {
					layoutRemainTime.removeAllViews();
					txtSuperClickStatus = new TextView(SuperClickActivity.this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					txtSuperClickStatus.setLayoutParams(params);
					Typeface nanumgothicbold = Typeface.createFromAsset(getAssets(), "font/NanumGothicBold.otf");
					txtSuperClickStatus.setTypeface(nanumgothicbold);
					txtSuperClickStatus.setTextColor(Color.parseColor("#b0b0b0"));
					txtSuperClickStatus.setTextSize(15);

					layoutRemainTime.addView(txtSuperClickStatus);
				}
				// The state becomes "2" locally without asking the server, while userState keeps
				// its last server value to choose between the action and disabled buttons.
				superClickState = "2";
				changeSuperClickState();
			} else {
				isRemainTime = true;
				String remainTimeString = MatrixUtil.getTimeFromSeconds(remainTime);
				txtRemainTime.setText(remainTimeString);
				// isRemainTime was just set true, so the runnable reposts itself every second
				// while time remains.
				if(isRemainTime) {
					m_Handler.postDelayed(remainTimeRunnable, 1000);
				}
			}
		}
	};

	/**
	 * Created while the activity is constructed, so it runs on the UI thread's looper. Each case
	 * reads the raw string from "data"; on a JSONException the string is passed to sendErrorLog
	 * and the views stay as they were.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
				case WebProtocol.REQUEST_CODE_SUPERCLICK_STATUS: { //슈퍼클릭 정보 가져오기
					Bundle bundle = msg.getData();
					String strData = bundle.getString("data");

					try {
						JSONObject jsonObject = new JSONObject(strData);
						String resultCode = jsonObject.getString("return_code");
						// Any other return code leaves the previous state, fields and views
						// unchanged.
						if(resultCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) { //성공
							//0: 참여하기, 1: 참여중, 2: 진행중, 3: 마감됨
							superClickState = jsonObject.getString("state");
							userState = jsonObject.getString("user_state");
							String supercash_index = jsonObject.getString("scidx"); //출석회차(상품정보)
							String supercash_time = jsonObject.getString("time"); //ex) "87064" - 슈퍼클릭시작까지남은시간,남은지급가능시간 (단위:초)
							String supercash_point = jsonObject.getString("cash"); //이노캐시지급액
							String supercash_winner = jsonObject.getString("count"); //지급자수
							clickTime = jsonObject.getString("clicktime"); //클릭시간
							nextTime = jsonObject.getString("next_time");
							String supercash_top = jsonObject.getString("limit_time"); //지급기준시간

							FlipmeterSuperClick.setValue(Integer.valueOf(supercash_point), true);

							txtOrderNo.setText(supercash_index + "회차");
							txtOrderCount.setText(supercash_winner + "명");

							txtSuperClickTopDesc.setText(String.format(getString(R.string.data_super_click_top_desc), supercash_top));
							txtBasicTime.setText(String.format(getString(R.string.data_basic_time), clickTime));

							// With the sample "87064" the countdown starts and runs about a day;
							// with 0 or less no countdown is posted and the server's state is
							// drawn as given.
							remainTime = Integer.valueOf(supercash_time);
							if(remainTime > 0) {
								m_Handler.postDelayed(remainTimeRunnable, 1000);
							}

							changeSuperClickState();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strData);
					}
					break;
				}
				case WebProtocol.REQUEST_CODE_SUPERCLICK_JOIN: { //슈퍼클릭 참여하기
					Bundle bundle = msg.getData();
					String strData = bundle.getString("data");

					try {
						JSONObject jsonObject = new JSONObject(strData);
						String resultCode = jsonObject.getString("return_code");
						//0: 참여하기, 1: 참여중, 2: 진행중, 3: 마감됨
						superClickState = jsonObject.getString("state");
						userState = jsonObject.getString("user_state");
						String returnTitle = jsonObject.getString("title");
						String returnMsg = jsonObject.getString("msg");
						// Literal backslash-n pairs in the server text become real line breaks.
						returnTitle = returnTitle.replace("\\n", "\n");
						returnMsg = returnMsg.replace("\\n", "\n");
						if(resultCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) { //성공
							//슈퍼캐시 참여 완료
							SuperNoticeDialog noticeDialog = new SuperNoticeDialog(SuperClickActivity.this);
							noticeDialog.setDialogType(SuperNoticeDialog.TYPE_OK);
							noticeDialog.setTxtTitle(returnTitle);
							noticeDialog.setMessage(returnMsg);
							noticeDialog.show();
							changeSuperClickState();
						} else { //실패: 마감 or 오류
							SuperNoticeDialog noticeDialog = new SuperNoticeDialog(SuperClickActivity.this);
							noticeDialog.setDialogType(SuperNoticeDialog.TYPE_OK);
							// Its OK reports RETURN_MESSAGE_OK, which onClickOk turns into opening
							// InnoCashFcfsActivity.
							noticeDialog.setOnNoticeListener(SuperClickActivity.this);
							noticeDialog.setReturnType(SuperNoticeDialog.RETURN_MESSAGE_OK);
							noticeDialog.setTxtTitle(returnTitle);
							noticeDialog.setMessage(returnMsg);
							noticeDialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strData);
					}
					break;
				}
				case WebProtocol.REQUEST_CODE_SUPERCLICK_FCFS: { //내 슈퍼클릭 하기
					Bundle bundle = msg.getData();
					String strData = bundle.getString("data");

					try {
						JSONObject jsonObject = new JSONObject(strData);
						String resultCode = jsonObject.getString("return_code");
						String returnTitle = jsonObject.getString("title");
						String returnMsg = jsonObject.getString("msg");
						returnTitle = returnTitle.replace("\\n", "\n");
						returnMsg = returnMsg.replace("\\n", "\n");
						if(resultCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) { //성공
							// On success the button is enabled again if it was disabled.
							if(!btnSuperClick.isEnabled()) { //클릭 미션 완료
								btnSuperClick.setEnabled(true);
							}
							SuperNoticeDialog noticeDialog = new SuperNoticeDialog(SuperClickActivity.this);
							noticeDialog.setDialogType(SuperNoticeDialog.TYPE_OK);
							noticeDialog.setTxtTitle(returnTitle);
							noticeDialog.setMessage(returnMsg);
							noticeDialog.show();
						}
						else {
							// A failure closes the load dialog at once; the result request already
							// posted still runs, and its isShowing check then skips the dismiss.
							if(superClickLoadDialog.isShowing())
							{
								superClickLoadDialog.dismiss();
							}
							SuperNoticeDialog noticeDialog = new SuperNoticeDialog(SuperClickActivity.this);
							noticeDialog.setDialogType(SuperNoticeDialog.TYPE_OK);
							noticeDialog.setTxtTitle(returnTitle);
							noticeDialog.setMessage(returnMsg);
							noticeDialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strData);
					}
					break;
				}
				case WebProtocol.REQUEST_CODE_SUPERCLICK_FCFS_RESULT: { //내 슈퍼클릭 하기 결과표시
					Bundle bundle = msg.getData();
					String strData = bundle.getString("data");

					try {
						JSONObject jsonObject = new JSONObject(strData);
						String resultCode = jsonObject.getString("return_code");
						String returnTitle = jsonObject.getString("title");
						String returnMsg = jsonObject.getString("msg");
						//0: 참여하기, 1: 참여중, 2: 진행중, 3: 마감됨
						superClickState = jsonObject.getString("state");
						userState = jsonObject.getString("user_state");
						changeSuperClickState();
						returnMsg = returnMsg.replace("\\n", "\n");

						SuperNoticeDialog noticeDialog = new SuperNoticeDialog(SuperClickActivity.this);
						noticeDialog.setDialogType(SuperNoticeDialog.TYPE_OK);
						noticeDialog.setOnNoticeListener(SuperClickActivity.this);
						// Its OK reports RETURN_ACTIVITY_BACK, which onClickOk turns into
						// finishing this screen.
						noticeDialog.setReturnType(SuperNoticeDialog.RETURN_ACTIVITY_BACK);
						noticeDialog.setTxtTitle(returnTitle);
						noticeDialog.setMessage(returnMsg);
						noticeDialog.show();

					} catch (JSONException e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strData);
					}
					break;
				}
				case WebProtocol.REQUEST_CODE_SUPERCLICK_FCFS_LIST: { //지급명단 보기
					Bundle bundle = msg.getData();
					String strData = bundle.getString("data");

					try {
						JSONObject jsonObject = new JSONObject(strData);
						String resultCode = jsonObject.getString("return_code");
						String resultUrl = jsonObject.getString("url");
						// The list URL is opened only on success; otherwise the tap has no visible
						// effect.
						if(resultCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) { //성공
							Intent intent = new Intent(SuperClickActivity.this, WebActivity.class);
							intent.putExtra(WebActivity.KEY_TITLE, "슈퍼클릭 지급명단");
							intent.putExtra(WebActivity.KEY_URL, resultUrl);
							startActivity(intent);
							overridePendingTransition(R.anim.activity_slide_up_in, R.anim.activity_slide_up_out);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						myApplication.sendErrorLog(strData);
					}
					break;
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Removing the countdown callback stops it from rescheduling itself and updating views after
	 * the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		//남은시간 카운트다운 중지
		m_Handler.removeCallbacks(remainTimeRunnable);
		super.onDestroy();
	}

	/**
	 * Leaves with the same slide-down transition as the back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_slide_down_in, R.anim.activity_slide_down_out);
		super.onBackPressed();
	}

	/**
	 * Of the INoticeDialogListener callbacks, this screen acts only on onClickOk.
	 */
	@Override
	public void onClickSave() {

	}

	@Override
	public void onClickYes(int type) {

	}

	@Override
	public void onClickNo(int type) {

	}

	/**
	 * type is the value set through setReturnType: RETURN_MESSAGE_OK from a failed join,
	 * RETURN_ACTIVITY_BACK from a claim result; other values are ignored.
	 */
	@Override
	public void onClickOk(int type) {
		if(type == SuperNoticeDialog.RETURN_MESSAGE_OK) //참여하기
		{
			Intent intent = new Intent(this, InnoCashFcfsActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_up_in, R.anim.activity_slide_up_out);
		} else if(type == SuperNoticeDialog.RETURN_ACTIVITY_BACK) { //슈퍼클릭 결과 후
			finish();
			overridePendingTransition(R.anim.activity_slide_down_in, R.anim.activity_slide_down_out);
		}
	}
}
