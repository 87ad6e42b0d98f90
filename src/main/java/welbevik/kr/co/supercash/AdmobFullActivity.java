/*
 * Shows the shared interstitial ad as a full-screen step and closes itself afterwards. onCreate
 * logs the screen view, gets the ad through AdManager, makes closing the ad finish the activity,
 * and schedules mRunnable 100 ms later; if the ad is loaded by then it is shown, otherwise the
 * activity finishes at once.
 */
package welbevik.kr.co.supercash;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AdmobFullActivity extends Activity {

    private SuperApplication myApplication = null;

    private Handler mHandler = null;

    private AdManager adManager = null;

    private long delayTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApplication = SuperApplication.getInstance();

        Tracker tracker = myApplication.getTracker(SuperApplication.TrackerName.APP_TRACKER);
        tracker.setScreenName("전면 광고");
        tracker.send(new HitBuilders.AppViewBuilder().build());

        adManager = new AdManager(this);

        InterstitialAd mInterstitialAd = adManager.getAd();

        mInterstitialAd.setAdListener(new AdListener()  {
            @Override
            public void onAdClosed() {
                finish();
            }
        });

        // 광고 표시
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 100);
    }

    /**
     * Only an ad already loaded when this runs is shown; nothing waits for a load still in
     * progress.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            InterstitialAd mInterstitialAd = adManager.getAd();
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                finish();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The ad is static and outlives this activity, so the pending show and the listener that
        // finishes this activity are both detached here.
        mHandler.removeCallbacks(mRunnable);
        adManager.getAd().setAdListener(null);
        super.onDestroy();
    }
}
