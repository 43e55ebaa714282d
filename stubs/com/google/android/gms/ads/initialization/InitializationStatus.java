// Plain stand-in for the ads SDK's initialization status (the SDK is not served by any registry here).
package com.google.android.gms.ads.initialization;

public class InitializationStatus
{
}
