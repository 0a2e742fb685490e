// Stand-in for the Google Mobile Ads (AdMob) unified native ad, under the name its loader callback uses.
package com.google.android.gms.ads.formats;

public abstract class j_2 extends UnifiedNativeAd {

    /** Called when a unified native ad has loaded. */
    public interface b_2 {
        void a(j_2 ad);
    }
}
