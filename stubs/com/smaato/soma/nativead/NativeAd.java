// Stand-in for the Smaato native ads SDK: loads no ad and reports that none is available.
package com.smaato.soma.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.moat.analytics.mobile.sma.NativeDisplayTracker;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.internal.nativead.BannerNativeAd;

public class NativeAd {
    private final AdSettings adSettings = new AdSettings();
    private AdListenerInterface adListener;

    public NativeAd(Context context) {
    }

    public void setAdListener(AdListenerInterface adListener) {
        this.adListener = adListener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setTitleTextSize(int size) {
    }

    public void setMainLayout(RelativeLayout mainLayout) {
    }

    public void asyncLoadNativeType(NativeType type, NativeAdTypeListener typeListener) {
        String message = "No ad available for " + type;
        new Handler(Looper.getMainLooper()).post(() -> {
            typeListener.onError(ErrorCode.NO_AD_AVAILABLE, message);
            if (adListener != null) {
                adListener.onReceiveAd(null, new ReceivedBannerInterface() {
                    @Override
                    public BannerNativeAd getNativeAd() {
                        return null;
                    }

                    @Override
                    public ErrorCode getErrorCode() {
                        return ErrorCode.NO_AD_AVAILABLE;
                    }

                    @Override
                    public String getErrorMessage() {
                        return message;
                    }
                });
            }
        });
    }

    /** No ad is shown, so there is no click to record. */
    public void recordClickImpression(View view) {
    }

    /** No ad is shown, so there is no impression to record. */
    public void fireViewedImpression(View view) {
    }

    /** No ad is shown, so there is no interaction to report. */
    private void reportMoatInteractionEvent(NativeDisplayTracker.MoatUserInteractionType type) {
    }

    public enum NativeType {
        APP_WALL
    }

    public interface NativeAdTypeListener {
        void onError(ErrorCode errorCode, String message);

        void onAdResponse(ViewGroup adView);
    }
}
