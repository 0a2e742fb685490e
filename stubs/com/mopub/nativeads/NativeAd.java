// Stand-in for a MoPub native ad; the stand-in SDK never makes one.
package com.mopub.nativeads;

import android.view.View;

public abstract class NativeAd {
    public abstract void setMoPubNativeEventListener(MoPubNativeEventListener listener);

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
