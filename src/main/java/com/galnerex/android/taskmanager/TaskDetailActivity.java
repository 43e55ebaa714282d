package com.galnerex.android.taskmanager;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.res.ViewResIds;
import app.util.AdsHelper;

/**
 * Activity that shows the details of a task, with an ad banner.
 */
public class TaskDetailActivity extends AbstractTaskDetailActivity {

    // Google Ads-related variables
    private AdView adView;

    /**
     * onCreate method
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Parent setup runs first, since the ad view lookup below relies on the layout being in
        // place.
        super.onCreate(savedInstanceState);

        // Install Crashlytics
        try {
            // A failure here is only logged, so the screen still opens.
            com.google.firebase.crashlytics.a_2.a();
        } catch (Exception ex) {
            Log.e("TaskDetailActivity", "Error setting up Google analytics: " + ex);
        }

        // Load the ad
        try {
            //Initialize the Mobile Ads SDK
            MobileAds.a(this, new b2.c_2() {
                @Override
                public void a(b2.b_2 initializationStatus) {
                }
            });
            // Set up the ad view
            AdsHelper.initAdView(this, (AdView) findViewById(ViewResIds.viewIdUpperL), null);

        } catch (Exception ex) {
            // Ad setup errors are logged and ignored, so the task details still show without a
            // banner.
            Log.e("TaskDetailActivity", "Error setting up ads: " + ex);
        }
    }


    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.a();
        }
        super.onDestroy();
    }
}
