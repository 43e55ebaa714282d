// Plain stand-in for the ads SDK's ad request (the SDK is not served by any registry here).
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
