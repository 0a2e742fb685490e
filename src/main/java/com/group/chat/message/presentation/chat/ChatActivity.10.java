package com.group.chat.message.presentation.chat;
import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.n_2;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.settings.SettingsManager;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.view.ChatOverlayView;
import com.group.chat.message.view.FixedRelativeLayout;
import com.group.chat.message.view.MentionMovementMethod;
import com.group.chat.message.view.ProviderWebView;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesList;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ChatActivity extends BaseComposerActivity implements  ChatView {

    FixedRelativeLayout mContentView;

    MessagesList mChatView;

    ViewPager mChatViewPager;

    private PopupWindow contactPopup;
    /**
     *
     * Presenters
     */
    ChatScreen presenter2;
    /**
     *
     * State of the activity
     */
    private boolean isFirstLoad = true;
    private boolean isInForeground;
    private float scrollOffset;
    private int cursorPosition;
    private ChatPagerAdapter chatPagerAdapter;

    private com.google.android.material.bottomsheet.a_2 bottomSheetDialog;

    private int firstVisiblePosition = -1;

    private h.a.g0.b_2<Boolean> connectionSubject = h.a.g0.b_2.k();
    private CustomMessageListAdapter messageAdapter;
    private CustomMessageListAdapter secondaryAdapter;

    private ArrayList<ClickableSpan> clickableSpans = new ArrayList<>();

    private boolean composeMode;

    private int pendingScrollIndex;

    private com.elconfidencial.bubbleshowcase.f_2 showcase;
    private com.elconfidencial.bubbleshowcase.d_2 showcaseSequence;
    private ArrayList<ProviderWebView> chatItems;

    private ArrayList<MessageModel> mSelectedMessages = new ArrayList<>();

    private ChatOverlayView emojiPanel;

    @Override
    public void scrollToBottomDelayed(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The presenter is read when the task runs and may be null by then, so the task
                // does nothing in that case.
                ChatScreen screen = presenter2;
                if (screen == null)
                    return;
                screen.scrollToBottom();
            }
        }, delay);
    }

    @Override
    public void addCustomView(n_2 data, String payload) {
        ProviderWebView webView = new ProviderWebView(this, providerHelper, new com.google.gson.f_2(), data, payload);
        chatItems.add(webView);

        if (data.a("provider").h().equals("custom_provider")) {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.MATCH_PARENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            // The view is pushed one screen height plus 500 px below the top and made fully
            // transparent, so the page can load without being seen. Only the "custom_provider"
            // view is attached to the layout at all.
            layoutParams.topMargin = (int) MessageUtils.getScreenHeight(this) + 500;
            webView.setLayoutParams(layoutParams);
            webView.setAlpha(0);
            mContentView.addView(webView);
        }

        webView.setOnDataParseListener(new ProviderWebView.DataParseListener() {
            @Override
            public void onDataReady(TileModel result, String providerName) {
                runOnUiThread(() -> {
                    ChatScreen screen = presenter2;
                    if (screen == null)
                        return;
                    screen.onTileParsed(result, payload);
                    // The view is dropped from chatItems only after the presenter has the tile, so
                    // each pending view stays referenced until its result arrives.
                    chatItems.remove(webView);
                });
            }

            @Override
            public void onPageLoaded() {
                runOnUiThread(() -> {
                    // Detaching once the page has loaded keeps the hidden view from staying in the
                    // layout. It stays in chatItems until its data is parsed.
                    if (webView != null && webView.getParent() != null && webView.getParent() instanceof ViewGroup) {
                        ViewGroup parent = (ViewGroup) webView.getParent();
                        parent.removeView(webView);
                    }
                });
            }
        });
    }

    @Override
    public void onMessageReceived(MessageModel message) {
        if (message != null) {

            // Messages held in mSelectedMessages are first moved from the main adapter to the
            // secondary one. Then the new message is routed: sent-to-group messages go to the main
            // list and all others to the secondary list.
            if (presenter2.isGroupThread() && presenter2.hasSecondaryList() && !composeMode) {
                if (mSelectedMessages.size() > 0) {
                    secondaryAdapter.g();
                    for (MessageModel m : mSelectedMessages) {
                        messageAdapter.c(m.getId());
                    }
                    secondaryAdapter.a(mSelectedMessages, false, true);
                    mSelectedMessages.clear();
                }
                if (message.isSentToGroup())
                    messageAdapter.a(message, true, false);
                else
                    secondaryAdapter.a(message, true, false);
            } else {
                // Without a usable secondary list, non-group messages go to the main list but are
                // remembered, without duplicates, so they can be moved once the secondary list
                // applies.
                if (!message.isSentToGroup() && !mSelectedMessages.contains(message)) {
                    mSelectedMessages.add(message);
                }
                messageAdapter.a(message, true, false);
            }

            // List index 0 is the group tab and 1 is the other tab. The work is posted so that it
            // runs after the list has taken in the new item.
            getMessagesList(!presenter2.isGroupTabSelected() ? 1 : 0).post(new Runnable() {
                @Override
                public void run() {
                    ChatScreen screen = presenter2;
                    if (screen == null)
                        return;
                    // If the list cannot scroll either way, its content fits on screen, so it
                    // stacks from the end to keep messages at the bottom.
                    boolean putOnBottom = getMessagesList(!presenter2.isGroupTabSelected() ? 1 : 0).canScrollVertically(1) ||
                            getMessagesList(!presenter2.isGroupTabSelected() ? 1 : 0).canScrollVertically(-1);
                    getMessagesList(!presenter2.isGroupTabSelected() ? 1 : 0).setStackFromEnd(!putOnBottom);

                    scrollToBottom();
                }
            });

            ensureInitialized();

            presenter2.onMessageAdded();
        }
    }

    private void sendMessageDelayed(MessageModel message, int position, int seconds) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatScreen screen = presenter2;
                if (screen == null)
                    return;
                // postDelayed reads the delay as milliseconds. A non-zero value also marks the
                // send as delayed for the presenter.
                screen.sendMessage(position, message, seconds != 0);
            }
        }, seconds);
    }

    class ServiceStateListener extends PhoneStateListener {

        @Override
        public void onServiceStateChanged(ServiceState state) {
            super.onServiceStateChanged(state);
            ChatScreen screen = presenter2;
            if (screen != null && screen.getThread() != null) {
                // Threads with id -200 are skipped. No service state is stored or emitted for
                // them.
                if (presenter2.getThread().getThreadId() == -200L)
                    return;
            }
            if (connectionSubject != null) {
                // The stored setting and the subject always get the same in-service value.
                SettingsManager.getInstance().setInService(state.getState() == ServiceState.STATE_IN_SERVICE);
                connectionSubject.onNext(state.getState() == ServiceState.STATE_IN_SERVICE);
            }
        }
    }

    @Override
    public void updateSuggestions(String mInputText, String mShortCodeText, String mContactName) {
        if (!emojiBlocked && presenter2 != null) {
            // Adapter index 0 is the group tab and 1 is the other tab.
            if (getAdapterFor(presenter2.isGroupTabSelected() ? 0 : 1) != null)
                getAdapterFor(presenter2.isGroupTabSelected() ? 0 : 1).a(mInputText, mShortCodeText, mContactName);
            // Scrolls only when the screen is not in the foreground and no first visible position
            // has been recorded (-1).
            if (!isInForeground && firstVisiblePosition == -1)
                scrollToBottom();
        }
    }

    @Override
    public void scrollToMention(int position, String mention) {
        getMessagesList(!presenter2.isGroupTabSelected() ? 1 : 0).b(mention);
        getMessagesList(!presenter2.isGroupTabSelected() ? 1 : 0).smoothScrollToPosition(position);
    }

    @Override
    public void highlightMentions(ArrayList<String[]> text) {
        Spannable spannableText = mInput.getInputEditText().getText();
        int i = 0;
        for (final String[] person : text) {
            String s = person[0];
            // Each search starts after the end of the previous match, so a repeated name maps to
            // successive places. For "hi Ann and Ann" with two "Ann" entries, the matches are at 3
            // (then i = 6) and at 11.
            final int start = spannableText.toString().indexOf(s, i);
            i = s.length() + start;
            if (start > -1 && s != null && person.length > 1) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Point location = MessageUtils.getSpanLocation(mInput.getInputEditText(), this);
                        // Element 0 is the matched text. At most elements 1 to 5 are passed on as
                        // contact data.
                        String[] contact = Arrays.copyOfRange(person, 1, person.length > 6 ? 6 : person.length);
                        if (emojiPanel != null)
                            emojiPanel.show(ChatActivity.this, start, start + s.length(), contact, location);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(ChatActivity.this, R.color.error_color));
                        ds.setUnderlineText(false); // set to false to remove underline
                    }
                };

                // Exclusive-exclusive bounds keep text typed right at either edge of the name
                // outside the span.
                spannableText.setSpan(clickableSpan, start, start + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                if (clickableSpans == null)
                    clickableSpans = new ArrayList<>();

                clickableSpans.add(clickableSpan);
            }
        }

        // While any mention span exists, the mention movement method handles taps and the soft
        // keyboard is held back. Releasing restores the default behaviour.
        mInput.getInputEditText().a(clickableSpans.size() == 0);

        if (clickableSpans.size() > 0) {
            EditText inputEditText = mInput.getInputEditText();
            MentionMovementMethod movementMethod = MentionMovementMethod.getInstance();
            movementMethod.setReleaseListener(new MentionMovementMethod.ReleaseListener() {
                @Override
                public void onRelease() {
                    mInput.getInputEditText().a(true);
                    EditText editText = new EditText(ChatActivity.this);
                    // A fresh EditText supplies the platform's default movement method for an
                    // editable field.
                    mInput.getInputEditText().setMovementMethod(editText.getMovementMethod());

                    // setShowSoftInputOnFocus needs API 21. Older versions toggle
                    // focusable-in-touch-mode instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mInput.getInputEditText().setShowSoftInputOnFocus(true);
                    } else {
                        mInput.getInputEditText().setFocusableInTouchMode(true);
                    }
                    // The cursor is put back where the last edit left it, since cursorPosition is
                    // recorded in onEditableChanged.
                    restoreCursorPosition();
                    mInput.getInputEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager) ChatActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
            inputEditText.setMovementMethod(movementMethod);
        } else {
            EditText editText = new EditText(ChatActivity.this);
            mInput.getInputEditText().setMovementMethod(editText.getMovementMethod());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mInput.getInputEditText().setShowSoftInputOnFocus(clickableSpans.size() == 0);
        } else {
            if (clickableSpans.size() > 0) {
                mInput.getInputEditText().clearFocus();
            }
            mInput.getInputEditText().setFocusableInTouchMode(clickableSpans.size() == 0);
        }
    }

    @Override
    protected void onInputShown() {

    }

    @Override
    protected void onEditableChanged(Editable s, boolean hasContent) {
        final String input = mInput.getInputEditText().getText().toString();
        if (presenter2 == null)
            return;
        if (hasContent)
            presenter2.onTextEntered(input);
        // onTextSettled gets the text as it was at this change, 100 ms later, even if more typing
        // happened since.
        mChatView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatScreen screen = presenter2;
                if (screen == null)
                    return;
                screen.onTextSettled(input);
            }
        }, 100);
        presenter2.updateDraft(input);
        presenter2.updateTypingState();

        if (presenter2.shouldSaveDraft()) {
            // The draft is saved here only while isFirstLoad is still set.
            if (isFirstLoad) {
                saveDraft();
            }
        }
        cursorPosition = mInput.getInputEditText().getSelectionEnd();
    }

    private void ensureInitialized() {
    }

    @Override
    public void showChatDialog(String message, boolean typing) {
        ChatDialogs.show(this, message, typing);
    }

    @Override
    public void showDatedMessage(final String mDate, final Date mDateObject) {
        // The input is cleared only when a concrete date is given. The dialog is shown either way.
        if (mDateObject != null)
            resetInput();
        ChatDialogs.showScheduled(this, mDate, mDateObject);
    }

    @Override
    public void requestStoragePermission(final ImageLoader.b_2 callback) {
        getPermissions().b(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).a(new h.a.t<Boolean>() {
            @Override
            public void onSubscribe(h.a.a0.c_2 d) {
            }

            @Override
            public void onNext(Boolean granted) {
                // Granted maps to b(), denied to a() and a failed request to h().
                if (granted) {
                    callback.b();
                } else {
                    callback.a();
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.h();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    @Override
    public void showError(Throwable e, boolean isDelete) {
        // Nothing is shown once the activity is finishing. Failures while showing the message are
        // swallowed.
        if (!isFinishing()) {
            try {
                if (isDelete) {
                    String err = e.getMessage();
                    MessageUtils.showMessage(this, String.format(getString(R.string.delete_error), err));
                } else {
                    MessageUtils.showMessageRes(this, R.string.thread_read_error);
                }
            } catch (Throwable thr) {
            }
        }
    }

    @Override
    public void onContactsFiltered(ArrayList<ContactModel> contacts) {
    }

    @Override
    public void showContactPopup(AnchorView anchorView, ArrayList<ContactModel> contacts) {
        // Any open popup is dismissed first, so at most one contact popup is on screen.
        if (contactPopup != null && contactPopup.isShowing())
            contactPopup.dismiss();

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.contact_list_popup, null);
        ListView list = view.findViewById(R.id.list_view);
        SearchAdapter adapter = new SearchAdapter(this, presenter2, imageRequests, contacts, true);
        list.setAdapter(adapter);
        contactPopup = new PopupWindow( view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        contactPopup.setFocusable(true);
        contactPopup.setOutsideTouchable(true);
        contactPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        // A background drawable, even an empty one, lets the popup close on an outside touch.
        contactPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        // Measuring with UNSPECIFIED gives the content its natural size before it is shown with
        // WRAP_CONTENT.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The popup is shown only when the anchor is an actual View.
        if (anchorView instanceof View) {
            contactPopup.showAsDropDown(((View) anchorView));
        }
    }

    @Override
    public void showTutorialBubble(String message, String title, String description, String imgUrl, int height) {
        // Without a showcase there is nothing to configure, so the call is a no-op.
        if (showcase == null) return;

        // Any running sequence is dismissed before the new bubble is built.
        if (showcaseSequence != null)
            showcaseSequence.a();

        SmartImageViewLayout iv = new SmartImageViewLayout(this);
        iv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        View relativeLayout = iv.findViewById(R.id.cardView);

        if (relativeLayout instanceof CardView) {
            ((CardView) relativeLayout).setRadius(MessageUtils.dpToPx(this, 12.0F));
        } else if (relativeLayout instanceof com.belmelin.bulent.smartimageview.carbon.RelativeLayout) {
            ((com.belmelin.bulent.smartimageview.carbon.RelativeLayout) relativeLayout).setCornerRadius(MessageUtils.dpToPx(this, 12.0F));
        }

        // The keyboard is hidden so it does not cover the bubble.
        MessageUtils.hideKeyboard(this);

        try {
            com.elconfidencial.bubbleshowcase.f_2 showcase = this.showcase;
            showcase.a(com.elconfidencial.bubbleshowcase.d_2.a_2.TOP);
            showcase.b(message);
            showcase.a(title);
            showcase.a(iv);
            showcase.a(-1);
            showcase.a(new com.elconfidencial.bubbleshowcase.g_2() {
                        @Override
                        public void b(com.elconfidencial.bubbleshowcase.d_2 showcaseSequence) {
                            // These two outcomes return the pager to the first page before closing
                            // the sequence.
                            if (mChatViewPager != null)
                                mChatViewPager.setCurrentItem(0);
                            showcaseSequence.a();
                        }

                        @Override
                        public void a(com.elconfidencial.bubbleshowcase.d_2 showcaseSequence) {
                            if (mChatViewPager != null)
                                mChatViewPager.setCurrentItem(0);
                            showcaseSequence.a();
                        }

                        @Override
                        public void c(com.elconfidencial.bubbleshowcase.d_2 showcaseSequence) {
                            showcaseSequence.a();
                        }

                        @Override
                        public void d(com.elconfidencial.bubbleshowcase.d_2 showcaseSequence) {
                            showcaseSequence.a();
                        }
                    });

            showcaseSequence = showcase.t();
        } catch (Exception e) {

        }

        iv.a(new int[]{height},
                new String[]{imgUrl},
                new String[]{description});
    }

    @Override
    public void runWhenReady(ReadyCallback callback) {
        if (presenter2 != null) {
            // The callback is posted to the current tab's list so it runs after pending layout.
            // Without a presenter it falls back to the main list.
            getMessagesList(!presenter2.isGroupTabSelected() ? 1 : 0).post(() -> callback.onReady());
        } else {
            mChatView.post(callback::onReady);
        }
    }

    @Override
    public void applyBubbleColors(int mBubbleSelfColor, int mBubbleOtherColor) {
        // A colour of 0 means unset and is replaced by the default bubble colour.
        if(mBubbleSelfColor == 0)
            mBubbleSelfColor = ContextCompat.getColor(this, R.color.bubbleGreen);
        if(mBubbleOtherColor == 0)
            mBubbleOtherColor = ContextCompat.getColor(this, R.color.bubbleGrey);

        if (mChatView != null)
            mChatView.a(getBubbleStyle(), mBubbleSelfColor, mBubbleOtherColor);

        if (chatPagerAdapter != null) {
            // Every ChatFragment page gets the same colours as the main list, so all tabs match.
            for (int i = 0; i < chatPagerAdapter.getPageCount(); i++) {
                Fragment fragment = chatPagerAdapter.getFragment(i);
                if (fragment != null && fragment instanceof ChatFragment) {
                    ChatFragment chatFragment = (ChatFragment) fragment;
                    MessagesList list = chatFragment.getMessagesList();
                    if (list != null)
                        list.a(getBubbleStyle(), mBubbleSelfColor, mBubbleOtherColor);
                }
            }
        }
    }

    @Override
    public void setInputDate(Date time) {
        mInput.a(time);
    }

    private void releaseResources() {
    }

    @Override
    public void onChatPaused() {

    }

    @Override
    public void onChatResumed() {

    }

    @Override
    public void onUnreadCountChanged(int count) {

    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onTypingStateChanged(boolean isTyping) {

    }

    enum DragTarget {
        NONE,
        DELETE,
        SHARE,
        SEND
    }
}
