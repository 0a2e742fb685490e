// Stand-in for BubbleShowCase (bubble show case library): a popup bubble with a title and text by its target view.
package com.elconfidencial.bubbleshowcase;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class d_2 {

    public enum a_2 { TOP, BOTTOM, LEFT, RIGHT }

    private final f_2 builder;
    private PopupWindow window;

    d_2(f_2 builder) {
        this.builder = builder;
    }

    void show() {
        LinearLayout bubble = new LinearLayout(builder.activity);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setBackgroundColor(Color.WHITE);
        for (String text : new String[]{builder.title, builder.description}) {
            if (text == null) continue;
            TextView line = new TextView(builder.activity);
            line.setText(text);
            line.setTextColor(Color.BLACK);
            bubble.addView(line);
        }
        TextView close = new TextView(builder.activity);
        close.setText("✕");
        close.setOnClickListener(v -> { if (builder.listener != null) builder.listener.b(this); else a(); });
        bubble.addView(close);
        if (builder.content != null && builder.content.getParent() == null) {
            bubble.addView(builder.content, new LinearLayout.LayoutParams(builder.contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        bubble.setOnClickListener(v -> { if (builder.listener != null) builder.listener.d(this); });
        window = new PopupWindow(bubble, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setOutsideTouchable(true);
        window.setTouchInterceptor((v, event) -> {
            if (event.getAction() == android.view.MotionEvent.ACTION_OUTSIDE && builder.listener != null) builder.listener.c(this);
            return false;
        });
        if (builder.target != null && builder.target.getWindowToken() != null) {
            window.showAsDropDown(builder.target);
        } else if (builder.activity.getWindow().getDecorView().getWindowToken() != null) {
            window.showAtLocation(builder.activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /** Closes the bubble. */
    public void a() {
        if (window != null) window.dismiss();
    }
}
