/*
 * Keeps one interstitial ad in a static field shared by every AdManager. Construction, or any
 * later createAd call, keeps that ad if it has already loaded and otherwise replaces it with a new
 * one built on the application context and starts loading it; getAd hands back the shared ad,
 * which may still be loading.
 */
package welbevik.kr.co.supercash;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {
    private static com.google.android.gms.ads.InterstitialAd interstitialAd = null;
    private Context context = null;

    public AdManager(Context _context) {
        this.context = _context;

        // 광고 생성
        createAd();
    }

    public void createAd() {
        if (interstitialAd != null && interstitialAd.isLoaded())
            return;
        
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context.getApplicationContext());
        interstitialAd.setAdUnitId(context.getResources().getString(2131230807));

        // Create ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Begin loading your interstitial.
        interstitialAd.loadAd(adRequestBuilder.build());
    }

    public com.google.android.gms.ads.InterstitialAd getAd() {
        return interstitialAd;
    }
}
