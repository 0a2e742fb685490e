// Stand-in for BubbleShowCase's builder (bubble show case library): collects a bubble's title, text, target and listener.
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.view.View;

public class f_2 {

    final Activity activity;
    String title;
    String description;
    View target;
    View content;
    int contentWidth = -1;
    d_2.a_2 arrowPosition = d_2.a_2.TOP;
    g_2 listener;

    public f_2(Activity activity) {
        this.activity = activity;
    }

    public f_2 a(String title) {
        this.title = title;
        return this;
    }

    public f_2 b(String description) {
        this.description = description;
        return this;
    }

    /** The view the bubble points at. */
    public f_2 b(View target) {
        this.target = target;
        return this;
    }

    /** A view shown in the bubble under its text. */
    public f_2 a(View content) {
        this.content = content;
        return this;
    }

    /** The width of that view, -1 for the bubble's width. */
    public f_2 a(int width) {
        this.contentWidth = width;
        return this;
    }

    public f_2 a(d_2.a_2 arrowPosition) {
        this.arrowPosition = arrowPosition;
        return this;
    }

    public f_2 a(g_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the bubble. */
    public d_2 t() {
        d_2 bubble = new d_2(this);
        bubble.show();
        return bubble;
    }
}
