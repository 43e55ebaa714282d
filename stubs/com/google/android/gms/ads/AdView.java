// Plain stand-in for the ads SDK's banner view (the SDK is not served by any registry here).
// It shows no ad and fetches nothing; it only lets the app's layouts and code run.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    public AdView( Context context )
    {
        super( context );
    }

    public AdView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    /** Stand-in: no ad is requested; the view stays empty. */
    public void loadAd( AdRequest request )
    {
    }

    public void destroy()
    {
    }
}
