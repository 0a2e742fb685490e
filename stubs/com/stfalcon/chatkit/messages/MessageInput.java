// Stand-in for the chat UI library's (chatkit fork) message input: a text field with attach, emoji, schedule and send/record buttons that hands text and attachments to its listeners.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.e.c_2;
import com.stfalcon.chatkit.utils.DateFormatter;
import com.vanniktech.emoji.GifLoader;
import com.vanniktech.emoji.model.Emoji;
import com.vanniktech.emoji.model.GifGridView;
import com.vanniktech.emoji.model.listener.EmojiRepository;
import com.vanniktech.emoji.ui.EnabledListener;
import com.vanniktech.emoji.ui.PopupListener;
import com.vanniktech.emoji.ui.TabListener;
import com.vanniktech.emoji.ui.TriggerListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.Consumer;

public class MessageInput extends LinearLayout {

    private final TextView scheduleLabel;
    private final HorizontalScrollView thumbnailStrip;
    private final LinearLayout thumbnails;
    private final LinearLayout attachPanel;
    private final TextView attachButton;
    private final TextView smileyButton;
    private final InputEditText input;
    private final TextView scheduleButton;
    private final TextView sendButton;
    private final ArrayList<c_2> attachments = new ArrayList<>();
    private v inputListener;
    private u attachmentsListener;
    private x selectionListener;
    private ImageLoader imageLoader;
    private MediaRecorder recorder;
    private String recording;
    private w recordListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scheduleLabel = new TextView(context);
        scheduleLabel.setVisibility(GONE);
        scheduleLabel.setOnClickListener(view -> {
            a((Date) null);
            if (inputListener != null) inputListener.e();
        });
        addView(scheduleLabel);
        thumbnails = new LinearLayout(context);
        thumbnailStrip = new HorizontalScrollView(context);
        thumbnailStrip.addView(thumbnails);
        thumbnailStrip.setVisibility(GONE);
        addView(thumbnailStrip);
        attachPanel = new LinearLayout(context);
        attachPanel.setVisibility(GONE);
        panelButton("Camera", u::h);
        panelButton("Gallery", u::i);
        panelButton("Video", u::f);
        panelButton("Location", u::b);
        panelButton("Contact", u::c);
        addView(attachPanel);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        attachButton = button(bar, "+");
        attachButton.setOnClickListener(view -> {
            if (inputListener != null && !inputListener.a()) return;
            boolean open = attachPanel.getVisibility() != VISIBLE;
            attachPanel.setVisibility(open ? VISIBLE : GONE);
            attachButton.setActivated(true);
            if (inputListener != null) inputListener.b();
            if (!open && attachmentsListener != null) attachmentsListener.d();
        });
        smileyButton = button(bar, "☺");
        smileyButton.setOnClickListener(view -> {
            if (smileyButton.isSelected() && attachmentsListener != null) attachmentsListener.e();
            smileyButton.setActivated(true);
            if (inputListener != null) inputListener.c();
            if (popupRoot != null) {
                if (emojiPopup != null && emojiPopup.isShowing()) emojiPopup.dismiss();
                else showEmojiPopup();
            }
        });
        input = new InputEditText(context);
        bar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        scheduleButton = button(bar, "⏱");
        scheduleButton.setOnClickListener(view -> {
            if (inputListener != null) inputListener.d();
        });
        sendButton = button(bar, "➤");
        sendButton.setOnClickListener(view -> send());
        sendButton.setOnLongClickListener(view -> {
            sendButton.setActivated(true);
            if (inputListener != null) inputListener.a(view);
            return true;
        });
        addView(bar);
    }

    private TextView button(LinearLayout bar, String label) {
        TextView button = new TextView(getContext());
        button.setText(label);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        bar.addView(button);
        return button;
    }

    private void panelButton(String label, Consumer<u> action) {
        TextView button = new TextView(getContext());
        button.setText(label);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, padding, padding, padding);
        button.setOnClickListener(view -> {
            if (attachmentsListener != null) action.accept(attachmentsListener);
        });
        attachPanel.addView(button);
    }

    /** Sends the text and attachments, or with neither starts and stops a voice recording. */
    private void send() {
        if (recorder != null) {
            stopRecording();
        } else if (input.getText().length() == 0 && attachments.isEmpty()) {
            // the host may have started the recording itself, with its own listener
            if (attachmentsListener != null && attachmentsListener.a() && recorder == null) a((w) null);
        } else if (inputListener != null && inputListener.a(input.getText())) {
            a();
        }
    }

    /** Records a voice message; the send button stops it and the file goes to listener, else becomes an attachment. */
    public void a(w listener) {
        recordListener = listener;
        recording = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(recording);
        try {
            recorder.prepare();
            recorder.start();
            sendButton.setText("■");
        } catch (IOException e) {
            c();
        }
    }

    private void stopRecording() {
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorded = false; // stopped before any sound was taken
        }
        c();
        if (!recorded) return;
        if (recordListener != null) recordListener.a(recording);
        else if (attachmentsListener != null) attachmentsListener.a(recording, "voice");
    }

    /** Releases the recorder. */
    public void c() {
        if (recorder != null) recorder.release();
        recorder = null;
        sendButton.setText("➤");
    }

    /** Adds an attachment, shown as a thumbnail; tapping the thumbnail removes it. */
    public void a(String content, String mimeType, String id) {
        c_2 part = new Part(content, id, mimeType);
        attachments.add(part);
        ImageView thumbnail = new ImageView(getContext());
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        thumbnails.addView(thumbnail, new LayoutParams(size, size));
        if (imageLoader != null) imageLoader.a(thumbnail, content, ImageLoader.a_2.ALL);
        thumbnail.setOnClickListener(view -> {
            attachments.remove(part);
            thumbnails.removeView(view);
            thumbnailStrip.setVisibility(attachments.isEmpty() ? GONE : VISIBLE);
            if (attachmentsListener != null) attachmentsListener.g();
        });
        thumbnailStrip.setVisibility(VISIBLE);
    }

    public ArrayList<c_2> getAttachments() {
        return attachments;
    }

    /** Clears the text and the attachments. */
    public void a() {
        input.setText("");
        attachments.clear();
        thumbnails.removeAllViews();
        thumbnailStrip.setVisibility(GONE);
    }

    /** Clears text, attachments and the scheduled date. */
    public void d() {
        a();
        a((Date) null);
    }

    /** Puts text in the field and, when send is true, sends it. */
    public void a(boolean send, String text) {
        input.setText(text);
        if (send) send();
    }

    public void a(String text) {
        input.append(text);
    }

    /** Replaces the text, with the cursor at its end. */
    public void b(String text) {
        input.setText(text);
        input.setSelection(input.length());
    }

    public void insertText(String text) {
        int start = Math.max(Math.min(input.getSelectionStart(), input.getSelectionEnd()), 0);
        int end = Math.max(Math.max(input.getSelectionStart(), input.getSelectionEnd()), 0);
        input.getText().replace(start, end, text);
    }

    /** Shows the date a message is scheduled for; null hides it. */
    public void a(Date date) {
        scheduleLabel.setText(date == null ? "" : "⏱ " + DateFormatter.format(date, "d MMM HH:mm"));
        scheduleLabel.setVisibility(date == null ? GONE : VISIBLE);
    }

    /** Text size, in pixels. */
    public void a(int size) {
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** Whether text can be typed and the buttons used. */
    public void b(boolean enabled) {
        input.setEnabled(enabled);
        attachButton.setEnabled(enabled);
        smileyButton.setEnabled(enabled);
        sendButton.setEnabled(enabled);
    }

    /** Whether the schedule button shows. */
    public void c(boolean shown) {
        scheduleButton.setVisibility(shown ? VISIBLE : GONE);
    }

    /** Lays the input out again, with the attach panel closed. */
    public void refreshLayout() {
        attachPanel.setVisibility(GONE);
        requestLayout();
    }

    public void e() {
        refreshLayout();
    }

    /** Ends the pressed look of the attach and emoji buttons after their action ran. */
    public void b() {
        attachButton.setActivated(false);
        smileyButton.setActivated(false);
    }

    /** The SIM chooser opened from the send button was closed. */
    public void h() {
        sendButton.setActivated(false);
    }

    /** Whether a swipe down may put the input away: no panel open and no recording. */
    public boolean f() {
        return attachPanel.getVisibility() != VISIBLE && recorder == null;
    }

    /** Whether a swipe up may bring the keyboard: the input is enabled and not recording. */
    public boolean g() {
        return input.isEnabled() && recorder == null;
    }

    /** Height of the emoji panel or the attach panel while one is open. */
    public int getPopupHeight() {
        if (emojiPopup != null && emojiPopup.isShowing()) return emojiPopup.getHeight();
        return attachPanel.getVisibility() == VISIBLE ? attachPanel.getHeight() : 0;
    }

    private View popupRoot;
    private int popupColor;
    private PopupListener popupListener;
    private TriggerListener popupDismissListener;
    private EnabledListener keyboardListener;
    private TabListener tabListener;
    private GifLoader gifLoader;
    private com.vanniktech.emoji.GifListener gifListener;
    private EmojiRepository gifRepository;
    private int popupHeight;
    private PopupWindow emojiPopup;

    /**
     * Sets up the emoji panel the smiley button opens over root, in the keyboard's place (height; a default
     * when not known yet): emoji to type, and tabs for stickers and GIFs. The listeners hear it shown
     * (popupListener, keyboardListener true) and gone (dismissListener, keyboardListener false), the tab picked,
     * and the GIF picked (gifListener).
     */
    public void a(View root, int color, PopupListener popupListener, TriggerListener dismissListener,
                  EnabledListener keyboardListener, TabListener tabListener, GifLoader gifLoader,
                  com.vanniktech.emoji.GifListener gifListener, EmojiRepository repository, int height) {
        popupRoot = root;
        popupColor = color;
        this.popupListener = popupListener;
        popupDismissListener = dismissListener;
        this.keyboardListener = keyboardListener;
        this.tabListener = tabListener;
        this.gifLoader = gifLoader;
        this.gifListener = gifListener;
        gifRepository = repository;
        popupHeight = height;
    }

    /** Sets the emoji panel up anew, closing it if open. */
    public void b(View root, int color, PopupListener popupListener, TriggerListener dismissListener,
                  EnabledListener keyboardListener, TabListener tabListener, GifLoader gifLoader,
                  com.vanniktech.emoji.GifListener gifListener, EmojiRepository repository, int height) {
        if (emojiPopup != null && emojiPopup.isShowing()) emojiPopup.dismiss();
        a(root, color, popupListener, dismissListener, keyboardListener, tabListener, gifLoader, gifListener, repository, height);
    }

    /** Adds a GIF picked in the grid as an attachment. */
    public void a(Emoji gif) {
        a(gif.getUrl(), "image/gif", "gif_" + System.currentTimeMillis());
    }

    private void showEmojiPopup() {
        final Context context = getContext();
        int height = popupHeight > 0 ? popupHeight : (int) (260 * getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(VERTICAL);
        panel.setBackgroundColor(popupColor);
        LinearLayout tabs = new LinearLayout(context);
        final FrameLayout body = new FrameLayout(context);
        final GridView emojiGrid = new GridView(context);
        emojiGrid.setNumColumns(GridView.AUTO_FIT);
        emojiGrid.setColumnWidth((int) (48 * getResources().getDisplayMetrics().density));
        emojiGrid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, getDefaultEmojis()));
        emojiGrid.setOnItemClickListener((parent, view, position, id) -> insertText((String) parent.getItemAtPosition(position)));
        body.addView(emojiGrid);
        for (final TabListener.TabType type : TabListener.TabType.values()) {
            TextView tab = button(tabs, type == TabListener.TabType.EMOJI ? "☺" : type == TabListener.TabType.STICKER ? "Stickers" : "GIF");
            tab.setOnClickListener(view -> {
                body.removeAllViews();
                if (type == TabListener.TabType.GIF) {
                    GifGridView gifs = new GifGridView(context);
                    gifs.setupGifs(null, gifLoader, gifRepository, gif -> {
                        if (gifListener != null) gifListener.onGifSelected(gif.getUrl(), null);
                    });
                    body.addView(gifs);
                    gifs.search("");
                } else {
                    body.addView(emojiGrid);
                }
                if (tabListener != null) tabListener.onTypeSelected(type);
            });
        }
        panel.addView(tabs);
        panel.addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        emojiPopup = new PopupWindow(panel, LayoutParams.MATCH_PARENT, height, false);
        emojiPopup.setOnDismissListener(() -> {
            if (popupDismissListener != null) popupDismissListener.onTrigger();
            if (keyboardListener != null) keyboardListener.onEnabledChanged(false);
        });
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
        emojiPopup.showAtLocation(popupRoot, Gravity.BOTTOM, 0, 0);
        if (keyboardListener != null) keyboardListener.onEnabledChanged(true);
        if (popupListener != null) {
            popupListener.onShownChanged(true);
            popupListener.onHeightChanged(height);
        }
    }

    public ArrayList<String> getDefaultEmojis() {
        return new ArrayList<>(Arrays.asList("😀", "😂", "😍", "😘", "😊", "😉", "😎", "😢", "😮", "😡",
                "👍", "👏", "🙏", "💪", "❤️", "🎉", "🔥", "😴", "🤔", "👋"));
    }

    public InputEditText getInputEditText() {
        return input;
    }

    public void setAttachmentsEnabled(boolean enabled) {
        attachButton.setEnabled(enabled);
        attachButton.setAlpha(enabled ? 1f : 0.4f);
        if (!enabled) attachPanel.setVisibility(GONE);
    }

    public void setSmileySelected(boolean selected) {
        smileyButton.setSelected(selected);
        smileyButton.setAlpha(selected ? 1f : 0.6f);
    }

    /** Colour of the buttons. */
    public void setInputColors(int color) {
        for (TextView button : new TextView[]{attachButton, smileyButton, scheduleButton, sendButton, scheduleLabel}) {
            button.setTextColor(color);
        }
    }

    /** Background of the input; the text takes a colour readable on it. */
    public void setThemeColor(int color) {
        setBackgroundColor(color);
        input.setTextColor(com.stfalcon.chatkit.commons.a_2.f(color) ? Color.BLACK : Color.WHITE);
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public void setInputListener(v listener) {
        inputListener = listener;
    }

    public void setAttachmentsListener(u listener) {
        attachmentsListener = listener;
    }

    public void setSelectionChangedListener(x listener) {
        selectionListener = listener;
    }

    /** The text field. */
    public class InputEditText extends AppCompatEditText {

        InputEditText(Context context) {
            super(context);
        }

        /** Whether focusing the field brings up the soft keyboard. */
        public void a(boolean showKeyboard) {
            setShowSoftInputOnFocus(showKeyboard);
        }

        @Override
        protected void onSelectionChanged(int start, int end) {
            super.onSelectionChanged(start, end);
            if (selectionListener != null) selectionListener.a(start, end);
        }
    }

    private static class Part implements c_2 {
        private final String content, id, mimeType;

        Part(String content, String id, String mimeType) {
            this.content = content;
            this.id = id;
            this.mimeType = mimeType;
        }

        public String getContent() {
            return content;
        }

        public String getContentId() {
            return id;
        }

        public String getMimeType() {
            return mimeType;
        }
    }

    /** Attachment actions: a() may a voice recording start; a(path, type) one is done; b() location, c() contact,
     *  f() video, h() camera, i() gallery were asked for; d() the panel closed; e() the emoji panel closed;
     *  g() the attachments changed. */
    public interface u {
        boolean a();

        void a(String path, String type);

        void b();

        void c();

        void d();

        void e();

        void f();

        void g();

        void h();

        void i();
    }

    /** Input actions: a(text) send, true when sent; a() whether attachments may be added; a(view) the send button
     *  was held (SIM choice); b() attach, c() emoji, d() schedule pressed; e() the schedule was cleared. */
    public interface v {
        boolean a(CharSequence text);

        boolean a();

        void a(View anchor);

        void b();

        void c();

        void d();

        void e();
    }

    /** A voice recording is done. */
    public interface w {
        void a(String path);
    }

    /** The text selection moved. */
    public interface x {
        void a(int start, int end);
    }
}
