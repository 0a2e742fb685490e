// Stand-in for the Google Mobile Ads (AdMob) unified native ad; the stand-in loader never makes one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class UnifiedNativeAd {
    /** The headline. */
    public abstract String d();

    /** The body text. */
    public abstract String b();

    /** The icon. */
    public abstract Image e();

    public abstract static class Image {
        /** The image drawable. */
        public abstract Drawable a();
    }
}
