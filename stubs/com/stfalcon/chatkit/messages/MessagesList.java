// Stand-in for the chat UI library's (chatkit fork) message list: a RecyclerView showing the adapter's rows newest at the bottom, in its colours and sizes.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.e.b_2;
import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;

public class MessagesList extends RecyclerView {

    final Style style = new Style();

    public MessagesList(Context context) {
        this(context, null);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
        style.list = this;
        setLayoutManager(new ExtraSpaceLayoutManager(context, VERTICAL, true));
    }

    /** Colours and text sizes the rows are drawn with; 0 keeps the default. */
    static class Style {
        MessagesList list;
        int background;
        int sent = 0xFF2E7D32;
        int received = 0xFFE0E0E0;
        int primary = 0xFF3F51B5;
        int sentTextSize;
        int receivedTextSize;
    }

    /** Shows adapter; reverse puts the first row at the bottom. */
    public void a(MessagesListAdapter adapter, boolean reverse, boolean stackFromEnd) {
        LinearLayoutManager layoutManager = new ExtraSpaceLayoutManager(getContext(), VERTICAL, reverse);
        layoutManager.setStackFromEnd(stackFromEnd);
        setLayoutManager(layoutManager);
        setAdapter(adapter);
    }

    public boolean getStackFromEnd() {
        return ((LinearLayoutManager) getLayoutManager()).getStackFromEnd();
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        ((LinearLayoutManager) getLayoutManager()).setStackFromEnd(stackFromEnd);
    }

    /** Background the list is seen on, and the sent and received bubble colours. */
    public void a(int background, int sent, int received) {
        style.background = background;
        if (sent != 0) style.sent = sent;
        if (received != 0) style.received = received;
        redraw();
    }

    /** Text size, in pixels, of received messages. */
    public void c(int size) {
        style.receivedTextSize = size;
        redraw();
    }

    /** Text size, in pixels, of sent messages. */
    public void d(int size) {
        style.sentTextSize = size;
        redraw();
    }

    /** Colour of quick replies and of the selection. */
    public void e(int color) {
        style.primary = color;
        redraw();
    }

    private void redraw() {
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    /** Redraws the row at position, telling its holder what changed. */
    public void a(int position, String change) {
        if (getAdapter() != null) getAdapter().notifyItemChanged(position, change);
    }

    /** Redraws the row of the message with this id. */
    public void c(String id) {
        int position = find(id);
        if (position >= 0) getAdapter().notifyItemChanged(position);
    }

    /** Scrolls to the message with this id or text, or to the newest row. */
    public void a(String key) {
        smoothScrollToPosition(Math.max(find(key), 0));
    }

    /** Scrolls to the message with this id or text and makes it blink. */
    public void b(String key) {
        int position = find(key);
        if (position < 0) return;
        scrollToPosition(position);
        post(() -> {
            ViewHolder holder = findViewHolderForAdapterPosition(position);
            if (holder != null) {
                holder.itemView.setAlpha(0.3f);
                holder.itemView.animate().alpha(1f).setDuration(600).start();
            }
        });
    }

    private int find(String key) {
        if (!(getAdapter() instanceof MessagesListAdapter) || key == null) return -1;
        MessagesListAdapter<?> adapter = (MessagesListAdapter<?>) getAdapter();
        for (int i = 0; i < adapter.m.size(); i++) {
            Object item = adapter.m.get(i).a;
            if (item instanceof b_2 && (key.equals(((b_2) item).getId())
                    || (((b_2) item).getText() != null && ((b_2) item).getText().contains(key)))) return i;
        }
        return -1;
    }

    /** Brings the row at position into view; returns how far the list must then move for it to sit in the middle. */
    public int b(int position) {
        View row = getLayoutManager().findViewByPosition(position);
        if (row != null) return (row.getTop() + row.getBottom()) / 2 - getHeight() / 2;
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        boolean above = (position > layoutManager.findLastVisibleItemPosition()) == layoutManager.getReverseLayout();
        scrollToPosition(position);
        return above ? -getHeight() / 2 : getHeight() / 2;
    }

    public void a(int offset) {
        smoothScrollBy(0, offset);
    }

    /** Whether the list can scroll more than minDp in direction (positive: down). */
    public boolean a(int direction, int minDp) {
        int left = direction > 0
                ? computeVerticalScrollRange() - computeVerticalScrollExtent() - computeVerticalScrollOffset()
                : computeVerticalScrollOffset();
        return left > minDp * getResources().getDisplayMetrics().density;
    }

    /** The input whose keyboard a drag on the list puts away. */
    public void setInput(MessageInput input) {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_DRAGGING) {
                    ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            }
        });
    }
}
