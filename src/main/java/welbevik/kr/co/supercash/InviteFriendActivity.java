/*
 * Activity that hosts an InviteFriendView in its parent layout and acts as that view's popup
 * listener. It handles only the view's close-button code and its back-key report, and both finish
 * the activity with a slide-out animation. Other click codes, ad clicks and cash-save reports are
 * ignored.
 */
package welbevik.kr.co.supercash;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class InviteFriendActivity extends BaseFontActivity
	implements  IPopupListener {
	
	private SuperApplication myApplication = null;
	private RelativeLayout layoutParent = null;
	private InviteFriendView inviteFriendView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_invite_friend);
		
		myApplication = SuperApplication.getInstance();
		Tracker mTracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        mTracker.setScreenName("친구초대 화면");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
		
		layoutParent = (RelativeLayout) findViewById(R.id.layout_ivfa_parents);
		
		// The view sends its invite-info request from its constructor, so the request goes out
		// here, before the view is attached.
		inviteFriendView = new InviteFriendView(this);
		inviteFriendView.setOnPopListener(this);
		layoutParent.addView(inviteFriendView);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPopupClick(Class<?> origin, int code) {
		// The view also reports the Kakao button id and, once its copy dialog is confirmed, the
		// copy button id; neither matches this case, so they do nothing here.
		switch(code) {
		case R.id.ibtn_ivfv_close:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}		
	}

	@Override
	public void onPopupADClick(Class<?> origin, String adType, String adMove) {
		
	}

	@Override
	public void onPopupBackpress(Class<?> origin) {
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onPopupSaveCashHistory(Class<?> origin, boolean isSuccess, String title, String msg) {
		
	}
	
	@Override
    public void onBackPressed() {
    	finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    	super.onBackPressed();
    }
}
