package com.galnerex.android.taskmanager;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.res.ViewResIds;
import app.util.AdsHelper;

/**
 * Main screen when the app is launched.
 *
 */
public class MainActivity extends AbstractMainActivity
{

    private AdView adView;

    /**
     * See the {@link Activity} for details.
     *
     * @param savedInstanceState The previously saved Bundle object
     */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // A Crashlytics failure is logged and does not stop the activity from starting.
        try
        {
            FirebaseCrashlytics.getInstance();
        }
        catch (Exception ex)
        {
            Log.e ( "MainActivity", "Error setting up Google analytics: " + ex );
        } // catch

        // Ads setup has its own try block, so an ads failure only loses the banner.
        try
        {
            MobileAds.initialize( MainActivity.this,
                    new OnInitializationCompleteListener()
                    {
                        @Override
                        public void onInitializationComplete( final InitializationStatus initializationStatus )
                        {
                            // nothing to do once ads are initialized
                        }
                    });

            // The banner is requested right away and does not wait for the initialization callback
            // above.
            adView = (AdView) findViewById( ViewResIds.adView );
            AdsHelper.loadBanner( this, adView, null );
        }
        catch (Exception ex)
        {
            Log.e ( "MainActivity", "Error setting up ads: " + ex );
        } // catch

    } // onCreate

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if ( adView != null )
        {
            adView.destroy();
        } // if
    } // onDestroy

    /**
     * Prepare the Screen's standard options menu.
     *
     * @param menu The options menu in which you place your items.
     * @return Return 'true' to have the menu displayed, or 'false' to prevent the menu from being displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {
        // The menu must contain this item. findItem returns null otherwise, and setVisible would
        // throw.
        MenuItem menuItem = menu.findItem( ViewResIds.mainMenuItem );

        menuItem.setVisible( true );

        // Returning true keeps the menu displayable.
        return true;

    } // onPrepareOptionsMenu

} // MainActivity
