/*
 * Shows the server's list of events in a grid and, on a tap, acts on the item's one-letter type:
 * it opens another screen or a browser, starts a Kakao Story or Twitter posting flow, or registers
 * a review entry. Every server reply arrives in onJsonResult_HTTP and is handed to m_Handler,
 * which branches on the request code. A posting flow runs in this order: sign in, ask the server
 * for the post state (text plus image URLs), download the images with AsyncTasks, post to the
 * service, then report the post URL back with a finish request. The flows share several fields:
 * the event idx fields, storyUrl, fileList, progressBar, and the twitter and requestToken pair set
 * during authorization.
 */
package welbevik.kr.co.supercash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.ISessionCallback;
import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.kakaostory.callback.StoryResponseCallback;
import com.kakao.kakaostory.response.model.MyStoryInfo;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.LoginButton;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Acts as its own click listener, HTTP reply receiver and notice-dialog listener, so every server
 * reply and every dialog button press lands in methods of this class.
 */
public class EventAdActivity extends BaseFontActivity implements View.OnClickListener, IHttpCallback, INoticeDialogListener {
	
	private SuperApplication myApplication = null;
	/**
	 * Sends every request made here; its replies come back through onJsonResult_HTTP with the
	 * request code as type.
	 */
	private HttpManager httpManager = null;
	
	private ImageButton btnBack = null;
	
	private GridView gridView = null;
	private EventAdAdapter eventAdAdapter = null;
	
	/**
	 * Stays null until the first Kakao posting attempt. postKaKaoStory checks it to decide between
	 * registering a session callback and posting at once, and onDestroy clears it.
	 */
	private KaKaoSessionCallback kakaoCallback = null;
	
	/**
	 * Never shown to the user by this code; it is clicked programmatically to start Kakao login
	 * when the session is not open.
	 */
	private LoginButton btnKakaoLogin = null;
	
	/**
	 * Holds the event idx of the tapped Twitter item. Both the Twitter state request and the
	 * finish request read it, so it must be set before postTwitter runs.
	 */
	private String postEventTwitterIdx = "";
	/**
	 * Holds the event idx of the tapped Kakao Story item. It is read by the state request and
	 * later by the finish request in requestKakaoStoryPost.
	 */
	private String postEventKakaoIdx = "";
	/**
	 * Holds the URL of the most recent successful post, built in the Kakao or Twitter success
	 * path; onClickYes opens it from the success dialog.
	 */
	private String storyUrl = "";
	
	/**
	 * Collects the downloaded images for a Kakao Story post. It is cleared on each state reply and
	 * added to only in onPostExecute, which runs on the main thread.
	 */
	private List<File> fileList = new ArrayList<File>();
	/**
	 * Created lazily by createLoadingDialog. Code that calls isShowing on it depends on
	 * createLoadingDialog having run at least once.
	 */
	private ProgressDialog progressBar = null;
	
	/**
	 * Set by postTwitter. onNewIntent authorizes it with the verifier, and writePicTwitter posts
	 * through it.
	 */
	private Twitter twitter = null;
	/**
	 * Obtained on a background thread in postTwitter; onNewIntent needs it, together with the
	 * verifier, to get the access token.
	 */
	private RequestToken requestToken = null;
	/**
	 * Holds the item of the last review tap, so the REVIEW_JOIN reply can pass it to
	 * EventReviewActivity.
	 */
	private EventAdItem eventAdItem = null;
	/**
	 * Notified of back-key events in dispatchKeyEvent when it is not null.
	 */
	private IPopupListener listener = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Makes sure an active Facebook session exists, restored from the saved state when one is
		// present, before the base class's onCreate runs.
		facebookInit(savedInstanceState);
				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_ad_activity);
		
		myApplication = SuperApplication.getInstance();
		
		// Records one screen view with the app tracker each time the screen is created.
		Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName("이벤트 리스트");
		tracker.send(new HitBuilders.AppViewBuilder().build());
		
		httpManager = new HttpManager(this);
		httpManager.setOnHttpCallback(this);
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		eventAdAdapter = new EventAdAdapter(this);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(eventAdAdapter);
		gridView.setOnItemClickListener(adapterItemClickListener);
		
		SuperApplication.setCurrentActivity(this);
		
		btnKakaoLogin = (LoginButton) findViewById(R.id.btnKaKao);
		
		// Asks for the event list right away; the REQUEST_CODE_EVENT_LIST case in m_Handler fills
		// the adapter from the reply.
		String params = WebDataObject.listEvent(myApplication.readMemberUid());
		httpManager.sendRequest(WebProtocol.getEventUrl(this), params, WebProtocol.REQUEST_CODE_EVENT_LIST);
	}
	
	/**
	 * Opens Facebook with the public_profile and email permissions, and sends the result to
	 * facebookStatusCallback. A session that is neither opened nor closed (a fresh one) is opened
	 * for read in place; otherwise openActiveSession creates a new one. Any exception is only
	 * printed.
	 */
	public void facebookSessionOpen() {
		Session session = Session.getActiveSession();
		
		try {
			if (!session.isOpened() && !session.isClosed()) {
				Session.OpenRequest request = new Session.OpenRequest(this);
				request.setPermissions(Arrays.asList("public_profile", "email"));
				request.setCallback(facebookStatusCallback);
				session.openForRead(request);
			} else {
				Session.openActiveSession(this, true, Arrays.asList("public_profile", "email"), facebookStatusCallback);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends every Facebook session state change to onSessionStateChange.
	 */
	private Session.StatusCallback facebookStatusCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
	/**
	 * Runs when the Graph "me" request completes. A null user, as after a failed request, leads to
	 * no action.
	 */
	private Request.GraphUserCallback facebookGraphUserCallback = new Request.GraphUserCallback() {
		@Override
		public void onCompleted(final GraphUser user, Response response) {
			if (user != null) {
				try {
					MatrixUtil.postingFaceBook(EventAdActivity.this, "", "", "", "", "");			
					
					String fb_id = user.getId();
					String fb_name = user.getName();
					
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	
	/**
	 * Acts only when there is no active Facebook session. It tries to restore one from the bundle,
	 * falls back to a new Session, and makes the result active. An existing active session is left
	 * untouched.
	 */
	private void facebookInit(Bundle savedInstanceState) {
		Session session = Session.getActiveSession();
		
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(this, null, facebookStatusCallback, savedInstanceState);
			}
			
			if (session == null) {
				session = new Session(this);
			}
			
			Session.setActiveSession(session);
		}
	}
	
	/**
	 * Sends the "me" request only when both the reported state and the session itself are open;
	 * the result goes to facebookGraphUserCallback.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened() && session.isOpened()) {
			Request.newMeRequest(session, facebookGraphUserCallback).executeAsync();
		} else if (state.isClosed()) {
			
		}
	}
	
	@Override
	public void onClickOk(int type) {
		
	}

	/**
	 * The type is the return type set on the SuperNoticeDialog. A success dialog opens storyUrl,
	 * the post just made on either service. A failure dialog opens the Kakao Story site. A failure
	 * to start the viewer, for example when no app handles the URL, is only printed.
	 */
	@Override
	public void onClickYes(int type) {
		switch(type) {
		case SuperNoticeDialog.RETURN_POSTING_SUCCESS:
			
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(storyUrl));
				startActivity(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			break;
		case SuperNoticeDialog.RETURN_POSTING_FAIL:
			
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://story.kakao.com"));
				startActivity(intent);	
			} catch(Exception e) {
				e.printStackTrace();
			}			
			
			break;
		}
	}

	@Override
	public void onClickNo(int type) {
		
	}

	@Override
	public void onClickSave() {
		
	}
	
	/**
	 * On the first call it registers kakaoCallback and tries to open the stored session. If the
	 * session is still closed, it clicks the login button; once the session opens, the callback
	 * sends the state request. On later calls it sends the state request directly when the session
	 * is open, and otherwise starts login again.
	 */
	protected void postKaKaoStory() {
		if(kakaoCallback == null) {
			kakaoCallback = new KaKaoSessionCallback();
			com.kakao.auth.Session.getCurrentSession().addCallback(kakaoCallback);
			com.kakao.auth.Session.getCurrentSession().checkAndImplicitOpen();
			
			if(!com.kakao.auth.Session.getCurrentSession().isOpened()) {
				btnKakaoLogin.performClick();
			}
		} else {
			if(com.kakao.auth.Session.getCurrentSession().isOpened()) {
				// The spinner stays up until the KAKAOSTORY_STATE case in m_Handler dismisses it.
				createLoadingDialog();
				if(!progressBar.isShowing()) {
					progressBar.show();
				}
				
				String params = WebDataObject.postState(myApplication.readMemberUid(), postEventKakaoIdx);
				httpManager.sendRequest(WebProtocol.getEventUrl(EventAdActivity.this), params, WebProtocol.REQUEST_CODE_EVENT_POST_KAKAOSTORY_STATE);
			} else {
				btnKakaoLogin.performClick();
			}
		}
	}
	
	/**
	 * Reacts to Kakao session opening by checking the signed-in user's profile before any posting
	 * request is sent.
	 */
	private class KaKaoSessionCallback implements ISessionCallback { 
		
		@Override 
		public void onSessionOpened() {
			// A failed profile request or a closed session shows the error message in a toast and
			// sends nothing to the server.
			UserManagement.requestMe(new MeResponseCallback() { 
				@Override 
				public void onFailure(ErrorResult errorResult) {
					Toast.makeText(EventAdActivity.this, errorResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
				} 
				 
				@Override 
				public void onSessionClosed(ErrorResult errorResult) {
					Toast.makeText(EventAdActivity.this, errorResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
				} 
				 
				@Override 
				public void onNotSignedUp() {
					
				}
				
				@Override 
				public void onSuccess(UserProfile userProfile) {
					// Same steps as the open-session branch of postKaKaoStory: show the spinner,
					// then request the post state for postEventKakaoIdx.
					createLoadingDialog();
					if(!progressBar.isShowing()) {
						progressBar.show();
					}
					
					String params = WebDataObject.postState(myApplication.readMemberUid(), postEventKakaoIdx);
					httpManager.sendRequest(WebProtocol.getEventUrl(EventAdActivity.this), params, WebProtocol.REQUEST_CODE_EVENT_POST_KAKAOSTORY_STATE);
				} 
			}); 
		}
		
		@Override 
		public void onSessionOpenFailed(KakaoException exception) {
			
		} 
	} 
	
	protected void postTwitter() {
		try {
			String twitterKey = getApplicationContext().getResources().getString(R.string.twitter_key);
			String twitterSecret = getApplicationContext().getResources().getString(R.string.twitter_secret);
			
			twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer(twitterKey, twitterSecret);
			
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The callback URL given here must match the prefix that onNewIntent
						// checks.
						requestToken = twitter.getOAuthRequestToken("supercash://twitter");
					} catch (TwitterException e) {
						e.printStackTrace();
						// Without a request token there is nothing to authorize, so the error is
						// shown and no browser is opened.
						final String errorText = e.toString();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(EventAdActivity.this, errorText, Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					
					// Reached only when the token request succeeded, so requestToken is set for
					// the authorization URL and for the later exchange in onNewIntent.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthorizationURL()));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}).start();			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) { 
		super.onNewIntent(intent);
		
		final Uri uri = intent.getData();
		
		if(uri != null && uri.toString().startsWith("supercash://twitter")) {
			new Thread() {
				public void run() {
					try {
						String oauth_verifier = uri.getQueryParameter("oauth_verifier");
						// twitter4j keeps the access token on this Twitter instance, and
						// writePicTwitter later posts with it.
						twitter.getOAuthAccessToken(requestToken, oauth_verifier);
	
						String params = WebDataObject.postState(myApplication.readMemberUid(), postEventTwitterIdx);
						// Sent from the background thread; the reply still reaches m_Handler,
						// which handles it on the main thread.
						httpManager.sendRequest(WebProtocol.getEventUrl(EventAdActivity.this), params, WebProtocol.REQUEST_CODE_EVENT_POST_TWITTER_STATE);
					} catch (TwitterException e) {
						e.printStackTrace();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	};
	
	/**
	 * Posts the text with one image on a new thread and returns at once. The outcome is reported
	 * by the finish request or by a toast, not by the returned boolean.
	 */
	private boolean writePicTwitter(final String content, final File file) throws twitter4j.TwitterException {
		boolean res = false;
		
		try {
			new Thread() {
				public void run() {
					String twitterKey = getApplicationContext().getResources().getString(R.string.twitter_key);
					String twitterSecret = getApplicationContext().getResources().getString(R.string.twitter_secret);
					String twitterAccessToken = getApplicationContext().getResources().getString(R.string.twitter_access_token);
					String twitterAccessSecretToken = getApplicationContext().getResources().getString(R.string.twitter_access_secret_token);
				        
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(twitterKey);
					builder.setOAuthConsumerSecret(twitterSecret);
					builder.setOAuthAccessToken(twitterAccessToken);
					builder.setOAuthAccessTokenSecret(twitterAccessSecretToken);
					builder.setMediaProvider("TWITTER");
					
					builder.build();
					
					twitter4j.Status status;
					
					try {
						StatusUpdate statusUpdate = new StatusUpdate(content);
						statusUpdate.setMedia(file);
						// Uploads the file as the tweet's media in the same call that posts the
						// text.
						status = twitter.updateStatus(statusUpdate);
						
						String id = status.getUser().getName();
						long postId = status.getId();
						
						storyUrl = String.format("https://twitter.com/%s/status/%s", id, postId);
						
						// Reports the post URL. The TWITTER_FINISH reply dismisses the spinner and
						// offers to open storyUrl.
						String params = WebDataObject.postStateFinish(myApplication.readMemberUid(), postEventTwitterIdx, storyUrl);
						httpManager.sendRequest(WebProtocol.getEventUrl(EventAdActivity.this), params, WebProtocol.REQUEST_CODE_EVENT_POST_TWITTER_FINISH);
					} catch (TwitterException e) {
						e.printStackTrace();
						final String errorText = e.toString();
						// UI work must run on the main thread
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(EventAdActivity.this, errorText, Toast.LENGTH_SHORT).show();
								if(progressBar.isShowing()) {
									progressBar.dismiss();
								}
							}
						});
					}
				}
			}.start();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return res;
	}
	
	/**
	 * Posts the text and the sorted image files to Kakao Story. Success builds storyUrl, sends the
	 * finish request and shows a confirm dialog whose Yes opens the post. A closed session or a
	 * user without Kakao Story gets a failure dialog whose Yes opens the Kakao Story site. The
	 * onNotSignedUp case only hides the spinner.
	 */
	public void requestKakaoStoryPost(String contents, List<File> fileList) {
		try {
			KakaoStoryService.requestPostPhoto(new StoryResponseCallback<MyStoryInfo>() { 
				@Override 
				public void onSuccess(MyStoryInfo result) {
					if(progressBar.isShowing()) {
						progressBar.dismiss();
					}
					
					String storyId = result.getId();
					storyUrl = String.format("https://story.kakao.com/%s", storyId.replace(".", "/"));
					
					String params = WebDataObject.postStateFinish(myApplication.readMemberUid(), postEventKakaoIdx, storyUrl);
					// The KAKAOSTORY_FINISH reply only shows the server's msg, if there is one;
					// the success dialog below is shown regardless of that reply.
					httpManager.sendRequest(WebProtocol.getEventUrl(EventAdActivity.this), params, WebProtocol.REQUEST_CODE_EVENT_POST_KAKAOSTORY_FINISH);
					
					SuperNoticeDialog noticeDialog = new SuperNoticeDialog(EventAdActivity.this);
					noticeDialog.setDialogType(SuperNoticeDialog.TYPE_CONFIRM);
					noticeDialog.setOnNoticeListener(EventAdActivity.this);
					noticeDialog.setReturnType(SuperNoticeDialog.RETURN_POSTING_SUCCESS);
					noticeDialog.setTxtTitle("등록되었습니다.");
					noticeDialog.setConfirmNoText("취소");
					noticeDialog.setConfirmYesText("확인");
					noticeDialog.setMessage("카카오스토리 포스팅이\n등록되었습니다.");
					noticeDialog.setSubMessage("확인하시겠습니까?");
					noticeDialog.show();
				}

				@Override 
				public void onSessionClosed(ErrorResult errorResult) {
					if(progressBar.isShowing()) {
						progressBar.dismiss();
					}
					
					SuperNoticeDialog noticeDialog = new SuperNoticeDialog(EventAdActivity.this);
					noticeDialog.setDialogType(SuperNoticeDialog.TYPE_CONFIRM);
					noticeDialog.setOnNoticeListener(EventAdActivity.this);
					noticeDialog.setReturnType(SuperNoticeDialog.RETURN_POSTING_FAIL);
					noticeDialog.setTxtTitle("실패하였습니다.");
					noticeDialog.setConfirmNoText("취소");
					noticeDialog.setConfirmYesText("확인");
					noticeDialog.setMessage("카카오스토리 포스팅이\n등록 실패하였습니다.");
					noticeDialog.setSubMessage("카카오스토리 가입자가 아닌 경우\n회원가입 후 이용해주세요.");
					noticeDialog.show();
				} 

				@Override 
				public void onNotKakaoStoryUser() {
					if(progressBar.isShowing()) {
						progressBar.dismiss();
					}
					
					SuperNoticeDialog noticeDialog = new SuperNoticeDialog(EventAdActivity.this);
					noticeDialog.setDialogType(SuperNoticeDialog.TYPE_CONFIRM);
					noticeDialog.setOnNoticeListener(EventAdActivity.this);
					noticeDialog.setReturnType(SuperNoticeDialog.RETURN_POSTING_FAIL);
					noticeDialog.setTxtTitle("실패하였습니다.");
					noticeDialog.setConfirmNoText("취소");
					noticeDialog.setConfirmYesText("확인");
					noticeDialog.setMessage("카카오스토리 포스팅이\n등록 실패하였습니다.");
					noticeDialog.setSubMessage("카카오스토리 가입자가 아닌 경우\n회원가입 후 이용해주세요.");
					noticeDialog.show();
				}
				
				@Override 
				public void onNotSignedUp() {
					if(progressBar.isShowing()) {
						progressBar.dismiss();
					}
					
					
				}
			}, fileList, contents);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private AdapterView.OnItemClickListener adapterItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EventAdItem item = (EventAdItem)parent.getAdapter().getItem(position);
			
			try {
				if(item.getAdType().equals("I")) {
					Intent intent = new Intent(EventAdActivity.this, EventAdInstallAppActivity.class);
					intent.putExtra(EventAdInstallAppActivity.KEY_OBJECT, item);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
				} else if(item.getAdType().equals("W")) {
					// If the basic browser cannot be started, the same link is handed to
					// linkMarket.
					if(!MatrixUtil.startBasicBrowser(EventAdActivity.this, item.getAdLink())) {
						myApplication.linkMarket(item.getAdLink());
					}
				} else if(item.getAdType().equals("L")) {
					Intent intent = new Intent(EventAdActivity.this, WebActivity.class);
					intent.putExtra(WebActivity.KEY_TITLE, item.getAdTitle());
					intent.putExtra(WebActivity.KEY_URL, item.getAdLink());
					startActivity(intent);
					overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
				} else if(item.getAdType().equals("A")) {
					Intent intent = new Intent(EventAdActivity.this, EventAdBlogActivity.class);
					intent.putExtra(EventAdInstallAppActivity.KEY_OBJECT, item);
					startActivity(intent);
					overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
				} else if(item.getAdType().equals("P")) {
					String eventIdx = item.getAdIdx();
					// Must be stored before postKaKaoStory, because the state and finish requests
					// that follow read it from the field.
					postEventKakaoIdx = eventIdx;
					
					postKaKaoStory();
				} else if(item.getAdType().equals("T")) {
					String eventIdx = item.getAdIdx();
					postEventTwitterIdx = eventIdx;
					
					postTwitter();
				} else if(item.getAdType().equals("R")) {
					// Stored so the REVIEW_JOIN reply can pass the same item on to
					// EventReviewActivity.
					eventAdItem = item;
					
					// Puts every parameter in the query string (act, uid, review_idx and
					// checkin=Y); uploadFile is called with empty names and no file.
					String params = String.format("%s?act=review_event&uid=%s&review_idx=%s&checkin=Y", 
		    				WebProtocol.getEventWeb2Url(EventAdActivity.this), 
		    				myApplication.readMemberUid(), 
		    				eventAdItem.getAdIdx());
					httpManager.uploadFile(params, "", "", null, WebProtocol.REQUEST_CODE_EVENT_REVIEW_JOIN);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
			break;
		}
	}
	
	/**
	 * Builds the spinner once and reuses it afterwards. It cannot be cancelled by the back key or
	 * by an outside touch, so only the code can dismiss it; callers show it themselves.
	 */
	protected void createLoadingDialog() {
		if(progressBar == null) {
			progressBar = new ProgressDialog(this);
			progressBar.setMessage("등록 중...");
			progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressBar.setIndeterminate(true);
			progressBar.setCancelable(false);
			progressBar.setCanceledOnTouchOutside(false);
		}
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
	 * Created during construction on the main thread, so it is bound to the main looper and its
	 * cases may touch views and dialogs.
	 */
	private Handler m_Handler = new Handler() {
        public void handleMessage(Message msg) {
        	
        	switch(msg.what) {
				// Appends one EventAdItem per entry in "event" and refreshes the grid once, after
				// the loop.
				case WebProtocol.REQUEST_CODE_EVENT_LIST:
					Bundle bundle = msg.getData();
	            	String result = bundle.getString("data");
	            	
	            	try {
	    	            JSONObject object = new JSONObject(result);
	    	            String returnCode = object.getString("return_code");
	    	            
	    	            // Any other return code leaves the grid unchanged and shows nothing.
	    	            if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
	    	            	JSONArray eventList = object.getJSONArray("event");
	    	            	
	    	            	for(int i = 0; i < eventList.length(); ++i) {
	    	            		JSONObject eventObject = eventList.getJSONObject(i);
	    	            		
	    	            		String idx = eventObject.getString("idx");
	    	            		String type = eventObject.getString("type");
	    	            		String title = eventObject.getString("title");
	    	            		String contents = eventObject.getString("contents");
	    	            		String thumb = eventObject.getString("thumb");
	    	            		
	    	            		EventAdItem item = new EventAdItem();
                                item.setAdIdx(idx);
	    	            		item.setAdType(type);
	    	            		item.setAdTitle(title);
                                item.setAdDesc(contents);
                                item.setAdThumb(thumb);

	    	            		// The url key may be absent or JSON null; in both cases the item
	    	            		// gets no link.
	    	            		if(!eventObject.isNull("url")) {
	    	            			String link = eventObject.getString("url");
	    	            			item.setAdLink(link);
	    	            		}
	    	            		
	                            eventAdAdapter.addItem(item);
	    	            	}
	    	            	
	    	            	eventAdAdapter.notifyDataSetChanged();
	    	            }
	    	        } catch(Exception e) {
	    	        	e.printStackTrace();
	    	        	
	    	        	myApplication.sendErrorLog(result);
	    	        }
	            	
					break;
				// The server supplies the post text and a list of image URLs. Each image is
				// downloaded by its own task, which carries its index and the total count. With an
				// empty image array no task starts and nothing is posted.
				case WebProtocol.REQUEST_CODE_EVENT_POST_KAKAOSTORY_STATE:
					if(progressBar.isShowing()) {
						progressBar.dismiss();
					}
					
					Bundle bundleKakaoState = msg.getData();
	            	String resultKakaoState = bundleKakaoState.getString("data");
	            	
	            	try {
	    	            JSONObject object = new JSONObject(resultKakaoState);
	    	            String returnCode = object.getString("return_code");
	    	            
	    	            if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
	    	            	String contents = object.getString("contents");
	    	            	
	    	            	// Cleared so that files from an earlier attempt do not join this post.
	    	            	fileList.clear();
	    	            	JSONArray arrayImage = object.getJSONArray("image");
	    	        		
	    	            	if(arrayImage.length() > 0) {
	    	            		createLoadingDialog();
	    	            		if(!progressBar.isShowing()) {
	    	    					progressBar.show();
	    	    				}	    	            		
	    	            	}
	    	            	
	    	            	for(int i = 0; i < arrayImage.length(); ++i) {
	    	            		String imageUrl = (String) arrayImage.get(i);
	    	            		
	    	            		// With three images, tasks (0,3), (1,3) and (2,3) start.
	    	            		// AsyncTask.execute runs tasks one after another in submission
	    	            		// order, so task 2 finishes last and is the only one that checks
	    	            		// the count and posts.
	    	            		new DownloadFileFromURL(i, arrayImage.length(), contents).execute(imageUrl);
	    	            	}
	    	            } else {
	    	            	// The return below leaves handleMessage at once, skipping the break;
	    	            	// the error msg is shown only when present.
	    	            	if(!object.isNull("msg")) {
	    	            		String returnMsg = object.getString("msg");
	    	            		Toast.makeText(EventAdActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
	    	            	}
	    	            	
	    	            	return;
	    	            }
	    	        } catch(Exception e) {
	    	        	e.printStackTrace();
	    	        	
	    	        	myApplication.sendErrorLog(resultKakaoState);
	    	        }
					break;
				// Hides the spinner and shows the server's msg whatever the return code; the
				// success dialog was already shown by requestKakaoStoryPost.
				case WebProtocol.REQUEST_CODE_EVENT_POST_KAKAOSTORY_FINISH:
					Bundle bundleKakaoPost = msg.getData();
					String resultKakaoPost = bundleKakaoPost.getString("data");
	            	
	            	try {
	            		if(progressBar.isShowing()) {
        					progressBar.dismiss();
        				}
	    	            JSONObject object = new JSONObject(resultKakaoPost);
	    	            String returnCode = object.getString("return_code");
	    	            
	    	            if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
	    	            	
	    	            }
	    	            
	    	            if(!object.isNull("msg")) {
    	            		String returnMsg = object.getString("msg");
    	            		Toast.makeText(EventAdActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
    	            	}
	    	        } catch(Exception e) {
	    	        	e.printStackTrace();
	    	        	
	    	        	myApplication.sendErrorLog(resultKakaoPost);
	    	        }
					break;
				// Every image URL starts its own DownloadFileFromURLTwitter, and each one tweets
				// alone. Two images therefore give two tweets with the same text.
				case WebProtocol.REQUEST_CODE_EVENT_POST_TWITTER_STATE:
					Bundle bundleTwitter = msg.getData();
	            	String resultTwitter = bundleTwitter.getString("data");
	            	
	            	try {
	    	            JSONObject object = new JSONObject(resultTwitter);
	    	            String returnCode = object.getString("return_code");
	    	            
	    	            if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
	    	            	String contents = object.getString("contents");
	    	            	
	    	            	fileList.clear();
	    	            	JSONArray arrayImage = object.getJSONArray("image");
	    	        		if(arrayImage.length() > 0) {
	    	            		createLoadingDialog();
	    	            		if(!progressBar.isShowing()) {
	    	    					progressBar.show();
	    	    				}	    	            		
	    	            	}
	    	            	
	    	            	for(int i = 0; i < arrayImage.length(); ++i) {
	    	            		String imageUrl = (String) arrayImage.get(i);
	    	            		new DownloadFileFromURLTwitter(contents).execute(imageUrl);
	    	            	}
	    	            } else {
	    	            	if(!object.isNull("msg")) {
	    	            		String returnMsg = object.getString("msg");
	    	            		Toast.makeText(EventAdActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
	    	            	}
	    	            	
	    	            	return;
	    	            }
	    	        } catch(Exception e) {
	    	        	e.printStackTrace();
	    	        	
	    	        	myApplication.sendErrorLog(resultTwitter);
	    	        }
					
					break;
				// On success, shows a confirm dialog whose Yes opens storyUrl, built in
				// writePicTwitter. The msg toast appears for any code.
				case WebProtocol.REQUEST_CODE_EVENT_POST_TWITTER_FINISH:
					Bundle bundleTwitterFinish = msg.getData();
					String resultTwitterFinish = bundleTwitterFinish.getString("data");
	            	
	            	try {
	            		if(progressBar.isShowing()) {
	    					progressBar.dismiss();
	    				}
	    	            JSONObject object = new JSONObject(resultTwitterFinish);
	    	            String returnCode = object.getString("return_code");
	    	            
	    	            if(returnCode.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
	    	            	SuperNoticeDialog noticeDialog = new SuperNoticeDialog(EventAdActivity.this);
	    					noticeDialog.setDialogType(SuperNoticeDialog.TYPE_CONFIRM);
	    					noticeDialog.setOnNoticeListener(EventAdActivity.this);
	    					noticeDialog.setReturnType(SuperNoticeDialog.RETURN_POSTING_SUCCESS);
	    					noticeDialog.setTxtTitle("등록되었습니다.");
	    					noticeDialog.setConfirmNoText("취소");
	    					noticeDialog.setConfirmYesText("확인");
	    					noticeDialog.setMessage("트위터에 등록되었습니다.");
	    					noticeDialog.setSubMessage("확인하시겠습니까?");
	    					noticeDialog.show();
	    	            }
	    	            
	    	            if(!object.isNull("msg")) {
    	            		String returnMsg = object.getString("msg");
    	            		Toast.makeText(EventAdActivity.this, returnMsg, Toast.LENGTH_SHORT).show();
    	            	}
	    	        } catch(Exception e) {
	    	        	e.printStackTrace();
	    	        	
	    	        	myApplication.sendErrorLog(resultTwitterFinish);
	    	        }
					break;
				// Opens the review screen only when joining succeeds; any other return code does
				// nothing.
				case WebProtocol.REQUEST_CODE_EVENT_REVIEW_JOIN: {
					Bundle bundleReview = msg.getData();
				
					String resultStr = bundleReview.getString("data");
					
					try {
	    	            JSONObject object = new JSONObject(resultStr);
	    	            String return_code = object.getString("return_code");
	    	            
	    	            if(return_code.equals(WebProtocol.RETURN_CODE_SUCCESS)) {
	    	            	Intent intent = new Intent(EventAdActivity.this, EventReviewActivity.class);
	    	    			intent.putExtra(EventAdInstallAppActivity.KEY_OBJECT, eventAdItem);
	    	    			startActivity(intent);
	    	    			overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
	    	            }
	    	        } catch(Exception e) {
	    	        	e.printStackTrace();
	    	        	
	    	        	myApplication.sendErrorLog(resultStr);
	    	        }
				} break;
        	}
        }
	};
	
	/**
	 * Downloads one image of a Kakao Story post. currentIdx and maxSize let the task with the last
	 * index decide whether all images arrived.
	 */
	private class DownloadFileFromURL extends AsyncTask<String, String, String> {

		private int currentIdx = 0;
		private int maxSize = 0;
		private String contents = "";
		
		public DownloadFileFromURL(int cureentidx, int maxsize, String contents) {
			currentIdx = cureentidx;
			maxSize = maxsize;
			this.contents = contents;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... fileUrl) {
			int count;
			String fullpath = null;
			InputStream input = null;
			OutputStream output = null;
			
			try {
				// For example, ".../img/a.jpg" gives "a.jpg".
				String fileName = fileUrl[0].substring(fileUrl[0].lastIndexOf('/') + 1, fileUrl[0].length());
				fullpath = String.format("%s%s", myApplication.getInternalDir(EventAdActivity.this), fileName);				
				
				URL url = new URL(fileUrl[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
					
				conection.getContentLength();
				input = new BufferedInputStream(url.openStream(), 8192);
				output = new FileOutputStream(fullpath);
				
				byte data[] = new byte[1024];						
				long total = 0;
				
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
				while((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
				}
				
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				fullpath = null;
				closeQuietly(output);
				closeQuietly(input);
			}
			
			return fullpath;
		}

		@Override
		protected void onPostExecute(String fullpath) {
			// A failed download gives null and adds no file.
			if(fullpath != null) {
				File file = new File(fullpath);
				
				fileList.add(file);
			}
			
			// With maxSize 3, only the task with currentIdx 2 gets here; if only two files were
			// added, the post fails.
			if(currentIdx == maxSize - 1) {
				// Any image missing fails the post, and the spinner from 10326 is dismissed.
				if(fileList.size() < maxSize) {
					if(progressBar.isShowing()) {
						progressBar.dismiss();
					}
					Toast.makeText(EventAdActivity.this, "카카오스토리 포스팅이\n등록 실패하였습니다.", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Sorting by file name fixes the photo order by name instead of by completion
				// order.
				Collections.sort(fileList, new NameAscCompare());
				requestKakaoStoryPost(contents, fileList);
			}
		}
	}
	
	/** Closes a download's stream after a failure, which may have left it unset. */
	private static void closeQuietly(Closeable stream) {
		try {
			if(stream != null) {
				stream.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares names character by character, so "10.jpg" sorts before "2.jpg".
	 */
	private class NameAscCompare implements Comparator<File>{
 
	    @Override
		public int compare(File arg0, File arg1) {
	    	return arg0.getName().compareTo(arg1.getName());
		}
	}
	
	/**
	 * Downloads one image for Twitter. It has no index because every finished download is tweeted
	 * on its own.
	 */
	private class DownloadFileFromURLTwitter extends AsyncTask<String, String, String> {
		private String contents = "";
		
		public DownloadFileFromURLTwitter(String contents) {
			this.contents = contents;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... fileUrl) {
			int count;
			String fullpath = null;
			InputStream input = null;
			OutputStream output = null;
			
			try {
				String fileName = fileUrl[0].substring(fileUrl[0].lastIndexOf('/') + 1, fileUrl[0].length());
				fullpath = String.format("%s%s", myApplication.getInternalDir(EventAdActivity.this), fileName);				
				
				URL url = new URL(fileUrl[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
					
				conection.getContentLength();
				input = new BufferedInputStream(url.openStream(), 8192);
				output = new FileOutputStream(fullpath);
				
				byte data[] = new byte[1024];						
				long total = 0;
				
				while((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
				}
				
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				fullpath = null;
				closeQuietly(output);
				closeQuietly(input);
			}
			
			return fullpath;
		}

		@Override
		protected void onPostExecute(String fullpath) {
			// A failed download tweets nothing, and the spinner from 10330 is dismissed.
			if(fullpath == null) {
				if(progressBar.isShowing()) {
					progressBar.dismiss();
				}
				Toast.makeText(EventAdActivity.this, "트위터 등록에 실패하였습니다.", Toast.LENGTH_SHORT).show();
				return;
			}
			
			File file = new File(fullpath);

			try {
				// Twitter errors are caught inside the thread that writePicTwitter starts; this
				// catch covers anything thrown before that thread starts.
				writePicTwitter(contents, file);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		com.kakao.auth.Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if( event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
			if(listener != null) {
        		listener.onPopupBackpress(EventAdActivity.class);
			}
        }
		
		return super.dispatchKeyEvent(event);
	}
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if(kakaoCallback != null) {
    		com.kakao.auth.Session.getCurrentSession().removeCallback(kakaoCallback);
    		com.kakao.auth.Session.getCurrentSession().close();
    		
    		kakaoCallback = null;
    	} 
    }
    
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
		
		super.onBackPressed();
	}
	
}
