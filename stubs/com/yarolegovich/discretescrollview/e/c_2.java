// Stand-in for the discrete scroll view library's scale transformer: items shrink as they leave the centre.
package com.yarolegovich.discretescrollview.e;

import android.view.View;

public class c_2 {

    private final float minScale;
    private final float maxScale;

    c_2(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /** Scales item by position: 0 in the centre, -1 or 1 one item away. */
    public void a(View item, float position) {
        float closeness = 1f - Math.min(1f, Math.abs(position));
        float scale = minScale + (maxScale - minScale) * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class a_2 {

        private float minScale = 0.8f;
        private float maxScale = 1f;

        public a_2 b(float scale) {
            minScale = scale;
            return this;
        }

        public a_2 a(float scale) {
            maxScale = scale;
            return this;
        }

        public c_2 a() {
            return new c_2(minScale, maxScale);
        }
    }
}
