/*
 * Runs a compact chat window for one thread: on attach it grows the chat panel from a fixed start
 * height to a computed position, dims the backdrop, and then reveals the composer and keyboard. On
 * collapse it reverses this by shrinking the panel to composerHeight and handing ChatHeadService a
 * copy of the thread that holds only its latest messages. The injected presenter chatScreen drives
 * loading, sending, selection and drafts. It calls back through the ChatView methods here, which
 * feed two message adapters, the notifier and the emoji, GIF and sticker search tab. Flags such as
 * collapsing, leftByHome, shouldOpenMessenger, searchOpen and lastMessageIsMedia are shared across
 * the lifecycle callbacks, the animations and the gesture and drag listeners. Injection must run
 * before chatScreen is read in onCreate, and onDestroy nulls chatScreen so that delayed runnables
 * which check it do nothing.
 */
package com.group.chat.message.presentation.chat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.group.chat.message.R;
import com.group.chat.message.common.GestureTouchListener;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.di.component.ActivityComponent;
import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.entities.Sim;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.services.ChatHeadService;
import com.group.chat.message.usecase.sync.ConnectionHelper;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.presentation.messenger.NativeAdManager.ReadyCallback;
import com.group.chat.message.view.ChatBannerView;
import com.group.chat.message.view.ChatOverlayView;
import com.group.chat.message.view.MentionMovementMethod;
import com.group.chat.message.view.OverScrollBounceBehavior;
import com.group.chat.message.view.ProviderWebView;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.vanniktech.emoji.model.GifGridView;
import com.vanniktech.emoji.model.listener.EmojiListener;
import com.vanniktech.emoji.ui.EnabledListener;
import com.vanniktech.emoji.GifLoader;
import com.vanniktech.emoji.GifListener;
import com.vanniktech.emoji.DownloadListener;
import com.vanniktech.emoji.DisplayUtils;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Compact chat screen opened from the chat head. When it collapses it hands the thread back to
 * {@link ChatHeadService}.
 */
public class ChatHeadActivity extends BaseComposerActivity implements ChatView {
    /**
     * Built the first time the sticker tab is chosen and reused after that; each change of the
     * search text passes the query to its search method.
     */
    private StickerSearchAdapter stickerAdapter;
    /**
     * Built the first time the emoji tab is chosen, starting from mInput.getDefaultEmojis(); an
     * empty query puts that default list back instead of searching.
     */
    private EmojiSearchAdapter emojiAdapter;
    /**
     * Overlay opened when a highlighted mention span in the input is tapped; the emoji it reports
     * replaces the reported start..end range, and then the text is analyzed again.
     */
    private ChatOverlayView suggestionPopup;
    /**
     * Opened only when MessageUtils.getSims reports more than one SIM; a chosen SIM becomes the
     * default subscription, and the presenter is told through updateSim.
     */
    private ChatBannerView simSelectPopup;
    /**
     * Contact list popup anchored to the avatar view; a new one dismisses the previous one, and
     * dismissPopup clears the reference only when the popup was still showing.
     */
    private PopupWindow contactPopup;
    /**
     * Non-null while a typing indicator row is in the list; null tells showTypingIndicator to
     * insert a fresh row before it arms the 5 second timeout.
     */
    private Handler typingHandler;
    /**
     * showTypingIndicator scrolls to the bottom when this is 0 and otherwise restores
     * savedScrollState, so the list stays where the reader left it.
     */
    private int scrollMode;
    /**
     * Last known selection end in the composer, kept up to date by the selection, focus and edit
     * callbacks and used by restoreCursor to put the caret back after the input is reset.
     */
    private int savedCursorPosition;
    /**
     * applyTextSize resizes the message lists of the first two pages of this adapter when it is
     * non-null, in addition to mChatView.
     */
    private ChatPagerAdapter chatPagerAdapter;
    /**
     * Set when the list reports scroll state 1 (dragging); onChatResumed and updateSuggestions
     * skip their automatic scroll to the bottom while it is true, and onChatResumed clears it
     * afterwards.
     */
    private boolean userScrolled;
    /**
     * Target height of the collapsed panel in pixels: first taken from the intent's "height" extra
     * (default 123dp), then recomputed by updateContentHeight, capped at 150dp and passed back to
     * ChatHeadService.
     */
    private int composerHeight;
    /**
     * Set by expandChatLayout; when onStateChanged later reports the keyboard closed, this flag
     * makes it open MessengerActivity instead of collapsing.
     */
    private boolean shouldOpenMessenger;
    /**
     * True when the message at index 0 has a type other than 1; it hides the reply row, shows the
     * expand button, shrinks the notification padding and keeps fast replies out of the service
     * intent.
     */
    private boolean lastMessageIsMedia;
    /**
     * Set when a dialog or a dismissible fragment is shown; while set, the next scrollToBottom
     * only refocuses the input and clears the flag instead of scrolling.
     */
    private boolean fragmentDismissPending;
    /**
     * Set in onUserLeaveHint and cleared in onResume; onPause then skips the collapse animation
     * and hands the thread to the service directly, and startChatHeadService finishes instead of
     * starting the service when called from the animation.
     */
    private boolean leftByHome;
    /**
     * Set once a collapse with a loaded thread begins, so that taps, swipes, back presses and
     * onPause arriving during the 200 ms animation do not start a second collapse.
     */
    private boolean collapsing;
    /**
     * True while the emoji, GIF or sticker search tab is open; back presses close the emoji panel
     * instead of collapsing, and onStateChanged lays out the panel around the tab.
     */
    private boolean searchOpen;
    /**
     * Received through setThreadId and forwarded as the "isArchived" extra when the chat is
     * expanded into MessengerActivity.
     */
    private boolean isArchived;
    /**
     * All five action buttons share one click listener from onCreate, which switches on the
     * clicked view's id.
     */
    MaterialRippleLayout
            mActionClose,
            mActionCopy,
            mActionDelete,
            mActionForward,
            mActionShare;
    AppBarLayout mAppBar;
    ImageView mBackgroundImage;
    RelativeLayout mBottomBar, mChatLayout;
    MessagesList mChatView;
    RelativeLayout mContentView;
    ImageButton mEmojiBackButton;
    EditText mEmojiSearchEditText;
    ImageButton mExpandButton;
    TextView mFastAnswer1, mFastAnswer2, mFastAnswer3;
    HorizontalScrollView mFastAnswersView;
    RelativeLayout mGifGridViewParent;
    TextView mNoReplyText;
    Button mNotNowButton;
    RelativeLayout mNotificationComponent;
    LinearLayout mNotifierLayout;
    Button mReplyButton;
    RelativeLayout mReplyLyt;
    RecyclerView mSearchRecyclerView;
    View mShadow;
    LinearLayout mTileButtonsLayout;
    ImageButton mTileDeleteButton;
    RelativeLayout mTileDeleteLayout;
    ImageButton mTileSendButton;
    RelativeLayout mTileSendLayout;
    ImageButton mTileShareButton;
    RelativeLayout mTileShareLayout, mTileShareOverlay;
    Button mTurnOnButton;
    /**
     * Presenter injected by injectChatHeadActivity in onCreate; onDestroy sets it to null, and
     * most posted runnables check for null before touching views.
     */
    ChatScreen chatScreen;
    TextView noResultsText;
    private ActivityComponent injector;
    private View headerView;
    /**
     * Web views created by addCustomView; clearSuggestions empties the list and onDestroy drops
     * it.
     */
    ArrayList<ProviderWebView> customViews;
    private CustomMessageListAdapter messagesAdapter;
    private CustomMessageListAdapter pinnedAdapter;
    private Parcelable savedScrollState;
    /**
     * Progress dialog from showProgressDialog; showError(String) and onDestroy dismiss it when it
     * is showing.
     */
    private ProgressDialog progressDialog3;
    /**
     * The single tracked alert; every place that shows a new dialog first dismisses the one still
     * showing here, so at most one tracked alert is visible.
     */
    private AlertDialog currentDialog;
    /**
     * Set while a drag hovers over the share tile and cleared when it leaves.
     */
    private boolean draggingShare;
    private GifGridView gifView;
    /**
     * Whether mention analysis runs on edits; the emoji popup sets it to its shown state and the
     * input visibility listener sets it to the enabled state it reports.
     */
    private boolean suggestionsEnabled = true;
    /**
     * Three reply texts shared by the fast answer buttons, the collapse layout and the service
     * intent; the row is shown only when all three are non-empty.
     */
    private String[] fastAnswers = new String[3];
    /**
     * False while the chat is collapsed or animating in and true once showKeyboardAndInput runs;
     * shouldFocusInput and updateSuggestions read it.
     */
    private boolean inputShown = true;
    /**
     * Set once the suggestions have been pushed into the list, so showKeyboardAndInput does not
     * add them a second time.
     */
    private boolean fastAnswerShown = false;
    /**
     * Height of the content root measured after the first layout pass; while it is still 0 the
     * emoji popup listener leaves the content height alone.
     */
    private int contentHeight = 0;
    /**
     * Tab chosen last in the emoji panel; it decides which search backend handles text changes and
     * how the panel lays out around the search tab.
     */
    private com.vanniktech.emoji.ui.TabListener.TabType searchType = com.vanniktech.emoji.ui.TabListener.TabType.EMOJI;
    /**
     * Clickable spans added by highlightMentions; resetInputState removes each of them from the
     * text and clears the list so that stale spans do not stay in the input.
     */
    private ArrayList<ClickableSpan> linkSpans = new ArrayList<>();
    /**
     * Only the drag state matters here: a user-started drag marks userScrolled so that later
     * automatic scrolls do not pull the list away.
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            super.onScrollStateChanged(recyclerView, scrollState);
            // State 1 is RecyclerView.SCROLL_STATE_DRAGGING, which is reported only for
            // touch-driven scrolling and not for programmatic scrolls.
            if (scrollState == 1) userScrolled = true;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };
    /**
     * Messages in a group thread whose isSentToGroup is false, held here so that they can be moved
     * from messagesAdapter into pinnedAdapter once split view is in use.
     */
    private ArrayList<MessageModel> pendingMessages = new ArrayList<>();
    /**
     * Runs when no typing event has arrived for 5 seconds; it removes the indicator row and clears
     * typingHandler so that the next event inserts a new row.
     */
    private Runnable typingRunnable = new Runnable() {
        @Override
        public void run() {
            removeTypingIndicator();
            typingHandler = null;
        }
    };
    /**
     * Starting top margin for the arrow animation in the privacy dialog, computed from the
     * checkbox position once the dialog is shown.
     */
    private int titleOffset = 0;

    /**
     * Plays the 300 ms show_up animation on the composer; updateOptionsMenu(false) at the end
     * clears emojiBlocked so the input and the send tile come back, and onInputShown follows 500
     * ms later.
     */
    private void showInputAnimated(){
        mInput.setVisibility(View.VISIBLE);
        Animation showUp = AnimationUtils.loadAnimation(ChatHeadActivity.this, R.anim.show_up);
        showUp.setDuration(300);
        showUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been destroyed during the 500 ms delay, and
                        // onDestroy nulls chatScreen.
                        if (chatScreen != null) chatScreen.onInputShown();
                    }
                }, 500);
                updateOptionsMenu(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mInput.startAnimation(showUp);
    }

    private void setupSmileyButtons() {
        // A single method reference serves all six smiley buttons; smileyClicked tells them apart
        // by the clicked view.
        View.OnClickListener mClickListener = this::smileyClicked;

        mButton1.setOnClickListener(mClickListener);
        mButton2.setOnClickListener(mClickListener);
        mButton3.setOnClickListener(mClickListener);
        mButton4.setOnClickListener(mClickListener);
        mButton5.setOnClickListener(mClickListener);
        mButton6.setOnClickListener(mClickListener);
    }

    private void dismissPopup() {
        if (contactPopup != null && contactPopup.isShowing()) {
            // The reference is cleared only when the popup was still showing; a popup already
            // dismissed by an outside touch keeps its reference until the next showContactPopup
            // replaces it.
            contactPopup.dismiss();
            contactPopup = null;
        }
    }

    /**
     * Collapses the chat back to the compact head and hands the thread to the chat head service.
     */
    private void collapseChatHead() {
        // A collapse already under way is not restarted; the flag is set only when a thread is
        // loaded.
        if (!collapsing) {

            // Without a loaded thread nothing happens and collapsing stays false, so a later call
            // can still collapse once the thread arrives.
            if (chatScreen != null && chatScreen.thread != null) collapsing = true;
            else return;

            chatScreen.setCollapsed(true);

            ((RelativeLayout.LayoutParams) mEmojiLyt.getLayoutParams()).height = 0;
            // The emoji panel is zeroed first so that mChatLayout no longer sits above an open
            // panel when its height is frozen below.
            mEmojiLyt.requestLayout();

            // The current height is frozen into explicit pixels and the ABOVE rule is dropped, so
            // the animator can shrink from that real value instead of from a constraint-driven
            // size.
            int height = mChatLayout.getHeight();
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mChatLayout.getLayoutParams());
            params.height = height;
            params.bottomMargin = 0;
            params.removeRule(RelativeLayout.ABOVE);

            mChatLayout.requestLayout();

            // The keyboard is hidden only when it is open and a view holds focus, because the
            // window token comes from the focused view.
            if (chatScreen.isKeyboardOpen() && getCurrentFocus() != null) {
                InputMethodManager
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            // Resets the content root to MATCH_PARENT and switches search off, undoing any
            // shrinking done for the emoji popup.
            restoreContentHeight();
            refreshAdapter();

            // Clears selection mode so the action bar and bottom bar do not stay open on the
            // collapsed head.
            chatScreen.setSelectionState(false, false);
            chatScreen.refreshActions();
            mInput.setVisibility(View.GONE);


            // Recomputes the media flag from the newest message, at index 0; a type other than 1
            // counts as media. If the thread has no messages, the flag stays false and the reply
            // row keeps its last visibility.
            lastMessageIsMedia = false;
            if (chatScreen.thread != null &&
                    chatScreen.thread.getMessages() != null
                    && chatScreen.thread.getMessages().size() > 0) {
                MessageModel model = chatScreen.thread.getMessages().get(0);
                if (model != null && model.getType() != 1) {
                    lastMessageIsMedia = true;
                    mReplyLyt.setVisibility(View.INVISIBLE);
                    mExpandButton.setVisibility(View.VISIBLE);
                } else {
                    mReplyLyt.setVisibility(View.VISIBLE);
                    mExpandButton.setVisibility(View.INVISIBLE);
                }
            }
            // Top padding of the notification component: 16dp plus either 6dp for media or the
            // measured height of the fast answer row; for example at density 1 with a 40 px row it
            // is 16 + 40 = 56.
            int notifPadding = (int) (MessageUtils.dpToPx(this, 8) * 2)
                    + (lastMessageIsMedia ? (int) MessageUtils.dpToPx(this, 6) : mFastAnswersView.getHeight());

            ((RelativeLayout.LayoutParams) mNotificationComponent.getLayoutParams())
                    .topMargin = notifPadding;
            mNotificationComponent.requestLayout();
            mNotificationComponent.setAlpha(1);
            // Each flag is 1 when its reply slot is null or empty; any empty slot hides the whole
            // row.
            int fast1 = fastAnswers[0] == null || fastAnswers[0].isEmpty() ? 1 : 0;
            int fast2 = fastAnswers[1] == null || fastAnswers[1].isEmpty() ? 1 : 0;
            int fast3 = fastAnswers[2] == null || fastAnswers[2].isEmpty() ? 1 : 0;
            // The row stays hidden for media messages or when any reply is missing; otherwise the
            // thread decides through needFastAnswers.
            if (fastAnswers == null ||
                    fastAnswers.length != 3 ||
                    fast1 == 1 || fast2 == 1 || fast3 == 1 ||
                    lastMessageIsMedia
                    ) mFastAnswersView.setVisibility(View.GONE);
            else {
                mFastAnswersView.setVisibility(chatScreen.thread.needFastAnswers() ? View.VISIBLE : View.GONE);
            }
            // composerHeight is recomputed from the first list child before it is used as the
            // animation target below.
            updateContentHeight();

            final int finalHeight = height;
            final int finalNotifPadding = notifPadding;
            // The service gets a copy holding only the latest messages, not the full history. The
            // copy is taken now because the animation end runs later, and onDestroy may have
            // cleared chatScreen by then.
            ThreadModel modelCopy = null;
            if (chatScreen != null && chatScreen.thread != null) {
                modelCopy = chatScreen.thread.copy();
                modelCopy.getMessages().clear();
                modelCopy.getMessages().addAll(chatScreen.thread.getLatestMessages());
            }
            ThreadModel finalModelCopy = modelCopy;
            // Shrinks mChatLayout from its frozen height to composerHeight over 200 ms while the
            // backdrop fades and the notification component slides up.
            ValueAnimator _heightAnimator = ValueAnimator.ofInt(height, composerHeight);
            _heightAnimator.addUpdateListener(valueAnimator -> {
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                // ratio runs from 0 at the start to 1 at the end; for example from 800 to 150 px,
                // at 475 px the ratio is 0.5.
                float ratio = (Math.abs(intValue - finalHeight) * 1.0f / Math.abs(composerHeight - finalHeight));
                // The backdrop is black with alpha going from 94 down to 0, so at ratio 0.5 the
                // alpha is 47.
                int color = Color.argb((int) (94 - ratio * 94), Color.red(0xFF000000), Color.green(0xFF000000), Color.blue(0xFF000000));
                mContentView.setBackgroundColor(color);
                ViewGroup.LayoutParams layoutParams = mChatLayout.getLayoutParams();
                layoutParams.height = intValue;
                mChatLayout.requestLayout();

                RelativeLayout.LayoutParams notifParams = (RelativeLayout.LayoutParams)
                        mNotificationComponent.getLayoutParams();
                // The notification top margin shrinks from notifPadding to 0, so with 56 px
                // padding it is 28 at ratio 0.5.
                notifParams.topMargin = (int) (finalNotifPadding - finalNotifPadding * ratio);
                mNotificationComponent.requestLayout();

                RelativeLayout.LayoutParams noReplyLayoutParams = (RelativeLayout.LayoutParams) mFastAnswersView.getLayoutParams();
                // The fast answer row slides right as the panel shrinks, reaching a 20dp left
                // margin at the end.
                noReplyLayoutParams.leftMargin = (int) (ratio * MessageUtils.dpToPx(ChatHeadActivity.this, 20));
                mFastAnswersView.requestLayout();
            });
            _heightAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The copy taken before the animation is what reaches the service, even if
                    // chatScreen was cleared by onDestroy in the meantime; active=true marks a
                    // handoff that follows the collapse animation.
                    if (chatScreen != null) getChatView().smoothScrollToPosition(0);
                    startChatHeadService(finalModelCopy, true);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            _heightAnimator.setDuration(200);
            _heightAnimator.start();
        }
    }

    private void showKeyboardAndInput() {
        ((RelativeLayout.LayoutParams) mNotificationComponent.getLayoutParams()).topMargin = 0;
        mNotificationComponent.requestLayout();
        mNotificationComponent.setAlpha(0);
        inputShown = true;
        mInput.setVisibility(View.VISIBLE);
        // Stored suggestions are pushed into the list once, and only when the list already has
        // items and the first slot is filled.
        if (messagesAdapter.getItemCount() > 0 && !fastAnswerShown) {
            if (fastAnswers != null && fastAnswers.length == 3 && fastAnswers[0] != null)
                updateSuggestions(fastAnswers[0], fastAnswers[1], fastAnswers[2]);
        }

        //Show keyboard
        mInput.getInputEditText().setFocusableInTouchMode(true);
        // Focus is requested before showSoftInput because the input method shows only for a
        // focused view; SHOW_IMPLICIT lets the system decline when it judges the request was not
        // made by the user.
        mInput.getInputEditText().requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);

        mInput.getInputEditText().requestFocus();
        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected boolean shouldFocusInput() {
        return inputShown;
    }

    @Override
    protected void onVoiceRecordStart(){
        // Recorded voice notes go out through inputSubmitListener, which wraps the result as a
        // single attachment.
        requestAudioRecording(inputSubmitListener);
    }

    private void animateChatHeadIn() {
        // Starts in the collapsed state: notification visible, composer gone and inputShown false
        // until the grow animation reveals them.
        mNotificationComponent.setAlpha(1);
        mInput.setVisibility(View.GONE);
        inputShown = false;
        // Deferred by 50 ms because the following code reads mAppBar's height and mSearchTab's
        // top, which are 0 until the views have been laid out.
        mChatView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Tells EventBus subscribers, with a null payload, that the chat head is being
                // replaced by this screen.
                EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.QUIT_CHAT_HEAD));
                // Target height a: half the screen by default, or the search tab's top minus
                // offset b when the tab is laid out, or the space above the keyboard when its
                // height is known. For example, screen 2000, keyboard 800, navigation bar 100 and
                // b 300 give 800.
                int a = DisplayUtils.getScreenHeight(ChatHeadActivity.this) / 2;//start from center of screen
                int tOffset = (int) MessageUtils.dpToPx(ChatHeadActivity.this, 110);
                int b = tOffset + mAppBar.getHeight(); // Offset from top navigation bar
                if (mSearchTab.getTop() > 0) a = mSearchTab.getTop() - b; // Offset from search box top
                int offset = chatScreen != null ? chatScreen.getKeyboardHeight() : 0;
                if (offset > 0)
                    a = DisplayUtils.getScreenHeight(ChatHeadActivity.this) - offset -
                            DisplayUtils.getNavigationBarHeight(ChatHeadActivity.this) - b;

                final int startY = a;
                final int finalTopOffset = b;
                // Fixed start height of the grow animation; startY is the end value computed
                // above.
                final int initialValue = 369;
                ValueAnimator animator = ValueAnimator.ofInt(initialValue, startY);
                final int notifPadding = (int) (MessageUtils.dpToPx(ChatHeadActivity.this, 8) * 2)
                        + (lastMessageIsMedia
                        ? (int) MessageUtils.dpToPx(ChatHeadActivity.this, 6)
                        : mFastAnswersView.getHeight());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int intValue = (Integer) valueAnimator.getAnimatedValue();
                        // ratio runs from 0 to 1 over the travel from 369 to startY and is used
                        // only for the backdrop alpha.
                        float ratio = (Math.abs(intValue - initialValue) * 1.0f / Math.abs(startY - initialValue));
                        // The backdrop darkens from transparent to black at alpha 94, the reverse
                        // of the collapse fade.
                        int color = Color.argb((int) (ratio * 94), Color.red(0xFF000000), Color.green(0xFF000000), Color.blue(0xFF000000));
                        mContentView.setBackgroundColor(color);

                        ViewGroup.LayoutParams layoutParams = mChatLayout.getLayoutParams();
                        // Once the value passes the search tab's top minus the offset, the height
                        // is held at the emoji layout's top minus the offset so the panel does not
                        // grow over the tab.
                        if (mSearchTab.getTop() > 0 && intValue > mSearchTab.getTop() - finalTopOffset)
                            layoutParams.height = mEmojiLyt.getTop() - finalTopOffset;
                        else
                            layoutParams.height = intValue;
                        mChatLayout.requestLayout();

                        // ratio2 is the travel measured in units of notifPadding; the notification
                        // margin grows only during the first notifPadding pixels of travel, for
                        // example to 28 at 28 px of travel with 56 px padding.
                        float ratio2 = (Math.abs(intValue - initialValue) * 1.0f / Math.abs(notifPadding));
                        if (ratio2 < 1) {
                            RelativeLayout.LayoutParams notifParams = (RelativeLayout.LayoutParams)
                                    mNotificationComponent.getLayoutParams();
                            notifParams.topMargin = (int) (notifPadding * ratio2);
                            mNotificationComponent.requestLayout();
                        }

                        // Once that slide completes, the composer and keyboard are shown; the
                        // alpha check ensures this happens only once, because showKeyboardAndInput
                        // sets alpha to 0.
                        if (ratio2 >= 1 && mNotificationComponent.getAlpha() == 1) {
                            showKeyboardAndInput();
                        }
                    }
                });

                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // When the whole travel is shorter than notifPadding, ratio2 never reaches
                        // 1 during the updates, so the composer is revealed here at the end
                        // instead.
                        if (startY - initialValue < notifPadding) {
                            showKeyboardAndInput();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                animator.setDuration(200);
                animator.start();

            }
        }, 50);

    }

    /**
     * Returns the same view as mChatView; callers go through this accessor when they work with the
     * list.
     */
    private MessagesList getChatView() {
        return mChatView;
    }

    /**
     * Always returns messagesAdapter, so every getAdapter() call acts on the main list and never
     * on pinnedAdapter.
     */
    private com.stfalcon.chatkit.messages.c_2 getAdapter() {
        return messagesAdapter;
    }


    /**
     * Sharing is refused only when the k() list contains a MessageModel with an image URL and
     * holds more than one item; the loop stops at the first image message it finds.
     */
    private boolean canShareSelection() {
        boolean proceed = true;
        for (Object item : getAdapter().k()) {
            if (item instanceof MessageModel && ((MessageModel) item).getImageUrl() != null) {
                if (getAdapter().k().size() > 1) proceed = false;
                break;
            }
        }

        return proceed;
    }

    private void resetSearchFocus() {
        // Closing the search moves focus back to the composer and collapses the search tab to 0;
        // its end callback then restores the 110dp chat layout margin.
        if (searchOpen) {
            searchOpen = false;
            mEmojiSearchEditText.clearFocus();
            mInput.getInputEditText().requestFocus();
            animateSearchTabHeight(mSearchTab, 0, false);
        }
    }

    /**
     * Sets fragmentDismissPending when any fragment of the com.stfalcon.chatkit.dismissible.g_2
     * type is attached and returns the flag, which stays true until scrollToBottom clears it.
     */
    private boolean hasDismissibleFragment() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof com.stfalcon.chatkit.dismissible.g_2)
                fragmentDismissPending = true;
        }
        return fragmentDismissPending;
    }

    /**
     * The input is reset first so that old mention spans are gone before the presenter analyzes
     * the text and may call highlightMentions again.
     */
    private void analyzeInputText() {
        resetInputState();
        String text = mInput.getInputEditText().getText().toString();
        chatScreen.onTextSettled(text);
    }

    /**
     * Derives composerHeight from the measured height of the first list child plus fixed padding;
     * errors are caught so a layout in flux cannot break a collapse.
     */
    private void updateContentHeight() {
        try {
            if (mChatView.getLayoutManager() != null) {
                int childCount = mChatView.getLayoutManager().getChildCount();
                if (childCount > 0) {
                    View view = mChatView.getLayoutManager().getChildAt(0);
                    // A leading HorizontalScrollView child is skipped in favor of the next child;
                    // when it is the only child, composerHeight is left unchanged.
                    if (view instanceof HorizontalScrollView) {
                        if (childCount > 1) view = mChatView.getLayoutManager().getChildAt(1);
                        else return;
                    }
                    int h = view != null ? view.getMeasuredHeight() : 0;
                    // Example at density 1: a 60 px text message gives 60 + 46 + 16 = 122; a 120
                    // px child gives 182, which is then capped to 150. Media messages use 40dp
                    // instead of 46dp.
                    int padding = lastMessageIsMedia ? (int) MessageUtils.dpToPx(getApplicationContext(), 40) : (int) MessageUtils.dpToPx(getApplicationContext(), 46);
                    if (h > 0) composerHeight = h + padding + ((int) (MessageUtils.dpToPx(getApplicationContext(), 8) * 2));
                    int maxHeight = (int) MessageUtils.dpToPx(this, 150);
                    if (composerHeight > maxHeight) composerHeight = maxHeight;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearChatAdapter() {
        // Detaching the adapter in onDestroy lets the list drop its views; any failure is ignored
        // because the activity is going away.
        try {
            mChatView.setAdapter(null);
        } catch (Throwable e) {
        }
    }

    private void resetInputState() {
        // A throwaway EditText provides the default movement method, which replaces any
        // MentionMovementMethod left over from highlightMentions.
        mInput.getInputEditText().a(true);
        EditText edittext = new EditText(this);
        mInput.getInputEditText().setMovementMethod(edittext.getMovementMethod());
        // From API 21 the soft keyboard is re-enabled for focus; older versions only have touch
        // focusability to switch back on.
        if (Build.VERSION.SDK_INT >= 21) {
            mInput.getInputEditText().setShowSoftInputOnFocus(true);
        } else {
            mInput.getInputEditText().setFocusableInTouchMode(true);
        }
        // The caret position is restored after a post, once the text and movement method changes
        // above have been applied.
        restoreCursor();
        // Each mention span is removed from the text before the list is cleared, so the old
        // highlights and click handling are gone.
        if (linkSpans != null) {
            for (ClickableSpan span : linkSpans) {
                mInput.getInputEditText().getText().removeSpan(span);
            }
            linkSpans.clear();
        }
    }

    private void removeTypingIndicator() {
        // Removal is keyed by the "typing_indicator.gif" id under which showTypingIndicator
        // inserted the row.
        if (chatScreen == null) return;
        if (getAdapter() != null) getAdapter().c("typing_indicator.gif");
    }

    private void restoreCursor() {
        // Runs after pending UI work so that the text length is final: with 10 characters a saved
        // position of 5 restores 5, while 12 (or a position equal to the length) puts the caret at
        // the end.
        mInput.getInputEditText().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int length = mInput.getInputEditText().getText().toString().length();
                    if (savedCursorPosition > -1 && savedCursorPosition < length) {
                        mInput.getInputEditText().setSelection(savedCursorPosition);
                    } else {
                        mInput.getInputEditText().setSelection(mInput.getInputEditText().getText().toString().length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void applyThemeColor() {
        // mainColor falls back to colorPrimary when no primary color is set; the fast answer views
        // below still receive the raw getPrimaryColor value.
        int defaultColor = ContextCompat.getColor(this, R.color.colorPrimary);
        int mainColor = getPrimaryColor() != 0 ? getPrimaryColor() : defaultColor;

        // If background tinting throws, the button falls back to a plain background color; the
        // text then turns black on light colors and white on dark ones.
        try {
            ViewCompat.setBackgroundTintList(mReplyButton, ColorStateList.valueOf(mainColor));
        } catch (Exception e) {
            mReplyButton.setBackgroundColor(mainColor);
        }

        if (MessageUtils.isLightColor(mainColor)) mReplyButton.setTextColor(Color.BLACK);
        else mReplyButton.setTextColor(Color.WHITE);

        if (mChatView != null) mChatView.e(mainColor);

        if (mInput != null) mInput.setThemeColor(getThemeBackgroundColor());

        // Each fast answer view derives a darker, fully saturated text color and a translucent
        // fill from the primary color.
        styleFastAnswerView(mFastAnswer1, getPrimaryColor());
        styleFastAnswerView(mFastAnswer2, getPrimaryColor());
        styleFastAnswerView(mFastAnswer3, getPrimaryColor());
        applyBackgroundColor(mAppBar);
        applyBackgroundColor(mChatLayout);
        applyBackgroundColor(mChatView);
        if (mInput != null) mInput.setInputColors(getPrimaryColor());
        if (mChatView != null) mChatView.e(mainColor);
        // The app bar shadow is rebuilt from the theme background color, or the stock shadow
        // resource is used when that color is 0.
        applyThemeShadow(getThemeBackgroundColor());
    }

    @Override
    protected void onAttachmentAdded() {
        // Attachment changes go to the presenter through updateState.
        chatScreen.updateState();
    }

    protected void onComposerCleared() {
    }

    public void showDeleteDialog() {
        // The message count picks the singular or plural alert string; both strings receive the
        // count as a format argument.
        int count = getAdapter().k().size();
        String alertMessage = count == 1 ? getString(R.string.delete_single_message_alert, count) : getString(R.string.delete_messages_alert, count);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setTitle(R.string.delete_alert_title)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Deletion runs on the k() list, and every attached fragment of the
                        // com.stfalcon.chatkit.dismissible.g_2 type then has its o() called.
                        chatScreen.deleteMessages(getAdapter().k(), false);
                        List<Fragment> fragments = getSupportFragmentManager().getFragments();
                        for (Fragment fragment : fragments) {
                            if (fragment != null && fragment instanceof com.stfalcon.chatkit.dismissible.g_2)
                                ((com.stfalcon.chatkit.dismissible.g_2) fragment).o();
                        }
                    }
                })
                .setNegativeButton(R.string.no_button_title, null);

        // Any alert still showing is dismissed first; if show() throws, the exception is swallowed
        // and currentDialog keeps its old value.
        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
        try {
            currentDialog = builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Stretches the chat layout above the smiley bar; the messenger opens once the keyboard hides.
     */
    public void expandChatLayout() {
        // The panel fills the height above the smiley row with a 16dp gap; the flag set below then
        // opens the messenger once the keyboard closes.
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mChatLayout.getLayoutParams());
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.removeRule(RelativeLayout.ABOVE);
        params.addRule(RelativeLayout.ABOVE, R.id.smiley_lyt);
        params.bottomMargin = (int) MessageUtils.dpToPx(ChatHeadActivity.this, 16);
        mChatLayout.requestLayout();

        shouldOpenMessenger = true;

        // The keyboard is hidden only when it is open; onStateChanged acts on the flag when the
        // keyboard state changes.
        if (chatScreen.isKeyboardOpen()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // Resets the content root to MATCH_PARENT in case the emoji popup had shrunk it.
        restoreContentHeight();
    }

    /**
     * Collapses the chat head after the downward gesture.
     */
    public void onChatHeadTouchUp() {
        collapseChatHead();
    }

    public void fastAnswerClicked(View view) {
        // The tapped reply replaces the whole composer text, and the keyboard is requested so the
        // user can edit before sending.
        if (view instanceof TextView) {
            mInput.getInputEditText().setText("");
            mInput.getInputEditText().append(((TextView) view).getText().toString());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public void finish() {
        // RESULT_OK is set for any caller, and the keyboard is hidden while a focused view still
        // provides a window token.
        setResult(RESULT_OK);
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        //animate chat head into screen
        animateChatHeadIn();
    }

    /**
     * Back closes the emoji search when it is open, collapses the head when the keyboard is
     * suppressed by the emoji popup, and otherwise takes the default path.
     */
    @Override
    public void onBackPressed() {
        if (searchOpen) chatScreen.setEmojiVisible(false);
        else if (keyboardSuppressed) {
            chatScreen.setSearchActive(false);
            mContentView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mContentView.requestLayout();
            collapseChatHead();
        } else super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (chatScreen != null) chatScreen.setSearchActive(false);
        if (simSelectPopup != null && simSelectPopup.isShowing()) simSelectPopup.dismiss();
        mInput.e();
    }

    @Override
    protected void onCreate(final Bundle savedInstance) {
        // The thread id is read from the intent and stored before super.onCreate runs, so the
        // value is already set during the base class setup.
        Intent intent = this.getIntent();
        ThreadModel model = intent.getParcelableExtra("thread");
        if (model != null) conversationId = model.getThreadId();
        super.onCreate(savedInstance);
        // The layout must be inflated before ButterKnife.bind, which looks up the bound views in
        // it.
        setContentView(R.layout.activity_chat_head);
        ButterKnife.bind(this);
        // Instantiate composing component
        injector = ActivityComponent.ActivityComponentFactory.create(getAppComponent(), new ActivityHolder(this));
        injector.injectChatHeadActivity(this);

        applyThemeColor();
        setupSmileyButtons();

        // The content height is measured after the first layout pass; until then it stays 0 and
        // the emoji popup listener skips resizing.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = mContentView.getHeight();
            }
        });

        MessageUtils.setupWindow(this);

        // The popup reports a start and end in either order, so min and max give the replaced
        // range, and the caret is placed one position after start.
        suggestionPopup = new ChatOverlayView(mContentView, new EmojiSearchAdapter.EmojiSelectListener() {
            @Override
            public void onEmojiSelected(String emoji, int start, int end) {
                mInput.getInputEditText().getText().replace(Math.min(start, end), Math.max(start, end),
                        emoji, 0, emoji.length());
                mInput.getInputEditText().setSelection(start + 1);
                analyzeInputText();
            }
        });

        // A selected SIM becomes the default subscription; a null selection changes nothing.
        simSelectPopup = new ChatBannerView(mContentView, new SimSelectListener() {
            @Override
            public void onSimSelected(Sim selectedOption) {
                if (selectedOption != null) {
                    MessageUtils.setDefaultSubscription(getApplicationContext(), selectedOption.getSubscriptionId());
                    if (chatScreen != null) chatScreen.updateSim();
                }
            }

            @Override
            public void onDismiss() {
                mInput.h();
            }
        });

        // The service passes the collapsed height it used; without the extra, 123dp is assumed,
        // and it sizes the panel before the grow animation.
        composerHeight = intent.getIntExtra("height", (int) MessageUtils.dpToPx(this, 123));
        mChatLayout.getLayoutParams().height = composerHeight;
        // chatScreen is available here only because injectChatHeadActivity ran above, so injection
        // must stay before this line.
        int extraHeight = chatScreen.getKeyboardHeight();
        // Hands the input the content root, the theme color, the listeners declared at the end of
        // this class and the keyboard height read from the presenter.
        mInput.a(mContentView,
                getPrimaryColor(),
                emojiKeyboardListener,
                emojiDismissListener,
                inputVisibilityListener,
                searchTypeListener,
                imageLoader,
                gifSelectListener,
                recentsProvider,
                extraHeight);
        // The root is not focusable, so taps on it are handled by the click and gesture listeners
        // and do not take focus from the input.
        mContentView.setFocusableInTouchMode(false);
        mContentView.setFocusable(false);
        customViews = new ArrayList<>();
        setPresenter(chatScreen);
        setSupportActionBar(mToolbar);
        Gson gson = getAppComponent().gson();
        // Both adapters share the image loader, presenter and Gson; messagesAdapter backs
        // mChatView, and pinnedAdapter takes messages routed away from the group list.
        messagesAdapter = new CustomMessageListAdapter(this, imageRequests, chatScreen, gson);
        pinnedAdapter = new CustomMessageListAdapter(this, imageRequests, chatScreen, gson);
        mChatView.a(messagesAdapter, true, false);
        setupTextInput();
        mInput.setInputListener(inputListener);
        mInput.getInputEditText().setOnFocusChangeListener(focusListener);
        setupTouchListeners();
        // Emoji and sticker results scroll horizontally in the search tab.
        LinearLayoutManager llmGrid = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        mSearchRecyclerView.setLayoutManager(llmGrid);

        mEmojiBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow in the search tab hides the emoji panel through the presenter.
                chatScreen.setEmojiVisible(false);
            }
        });

        // When the search field loses focus, the tab collapses; if the emoji panel was open, not
        // suppressed by the keyboard and zeroed, it is restored to its full height.
        mEmojiSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    searchOpen = false;
                    animateSearchTabHeight(mSearchTab, 0, false);
                    if (emojiShown && !keyboardSuppressed && mEmojiLyt.getLayoutParams().height == 0) {
                        animateSearchTabHeight(mEmojiLyt, getResources().getDimensionPixelSize(R.dimen.emoji_panel_height), false);
                    }
                }
            }
        });

        mEmojiSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // GIF searches are debounced by 500 ms: typing "ca" then "cat" quickly runs only the
            // "cat" search, because the earlier check finds the text changed.
            @Override
            public void afterTextChanged(Editable editable) {
                String query = mEmojiSearchEditText.getText().toString();
                if (searchType == com.vanniktech.emoji.ui.TabListener.TabType.GIF) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (query != null && query.equals(mEmojiSearchEditText.getText().toString()) && gifView != null) {
                                gifView.scrollTo(0, 0);
                                gifView.search(query);
                            }
                        }
                    }, 500);
                } else if (searchType == com.vanniktech.emoji.ui.TabListener.TabType.EMOJI) {
                    // An empty emoji query restores the default emoji list instead of running an
                    // empty search, and the results return to the start.
                    if (emojiAdapter != null) {
                        if (query != null && !query.isEmpty()) emojiAdapter.search(query);
                        else emojiAdapter.setEmojis(mInput.getDefaultEmojis());
                        mSearchRecyclerView.scrollToPosition(0);
                    }
                } else if (searchType == com.vanniktech.emoji.ui.TabListener.TabType.STICKER) {
                    if (stickerAdapter != null) {
                        // Sticker searches run on every change, including an empty query.
                        stickerAdapter.search(query);
                    }
                    mSearchRecyclerView.scrollToPosition(0);
                }
            }
        });

        // Without a thread in the intent, the presenter is never attached or loaded and none of
        // the listeners below are installed.
        if (model == null) {
            return;
        } else {
            // Same newest-message media check as in collapseChatHead, here made against the thread
            // from the intent.
            if (model != null &&
                    model.getMessages() != null
                            && model.getMessages().size() > 0) {
                MessageModel modelMsg = model.getMessages().get(0);
                if (modelMsg != null && modelMsg.getType() != 1) {
                    lastMessageIsMedia = true;
                    mReplyLyt.setVisibility(View.INVISIBLE);
                    mExpandButton.setVisibility(View.VISIBLE);
                } else {
                    lastMessageIsMedia = false;
                    mReplyLyt.setVisibility(View.VISIBLE);
                    mExpandButton.setVisibility(View.INVISIBLE);
                }
            } else lastMessageIsMedia = false;
            // Fast replies are taken only when exactly three non-empty strings arrive; otherwise
            // the row stays hidden and fastAnswers keeps its nulls.
            String[] fastReplies = intent.getStringArrayExtra("fast_replies");
            mFastAnswersView.setVisibility(View.GONE);
            if (fastReplies != null && fastReplies.length == 3) {
                if (!TextUtils.isEmpty(fastReplies[0]) && !TextUtils.isEmpty(fastReplies[1]) &&
                        !TextUtils.isEmpty(fastReplies[2])) {
                    fastAnswers[0] = fastReplies[0];
                    fastAnswers[1] = fastReplies[1];
                    fastAnswers[2] = fastReplies[2];
                    mFastAnswersView.setVisibility(View.VISIBLE);
                    mFastAnswer1.setText(fastReplies[0]);
                    mFastAnswer2.setText(fastReplies[1]);
                    mFastAnswer3.setText(fastReplies[2]);
                }
            }

            // The presenter is attached with the main adapter before loadThread, so the messages
            // it loads have a view to go to.
            chatScreen.attach(this, messagesAdapter, null);

            // The thread id is also stored in the static MessagesDataSource.sThreadId.
            conversationId = model.getThreadId();
            MessagesDataSource.sThreadId = conversationId;

            chatScreen.loadThread(model, null, false, true);


            // The "keyboard" extra is removed from the intent, so a later read of it finds
            // nothing.
            intent.removeExtra("keyboard");

            mChatView.addOnScrollListener(scrollListener);

            // Message taps on either list go to the presenter as onMessageClick.
            messagesAdapter.a(new com.stfalcon.chatkit.messages.c_2.l_2<MessageModel>() {
                @Override
                public void a(MessageModel item) {
                    chatScreen.onMessageClick(item);
                }
            });

            pinnedAdapter.a(new com.stfalcon.chatkit.messages.c_2.l_2<MessageModel>() {
                @Override
                public void a(MessageModel item) {
                    chatScreen.onMessageClick(item);
                }
            });

            // Suggestion chips shown inside either list reuse fastAnswerClicked, so they behave
            // like the fast answer row.
            View.OnClickListener fastAnswerClickListener = view -> fastAnswerClicked(view);

            messagesAdapter.a(fastAnswerClickListener);

            pinnedAdapter.a(fastAnswerClickListener);


            // Avatar taps on the main list pass the sender's number to the presenter.
            messagesAdapter.a(new com.stfalcon.chatkit.messages.c_2.h_2<MessageModel>() {
                @Override
                public void a(MessageModel model) {
                    chatScreen.onAvatarClick(model.getSenderNumber());
                }
            });


            messagesAdapter.a((com.stfalcon.chatkit.messages.c_2.i_2<com.stfalcon.chatkit.commons.e.b_2>) message -> {
                // Only messages of the com.stfalcon.chatkit.commons.e.e_2 type get the
                // save-contact dialog; any other type is ignored here.
                if (message instanceof com.stfalcon.chatkit.commons.e.e_2) {

                    if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();

                    final com.stfalcon.chatkit.commons.e.e_2 contactMessage = (com.stfalcon.chatkit.commons.e.e_2) message;

                    try {
                        currentDialog = new AlertDialog.Builder(ChatHeadActivity.this, R.style.AppTheme_Dialog)
                                .setTitle(R.string.save_contact_title)
                                .setMessage(R.string.save_contact_message)

                                .setPositiveButton(R.string.yes_button, (dialogInterface, i) -> {
                                    // The vCard is opened from the message's image URL through the
                                    // content resolver; try-with-resources closes the stream, and
                                    // parse, I/O and provider errors are printed.
                                    try (InputStream vCardStream = getContentResolver().openInputStream(Uri.parse(contactMessage.getImageUrl()))) {
                                        List<VCard> vCards = Ezvcard.parse(vCardStream).all();
                                        com.stfalcon.chatkit.utils.b_2 ezContactAdder = new com.stfalcon.chatkit.utils.b_2(ChatHeadActivity.this, null, null);
                                        // Every card in the file is passed to the
                                        // com.stfalcon.chatkit.utils.b_2 instance, with a toast
                                        // after each one, so a file with two cards shows two
                                        // toasts.
                                        for (VCard vCard : vCards) {
                                            ezContactAdder.a(vCard);
                                            MessageUtils.showToast(ChatHeadActivity.this, R.string.contact_saved_toast);
                                        }

                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    } catch (OperationApplicationException e) {
                                        e.printStackTrace();
                                    }

                                })
                                .setNegativeButton(R.string.no_button, null)
                                .show();
                    } catch (Exception e) {
                    }
                }
            });

            View.OnClickListener actionItemListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.close_image_view: {
                            getAdapter().o();
                            break;
                        }
                        case R.id.delete_image_view: {
                            // Deleting requires the default SMS app role; the dialog appears only
                            // when requestDefaultSmsApp allows it.
                            if (requestDefaultSmsApp(BaseContract.View.ActionType.DELETE)) showDeleteDialog();
                            break;
                        }
                        case R.id.forward_image_view: {
                            if (chatScreen == null) break;
                            // Text and attachments both come from formatters that pass each object
                            // through chatScreen.formatMessage; the adapter's o() runs before the
                            // presenter forwards the result.
                            String text = getAdapter().b(new com.stfalcon.chatkit.messages.c_2.g_2() {
                                @Override
                                public String a(Object object) {
                                    return chatScreen.formatMessage((MessageModel) object);
                                }
                            }, true);

                            ArrayList attachments = getAdapter().a(new com.stfalcon.chatkit.messages.c_2.g_2() {
                                @Override
                                public String a(Object object) {
                                    return chatScreen.formatMessage((MessageModel) object);
                                }
                            }, false);

                            getAdapter().o();
                            chatScreen.forwardMessages(text, attachments);
                            break;
                        }
                        case R.id.copy_image_view: {
                            if (chatScreen == null) break;
                            getAdapter().a(ChatHeadActivity.this, new com.stfalcon.chatkit.messages.c_2.g_2() {
                                @Override
                                public String a(Object object) {
                                    return chatScreen.formatMessage((MessageModel) object);
                                }
                            }, true);

                            MessageUtils.showToast(ChatHeadActivity.this, R.string.text_copied);
                            break;
                        }
                        case R.id.share_image_view: {
                            // Unlike the other cases, this returns from the listener when the
                            // presenter is gone.
                            if (chatScreen == null) return;
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            com.stfalcon.chatkit.messages.c_2.g_2 stringHandler = new com.stfalcon.chatkit.messages.c_2.g_2() {
                                @Override
                                public String a(Object object) {
                                    return chatScreen.formatMessage((MessageModel) object);
                                }
                            };
                            String text = getAdapter().b(stringHandler, true);
                            ArrayList<com.stfalcon.chatkit.commons.e.c_2> attachments =
                                    (ArrayList<com.stfalcon.chatkit.commons.e.c_2>) getAdapter().a(stringHandler, true);
                            // The intent's type is set from each attachment in turn, so the last
                            // one wins; plain text goes into EXTRA_TEXT and anything else into
                            // EXTRA_STREAM.
                            for (com.stfalcon.chatkit.commons.e.c_2 attachment : attachments) {
                                shareIntent.setType(attachment.getMimeType());
                                if (!attachment.getMimeType().equals("text/plain")) {
                                    String path = MessageUtils.removeQueryParameter(attachment.getContent(), "ts");
                                    if (path == null) return;
                                    Uri hosted;

                                    if (path.startsWith("content"))
                                        hosted = Uri.parse(path);
                                    else {
                                        path = path.replace("file://", "");
                                        File imageFileToShare = new File(path);
                                        // A missing file aborts the whole share, with no chooser
                                        // shown.
                                        if (!imageFileToShare.exists()) return;
                                        hosted = FileProvider.getUriForFile(ChatHeadActivity.this, getPackageName() + ".file-provider", imageFileToShare);
                                    }

                                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, hosted);
                                } else
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            }
                            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
                            getAdapter().o();
                            break;
                        }
                    }
                }
            };

            mActionClose.setOnClickListener(actionItemListener);
            mActionDelete.setOnClickListener(actionItemListener);
            mActionCopy.setOnClickListener(actionItemListener);
            mActionShare.setOnClickListener(actionItemListener);
            mActionForward.setOnClickListener(actionItemListener);

            // Selection changes on the main list: any selection opens the 44dp action bar, share
            // appears only for shareable selections, and copy appears only when the formatted text
            // is non-empty. A count of 0 closes the bar.
            messagesAdapter.a(new com.stfalcon.chatkit.messages.c_2.p() {
                @Override
                public void a(int selectionCount, boolean removeSelected) {
                    if (selectionCount > 0) {
                        mActionShare.setVisibility(canShareSelection() ? View.VISIBLE : View.GONE);
                        String text = messagesAdapter.b(new com.stfalcon.chatkit.messages.c_2.g_2() {
                            @Override
                            public String a(Object object) {
                                return chatScreen.formatMessage((MessageModel) object);
                            }
                        }, false);
                        mActionCopy.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
                        animateSearchTabHeight(mBottomBar, (int) MessageUtils.dpToPx(ChatHeadActivity.this, 44), false);
                        // A removal of several selected items closes dialogs and dismissible
                        // fragments, shows a toast, and passes the id of the last k() item to the
                        // list's c().
                        if (removeSelected && selectionCount > 1) {
                            if (currentDialog != null && currentDialog.isShowing())
                                currentDialog.dismiss();

                            List<Fragment> fragments = getSupportFragmentManager().getFragments();
                            for (Fragment fragment : fragments) {
                                if (fragment != null && fragment instanceof com.stfalcon.chatkit.dismissible.g_2) {
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.remove(fragment);
                                    fragmentTransaction.commit();
                                }
                            }
                            MessageUtils.showToast(ChatHeadActivity.this, R.string.delete_part_message);

                            if (messagesAdapter.k().size() > 0) {
                                Object obj = messagesAdapter.k().get(messagesAdapter.k().size() - 1);
                                if (obj instanceof MessageModel)
                                    getChatView().c(((MessageModel) obj).getId());
                            }
                        } else if (removeSelected && selectionCount == 1) { // Delete message
                            if (requestDefaultSmsApp(BaseContract.View.ActionType.DELETE)) showDeleteDialog();
                        }
                    } else if (selectionCount == 0) {
                        animateSearchTabHeight(mBottomBar, 0, false);
                    }
                    // Runs for every count, so the presenter's action state always follows the
                    // list's selection.
                    chatScreen.setSelectionState(false, false);
                    chatScreen.refreshActions();
                }
            });

            // Mirrors the main list's selection handling for the pinned list, reading text and the
            // last item from pinnedAdapter.
            pinnedAdapter.a(new com.stfalcon.chatkit.messages.c_2.p() {
                @Override
                public void a(int selectionCount, boolean removeSelected) {
                    if (selectionCount > 0) {
                        mActionShare.setVisibility(canShareSelection() ? View.VISIBLE : View.GONE);
                        String text = pinnedAdapter.b(new com.stfalcon.chatkit.messages.c_2.g_2() {
                            @Override
                            public String a(Object object) {
                                return chatScreen.formatMessage((MessageModel) object);
                            }
                        }, false);
                        mActionCopy.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
                        animateSearchTabHeight(mBottomBar, (int) MessageUtils.dpToPx(ChatHeadActivity.this, 44), false);
                        if (removeSelected && selectionCount > 1) {
                            if (currentDialog != null && currentDialog.isShowing())
                                currentDialog.dismiss();

                            List<Fragment> fragments = getSupportFragmentManager().getFragments();
                            for (Fragment fragment : fragments) {
                                if (fragment != null && fragment instanceof com.stfalcon.chatkit.dismissible.g_2) {
                                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.remove(fragment);
                                    fragmentTransaction.commit();
                                }
                            }
                            MessageUtils.showToast(ChatHeadActivity.this, R.string.delete_part_message);

                            if (pinnedAdapter.k().size() > 0) {
                                Object obj = pinnedAdapter.k().get(pinnedAdapter.k().size() - 1);
                                if (obj instanceof MessageModel)
                                    getChatView().c(((MessageModel) obj).getId());
                            }
                        } else if (removeSelected && selectionCount == 1) { // Delete message
                            if (requestDefaultSmsApp(BaseContract.View.ActionType.DELETE)) showDeleteDialog();
                        }
                    } else if (selectionCount == 0) {
                        animateSearchTabHeight(mBottomBar, 0, false);
                    }
                    chatScreen.setSelectionState(false, false);
                    chatScreen.refreshActions();
                }
            });

            mChatView.setOnDragListener(new View.OnDragListener() {

                @Override
                public boolean onDrag(View v, DragEvent event) {

                    // A drag out of the list opens the tile overlay when sharing is allowed; the
                    // three buttons fly in from the left, right and top. Returning true keeps the
                    // list receiving the rest of the drag's events.
                    if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                        if (requestDefaultSmsApp(BaseContract.View.ActionType.SHARE)) {
                            // The composer is hidden behind the overlay unless it is already
                            // blocked by the emoji panel.
                            if (!emojiBlocked) mInput.setVisibility(View.INVISIBLE);
                            mTileShareOverlay.setVisibility(View.VISIBLE);

                            Animation fromLeft = AnimationUtils.loadAnimation(ChatHeadActivity.this, R.anim.button_from_left);
                            Animation fromRight = AnimationUtils.loadAnimation(ChatHeadActivity.this, R.anim.button_from_right);
                            Animation fromTop = AnimationUtils.loadAnimation(ChatHeadActivity.this, R.anim.button_from_top);
                            mTileShareButton.startAnimation(fromLeft);
                            mTileSendButton.startAnimation(fromRight);
                            mTileDeleteButton.startAnimation(fromTop);
                        }
                    }
                    return true;
                }
            });

            // Each tile button gets its own tinted copy of the mask drawable: primary for send and
            // share, warning color for delete.
            ViewCompat.setBackground(mTileSendButton, getTintedMaskDrawable(R.color.colorPrimary));
            ViewCompat.setBackground(mTileShareButton, getTintedMaskDrawable(R.color.colorPrimary));
            ViewCompat.setBackground(mTileDeleteButton, getTintedMaskDrawable(R.color.warningColor));

            mTileSendLayout.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    // With the input blocked the send tile refuses the drag; returning false stops
                    // further events for this drag.
                    if (emojiBlocked) return false;
                    // Hovering over send enlarges it to the tile width minus 10dp and shrinks
                    // share back to 40dp, with a vibration.
                    if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                        MessageUtils.vibrate(getApplicationContext());
                        resetTileButtonSize(mTileShareButton);
                        ViewGroup.LayoutParams params = mTileSendButton.getLayoutParams();
                        params.width = params.height = (int) MessageUtils.getTileWidth(ChatHeadActivity.this) - (int) MessageUtils.dpToPx(ChatHeadActivity.this, 10);
                        mTileSendButton.requestLayout();
                    }

                    if (event.getAction() == DragEvent.ACTION_DROP) {
                        resetTileButtonSize(mTileSendButton);
                        resetTileButtonSize(mTileShareButton);

                        // Drops whose local state is not an Object[] are refused; otherwise a
                        // confirmation naming the toolbar title is shown before sendTile runs.
                        if (!(event.getLocalState() instanceof Object[])) return false;

                        Object[] attachments = (Object[]) event.getLocalState();

                        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
                        try {
                            currentDialog = new AlertDialog.Builder(ChatHeadActivity.this, R.style.AppTheme_Dialog)
                                    .setTitle(R.string.send_tile_title)
                                    .setMessage(getString(R.string.send_tile_message, mToolbar.getTitle()))
                                    .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            chatScreen.setSelectionState(false, false);
                                            chatScreen.refreshActions();
                                            chatScreen.sendTile(attachments);
                                        }
                                    })
                                    .setNegativeButton(R.string.no_button_title, null)
                                    .show();
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
            });

            mTileShareLayout.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    // Hovering over share enlarges it to the full tile width and shrinks send back
                    // to 40dp.
                    if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                        draggingShare = true;
                        MessageUtils.vibrate(getApplicationContext());
                        resetTileButtonSize(mTileSendButton);
                        ViewGroup.LayoutParams params = mTileShareButton.getLayoutParams();
                        params.width = params.height = (int) MessageUtils.getTileWidth(ChatHeadActivity.this);
                        mTileShareButton.requestLayout();
                    } else if (event.getAction() == DragEvent.ACTION_DROP) {
                        resetTileButtonSize(mTileSendButton);
                        resetTileButtonSize(mTileShareButton);

                        if (!(event.getLocalState() instanceof Object[])) return false;

                        Object[] attachments = (Object[]) event.getLocalState();

                        chatScreen.setSelectionState(false, false);
                        chatScreen.refreshActions();
                        chatScreen.shareTile(attachments);

                        try {
                            MessageUtils.showToast(ChatHeadActivity.this, R.string.share_tile_message);
                        } catch (Exception e) {
                        }
                    } else if (event.getAction() == DragEvent.ACTION_DRAG_EXITED) {
                        draggingShare = false;
                    }
                    // At drag end the composer comes back (unless blocked) and the overlay and
                    // delete tile are hidden, however the drag finished.
                    if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                        if (!emojiBlocked) mInput.setVisibility(View.VISIBLE);
                        mTileShareOverlay.setVisibility(View.GONE);
                        mTileDeleteLayout.setVisibility(View.GONE);
                    }
                    return true;
                }
            });

            mTileDeleteLayout.setOnDragListener(new View.OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    // The delete tile declines drags, so it receives no further events and the
                    // delete target only resizes through the overlay listener.
                    return false;
                }
            });

            // Stores the last touch point in the overlay's own tag; returning false lets the touch
            // continue to other handlers.
            mTileShareOverlay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Point point = new Point((int) event.getX(), (int) event.getY());
                    mTileShareOverlay.setTag(point);
                    return false;
                }
            });

            mTileShareOverlay.setOnDragListener(new View.OnDragListener() {
                // Per-drag state: the start point, the previous point, the last movement and the
                // side the drag is heading toward.
                DragTarget dragTarget = DragTarget.NONE;
                float startX, startY, lastX, lastY, deltaX, deltaY;

                @Override
                public boolean onDrag(View v, DragEvent event) {
                    Point p;
                    // A Point stored in the share layout's tag takes precedence over the event's
                    // own coordinates.
                    if (mTileShareLayout.getTag() != null)
                        p = (Point) mTileShareLayout.getTag();
                    else
                        p = ChatHeadActivity.getDragPoint(v, event);
                    if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                        deltaX = p.x - lastX;
                        deltaY = p.y - lastY;
                        // Movements under 10 px on both axes are ignored, and lastX and lastY are
                        // not updated for them.
                        if (Math.abs(deltaY) < 10 && Math.abs(deltaX) < 10) {
                            //Nothing to do here
                            return true;
                        }
                        // Mostly vertical moves (under 10 px sideways) pick a side by comparing
                        // lastX with the share layout's screen left plus its width; to the left
                        // grows share, otherwise send.
                        if (Math.abs(deltaX) < 10) {
                            // Check which side of mTileShareLayout X we are on
                            int[] location = new int[2];
                            mTileShareLayout.getLocationOnScreen(location);
                            int screenCenter = location[0] + mTileShareLayout.getWidth();
                            if (lastX < screenCenter) { // Move toward share button
                                dragTarget = DragTarget.SHARE;
                                updateTileButtonScale(mTileShareButton, lastX, lastY, startX, startY);
                            } else {
                                dragTarget = DragTarget.SEND;
                                updateTileButtonScale(mTileSendButton, lastX, lastY, startX, startY);
                            }
                        } else if (deltaX > 0) {
                            dragTarget = DragTarget.SEND;
                            updateTileButtonScale(mTileSendButton, lastX, lastY, startX, startY);
                        } else if (deltaX < 0) {
                            dragTarget = DragTarget.SHARE;
                            updateTileButtonScale(mTileShareButton, lastX, lastY, startX, startY);
                        }
                    }
                    if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                        startX = p.x;
                        startY = p.y;
                    }
                    lastX = p.x;
                    lastY = p.y;
                    // Returns false only for ACTION_DROP, so the overlay does not report the drop
                    // as handled.
                    return !(event.getAction() == DragEvent.ACTION_DROP);
                }
            });

            // Keeps savedCursorPosition in step with every selection change so that restoreCursor
            // can bring it back.
            mInput.setSelectionChangedListener(new MessageInput.x() {
                @Override
                public void a(int start, int end) {
                    savedCursorPosition = end;
                }
            });

            mInput.c(true);

            // A tap outside the panel collapses the head.
            mContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    collapseChatHead();
                }
            });

            // Swiping up expands into the messenger; swiping down collapses.
            mContentView.setOnTouchListener(new GestureTouchListener(this, false) {
                @Override
                public void onSwipeUp() {
                    super.onSwipeUp();
                    expandChatLayout();
                }

                @Override
                public void onSwipeDown() {
                    super.onSwipeDown();
                    onChatHeadTouchUp();
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (chatScreen == null) return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_chat_head, menu);
        final MenuItem contactEditItem = menu.findItem(R.id.action_contact);
        View viewRoot = contactEditItem.getActionView();
        int drawable = R.drawable.drawable_action_add_contact;
        // When the contact item has an action view, a small avatar replaces the icon, with a 14dp
        // corner radius on either card type.
        if (viewRoot != null) {
            final ChatImageView avatar = (ChatImageView) viewRoot.findViewById(R.id.messageUserAvatar);
            avatar.setMarginValueInDp(2.8f);
            View cardView = avatar.findViewById(R.id.cardView);
            TextView mTextView = (TextView) avatar.findViewById(R.id.textView);
            mTextView.setTextSize(6);
            if (cardView instanceof CardView)
                ((CardView) cardView).setRadius(MessageUtils.dpToPx(ChatHeadActivity.this, 14));
            else if (cardView instanceof com.belmelin.bulent.smartimageview.carbon.RelativeLayout) {
                ((com.belmelin.bulent.smartimageview.carbon.RelativeLayout) cardView)
                        .setCornerRadius(MessageUtils.dpToPx(ChatHeadActivity.this, 14));
            }

            // Unsaved contacts show the add-contact image on a transparent frame; saved ones load
            // their avatar. Either way a tap goes to onContactClicked with the avatar.
            if (!chatScreen.isContactSaved()) {
                avatar.setAvatarResource(R.drawable.drawable_action_add_contact);
                FrameLayout frameLayout = (FrameLayout) avatar.findViewById(R.id.frameLayout1);
                if (frameLayout != null) {
                    frameLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                viewRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatScreen.onContactClicked(avatar);
                    }
                });
            } else {
                chatScreen.loadContactAvatar(avatar);
                viewRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chatScreen.onContactClicked(avatar);
                    }
                });
            }
        } else {
            // Without an action view the icon shows view-contact for saved contacts and
            // add-contact otherwise, tinted white on a dark theme.
            if (chatScreen.isContactSaved())
                drawable = R.drawable.drawable_action_view_contact;
            Drawable contactDrawable = ContextCompat.getDrawable(this, drawable);


            if (getThemeBackgroundColor() != 0 && !MessageUtils.isLightColor(getThemeBackgroundColor())) {
                DrawableCompat.setTint(contactDrawable, Color.WHITE);
            }


            contactEditItem.setIcon(contactDrawable);
        }
        final MenuItem contactActionItem = menu.findItem(R.id.action_contact);
        final MenuItem voiceCallActionItem = menu.findItem(R.id.action_call);
        final MenuItem updateActionItem = menu.findItem(R.id.action_close);
        // Call and close icons are mutated before tinting so the white tint does not spread to
        // other users of the same drawable resource.
        if (getThemeBackgroundColor() != 0 && !MessageUtils.isLightColor(getThemeBackgroundColor())) {
            Drawable drawableCall = voiceCallActionItem.getIcon();
            if (drawableCall != null) {
                drawableCall.mutate();
                DrawableCompat.setTint(drawableCall, Color.WHITE);
            }

            Drawable drawableUpdate = updateActionItem.getIcon();
            if (drawableUpdate != null) {
                drawableUpdate.mutate();
                DrawableCompat.setTint(drawableUpdate, Color.WHITE);
            }
        }

        contactActionItem.setVisible(true);
        // Calls are hidden for group threads, and both items are hidden while the input is blocked
        // or the thread is restricted.
        voiceCallActionItem.setVisible(!chatScreen.isGroupThread());

        if (emojiBlocked || restricted) {
            contactActionItem.setVisible(false);
            voiceCallActionItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        try {
            imageRequests.clear(mBackgroundImage);
        } catch (Throwable e) {
        }

        clearChatAdapter();
        try {
            // Frees Glide's memory cache for the process; failures are ignored because the
            // activity is ending.
            com.bumptech.glide.Glide.get((Context) this).clearMemory();
        } catch (Throwable e) {
        }

        if (chatScreen != null) {
            // The presenter is unsubscribed before the reference is dropped so that no callback
            // reaches this destroyed view.
            chatScreen.unsubscribe();
        }

        // Many posted runnables check chatScreen == null, so clearing it here makes delayed work
        // after destroy do nothing.
        chatScreen = null;
        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();

        if (progressDialog3 != null && progressDialog3.isShowing()) progressDialog3.dismiss();

        if (suggestionPopup != null) suggestionPopup.dismiss();
        if (simSelectPopup != null) simSelectPopup.dismiss();
        mInput.c();
        linkSpans.clear();
        customViews = null;
        dismissPopup();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        resetState();

        ThreadModel model = intent.getParcelableExtra("thread");
        // A missing thread finishes the activity.
        if (model == null) {
            finish();
        }

        if (chatScreen != null) {
            getChatView().setVisibility(View.VISIBLE);
            chatScreen.loadThread(model, null, false, true);
        }

        // When the presenter reports it is not composing, its composing flag is set to false again
        // and the actions are refreshed; the menu is rebuilt in every case.
        if (chatScreen != null && !chatScreen.isComposing()) {
            chatScreen.setComposing(false);
            chatScreen.refreshActions();
        }
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_call:
                chatScreen.startCall();
                break;

            case R.id.action_close:
                if (chatScreen != null && chatScreen.thread != null) {
                    MessageUtils.cancelNotification(this, chatScreen.thread.getThreadId());
                    MessageUtils.setChatHeadVisible(this, false);
                }
                finish();
                return true;

            case R.id.action_contact:
                chatScreen.onContactClicked((AnchorView) null);
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing() && !isActionPending() && !hasDismissibleFragment() && !leftByHome) {
            collapseChatHead();
        }

        if (chatScreen != null) chatScreen.onViewPaused();
        // ConnectionHelper.retryDelay is set to 300 before the draft is saved; any exception,
        // including one from a missing presenter, is swallowed.
        try {
            ConnectionHelper.retryDelay = 300;
            chatScreen.saveDraft(mInput.getInputEditText().getText().toString());
        } catch (Exception e) {
        }

        // After Home the collapse animation is skipped, and the service gets a trimmed copy
        // directly with active=false.
        if (leftByHome && chatScreen != null && chatScreen.thread != null) {
            ThreadModel modelCopy = chatScreen.thread.copy();
            modelCopy.getMessages().clear();
            modelCopy.getMessages().addAll(chatScreen.thread.getLatestMessages());
            startChatHeadService(modelCopy, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        leftByHome = false;
        if (mInput != null) mInput.getInputEditText().requestFocus();

        if (location != null)
            location.checkForUpdate(new LocationModel.LocationChangeListener() {
                @Override
                public void onLocationUpdated(double latitude, double longitude) {

                }

                @Override
                public void removeCallback() {
                    if (location != null) location.removeUpdates();
                }

                @Override
                public void onShare(String chatId, String contactId) {

                }
            });
        if (chatScreen != null) chatScreen.onViewResumed();
        if (simSelectPopup != null) simSelectPopup.dismiss();
    }

    @Override
    protected void onUserLeaveHint() {
        leftByHome = !isFinishing() && !isActionPending() && !hasDismissibleFragment();
        super.onUserLeaveHint();
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return chatScreen;
    }

    /**
     * The mask is wrapped and mutated so that tinting it does not change other users of the
     * resource; a missing resource falls back to mask_fallback.
     */
    private Drawable getTintedMaskDrawable(int color) {
        Drawable drawable;
        try {
            drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.mask)).mutate();
        } catch (Resources.NotFoundException e) {
            drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.mask_fallback)).mutate();
        }

        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, color));
        return drawable;
    }

    private void applyThemeShadow(int overridedThemeColor) {
        // Darkens the color by 0.2 in HSV value (0.7 becomes 0.5, 0.15 becomes 0) and fades it
        // from alpha 85 to 0 top to bottom as the shadow.
        if (overridedThemeColor != 0) {
            float[] hsvColor = new float[3];
            Color.colorToHSV(overridedThemeColor, hsvColor);
            if (hsvColor[2] > 0.2f) hsvColor[2] -= 0.2f;
            else hsvColor[2] = 0;

            int darkenedPrimaryColor = Color.HSVToColor(hsvColor);
            int begin = Color.argb(85, Color.red(darkenedPrimaryColor), Color.green(darkenedPrimaryColor), Color.blue(darkenedPrimaryColor));

            int end = Color.argb(0, Color.red(begin), Color.green(begin), Color.blue(begin));

            int colors1[] = {begin, end};
            int colors2[] = {end, begin}; //same colors in reverse order

            GradientDrawable gradientDraw1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors1);
            GradientDrawable gradientDraw2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors2);
            if (mShadow != null) mShadow.setBackground(gradientDraw1);
        } else {
            if (mShadow != null)
                mShadow.setBackgroundResource(R.drawable.actionbar_shadow);
        }
    }

    private void onPanelHidden() {

    }

    @Override
    public void onCustomMenuItemSelected(int itemId) {

    }

    @Override
    public void resetInput() {

    }

    @Override
    public void onChatPaused() {

    }

    @Override
    public void showSearchingDialog() {

    }

    @Override
    public void launchLocationPicker() {
    }

    public boolean isMessengerMode() {
        return false;
    }

    private void onPresenterIdle() {
    }

    @Override
    protected void onStickerPanelClosed() {
    }

    @Override
    public void showDateTimePicker() {

    }

    @Override
    public void addContact(ContactModel contact) {

    }

    @Override
    public void showTutorialBubble(String thumbnail, String text, String number, String date, int status) {

    }

    @Override
    public void setInputDate(java.util.Date time) {

    }

    @Override
    public void scrollToBottomDeferred() {

    }

    @Override
    public void onUnreadCountChanged(int value) {
    }

    @Override
    public boolean isContactSelected(ContactModel contact) {
        return false;
    }

    @Override
    public void onContactRemoved(ContactModel contact) {

    }

    @Override
    public void onContactAdded(ContactModel contact) {

    }

    @Override
    public void onContactsFiltered(ArrayList<ContactModel> addresses) {

    }

    @Override
    public void onContactSelected(ContactModel contact) {
    }

    @Override
    public void onTypingStateChanged(boolean show) {

    }

    @Override
    public void onListScrolled(int value) {

    }

    @Override
    public void showErrorMessage(int result) {

    }

    @Override
    public void scrollToMessageIndex(int messageId) {

    }

    @Override
    public void onTitleChanged(String message) {

    }

    @Override
    public void setNightMode(int nightModeEnabled) {

    }

    @Override
    public void switchDarkMode(boolean isDarkMode) {

    }

    @Override
    public void hideTypingIndicator() {
        if (typingHandler != null && typingRunnable != null) {
            typingHandler.removeCallbacks(typingRunnable);
            typingHandler = null;
        }
        removeTypingIndicator();
    }

    @Override
    public String getInputText() {
        if (chatScreen != null && chatScreen.getThread() != null) {
            return chatScreen.getThread().getLastMessage(this, true);
        }
        return mInput.getInputEditText().getText().toString();
    }

    public void showPermissionDialog() {
        ChatDialogs.showPermissionDialog(this);
    }

    @Override
    public void finishChat() {
        finish();
    }

    @Override
    public void scrollToBottom() {
        if (fragmentDismissPending) {
            fragmentDismissPending = false;
            if (!keyboardSuppressed) mInput.getInputEditText().requestFocus();
        } else
            getChatView().scrollToPosition(0);
    }

    @Override
    public void refreshAdapter() {
        if (chatScreen == null) {
            return;
        }
        if (getAdapter() != null) getAdapter().l();
    }

    public void onDialogShown() {
        fragmentDismissPending = true;
    }

    @Override
    public void clearChat() {
        try {
            new Exception().printStackTrace();
            Log.i("MessageDisplay", "Chat Cleared");
        } catch (Exception e) {
        }
        getAdapter().g();
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getTypingIndicatorPosition() {
        return getAdapter().e("typing_indicator.gif");
    }

    @Override
    public void onChatResumed() {
        updateStackFromEnd(false);
        getChatView().post(new Runnable() {
            @Override
            public void run() {
                if (chatScreen == null) {
                    return;
                }
                if (!userScrolled) scrollToBottom();
                userScrolled = false;
            }
        });
    }

    @Override
    public void setTryMeSubtitle() {
        mToolbar.setSubtitle(R.string.try_me_text);
        restricted = true;
    }

    @Override
    public void clearSuggestions() {
        customViews.clear();
    }

    @Override
    public void setupInput() {
        ((RelativeLayout.LayoutParams) mEmojiLyt.getLayoutParams()).height = 0;
        mEmojiLyt.requestLayout();
        int extraHeight = chatScreen.getKeyboardHeight();
        hideEmojiPanel();
        mInput.b(mContentView,
                getPrimaryColor(),
                emojiKeyboardListener,
                emojiDismissListener,
                inputVisibilityListener,
                searchTypeListener,
                imageLoader,
                gifSelectListener,
                recentsProvider,
                extraHeight);
        hideEmojiPanel();
        resetSearchFocus();
        if (suggestionsEnabled) analyzeInputText();
    }

    @Override
    public void restoreContentHeight() {
        chatScreen.setSearchActive(false);
        mContentView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        mContentView.requestLayout();
    }

    @Override
    public void showStickerSearch() {
        int targetHeight = getResources().getDimensionPixelSize(R.dimen.sticker_search_view_height);
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mChatLayout.getLayoutParams());
        params.bottomMargin = (int) MessageUtils.dpToPx(ChatHeadActivity.this, 20);
        params.addRule(RelativeLayout.ABOVE, R.id.search_tab);
        mChatLayout.requestLayout();
        animateSearchTabHeight(mSearchTab, targetHeight, false);
    }

    @Override
    public void moveCursorToEnd() {
        try {
            mInput.getInputEditText().setSelection(mInput.getInputEditText().getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyTextSize(int level) {
        int size = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size);
        switch (level) {
            default:
            case 1:
                size = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size);
                break;

            case 0:
                size = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size_small);
                break;

            case 2:
                size = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size_medium);
                break;

            case 3:
                size = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size_large);
                break;
        }
        mChatView.c(size);
        mChatView.d(size);
        mInput.a(size);
        // The first two pages of the pager, when present, get the same sizes as the main list.
        if (chatPagerAdapter != null)
            for (int i = 0; i < 2; i++) {
                Fragment f = chatPagerAdapter.getFragment(i);
                if (f != null && f instanceof ChatFragment) {
                    MessagesList chatView = ((ChatFragment) f).getMessagesList();
                    if (chatView != null) {
                        chatView.c(size);
                        chatView.d(size);
                    }
                }
            }
    }

    @Override
    public void refreshMessages() {
        if (chatScreen == null) {
            Log.i("MessageDisplay", "mChatPresenter == null");
            return;
        }
        if (chatScreen.thread == null) {
            Log.i("MessageDisplay", "mChatPresenter.mThread == null");
            return;
        }
        if (chatScreen.thread.getMessages().size() == 0) {
            Log.i("MessageDisplay", "mChatPresenter.mThread.getMessages().size() == 0");
            return;
        }

        // The list is cleared and refilled from the thread; the stacking is then decided after
        // layout, once it is known whether the content scrolls.
        getAdapter().g();
        getAdapter().notifyDataSetChanged();


        appendMessages(chatScreen.getThread().getMessages());
        onPresenterIdle();
        getChatView().post(new Runnable() {
            @Override
            public void run() {
                if (chatScreen == null) {
                    return;
                }
                boolean canScroll = getChatView().canScrollVertically(1) || getChatView().canScrollVertically(-1);
                // When the list was stacking from the end and still cannot scroll, it is scrolled
                // to the bottom before stacking is set from the new state.
                if (getChatView().getStackFromEnd() && !canScroll) scrollToBottom();
                getChatView().setStackFromEnd(!canScroll);
            }
        });


        try {
            Log.i("MessageDisplay", "Displayed == " + chatScreen.thread.getMessages().size());
        } catch (Exception e) {
        }
    }

    @Override
    public void showError(Throwable error, boolean delete) {
        if (!isFinishing()) {
            try {
                if (!delete) {
                    MessageUtils.showToast(this, R.string.thread_read_error);
                } else {
                    String message = error.getMessage();
                    MessageUtils.showToastText(this, String.format(getString(R.string.delete_error), message));
                }
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void updateOptionsMenu(boolean isPanelVisible) {
        emojiBlocked = isPanelVisible;
        mInput.setVisibility(emojiBlocked ? View.GONE : View.VISIBLE);

        if (mInput.getVisibility() == View.GONE) {
            mTileButtonsLayout.setWeightSum(1);
            mTileSendButton.setVisibility(View.GONE);
        } else {
            mTileButtonsLayout.setWeightSum(2);
            mTileSendButton.setVisibility(View.VISIBLE);
        }

        // The no-reply text appears only for blocked, unrestricted threads; the notifier is always
        // hidden here.
        mNoReplyText.setVisibility(emojiBlocked && !restricted ? View.VISIBLE : View.GONE);
        mNotifierLayout.setVisibility(View.GONE);

        if (emojiBlocked) hideEmojiPanel();
        // The list is refreshed when blocked or restricted, and the menu is rebuilt so the contact
        // and call items follow the new state.
        if (emojiBlocked || restricted) refreshAdapter();
        invalidateOptionsMenu();
    }

    @Override
    public void hideLoadMoreIndicator() {
        getAdapter().o();
    }

    @Override
    public int getFirstVisiblePosition() {
        if (chatScreen == null) return 0;
        RecyclerView.LayoutManager layoutManager = getChatView().getLayoutManager();
        if (layoutManager == null) return 0;
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else return 0;
    }

    @Override
    public int removeMessage(String messageId) {
        // The position is read before removal and returned to the caller; the stacking is
        // re-evaluated after layout.
        int position = getAdapter().f(messageId);
        getAdapter().c(messageId);
        getChatView().post(new Runnable() {
            @Override
            public void run() {
                if (chatScreen == null) return;
                boolean canScroll = getChatView().canScrollVertically(1) || getChatView().canScrollVertically(-1);
                getChatView().setStackFromEnd(!canScroll);
            }
        });
        onPresenterIdle();
        return position;
    }

    @Override
    public void showSearchView() {
        int targetHeight = getResources().getDimensionPixelSize(R.dimen.search_view_height);
        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mChatLayout.getLayoutParams());
        params.bottomMargin = (int) MessageUtils.dpToPx(ChatHeadActivity.this, 110);
        params.removeRule(RelativeLayout.ABOVE);
        mChatLayout.requestLayout();
        animateSearchTabHeight(mSearchTab, targetHeight, false);
    }

    @Override
    public void insertText(String subject) {
        if (subject == null) return;
        String formatted = MessageUtils.getMimeType(this, subject);
        mInput.a(subject, formatted, null);
    }

    @Override
    public void resetState() {
        chatScreen.updateState();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void requestLocation() {
        chatScreen.setSelectionState(false, false);
        chatScreen.refreshActions();
        LocationModel.LocationChangeListener l = new LocationModel.LocationChangeListener() {

            @Override
            public void removeCallback() {
                location.removeUpdates();
            }

            @Override
            public void onLocationUpdated(double latitude, double longitude) {
                if (chatScreen != null) chatScreen.onLocationUpdated();
            }

            @Override
            public void onShare(String chatId, String contactId) {

            }
        };

        LocationModel.LocationStatus status = LocationModel.getLocationStatus(ChatHeadActivity.this);
        if (status == LocationModel.LocationStatus.PERMISSION_DENIED) {
            // When the platform would show no rationale for either location permission, the user
            // is sent to this app's settings page with a toast instead of being asked again.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                    ) {
                try {
                    MessageUtils.showToast(ChatHeadActivity.this, R.string.enable_location_toast);
                } catch (Exception e) {
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package",
                            getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    try {
                        MessageUtils.showToast(ChatHeadActivity.this, R.string.enable_location_toast);
                    } catch (Exception e) {
                    }
                }
            } else {
                // Both location permissions are requested; if they are granted, GPS is requested
                // with the shared listener, and a refusal or an error does nothing.
                getPermissionHelper().request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new Observer<Boolean>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean granted) {
                                if (granted) {
                                    location.requestGpsWithListener(ChatHeadActivity.this, l);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        } else if (status == LocationModel.LocationStatus.GPS_OFF)
            location.requestGpsWithListener(this, l);
        else
            location.getLocation(l);
    }

    @Override
    public void setInputLoading() {
        chatScreen.setLoading(false);
    }

    @Override
    protected void onThemeColorApplied(int themeColor) {
        super.onThemeColorApplied(themeColor);
        if (mInput != null) mInput.setThemeColor(themeColor);
    }

    @Override
    public void appendMessage(String uuid) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chatScreen == null) {
                            return;
                        }
                        getChatView().a(uuid);
                        getChatView().post(new Runnable() {
                            @Override
                            public void run() {
                                if (chatScreen == null) {
                                    return;
                                }
                                boolean canScroll = getChatView().canScrollVertically(1) || getChatView().canScrollVertically(-1);
                                getChatView().setStackFromEnd(!canScroll);
                            }
                        });
                    }
                });
            }
        }, 50);
    }

    @Override
    public void restoreDraft(String contentText) {
        if (contentText != null) mInput.getInputEditText().setText(contentText);
        Intent intent = getIntent();
        String message = intent.getStringExtra("message");
        intent.removeExtra("message");
        if (message != null && message.length() > 0) {
            mInput.getInputEditText().setText(message);
            mInput.getInputEditText().setSelection(message.length());
        }
    }

    @Override
    public void showMessage(String message) {
        ChatDialogs.showMessage(this, message);
    }

    @Override
    public void refreshBackground() {
        mBackgroundImage.setBackground(null);
        applyBackgroundColor(mChatView);
    }

    /**
     * Finishes with a fade-out only when the caller reports the activity as resumed.
     */
    public void finishIfNeeded(boolean isResumed) {
        if (isResumed) {
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    @Override
    public void appendMessages(ArrayList<MessageModel> messages) {
        if (chatScreen == null) return;
        if (chatScreen.isGroupThread() && chatScreen.isSplitViewEnabled()) {
            for (MessageModel model : messages) {
                // Before each message, any pending ones are removed from the main list and
                // appended to the pinned list, and the presenter is told they were merged.
                if (pendingMessages.size() > 0) {
                    pinnedAdapter.g();
                    for (MessageModel pm : pendingMessages) {
                        messagesAdapter.c(pm.getId());
                    }
                    pinnedAdapter.a(pendingMessages, false, true);
                    pendingMessages.clear();
                    if (chatScreen != null) chatScreen.onPendingMessagesMerged();
                }
                if (model.isSentToGroup()) {
                    ArrayList<MessageModel> models = new ArrayList<>();
                    models.add(model);
                    messagesAdapter.a(models, false, true);
                    chatScreen.onMessageAdded();
                } else {
                    ArrayList<MessageModel> models = new ArrayList<>();
                    models.add(model);
                    pinnedAdapter.a(models, false, true);
                    chatScreen.onMessageAdded();
                }
            }
        } else if (chatScreen.isGroupThread()) {
            // Messages not sent to the group are collected as pending, deduplicated by equals, so
            // a second delivery of the same message is not added twice.
            ArrayList<MessageModel> filtered = new ArrayList<>();
            ArrayList<MessageModel> pending = new ArrayList<>();
            for (MessageModel model : messages) {
                if (!model.isSentToGroup()) {
                    if (!pendingMessages.contains(model)) {
                        pendingMessages.add(model);
                        pending.add(model);
                    }
                } else {
                    filtered.add(model);
                }
            }
            // Only one of the two groups is shown: group messages while the group list is shown,
            // otherwise the pending ones.
            if (chatScreen.isFirstListActive()) {
                messagesAdapter.a(filtered, false, true);
            } else {
                messagesAdapter.a(pending, false, true);
            }
        } else {
            messagesAdapter.a(messages, false, true);
        }
        onPresenterIdle();
        // Stacking from the end is turned off after every append.
        getChatView().setStackFromEnd(false);
    }

    @Override
    public void showNotifier(boolean animate) {
        if (animate) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (chatScreen == null) {
                        return;
                    }
                    mNotifierLayout.setVisibility(View.VISIBLE);

                    if (animate) {
                        Animation show_up = AnimationUtils.loadAnimation(ChatHeadActivity.this, R.anim.show_up);
                        mNotifierLayout.startAnimation(show_up);
                        if (chatScreen == null) return;
                        getChatView().post(new Runnable() {
                            @Override
                            public void run() {
                                scrollToBottom();
                            }
                        });
                    }
                }
            }, 1000);
        } else {
            mNotifierLayout.setVisibility(View.VISIBLE);
        }

        mNoReplyText.setVisibility(View.GONE);
        mInput.setVisibility(View.GONE);

        // Turn on asks the presenter to activate the assistant; Not now swaps the notifier for an
        // underlined link that does the same.
        mTurnOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatScreen.activateAssistant();
            }
        });
        mNotNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNotifierLayout.setVisibility(View.GONE);
                mNoReplyText.setVisibility(View.VISIBLE);
                mNoReplyText.setText(Html.fromHtml("<u>" + getString(R.string.activate_personal_assistant) + "</u>"));
                mNoReplyText.setTextColor(ContextCompat.getColor(ChatHeadActivity.this, R.color.enable_magic_card_notifier_bg_color));
                mNoReplyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatScreen.activateAssistant();
                    }
                });
            }
        });
    }

    @Override
    public void handleTypingState(boolean recursive) {
        if (!recursive) hideNotifier(false);
        else
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - OverScrollBounceBehavior.lastScrollTime > 50) {
                        if (chatScreen != null) {
                            chatScreen.onScrollIdle();
                            hideNotifier(true);
                        }
                    } else {
                        if (chatScreen != null) chatScreen.onScrollActive();
                    }
                }
            }, 2000);
    }

    @Override
    public void applyBubbleColors(int bubbleColor, int bubbleColor2) {
        if (bubbleColor == 0) bubbleColor = ContextCompat.getColor(this, R.color.bubbleGreen);
        if (bubbleColor2 == 0) bubbleColor2 = ContextCompat.getColor(this, R.color.bubbleGrey);
        if (mChatView != null)
            mChatView.a(getThemeBackgroundColor(), bubbleColor, bubbleColor2);
    }

    private void hideNotifier(boolean animate) {
        // When the notifier is already hidden and no animation is asked for, the input is
        // unblocked at once; otherwise the notifier slides down over 300 ms and the composer
        // animates in.
        if (mNotifierLayout.getVisibility() != View.VISIBLE && !animate) updateOptionsMenu(false);
        else {
            Animation hide_down = AnimationUtils.loadAnimation(this, R.anim.hide_down);
            hide_down.setDuration(300);
            hide_down.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mNotifierLayout.setVisibility(View.GONE);
                    showInputAnimated();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            mNotifierLayout.startAnimation(hide_down);
        }

        mNoReplyText.setVisibility(View.GONE);
        mInput.c(false);
    }

    @Override
    public void onStateChanged(boolean state) {
        if (!keyboardSuppressed &&
                !searchOpen && !state) {
            if (shouldOpenMessenger) {
                // The messenger gets the thread id, the archived state and a chat_head marker;
                // this activity finishes without a transition.
                Intent intent = new Intent(this, MessengerActivity.class);
                intent.putExtra("chat_head", true);
                intent.putExtra("th_id", conversationId);
                intent.putExtra("isArchived", isArchived);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                if (!isActionPending() && !hasDismissibleFragment()) {
                    collapseChatHead();
                }
            }
        }

        if (!searchOpen) return;

        // With the GIF or sticker search open, the panel sits 20dp above the tab while the
        // keyboard shows and returns to a 110dp margin when it hides.
        if ((searchType == com.vanniktech.emoji.ui.TabListener.TabType.GIF || searchType == com.vanniktech.emoji.ui.TabListener.TabType.STICKER)
                && searchOpen) {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mChatLayout.getLayoutParams());

            if (state) {
                params.bottomMargin = (int) MessageUtils.dpToPx(ChatHeadActivity.this, 20);
                params.addRule(RelativeLayout.ABOVE, R.id.search_tab);
                mChatLayout.requestLayout();
            } else {
                params.bottomMargin = (int) MessageUtils.dpToPx(ChatHeadActivity.this, 110);
                params.removeRule(RelativeLayout.ABOVE);
                mChatLayout.requestLayout();
            }
        }
    }

    @Override
    public void addMessageToList(MessageModel model) {
        // When b() returns an empty list, the message itself becomes the selection passed to the
        // presenter.
        ArrayList<MessageModel> selected = getAdapter().b(model);
        if (selected.size() == 0) selected.add(0, model);
        chatScreen.updateSelection(selected);
    }

    @Override
    public void retryMessage(MessageModel latestMessage) {
        if (latestMessage == null) return;

        RecyclerView.LayoutManager layoutManager = getChatView().getLayoutManager();
        if (layoutManager != null) savedScrollState = layoutManager.onSaveInstanceState();

        if (chatScreen != null) chatScreen.resendMessage(latestMessage, true);
    }

    @Override
    public void showTypingIndicator(final MessageModel typingIndicator) {
        // A group that neither uses split view nor shows its group list gets no typing indicator.
        if (chatScreen.isGroupThread() &&
                !chatScreen.isSplitViewEnabled() &&
                !chatScreen.isFirstListActive()) return;
        // Every event pushes the 5 second timeout back: events at 0 s and 3 s remove the indicator
        // at 8 s. Only the first event inserts the row, after removing any old one.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (typingIndicator != null) {
                    // The scroll state is saved before the row is inserted, so it can be restored
                    // when scrollMode is not 0.
                    savedScrollState = getChatView().getLayoutManager().onSaveInstanceState();

                    if (typingHandler == null) {
                        getAdapter().c("typing_indicator.gif");
                        getAdapter().a(typingIndicator, false, false);
                        typingHandler = new Handler(Looper.getMainLooper());
                    }
                    typingHandler.removeCallbacks(typingRunnable);
                    typingHandler.postDelayed(typingRunnable, 5000);
                    if (scrollMode == 0) {
                        scrollToBottom();
                    } else {
                        getChatView().getLayoutManager().onRestoreInstanceState(savedScrollState);
                    }
                }
            }
        });
    }

    @Override
    public LocationModel getLocationModel() {
        return location;
    }

    @Override
    public void showError(String error) {
        if (progressDialog3 != null && progressDialog3.isShowing()) progressDialog3.dismiss();

        if (error != null && !error.isEmpty()) {
            try {
                if (isFinishing()) return;
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setInputEnabled(boolean isActive) {
        resetInputState();
        mInput.b(isActive);
    }

    @Override
    public void showAttachment(String colorOrImage) {
        if (imageRequests != null)
            MessageUtils.showAttachment(this, imageRequests, colorOrImage);
    }

    @Override
    public void setChatBackground(String colorOrImage) {
        if (colorOrImage.startsWith("#") && colorOrImage.length() == 7) { //if valid color string
            try {
                int color = Color.parseColor(colorOrImage);
                mBackgroundImage.setBackgroundColor(color);
                Drawable mChatViewBackground =
                        mChatView.getBackground();
                if (mChatViewBackground instanceof GradientDrawable) {
                    GradientDrawable bgDrawable = (GradientDrawable) mChatViewBackground;
                    bgDrawable.mutate();
                    bgDrawable.setColor(color);
                }
            } catch (Exception e) {
            }
        } else {
            // Any other value is loaded as an image at the display size, and the list's gradient
            // becomes transparent so the image shows through.
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            int deviceWidth = displayMetrics.widthPixels;
            int deviceHeight = displayMetrics.heightPixels;
            imageRequests.load(colorOrImage)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .override(deviceWidth, deviceHeight))
                    .into(mBackgroundImage);

            Drawable mChatViewBackground =
                    mChatView.getBackground();
            if (mChatViewBackground instanceof GradientDrawable) {
                GradientDrawable bgDrawable = (GradientDrawable) mChatViewBackground;
                bgDrawable.mutate();
                bgDrawable.setColor(Color.TRANSPARENT);
            }
        }
    }

    private void animateViewFade(View view) {
        // Moves the view's top margin from titleOffset down by half of 67dp (33 px at density 1)
        // over 500 ms; repeat count 3 plays it four times before the view is hidden.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams textViewLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

            int halfOffset = ((int) MessageUtils.dpToPx(ChatHeadActivity.this, 67) / 2);

            int[] value = new int[]{
                    titleOffset,
                    titleOffset + halfOffset
            };

            ValueAnimator animator = ValueAnimator.ofInt(value);
            animator.addUpdateListener(valueAnimator -> {
                int intValue = (Integer) valueAnimator.getAnimatedValue();
                textViewLayoutParams.topMargin = intValue;
                view.requestLayout();
            });

            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });

            animator.setDuration(500);
            animator.setRepeatCount(3);
            animator.start();
        }
    }

    @Override
    public void insertTextIntoInput(String inputText) {
        mInput.a(inputText);
    }

    @Override
    public void showTutorialMessages(ArrayList<MessageModel> messages) {
        int delayCount = messages.size() - 1;
        if (mToolbar != null) mToolbar.setSubtitle("Tutorial");

        for (int i = messages.size() - 1; i >= 0; i--) {
            final MessageModel model = messages.get(i);
            if (!model.isTutorialShown()) {
                int delay = 0;
                if (i < delayCount - 1) delay = delayCount - i;

                // Index 1 is checked before delayCount - 1, so with 3 messages index 1 gets 2 *
                // 1500 - 200 = 2800 ms.
                if (i == 1) {
                    scheduleTutorialMessage(model, i, delayCount * 1500 - 200);
                } else if (i == delayCount - 1) {
                    scheduleTutorialMessage(model, i, 1000);
                } else
                    scheduleTutorialMessage(model, i, delay * 1500);
            }

        }
    }

    /**
     * A delay of 0 tells the presenter the message is not delayed; nothing runs after onDestroy.
     */
    private void scheduleTutorialMessage(MessageModel finalModel, int i, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatScreen == null) {
                    return;
                }
                chatScreen.showTutorialMessage(i, finalModel, delay != 0);
            }
        }, delay);
    }

    @Override
    public void scrollToBottomDelayed(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatScreen != null) chatScreen.scrollToBottom();
            }
        }, delay);
    }

    @Override
    public void updateStackFromEnd(boolean scrollNow) {
        boolean canScroll = getChatView().canScrollVertically(1) || getChatView().canScrollVertically(-1);
        getChatView().setStackFromEnd(!canScroll);
        getChatView().post(new Runnable() {
            @Override
            public void run() {
                if (chatScreen == null) {
                    return;
                }
                boolean canScroll = getChatView().canScrollVertically(1) || getChatView().canScrollVertically(-1);
                getChatView().setStackFromEnd(!canScroll);
            }
        });
    }

    @Override
    public void showRestoreArchive(boolean archiveOrNot) {
        // The chat head offers no restore link; an archived thread opens in the full chat.
    }

    @Override
    public void openExternalLink(String url, String title) {
        ChatDialogs.openLink(this, url, title);
    }

    @Override
    public void resolveAndSendNumber(String number) {
        // Recipients are only typed in the full chat's compose mode.
    }

    @Override
    public void dismissChat() {
        finish();
    }

    @Override
    public void showInfo(String message) {
        fragmentDismissPending = true;
        ChatDialogs.showInfo(this, message);
    }

    @Override
    public void showProgressDialog(boolean state) {
        int title = state ? R.string.preparing_send : R.string.preparing_share;
        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
        if (progressDialog3 != null && progressDialog3.isShowing()) progressDialog3.dismiss();
        progressDialog3 = ProgressDialog.show(this, "", getString(title));
    }

    @Override
    public void restoreScrollPosition() {
        getChatView().getLayoutManager().onRestoreInstanceState(savedScrollState);
    }

    @Override
    public void onChatTypeChanged(ChatDisplayMode header) {
        if (chatScreen != null && chatScreen.thread != null) {
            if (headerView != null && headerView.getParent() != null) {
                ((ViewGroup) headerView.getParent()).removeView(headerView);
            }
            if (chatScreen.thread.getContacts() != null && chatScreen.thread.getContacts().size() > 1) {
                setTitle("");
                setToolbarText("");
                mToolbar.setSubtitle(chatScreen.thread.getTitle());
            } else {
                setTitle(chatScreen.thread.getTitle());
                setToolbarText(chatScreen.thread.getTitle());
                mToolbar.setSubtitle(chatScreen.thread.getSubtitle());
            }
            mChatView.setVisibility(View.VISIBLE);
            // The adapter is attached again when it is already the list's adapter.
            if (messagesAdapter.equals(mChatView.getAdapter())) {
                mChatView.a(messagesAdapter, true, false);
            }
        }
    }

    @Override
    public void addCustomView(com.google.gson.JsonObject meta, String value) {

        final ProviderWebView webView = new ProviderWebView(this, location, new Gson(), meta, value);
        customViews.add(webView);

        if (meta.get("provider").getAsString().equals("custom_provider")) {
            ViewGroup.MarginLayoutParams layoutParams =
                    new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DisplayUtils.getScreenHeight(ChatHeadActivity.this) + 500;
            webView.setLayoutParams(layoutParams);
            webView.setAlpha(0);
            mContentView.addView(webView);
        }

        webView.setOnDataParseListener(new ProviderDataParseListener(this, value, webView));
    }

    @Override
    public void setInputText2(String inputText) {
        if (inputText != null) mInput.getInputEditText().setText(inputText);
    }

    @Override
    public void onMessageReceived(final MessageModel msgModel) {
        if (msgModel != null) {
            if (chatScreen.isGroupThread() && chatScreen.isSplitViewEnabled()) {
                if (pendingMessages.size() > 0) {
                    pinnedAdapter.g();
                    for (MessageModel pm : pendingMessages) {
                        messagesAdapter.c(pm.getId());
                    }
                    pinnedAdapter.a(pendingMessages, false, true);
                    pendingMessages.clear();
                }
                if (msgModel.isSentToGroup()) {
                    messagesAdapter.a(msgModel, true, false);
                } else {
                    pinnedAdapter.a(msgModel, true, false);
                }
            } else {
                if (!msgModel.isSentToGroup()) {
                    if (!pendingMessages.contains(msgModel)) {
                        pendingMessages.add(msgModel);
                    }
                }
                messagesAdapter.a(msgModel, true, false);
            }

            // After layout the stacking is updated and the list scrolls to the newest message.
            getChatView().post(new Runnable() {
                @Override
                public void run() {
                    if (chatScreen == null) {
                        return;
                    }
                    boolean canScroll = getChatView().canScrollVertically(1) || getChatView().canScrollVertically(-1);
                    getChatView().setStackFromEnd(!canScroll);
                    scrollToBottom();
                }
            });
            onPresenterIdle();
            chatScreen.onMessageAdded();
        }
    }

    @Override
    public void updateSuggestions(String answer1, String answer2, String answer3) {
        String inputText = mInput.getInputEditText().getText().toString();
        boolean hasInputText = inputText != null && !inputText.isEmpty();
        if (!emojiBlocked && chatScreen != null && !hasInputText) {
            if (inputShown) {
                fastAnswerShown = true;
                if (getAdapter() != null)
                    getAdapter().a(answer1, answer2, answer3);
                if (!userScrolled) scrollToBottom();
            }
            // The texts are stored even while collapsed, so the fast answer row and the service
            // intent use the latest suggestions.
            mFastAnswer1.setText(answer1);
            mFastAnswer2.setText(answer2);
            mFastAnswer3.setText(answer3);
            fastAnswers[0] = answer1;
            fastAnswers[1] = answer2;
            fastAnswers[2] = answer3;
        }
    }

    /**
     * Darkens bright colors by 0.2 in value (0.8 becomes 0.6) and forces full saturation for the
     * text; the background is mutated so other views sharing it stay unchanged.
     */
    private void styleFastAnswerView(TextView view, int primaryColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(primaryColor, hsv);
        if (hsv[2] > 0.5f) {
            hsv[2] -= 0.2f;
        }
        if (hsv[1] < 1.0f)
            hsv[1] = 1.0f;

        view.setTextColor(Color.HSVToColor(hsv));

        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable bgDrawable = (GradientDrawable) background;
            bgDrawable.mutate();
            androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode();
            // When com.stfalcon.chatkit.commons.a_2.f is true for the color, stroke and fill are
            // black at alpha 204; otherwise the stroke uses the primary color over a near-white
            // fill at alpha 204.
            if (com.stfalcon.chatkit.commons.a_2.f(primaryColor)) {
                int color = Color.argb(204, Color.red(0xFF000000), Color.green(0xFF000000), Color.blue(0xFF000000));
                bgDrawable.setStroke((int) MessageUtils.dpToPx(view.getContext(), 1), color);
                bgDrawable.setColor(color);
            } else {
                bgDrawable.setStroke((int) MessageUtils.dpToPx(view.getContext(), 1), primaryColor);
                int c = Color.parseColor("#FEFEFE");
                int color = Color.argb(204, Color.red(c), Color.green(c), Color.blue(c));
                bgDrawable.setColor(color);
            }

            view.setBackground(bgDrawable);
        }
    }

    @Override
    public void scrollToMention(int semanticType, String text) {
        getChatView().b(text);
    }

    @Override
    public void highlightMentions(ArrayList<String[]> matchedValues) {
        Spannable spans = mInput.getInputEditText().getText();
        int searchStart = 0;
        for (String[] link : matchedValues) {
            final String value = link[0];
            final int index = spans.toString().indexOf(value, searchStart);
            searchStart = index + value.length();
            if (index > -1) {
                if (value != null && link.length > 1) {
                    final String[] dataObject = link;

                    ClickableSpan myClickableSpan = new ClickableSpan() {

                        @Override
                        public void onClick(View view) {
                            Point point = MessageUtils.getSpanLocation(mInput.getInputEditText(), this);

                            // At most five data entries reach the popup: an entry of 8 strings
                            // passes items 1 to 5.
                            String[] data = Arrays.copyOfRange(dataObject, 1, dataObject.length <= 6 ? dataObject.length : 6);
                            if (suggestionPopup != null)
                                suggestionPopup.show(ChatHeadActivity.this,
                                        index, index + value.length(), data, point);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ContextCompat.getColor(ChatHeadActivity.this, R.color.error_color));
                            ds.setUnderlineText(false);
                        }
                    };

                    spans.setSpan(myClickableSpan, index, index + value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (linkSpans == null) linkSpans = new ArrayList<>();
                    linkSpans.add(myClickableSpan);
                }
            }
        }

        // While links exist, a MentionMovementMethod replaces the default movement method so taps open
        // the popup. The tap listener restores normal editing.
        mInput.getInputEditText().a(linkSpans.size() == 0);

        if (linkSpans.size() > 0) {
            EditText mEditText = mInput.getInputEditText();
            MentionMovementMethod mMovementMethod = MentionMovementMethod.getInstance();
            // Releasing the span restores the default movement method, keyboard and caret, then
            // refocuses and shows the keyboard, like resetInputState but without removing spans.
            mMovementMethod.setReleaseListener(new MentionMovementMethod.ReleaseListener() {
                @Override
                public void onRelease() {
                    mInput.getInputEditText().a(true);
                    EditText editText = new EditText(ChatHeadActivity.this);
                    mInput.getInputEditText().setMovementMethod(editText.getMovementMethod());
                    if (Build.VERSION.SDK_INT >= 21) {
                        mInput.getInputEditText().setShowSoftInputOnFocus(true);
                    } else {
                        mInput.getInputEditText().setFocusableInTouchMode(true);
                    }
                    restoreCursor();
                    mInput.getInputEditText().requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
            mEditText.setMovementMethod(mMovementMethod);
        } else {
            EditText mEditText = new EditText(this);
            mInput.getInputEditText().setMovementMethod(mEditText.getMovementMethod());
        }

        // While spans exist the keyboard must not open on focus; before API 21 this is done by
        // clearing focus and disabling touch focus instead.
        if (Build.VERSION.SDK_INT >= 21) {
            mInput.getInputEditText().setShowSoftInputOnFocus(linkSpans.size() == 0);
        } else {
            if (linkSpans.size() > 0) mInput.getInputEditText().clearFocus();
            mInput.getInputEditText().setFocusableInTouchMode(linkSpans.size() == 0);
        }
    }

    @Override
    protected void onEditableChanged(Editable editable, boolean onEditorAction) {
        String inputText = mInput.getInputEditText().getText().toString();
        if (chatScreen == null) return;
        if (onEditorAction) chatScreen.onTextEntered(inputText);
        chatScreen.onTextSettled(inputText);
        chatScreen.updateDraft(inputText);
        chatScreen.updateTypingState();
        if (!chatScreen.isEmojiVisible() && suggestionsEnabled) analyzeInputText();
        savedCursorPosition = mInput.getInputEditText().getSelectionEnd();
    }

    @Override
    public void showChatDialog(String message, boolean nonCancellable) {
        fragmentDismissPending = true;
        ChatDialogs.show(this, message, nonCancellable);
    }

    @Override
    public void showDatedMessage(String dateString, Date initialDate) {
        ChatDialogs.showScheduled(this, dateString, initialDate);
    }

    @Override
    public void requestStoragePermission(final ImageLoader.b_2 onPermissionResult) {
        getPermissionHelper().request(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean isGranted) {
                if (isGranted) onPermissionResult.b();
                else onPermissionResult.a();
            }

            @Override
            public void onError(Throwable e) {
                onPermissionResult.h();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void setThreadId(long threadId, boolean isArchived) {
        conversationId = threadId;
        MessagesDataSource.sThreadId = conversationId;
        this.isArchived = isArchived;
    }

    @Override
    public void showContactPopup(AnchorView avatar, ArrayList<ContactModel> contacts) {
        if (contactPopup != null && contactPopup.isShowing()) contactPopup.dismiss();

        View popupView = LayoutInflater.from(this).inflate(R.layout.contact_list_popup, null);
        ((ListView) popupView.findViewById(R.id.list_view))
                .setAdapter(new SearchAdapter(this, chatScreen, imageRequests, contacts, true));
        contactPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contactPopup.setFocusable(true);
        contactPopup.setOutsideTouchable(true);
        contactPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        contactPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
        if (avatar instanceof View)
            contactPopup.showAsDropDown((View) avatar);
    }

    @Override
    public void runWhenReady(final ReadyCallback callback) {
        mChatView.post(callback::onReady);
    }

    @Override
    public void showPrivacyPolicy() {
        if (currentDialog != null && currentDialog.isShowing()) currentDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.layout_privacy, null);
        TextView checkBoxView = (TextView) dialogView.findViewById(R.id.check_box_text);
        checkBoxView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView dataPolicyTextView = (TextView) dialogView.findViewById(R.id.data_policy_text);
        TextView privacyTextView = (TextView) dialogView.findViewById(R.id.privacy_text);
        if (privacyTextView != null && !MessageUtils.isTablet()) {
            privacyTextView.setTextSize(20);
        }
        dataPolicyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.check_box);
        final Button acceptButton = (Button) dialogView.findViewById(R.id.accept_button);
        final Button declineButton = (Button) dialogView.findViewById(R.id.decline_button);

        ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
        acceptButton.setTextColor(Color.parseColor("#8f8f8f"));

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
                if (value) {
                    ViewCompat.setBackgroundTintList(acceptButton,
                            ColorStateList.valueOf(
                                    ContextCompat.getColor(ChatHeadActivity.this,
                                            R.color.colorPrimary)));
                    acceptButton.setTextColor(Color.WHITE);
                } else {
                    ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
                    acceptButton.setTextColor(Color.parseColor("#8f8f8f"));
                }
            }
        });

        final View checkTouchView = dialogView.findViewById(R.id.check_box_touch_view);
        if (checkTouchView != null) {
            checkTouchView.setOnClickListener(view -> {
                checkBox.setChecked(!checkBox.isChecked());
            });
        }

        final View arrowView = dialogView.findViewById(R.id.arrow_view);

        JSONObject jsonObject = new JSONObject();
        MessageUtils.logEvent(this, "Display Privacy Policy", jsonObject);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkBox.isChecked()) {
                    animateViewFade(arrowView);
                    if (!isFinishing())
                        try {
                            Toast toast = Toast.makeText(ChatHeadActivity.this,
                                    R.string.check_box_message,
                                    Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } catch (Exception ignored) {
                        }

                    return;
                }

                JSONObject jsonObject = new JSONObject();
                MessageUtils.logEvent(ChatHeadActivity.this, "Accept Privacy Policy", jsonObject);

                if (currentDialog != null)
                    currentDialog.dismiss();
                // Accepting hands control to the presenter, then hides the notifier and brings the
                // composer back through handleTypingState(false).
                chatScreen.acceptPrivacyPolicy();
                handleTypingState(false);
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject jsonObject = new JSONObject();
                MessageUtils.logEvent(ChatHeadActivity.this, "Decline Privacy Policy", jsonObject);
                // Declining is logged and reported to the presenter before the dialog closes.
                chatScreen.declinePrivacyPolicy();

                if (currentDialog != null)
                    currentDialog.dismiss();
            }
        });

        builder.setView(dialogView);

        currentDialog = builder.create();
        // Sizes the dialog once shown: measured content heights plus 84dp. titleOffset becomes
        // -67dp * 3 / 2 plus the checkbox top; at density 1 with the top at 300 that is -100 + 300
        // = 200.
        currentDialog.setOnShowListener(dialogInterface -> {
            int messageSize = dialogView.findViewById(R.id.message_layout).getMeasuredHeight()
                    + dialogView.findViewById(R.id.disclosure_scroll_view).getMeasuredHeight()
                    + dialogView.findViewById(R.id.check_box_layout).getMeasuredHeight();
            int titlePosition = checkBox.getTop();
            int dialogHeight = (int) (messageSize
                    + dialogView.findViewById(R.id.button_layout).getMeasuredHeight()
                    + MessageUtils.dpToPx(ChatHeadActivity.this, 84));
            int arrowPosition = checkBox.getMeasuredWidth() / 2
                    - (int) (MessageUtils.dpToPx(ChatHeadActivity.this, 47) / 2f);
            ((RelativeLayout.LayoutParams) arrowView.getLayoutParams())
                    .leftMargin = arrowPosition;
            titleOffset = -(int) MessageUtils.dpToPx(this, 67);
            titleOffset = titleOffset * 3 / 2 + titlePosition;

            arrowView.requestLayout();

            dialogView.findViewById(R.id.alert_content)
                    .setLayoutParams(new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            dialogHeight
                    ));
        });
        // The dialog cannot be cancelled, so it ends only through accept or decline.
        currentDialog.setCancelable(false);

        try {
            currentDialog.show();
            // The window background is made transparent after show(), once the window exists.
            currentDialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
        }
    }

    public void showAlert(String title, String message) {
        // Marks a dialog as open before the alert is shown.
        fragmentDismissPending = true;
        ChatDialogs.showAlert(this, title, message);
    }

    @Override
    public void updateMessageText(int index, String path) {
        if (mChatView != null) mChatView.a(index, path);
    }

    public void highlightMessage(String messageId) {
        getChatView().b(messageId);
    }

    private void startChatHeadService(ThreadModel model, boolean state) {
        // While leftByHome is set, the collapse animation's handoff finishes the activity instead
        // of starting the service; the handoff from onPause still starts it.
        if (leftByHome && state) {
            finish();
            return;
        }
        Intent serviceIntent = new Intent(ChatHeadActivity.this, ChatHeadService.class);
        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The service receives the trimmed thread, the collapsed height, whether Home was pressed,
        // whether this is an animated handoff, and the fast replies only for text messages.
        serviceIntent.putExtra("thread", model);
        serviceIntent.putExtra("height", composerHeight);
        serviceIntent.putExtra("home_pressed", leftByHome);
        serviceIntent.putExtra("active", state);
        if (!lastMessageIsMedia) serviceIntent.putExtra("fast_replies", fastAnswers);

        try {
            // From Android O a foreground start is required for a service launched this way;
            // launch failures are printed, not thrown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.i("ForegroundService", "ChatHeadService");
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyBackgroundColor(View viewParam) {
        // Only gradient backgrounds, directly or as the layer with id background, take the theme
        // color; each is mutated first so the shared resource stays unchanged.
        Drawable background = viewParam.getBackground();
        if (background instanceof GradientDrawable) {
            GradientDrawable bgDrawable = (GradientDrawable) background;
            bgDrawable.mutate();
            bgDrawable.setColor(getThemeBackgroundColor());
        } else if (background instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) background;
            layerDrawable.mutate();
            Drawable bg = layerDrawable.findDrawableByLayerId(R.id.background);
            if (bg instanceof GradientDrawable) {
                GradientDrawable bgDrawable = (GradientDrawable) bg;
                bgDrawable.mutate();
                bgDrawable.setColor(getThemeBackgroundColor());
            }
        }
    }

    /**
     * Returns the position of a drag event as a point.
     *
     * @param v     The view the event occurred on
     * @param event The drag event
     */
    public static Point getDragPoint(View v, DragEvent event) {
        // The coordinates are only rounded; the visible rectangle is filled but not used in the
        // result.
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);
        return new Point(Math.round(event.getX()),
                Math.round(event.getY()));
    }

    /**
     * Grows a tile button the closer the drag gets to it, compared to where the drag started.
     *
     * @param imageButton   The tile button object that is being resized
     * @param lastX         Current X coordinate of the drag
     * @param lastY         Current Y coordinate of the drag
     * @param imageButtonX  X coordinate where the drag started
     * @param imageButtonY  Y coordinate where the drag started
     */
    private void updateTileButtonScale(ImageButton imageButton, float lastX, float lastY, float imageButtonX, float imageButtonY) {
        // Size grows with how much of the initial distance to the target has been covered: at
        // density 1 with a 120 px tile, moving from 200 px away to 50 px gives ratio 0.75 and 40 +
        // 0.75 * 80 = 100 px.
        if (mTileShareOverlay.getVisibility() == View.GONE) return;
        ViewGroup imageButtonParent;
        if (imageButton.equals(mTileDeleteButton)) imageButtonParent = mTileDeleteLayout;
        else if (imageButton.equals(mTileSendButton)) imageButtonParent = mTileSendLayout;
        else imageButtonParent = mTileShareLayout;

        int[] location = new int[2];
        imageButtonParent.getLocationOnScreen(location);
        float offsetX = location[0] + imageButtonParent.getWidth() / 2;
        // The target point is the parent layout's horizontal center on screen and a fixed 30dp
        // above the overlay's bottom.
        float offsetY = mTileShareOverlay.getHeight() - MessageUtils.dpToPx(this, 30);

        double initialDistance = Math.sqrt(Math.pow(offsetX - imageButtonX, 2) + Math.pow(offsetY - imageButtonY, 2));
        double finalDistance = Math.sqrt(Math.pow(offsetX - lastX, 2) + Math.pow(offsetY - lastY, 2));
        double ratio = 1;
        // A drag starting on the target counts as fully covered, and moving away clamps the ratio
        // at 0, which keeps the 40dp minimum.
        if (initialDistance > 0) ratio = (initialDistance - finalDistance) / initialDistance;
        if (ratio < 0) ratio = 0;

        ViewGroup.LayoutParams params = imageButton.getLayoutParams();
        int growRange = (int) MessageUtils.getTileWidth(ChatHeadActivity.this)
                - (int) MessageUtils.dpToPx(ChatHeadActivity.this, 40);
        params.width = params.height =
                (int) (MessageUtils.dpToPx(ChatHeadActivity.this, 40) + ratio * growRange);

        imageButton.setLayoutParams(params);
        // The two buttons not being grown are reset to their default size so that only one tile is
        // enlarged at a time.
        if (imageButton.equals(mTileDeleteButton)) {
            Log.d("Direction", "Towards delete button");
            resetTileButtonSize(mTileSendButton);
            resetTileButtonSize(mTileShareButton);

        } else if (imageButton.equals(mTileSendButton)) {
            Log.d("Direction", "Towards send button\n" +
                    "Initial: " + initialDistance + "\n" +
                    "Final: " + finalDistance);
            resetTileButtonSize(mTileDeleteButton);
            resetTileButtonSize(mTileShareButton);

        } else if (imageButton.equals(mTileShareButton)) {
            Log.d("Direction", "Towards share button " +
                    "Initial: " + initialDistance + "\n" +
                    "Final: " + finalDistance);
            resetTileButtonSize(mTileSendButton);
            resetTileButtonSize(mTileDeleteButton);

        }
    }

    /**
     * Reset the size of a tile button to a default value
     *
     * @param imageButton The tile button whose size is to be reset to default
     */
    private void resetTileButtonSize(ImageButton imageButton) {
        ViewGroup.LayoutParams params = imageButton.getLayoutParams();
        // 40dp is the resting size that updateTileButtonScale grows from.
        params.width = params.height = (int) MessageUtils.dpToPx(ChatHeadActivity.this, 40);
        imageButton.setLayoutParams(params);
    }

    /**
     * Set by the overlay drag listener as movement heads toward a tile.
     */
    enum DragTarget {
        NONE,
        DELETE,
        SHARE,
        SEND
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean state) {
            // Gaining focus tells the presenter and records the caret; losing focus is ignored.
            if (state) {
                if (chatScreen == null) return;
                chatScreen.onInputFocused();
                savedCursorPosition = mInput.getInputEditText().getSelectionEnd();
            }
        }
    };

    private com.vanniktech.emoji.ui.PopupListener emojiKeyboardListener = new com.vanniktech.emoji.ui.PopupListener() {
        @Override
        public void onShownChanged(boolean isShowing) {
            // Shrinks the content to the space left by the emoji popup: in portrait, screen 2000
            // minus top inset 80 minus popup 700 gives 1220. Landscape uses three quarters of the
            // top inset.
            if (contentHeight > 0) {
                Point size = DisplayUtils.getScreenSize(ChatHeadActivity.this);
                int screenWidth = size.x;
                int screenHeight = size.y;
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int noKeyboardHeight = r.top * 3 / 4;

                if (screenWidth < screenHeight) { //Portrait mode
                    screenHeight = DisplayUtils.getScreenHeight(ChatHeadActivity.this);
                    noKeyboardHeight = r.top;
                }

                int newContentHeight = screenHeight - noKeyboardHeight - mInput.getPopupHeight();
                animateSearchTabHeight(mContentView, newContentHeight, true);
            }

            // The popup marks the keyboard as suppressed, so back presses collapse the head and
            // searches keep their layout.
            keyboardSuppressed = true;
            suggestionsEnabled = isShowing;
            mInput.setSmileySelected(true);
        }

        @Override
        public void onHeightChanged(int startHeight) {
            // Popup height changes go to the presenter, which reads chatScreen without a null
            // check.
            chatScreen.onPopupHeightChanged(startHeight);
        }
    };

    private com.vanniktech.emoji.ui.TriggerListener emojiDismissListener = new com.vanniktech.emoji.ui.TriggerListener() {
        @Override
        public void onTrigger() {
            // The full height comes back 200 ms later; the flags are cleared at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mContentView.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    mContentView.requestLayout();
                }
            }, 200);
            keyboardSuppressed = false;
            mInput.setSmileySelected(false);
            onPanelHidden();
        }
    };

    private EnabledListener inputVisibilityListener = new EnabledListener() {
        @Override
        public void onEnabledChanged(boolean enabled) {
            // Enabling analyzes the current text; disabling strips mention spans and their
            // movement method.
            suggestionsEnabled = enabled;

            if (suggestionsEnabled) {
                analyzeInputText();
            } else resetInputState();
        }
    };

    private MessageInput.w inputSubmitListener = new MessageInput.w() {
        @Override
        public void a(final String message) {
            // An empty voice result sends nothing; otherwise the message is sent as one attachment
            // with empty text and no content id or MIME type.
            if (message == null || message.isEmpty()) return;
            chatScreen.sendWithAttachments(false, "",
                    new com.stfalcon.chatkit.commons.e.c_2[]{
                            new com.stfalcon.chatkit.commons.e.c_2() {
                                @Override
                                public String getContent() {
                                    return message;
                                }

                                @Override
                                public String getContentId() {
                                    return null;
                                }

                                @Override
                                public String getMimeType() {
                                    return null;
                                }
                            }
                    });
        }
    };

    private MessageInput.v inputListener = new MessageInput.v() {
        @Override
        public boolean a(CharSequence input) {
            // Empty text with no attachments is refused; sending also needs the default SMS role
            // and at least one recipient.
            if (input.toString().isEmpty() && mInput.getAttachments().size() == 0) {
                return false;
            }
            boolean allowed = requestDefaultSmsApp(BaseContract.View.ActionType.SEND);
            if (allowed && chatScreen != null) {
                if (!chatScreen.hasRecipients()) {
                    if (isFinishing()) return false;
                    try {
                        Toast toast = Toast.makeText(ChatHeadActivity.this,
                                R.string.no_recipients_message, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                                (int) MessageUtils.dpToPx(ChatHeadActivity.this, 64));
                        toast.show();
                    } catch (Exception e) {
                    }
                    return false;
                }
                int size = mInput.getAttachments().size();
                // Text alone goes through sendText, with a toast when it reports failure; with
                // attachments the trimmed text travels alongside them.
                if (size == 0) {
                    boolean sent = chatScreen.sendText(input.toString().trim());
                    if (!sent) MessageUtils.showToast(ChatHeadActivity.this, R.string.enter_a_message);
                    return sent;
                }
                String text = input != null ? input.toString().trim() : "";
                Log.i("MMS_TEXT_IN", text);
                chatScreen.sendWithAttachments(false, text,
                        mInput.getAttachments().toArray(new com.stfalcon.chatkit.commons.e.c_2[size]));
            }
            // Returns whether the SMS role allowed the send, even when the presenter was missing.
            return allowed;
        }

        @Override
        public void b() {
            // Search mode is turned on only while the suggestion popup is not showing;
            // resetAfterSend follows 300 ms later.
            if (!suggestionPopup.isShowing()) chatScreen.setSearchActive(true);
            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetAfterSend();
                }
            }, 300);
        }

        @Override
        public void c() {
            // Toggles the emoji panel through the presenter, then resets 300 ms later.
            if (chatScreen == null) return;
            chatScreen.setEmojiVisible(!chatScreen.isEmojiVisible());
            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetAfterSend();
                }
            }, 300);
        }

        @Override
        public void a(View view) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // The SIM popup is anchored above the view's center: a 40x40 view at (100, 900)
            // anchors at (120, 860).
            Point point = new Point(location[0] + view.getWidth() / 2, location[1] - view.getHeight());
            Sim[] sims = MessageUtils.getSims(getApplicationContext());
            if (simSelectPopup != null && !isFinishing() && sims != null && sims.length > 1) {
                try {
                    simSelectPopup.show(ChatHeadActivity.this, sims, point);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public boolean a() {
            return true;
        }

        @Override
        public void d() {
        }

        @Override
        public void e() {
        }
    };

    /**
     * Selected GIFs and their download data go to the presenter, skipped once destroyed.
     */
    private GifListener gifSelectListener = new GifListener() {
        @Override
        public void onGifSelected(String url, DownloadListener gifData) {
            if (chatScreen != null) chatScreen.onGifSelected(url, gifData);
        }
    };

    /**
     * Image requests back the emoji panel: plain images load directly, while GIF URLs and resource
     * ids load as GIFs with a cross-fade.
     */
    private GifLoader imageLoader = new GifLoader() {

        @Override
        public void preload(String imageKey) {

        }

        @Override
        public void load(String url, ImageView imageView) {
            imageRequests.load(url).into(imageView);
        }

        public void loadGif(String url, ImageView imageView) {
            imageRequests.asGif().load(url).transition(new DrawableTransitionOptions().crossFade()).into(imageView);
        }

        public void load(int resource, ImageView imageView) {
            imageRequests.asGif().load(Integer.valueOf(resource)).transition(new DrawableTransitionOptions().crossFade()).into(imageView);
        }
    };

    /**
     * The synchronous getters return empty lists; categories, recents, emojis and variants come
     * asynchronously from the presenter when one exists.
     */
    private com.vanniktech.emoji.model.listener.EmojiRepository recentsProvider = new com.vanniktech.emoji.model.listener.EmojiRepository() {

        @Override
        public ArrayList<com.vanniktech.emoji.model.Category2> getCategories() {
            return new ArrayList<>();
        }

        @Override
        public void loadCategories(com.vanniktech.emoji.model.listener.ListListener listener) {
            if (chatScreen != null) chatScreen.loadCategories(listener);
        }

        @Override
        public void loadRecents(com.vanniktech.emoji.model.listener.ListListener listener) {
            if (chatScreen != null) chatScreen.loadRecents(listener);
        }

        @Override
        public ArrayList<String> getRecents() {
            return new ArrayList<>();
        }

        @Override
        public void loadEmojis(String key, com.vanniktech.emoji.model.listener.ListListener listener) {
            if (chatScreen != null) chatScreen.loadEmojis(key, listener);
        }

        @Override
        public void loadVariants(String key, com.vanniktech.emoji.model.listener.ListListener listener) {
            if (chatScreen != null) chatScreen.loadVariants(key, listener);
        }
    };

    private com.vanniktech.emoji.ui.TabListener searchTypeListener = new com.vanniktech.emoji.ui.TabListener() {
        @Override
        public void onTypeSelected(com.vanniktech.emoji.ui.TabListener.TabType tabType) {
            // The type is set before the search text is cleared, so the text watcher already
            // routes the clearing to the new tab.
            searchType = tabType;
            searchOpen = true;
            mEmojiSearchEditText.setText("");
            int height = 0;
            noResultsText.setVisibility(View.GONE);
            switch (tabType) {
                case EMOJI:
                    height = getResources().getDimensionPixelSize(R.dimen.emoji_search_view_height);
                    mEmojiSearchEditText.setHint(R.string.search_emoji_hint);
                    mSearchRecyclerView.setVisibility(View.VISIBLE);
                    mGifGridViewParent.setVisibility(View.GONE);
                    if (emojiAdapter == null) {
                        ArrayList<String> emojiArrayList = mInput.getDefaultEmojis();
                        emojiAdapter = new EmojiSearchAdapter(ChatHeadActivity.this, noResultsText, chatScreen, emojiArrayList, new EmojiSearchAdapter.EmojiSelectListener() {
                            @Override
                            public void onEmojiSelected(String emoji, int i, int i1) {
                                // Emojis from search replace the current selection, clamped at 0,
                                // and the positions the adapter passes are not used.
                                int start = Math.max(mInput.getInputEditText().getSelectionStart(), 0);
                                int end = Math.max(mInput.getInputEditText().getSelectionEnd(), 0);

                                mInput.getInputEditText().getText().replace(Math.min(start, end), Math.max(start, end),
                                        emoji, 0, emoji.length());
                            }
                        });
                    }
                    mSearchRecyclerView.setAdapter(emojiAdapter);
                    break;
                case GIF:
                    height = getResources().getDimensionPixelSize(R.dimen.gif_search_view_minimum_height);
                    mEmojiSearchEditText.setHint(R.string.search_gif_hint);
                    mSearchRecyclerView.setVisibility(View.GONE);
                    mGifGridViewParent.setVisibility(View.VISIBLE);
                    if (gifView == null) {
                        gifView = new GifGridView(ChatHeadActivity.this);
                        gifView.setupGifs(noResultsText,
                                imageLoader,
                                recentsProvider,
                                new EmojiListener() {
                                    @Override
                                    public void onEmojiClicked(com.vanniktech.emoji.model.Emoji gif) {
                                        mInput.a(gif);
                                    }
                                });
                    }

                    // The GIF grid is added to its parent only once, and each opening starts with
                    // an empty search.
                    if (gifView.getParent() == null) mGifGridViewParent.addView(gifView);
                    gifView.search("");
                    break;
                case STICKER:
                    height = getResources().getDimensionPixelSize(R.dimen.search_view_height);
                    mEmojiSearchEditText.setHint(R.string.search_sticker_hint);
                    mSearchRecyclerView.setVisibility(View.VISIBLE);
                    mGifGridViewParent.setVisibility(View.GONE);

                    if (stickerAdapter == null) {
                        stickerAdapter = new StickerSearchAdapter(ChatHeadActivity.this, noResultsText, chatScreen, new ArrayList<>(), new StickerSearchAdapter.StickerSelectListener() {
                            @Override
                            public void onStickerSelected(String url, String metaAltText) {
                                // Each sticker is tagged with a "mc_stciker_" prefix plus the
                                // current time as its id.
                                mInput.a(url, metaAltText, "mc_stciker_" + System.currentTimeMillis());
                            }

                            @Override
                            public void onSearchSuggestion(String query) {
                                // Picking a suggested query closes the panel and search before
                                // passing the query to the input's b().
                                chatScreen.setEmojiVisible(false);
                                resetSearchFocus();
                                mInput.b(query);
                            }
                        }, imageLoader);
                    }
                    mSearchRecyclerView.setAdapter(stickerAdapter);
                    stickerAdapter.search(mEmojiSearchEditText.getText().toString());
                    break;
            }
            // The tab opens to the height chosen for its type, and search mode is then turned on
            // in the presenter.
            animateSearchTabHeight(mSearchTab, height, false);
            chatScreen.setSearchActive(true);
        }
    };

    /**
     * Animates any view's height from its measured height to the target over 100 ms; it is used
     * for the search tab, the emoji panel, the action bar and the content root.
     */
    private void animateSearchTabHeight(final View searchTab, final int targetHeight, boolean scroll) {
        ValueAnimator heightAnimator = ValueAnimator.ofInt(searchTab.getMeasuredHeight(), targetHeight);

        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mChatLayout.getLayoutParams());

        // Opening the GIF tab attaches the panel above it before the animation starts, so the
        // panel moves with the tab.
        if (searchTab.equals(mSearchTab) && targetHeight > 0 && searchType == com.vanniktech.emoji.ui.TabListener.TabType.GIF) {
            params.bottomMargin = (int) MessageUtils.dpToPx(ChatHeadActivity.this, 20);
            params.addRule(RelativeLayout.ABOVE, R.id.search_tab);
            mChatLayout.requestLayout();
        }

        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = searchTab.getLayoutParams();
                layoutParams.height = val;
                searchTab.setLayoutParams(layoutParams);
            }
        });

        heightAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // An opened search tab takes focus when it finishes growing; a closed one returns
                // the panel to the 110dp margin without the ABOVE rule.
                if (searchTab.equals(mSearchTab) && targetHeight > 0) {
                    mEmojiSearchEditText.requestFocus();
                }

                if (searchTab.equals(mSearchTab) && targetHeight == 0) {
                    RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mChatLayout.getLayoutParams());
                    params.bottomMargin = (int) MessageUtils.dpToPx(ChatHeadActivity.this, 110);
                    params.removeRule(RelativeLayout.ABOVE);
                    mChatLayout.requestLayout();
                }

                // When asked, the list scrolls to the newest message after the resize, unless
                // destroyed.
                if (scroll && chatScreen != null) getChatView().smoothScrollToPosition(0);
            }
        });

        heightAnimator.setDuration(100);
        heightAnimator.start();
    }
}
