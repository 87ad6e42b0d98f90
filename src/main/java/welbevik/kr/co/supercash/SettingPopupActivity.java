/*
 * Shows a settings screen of six icons, each tied to an Android package name, and lets the user
 * switch a stored popup flag for each package. The flag is kept in SuperApplication through
 * readPopupPackageUse and writePopupPackageUse. It takes one of three values: not installed, not
 * used or used. onCreate binds each icon to its package name and to this click listener, then
 * onStart runs checkInstallPackage, which matches each flag to what is installed and picks each
 * icon's image. onClick reads the flag again on every tap, so the stored value, not the icon
 * shown, decides what a tap does.
 */
package welbevik.kr.co.supercash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SettingPopupActivity extends BaseFontActivity implements View.OnClickListener{
	
	/**
	 * Shared application object that holds the popup flags and the analytics tracker; onCreate
	 * sets it before onStart and onClick use it.
	 */
	private SuperApplication myApplication = null;

	private ImageButton btnBack = null;
	
	/**
	 * Each icon carries its package name as a view tag under the key R.string.mc_key; the click
	 * and install-check code read the name back from that tag rather than from a separate field.
	 */
	private ImageView btnKakaoTalk = null;
	private ImageView btnFacebook = null;
	private ImageView btnInstagram = null;
	private ImageView btnBand = null;
	private ImageView btnKakaoStory = null;
	private ImageView btnLine = null;
	
	private int packageStatus = 0;
	
	public static SettingPopupActivity newInstance(){
		SettingPopupActivity activity = new SettingPopupActivity();
		return activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_popup);
		
		myApplication = SuperApplication.getInstance();
		
		//DO: GA 
    	Tracker t = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
    	// Reports one screen view to the app-level analytics tracker each time the activity is
    	// created.
    	t.setScreenName("팝업설정");
    	t.send(new HitBuilders.AppViewBuilder().build());
		
		btnBack = (ImageButton)findViewById(R.id.btn_back_setting_popup);
		btnBack.setOnClickListener(this);
		
		btnKakaoTalk = (ImageView)findViewById(R.id.btn_popup_kakao_call);
		// The tag must be set here, before onStart calls checkInstallPackage, because both that
		// method and onClick cast getTag(R.string.mc_key) to String to find the package.
		btnKakaoTalk.setTag(R.string.mc_key, "com.kakao.talk");
		btnKakaoTalk.setOnClickListener(this);
		
		btnFacebook = (ImageView)findViewById(R.id.btn_popup_facebook);
		btnFacebook.setTag(R.string.mc_key, "com.facebook.katana");
		btnFacebook.setOnClickListener(this);
		
		btnInstagram = (ImageView)findViewById(R.id.btn_popup_instagram);
		btnInstagram.setTag(R.string.mc_key, "com.instagram.android");
		btnInstagram.setOnClickListener(this);
		
		btnBand = (ImageView)findViewById(R.id.btn_popup_band);
		btnBand.setTag(R.string.mc_key, "com.nhn.android.band");
		btnBand.setOnClickListener(this);
		
		btnKakaoStory = (ImageView)findViewById(R.id.btn_popup_kakao_story);
		btnKakaoStory.setTag(R.string.mc_key, "com.kakao.story");
		btnKakaoStory.setOnClickListener(this);
		
		btnLine = (ImageView)findViewById(R.id.btn_popup_line);
		btnLine.setTag(R.string.mc_key, "jp.naver.line.android");
		btnLine.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		// Each of the six app cases below repeats one three-way step. Not installed opens a URL
		// built from the package name. Not used switches to used and shows ico_on. Used switches
		// to not used and shows ico_off. Any other stored value makes the tap do nothing.
		switch(v.getId()){
		
		case R.id.btn_back_setting_popup:
			finish();
			// Replaces the default close animation: this screen slides down while the one beneath
			// holds still.
			overridePendingTransition(R.anim.hold, R.anim.slide_down);
			break;
			
		case R.id.btn_popup_kakao_call:
			String hasPackageKakaoTalk = myApplication.readPopupPackageUse((String)btnKakaoTalk.getTag(R.string.mc_key));
			
			// Example: the package is missing, so string_convert_package_url is formatted with the
			// package name and sent as an ACTION_VIEW intent; when the user comes back, onStart
			// runs checkInstallPackage again and picks up the install.
			if (hasPackageKakaoTalk.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)){
				String url = String.format(getString(R.string.string_convert_package_url), (String)btnKakaoTalk.getTag(R.string.mc_key));
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	startActivity(intent);
			}else if (hasPackageKakaoTalk.equals(SuperApplication.TARGET_APP_NOT_USE)){
				// The icon changes and the new flag is written in the same tap; the next tap reads
				// the new value, so two taps bring the flag back to where it started.
				btnKakaoTalk.setImageResource(R.drawable.ico_on);
				myApplication.writePopupPackageUse((String)btnKakaoTalk.getTag(R.string.mc_key), SuperApplication.TARGET_APP_USE);
			}else if (hasPackageKakaoTalk.equals(SuperApplication.TARGET_APP_USE)){
				btnKakaoTalk.setImageResource(R.drawable.ico_off);
				myApplication.writePopupPackageUse((String)btnKakaoTalk.getTag(R.string.mc_key), SuperApplication.TARGET_APP_NOT_USE);
			}
			break;
			
		case R.id.btn_popup_facebook:
			String hasPackageFacebook = myApplication.readPopupPackageUse((String)btnFacebook.getTag(R.string.mc_key));
			
			if (hasPackageFacebook.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)){
				String url = String.format(getString(R.string.string_convert_package_url), (String)btnFacebook.getTag(R.string.mc_key));
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	startActivity(intent);
			}else if (hasPackageFacebook.equals(SuperApplication.TARGET_APP_NOT_USE)){
				btnFacebook.setImageResource(R.drawable.ico_on);
				myApplication.writePopupPackageUse((String)btnFacebook.getTag(R.string.mc_key), SuperApplication.TARGET_APP_USE);
			}else if (hasPackageFacebook.equals(SuperApplication.TARGET_APP_USE)){
				btnFacebook.setImageResource(R.drawable.ico_off);
				myApplication.writePopupPackageUse((String)btnFacebook.getTag(R.string.mc_key), SuperApplication.TARGET_APP_NOT_USE);
			}
			break;
			
		case R.id.btn_popup_instagram:
			String hasPackageInstagram = myApplication.readPopupPackageUse((String)btnInstagram.getTag(R.string.mc_key));
			
			if (hasPackageInstagram.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)){
				String url = String.format(getString(R.string.string_convert_package_url), (String)btnInstagram.getTag(R.string.mc_key));
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	startActivity(intent);
			}else if (hasPackageInstagram.equals(SuperApplication.TARGET_APP_NOT_USE)){
				btnInstagram.setImageResource(R.drawable.ico_on);
				myApplication.writePopupPackageUse((String)btnInstagram.getTag(R.string.mc_key), SuperApplication.TARGET_APP_USE);
			}else if (hasPackageInstagram.equals(SuperApplication.TARGET_APP_USE)){
				btnInstagram.setImageResource(R.drawable.ico_off);
				myApplication.writePopupPackageUse((String)btnInstagram.getTag(R.string.mc_key), SuperApplication.TARGET_APP_NOT_USE);
			}
			break;
			
		case R.id.btn_popup_band:
			String hasPackageBand = myApplication.readPopupPackageUse((String)btnBand.getTag(R.string.mc_key));
			
			if (hasPackageBand.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)){
				String url = String.format(getString(R.string.string_convert_package_url), (String)btnBand.getTag(R.string.mc_key));
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	startActivity(intent);
			}else if (hasPackageBand.equals(SuperApplication.TARGET_APP_NOT_USE)){
				btnBand.setImageResource(R.drawable.ico_on);
				myApplication.writePopupPackageUse((String)btnBand.getTag(R.string.mc_key), SuperApplication.TARGET_APP_USE);
			}else if (hasPackageBand.equals(SuperApplication.TARGET_APP_USE)){
				btnBand.setImageResource(R.drawable.ico_off);
				myApplication.writePopupPackageUse((String)btnBand.getTag(R.string.mc_key), SuperApplication.TARGET_APP_NOT_USE);
			}
			break;
			
		case R.id.btn_popup_kakao_story:
			String hasPackageKakaoStory = myApplication.readPopupPackageUse((String)btnKakaoStory.getTag(R.string.mc_key));
			
			if (hasPackageKakaoStory.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)){
				String url = String.format(getString(R.string.string_convert_package_url), (String)btnKakaoStory.getTag(R.string.mc_key));
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	startActivity(intent);
			}else if (hasPackageKakaoStory.equals(SuperApplication.TARGET_APP_NOT_USE)){
				btnKakaoStory.setImageResource(R.drawable.ico_on);
				myApplication.writePopupPackageUse((String)btnKakaoStory.getTag(R.string.mc_key), SuperApplication.TARGET_APP_USE);
			}else if (hasPackageKakaoStory.equals(SuperApplication.TARGET_APP_USE)){
				btnKakaoStory.setImageResource(R.drawable.ico_off);
				myApplication.writePopupPackageUse((String)btnKakaoStory.getTag(R.string.mc_key), SuperApplication.TARGET_APP_NOT_USE);
			}
			break;
			
		case R.id.btn_popup_line:
			String hasPackageLine = myApplication.readPopupPackageUse((String)btnLine.getTag(R.string.mc_key));
			
			if (hasPackageLine.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)){
				String url = String.format(getString(R.string.string_convert_package_url), (String)btnLine.getTag(R.string.mc_key));
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	startActivity(intent);
			}else if (hasPackageLine.equals(SuperApplication.TARGET_APP_NOT_USE)){
				btnLine.setImageResource(R.drawable.ico_on);
				myApplication.writePopupPackageUse((String)btnLine.getTag(R.string.mc_key), SuperApplication.TARGET_APP_USE);
			}else if (hasPackageLine.equals(SuperApplication.TARGET_APP_USE)){
				btnLine.setImageResource(R.drawable.ico_off);
				myApplication.writePopupPackageUse((String)btnLine.getTag(R.string.mc_key), SuperApplication.TARGET_APP_NOT_USE);
			}
			break;
		}
	}

	/**
	 * Handles the six icons one after another. A package that is not installed is stored as not
	 * installed and shown as ico_none, replacing any earlier choice. An installed package whose
	 * flag still says not installed is reset to not used, so a newly installed app starts switched
	 * off. Then ico_off or ico_on shows the stored flag.
	 */
	protected void checkInstallPackage(){
		String mcKey = (String)btnKakaoTalk.getTag(R.string.mc_key);
		boolean isKakaoTalk = MatrixUtil.isInstalledPackage(this, mcKey);
		if (!isKakaoTalk){
			myApplication.writePopupPackageUse(mcKey, SuperApplication.TARGET_APP_NOT_INSTALLED);
			btnKakaoTalk.setImageResource(R.drawable.ico_none);
		}else{
			String hasPackage = myApplication.readPopupPackageUse(mcKey);
			
			// Example: the app was missing on the last visit, so its flag says not installed; it
			// is now installed, so the flag becomes not used and the icon shows ico_off.
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)) {
				hasPackage = SuperApplication.TARGET_APP_NOT_USE;
				myApplication.writePopupPackageUse(mcKey, hasPackage);
			}
			
			// A stored value other than used or not used leaves the icon as the layout drew it.
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_USE)) {
				btnKakaoTalk.setImageResource(R.drawable.ico_off);
			}else if (hasPackage.equals(SuperApplication.TARGET_APP_USE)) {
				btnKakaoTalk.setImageResource(R.drawable.ico_on);
			}
		}
		
		// Same matching for the next package; mcKey is reused for each icon.
		mcKey = (String)btnFacebook.getTag(R.string.mc_key);
		boolean isFacebook = MatrixUtil.isInstalledPackage(this, mcKey);
		if (!isFacebook){
			myApplication.writePopupPackageUse(mcKey, SuperApplication.TARGET_APP_NOT_INSTALLED);
			btnFacebook.setImageResource(R.drawable.ico_none);
		}else{
			String hasPackage = myApplication.readPopupPackageUse(mcKey);
			
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)) {
				hasPackage = SuperApplication.TARGET_APP_NOT_USE;
				myApplication.writePopupPackageUse(mcKey, hasPackage);
			}
			
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_USE)) {
				btnFacebook.setImageResource(R.drawable.ico_off);
			}else if (hasPackage.equals(SuperApplication.TARGET_APP_USE)) {
				btnFacebook.setImageResource(R.drawable.ico_on);
			}
		}
		
		mcKey = (String)btnInstagram.getTag(R.string.mc_key);
		boolean isInstagram = MatrixUtil.isInstalledPackage(this, mcKey);
		if (!isInstagram){
			myApplication.writePopupPackageUse(mcKey, SuperApplication.TARGET_APP_NOT_INSTALLED);
			btnInstagram.setImageResource(R.drawable.ico_none);
		}else{
			String hasPackage = myApplication.readPopupPackageUse(mcKey);
			
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)) {
				hasPackage = SuperApplication.TARGET_APP_NOT_USE;
				myApplication.writePopupPackageUse(mcKey, hasPackage);
			}
			
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_USE)) {
				btnInstagram.setImageResource(R.drawable.ico_off);
			}else if (hasPackage.equals(SuperApplication.TARGET_APP_USE)) {
				btnInstagram.setImageResource(R.drawable.ico_on);
			}
		}
		
		mcKey = (String)btnBand.getTag(R.string.mc_key);
		boolean isBand = MatrixUtil.isInstalledPackage(this, mcKey);
		if (!isBand){
			myApplication.writePopupPackageUse(mcKey, SuperApplication.TARGET_APP_NOT_INSTALLED);
			btnBand.setImageResource(R.drawable.ico_none);
		}else{
			String hasPackage = myApplication.readPopupPackageUse(mcKey);
			
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)) {
				hasPackage = SuperApplication.TARGET_APP_NOT_USE;
				myApplication.writePopupPackageUse(mcKey, hasPackage);
			}
			
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_USE)) {
				btnBand.setImageResource(R.drawable.ico_off);
			}else if (hasPackage.equals(SuperApplication.TARGET_APP_USE)) {
				btnBand.setImageResource(R.drawable.ico_on);
			}
		}
		
		mcKey = (String)btnKakaoStory.getTag(R.string.mc_key);
		boolean isKakaoStory = MatrixUtil.isInstalledPackage(this, mcKey);
		if (!isKakaoStory){
			myApplication.writePopupPackageUse(mcKey, SuperApplication.TARGET_APP_NOT_INSTALLED);
			btnKakaoStory.setImageResource(R.drawable.ico_none);
		}else{
			String hasPackage = myApplication.readPopupPackageUse(mcKey);
			
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)) {
				hasPackage = SuperApplication.TARGET_APP_NOT_USE;
				myApplication.writePopupPackageUse(mcKey, hasPackage);
			}
			
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_USE)) {
				btnKakaoStory.setImageResource(R.drawable.ico_off);
			}else if (hasPackage.equals(SuperApplication.TARGET_APP_USE)) {
				btnKakaoStory.setImageResource(R.drawable.ico_on);
			}
		}
		
		mcKey = (String)btnLine.getTag(R.string.mc_key);
		boolean isLine = MatrixUtil.isInstalledPackage(this, mcKey);
		if (!isLine){
			myApplication.writePopupPackageUse(mcKey, SuperApplication.TARGET_APP_NOT_INSTALLED);
			btnLine.setImageResource(R.drawable.ico_none);
		}else{
			String hasPackage = myApplication.readPopupPackageUse(mcKey);
			
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_INSTALLED)) {
				hasPackage = SuperApplication.TARGET_APP_NOT_USE;
				myApplication.writePopupPackageUse(mcKey, hasPackage);
			}
			
			if (hasPackage.equals(SuperApplication.TARGET_APP_NOT_USE)) {
				btnLine.setImageResource(R.drawable.ico_off);
			}else if (hasPackage.equals(SuperApplication.TARGET_APP_USE)) {
				btnLine.setImageResource(R.drawable.ico_on);
			}
		}
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
		// Runs each time the screen becomes visible, not only at creation, so an app installed or
		// removed while the user was away shows up and its stored flag is corrected.
		checkInstallPackage();
	}
	
	@Override
	public void onBackPressed() {
		// Same slide-down exit as the back button in onClick.
		finish();
		overridePendingTransition(R.anim.hold, R.anim.slide_down);
	    super.onBackPressed();
	}
}
