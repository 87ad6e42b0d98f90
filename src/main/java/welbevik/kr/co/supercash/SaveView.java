/*
 * Shows a list of reward offers, opens offer walls from several ad networks, and reports app
 * installs to the server so the list can be reloaded. Every HTTP reply goes through sendResult
 * into m_Handler, whether it comes from the shared httpManager or from a per-item manager made by
 * checkManager. The handler switches on the request code and often sends the next request in a
 * chain. A tap on an offer or an adapter callback sets selectedItem; onAppInstallTry and
 * onAppInstallCheck then branch on the item's ad company, and most branches end in a save request
 * whose reply reloads the list. State shared across these steps includes orderList and clientIP
 * from the order reply, telecomStore from the store scan, and selectedItem.
 */
package welbevik.kr.co.supercash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brabelor.lib.BrabelorSession;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.style.ApStyleManager;
import com.nextapps.naswall.NASWall;
import com.tnkfactory.ad.TnkSession;
import com.valuepotion.sdk.offerwall.innoclick.InnovalueSDK;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class implements the click, item-click, install-dialog, dropdown and HTTP callback
 * interfaces itself, so the same instance is handed to the tabs, the adapter, the install dialog,
 * both dropdowns and httpManager.
 */
public class SaveView extends RelativeLayout implements View.OnClickListener,
								   					    AdapterView.OnItemClickListener,
								   					    IAppInstallListener,
								   					    IDropdownDialogListener,
								   					    IHttpCallback {

	/**
	 * Extra key under which the package-added broadcast carries the installed package;
	 * brocastPackageAddReceiver compares that value against "package:" plus each item's package
	 * name.
	 */
	public static String KEY_PACKAGE	= "KEY_PACKAGE";

	/**
	 * Sent as the affiliate parameter on every taproad request; formatted with %d it becomes "9"
	 * in both the entry URL and the appinstalled URL.
	 */
	private final int TABROAD_AFFILIATE	= 9;

	private Context context				= null;
	private SuperApplication myApplication	= null;
	private HttpManager httpManager			= null;
	private LayoutInflater layoutInflater	= null;
	private TextView txtSave				= null;
	private TextView txtVideo				= null;
	private TextView txtQna					= null;
	private ListView listView				= null;
	private SaveAdapter saveAdapter			= null;
	private String requestType				= "C";	//  C:적립, P:참여권
	/**
	 * Holds the last url returned for a neo try, which is passed to linkMarket; no other member of
	 * this class reads it back.
	 */
	private String linkUrl					= "";
	/**
	 * Filled from remote_addr in a successful order reply and sent as the ip of taproad requests
	 * and the client_ip of inno tries; it stays empty until that reply succeeds.
	 */
	private String clientIP					= "";
	/**
	 * Item the user last tapped or reviewed. Try handlers, and replies from the shared
	 * httpManager, read it, so it must be set before onAppInstallTry runs or a review join is
	 * sent.
	 */
	private AppItem selectedItem			= null;
	/**
	 * Offer-wall order from the server: indexes 0 to 4 map to dropdown entries 1 to 5 in
	 * onClickItem, and null means no order reply has succeeded yet.
	 */
	private JSONArray orderList				= null;
	private ProgressDialog progressDialog	= null;
	/**
	 * Copied from the last requestList call; when true, the next successful list reply runs
	 * autoCheckInstallPackage.
	 */
	private boolean isFirstRequest			= false;
	/**
	 * Created on the first tap of an "A" item and reused afterwards, so its listener is set only
	 * once.
	 */
	private SuperAppInstallDialog superAppInstallDialog	= null;

	/**
	 * Set from video_popup in each list reply; true makes the video tab open a chooser dropdown
	 * instead of opening the video dialog directly.
	 */
	private boolean videoPopup	= false;
	/**
	 * Codes of the installed carrier stores joined with "||", built by checkTelecomStore and sent
	 * as the telecom parameter to taproad.
	 */
	private String telecomStore	= "";

	/**
	 * This constructor has no attributes to read, so requestType keeps its default "C".
	 */
	public SaveView(Context context) {
        super(context);
        init(context);
    }

    public SaveView(Context context, AttributeSet attrs) {

        super(context, attrs);

        // Field initializers have already set requestType to "C" at this point, so a value at
        // index 0 of the SaveView styleable overrides it and a missing one keeps the default.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SaveView, 0, 0);

        try {

        	if (array.hasValue(0)) {

        		requestType = array.getString(0);

        	}

        }
        catch (Exception e) {

        	e.printStackTrace();

        }
        finally {

        	// The TypedArray is recycled in finally, so it is returned even when reading it
        	// throws.
        	array.recycle();

        }

        // init must run after requestType is read, because init hides tabs and requests the order
        // for that type.
        init(context);

    }

    /**
     * Reads the attribute the same way as the two-argument constructor; defStyle only reaches the
     * superclass, because obtainStyledAttributes is called with zero style arguments.
     */
    public SaveView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SaveView, 0, 0);

        try {

        	if (array.hasValue(0)) {

        		requestType = array.getString(0);

        	}

        }
        catch (Exception e) {

        	e.printStackTrace();

        }
        finally {

        	array.recycle();

        }

        init(context);

    }

    /**
     * Builds the view and starts the first network work: the order request and the carrier store
     * scan. The offer list itself is fetched only through requestList.
     */
    public void init(Context context) {

    	this.context = context;

    	myApplication = SuperApplication.getInstance();

		//  구글 analytics
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("적립 화면");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		//  Initialize
		httpManager 		= new HttpManager(context);
		// Replies on this shared manager reach onJsonResult_HTTP with no item attached, so the
		// handler cases fall back to selectedItem.
		httpManager.setOnHttpCallback(this);
		layoutInflater 		= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view 			= layoutInflater.inflate(2130968715, this);
		txtSave 			= (TextView)view.findViewById(R.id.txtSave);
		txtSave.setOnClickListener(this);
		txtVideo 			= (TextView)view.findViewById(R.id.txtVideo);
		txtVideo.setOnClickListener(this);
		txtQna 				= (TextView)view.findViewById(R.id.txtQna);
		txtQna.setOnClickListener(this);
		saveAdapter 		= new SaveAdapter(context, android.R.layout.list_content);
		saveAdapter.setListener(this);
		listView 			= (ListView)view.findViewById(R.id.listView);
		listView.setAdapter(saveAdapter);
		listView.setOnScrollListener(scrollListener);
		listView.setOnItemClickListener(this);
		//  참여권 시
		if (requestType.equals("P")) {

			txtSave.setVisibility(View.INVISIBLE);
			txtVideo.setVisibility(View.INVISIBLE);

		}

		// One dialog is reused for every install check; it closes by user cancel, by a completion
		// reply, or by loadDialogRun after two seconds.
		progressDialog = new ProgressDialog(context, 2131427614);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setIndeterminate(true);

		//  적립 충전소 순서 가져오기
		String params = WebDataObject.saveOrder(myApplication.readMemberUid(), requestType);
		// The reply fills orderList and clientIP; until it succeeds, the save dropdown only shows
		// a retry toast.
		httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_ORDER);

		//  텔레콤 스토어
		checkTelecomStore();

    }

    //  텔레콤 스토어
    protected void checkTelecomStore() {

    	// Scans installed store packages for three carriers: each flag is set if any of its
    	// packages is present, and the codes are appended in the fixed order 1, 2, 3.
    	boolean tstore	= false;
    	boolean uplus	= false;
    	boolean olleh	= false;

    	//  SKT
    	if (MatrixUtil.isInstalledPackage(context, "com.skt.skaf.A000Z00040")) {

    		tstore	= true;

    	}

    	//  KT
    	if (MatrixUtil.isInstalledPackage(context, "com.kt.olleh.istore")) {

    		olleh	= true;

    	}

    	if (MatrixUtil.isInstalledPackage(context, "com.kt.olleh.app.store")) {

    		olleh	= true;

    	}

    	if (MatrixUtil.isInstalledPackage(context, "com.kt.olleh.storefront")) {

    		olleh	= true;

    	}

    	//  LG
    	if (MatrixUtil.isInstalledPackage(context, "android.lgt.appstore")) {

    		uplus	= true;

    	}

    	if (MatrixUtil.isInstalledPackage(context, "com.lguplus.appstore")) {

    		uplus	= true;

    	}

    	// Example: with tstore and uplus present and olleh absent, the value goes from "1" to
    	// "1||3"; with only uplus it is "3" with no separator; with none it stays empty.
    	if (tstore) {

    		telecomStore	= "1";

    	}

    	if (olleh) {

    		if (telecomStore != "") {

    			telecomStore	+= "||";

    		}

    		telecomStore	+= "2";

    	}

    	if (uplus) {

    		if (telecomStore != "") {

    			telecomStore	+= "||";

    		}

    		telecomStore	+= "3";

    	}

    }

    //  적립 리스트 요청하기
    protected void requestList(boolean isFirstRequest) {

    	// Every list reply is handled by the REQUEST_CODE_SAVE_LIST case. The flag is stored in a
    	// field rather than sent with the request, so a second call made before the first reply
    	// arrives overwrites it.
    	this.isFirstRequest	= isFirstRequest;
    	String params = WebDataObject.saveList(myApplication.readMemberUid(), requestType);
		httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_LIST);

    }

	/**
	 * Dispatches the three top tabs; each opens a dialog or an intent, and none of them changes
	 * list state directly.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		//  적립
		case R.id.txtSave:
			// This dropdown returns RETURN_FREE, which onClickItem maps to an offer wall chosen
			// from orderList.
			String[] items = getResources().getStringArray(2131492867);
			SuperContextDialog dropdownDialog = new SuperContextDialog(context, 2130837809);
			dropdownDialog.setDialogListener(this);
			dropdownDialog.setReturnType(SuperContextDialog.RETURN_FREE);
			dropdownDialog.setCancelable(true);
			dropdownDialog.setCanceledOnTouchOutside(true);
			dropdownDialog.setItems(items);
			dropdownDialog.show();
			break;

		//  영상 광고
		case R.id.txtVideo:
			if (videoPopup) {

				String[] videoItems = getResources().getStringArray(2131492869);
				SuperContextDialog videoDialog = new SuperContextDialog(context, 2130837811);
				videoDialog.setDialogListener(this);
				// This return type must match the 12403 case in onClickItem, which opens
				// SuperVideoAdDialog; changing one without the other leaves the chooser's picks
				// unhandled.
				videoDialog.setReturnType(12403);
				videoDialog.setCancelable(true);
				videoDialog.setCanceledOnTouchOutside(true);
				videoDialog.setItems(videoItems);
				videoDialog.show();

			}
			else {

				// With videoPopup false the video dialog opens directly, skipping the chooser.
				SuperVideoAdDialog videoAdDialog = new SuperVideoAdDialog(context);
				videoAdDialog.setCancelable(true);
				videoAdDialog.setCanceledOnTouchOutside(true);
				videoAdDialog.show();

			}
			break;

		//  문의
		case R.id.txtQna:
			try {

				//  수신자 계정, 제목, 본문
				String emailTo 			= context.getString(2131230861);
				String type;
				if (requestType.equals("P")) {

					type				= "타입:[참여권]";

				}
				else {

					type				= "타입:[적립]";

				}

				// Prefills the mail body with the request type, nickname, device name, OS release
				// and app version, so the user only has to add the question.
				String basicText		= String.format("%s\n닉네임:%s\n기기명:%s\nOS버전:%s\n앱버전:%s\n문의 사항(광고명 필수 기입):", type, myApplication.readMemberNickname(), PhoneInfo.getDeviceName(), Build.VERSION.RELEASE, myApplication.readMemberVersionName());
				final String[] mailto	= {emailTo};
				Intent emailIntent 		= new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(Intent.EXTRA_TEXT, basicText);
				// Looks through the apps that can handle the send intent and pins the listed mail
				// package if it is among them; otherwise the intent stays implicit and the system
				// chooses the app.
				final List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(emailIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
				for(ResolveInfo resolveInfo : pkgAppsList) {
		            String packageName = resolveInfo.activityInfo.packageName;
		            if (packageName.equals("com.google.android.gm")) {
		            	String className = resolveInfo.activityInfo.name;
		            	emailIntent.setClassName(packageName, className);
		            	break;
		            }
		        }
				// If no app can handle the intent, startActivity throws, the catch below takes it,
				// and nothing is shown.
				context.startActivity(emailIntent);

			}
			catch (Exception e) {

				e.printStackTrace();

			}
			break;

		}

	}

	//  list scroll listener
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {}

	};

	/**
	 * Routes a tap by the item's list type: "A" opens the install dialog, "E" the event screen and
	 * "R" a review join. Any other type only updates selectedItem.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {

			// Stored before branching, because the install dialog's callbacks and the later
			// replies read selectedItem rather than the position.
			selectedItem		= saveAdapter.getItem(position);
			//  인앱앱
			if (selectedItem.getListType().equals("A")) {
				if (superAppInstallDialog == null) {

		    		superAppInstallDialog	= new SuperAppInstallDialog(context);
		    		superAppInstallDialog.setListener(this);

		    	}

		    	// While the dialog is showing its contents are left alone, so a second tap cannot
		    	// swap the item under an open dialog.
		    	if (!superAppInstallDialog.isShowing()) {

		    		superAppInstallDialog.setIconUrl(selectedItem.getIcon());
		    		superAppInstallDialog.setAppTitle(selectedItem.getTitle());
		    		superAppInstallDialog.setAppPrice(selectedItem.getPrice());
		    		superAppInstallDialog.setAppDesc(selectedItem.getDescription());
		    		superAppInstallDialog.show();

		    	}
			}
			//  이벤트
			else if (selectedItem.getListType().equals("E")) {
				Intent intent	= new Intent(context, EventAdActivity.class);
		        context.startActivity(intent);
		        if (context instanceof Activity) {

		        	((Activity) context).overridePendingTransition(2131034128, 2131034130);

		        }
			}
			else if (selectedItem.getListType().equals("R")) {
				String params			= String.format("%s?act=review_event&uid=%s&review_idx=%s&checkin=Y", WebProtocol.getEventWeb2Url(context), myApplication.readMemberUid(), selectedItem.getEvidx());
				// Sent through uploadFile with empty fields on the shared manager, so the reply
				// arrives as REQUEST_CODE_EVENT_REVIEW_JOIN and is handled with selectedItem.
				httpManager.uploadFile(params, "", "", null, WebProtocol.REQUEST_CODE_EVENT_REVIEW_JOIN);
			}

		}
		catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Callback of the shared httpManager; the reply is forwarded with no item, so the handler uses
	 * selectedItem.
	 */
	@Override
	public void onJsonResult_HTTP(String result, int type) {

		sendResult(result, type, null);

	}

	//  응답을 핸들러로 넘긴다 (설치 체크 응답은 체크한 아이템과 함께)
	private void sendResult(String result, int type, AppItem item) {

		// Wraps a reply as a Message: what holds the request code, obj holds the checked item or
		// null, and the raw text goes in the bundle under "data".
		Message msg		= m_Handler.obtainMessage();
		msg.what		= type;
		msg.obj			= item;

		Bundle data = new Bundle();
		data.putString("data", result);

		msg.setData(data);

		// Posting to m_Handler moves each reply onto the handler's thread, where the Toasts and
		// list changes are made.
		m_Handler.sendMessage(msg);

	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructed the view. Each
	 * case reads the raw reply from the "data" bundle, parses it, and often sends the next request
	 * in the chain.
	 */
	private Handler m_Handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			//  설치 체크 응답은 체크한 아이템을 함께 받는다
			AppItem checkedItem	= msg.obj instanceof AppItem ? (AppItem) msg.obj : selectedItem;
			switch (msg.what) {

			//  적립 주문 리스트
			case WebProtocol.REQUEST_CODE_SAVE_ORDER:
				Bundle bundleSaveOrder = msg.getData();
				String resultSaveOrder = bundleSaveOrder.getString("data");
				try {

					JSONObject resultObject				= new JSONObject(resultSaveOrder);
					String return_code					= resultObject.getString("return_code");
					// Only a success code stores the order list; on failure orderList keeps its
					// previous value, which may be null.
					if (return_code.equals(WebProtocol.RETURN_CODE_SUCCESS)) {

						orderList 						= resultObject.getJSONArray("list");
						if (!resultObject.isNull("remote_addr")) {

							clientIP 					= resultObject.getString("remote_addr");

						}

					}
					else {

						String orderMsg					= "";
						if (!resultObject.isNull("msg")) {

							orderMsg					= resultObject.getString("msg");

						}

						// With no msg field the toast shows empty text.
						Toast.makeText(context, orderMsg, Toast.LENGTH_SHORT).show();

					}

				}
				catch (Exception e) {

					e.printStackTrace();
					// A parse error sends the raw reply to the error log; no retry is made here.
					myApplication.sendErrorLog(resultSaveOrder);

				}
				break;

			//  리스트 정보 받기
			case WebProtocol.REQUEST_CODE_SAVE_LIST:
				Bundle bundleSavelist 		= msg.getData();
				String resultSavelist		= bundleSavelist.getString("data");
				try {

					JSONObject savelistObject	= new JSONObject(resultSavelist);
					String return_code			= savelistObject.getString("return_code");
					if (return_code.equals(WebProtocol.RETURN_CODE_SUCCESS)) {

						// The adapter is cleared before parsing, so a reply that fails partway
						// leaves only the items added before the failure.
						saveAdapter.clear();
						//  타이틀
						String video_adflag		= "Y";
						// A missing video_adflag counts as "Y"; only an explicit other value hides
						// the tab.
						if (!savelistObject.isNull("video_adflag")) {

							video_adflag			= savelistObject.getString("video_adflag");

						}
						if (video_adflag.equals("Y")) {

							txtVideo.setVisibility(View.VISIBLE);

						}
						else {

							txtVideo.setVisibility(View.INVISIBLE);

						}

						// A missing video_popup also counts as "Y", so the chooser is the video
						// tab's default behaviour.
						String video_popup			= "Y";
						if (!savelistObject.isNull("video_popup")) {

							video_popup				= savelistObject.getString("video_popup");

						}
						if (video_popup.equals("Y")) {

							videoPopup				= true;

						}
						else {

							videoPopup				= false;

						}
						//  아이템
						JSONArray items = savelistObject.getJSONArray("items");
						for (int i=0; i<items.length(); i++) {

							JSONObject item			= items.getJSONObject(i);
							// These keys are required: getString throws on any missing one, which
							// ends the loop and skips the automatic install check.
							String idx				= item.getString("idx");
							String adKey			= item.getString("ad_key");
							String type 			= item.getString("type");
							String title			= item.getString("title");
							String mission			= item.getString("mission");
							String icon				= item.getString("icon");
							String price			= item.getString("price");
							String appPackage		= item.getString("app_package");
							String description		= item.getString("description");
							String adCompany		= item.getString("ad_company");
							String actflag			= item.getString("actflag");
							String evidx			= "";
							if (!item.isNull("evidx")) {

								evidx				= item.getString("evidx");

							}
							String supplierIdx 		= "";
							if (!item.isNull("supplier_idx")) {

								supplierIdx			= item.getString("supplier_idx");

							}
							// evidx and supplier_idx default to empty and list_type to "A", so a
							// tapped item without list_type opens the install dialog.
							String listType			= "A";
							if (!item.isNull("list_type")) {

								listType			= item.getString("list_type");

							}

							AppItem appItem			= new AppItem();
							appItem.setIdx(idx);
							appItem.setAdKey(adKey);
							appItem.setType(type);
							appItem.setTitle(title);
							appItem.setMission(mission);
							appItem.setIcon(icon);
							appItem.setPrice(price);
							appItem.setPackageName(appPackage);
							appItem.setDescription(description);
							appItem.setAdCompany(adCompany);
							appItem.setActFlag(actflag);
							appItem.setEvidx(evidx);
							appItem.setSupplierIdx(supplierIdx);
							appItem.setListType(listType);
							saveAdapter.add(appItem);

						}

						saveAdapter.notifyDataSetChanged();
						// Only a list requested with true triggers the automatic install check;
						// refreshes after rewards pass false, so they do not check again.
						if (isFirstRequest) {

							autoCheckInstallPackage();

						}

					}

				}
				catch (Exception e) {

					e.printStackTrace();
					myApplication.sendErrorLog(resultSavelist);

				}
				break;

			//  link
			case WebProtocol.REQUEST_CODE_EVENT_INSTALL:
				Bundle bundleLink			= msg.getData();
				String resultLink			= bundleLink.getString("data");
				try {

					JSONObject linkObject 	= new JSONObject(resultLink);
					String return_code		= linkObject.getString("return_code");
					// url is required: without it the reply throws, and neither the toast nor the
					// market link happens.
					String linkUrlString	= linkObject.getString("url");
					if (!linkObject.isNull("msg")) {

						String linkMsg		= linkObject.getString("msg");
						Toast.makeText(context, linkMsg, Toast.LENGTH_SHORT).show();

					}

					// The link opens whatever return_code says; any msg has been toasted just
					// before.
					linkUrl					= linkUrlString;
					myApplication.linkMarket(linkUrl);

				}
				catch (Exception e) {

					e.printStackTrace();
					myApplication.sendErrorLog(resultLink);

				}
				break;

			/**
			 * 자체 이벤트
			 */
			case WebProtocol.REQUEST_CODE_EVENT_REVIEW_JOIN:
				Bundle bundleReview 	= msg.getData();
				String resultReview		= bundleReview.getString("data");
				try {

					//  전체 array
					JSONObject object	= new JSONObject(resultReview);
					String return_code	= object.getString("return_code");
					// Opens the review screen only on success, passing an EventAdItem that carries
					// the evidx of selectedItem; onItemClick or onAppReview set that item just
					// before sending the request.
					if (return_code.equals(WebProtocol.RETURN_CODE_SUCCESS)) {

						EventAdItem eventAdItem	= new EventAdItem();
						eventAdItem.setAdIdx(selectedItem.getEvidx());

						Intent intent				= new Intent(context, EventReviewActivity.class);
						intent.putExtra(EventAdInstallAppActivity.KEY_OBJECT, eventAdItem);
	 					context.startActivity(intent);
	 					if (context instanceof Activity) {

	 						((Activity)context).overridePendingTransition(2131034128, 2131034130);

	 					}

					}

				}
				catch (Exception e) {

					e.printStackTrace();
					myApplication.sendErrorLog(resultReview);

				}
				break;

			/**
			 * 적립 충전소 앱 설치 체크
			 */
			//  Neo
			case WebProtocol.REQUEST_CODE_EVENT_SAVE:
				Bundle bundleSaveWelbeVik	= msg.getData();
				String resultSaveWelbeVik	= bundleSaveWelbeVik.getString("data");
				try {

					JSONObject saveWelbeVikObject 	= new JSONObject(resultSaveWelbeVik);
					// return_code, title and msg are required. If all three parse, the list
					// reloads whatever the code's value.
					String return_code				= saveWelbeVikObject.getString("return_code");
					String title					= saveWelbeVikObject.getString("title");
					String savemsg					= saveWelbeVikObject.getString("msg");
					savemsg.replace("\\n", "\n");

					requestList(false);

				}
				catch (Exception e) {

					e.printStackTrace();
					myApplication.sendErrorLog(resultSaveWelbeVik);

				}
				break;

			//  taproad
			case WebProtocol.REQUEST_CODE_SAVE_PACKAGE_TABROAD:
				// First stage of the taproad check: the package reply's content is not read; it
				// only triggers the appinstalled call for the same item.
				Bundle bundleGetAffiliate2	= msg.getData();
				String resultGetAffiliate2	= bundleGetAffiliate2.getString("data");
				try {

					JSONObject getAffiliateObject	= new JSONObject(resultGetAffiliate2);
					//  Affiliate
					String affiliate			= String.format("%d", TABROAD_AFFILIATE);
					//  user_serial_number
					String usn 					= MatrixUtil.urlEncode(MatrixUtil.urlEncode(myApplication.readMemberUid()));
					//  supplier_idx
					String supplier				= checkedItem.getSupplierIdx();
					//  campaign_key(mission)
					String campaignkey			= checkedItem.getAdKey();
					//  adid
					String adid					= myApplication.readGoogleAdId();
					//  model
					String model				= Build.MODEL;
					//  imei
					String imei					= Build.MANUFACTURER.toString();
					//  ip
					String ip					= clientIP;
					String params				= String.format("http://taproad.beezplanet.co.kr/inbound/appinstalled.php?affiliate=%s&usn=%s&supplier=%s&campaign_key=%s&telecom=%s&adid=%s&model=%s&imei=%s&ip=%s&api=1", affiliate, usn, supplier, campaignkey, telecomStore, adid, model, imei, ip);
					// Sending through checkManager(checkedItem) carries the item on into the
					// REQUEST_CODE_SAVE_DONE_TABROAD case.
					checkManager(checkedItem).sendGetRequest(params, WebProtocol.REQUEST_CODE_SAVE_DONE_TABROAD);

				}
				catch (Exception e) {

					e.printStackTrace();

				}
				break;

			case WebProtocol.REQUEST_CODE_SAVE_DONE_TABROAD:
				Bundle bundleSetAffiliate2	= msg.getData();
				String resultSetAffiliate2	= bundleSetAffiliate2.getString("data");
				try {

					JSONObject setAffiliateObject 	= new JSONObject(resultSetAffiliate2);

					// Result and Error default to empty, so a reply without Result counts as a
					// failure.
					String Result					= "";		//  success, fail
					String Error					= "";
					//  Result
					if (!setAffiliateObject.isNull("Result")) {

						Result						= setAffiliateObject.getString("Result");

					}

					//  Error;
					if (!setAffiliateObject.isNull("Error")) {

						Error						= setAffiliateObject.getString("Error");

					}

					//  Error msg
					if (!setAffiliateObject.isNull("Error_msg")) {

						String Error_msg			= setAffiliateObject.getString("Error_msg");
						Toast.makeText(context, Error_msg, Toast.LENGTH_SHORT).show();

					}

					//  fail
					if (!Result.equals("success")) {

						// On failure the Error code is reported for checkedItem, and the reply to
						// that report reloads the list; on success the list reloads directly.
						String params 				= WebDataObject.saveReq(myApplication.readMemberUid(), myApplication.readGoogleAdId(), checkedItem.getIdx(), checkedItem.getAdKey(), requestType, Error);
						httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_REQ);

					}
					//  success
					else {

						requestList(false);

					}

				}
				catch (Exception e) {

					e.printStackTrace();

				}
				break;

			//  taproad try
			case WebProtocol.REQUEST_CODE_SAVE_TRY_TABROAD:
				// Reply to the taproad entry call: it may send the user to a link, and the outcome
				// is always reported with a save request for selectedItem.
				Bundle bundleSetTaproadTry	= msg.getData();
				String resultSetTaproadTry	= bundleSetTaproadTry.getString("data");
				try {

					JSONObject taproadObject	= new JSONObject(resultSetTaproadTry);
					String Result				= "";
					String Error				= "";
					//  Result
					if (!taproadObject.isNull("Result")) {

						Result					= taproadObject.getString("Result");

					}

					//  Error
					if (!taproadObject.isNull("Error")) {

						Error					= taproadObject.getString("Error");

					}

					//  Error msg
					if (!taproadObject.isNull("Error_msg")) {

						String Error_msg		= taproadObject.getString("Error_msg");
						Toast.makeText(context, Error_msg, Toast.LENGTH_SHORT).show();

					}

					//  RedirectURL
					if (!taproadObject.isNull("RedirectURL")) {

						String RedirectURL		= taproadObject.getString("RedirectURL");
						if (RedirectURL.length() > 0) {

							//  market://인지 check
							if (RedirectURL.contains("market://")) {

								myApplication.linkMarket(RedirectURL);

							}
							else {

								boolean isWebOpen	= MatrixUtil.startBasicBrowser(context, RedirectURL);
								if (!isWebOpen) {

									//  구글 스토어로 이동
									myApplication.linkMarket(RedirectURL);

								}

							}

						}

					}

					//  성공
					if (Result.equals("success")) {

						// Success reports the Result text itself and failure reports the Error
						// code; both replies end in a list reload through REQUEST_CODE_SAVE_REQ.
						String params 		= WebDataObject.saveReq(myApplication.readMemberUid(), myApplication.readGoogleAdId(), selectedItem.getIdx(), selectedItem.getAdKey(), requestType, Result);
						httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_REQ);

					}
					//  실패
					else {

						String params 		= WebDataObject.saveReq(myApplication.readMemberUid(), myApplication.readGoogleAdId(), selectedItem.getIdx(), selectedItem.getAdKey(), requestType, Error);
						httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_REQ);

					}

				}
				catch (Exception e) {

					e.printStackTrace();

				}
				break;

			//  innoclick
			case WebProtocol.REQUEST_CODE_SAVE_TRY_INNOCASH:
				// Reply to the inno try: the known res_code values 01 to 05 show a toast, every
				// code is reported (an empty one too), and then http_info is opened.
				Bundle bundleInnoClickTry	= msg.getData();
				String resultInnoClickTry	= bundleInnoClickTry.getString("data");
				try {

					JSONObject object 		= new JSONObject(resultInnoClickTry);
					String res_code			= "";
					String market_info		= "";
					String http_info		= "";

					//  res_code
					if (!object.isNull("res_code")) {

						res_code			= object.getString("res_code");

					}

					//  market_info
					if (!object.isNull("market_info")) {

						market_info			= object.getString("market_info");

					}

					//  http_info
					if (!object.isNull("http_info")) {

						http_info			= object.getString("http_info");

					}

					//  res_code data
					if (res_code.equals("01")) {

						//  파라미터 오류
						Toast.makeText(context, "파라미터 오류", Toast.LENGTH_SHORT).show();

					}
					else if (res_code.equals("02")) {

						//  광고 종료
						Toast.makeText(context, "광고 종료", Toast.LENGTH_SHORT).show();

					}
					else if (res_code.equals("03")) {

						//  일제한수량도달(내일오픈가능)
						Toast.makeText(context, "일제한수량도달(내일오픈가능)", Toast.LENGTH_SHORT).show();

					}
					else if (res_code.equals("04")) {

						//  이미 참여한 광고
						Toast.makeText(context, "이미 참여한 광고", Toast.LENGTH_SHORT).show();

					}
					else if (res_code.equals("05")) {

						//  다른 제휴사를 통한 이미 참여한 광고
						Toast.makeText(context, "다른 제휴사를 통한 이미 참여한 광고", Toast.LENGTH_SHORT).show();

					}

					// The report is sent before http_info is opened and does not depend on
					// res_code.
					String params 			= WebDataObject.saveReq(myApplication.readMemberUid(), myApplication.readGoogleAdId(), selectedItem.getIdx(), selectedItem.getAdKey(), requestType, res_code);
					httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_REQ);

					//  http_info
					if (http_info.length() > 0) {

						//  market://인지 check
						if (http_info.contains("market://")) {

							myApplication.linkMarket(http_info);

						}
						else {

							boolean isWebOpen	= MatrixUtil.startBasicBrowser(context, http_info);
							if (!isWebOpen) {

								//  구글 스토어로 이동
								myApplication.linkMarket(http_info);

							}

						}

					}

				}
				catch (Exception e) {

					e.printStackTrace();
					myApplication.sendErrorLog(resultInnoClickTry);

				}
				break;

			//  ad-install-completed-callback inno
			case WebProtocol.REQUEST_CODE_SAVE_DONE_INNOCASH:
				// Completion replies close the loading dialog at once rather than waiting for
				// loadDialogRun.
				if (progressDialog.isShowing()) {

					progressDialog.dismiss();

				}

				Bundle bundleInnoClickCompleted 	= msg.getData();
				String resultInnoClickCompleted		= bundleInnoClickCompleted.getString("data");;
				try {

					JSONObject innoclickObject		= new JSONObject(resultInnoClickCompleted);
					String res_code					= "";
					//  res_code
					if (!innoclickObject.isNull("res_code")) {

						res_code					= innoclickObject.getString("res_code");

					}

					//  success
					if (res_code.equals("00")) {

						// For inno, "00" is success and reloads the list. Any other code,
						// including a missing one, is reported for checkedItem, and the reply to
						// that report reloads the list.
						requestList(false);

					}
					else {

						String params 			= WebDataObject.saveReq(myApplication.readMemberUid(), myApplication.readGoogleAdId(), checkedItem.getIdx(), checkedItem.getAdKey(), requestType, res_code);
						httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_REQ);

					}

					//  res_code data
					if (res_code.equals("01")) {

						//  파라미터 오류
						Toast.makeText(context, "파라미터 오류", Toast.LENGTH_SHORT).show();

					}
					else if (res_code.equals("02")) {

						//  광고 종료
						Toast.makeText(context, "광고 종료", Toast.LENGTH_SHORT).show();

					}
					else if (res_code.equals("03")) {

						//  일제한수량도달(내일오픈가능)
						Toast.makeText(context, "일제한수량도달(내일오픈가능)", Toast.LENGTH_SHORT).show();

					}
					else if (res_code.equals("04")) {

						//  이미 참여한 광고
						Toast.makeText(context, "이미 참여한 광고", Toast.LENGTH_SHORT).show();

					}
					else if (res_code.equals("05")) {

						//  다른 제휴사를 통한 이미 참여한 광고
						Toast.makeText(context, "다른 제휴사를 통한 이미 참여한 광고", Toast.LENGTH_SHORT).show();

					}

				}
				catch (Exception e) {

					e.printStackTrace();
					myApplication.sendErrorLog(resultInnoClickCompleted);

				}
				break;

			//  iga try
			case WebProtocol.REQUEST_CODE_SAVE_TRY_IGA:
				// Reply to the iga join: the redirect is opened first, then a ResultCode other
				// than "1" shows ResultMsg, and the code is reported either way.
				Bundle bundleIgaTry 	= msg.getData();
				String resultIgaTry		= bundleIgaTry.getString("data");
				try {

					JSONObject igaObject		= new JSONObject(resultIgaTry);
					String resCode				= "";
					String resMsg				= "";
					String url					= "";

					//  ResultCode
					if (!igaObject.isNull("ResultCode")) {

						resCode					= igaObject.getString("ResultCode");

					}

					//  ResultMsg
					if (!igaObject.isNull("ResultMsg")) {

						resMsg					= igaObject.getString("ResultMsg");

					}

					//  RedirectURL
					if (!igaObject.isNull("RedirectURL")) {

						url						= igaObject.getString("RedirectURL");

					}

					if (url.length() > 0) {

						//  market://인지 check
						if (url.contains("market://")) {

							myApplication.linkMarket(url);

						}
						else {

							boolean isWebOpen	= MatrixUtil.startBasicBrowser(context, url);
							if (!isWebOpen) {

								//  구글 스토어로 이동
								myApplication.linkMarket(url);

							}

						}

					}

					//  fail
					if (!resCode.equals("1")) {

						Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();

					}

					// The code is reported for selectedItem even when empty, because ResultCode
					// defaults to "".
					String params 			= WebDataObject.saveReq(myApplication.readMemberUid(), myApplication.readGoogleAdId(), selectedItem.getIdx(), selectedItem.getAdKey(), requestType, resCode);
					httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_REQ);

				}
				catch (Exception e) {

					e.printStackTrace();

				}
				break;

			//  iga completed
			case WebProtocol.REQUEST_CODE_SAVE_DONE_IGA:
				// Same early close of the loading dialog as the other completion cases.
				if (progressDialog.isShowing()) {

					progressDialog.dismiss();

				}

				Bundle bundleIgaCompleted		= msg.getData();
				String resultIgaCompleted 		= bundleIgaCompleted.getString("data");
				try {

					JSONObject igaObject		= new JSONObject(resultIgaCompleted);
					String resCode				= "";
					String resMsg				= "";
					//  ResultCode
					if (!igaObject.isNull("ResultCode")) {

						resCode					= igaObject.getString("ResultCode");

					}

					//  ResultMsg
					if (!igaObject.isNull("ResultMsg")) {

						resMsg					= igaObject.getString("ResultMsg");

					}

					//  success
					if (resCode.equals("1")) {

						// For iga, "1" is success. A failure reports the code for checkedItem and
						// then toasts ResultMsg, which may be empty.
						requestList(false);

					}
					else {

						String params 			= WebDataObject.saveReq(myApplication.readMemberUid(), myApplication.readGoogleAdId(), checkedItem.getIdx(), checkedItem.getAdKey(), requestType, resCode);
						httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_REQ);

					}

					//  fail
					if (!resCode.equals("1")) {

						Toast.makeText(context, resMsg, Toast.LENGTH_SHORT).show();

					}

				}
				catch (Exception e) {

					e.printStackTrace();

				}
				break;

			//  nas try
			case WebProtocol.REQUEST_CODE_SAVE_TRY_NAS:
				// Reply to the nas join. It is handled like the iga try, but known negative result
				// strings map to fixed toasts and the result is reported unchanged.
				Bundle bundleNasTry 	= msg.getData();
				String resultNasTry		= bundleNasTry.getString("data");;
				try {

					JSONObject nasTryObject		= new JSONObject(resultNasTry);
					String result				= "";
					String url					= "";

					//  result
					if (!nasTryObject.isNull("result")) {

						result					= nasTryObject.getString("result");

					}

					//  url
					if (!nasTryObject.isNull("url")) {

						url						= nasTryObject.getString("url");

					}

					//  url
					if (url.length() > 0) {

						//  market://인지 check
						if (url.contains("market://")) {

							myApplication.linkMarket(url);

						}
						else {

							boolean isWebOpen	= MatrixUtil.startBasicBrowser(context, url);
							if (!isWebOpen) {

								//  구글 스토어로 이동
								myApplication.linkMarket(url);

							}

						}

					}

					//  data
					if (result.equals("-99999")) {

						//  파라미터 오류
						Toast.makeText(context, "파라메터 오류", Toast.LENGTH_SHORT).show();

					}
					else if (result.equals("-10001")) {

						//  광고 종료됨
						Toast.makeText(context, "광고 종료됨", Toast.LENGTH_SHORT).show();

					}
					else if (result.equals("-20001")) {

						//  이미 참여 완료한 광고
						Toast.makeText(context, "이미 참여 완료한 광고", Toast.LENGTH_SHORT).show();

					}
					else if (result.equals("-30001")) {

						//  콜백 URL이 등록되지 않았음
						Toast.makeText(context, "콜백 URL이 등록되지 않았음", Toast.LENGTH_SHORT).show();

					}
					else if (result.equals("-40001")) {

						//  API 연동 권한 없음
						Toast.makeText(context, "API 연동 권한 없음", Toast.LENGTH_SHORT).show();

					}
					else if (result.equals("-198")) {

						//  u2 값이 올바르지 않음
						Toast.makeText(context, "u2 값이 올바르지 않음", Toast.LENGTH_SHORT).show();

					}

					// The raw result is reported after the toast, even when it is empty or not one
					// of the listed codes.
					String params 			= WebDataObject.saveReq(myApplication.readMemberUid(), myApplication.readGoogleAdId(), selectedItem.getIdx(), selectedItem.getAdKey(), requestType, result);
					httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_REQ);

				}
				catch (Exception e) {

					e.printStackTrace();

				}
				break;

			//  nas completed
			case WebProtocol.REQUEST_CODE_SAVE_DONE_NAS:
				if (progressDialog.isShowing()) {

					progressDialog.dismiss();

				}

				Bundle bundleNasCompleted		= msg.getData();
				String resultNasCompleted 		= bundleNasCompleted.getString("data");
				try {

					JSONObject nasObject		= new JSONObject(resultNasCompleted);
					String result				= "";
					//  result
					if (!nasObject.isNull("result")) {

						result					= nasObject.getString("result");

					}

					//  success
					if (result.equals("0")) {

						// For nas, "0" is success. On failure the report goes out first and the
						// toast mapping below then explains the code.
						requestList(false);

					}
					else {

						String params 			= WebDataObject.saveReq(myApplication.readMemberUid(), myApplication.readGoogleAdId(), checkedItem.getIdx(), checkedItem.getAdKey(), requestType, result);
						httpManager.sendRequest(WebProtocol.getSaveUrl(context), params, WebProtocol.REQUEST_CODE_SAVE_REQ);

					}

					//  RESULT data
					if (result.equals("-99999")) {

						//  파라미터 오류
						Toast.makeText(context, "파라메터 오류", Toast.LENGTH_SHORT).show();

					}
					else if (result.equals("-10001")) {

						//  광고 종료됨
						Toast.makeText(context, "광고 종료됨", Toast.LENGTH_SHORT).show();

					}
					else if (result.equals("-20001")) {

						//  이미 참여 완료한 광고
						Toast.makeText(context, "이미 참여 완료한 광고", Toast.LENGTH_SHORT).show();

					}
					else if (result.equals("-30001")) {

						//  콜백 URL이 등록되지 않았음
						Toast.makeText(context, "콜백 URL이 등록되지 않았음", Toast.LENGTH_SHORT).show();

					}
					else if (result.equals("-40001")) {

						//  API 연동 권한 없음
						Toast.makeText(context, "API 연동 권한 없음", Toast.LENGTH_SHORT).show();

					}
					else if (result.equals("-198")) {

						//  u2 값이 올바르지 않음
						Toast.makeText(context, "u2 값이 올바르지 않음", Toast.LENGTH_SHORT).show();

					}

				}
				catch (Exception e) {

					e.printStackTrace();

				}
				break;

			//  적립 요청
			case WebProtocol.REQUEST_CODE_SAVE_REQ:
				Bundle bundleSaveReq			= msg.getData();
				String resultSaveReq			= bundleSaveReq.getString("data");
				try {

					JSONObject object = new JSONObject(resultSaveReq);
					// Any reply that parses reloads the list, whatever it contains; only a reply
					// that fails to parse is logged instead.
					requestList(false);

				}
				catch (Exception e) {

					e.printStackTrace();
					myApplication.sendErrorLog(resultSaveReq);

				}
				break;

			}

		}

	};

	/**
	 * Receivers are registered on attach and removed on detach, so broadcasts reach this view only
	 * while it is in a window.
	 */
	@Override
	protected void onAttachedToWindow() {

		super.onAttachedToWindow();

		try {

			//  listen alarm item adding
			IntentFilter alarmfilter = new IntentFilter(MainActivity.ALARM_INTENT);
			context.registerReceiver(brocastAlarmReceiver, alarmfilter);

			//  listen package adding
			IntentFilter packagefilter = new IntentFilter(MainActivity.PACKAGE_INTENT);
			context.registerReceiver(brocastPackageAddReceiver, packagefilter);

			//  아이지
			IgawCommon.startApplication(context);

		}
		catch (Exception e) {

			e.printStackTrace();

		}

	}

	@Override
	protected void onDetachedFromWindow() {

		try {

			// Unregistering a receiver that is not registered throws; the catch keeps
			// super.onDetachedFromWindow reachable.
			context.unregisterReceiver(brocastAlarmReceiver);
			context.unregisterReceiver(brocastPackageAddReceiver);

		}
		catch (Exception e) {

			e.printStackTrace();

		}

		super.onDetachedFromWindow();

	}

	//  셋 리시버 listening alarm adding
	private BroadcastReceiver brocastAlarmReceiver = new BroadcastReceiver() {

		// Any alarm broadcast reloads the list without the automatic install check.
		@Override
		public void onReceive(Context receiverContext, Intent intent) {

			//  check alarm item adding
			if (intent.getAction().equals(MainActivity.ALARM_INTENT)) {

				//  적립 리스트 받아오기
				requestList(false);

			}

		}

	};

	//  셋 리시버 listening package adding
	private BroadcastReceiver brocastPackageAddReceiver = new BroadcastReceiver() {

		// Matches the new package against the list and checks only the first item with actflag "Y"
		// and type "11"; userAction false keeps a failed check silent.
		@Override
		public void onReceive(Context receiverContext, Intent intent) {

			//  check Package adding
			if (intent.getAction().equals(MainActivity.PACKAGE_INTENT)) {

				//  check adding package name
				String packageName= intent.getStringExtra(KEY_PACKAGE);
				for (int i=0; i<saveAdapter.getCount(); i++) {

					AppItem item	= saveAdapter.getItem(i);
					// The extra has the form "package:<name>", so the item's name gets that prefix
					// before comparing; for example, an extra of "package:a.b" matches an item
					// whose package is a.b.
					if (packageName.equals("package:" + item.getPackageName())) {

						if (item.getActFlag().equals("Y") && item.getType().equals("11")) {

							onAppInstallCheck(item, i, false);
							break;

						}

					}

				}

			}

		}

	};

	//  network status
    public String networkStatus() {

     // Returns "2" for Wi-Fi, "1" for mobile and empty for anything else. From API 21 only the
     // active network counts; before that Wi-Fi is checked first, so a device on both reports "2".
     String ntype = "";

     Context context  = SaveView.this.context;
     ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
     if (Build.VERSION.SDK_INT >= 21) {

      NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
      if (activeNetwork != null) {

       if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI){
        ntype = "2";
       }
       else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
        ntype = "1";
       }
      }

     }else {

      NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      if(wifi.isConnected()){
       ntype = "2";
      }
      else if(mobile.isConnected()) {
       ntype = "1";
      }
     }

     return ntype;

    }

	/**
	 * Starts an offer for selectedItem according to its ad company. Each branch calls a different
	 * service, and the request code it passes picks the handler case for the reply. Companies
	 * other than the five listed do nothing.
	 */
	@Override
	public void onAppInstallTry() {

		try {

			String params			= "";
			if (selectedItem.getAdCompany().equals("neo")) {

				/**
				 * Welbevik
				 */
		    	//  post_data
		    	String value		= String.format("%s_%s", myApplication.readMemberRegdate(), myApplication.readDeviceId());
		    	// post_data is "<regdate>_<deviceId>" encoded in Base64; for example, regdate R
		    	// and device D give the Base64 of "R_D".
		    	String encodeValue 	= MatrixUtil.encodeBase64(value);
		    	params 				= WebDataObject.linkInstallEvent(myApplication.readMemberUid(), selectedItem.getEvidx(), encodeValue, myApplication.readGoogleAdId(), requestType);
		        // The reply arrives as REQUEST_CODE_EVENT_INSTALL, which opens the returned url.
		        httpManager.sendRequest(WebProtocol.getEventUrl(context), params, WebProtocol.REQUEST_CODE_EVENT_INSTALL);

			}
			else if (selectedItem.getAdCompany().equals("taproad")) {

				/**
				 * Taproad
				 */
				//  Affiliate
				int affiliate		= TABROAD_AFFILIATE;
				//  user_serial_number
				String usn 			= MatrixUtil.urlEncode(MatrixUtil.urlEncode(myApplication.readMemberUid()));
				//  supplier_idx
				String supplier		= selectedItem.getSupplierIdx();
				//  campaign_key(mission)
				String campaignkey	= selectedItem.getAdKey();
				//  adid
				String adid			= myApplication.readGoogleAdId();
				//  model
				String model		= Build.MODEL;
				//  imei
				String imei			= Build.MANUFACTURER.toString();
				//  ip
				String ip			= clientIP;
				// usn is URL-encoded twice here and in the taproad check stage, while inno, iga
				// and nas encode the uid once.
				String googleid	= myApplication.getGoogleAccount();
				// ntype comes from networkStatus, so it is empty when neither Wi-Fi nor mobile is
				// connected.
				String nType	= networkStatus();
				// telecomStore and clientIP go in as they stand, so they are empty until
				// checkTelecomStore has found a store and an order reply has succeeded.
				String url			= String.format("http://taproad.beezplanet.co.kr/inbound/entry.php?affiliate=%d&usn=%s&supplier=%s&campaign_key=%s&telecom=%s&adid=%s&model=%s&imei=%s&ip=%s&api=1&pid=%s&ntype=%s", affiliate, usn, supplier, campaignkey, telecomStore, adid, model, imei, ip, googleid, nType);
				httpManager.sendGetRequest(url, WebProtocol.REQUEST_CODE_SAVE_TRY_TABROAD);

			}
			else if (selectedItem.getAdCompany().equals("inno")) {

				/**
				 * innoclick
				 */
				//  media idx
				String mid					= selectedItem.getAdKey();
				//  partner code
				String pid					= context.getString(2131230817);
				//  did
				String did					= myApplication.readDeviceId();
				//  google ad id
				String advid				= myApplication.readGoogleAdId();
				//  Login ID
				String pattr				= MatrixUtil.urlEncode(myApplication.readMemberUid());
				//  Inno account
				String account				= myApplication.getInnoClickAccountID();
				//  단말 제조사
				String device_brand			= PhoneInfo.getBrandName();
				//  단말 모델명
				String device_model			= PhoneInfo.getBrandDeviceName();
				//  안드로이드 ID
				String android_id			= PhoneInfo.GetAndroidId(context);

				// clientIP is sent as client_ip, while iga and nas send
				// MatrixUtil.getLocalIpAddress instead.
				params					= String.format("http://service.innoclick.co.kr/try?mid=%s&pid=%s&did=%s&advid=%s&account=%s&client_ip=%s&pattr=%s&device_brand=%s&device_model=%s&android_id=%s", mid, pid, did, advid, account, clientIP, pattr, device_brand, device_model, android_id);
				httpManager.sendGetRequest(params, WebProtocol.REQUEST_CODE_SAVE_TRY_INNOCASH);

			}
			else if (selectedItem.getAdCompany().equals("iga")) {

				/**
				 * IGA
				 */
				//  media key
				String mediakey					= context.getString(2131230816);
				//  campaignkey(mission)
				String campaignkey				= selectedItem.getAdKey();
				//  usn
				String usn						= MatrixUtil.urlEncode(myApplication.readMemberUid());
				//  adid
				String adid						= myApplication.readGoogleAdId();
				//  ip
				String ip						= MatrixUtil.getLocalIpAddress();

				params							= String.format("http://api.adpopcorn.com/ap/v3/api/mediamix/mediamixservice.svc/join?mediakey=%s&campaignkey=%s&usn=%s&adid=%s&ip=%s", mediakey, campaignkey, usn, adid, ip);
				// The reply is handled in the REQUEST_CODE_SAVE_TRY_IGA case, which opens
				// RedirectURL and reports ResultCode.
				httpManager.sendGetRequest(params, WebProtocol.REQUEST_CODE_SAVE_TRY_IGA);

			}
			else if (selectedItem.getAdCompany().equals("nas")) {

				/**
				 * NAS
				 */
				//  os
				String os						= "a";
				//  ap
				String ap						= context.getString(2131230818);
				//  a
				String adKey					= selectedItem.getAdKey();
				//  ud
				String ud						= MatrixUtil.urlEncode(myApplication.readMemberUid());
				//  ua
				String ua						= myApplication.readGoogleAdId();
				//  ajip
				String ajip						= MatrixUtil.getLocalIpAddress();

				params							= String.format("http://www.appang.kr/nas/api/join.json.asp?os=%s&ap=%s&a=%s&ud=%s&ua=%s&ajip=%s", os, ap, adKey, ud, ua, ajip);
				httpManager.sendGetRequest(params, WebProtocol.REQUEST_CODE_SAVE_TRY_NAS);

			}

		}
		catch (Exception e) {

			e.printStackTrace();

		}

	}

	/**
	 * Checks whether the item's package is installed and, if so, asks its ad company to confirm
	 * completion. Each request except neo goes through checkManager(item), so the reply keeps this
	 * item. position and userAction matter only when the package is missing.
	 */
	@Override
	public void onAppInstallCheck(AppItem item, int position, boolean userAction) {

		try {

			if (!MatrixUtil.isInstalledPackage(context, item.getPackageName())) {

				if (userAction) {

					// For a user tap the item click is replayed at position, which for an "A" item
					// brings the install dialog back; automatic checks skip both this and the
					// toast.
					listView.performItemClick(listView, position, position);
					Toast.makeText(context, "설치가 확인되지 않습니다.", Toast.LENGTH_SHORT).show();

				}

			}
			else {

				//  loading dialog
				if (!progressDialog.isShowing()) {

					// The runnable is posted before show and dismisses the dialog after 2000 ms.
					// This covers the branches with no completion case that closes the dialog,
					// such as neo and taproad.
					m_Handler.postDelayed(loadDialogRun, 2000);
					progressDialog.show();

				}

				String params 					= "";
				//  Neo
				if (item.getAdCompany().equals("neo")) {

					//  post_data
			    	String value		= String.format("%s_%s", myApplication.readMemberRegdate(), myApplication.readDeviceId());
			    	String encodeValue 	= MatrixUtil.encodeBase64(value);
			    	params 				= WebDataObject.saveInstallEvent(myApplication.readMemberUid(), item.getEvidx(), encodeValue);
			        // neo uses the shared manager; its reply, REQUEST_CODE_EVENT_SAVE, reloads the
			        // list without reading an item.
			        httpManager.sendRequest(WebProtocol.getEventUrl(context), params, WebProtocol.REQUEST_CODE_EVENT_SAVE);

				}
				//  Taproad
				else if (item.getAdCompany().equals("taproad")) {

					/**
					 * Taproad
					 */
					//  supplier_idx
					String supplier				= item.getSupplierIdx();
					//  campaign_key(mission)
					String campaignkey			= item.getAdKey();
					String url					= String.format("http://taproad.beezplanet.co.kr/inbound/apppackage.php?supplier=%s&campaign_key=%s&api=1", supplier, campaignkey);
					// taproad checks in two steps: apppackage here, then appinstalled from the
					// REQUEST_CODE_SAVE_PACKAGE_TABROAD case.
					checkManager(item).sendGetRequest(url, WebProtocol.REQUEST_CODE_SAVE_PACKAGE_TABROAD);

				}
				//  Innoclick
				else if (item.getAdCompany().equals("inno")) {

					/**
					 * innoclick
					 */
					//  media idx
					String mid				= item.getAdKey();
					//  partner code
					String pid				= context.getString(2131230817);
					//  did
					String did				= myApplication.readDeviceId();
					//  google ad id
					String advid			= myApplication.readGoogleAdId();
					//  Inno ID
					String account			= myApplication.getInnoClickAccountID();
					//  Android ID
					String android_id		= PhoneInfo.GetAndroidId(context);
					// inno completion sends a subset of the try parameters: there is no client_ip,
					// pattr or device field.
					params					= String.format("http://service.innoclick.co.kr/req?mid=%s&pid=%s&did=%s&advid=%s&account=%s&android_id=%s", mid, pid, did, advid, account, android_id);
					checkManager(item).sendGetRequest(params, WebProtocol.REQUEST_CODE_SAVE_DONE_INNOCASH);

				}
				//  Iga
				else if (item.getAdCompany().equals("iga")) {

					/**
					 * Iga
					 */
					//  Media Key
					String mediakey				= context.getString(2131230816);
					//  campaignkey(mission)
					String campaignkey			= item.getAdKey();
					//  usn
					String usn					= MatrixUtil.urlEncode(myApplication.readMemberUid());
					//  adid
					String adid					= myApplication.readGoogleAdId();
					//  ip
					String ip					= MatrixUtil.getLocalIpAddress();

					String url					= String.format("http://api.adpopcorn.com/ap/v3/api/mediamix/mediamixservice.svc/CompleteOffer");
					params						= String.format("mediakey=%s&campaignkey=%s&usn=%s&adid=%s&ip=%s", mediakey, campaignkey, usn, adid, ip);
					// iga completion goes through sendIgaRequest with the parameters as a separate
					// string, unlike the GET URLs of the other companies.
					checkManager(item).sendIgaRequest(url, params, WebProtocol.REQUEST_CODE_SAVE_DONE_IGA);

				}
				//  Nas
				else if (item.getAdCompany().equals("nas")) {

					/**
					 * Nas
					 */
					//  os
					String os						= "a";
					//  ap
					String ap						= context.getString(2131230818);
					//  a
					String adKey					= item.getAdKey();
					//  ua
					String ua						= myApplication.readGoogleAdId();
					//  ajip
					String ajip						= MatrixUtil.getLocalIpAddress();
					String url						= String.format("http://www.appang.kr/nas/api/complete.json.asp?os=%s&ap=%s&a=%s&ua=%s&ajip=%s", os, ap, adKey, ua, ajip);
					// Unlike the nas join URL, this completion URL has no ud parameter.
					checkManager(item).sendGetRequest(url, WebProtocol.REQUEST_CODE_SAVE_DONE_NAS);

				}

			}

		}
		catch (Exception e) {

			e.printStackTrace();

		}

	}

	//  설치 체크 요청: 응답에 체크한 아이템을 붙여 넘긴다
	private HttpManager checkManager(final AppItem item) {

		// A fresh manager for each check binds its callback to the item, so several checks in
		// flight, such as those from autoCheckInstallPackage, do not overwrite each other through
		// selectedItem.
		HttpManager manager	= new HttpManager(context);
		manager.setOnHttpCallback(new IHttpCallback() {

			@Override
			public void onJsonResult_HTTP(String result, int type) {

				sendResult(result, type, item);

			}

		});
		return manager;

	}

	/**
	 * Does the same as tapping an "E" item: it opens the event screen, with the custom transition
	 * when context is an Activity.
	 */
	@Override
	public void onAppEvent() {

		Intent intent	= new Intent(context, EventAdActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {

        	((Activity) context).overridePendingTransition(2131034128, 2131034130);

        }

	}

	@Override
	public void onAppReview(AppItem item) {

		// selectedItem is set before the request because the REQUEST_CODE_EVENT_REVIEW_JOIN case
		// reads its evidx.
		selectedItem					= item;
		String params 					= String.format("%s?act=review_event&uid=%s&review_idx=%s&checkin=Y", WebProtocol.getEventWeb2Url(context), myApplication.readMemberUid(), selectedItem.getEvidx());
		httpManager.uploadFile(params, "", "", null, WebProtocol.REQUEST_CODE_EVENT_REVIEW_JOIN);

	}

	/**
	 * Receives picks from both dropdowns built in onClick: RETURN_FREE from the save dropdown and
	 * 12403 from the video chooser.
	 */
	@Override
	public void onClickItem(int type, String item) {

		switch (type) {

		//  적립
		case SuperContextDialog.RETURN_FREE:
			//  충전소 순서를 아직 받지 못함
			if (orderList == null) {

				// Without an order nothing opens; the order is requested again so that a later
				// pick can succeed.
				Toast.makeText(context, "잠시 후 다시 시도해 주세요.", Toast.LENGTH_SHORT).show();
				httpManager.sendRequest(WebProtocol.getSaveUrl(context), WebDataObject.saveOrder(myApplication.readMemberUid(), requestType), WebProtocol.REQUEST_CODE_SAVE_ORDER);
				break;

			}
			//  충전소 1
			if (item.contains("충전소1")) {

				try {

					String title		= "충전소1";
					// Entry N reads orderList index N-1; if the array is shorter, getJSONObject
					// throws and the catch swallows it, so nothing opens. Names are compared in
					// lower case, so "InnoClick" opens showInno titled 충전소1.
					JSONObject object 	= orderList.getJSONObject(0);
					//  innoclick
					if (object.getString("name").toLowerCase().equals("innoclick")) {

						showInno(title);

					}
					//  nas
					if (object.getString("name").toLowerCase().equals("nas")) {

						showNas();

					}
					//  ads
					if (object.getString("name").toLowerCase().equals("ads")) {

						showBrabeLor(title);

					}
					//  iga
					if (object.getString("name").toLowerCase().equals("iga")) {

						showIga(title);

					}
					//  tnk
					if (object.getString("name").toLowerCase().equals("tnk")) {

						showTnk(title);

					}

				}
				catch (Exception e) {

					e.printStackTrace();

				}

			}
			//  충전소 2
			else if (item.contains("충전소2")) {

				try {

					String title		= "충전소2";
					// The entries are tested in order with contains, so a text that contains both
					// 충전소1 and 충전소2 is handled as entry 1.
					JSONObject object 	= orderList.getJSONObject(1);
					//  innoclick
					if (object.getString("name").toLowerCase().equals("innoclick")) {

						showInno(title);

					}
					//  nas
					if (object.getString("name").toLowerCase().equals("nas")) {

						showNas();

					}
					//  ads
					if (object.getString("name").toLowerCase().equals("ads")) {

						showBrabeLor(title);

					}
					//  iga
					if (object.getString("name").toLowerCase().equals("iga")) {

						showIga(title);

					}
					//  tnk
					if (object.getString("name").toLowerCase().equals("tnk")) {

						showTnk(title);

					}

				}
				catch (Exception e) {

					e.printStackTrace();

				}

			}
			//  충전소 3
			else if (item.contains("충전소3")) {

				try {

					String title		= "충전소3";
					JSONObject object 	= orderList.getJSONObject(2);
					//  innoclick
					if (object.getString("name").toLowerCase().equals("innoclick")) {

						showInno(title);

					}
					//  nas
					if (object.getString("name").toLowerCase().equals("nas")) {

						showNas();

					}
					//  ads
					if (object.getString("name").toLowerCase().equals("ads")) {

						showBrabeLor(title);

					}
					//  iga
					if (object.getString("name").toLowerCase().equals("iga")) {

						showIga(title);

					}
					//  tnk
					if (object.getString("name").toLowerCase().equals("tnk")) {

						showTnk(title);

					}

				}
				catch (Exception e) {

					e.printStackTrace();

				}

			}
			//  충전소 4
			else if (item.contains("충전소4")) {

				try {

					String title		= "충전소4";
					JSONObject object 	= orderList.getJSONObject(3);
					//  innoclick
					if (object.getString("name").toLowerCase().equals("innoclick")) {

						showInno(title);

					}
					//  nas
					if (object.getString("name").toLowerCase().equals("nas")) {

						showNas();

					}
					//  ads
					if (object.getString("name").toLowerCase().equals("ads")) {

						showBrabeLor(title);

					}
					//  iga
					if (object.getString("name").toLowerCase().equals("iga")) {

						showIga(title);

					}
					//  tnk
					if (object.getString("name").toLowerCase().equals("tnk")) {

						showTnk(title);

					}

				}
				catch (Exception e) {

					e.printStackTrace();

				}

			}
			//  충전소 5
			else if (item.contains("충전소5")) {

				try {

					String title		= "충전소5";
					JSONObject object 	= orderList.getJSONObject(4);
					//  innoclick
					if (object.getString("name").toLowerCase().equals("innoclick")) {

						showInno(title);

					}
					//  nas
					if (object.getString("name").toLowerCase().equals("nas")) {

						showNas();

					}
					//  ads
					if (object.getString("name").toLowerCase().equals("ads")) {

						showBrabeLor(title);

					}
					//  iga
					if (object.getString("name").toLowerCase().equals("iga")) {

						showIga(title);

					}
					//  tnk
					if (object.getString("name").toLowerCase().equals("tnk")) {

						showTnk(title);

					}

				}
				catch (Exception e) {

					e.printStackTrace();

				}

			}
			break;

		//  영상 광고
		case 12403:
			// Reached only from the video chooser; this is the same dialog that onClick opens
			// directly when videoPopup is false.
			SuperVideoAdDialog videoAdDialog = new SuperVideoAdDialog(context);
			videoAdDialog.setCancelable(true);
			videoAdDialog.setCanceledOnTouchOutside(true);
			videoAdDialog.show();
			break;

		}

	}

	/**
	 * Sets the user name and the offer wall's look on the library singleton on every call, then
	 * starts the library's activity with the dropdown title.
	 */
	protected void showInno(String title) {

		//  이노 클릭
		//  media userid
		InnovalueSDK.getInstance().setUserName(context.getString(2131230855), MatrixUtil.urlEncode(myApplication.readMemberUid()));
		InnovalueSDK.getInstance().getConf().setVisibleTitle(true);
		InnovalueSDK.getInstance().getConf().setScreenOrientation("portrait");
		InnovalueSDK.getInstance().getConf().setVisibleLeftButton(true);
		InnovalueSDK.getInstance().getConf().setVisibleRightButton(true);
		InnovalueSDK.getInstance().getConf().setVisibleTileImage(true);
		InnovalueSDK.getInstance().getConf().setVisiblePointList(true);
		InnovalueSDK.getInstance().getConf().setTitle(title);
		InnovalueSDK.getInstance().getConf().setTitleTextSize(23);
		InnovalueSDK.getInstance().getConf().setTitleTextColor("#ff000000");
		InnovalueSDK.getInstance().getConf().setTitleBackgroundColor("#fffedd51");
		InnovalueSDK.getInstance().startInnovalueActivity(context);

	}

	/**
	 * Sets the offer wall title and the URL-encoded uid, then opens the wall.
	 */
	protected void showIga(String title) {

		//  애드팝콘 title
		ApStyleManager.setOfferwallTitle(title);
		//  User ID
		IgawCommon.setUserId(MatrixUtil.urlEncode(myApplication.readMemberUid()));
		//  애드팝콘 오퍼월
		IgawAdpopcorn.openOfferWall(context);

	}

	/**
	 * Registers the URL-encoded uid and shows the ad list under the dropdown title.
	 */
	protected void showTnk(String title) {

		//  tnk
    	//  uid
		TnkSession.setUserName(context, MatrixUtil.urlEncode(myApplication.readMemberUid()));
		//  Show ad wall
		TnkSession.showAdList(context, title);

	}

	/**
	 * The context is cast to Activity, so the wall opens only when this view lives in an Activity;
	 * a failed cast is caught by the try in onClickItem.
	 */
	protected void showNas() {

		//  NAS
		NASWall.init(context, false);						/* NAS client 초기화 */
    	if(myApplication != null) {

    		NASWall.open((Activity) context, MatrixUtil.urlEncode(myApplication.readMemberUid()));         	/* 광고목록 출력 */

    	}

	}

	/**
	 * Initializes the library, registers the URL-encoded uid and shows its list under the given
	 * title.
	 */
	protected void showBrabeLor(String title) {

		//  brabelor
        //  init
		BrabelorSession.init(context);
        //  user uniq id to work in network service
		BrabelorSession.setUserId(MatrixUtil.urlEncode(myApplication.readMemberUid()));
        //  show ad wall
		BrabelorSession.showAdsyncList(context, title);

	}

	/**
    *
    * welbevik 광고, 자동체크
    *
    */
   public void autoCheckInstallPackage() {

   	// Silently checks every item with actflag "Y" and type "11", each through its own checkManager
   	// so that replies keep their items; an empty adapter does nothing.
   	try {

   		if (saveAdapter.getCount() != 0) {

   			for (int i=0; i<saveAdapter.getCount(); i++) {

   				AppItem item 	= saveAdapter.getItem(i);
   				if (item.getActFlag().equals("Y") && item.getType().equals("11")) {

   					onAppInstallCheck(item, i, false);

   				}

   			}

   		}

   	}
   	catch (Exception e) {

   		e.printStackTrace();

   	}

   }

   //  dismiss loading dialog
 	private Runnable loadDialogRun	= new Runnable() {

 	    // Posted by onAppInstallCheck; after two seconds it dismisses the loading dialog only if
 	    // no completion reply has already closed it.
 	    @Override
 	    public void run() {

 	    	if (progressDialog.isShowing()) {

 	    		progressDialog.dismiss();

 	    	}

 	    }

 	};

}
