// Stand-in for the chat UI library's (chatkit fork) message list adapter: keeps messages newest first under day headers, binds and selects them.
package com.stfalcon.chatkit.messages;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.group.chat.message.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.d_2;
import com.stfalcon.chatkit.commons.e.c_2;
import com.stfalcon.chatkit.commons.e.e_2;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.stfalcon.chatkit.utils.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MessagesListAdapter<MESSAGE extends com.stfalcon.chatkit.commons.e.b_2> extends RecyclerView.Adapter<d_2> {

    private static final int MESSAGE_ROW = 0, DAY_ROW = 1, ANSWERS_ROW = 2;
    private static final Object SELECTION = new Object();

    /** The rows shown, bottom first: fast answers (String[]), messages, and a day header (Date) above each day. */
    protected final List<Row> m = new ArrayList<>();
    private final List<MESSAGE> messages = new ArrayList<>();
    private final ArrayList<MESSAGE> selected = new ArrayList<>();
    private final String senderId;
    private final ImageLoader imageLoader;
    private final com.stfalcon.chatkit.commons.b_2 viewFactory;
    private String[] answers;
    private int shownCardPosition;
    private MessagesList.Style style = new MessagesList.Style();
    private l_2<MESSAGE> clickListener;
    private h_2<MESSAGE> avatarListener;
    private i_2<MESSAGE> contactListener;
    private j_2<MESSAGE> longClickListener;
    private p selectionListener;
    private View.OnClickListener answerListener;
    private View.OnClickListener rowListener;

    /** senderId: the user id of the phone's owner, whose messages show on the right. */
    public MessagesListAdapter(String senderId, ImageLoader imageLoader, com.stfalcon.chatkit.commons.b_2 viewFactory) {
        this.senderId = senderId;
        this.imageLoader = imageLoader;
        this.viewFactory = viewFactory;
    }

    public static class Row {
        public final Object a;

        Row(Object item) {
            a = item;
        }
    }

    /** Adds a message, or replaces the one with its id: at the bottom, or by date when sorted. */
    public void a(MESSAGE message, boolean scroll, boolean sorted) {
        put(message, sorted);
        rebuild(scroll);
    }

    public void a(List<MESSAGE> list, boolean scroll, boolean sorted) {
        for (MESSAGE message : list) put(message, sorted);
        rebuild(scroll);
    }

    private void put(MESSAGE message, boolean sorted) {
        int old = f(message.getId());
        if (old >= 0) messages.remove(old);
        int at = 0;
        while (sorted && at < messages.size() && messages.get(at).getCreatedAt().after(message.getCreatedAt())) at++;
        messages.add(old >= 0 && !sorted ? old : at, message);
    }

    private void rebuild(boolean scroll) {
        m.clear();
        if (answers != null) m.add(new Row(answers));
        for (int i = 0; i < messages.size(); i++) {
            Date day = messages.get(i).getCreatedAt();
            m.add(new Row(messages.get(i)));
            if (i == messages.size() - 1 || !DateFormatter.a(messages.get(i + 1).getCreatedAt(), day)) m.add(new Row(day));
        }
        notifyDataSetChanged();
        if (scroll && style.list != null) style.list.scrollToPosition(0);
    }

    /** Shows up to three quick replies at the bottom of the list; none given removes them. */
    public void a(String first, String second, String third) {
        answers = TextUtils.isEmpty(first) && TextUtils.isEmpty(second) && TextUtils.isEmpty(third)
                ? null : new String[]{first, second, third};
        rebuild(false);
    }

    /** Deletes the message with this id. */
    public void c(String id) {
        int index = f(id);
        if (index < 0) return;
        selected.remove(messages.remove(index));
        rebuild(false);
    }

    /** Row position of the message with this id, or -1. */
    public int d(String id) {
        for (int i = 0; i < m.size(); i++) {
            if (m.get(i).a instanceof com.stfalcon.chatkit.commons.e.b_2
                    && id.equals(((com.stfalcon.chatkit.commons.e.b_2) m.get(i).a).getId())) return i;
        }
        return -1;
    }

    /** How many messages are held besides the one with this id. */
    public int e(String id) {
        return messages.size() - (f(id) >= 0 ? 1 : 0);
    }

    /** Index among the messages (newest 0) of the one with this id, or -1. */
    public int f(String id) {
        for (int i = 0; i < messages.size(); i++) {
            if (id.equals(messages.get(i).getId())) return i;
        }
        return -1;
    }

    public void g() {
        messages.clear();
        selected.clear();
        answers = null;
        rebuild(false);
    }

    /** Position the magic card was last shown at. */
    public int i() {
        return shownCardPosition;
    }

    public void i(int position) {
        shownCardPosition = position;
    }

    /** Rows shown below the newest message. */
    public int j() {
        return answers != null ? 1 : 0;
    }

    public ArrayList<MESSAGE> k() {
        return selected;
    }

    /** Drops the selection quietly and redraws every row. */
    public void l() {
        selected.clear();
        notifyDataSetChanged();
    }

    /** Whether the selection can be edited: every selected message is a scheduled one. */
    public boolean m() {
        for (MESSAGE message : selected) {
            if (message.getStatus() != com.stfalcon.chatkit.commons.e.b_2.b_3.SCHEDULED) return false;
        }
        return !selected.isEmpty();
    }

    public void o() {
        selected.clear();
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.a(0, false);
    }

    /** The selection, when message is part of it; else an empty list. */
    public ArrayList<MESSAGE> b(MESSAGE message) {
        return selected.contains(message) ? new ArrayList<>(selected) : new ArrayList<>();
    }

    /** The text of the selected messages, one a line, oldest first when chronological. */
    public String b(g_2<MESSAGE> mapper, boolean chronological) {
        StringBuilder text = new StringBuilder();
        for (MESSAGE message : ordered(chronological)) {
            String line = mapper.a(message);
            if (!TextUtils.isEmpty(line)) text.append(text.length() > 0 ? "\n" : "").append(line);
        }
        return text.toString();
    }

    /** The media of the selected messages and their text as text/plain parts, oldest first when chronological. */
    public ArrayList<c_2> a(g_2<MESSAGE> mapper, boolean chronological) {
        ArrayList<c_2> parts = new ArrayList<>();
        for (MESSAGE message : ordered(chronological)) {
            if (message instanceof e_2 && !TextUtils.isEmpty(((e_2) message).getImageUrl())) {
                e_2 media = (e_2) message;
                parts.add(part(media.getImageUrl(), media.getContentId(), media.getMimeType()));
            }
            String text = mapper.a(message);
            if (!TextUtils.isEmpty(text)) parts.add(part(text, message.getId(), "text/plain"));
        }
        return parts;
    }

    /** Copies the text of the selected messages to the clipboard. */
    public void a(Context context, g_2<MESSAGE> mapper, boolean chronological) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("messages", b(mapper, chronological)));
    }

    private List<MESSAGE> ordered(boolean chronological) {
        List<MESSAGE> list = new ArrayList<>(selected);
        if (chronological) Collections.sort(list, (x, y) -> x.getCreatedAt().compareTo(y.getCreatedAt()));
        return list;
    }

    private static c_2 part(String content, String id, String mimeType) {
        return new c_2() {
            public String getContent() {
                return content;
            }

            public String getContentId() {
                return id;
            }

            public String getMimeType() {
                return mimeType;
            }
        };
    }

    public void a(l_2<MESSAGE> listener) {
        clickListener = listener;
    }

    public void a(h_2<MESSAGE> listener) {
        avatarListener = listener;
    }

    public void a(i_2<MESSAGE> listener) {
        contactListener = listener;
    }

    public void a(j_2<MESSAGE> listener) {
        longClickListener = listener;
    }

    public void a(p listener) {
        selectionListener = listener;
    }

    /** Taps on a quick reply; the view is its TextView. */
    public void a(View.OnClickListener listener) {
        answerListener = listener;
    }

    /** Taps on a message row outside its bubble. */
    public void b(View.OnClickListener listener) {
        rowListener = listener;
    }

    private void toggle(MESSAGE message) {
        if (!selected.remove(message)) selected.add(message);
        notifyItemChanged(d(message.getId()), SELECTION);
        if (selectionListener != null) selectionListener.a(selected.size(), false);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        if (recyclerView instanceof MessagesList) style = ((MessagesList) recyclerView).style;
    }

    @Override
    public int getItemCount() {
        return m.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = m.get(position).a;
        return item instanceof Date ? DAY_ROW : item instanceof String[] ? ANSWERS_ROW : MESSAGE_ROW;
    }

    @Override
    public d_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == DAY_ROW) return new DayHolder(new TextView(context));
        if (viewType == ANSWERS_ROW) return new AnswersHolder(new LinearLayout(context));
        return new MessageHolder(new RelativeLayout(context));
    }

    @Override
    public void onBindViewHolder(d_2 holder, int position) {
        holder.c(style);
        holder.b(m.get(position).a);
    }

    @Override
    public void onBindViewHolder(d_2 holder, int position, List<Object> payloads) {
        if (payloads.contains(SELECTION) && holder instanceof MessagesListAdapter.MessageHolder) {
            ((MessageHolder) holder).select();
        } else {
            onBindViewHolder(holder, position);
        }
    }

    private static int dp(View view, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.getResources().getDisplayMetrics());
    }

    private class DayHolder extends d_2 {

        DayHolder(TextView view) {
            super(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, dp(view, 8), 0, dp(view, 8));
        }

        @Override
        public void b(Object day) {
            ((TextView) itemView).setText(DateFormatter.format((Date) day, "EEE, d MMM yyyy"));
        }

        @Override
        public void c(Object style) {
            MessagesList.Style s = (MessagesList.Style) style;
            ((TextView) itemView).setTextColor(s.background == 0 || com.stfalcon.chatkit.commons.a_2.f(s.background)
                    ? Color.DKGRAY : Color.LTGRAY);
        }
    }

    private class AnswersHolder extends d_2 {

        AnswersHolder(LinearLayout view) {
            super(view);
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            view.setGravity(Gravity.END);
            for (int i = 0; i < 3; i++) {
                TextView answer = new TextView(view.getContext());
                answer.setPadding(dp(view, 12), dp(view, 6), dp(view, 12), dp(view, 6));
                answer.setOnClickListener(v -> {
                    if (answerListener != null) answerListener.onClick(v);
                });
                view.addView(answer);
            }
        }

        @Override
        public void b(Object item) {
            String[] texts = (String[]) item;
            for (int i = 0; i < 3; i++) {
                TextView answer = (TextView) ((ViewGroup) itemView).getChildAt(i);
                answer.setText(texts[i]);
                answer.setVisibility(TextUtils.isEmpty(texts[i]) ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void c(Object style) {
            int color = ((MessagesList.Style) style).primary;
            for (int i = 0; i < 3; i++) ((TextView) ((ViewGroup) itemView).getChildAt(i)).setTextColor(color);
        }
    }

    private class MessageHolder extends d_2 {

        private final ImageView avatar;
        private final LinearLayout bubble;
        private final RoundedImageView image;
        private final TextView text;
        private final FrameLayout extra;
        private final TextView time;
        private MessagesList.Style style;
        private MESSAGE message;

        MessageHolder(RelativeLayout row) {
            super(row);
            Context context = row.getContext();
            row.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            row.setPadding(dp(row, 8), dp(row, 2), dp(row, 8), dp(row, 2));
            avatar = new ImageView(context);
            avatar.setId(R.id.messageUserAvatar);
            RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(dp(row, 34), dp(row, 34));
            avatarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            row.addView(avatar, avatarParams);
            bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(dp(row, 10), dp(row, 6), dp(row, 10), dp(row, 6));
            row.addView(bubble, new RelativeLayout.LayoutParams(-2, -2));
            RelativeLayout imageFrame = new RelativeLayout(context);
            image = new RoundedImageView(context);
            image.setAdjustViewBounds(true);
            imageFrame.addView(image, new RelativeLayout.LayoutParams(dp(row, 220), -2));
            bubble.addView(imageFrame);
            text = new TextView(context);
            text.setId(R.id.messageText);
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setOnClickListener(v -> bubble.performClick());
            text.setOnLongClickListener(v -> bubble.performLongClick());
            bubble.addView(text);
            extra = new FrameLayout(context);
            bubble.addView(extra);
            time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            bubble.addView(time);

            row.setOnClickListener(v -> {
                if (rowListener != null) rowListener.onClick(v);
            });
            avatar.setOnClickListener(v -> {
                if (avatarListener != null) avatarListener.a(message);
            });
            bubble.setOnClickListener(v -> {
                if (!selected.isEmpty()) toggle(message);
                else if (clickListener != null) clickListener.a(message);
            });
            bubble.setOnLongClickListener(v -> {
                toggle(message);
                if (longClickListener != null) longClickListener.a(message);
                return true;
            });
            image.setOnClickListener(v -> {
                if (!selected.isEmpty()) toggle(message);
                else openMedia((e_2) message);
            });
        }

        private void openMedia(e_2 media) {
            String mimeType = String.valueOf(media.getMimeType());
            if (mimeType.contains("vcard")) {
                if (contactListener != null) contactListener.a(message);
            } else if (mimeType.startsWith("image") || mimeType.startsWith("video")) {
                imageLoader.a(part(media.getImageUrl(), media.getContentId(), mimeType));
            } else {
                imageLoader.a(new ImageLoader.b_2() {
                    public void a() {
                    }

                    public void b() {
                        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(media.getImageUrl()), mimeType)
                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        itemView.getContext().startActivity(Intent.createChooser(view, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }

                    public void h() {
                    }
                });
            }
        }

        @Override
        public void c(Object style) {
            this.style = (MessagesList.Style) style;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void b(Object item) {
            boolean sameMessage = message != null && message.getId() != null && message.getId().equals(((MESSAGE) item).getId());
            message = (MESSAGE) item;
            boolean outgoing = senderId.equals(message.getUser().getId());
            Context context = itemView.getContext();

            RelativeLayout.LayoutParams bubbleParams = (RelativeLayout.LayoutParams) bubble.getLayoutParams();
            bubbleParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            bubbleParams.removeRule(RelativeLayout.END_OF);
            bubbleParams.addRule(outgoing ? RelativeLayout.ALIGN_PARENT_END : RelativeLayout.END_OF, outgoing ? RelativeLayout.TRUE : avatar.getId());
            bubble.setLayoutParams(bubbleParams);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(dp(bubble, 16));
            int bubbleColor = outgoing ? style.sent : style.received;
            shape.setColor(bubbleColor);
            bubble.setBackground(shape);
            int textColor = com.stfalcon.chatkit.commons.a_2.f(bubbleColor) ? Color.BLACK : Color.WHITE;

            avatar.setVisibility(outgoing ? View.GONE : View.VISIBLE);
            if (!outgoing) {
                avatar.getLayoutParams().width = dp(avatar, 34);
                imageLoader.a(avatar, message.getUser().shouldShowAvatar() ? message.getUser().getAvatar() : null, ImageLoader.a_2.INCOMING);
            }

            e_2 full = message instanceof e_2 ? (e_2) message : null;
            String imageUrl = full != null ? full.getImageUrl() : null;
            image.setVisibility(TextUtils.isEmpty(imageUrl) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(imageUrl)) {
                imageLoader.a(image, imageUrl, outgoing ? ImageLoader.a_2.OUTGOING : ImageLoader.a_2.INCOMING);
            }

            CharSequence body = full != null ? full.getSpannableString(context) : message.getText();
            text.setText(body);
            text.setVisibility(TextUtils.isEmpty(body) ? View.GONE : View.VISIBLE);
            text.setTextColor(textColor);
            text.setLinkTextColor(textColor);
            if (outgoing ? style.sentTextSize > 0 : style.receivedTextSize > 0) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, outgoing ? style.sentTextSize : style.receivedTextSize);
            }

            String duration = full != null ? full.getDuration(context) : null;
            String stamp = (TextUtils.isEmpty(duration) ? "" : duration + "  ") + DateFormatter.format(message.getCreatedAt(), "HH:mm");
            time.setText(outgoing ? stamp + mark(message.getStatus()) : stamp);
            time.setTextColor(textColor);
            time.setVisibility(full != null && full.isDateHidden() ? View.GONE : View.VISIBLE);

            // The custom view is the tile that a message's link stands for.
            if (viewFactory != null && (full == null || full.isTileUrl())) {
                View view = extra.getChildCount() > 0 ? extra.getChildAt(0) : null;
                if (sameMessage && view != null) {
                    viewFactory.a(view, message, selected.contains(message));
                } else {
                    view = viewFactory.a(extra, message, selected.contains(message));
                    if (view.getParent() != extra) {
                        extra.removeAllViews();
                        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                        extra.addView(view);
                    }
                }
            } else {
                extra.removeAllViews();
            }
            select();
        }

        void select() {
            boolean on = selected.contains(message);
            itemView.setBackgroundColor(on ? (style.primary & 0x00FFFFFF) | 0x44000000 : Color.TRANSPARENT);
            if (viewFactory != null && extra.getChildCount() > 0) viewFactory.a(extra.getChildAt(0), on);
        }

        private String mark(com.stfalcon.chatkit.commons.e.b_2.b_3 status) {
            switch (status) {
                case IN_PROGRESS:
                    return "  …";
                case SENT:
                    return "  ✓";
                case DELIVERED:
                    return "  ✓✓";
                case READ:
                    return "  ✓✓ read";
                case FAILED:
                    return "  !";
                case SCHEDULED:
                    return "  ⏱";
                default:
                    return "";
            }
        }
    }

    public interface l_2<MESSAGE> {
        void a(MESSAGE message);
    }

    /** Tap on a message's avatar. */
    public interface h_2<MESSAGE> {
        void a(MESSAGE message);
    }

    /** Tap on a contact card (vCard) message. */
    public interface i_2<MESSAGE> {
        void a(MESSAGE message);
    }

    /** Long press on a message; the message is selected first. */
    public interface j_2<MESSAGE> {
        void a(MESSAGE message);
    }

    /** Turns a message into the text used for copying, sharing and forwarding. */
    public interface g_2<MESSAGE> {
        String a(MESSAGE message);
    }

    /** The selection changed to count messages; removeSelected when the selected messages are asked to be removed. */
    public interface p {
        void a(int count, boolean removeSelected);
    }
}
