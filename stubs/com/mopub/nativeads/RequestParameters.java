// Stand-in for MoPub's ad request targeting; the stand-in SDK loads no ad, so the targeting is not kept.
package com.mopub.nativeads;

import android.location.Location;

public class RequestParameters {
    private RequestParameters() {
    }

    public static class Builder {
        public Builder location(Location location) {
            return this;
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
