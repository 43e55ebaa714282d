/*
 * Adds crash reporting and a banner ad to the task detail screen inherited from
 * AbstractTaskDetailActivity. onCreate starts Crashlytics, initializes the Mobile Ads SDK and
 * loads a banner into a view from the layout, logging any failure rather than stopping the screen;
 * onDestroy frees that banner.
 */
package com.galnerex.android.taskmanager;

import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.res.ViewResIds;
import app.util.AdsHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.initialization.InitializationStatus;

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
        // Android requires the superclass onCreate to run before this activity's own setup.
        super.onCreate(savedInstanceState);

        // Install Crashlytics
        try {
            FirebaseCrashlytics.getInstance();
        } catch (Exception ex) {
            Log.e("TaskDetailActivity", "Error setting up Google analytics: " + ex);
        }

        // Load the ad
        try {
            //Initialize the Mobile Ads SDK
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                // The listener is empty, so the banner load below does not wait for SDK
                // initialization to finish.
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // Set up the ad view
            adView = (AdView) findViewById(ViewResIds.viewIdUpperL);
            AdsHelper.loadBanner(this, adView, null);

        } catch (Exception ex) {
            Log.e("TaskDetailActivity", "Error setting up ads: " + ex);
        }
    }


    @Override
    protected void onDestroy() {
        // adView stays null if the ad setup threw before assigning it, or if no view matched the
        // id.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
