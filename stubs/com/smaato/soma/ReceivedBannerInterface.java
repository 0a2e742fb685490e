// Stand-in for the Smaato SDK's ad response.
package com.smaato.soma;

import com.smaato.soma.internal.nativead.BannerNativeAd;

public interface ReceivedBannerInterface {
    BannerNativeAd getNativeAd();

    ErrorCode getErrorCode();

    String getErrorMessage();
}
