package com.group.chat.message.view;

import android.app.Activity;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.group.chat.message.presentation.chat.EmojiSearchAdapter;

/**
 * The small popup over a marked phrase of the input: the emoji that can stand for it, in a row;
 * tapping one hands it to the listener with the phrase's bounds.
 */
public class ChatOverlayView {
    private final View root;
    private final EmojiSearchAdapter.EmojiSelectListener listener;
    private PopupWindow popup;

    public ChatOverlayView(View root, EmojiSearchAdapter.EmojiSelectListener listener) {
        this.root = root;
        this.listener = listener;
    }

    /** Shows emojis just above location (on screen), for the phrase from start to end. */
    public void show(Activity activity, final int start, final int end, String[] emojis, Point location) {
        dismiss();
        if (activity.isFinishing() || emojis == null || emojis.length == 0) return;
        LinearLayout row = new LinearLayout(activity);
        row.setBackgroundColor(0xFFFFFFFF);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
        for (final String emoji : emojis) {
            if (emoji == null || emoji.isEmpty()) continue;
            TextView item = new TextView(activity);
            item.setText(emoji);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(view -> {
                dismiss();
                listener.onEmojiSelected(emoji, start, end);
            });
            row.addView(item);
        }
        popup = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setOutsideTouchable(true);
        popup.setElevation(padding);
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int x = location == null ? 0 : location.x;
        int y = location == null ? 0 : location.y;
        popup.showAtLocation(root, Gravity.TOP | Gravity.START, x, Math.max(0, y - row.getMeasuredHeight() * 2));
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) popup.dismiss();
        popup = null;
    }
}
