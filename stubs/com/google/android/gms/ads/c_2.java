// Stand-in for the Google Mobile Ads (AdMob) ad loader: loads no ad and reports no-fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    private final AdListener listener;

    private c_2(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad for the request. */
    public void a(d_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(d_2.ERROR_CODE_NO_FILL);
            }
        });
    }

    /** Builds an ad loader for one ad unit. */
    public static class a_2 {
        private AdListener listener;

        public a_2(Context context, String adUnitId) {
        }

        /** Sets the callback for a loaded unified native ad. */
        public a_2 a(com.google.android.gms.ads.formats.j_2.b_2 onAdLoaded) {
            return this;
        }

        /** Sets the ad listener. */
        public a_2 a(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /** Sets the native ad options. */
        public a_2 a(com.google.android.gms.ads.formats.d_2 options) {
            return this;
        }

        /** Builds the loader. */
        public c_2 a() {
            return new c_2(listener);
        }
    }
}
