// Stand-in for MoPub's native ad errors; the stand-in SDK only ever reports no-fill.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
