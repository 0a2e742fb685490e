// Stand-in for a Smaato native ad; the stand-in SDK never makes one.
package com.smaato.soma.internal.nativead;

public abstract class BannerNativeAd {
    public abstract String getDefaultTitle();

    public abstract String getDescriptionText();

    public abstract String getDefaultIconImageUrl();

    public abstract String getDefaultMainImageUrl();

    public abstract String getClickToActionUrl();
}
