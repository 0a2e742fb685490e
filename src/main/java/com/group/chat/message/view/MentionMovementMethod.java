package com.group.chat.message.view;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method of the input while it shows mentions or links: a tap on one runs its span, a
 * tap anywhere else is handed to the release listener, which gives the field back to typing.
 */
public class MentionMovementMethod extends LinkMovementMethod {

    public interface ReleaseListener {
        void onRelease();
    }

    private static MentionMovementMethod instance;

    private ReleaseListener releaseListener;

    public static MentionMovementMethod getInstance() {
        if (instance == null) instance = new MentionMovementMethod();
        return instance;
    }

    public void setReleaseListener(ReleaseListener listener) {
        releaseListener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(widget, buffer, event);
        }
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = widget.getLayout().getLineForVertical(y);
        int offset = widget.getLayout().getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(offset, offset, ClickableSpan.class);
        if (spans.length > 0) {
            spans[0].onClick(widget);
        } else if (releaseListener != null) {
            releaseListener.onRelease();
        }
        return true;
    }
}
