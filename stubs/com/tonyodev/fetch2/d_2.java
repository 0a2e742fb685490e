// Stand-in for Fetch's configuration.
package com.tonyodev.fetch2;

import android.content.Context;

public class d_2 {
    final int concurrentLimit;

    private d_2(int concurrentLimit) {
        this.concurrentLimit = concurrentLimit;
    }

    /** Builds a configuration. */
    public static class a_2 {
        private int concurrentLimit = 1;

        public a_2(Context context) {
        }

        /** Sets how many downloads run at once. */
        public a_2 a(int limit) {
            concurrentLimit = limit;
            return this;
        }

        /** Builds the configuration. */
        public d_2 a() {
            return new d_2(concurrentLimit);
        }
    }
}
