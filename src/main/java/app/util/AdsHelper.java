package app.util;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Loads the banner ad into a screen's AdView. A screen without an AdView in its layout (the alarm
 * pop-up, the view mode of the task window) passes null, and nothing is loaded.
 */
public abstract class AdsHelper {

    /**
     * Loads a banner into the given view.
     *
     * @param activity The screen that shows the banner
     * @param adView   The banner view, or null when the layout has none
     * @param request  The request to load, or null for a default request
     */
    public static void loadBanner(Activity activity, AdView adView, AdRequest request) {
        if (adView == null) {
            Log.d("AdsHelper", "loadBanner: no ad view in this layout");
            return;
        }
        if (request == null) {
            request = new AdRequest.Builder().build();
        }
        adView.loadAd(request);
    }
}
