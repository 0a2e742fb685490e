// Stand-in for the Google Mobile Ads (AdMob) ad request.
package com.google.android.gms.ads;

import android.location.Location;
import android.os.Bundle;

public class d_2 {
    public static final int ERROR_CODE_NO_FILL = 3;

    private d_2() {
    }

    /** Builds an ad request; the stand-in loads no ad, so the targeting is not kept. */
    public static class a_2 {
        /** Sets the location. */
        public a_2 a(Location location) {
            return this;
        }

        /** Adds a keyword. */
        public a_2 a(String keyword) {
            return this;
        }

        /** Sets the content URL. */
        public a_2 c(String contentUrl) {
            return this;
        }

        /** Adds extras for a mediation adapter. */
        public a_2 a(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        /** Builds the request. */
        public d_2 a() {
            return new d_2();
        }
    }
}
