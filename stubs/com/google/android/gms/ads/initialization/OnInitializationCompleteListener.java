// Plain stand-in for the ads SDK's initialization callback (the SDK is not served by any registry here).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener
{
    void onInitializationComplete( InitializationStatus initializationStatus );
}
