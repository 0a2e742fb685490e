// Stand-in for the Facebook Audience Network SDK: loads no ad and reports no-fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeBannerAd implements Ad {
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /** No ad is loaded, so there is no headline. */
    public String getAdHeadline() {
        return null;
    }

    /** No ad is loaded, so there is no body text. */
    public String getAdBodyText() {
        return null;
    }

    public void registerViewForInteraction(View view, ImageView iconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }
}
