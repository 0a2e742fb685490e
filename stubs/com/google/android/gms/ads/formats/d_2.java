// Stand-in for the Google Mobile Ads (AdMob) native ad options.
package com.google.android.gms.ads.formats;

public class d_2 {
    private d_2() {
    }

    /** Builds native ad options. */
    public static class a_2 {
        /** Builds the options. */
        public d_2 a() {
            return new d_2();
        }
    }
}
