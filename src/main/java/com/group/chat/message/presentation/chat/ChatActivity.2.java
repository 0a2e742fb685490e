package com.group.chat.message.presentation.chat;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.Sim;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.view.ChatBannerView;
import com.group.chat.message.view.ChatOverlayView;
import com.group.chat.message.view.ContactCompleteView;
import com.henninghall.date_picker.PickerView;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;
import com.vanniktech.emoji.model.e_2;

import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChatActivity extends BaseComposerActivity implements ChatView {

    private int firstVisiblePosition;
    EditText mEmojiSearchEditText;

    private boolean contactPickerOpen;
    private boolean composeMode;

    private boolean isInForeground;
    private float scrollOffset;
    private int loadOffset = 0;
    private int blurScrollOffset = 0;
    private boolean presenterRestored;
    private boolean backPressed;
    private int cursorPosition;


    private StickerSearchAdapter stickerAdapter;
    private EmojiSearchAdapter emojiAdapter;

    private ProgressDialog progressDialog2;

    ChatScreen presenter2;

    private BroadcastReceiver connectivityReceiver;
    private IntentFilter connectivityFilter;
    private boolean receiverRegistered;
    ContactCompleteView mContactCompleteView;


    private ChatPagerAdapter chatPagerAdapter;
    private me.everything.a.a.a.b_2 scrollTracker;
    private e_2 gifView;
    private Handler handler;
    RecyclerView mSearchRecyclerView;

    private PopupWindow contactPopup;
    View mNoNetworkShadow;
    RelativeLayout mNoNetworkLayout;
    BlurLayout mBlurView;
    BlurLayout mTopBlurView;

    private com.elconfidencial.bubbleshowcase.d_2 bubbleShowcase;

    private me.everything.a.a.a.b_2 cacheSource;

    private h.a.a0.b_2 disposables = new h.a.a0.b_2();

    /*
     * Attaches both blur layouts to the messages list that is currently shown.
     */
    private void setupBlurLayouts() {

        // Reports the blur layout as ready when there is no presenter or no layout manager;
        // otherwise only when the presenter gives offset 0 at the position the layout manager
        // returns. Page 0 is used while the presenter is on its first page, page 1 otherwise.
        BlurLayout.j_2 blurReadyListener = () -> {
            boolean ready;
            if (presenter2 != null) {
                RecyclerView.LayoutManager layoutManager =
                        getMessagesList(presenter2.isFirstPage() ? 0 : 1).getLayoutManager();
                if (layoutManager != null) {
                    ready = presenter2.getOffsetAt(layoutManager.f()) == 0;
                } else {
                    ready = true;
                }
            } else {
                ready = true;
            }

            return ready;
        };
        mBlurView.setOnLayoutCompleteListener(blurReadyListener);
        mTopBlurView.setOnLayoutCompleteListener(blurReadyListener);


        if (presenter2 != null) {
            MessagesList list = getMessagesList(presenter2.isFirstPage() ? 0 : 1);
            if (list != null) {
                if (list.getLayoutManager() != null) {
                    presenterRestored = false;
                } else {
                    presenterRestored = true;
                    MessageUtils.logException(new Throwable("Possible onMeasure issue reason"));
                    return;
                }
                mTopBlurView.e();
                mBlurView.e();
                // Posting defers the attach until the list's next message-loop turn. The one-pixel
                // nudge may throw; that is ignored so both blur views are still attached and made
                // opaque.
                list.post(() -> {
                    try {
                        list.scrollBy(0, -1);
                    } catch (Exception ignored) {
                    }
                    mTopBlurView.a((View) list);
                    mBlurView.a((View) list);
                    mTopBlurView.setAlpha(1.0f);
                    mBlurView.setAlpha(1.0f);
                });
            }
        }
    }

    /**
     * No-op when already collapsed. The shadow hides at once, then the height animates from its
     * current value to 0 over 250 ms and is written back on every frame.
     */
    private void hideNoNetworkLayout() {
        ViewGroup.LayoutParams params = mNoNetworkLayout.getLayoutParams();
        if (params.height == 0) {
            return;
        }
        mNoNetworkShadow.setVisibility(View.GONE);
        ValueAnimator animator = ValueAnimator.ofInt(params.height, 0);
        animator.addUpdateListener(animation -> {
            params.height = ((int) animation.getAnimatedValue());
            mNoNetworkLayout.setLayoutParams(params);
        });
        animator.setDuration(250);
        animator.start();
    }

    /**
     * The reference is cleared only after dismissing; a popup that is not showing stays
     * referenced.
     */
    private void dismissPopupWindow() {
        if (contactPopup != null && contactPopup.isShowing()) {
            contactPopup.dismiss();
            contactPopup = null;
        }
    }

    /**
     * Recreates the container if it was nulled, so callers always get a non-null one.
     */
    private h.a.a0.b_2 getDisposables() {
        if (disposables == null) {
            disposables = new h.a.a0.b_2();
        }
        return disposables;
    }

    /**
     * The input is reset first. toString() then keeps only plain text, and the draft is saved only
     * when a presenter exists.
     */
    private void saveDraft() {
        resetInputEditText();
        String text = mInput.getInputEditText().getText().toString();

        if (presenter2 != null) {
            presenter2.saveDraft(text);
        }
    }

    private BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("image_loaded")) {
                if (presenter2 != null) {
                    String url = intent.getStringExtra("image_loaded");
                    presenter2.onImageUpdated(url);
                }
                forceReloadBlur(false);

            } else if (intent.hasExtra("image_added")) {
                if (presenter2 != null) {
                    String url = intent.getStringExtra("image_added");
                    presenter2.onImageAdded(url);
                }
            } else if (intent.hasExtra("image_removed")) {
                if (presenter2 != null) {
                    String url = intent.getStringExtra("image_removed");
                    presenter2.onImageUpdated(url);
                }
            } else if (intent.hasExtra("height_changed")) {
                int change = intent.getIntExtra("height_changed", 0);
                onListScrolled(change);
            }
        }
    };

    /**
     * Any exception from cancel is swallowed and the dialog reference is kept.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.cancel();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Back is offered first to the presenter, and only while contact search is enabled and the
     * picker is open. Next it goes to the current page's adapter if k() is non-empty. Only then
     * does the activity finish through super.
     */
    private void handleBackPress() {
        boolean tookAction;
        if (contactSearchEnabled && contactPickerOpen && presenter2!=null) {
             tookAction =presenter2.consumeBackPress();
        }else{
            tookAction = false;
        }

        if (tookAction) {
            resetState();
            getMessagesList(presenter2.isFirstPage() ? 0 : 1).setVisibility(View.VISIBLE);
            mContactsList.setVisibility(View.GONE);
        } else if (getAdapterFor(presenter2.isFirstPage() ? 0 : 1) != null && getAdapterFor(
                presenter2.isFirstPage() ? 0 : 1).k().size() > 0) {
            getAdapterFor(presenter2.isFirstPage() ? 0 : 1).o();
        } else {
            backPressed = true;
            super.onBackPressed();
        }
    }

    /**
     * Acts only while the search panel suppresses input. Focus moves from the search field back to
     * the message input, and the search tab collapses to height 0.
     */
    private void hideEmojiSearch() {
        if (panelSuppressed) {
            onInputTouched();
            if (gifView != null) {
                gifView.a();
            }
            if (stickerAdapter != null) {
                stickerAdapter.clear();
            }
            if (emojiAdapter != null) {
                emojiAdapter.clear();
            }
            panelSuppressed = false;
            mEmojiSearchEditText.clearFocus();
            mInput.getInputEditText().requestFocus();
            animateViewHeight(mSearchTab, 0, false);
        }
    }

    private void resetInputEditText() {
        mInput.getInputEditText().a(true);
        EditText defaultEt = new EditText(this);
        // A fresh EditText supplies the default movement method.
        mInput.getInputEditText().setMovementMethod(defaultEt.getMovementMethod());
        // On API 21+ the soft keyboard is re-enabled on focus; older versions become focusable in
        // touch mode instead.
        if (Build.VERSION.SDK_INT >= 21) {
            mInput.getInputEditText().setShowSoftInputOnFocus(true);
        } else {
            mInput.getInputEditText().setFocusableInTouchMode(true);
        }
        restoreCursorPosition();
        if (clickableSpans != null) {
            for (ClickableSpan span : clickableSpans) {
                mInput.getInputEditText().getText().removeSpan(span);
            }
            // Clearing the list stops the same spans from being removed again on the next reset.
            clickableSpans.clear();
        }
    }

    private void showTypingIndicator() {
        if (presenter2 == null) {
            return;
        }
        // Only the page 0 adapter receives the typing indicator.
        forceReloadBlur(false);
        if (getAdapterFor(0) != null) {
            getAdapterFor(0).c("typing_indicator.gif");
        }
    }

    private BottomSheetDialog
            bottomSheetDialog;

    /**
     * The receiver and filter are built once and reused. ACTION_TIME_TICK fires every minute and
     * reaches only receivers registered in code like this one.
     */
    private void registerTimeReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // With no date picker sheet showing, the receiver unregisters itself.
                    if (bottomSheetDialog == null || !bottomSheetDialog
                            .isShowing()) {
                        unregisterNetworkReceiver();
                    } else {
                        try {
                            PickerView picker = (PickerView) bottomSheetDialog
                                    .findViewById(com.group.chat.message.R.id.date_time_picker);

                            Date pickerTime = picker.getDate();

                            // Now with seconds cleared and milliseconds kept. At 10:15:40 a picker
                            // showing 10:14 is moved to the current time, and one showing 10:16 is
                            // left alone.
                            Calendar comparisonCalendar = Calendar.getInstance();
                            comparisonCalendar.set(Calendar.SECOND, 0);
                            Date comparisonTime = comparisonCalendar.getTime();
                            if (pickerTime.compareTo(comparisonTime) < 0) {
                                picker.setDate(new Date());
                            }

                        } catch (Exception ignored) {

                        }
                    }
                }
            };
        }
        if (connectivityFilter == null) {
            connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(Intent.ACTION_TIME_CHANGED);
            connectivityFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            connectivityFilter.addAction(Intent.ACTION_TIME_TICK);
        }
        // receiverRegistered is set after every registration call, including repeated ones.
        registerReceiver(connectivityReceiver, connectivityFilter);
        receiverRegistered = true;
    }



    /**
     * Each step has its own try block so a failure in one does not skip the rest. The order is the
     * main list, then each ChatFragment's list, then the pager.
     */
    private void clearAdapters() {

        try {
            mChatView.setAdapter(null);
            for (int i = 0; i < chatPagerAdapter.getCount(); i++) {
                Fragment fragment = chatPagerAdapter.getFragment(i);
                if (fragment != null && fragment instanceof ChatFragment) {
                    ((ChatFragment) fragment).getMessagesList().setAdapter(null);
                }
            }

            mChatViewPager.setAdapter(null);

        } catch (Throwable e) {

        }

        try {
            if (cacheSource != null) {
                cacheSource.a();
            }
        } catch (Throwable t) {

        }
        try {
            if (scrollTracker != null) {
                scrollTracker.a();
            }
        } catch (Throwable t) {

        }
    }

    private ArrayList<ClickableSpan> clickableSpans = new ArrayList<>();
    boolean contactSearchEnabled = false;


    /**
     * Tracks the scroll velocity for the blur layouts and hides the keyboard
     * when the list is flung.
     */

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        boolean dragging;
        int accumulated;
        float velocity;
        long startTime;

        {
            accumulated = 0;
            velocity = 0.0f;
            startTime = 0;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Offsets are accumulated before the presenter check, so they keep counting even
            // without a presenter.
            loadOffset += dy;

            blurScrollOffset += dy;

            if (presenter2 == null) {
                return;
            }

            long previousTime = startTime;
            startTime = System.currentTimeMillis();
            // Milliseconds since the previous onScrolled. Velocity is in px/ms and only upward
            // scrolls (dy < 0) update it. For example, dy = -120 over 8 ms gives -15, which is
            // below -10 and counts as a fast upward scroll.
            float deltaT = startTime - previousTime;

            if (deltaT != 0 && dy < 0) {
                velocity = (float) dy / (float) deltaT;
            }

            if (deltaT != 0) {
                mBlurView
                        .setVelocity((float) dy / (float) deltaT);
                mTopBlurView
                        .setVelocity((float) dy / (float) deltaT);
            }
            boolean isFixedToBottom = (velocity < -10.0f);

            int[] loc = new int[2];
            mChatView.getLocationOnScreen(loc);

            // Screen bottom of the visible content: the list's top on screen plus its height, plus
            // the height of each of the input, emoji panel, bottom bar and search list that is
            // currently visible.
            int visibleListBottom = loc[1] +
                    mChatView.getHeight() +
                    (mInput.getVisibility() == View.VISIBLE ?
                            mInput.getHeight() : 0) +
                    (mEmojiLyt.getVisibility() == View.VISIBLE ?
                            mEmojiLyt.getHeight() : 0) +
                    (mBottomBar.getVisibility() == View.VISIBLE ?
                            mBottomBar.getHeight() : 0) +
                    (mSearchRecyclerView.getVisibility() == View.VISIBLE ?
                            mSearchRecyclerView.getHeight() : 0);

            if (visibleListBottom > 0) {
                // While dragging, the list also counts as fixed to the bottom once that bottom
                // plus 20 dp is still above scrollOffset.
                isFixedToBottom =
                        isFixedToBottom || ((visibleListBottom + MessageUtils
                                .dpToPx(
                                        ChatActivity.this,
                                        20) < scrollOffset) && dragging);
            }

            // The keyboard is hidden only when it is visible and some view holds focus. Zeroing
            // velocity keeps the same fling from triggering again.
            if (isFixedToBottom
                    && presenter2.isKeyboardVisible()
                    && getCurrentFocus() != null) {
                velocity = 0.0f;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            if (isFixedToBottom) {
                scrollOffset = 0.0f;
                restoreContentHeight();
            }

            presenter2.onScrollBy(dy);

            accumulated += dy;
            super.onScrolled(recyclerView, dx, dy);

            updateBottomShadow(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // The drag and idle flags and the blur velocity are updated before the presenter
            // check, so they stay correct without a presenter.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                isInForeground = true;
                dragging = true;
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollOffset = 0.0f;
                dragging = false;
                mBlurView.setVelocity(0.0f);
                mTopBlurView.setVelocity(0.0f);
            }

            if (presenter2 == null) {
                return;
            }


            if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
                WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePosition = linearLayoutManager.G();
            }
            if (recyclerView.getLayoutManager() instanceof ExtraSpaceLayoutManager) {
                ExtraSpaceLayoutManager linearLayoutManager = (ExtraSpaceLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePosition = linearLayoutManager.F();
            }
            // While settling with no pending scroll, the presenter gets a -1 nudge. Otherwise,
            // once accumulated reaches half the screen height (960 px on a 1920 px screen), the
            // presenter is told only if a drag is active, but the count resets either way.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING && presenter2.getPendingScroll() == 0) {
                presenter2.onScrollBy(-1);
            } else if (accumulated >= (MessageUtils.getScreenHeight(ChatActivity.this) / 2.0F)) {
                if (dragging) {
                    presenter2.onHalfScreenScrolled();
                }
                accumulated = 0;
            }

            // An empty list never keeps a partial scroll count.
            if(presenter2.getItemCount() == 0 ){
                accumulated = 0;
            }

            presenter2.onScrollStateChanged();

            // A new drag restarts the timing baseline, so the first deltaT is measured from the
            // drag start rather than from the last scroll.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                startTime = System.currentTimeMillis();
                velocity = 0.0f;
                mBlurView.setVelocity(velocity);
                mTopBlurView.setVelocity(velocity);
            }
        }
    };

    private ArrayList<MessageModel> mSelectedMessages = new ArrayList<>();

    private Runnable typingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Shows the indicator, then drops the handler reference.
            showTypingIndicator();
            handler = null;
        }
    };

    private MessageInput.v inputListener = new MessageInput.v() {
        @Override
        public boolean a(final CharSequence input) {
            // Returns false without acting when there is neither text nor an attachment.
            if (input.toString().isEmpty() && mInput.getAttachments().size() == 0) {
                return false;
            }

            if (composeMode) {
                mInput.getInputEditText().setFocusable(true);
                mInput.getInputEditText().setFocusableInTouchMode(true);
                mInput.getInputEditText().requestFocus();
            }

            // Sending happens only after the SEND action succeeds. Without recipients a toast is
            // shown 64 dp from the top and false is returned. Text alone is trimmed and sent, and
            // if the send is refused the enter-a-message toast is shown.
            boolean actionSuccess = performAction(BaseContract.View.ActionType.SEND);
            if (actionSuccess) {
                if (presenter2 != null) {
                    final int numAttachments;
                    if (!presenter2.hasRecipients()) {
                        try {
                            if (!ChatActivity.this.isFinishing()) {
                                final Toast toast = Toast.makeText(ChatActivity.this,
                                        com.group.chat.message.R.string.no_recipients_message,
                                        Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                                        0,
                                        (int) MessageUtils.dpToPx(ChatActivity.this, 64));
                                toast.show();
                            }
                        } catch (final Exception ignored) {
                        }
                        try{
                            boolean wasComposing = composeMode;
                        }catch (Exception ignored){}
                        return false;
                    } else if ((numAttachments = mInput.getAttachments().size()) == 0) {
                        boolean sent = presenter2.sendText(input.toString().trim());
                        if (!sent) {
                            MessageUtils.showToast(ChatActivity.this,
                                    com.group.chat.message.R.string.enter_a_message);
                        }
                        return sent;
                    } else {
                        // With attachments the result of the SEND action is returned, not a send
                        // result.
                        String messageText = input != null ? input.toString().trim() : "";
                        Log.i("MMS_TEXT_IN", messageText);
                        presenter2.sendWithAttachments(false,
                                messageText,
                                mInput.getAttachments().toArray(
                                        new com.stfalcon.chatkit.commons.e.c_2[numAttachments]));
                    }
                }
            }
            return actionSuccess;
        }

        @Override
        public void b() {
            if (!emojiPanel.isShowing()) {
                presenter2.showAttachments(true);
            }
            // Both panel toggles run resetAfterSend after a 300 ms delay.
            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetAfterSend();
                }
            }, 300);
        }

        @Override
        public void c() {
            if (presenter2 == null) {
                return;
            }
            if (composeMode) {
                mInput.getInputEditText().setFocusable(true);
                mInput.getInputEditText().setFocusableInTouchMode(true);
                mInput.getInputEditText().requestFocus();
            }
            presenter2.setEmojiVisible(!presenter2.isEmojiVisible());
            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetAfterSend();
                }
            }, 300);
        }

        @Override
        public void d() {
            showDateTimePicker();
        }

        @Override
        public void e() {
            presenter2.setScheduledDate(null);
        }

        // Shows the SIM chooser centred on the anchor and one anchor height above its top. An
        // anchor at (100, 1800) sized 80x60 gives (140, 1740). It is shown only when more than one
        // SIM is reported.
        @Override
        public void a(View anchor) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x = location[0] + anchor.getWidth() / 2;
            int y = location[1] - anchor.getHeight();
            Point whereToShow = new Point(x, y);
            Sim[] subscriptions = MessageUtils
                    .getSims(getApplicationContext());
            if (attachmentView != null && !isFinishing() && subscriptions != null
                    && subscriptions.length > 1) {
                try {
                    attachmentView.show(ChatActivity.this,
                            subscriptions,
                            whereToShow);
                } catch (Exception ignored) {

                }
            }
        }

        @Override
        public boolean a() {
            return !composeMode || (composeMode && mContactCompleteView.getObjects().size() > 0);
        }
    };


    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Only gaining focus is handled; the selection end is kept as cursorPosition.
            if (b) {
                if (presenter2 == null) {
                    return;
                }
                presenter2.onInputFocused();
                cursorPosition = mInput.getInputEditText().getSelectionEnd();
            }
        }
    };


    private int slideStartMargin = 0;

    private ChatOverlayView emojiPanel;
    private ChatBannerView attachmentView;
    RelativeLayout mBottomBar;

    RecyclerView mContactsList;

    ViewPager mChatViewPager;
    MessagesList mChatView;

}
