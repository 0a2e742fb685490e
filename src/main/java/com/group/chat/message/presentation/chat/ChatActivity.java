/*
 * Runs one messaging conversation, or a new-message compose screen when the intent carries
 * "compose" or shared text or files, and acts as the ChatView for the injected presenter
 * chatScreen. onCreate reads the intent, builds two message adapters, attaches the presenter and
 * then either loads a thread or starts composing. The two adapters are messageAdapter (index 0)
 * and secondaryAdapter (index 1). Group threads with split view show both adapters as two pages of
 * a ViewPager; every other case uses the single list mChatView. Many listeners and delayed
 * runnables check chatScreen for null, because onDestroy clears it and any callback that arrives
 * later must then do nothing.
 */
package com.group.chat.message.presentation.chat;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.balysv.materialripple.MaterialRippleLayout;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.di.component.ActivityComponent;
import com.group.chat.message.settings.SettingsManager;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.view.ChatBannerView;
import com.group.chat.message.view.ChatOverlayView;
import com.group.chat.message.view.ContactCompleteView;
import com.group.chat.message.view.FixedRelativeLayout;
import com.group.chat.message.view.ProviderWebView;
import com.group.chat.message.presentation.messenger.NativeAdManager.ReadyCallback;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.vanniktech.emoji.model.GifGridView;
import com.vanniktech.emoji.model.listener.EmojiListener;
import com.vanniktech.emoji.ui.EnabledListener;
import com.vanniktech.emoji.GifLoader;
import com.vanniktech.emoji.GifListener;
import com.vanniktech.emoji.DownloadListener;
import com.vanniktech.emoji.DisplayUtils;

import io.alterac.blurkit.BlurLayout;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import java.util.ArrayList;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.Sim;
import com.group.chat.message.presentation.core.BaseContract;
import com.henninghall.date_picker.PickerView;
import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;
import java.util.Calendar;
import java.util.Date;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import com.group.chat.message.domain.entities.ContactModel;
import com.tokenautocomplete.TokenCompleteTextView;
import java.util.concurrent.TimeUnit;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import butterknife.ButterKnife;
import com.group.chat.message.di.factory.ActivityHolder;
import com.group.chat.message.domain.entities.MessagesDataSource;
import ezvcard.Ezvcard;
import ezvcard.VCard;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GenericTransitionOptions;
import com.group.chat.message.common.DarkModeSchedule;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.event.BusEvent;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import io.reactivex.disposables.CompositeDisposable;
import org.greenrobot.eventbus.EventBus;
import android.Manifest;
import android.content.ActivityNotFoundException;
import android.os.Looper;
import android.provider.Settings;
import androidx.core.app.ActivityCompat;
import com.group.chat.message.common.glide.transformations.BlurProgressCallback;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import android.animation.Animator;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import org.json.JSONObject;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.group.chat.message.view.OverScrollBounceBehavior;
import android.animation.AnimatorListenerAdapter;
import android.widget.AdapterView;
import android.widget.Spinner;
import com.google.android.material.tabs.TabLayout;
import com.group.chat.message.domain.entities.SpinnerData;
import android.widget.ListView;
import com.google.gson.JsonObject;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.view.MentionMovementMethod;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;
import java.util.Arrays;

/**
 * Chat screen activity. The listeners below forward emoji, sticker, GIF, keyboard and send events
 * to chatScreen, and most of them do nothing while chatScreen is null.
 */
// Chat screen: shows one conversation, or composes a new message when started with "compose".
/**
 * Chat screen with two message lists; index 0 is used when chatScreen.isFirstListActive() is true,
 * otherwise 1. Each call re-reads that flag, so a posted runnable acts on whichever list is active
 * when it runs.
 */
public class ChatActivity extends BaseComposerActivity implements ChatView {
    /**
     * Passes telephony service-state changes into connectionSubject and the shared settings.
     * subscribeNetworkState registers it and onDestroy stops it with LISTEN_NONE.
     */
    class ServiceStateListener extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);

            // The thread with id -200 does not report the service state
            if (chatScreen == null || chatScreen.getThread() == null ||
                    chatScreen.getThread().getThreadId() != ThreadModel.TUTORIAL_THREAD_ID) {

                // The state is stored only while the subject exists, and both the setting and the
                // emitted value use the same comparison against STATE_IN_SERVICE.
                if (connectionSubject != null) {
                    // The flag goes into SettingsManager at once, before the subject's 5-second
                    // debounce. Other readers therefore see the current state while the banner is
                    // still waiting to change.
                    SettingsManager.getInstance().setInService(serviceState.getState() == ServiceState.STATE_IN_SERVICE);

                    connectionSubject.onNext(serviceState.getState() == ServiceState.STATE_IN_SERVICE);
                }
            }
        }
    }

    /**
     * markUnarchived sets this, and finish() then adds an "unarchived" extra to the activity
     * result.
     */
    private boolean pendingSend = false;
    /**
     * keyboardListener and emojiKeyboardListener write this flag, and setupInput and
     * onEditableChanged call saveDraft only while it is true.
     */
    private boolean isFirstLoad = true;
    /**
     * Running sum of vertical scroll: scrollListener adds each dy and onListScrolled adds py when
     * the list can scroll. The top blur layout reads it through setScrollRequester.
     */
    private int loadOffset = 0;

    /**
     * Supplies the two ChatFragment pages used in split view. getMessagesList and the colour and
     * text-size loops fetch fragments from it by index.
     */
    private ChatPagerAdapter chatPagerAdapter;
    /**
     * Adapter for index 0, the group page. It is also the only adapter of mChatView.
     */
    private CustomMessageListAdapter messageAdapter;
    /**
     * Feeds mContactsList with the contact suggestions shown while recipients are being picked.
     */
    private ContactAdapter contactAdapter;

    /**
     * Holds a string resource id, not a height: the last hint toasted by the group/one-to-one
     * spinner. The spinner compares against it so the same toast is not shown twice in a row.
     */
    private int inputHeight;
    /**
     * onNewIntent sets this and resetState clears it. Together with contactSearchEnabled it lets
     * handleBackPress offer the back press to the presenter first.
     */
    private boolean contactPickerOpen;
    /**
     * True while a new message is being composed; the flag starts from the "compose" intent extra
     * and shared text or streams force it on. Many visibility and send rules branch on it.
     */
    private boolean composeMode;
    /**
     * onWindowFocusChanged sets this on the first focus; after that, each onResume rebuilds the
     * blur layouts.
     */
    private boolean contactsFocused = false;

    /**
     * Layout-manager state saved before a typing indicator is added or a message is resent. It is
     * restored so the list does not jump.
     */
    private Parcelable savedListState;

    /**
     * Overlay that opens when a highlighted mention in the input is tapped. Its emoji listener
     * replaces the text range it was opened for.
     */
    private ChatOverlayView emojiPanel;

    /**
     * Adapter for index 1, the one-to-one page in split view. Pending personal messages are merged
     * into it.
     */
    private CustomMessageListAdapter secondaryAdapter;

    /**
     * setupBlurLayouts sets this to true when the active list has no layout manager yet.
     * onConfigurationChanged then skips running the presenter's pending action.
     */
    private boolean presenterRestored;
    /**
     * The "isArchived" intent extra, passed to loadThread and to the chat-preference screen.
     */
    private boolean archived;
    private boolean threadGroup;
    /**
     * Overscroll decorator on the fragment list most recently set up by setupMessageList. It is
     * detached before being replaced and in clearAdapters.
     */
    private me.everything.android.ui.overscroll.IOverScrollDecor scrollTracker;
    /**
     * Overscroll decorator on mChatView, created in onCreate and detached in clearAdapters.
     */
    private me.everything.android.ui.overscroll.IOverScrollDecor cacheSource;
    /**
     * onCreate shows the loading dialog when this is true.
     */
    private boolean loadingMore;

    /**
     * Holds the phone-number formatting subscriptions and is disposed in onDestroy. Once disposed,
     * RxJava disposes anything added to it straight away.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Last overscroll dy reported by a decorator listener. scrollListener compares it with the
     * list bottom while dragging and zeroes it when scrolling goes idle.
     */
    private float scrollOffset;
    /**
     * Running sum of dy given to the bottom blur layout through setScrollRequester.
     */
    private int blurScrollOffset = 0;


    private View selectedView;

    /**
     * One popup slot shared by the recipient-token popup and showContactPopup. Each caller
     * dismisses the old popup before showing a new one.
     */
    private PopupWindow contactPopup;
    /**
     * One progress-dialog slot. Each show path dismisses or cancels the previous dialog first, so
     * only one is on screen.
     */
    private ProgressDialog progressDialog2;
    /**
     * One alert-dialog slot shared by the delete, save-contact, send-tile, privacy and
     * number-choice dialogs. Each of them dismisses the current dialog before showing its own.
     */
    private AlertDialog alertDialog2;

    /**
     * Emits true or false for each telephony service-state change. subscribeNetworkState debounces
     * it into the no-network banner.
     */
    private PublishSubject<Boolean> connectionSubject = PublishSubject.create();

    /**
     * Filter for the time tick, time-set and time-zone actions. It is built once by
     * registerTimeReceiver.
     */
    private IntentFilter connectivityFilter;
    /**
     * Receiver that keeps the date-time picker from pointing at a past minute while the picker
     * sheet is open.
     */
    private BroadcastReceiver connectivityReceiver;

    /**
     * The current ServiceStateListener. It is kept so it can be stopped before a new one is
     * registered and again in onDestroy.
     */
    private ServiceStateListener phoneStateListener;

    /**
     * Tracks whether connectivityReceiver is registered, so that unregisterNetworkReceiver calls
     * unregisterReceiver only while it is.
     */
    private boolean receiverRegistered;

    /**
     * Non-null while a typing-indicator timeout is pending. showTypingIndicator adds the indicator
     * row only while this is null.
     */
    private Handler handler;

    /**
     * The date-time picker sheet. showDateTimePicker returns early while it is showing, so only
     * one sheet exists at a time.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * First visible item of the scrolled list, read when scrolling changes state. Position 0 is
     * the bottom, so 0 means the user is at the newest message.
     */
    private int firstVisiblePosition;

    /**
     * Height of mContentView after its first layout. The emoji popup resizes the content only once
     * this is greater than zero.
     */
    private int contentHeight = 0;

    /**
     * Last known cursor end in the message input. restoreCursorPosition puts the cursor back here.
     */
    private int cursorPosition;

    /**
     * GIF grid, created on the first GIF tab and reused. Hiding the search clears it.
     */
    private GifGridView gifView;

    /**
     * Enables the back-press path that lets the presenter close contact search. Shared text or
     * files and onNewIntent turn it on, and resetState turns it off.
     */
    boolean contactSearchEnabled = false;

    /**
     * Mention spans added to the input by highlightMentions. resetInputEditText removes each of
     * them from the text and empties the list.
     */
    private ArrayList<ClickableSpan> clickableSpans = new ArrayList<>();
    /**
     * The emoji-panel tab last selected. The search watcher uses it to decide which source the
     * query goes to.
     */
    private com.vanniktech.emoji.ui.TabListener.TabType currentEmojiTab = com.vanniktech.emoji.ui.TabListener.TabType.EMOJI;

    /**
     * Sequence returned by the last showTutorialBubble. That method calls a() on it before
     * building a new one.
     */
    private com.elconfidencial.bubbleshowcase.d_2 showcaseSequence;
    /**
     * Provider web views whose data is still being parsed. An entry leaves the list when its tile
     * is ready, clearSuggestions empties it and onDestroy drops it.
     */
    private ArrayList<ProviderWebView> chatItems;

    /**
     * Presenter, injected by activityComponent in onCreate and set to null in onDestroy. Code that
     * can run after destruction checks it first.
     */
    ChatScreen chatScreen;

    MaterialRippleLayout mActionEdit;
    MaterialRippleLayout mActionForward;
    MaterialRippleLayout mActionCopy;
    MaterialRippleLayout mActionShare;
    MaterialRippleLayout mActionDelete;
    MaterialRippleLayout mActionClose;
    LinearLayout mTileButtonsLayout;
    RelativeLayout mTileShareOverlay;
    RelativeLayout mTileShareLayout;
    ImageButton mTileShareButton;
    RelativeLayout mTileDeleteLayout;
    ImageButton mTileDeleteButton;
    RelativeLayout mTileSendLayout;
    ImageButton mTileSendButton;
    /**
     * Root content view. While the emoji popup is open its layout height is set by hand, and it
     * goes back to MATCH_PARENT when the popup closes.
     */
    FixedRelativeLayout mContentView;
    MessagesList mChatView;
    View mBottomShadow;
    View mNoNetworkShadow;
    RelativeLayout mBottomBar;
    View mShadow;
    RecyclerView mContactsList;
    ContactCompleteView mContactCompleteView;
    RelativeLayout mChatLayout;
    BlurLayout mBlurView;
    BlurLayout mTopBlurView;
    AppBarLayout mAppBar;
    RelativeLayout mInputLayout;
    TextView mNoReplyText;
    /**
     * Holds the two ChatFragment pages. It is visible only when the thread shows both display
     * modes.
     */
    ViewPager mChatViewPager;
    LinearLayout mNotifierLayout;
    Button mNotNowButton;
    Button mTurnOnButton;
    RelativeLayout mNoNetworkLayout;
    RelativeLayout mKeyboardBackgroundView;
    EditText mEmojiSearchEditText;
    ImageButton mEmojiBackButton;
    RecyclerView mSearchRecyclerView;
    RelativeLayout mGifGridViewParent;
    TextView noResultsText;

    /**
     * Created on the first visit to the emoji tab and reused after that.
     */
    private EmojiSearchAdapter emojiAdapter;
    /**
     * Created on the first visit to the sticker tab, starting with an empty list that the search
     * fills.
     */
    private StickerSearchAdapter stickerAdapter;

    /**
     * Set when the user starts dragging a list. scrollToBottomDeferred then skips one automatic
     * scroll and clears the flag, so a user scroll is not overridden.
     */
    private boolean isInForeground;

    /**
     * The "searched_id" intent extra, or -1. While it is above -1, refreshMessages and
     * scrollToBottomDeferred do not jump to the bottom, so the searched message stays in view.
     */
    private int pendingScrollIndex = -1;

    /**
     * Loads emoji, sticker and GIF images for the emoji panel through imageRequests.
     */
    private GifLoader emojiImageLoader = new GifLoader() {
        @Override
        public void load(String emoji, final ImageView imageView) {
            imageRequests.load(emoji).into(imageView);
        }

        public void load(int drawable, ImageView imageView) {
            // Resource GIFs and URL GIFs are loaded with no transition, so the image appears
            // without a fade.
            imageRequests.asGif().load(drawable).transition(GenericTransitionOptions.withNoTransition()).into(imageView);
        }

        public void loadGif(String url, ImageView imageView) {
            imageRequests.asGif().load( url).transition(
                    GenericTransitionOptions.withNoTransition()).into(imageView);
        }

        // Preloading does nothing here.
        @Override
        public void preload(String s) {}
    };

    /**
     * Hands a chosen GIF's local path and download data to the presenter, once the presenter
     * exists.
     */
    private GifListener emojiClickListener = new GifListener() {
        @Override
        public void onGifSelected(String localPath, DownloadListener gifData) {
            if (chatScreen != null) {
                chatScreen.onGifSelected(localPath, gifData);
            }
        }
    };

    /**
     * Category and recent-emoji source for the panel. The synchronous getters return new empty
     * lists on each call, and the real data comes later through the presenter's load callbacks.
     */
    private com.vanniktech.emoji.model.listener.EmojiRepository recentEmojiProvider = new com.vanniktech.emoji.model.listener.EmojiRepository() {
        @Override
        public ArrayList<com.vanniktech.emoji.model.Category2> getCategories() {
            return new ArrayList<com.vanniktech.emoji.model.Category2>();
        }

        @Override
        public void loadRecents(com.vanniktech.emoji.model.listener.ListListener callback) {
            if (chatScreen != null) {
                chatScreen.loadRecents(callback);
            }
        }

        @Override
        public ArrayList<String> getRecents() {
            return new ArrayList<String>();
        }

        @Override
        public void loadCategories(com.vanniktech.emoji.model.listener.ListListener callback) {
            if (chatScreen != null) {
                chatScreen.loadCategories(callback);
            }
        }

        @Override
        public void loadEmojis(String category, com.vanniktech.emoji.model.listener.ListListener callback) {
            if (chatScreen != null) {
                chatScreen.loadEmojis(category, callback);
            }
        }

        @Override
        public void loadVariants(String emoji, com.vanniktech.emoji.model.listener.ListListener callback) {
            if (chatScreen != null) {
                chatScreen.loadVariants(emoji, callback);
            }
        }
    };

    /**
     * Runs when an emoji-panel tab is chosen. It stores the tab, marks the search panel open,
     * clears the query, sets up the tab's hint and container, and then animates mSearchTab to that
     * tab's height.
     */
    private com.vanniktech.emoji.ui.TabListener emojiCategoryListener = new com.vanniktech.emoji.ui.TabListener() {
        @Override
        public void onTypeSelected(com.vanniktech.emoji.ui.TabListener.TabType tab) {
            currentEmojiTab = tab;
            // While this is true, onBackPressed closes the emoji search first and onResume leaves
            // the soft-input mode alone.
            panelSuppressed = true;
            // Clearing the text fires the watcher from addSearchWatcher, which already sees the
            // new tab in currentEmojiTab. For a GIF tab that schedules an empty search 500 ms
            // later.
            mEmojiSearchEditText.setText("");
            noResultsText.setVisibility(View.GONE);
            int targetHeight;
            switch (tab) {
                case EMOJI:
                    targetHeight = getResources().getDimensionPixelSize(R.dimen.emoji_search_view_height);
                    mEmojiSearchEditText.setHint(R.string.search_emoji_hint);
                    mSearchRecyclerView.setVisibility(View.VISIBLE);
                    mGifGridViewParent.setVisibility(View.GONE);

                    // The emoji adapter starts with the input's default emojis, which the watcher
                    // also restores when the query is emptied.
                    if (emojiAdapter == null) {
                        ArrayList<String> emojis = mInput.getDefaultEmojis();

                        emojiAdapter = new EmojiSearchAdapter(ChatActivity.this, noResultsText, chatScreen, emojis,
                                new EmojiSearchAdapter.EmojiSelectListener() {
                                    @Override
                                    public void onEmojiSelected(String emoji, int position, int cursorPosition) {
                                        // The listener ignores its position arguments and uses the
                                        // live selection instead. A selection of -1, meaning none,
                                        // is clamped to 0, and min/max handle a backwards
                                        // selection: a selection from 5 back to 2 replaces
                                        // characters 2 to 5 with the emoji.
                                        int start = Math.max(mInput.getInputEditText().getSelectionStart(), 0);
                                        int end = Math.max(mInput.getInputEditText().getSelectionEnd(), 0);
                                        mInput.getInputEditText().getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
                                    }
                                });
                    }

                    mSearchRecyclerView.setAdapter(emojiAdapter);
                    break;
                case STICKER:
                    targetHeight = getResources().getDimensionPixelSize(R.dimen.search_view_height);
                    mEmojiSearchEditText.setHint(R.string.search_sticker_hint);
                    mSearchRecyclerView.setVisibility(View.VISIBLE);
                    mGifGridViewParent.setVisibility(View.GONE);

                    if (stickerAdapter == null) {
                        ArrayList<String> stickers = new ArrayList<>();

                        stickerAdapter = new StickerSearchAdapter(ChatActivity.this, noResultsText, chatScreen, stickers,
                                new StickerSearchAdapter.StickerSelectListener() {
                                    @Override
                                    public void onStickerSelected(String url, String localPath) {
                                        // The id gives each sticker insertion a time-based tag in
                                        // milliseconds.
                                        String uniqueId = "mc_stciker_" + System.currentTimeMillis();
                                        mInput.a(url, localPath, uniqueId);
                                    }

                                    @Override
                                    public void onSearchSuggestion(String url) {
                                        // A suggestion turns on typing and closes the search panel
                                        // before the URL is handed to the input.
                                        chatScreen.setTyping(true);
                                        hideEmojiSearch();
                                        mInput.b(url);
                                    }
                                }, emojiImageLoader);
                    }

                    mSearchRecyclerView.setAdapter(stickerAdapter);
                    stickerAdapter.search(mEmojiSearchEditText.getText().toString());
                    break;
                case GIF:
                    targetHeight = getResources().getDimensionPixelSize(R.dimen.gif_search_view_minimum_height);
                    mEmojiSearchEditText.setHint(R.string.search_gif_hint);
                    mSearchRecyclerView.setVisibility(View.GONE);
                    mGifGridViewParent.setVisibility(View.VISIBLE);

                    // The grid is built once, with the GIF loader, the recents provider and a
                    // click listener that passes the chosen emoji to the input.
                    if (gifView == null) {
                        gifView = new GifGridView(ChatActivity.this);
                        gifView.setupGifs(noResultsText, emojiImageLoader, recentEmojiProvider, new EmojiListener() {
                            @Override
                            public void onEmojiClicked(com.vanniktech.emoji.model.Emoji emoji) {
                                mInput.a(emoji);
                            }
                        });
                    }

                    // The grid is re-added only when it has no parent. Android throws
                    // IllegalStateException when a view that already has a parent is added again.
                    if (gifView.getParent() == null) {
                        mGifGridViewParent.addView(gifView);
                    }

                    // Starts the GIF tab with an empty query. Typed queries then go through the
                    // debounced watcher.
                    gifView.search( "");
                    break;
                default:
                    // An unknown tab collapses the search area to zero height.
                    targetHeight = 0;
                    break;
            }

            // The height change is animated from the tab's current measured height, so switching
            // tabs resizes smoothly.
            animateViewHeight(mSearchTab, targetHeight, false);

            // Tells the presenter the search panel is open.
            chatScreen.setSearchActive(true);
        }
    };

    private com.vanniktech.emoji.ui.PopupListener emojiKeyboardListener = new com.vanniktech.emoji.ui.PopupListener() {
        @Override
        public void onShownChanged(boolean shown) {
            // Runs when the emoji popup is shown or hidden. Once the content height is known,
            // mContentView is fixed to the screen height minus the top offset and the popup
            // height, so the popup sits below the messages instead of covering them.
            if (contentHeight > 0) {
                final Point size = DisplayUtils.getScreenSize(ChatActivity.this);
                int displayWidth = size.x;
                int displayHeight = size.y;

                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // By default the offset is three quarters of the visible frame's top. When width
                // is less than height, which is portrait, the full screen height and the full
                // frame top are used instead.
                int displayOffset = rect.top * 3 / 4;

                if (displayWidth < displayHeight) {
                    displayHeight = DisplayUtils.getScreenHeight(getApplicationContext());
                    displayOffset = rect.top;
                }

                // For example, a portrait screen 2000 px high with a frame top of 80, a navigation
                // bar of 120, a status bar of 60 and a popup of 700 on API 21 or later gives 2000
                // + 180 − 80 − 700 = 1400 px.
                int newHeight = displayHeight;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    newHeight = (int) (newHeight + (DisplayUtils.getNavigationBarHeight(getApplicationContext()) + MessageUtils.getStatusBarHeight(getApplicationContext())));
                }

                // ADJUST_NOTHING stops the window from resizing while the height is being set by
                // hand. The runnable below returns to ADJUST_RESIZE 200 ms later.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

                mContentView.getLayoutParams().height = newHeight - displayOffset - mInput.getPopupHeight();
                mContentView.requestLayout();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                }, 200);
            }

            // keyboardSuppressed makes the next back press close the emoji keyboard. isFirstLoad
            // follows the popup's shown state.
            keyboardSuppressed = true;
            isFirstLoad = shown;
            mInput.setSmileySelected(true);
        }

        // Popup height changes go to the presenter, which can use them for the next keyboard
        // layout.
        @Override
        public void onHeightChanged(int newHeight) {
            if (chatScreen != null) {
                chatScreen.onPopupHeightChanged(newHeight);
            }
        }
    };

    private com.vanniktech.emoji.ui.TriggerListener emojiDismissListener = new com.vanniktech.emoji.ui.TriggerListener() {
        @Override
        public void onTrigger() {
            // Reverses onShownChanged: resizing is held off, and 200 ms later ADJUST_RESIZE and a
            // MATCH_PARENT content height are restored together.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mContentView.requestLayout();
                }
            }, 200);

            // Clears the emoji-keyboard state, so the back press goes back to its normal handling.
            keyboardSuppressed = false;
            mInput.setSmileySelected(false);
            releaseResources();
        }
    };

    /**
     * Tracks whether the input is enabled. Enabling saves the draft, which also resets the edit
     * text; disabling only resets the edit text.
     */
    private EnabledListener keyboardListener = new EnabledListener() {

        @Override
        public void onEnabledChanged(boolean enabled) {
            isFirstLoad = enabled;

            if (isFirstLoad) {
                saveDraft();
            } else {
                resetInputEditText();
            }
        }
    };

    /**
     * Passed to requestAudioRecording. It sends a non-empty result string as one attachment whose
     * content is that string, with no id or MIME type, and with empty message text.
     */
    private MessageInput.w messageSubmitListener
            = new MessageInput.w() {
        @Override
        public void a(String s) {
            if (s != null && !s.isEmpty()) {
                chatScreen.sendWithAttachments(
                        false,
                        "",
                        new com.stfalcon.chatkit.commons.e.c_2[] { new com.stfalcon.chatkit.commons.e.c_2() {
                            @Override public String getContent() {
                                return s;
                            }

                            @Override
                            public String getContentId() {
                                return null;
                            }

                            @Override
                            public String getMimeType() {
                                return null;
                            }
                        }}
                );
            }
        }
    };
    /**
     * Set just before super.onBackPressed, when the activity really leaves by back press.
     */
    private boolean backPressed;

    private com.elconfidencial.bubbleshowcase.d_2 bubbleShowcase;

    /*
     * Attaches both blur layouts to the messages list that is currently shown.
     */
    private void setupBlurLayouts() {

        // Tells both blur layouts whether they can treat the list as settled. They may when the
        // presenter reports offset 0 for the first visible item, or when there is no presenter or
        // layout manager. The layout manager is cast to LinearLayoutManager.
        BlurLayout.j_2 blurReadyListener = () -> {
            boolean ready;
            if (chatScreen != null) {
                RecyclerView.LayoutManager layoutManager =
                        getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).getLayoutManager();
                if (layoutManager != null) {
                    ready = chatScreen.getOffsetAt(((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition()) == 0;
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


        // The blur is attached only after the active list has a layout manager. Without one, the
        // method flags presenterRestored, logs the case and returns.
        if (chatScreen != null) {
            MessagesList list = getMessagesList(chatScreen.isFirstListActive() ? 0 : 1);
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
                // Runs after the list's pending layout. The one-pixel scrollBy makes the scroll
                // listeners run once if the list can move, then both blur layouts take the list
                // and become fully opaque.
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
     * Collapses the no-network banner. A height of 0 means it is already hidden, so repeated
     * "connected" events do nothing.
     */
    private void hideNoNetworkLayout() {
        ViewGroup.LayoutParams params = mNoNetworkLayout.getLayoutParams();
        if (params.height == 0) {
            return;
        }
        mNoNetworkShadow.setVisibility(View.GONE);
        // Animates the same LayoutParams object from its current height to 0 over 250 ms, setting
        // it back on the view at each frame.
        ValueAnimator animator = ValueAnimator.ofInt(params.height, 0);
        animator.addUpdateListener(animation -> {
            params.height = ((int) animation.getAnimatedValue());
            mNoNetworkLayout.setLayoutParams(params);
        });
        animator.setDuration(250);
        animator.start();
    }

    /**
     * Closes the token or contact popup. The field is cleared only when a popup was actually
     * showing.
     */
    private void dismissPopupWindow() {
        if (contactPopup != null && contactPopup.isShowing()) {
            contactPopup.dismiss();
            contactPopup = null;
        }
    }

    /**
     * Returns the disposables container, creating one when the field is null.
     */
    private CompositeDisposable getDisposables() {
        if (disposables == null) {
            disposables = new CompositeDisposable();
        }
        return disposables;
    }

    /**
     * Mention spans and movement methods are reset before the text is read, so the saved draft is
     * plain input text.
     */
    private void saveDraft() {
        resetInputEditText();
        String text = mInput.getInputEditText().getText().toString();

        if (chatScreen != null) {
            chatScreen.saveDraft(text);
        }
    }

    /**
     * Registered in onCreate for the REQUEST_BLUR action. Only the first extra found among
     * "image_loaded", "image_added", "image_removed" and "height_changed" is acted on.
     */
    private BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("image_loaded")) {
                if (chatScreen != null) {
                    String url = intent.getStringExtra("image_loaded");
                    chatScreen.onImageUpdated(url);
                }
                // A finished image load changes message heights, so the blur is refreshed too.
                forceReloadBlur(false);

            } else if (intent.hasExtra("image_added")) {
                if (chatScreen != null) {
                    String url = intent.getStringExtra("image_added");
                    chatScreen.onImageAdded(url);
                }
            } else if (intent.hasExtra("image_removed")) {
                // A removed image is reported to the presenter with the same call as an updated
                // image.
                if (chatScreen != null) {
                    String url = intent.getStringExtra("image_removed");
                    chatScreen.onImageUpdated(url);
                }
            } else if (intent.hasExtra("height_changed")) {
                // A missing height value defaults to 0 and is passed on as a scroll of that size.
                int change = intent.getIntExtra("height_changed", 0);
                onListScrolled(change);
            }
        }
    };

    /**
     * Cancels a showing progress dialog. Exceptions, for example from a window that is already
     * gone, are ignored.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.cancel();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Decides what back does. First the presenter may consume it during contact search; then a
     * non-empty k() list on the active adapter gets o(); otherwise the activity leaves through the
     * default back handling.
     */
    private void handleBackPress() {
        boolean tookAction;
        if (contactSearchEnabled && contactPickerOpen && chatScreen!=null) {
             tookAction =chatScreen.consumeBackPress();
        }else{
            tookAction = false;
        }

        // When the presenter consumed the press, compose state is reset and the message list
        // replaces the contact list.
        if (tookAction) {
            resetState();
            getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).setVisibility(View.VISIBLE);
            mContactsList.setVisibility(View.GONE);
        } else if (getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1) != null && getAdapterFor(
                chatScreen.isFirstListActive() ? 0 : 1).k().size() > 0) {
            getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).o();
        } else {
            backPressed = true;
            super.onBackPressed();
        }
    }

    /**
     * Closes the emoji, sticker or GIF search panel. It acts only while the panel is marked open:
     * it clears all three result sources, gives focus back to the message input and collapses the
     * search tab.
     */
    private void hideEmojiSearch() {
        if (panelSuppressed) {
            onInputTouched();
            if (gifView != null) {
                gifView.clearGifs();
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

    /**
     * Undoes highlightMentions. The movement method is copied from a fresh EditText, which gives
     * the platform default. The keyboard is allowed on focus again, the cursor is restored and
     * every recorded mention span is removed.
     */
    private void resetInputEditText() {
        mInput.getInputEditText().a(true);
        EditText defaultEt = new EditText(this);
        mInput.getInputEditText().setMovementMethod(defaultEt.getMovementMethod());
        // setShowSoftInputOnFocus exists only from API 21. Older versions make the field
        // touch-focusable instead.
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
            clickableSpans.clear();
        }
    }

    /**
     * The typing indicator always lives in adapter 0, the same adapter showTypingIndicator adds it
     * to, and is found by its "typing_indicator.gif" id.
     */
    private void removeTypingIndicator() {
        if (chatScreen == null) {
            return;
        }
        forceReloadBlur(false);
        if (getAdapterFor(0) != null) {
            getAdapterFor(0).c("typing_indicator.gif");
        }
    }

    /**
     * Creates the time receiver once. While the picker sheet shows, each tick or clock change
     * moves a picker date that is before the current minute to now; when the sheet is not showing,
     * the receiver unregisters itself.
     */
    private void registerTimeReceiver() {
        if (connectivityReceiver == null) {
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (bottomSheetDialog == null || !bottomSheetDialog
                            .isShowing()) {
                        unregisterNetworkReceiver();
                    } else {
                        try {
                            PickerView picker = (PickerView) bottomSheetDialog
                                    .findViewById(com.group.chat.message.R.id.date_time_picker);

                            Date pickerTime = picker.getDate();

                            // Seconds are zeroed but milliseconds are not. At 10:05:00.4 the
                            // comparison time is therefore 10:05:00.4, and a picker showing 10:04
                            // is moved forward.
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
        // ACTION_TIME_TICK arrives once a minute, and Android delivers it only to receivers
        // registered at runtime, as this one is.
        if (connectivityFilter == null) {
            connectivityFilter = new IntentFilter();
            connectivityFilter.addAction(Intent.ACTION_TIME_CHANGED);
            connectivityFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            connectivityFilter.addAction(Intent.ACTION_TIME_TICK);
        }
        // Registers on each call and records that registration in receiverRegistered.
        registerReceiver(connectivityReceiver, connectivityFilter);
        receiverRegistered = true;
    }



    /**
     * Detaches adapters from mChatView, from each fragment list and from the pager, then detaches
     * both overscroll decorators. Each step swallows its own Throwable, so a failure does not skip
     * the steps after it.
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
                cacheSource.detach();
            }
        } catch (Throwable t) {

        }
        try {
            if (scrollTracker != null) {
                scrollTracker.detach();
            }
        } catch (Throwable t) {

        }
    }


    /**
     * Tracks the scroll velocity for the blur layouts and hides the keyboard
     * when the list is flung.
     */

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Per-listener state: dragging lasts from a drag start until idle, accumulated is the dy
        // since the last half-screen report, velocity is in px per ms (negative means moving up),
        // and startTime is the time of the last onScrolled.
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
            // Both blur offsets are updated before the presenter check, so blur tracking goes on
            // even after chatScreen is cleared.
            loadOffset += dy;

            blurScrollOffset += dy;

            if (chatScreen == null) {
                return;
            }

            // deltaT is the milliseconds between two onScrolled calls. On the very first call
            // startTime is 0, so deltaT is the whole epoch time and the velocity is close to zero.
            long previousTime = startTime;
            startTime = System.currentTimeMillis();
            float deltaT = startTime - previousTime;

            // Velocity is kept only for upward moves. For example, dy = −300 over 20 ms gives −15
            // px/ms, which passes the −10 threshold below.
            if (deltaT != 0 && dy < 0) {
                velocity = (float) dy / deltaT;
            }

            if (deltaT != 0) {
                mBlurView
                        .setVelocity((float) dy / deltaT);
                mTopBlurView
                        .setVelocity((float) dy / deltaT);
            }
            boolean isFixedToBottom = (velocity < -10.0f);

            int[] loc = new int[2];
            mChatView.getLocationOnScreen(loc);

            // The bottom of everything stacked under the list on screen: the list's top and height
            // plus the heights of the visible input, emoji layout, bottom bar and search results.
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

            // While dragging, an overscroll offset that goes more than 20 dp past that bottom also
            // counts, as well as a fast upward move.
            if (visibleListBottom > 0) {
                isFixedToBottom =
                        isFixedToBottom || ((visibleListBottom + MessageUtils
                                .dpToPx(
                                        ChatActivity.this,
                                        20) < scrollOffset) && dragging);
            }

            // Hides the keyboard once and zeroes the velocity, so the next scroll event does not
            // fire again right away.
            if (isFixedToBottom
                    && chatScreen.isKeyboardOpen()
                    && getCurrentFocus() != null) {
                velocity = 0.0f;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }

            // Clears the overscroll offset and returns the content to full height after the
            // keyboard is hidden.
            if (isFixedToBottom) {
                scrollOffset = 0.0f;
                restoreContentHeight();
            }

            chatScreen.onScrollBy(dy);

            // accumulated is checked against half a screen in onScrollStateChanged.
            accumulated += dy;
            super.onScrolled(recyclerView, dx, dy);

            // Shows or hides the bottom shadow depending on whether this list can still scroll
            // down.
            updateBottomShadow(recyclerView);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // A drag marks user interaction, which cancels the next deferred auto-scroll.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                isInForeground = true;
                dragging = true;
            }

            // When scrolling stops, the overscroll offset, the drag state and both blur velocities
            // reset.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollOffset = 0.0f;
                dragging = false;
                mBlurView.setVelocity(0.0f);
                mTopBlurView.setVelocity(0.0f);
            }

            if (chatScreen == null) {
                return;
            }


            // The first-position query depends on the layout manager type. If a manager matches
            // both checks, the second one decides.
            if (recyclerView.getLayoutManager() instanceof WrapContentLinearLayoutManager) {
                WrapContentLinearLayoutManager linearLayoutManager = (WrapContentLinearLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
            }
            if (recyclerView.getLayoutManager() instanceof ExtraSpaceLayoutManager) {
                ExtraSpaceLayoutManager linearLayoutManager = (ExtraSpaceLayoutManager) recyclerView.getLayoutManager();
                firstVisiblePosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            }
            // A fling that settles with no pending presenter scroll reports −1. Otherwise, once
            // accumulated reaches half the screen height (1000 px on a 2000 px screen), a drag is
            // reported and the counter restarts.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING && chatScreen.getPendingScroll() == 0) {
                chatScreen.onScrollBy(-1);
            } else if (accumulated >= (DisplayUtils.getScreenHeight(ChatActivity.this) / 2.0F)) {
                if (dragging) {
                    chatScreen.onHalfScreenScrolled();
                }
                accumulated = 0;
            }

            // An empty list restarts the half-screen count.
            if(chatScreen.getItemCount() == 0 ){
                accumulated = 0;
            }

            chatScreen.onScrollStateChanged();

            // A new drag restarts the timing, so the first deltaT is measured from the drag start
            // and not from an old scroll.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                startTime = System.currentTimeMillis();
                velocity = 0.0f;
                mBlurView.setVelocity(velocity);
                mTopBlurView.setVelocity(velocity);
            }
        }
    };

    /**
     * Messages not sent to the group, collected outside split view. appendMessages and
     * onMessageReceived move them into secondaryAdapter once split view is on. Recipient changes
     * and choosing spinner item 1 clear it.
     */
    private ArrayList<MessageModel> mSelectedMessages = new ArrayList<>();

    /**
     * Fires five seconds after the last typing event. Clearing handler makes the next event add
     * the indicator row again.
     */
    private Runnable typingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            removeTypingIndicator();
            handler = null;
        }
    };

    private MessageInput.v inputListener = new MessageInput.v() {
        @Override
        public boolean a(final CharSequence input) {
            // Returns false, meaning no send, for empty text with no attachments. Otherwise a send
            // needs the requestDefaultSmsApp check and at least one recipient.
            if (input.toString().isEmpty() && mInput.getAttachments().size() == 0) {
                return false;
            }

            // In compose mode, focus moves from the recipient field to the message input before
            // sending.
            if (composeMode) {
                mInput.getInputEditText().setFocusable(true);
                mInput.getInputEditText().setFocusableInTouchMode(true);
                mInput.getInputEditText().requestFocus();
            }

            boolean actionSuccess = requestDefaultSmsApp(BaseContract.View.ActionType.SEND);
            if (actionSuccess) {
                if (chatScreen != null) {
                    final int numAttachments;
                    // With no recipients, a toast appears 64 dp from the top and false is
                    // returned, so the input keeps its text.
                    if (!chatScreen.hasRecipients()) {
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
                        // Text-only send of the trimmed input. When the presenter refuses it, the
                        // user is asked to enter a message and that result is returned.
                        boolean sent = chatScreen.sendText(input.toString().trim());
                        if (!sent) {
                            MessageUtils.showToast(ChatActivity.this,
                                    com.group.chat.message.R.string.enter_a_message);
                        }
                        return sent;
                    } else {
                        String messageText = input != null ? input.toString().trim() : "";
                        Log.i("MMS_TEXT_IN", messageText);
                        // Text and attachments go out together, with the attachment list copied
                        // into a correctly sized array.
                        chatScreen.sendWithAttachments(false,
                                messageText,
                                mInput.getAttachments().toArray(
                                        new com.stfalcon.chatkit.commons.e.c_2[numAttachments]));
                    }
                }
            }
            // Also true after an attachment send, and when there is no presenter but the
            // requestDefaultSmsApp check passed.
            return actionSuccess;
        }

        @Override
        public void b() {
            // Opens the attachment picker unless the emoji overlay is showing, then resets the
            // composer after 300 ms.
            if (!emojiPanel.isShowing()) {
                chatScreen.showAttachments(true);
            }
            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetAfterSend();
                }
            }, 300);
        }

        @Override
        public void c() {
            // Toggles the emoji panel through the presenter, focusing the message input in compose
            // mode, and resets the composer after 300 ms.
            if (chatScreen == null) {
                return;
            }
            if (composeMode) {
                mInput.getInputEditText().setFocusable(true);
                mInput.getInputEditText().setFocusableInTouchMode(true);
                mInput.getInputEditText().requestFocus();
            }
            chatScreen.setEmojiVisible(!chatScreen.isEmojiVisible());
            mInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resetAfterSend();
                }
            }, 300);
        }

        @Override
        public void d() {
            // Opens the schedule picker; e() below clears a scheduled date.
            showDateTimePicker();
        }

        @Override
        public void e() {
            chatScreen.setScheduledDate(null);
        }

        @Override
        public void a(View anchor) {
            // The SIM chooser is anchored at the horizontal centre of the button and one
            // button-height above its top. It appears only when more than one SIM is available.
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
            // The input is usable outside compose mode, and in compose mode only once at least one
            // recipient token exists.
            return !composeMode || (composeMode && mContactCompleteView.getObjects().size() > 0);
        }
    };


    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // On gaining focus the presenter is told and the cursor end is recorded for
            // restoreCursorPosition.
            if (b) {
                if (chatScreen == null) {
                    return;
                }
                chatScreen.onInputFocused();
                cursorPosition = mInput.getInputEditText().getSelectionEnd();
            }
        }
    };


    /**
     * Starting top margin of the privacy dialog's arrow, computed when that dialog is shown and
     * used by animateHideView.
     */
    private int slideStartMargin = 0;
    /**
     * SIM chooser banner. The send button's long-press path shows it, and configuration changes
     * and onResume dismiss it.
     */
    private ChatBannerView attachmentView;

    private void subscribeNetworkState() {
        try {
            // The banner changes only after a state has held for five seconds. If service drops at
            // t=0 and returns at t=3, only "connected" is delivered, at t=8, and the banner is not
            // shown.
            connectionSubject
                    .debounce(5, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(connected -> {
                        if (connected) {
                            hideNoNetworkLayout();
                        } else {
                            showNoNetworkLayout();
                        }
                    });

            // Any failure, for example a missing telephony service, is swallowed, so the banner
            // simply never changes.
            TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            //Stop previous listener to prevent unwanted false invocations
            if(phoneStateListener != null){
                mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

            phoneStateListener = new ServiceStateListener();
            mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        } catch (Exception e) { }
    }

    private void restoreCursorPosition() {
        // Posted so it runs after pending text changes. A cursor inside [0, length) is kept;
        // anything else, such as −1 or a position past text that was shortened, moves to the end.
        mInput.getInputEditText().post(() -> {
            try {
                if (cursorPosition > -1 && cursorPosition < mInput.getInputEditText().getText().toString().length()) {
                    mInput.getInputEditText().setSelection(cursorPosition);
                } else {
                    mInput.getInputEditText().setSelection(mInput.getInputEditText().getText().toString().length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Expands the no-network banner from 0 to 32 dp over 250 ms. It returns at once when the
     * banner already has height.
     */
    private void showNoNetworkLayout() {
        ViewGroup.LayoutParams layoutParams = mNoNetworkLayout.getLayoutParams();
        if (layoutParams.height > 0) {
            return;
        }

        mNoNetworkShadow.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) MessageUtils.dpToPx(this, 32));
        animator.addUpdateListener(animation -> {
            layoutParams.height = (int) animation.getAnimatedValue();
            mNoNetworkLayout.setLayoutParams(layoutParams);
        });
        animator.setDuration(250);
        animator.start();
    }

    /**
     * Sets up the compose screen: the contact or message list by whether a thread exists, focus
     * and keyboard on the recipient field, a recipient limit, a contact load, and token click and
     * change listeners.
     */
    private void showNewChatView() {
        if (chatScreen != null) {
            mContactsList.setVisibility(chatScreen.hasThread() ? View.GONE : View.VISIBLE);
            mChatView.setVisibility(chatScreen.hasThread() ? View.VISIBLE : View.GONE);
        }

        if (chatScreen.hasThread()) {
            mTopBlurView.g();
            mBlurView.g();
        } else {
            refreshBackground();
            mTopBlurView.c();
            mBlurView.c();
        }
        if (messageAdapter != null) {
            messageAdapter.g();
            messageAdapter.notifyDataSetChanged();
        }
        mInput.getInputEditText().setFocusable(true);
        mInput.getInputEditText().setFocusableInTouchMode(true);
        mContactCompleteView.setFocusable(true);
        mContactCompleteView.setFocusableInTouchMode(true);
        // Runs 100 ms later, after the focus flags above are applied, then focuses the recipient
        // field, shows the keyboard and refreshes the bottom shadow.
        mInput.getInputEditText().postDelayed(new Runnable() {
            @Override
            public void run() {
                mContactCompleteView.setFocusable(true);
                mContactCompleteView.setFocusableInTouchMode(true);
                mContactCompleteView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mContactCompleteView, InputMethodManager.SHOW_IMPLICIT);
                updateBottomShadow((RecyclerView) null);
            }
        }, 100);
        invalidateOptionsMenu();
        mContactCompleteView.setVisibility(View.VISIBLE);
        setTitle("");
        setToolbarText("");
        mToolbar.setSubtitle(R.string.new_chat_text);

        // Caps the number of recipient tokens at the device's maximum recipient count.
        mContactCompleteView.setTokenLimit(MessageUtils.getMaxRecipients(ChatActivity.this));

        chatScreen.loadContacts();

        mContactCompleteView.setTokenClickListener(new ContactCompleteView.TokenClickListener() {
            @Override
            public void onTokenClick(ContactModel h, Rect rect) {
                dismissPopupWindow();
                LayoutInflater layoutInflater = getLayoutInflater();
                ViewGroup container = null;
                View popupView = layoutInflater.inflate(R.layout.contact_popup, container);

                FastContactsAdapter.ViewHolder holder = new FastContactsAdapter.ViewHolder(popupView, ChatActivity.this.imageRequests);

                chatScreen.bindContact(holder, -1, h, true);

                holder.mActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onContactRemoved(h);
                        dismissPopupWindow();
                    }
                });
                popupView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissPopupWindow();
                    }
                });
                contactPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contactPopup.setFocusable(true);
                contactPopup.setOutsideTouchable(true);
                contactPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                // A background drawable, here an empty bitmap, lets the popup close on an outside
                // touch.
                contactPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                // Measured with unspecified specs so its height is known before positioning.
                popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int tokenHeight = rect.bottom - rect.top;
                int editTextBottomY = mContactCompleteView.getTop() + mContactCompleteView.getMeasuredHeight();
                // A token above the field's last line gets the popup placed from the token's
                // bottom upward. Otherwise it goes 16 dp below the field. For example, with a
                // field bottom at 300 and a token from 100 to 160, 100 < 240, so the popup is
                // placed upward.
                if (rect.top < editTextBottomY - tokenHeight) {
                    contactPopup.showAtLocation(mContactCompleteView, Gravity.NO_GRAVITY, rect.left, rect.bottom - popupView.getMeasuredHeight());
                } else {
                    contactPopup.showAtLocation(mContactCompleteView, Gravity.NO_GRAVITY, rect.left, editTextBottomY + (int) MessageUtils.dpToPx(ChatActivity.this, 16));
                }
            }
        });

        mContactCompleteView.setTokenListener(new ContactCompleteView.TokenListener() {
            @Override
            public void a() {
                if (chatScreen == null) {
                    return;
                }
                // Each change in the typed search term reruns the contact search.
                chatScreen.searchContacts(mContactCompleteView.getSearchTerm());
            }

            @Override
            public void b() {
                // Moves focus on to the message input.
                mInput.getInputEditText().setFocusable(true);
                mInput.getInputEditText().setFocusableInTouchMode(true);
                mInput.getInputEditText().requestFocus();
            }

            @Override
            public void c(ContactModel h) {
                // After a token change, pending personal messages are dropped and the recipients
                // sent to the presenter. The contact list shows while the field has focus or is
                // empty, and the message list shows otherwise.
                mSelectedMessages.clear();
                contactAdapter.notifyDataSetChanged();
                if (chatScreen == null) {
                    return;
                }
                chatScreen.setRecipients(mContactCompleteView.getObjects());
                mContactsList.setVisibility(mContactCompleteView.hasFocus() || mContactCompleteView.getObjects().size() == 0 ? View.VISIBLE : View.GONE);
                mChatView.setVisibility(mContactCompleteView.hasFocus() || mContactCompleteView.getObjects().size() == 0 ? View.GONE : View.VISIBLE);

                if (mContactCompleteView.hasFocus() || mContactCompleteView.getObjects().size() == 0) {
                    refreshBackground();
                    mBlurView.c();
                    mTopBlurView.c();
                } else {
                    mBlurView.g();
                    mTopBlurView.g();
                }
                if (composeMode) {
                    // Attachments are allowed in compose mode only with at least one recipient.
                    mInput.setAttachmentsEnabled(mContactCompleteView.getObjects() != null && mContactCompleteView.getObjects().size() > 0);
                }

                chatScreen.updateState();
                contactAdapter.updateAdapterView();
            }

            @Override
            public void a(ContactModel h) {
                mSelectedMessages.clear();
                contactAdapter.notifyDataSetChanged();

                // An unsaved typed-number contact loses its placeholder name and unsaved flag once
                // added.
                if (h != null && h.isUnsaved()) {
                  h.setDisplayName(null);
                  h.setUnsaved(false);
                }

                chatScreen.setRecipients(mContactCompleteView.getObjects());
                mContactsList.setVisibility(mContactCompleteView.hasFocus() || mContactCompleteView.getObjects().size() == 0 ? View.VISIBLE : View.GONE);
                mChatView.setVisibility(mContactCompleteView.hasFocus() || mContactCompleteView.getObjects().size() == 0 ? View.GONE : View.VISIBLE);

                if (mContactCompleteView.hasFocus() || mContactCompleteView.getObjects().size() == 0) {
                    refreshBackground();
                    mBlurView.c();
                    mTopBlurView.c();
                } else {
                    mBlurView.g();
                    mTopBlurView.g();
                }
                if (composeMode) {
                    mInput.setAttachmentsEnabled(mContactCompleteView.getObjects() != null && mContactCompleteView.getObjects().size() > 0);
                }
                chatScreen.updateState();
                contactAdapter.updateAdapterView();
            }

            @Override
            public void b(ContactModel h) {
            }
        });
    }

    /**
     * Shows the input again, asks the presenter to unarchive, and records that finish() must
     * report "unarchived".
     */
    private void markUnarchived() {
        applyKeyboardState(false);
        chatScreen.unarchive();
        pendingSend = true;
    }

    /**
     * The registered flag is cleared even when unregisterReceiver throws.
     */
    private void unregisterNetworkReceiver() {
        try {
            if (receiverRegistered && connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) { }
        receiverRegistered = false;
    }

    /**
     * Attachment changes can affect the send state, so the presenter recomputes it.
     */
    @Override protected void onAttachmentAdded() {
        if (chatScreen != null) {
            chatScreen.updateState();
        }
    }

    @Override protected void onVoiceRecordStart() {
        // A recording is sent through messageSubmitListener, as a single attachment.
        requestAudioRecording(messageSubmitListener);
    }

    @Override public boolean shouldFocusInput() {
        // Compose mode counts as needing the input, which also keeps the bottom shadow visible.
        return composeMode;
    }

    @Override protected void onStickerPanelClosed() {
        // In restricted, tutorial-style chats the attachment panel explains that it is
        // unavailable. In compose mode without recipients a top toast says recipients are needed
        // first.
        if (restricted) {
            try {
                MessageUtils.showToast(this, R.string.tutorial_attachment_message);
            } catch (Exception e) { }
        } else if (composeMode) {
            if (isFinishing()) return;
            try {
                Toast toast = Toast.makeText(this, R.string.no_recipients_for_attach, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, (int) MessageUtils.dpToPx(this, 64));
                toast.show();
            } catch (Exception e) { }
        }
    }


    /**
     * Asks for confirmation before deleting the active adapter's k() items. One item uses the
     * singular text; anything else uses the plural text with the count.
     */
    public void openCamera() {
        if (chatScreen == null) {
            return;
        }

        int selectedCount = getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).k().size();
        String title = selectedCount == 1
                ? getString(R.string.delete_single_message_alert, selectedCount)
                : getString(R.string.delete_messages_alert, selectedCount);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_alert_title)
                .setMessage(title)
                .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                        // On Yes, the delete is passed to the presenter and o() is called on every
                        // shown fragment of that dialog type.
                        chatScreen.deleteMessages(getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).k(), false);
                        for (Fragment frag : getSupportFragmentManager().getFragments()) {
                            if (frag != null && frag instanceof com.stfalcon.chatkit.dismissible.g_2) {
                                ((com.stfalcon.chatkit.dismissible.g_2) frag).o();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.no_button_title, null);
        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.dismiss();
        }
        // No dialog is shown once the activity is finishing, and a show failure is ignored.
        if (isFinishing()) return;
        try {
            alertDialog2 = builder.show();
        } catch (Exception e) { }
    }

    /**
     * A quick-answer view's text replaces the input. append leaves the cursor after the text, and
     * the keyboard is shown.
     */
    public void fastAnswerClicked(View view) {
        if (view instanceof TextView) {
            mInput.getInputEditText().setText("");
            mInput.getInputEditText().append(((TextView) view).getText().toString());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Reports "unarchived" when this screen restored the thread. The slide-out transition is
     * applied after super.finish.
     */
    @Override public void finish() {
        Log.i("CRASH DEBUG", "finishing");
        if (pendingSend) {
            Intent clear = new Intent();
            clear.putExtra("unarchived", true);
            this.setResult(Activity.RESULT_OK, clear);
        } else {
            this.setResult(Activity.RESULT_OK);
        }
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_right_slide);
    }

    @Override public void forceReloadBlur(boolean enabled) {
        if (chatScreen != null) {
            // Posted to the active list so the blur flag is applied after pending layout.
            getMessagesList(!chatScreen.isFirstListActive() ? 1 : 0).post(() -> {
                mTopBlurView.setForceBlur(enabled);
                mBlurView.setForceBlur(enabled);
            });
        }
    }

    /**
     * Back-press order: default handling without a presenter; ignored when the presenter refuses
     * it; close the search panel; close the emoji keyboard and restore full height; otherwise
     * handleBackPress.
     */
    @Override
    public void onBackPressed() {
        if (chatScreen == null) {
            super.onBackPressed();
            return;
        }
        if (!chatScreen.canGoBack()) {
            return;
        }
        if (panelSuppressed) {
            chatScreen.closeEmojiSearch(true);
        } else if (keyboardSuppressed) {
            chatScreen.setKeyboardState(false);
            mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mContentView.requestLayout();
        } else {
            handleBackPress();
        }
    }

    /**
     * After a rotation or similar change the keyboard state resets, the SIM chooser closes and the
     * input re-lays out. The presenter's pending action runs unless the blur setup found no layout
     * manager.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("CRASH DEBUG", newConfig.toString());
        if (this.chatScreen != null) {
            this.chatScreen.setKeyboardState(false);
        }

        if (attachmentView != null && attachmentView.isShowing()) {
            attachmentView.dismiss();
        }
        mInput.refreshLayout();
        if (chatScreen.pendingAction != null && !presenterRestored) {
            chatScreen.handlePendingAction();
        }
    }


    /**
     * Tile the drag is heading to, kept by the overlay drag listener.
     */
    enum DragTarget { NONE, DELETE, SHARE, SEND }

    private boolean showcaseShown;

    private ActivityComponent activityComponent;

    private boolean actionPending = false;

    /**
     * Order matters: the thread id reaches MessagesDataSource before super.onCreate, and the
     * presenter exists only after injection. The adapters then exist before the presenter
     * attaches, and thread loading or composing starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21 the content is laid out behind a transparent status bar. The padding
            // below makes up for it.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Clear flag FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Lay the content out behind the system bars
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // Read here and again below. Shared text or files can still turn compose mode on later in
        // this method.
        composeMode = getIntent().getBooleanExtra("compose", false);

        if(!composeMode){
            // The static thread id is set before super.onCreate, so anything reading it during
            // base setup sees this thread. −1 means the extra was missing.
            conversationId = getIntent().getLongExtra("th_id", -1);
            MessagesDataSource.sThreadId = conversationId;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        // The presenter is injected here. Everything below that touches chatScreen depends on this
        // step.
        activityComponent = ActivityComponent.ActivityComponentFactory.create(getAppComponent(), new ActivityHolder(this));
        activityComponent.injectChatActivity(this);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The app bar is padded by the status-bar height and the chat layout raised by the
            // same amount. The tile overlay is lifted above the navigation bar. Layout-param cast
            // failures are ignored.
            int statusBarHeight = (int) MessageUtils.getStatusBarHeight(getApplicationContext());
            mAppBar.setPadding(0, statusBarHeight, 0, 0);

            try {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mChatLayout.getLayoutParams();
                lp.topMargin -= statusBarHeight;
                mChatLayout.requestLayout();

                int navBarHeight = DisplayUtils.getNavigationBarHeight(getApplicationContext());
                ((ViewGroup.MarginLayoutParams) mTileShareOverlay.getLayoutParams()).bottomMargin += navBarHeight;
                mTileShareOverlay.requestLayout();
            } catch (Exception e) { }
        }

        subscribeNetworkState();
        applyColorPreferences();

        if(mBlurView != null) mBlurView.a(getThemeBackgroundColor());
        if(mTopBlurView != null) mTopBlurView.a(getThemeBackgroundColor());

        if(mInput != null)
            mInput.setThemeColor(getThemeBackgroundColor());

        if(mContactCompleteView != null) {
            // When the theme background and primary colour are too alike, black or white is used
            // for the recipient field by background lightness, so the tokens stay readable.
            if(MessageUtils.isSimilarColor(getThemeBackgroundColor(), getPrimaryColor())){
                if(MessageUtils.isLightColor(getThemeBackgroundColor())){
                    mContactCompleteView.setPrimaryColor(Color.BLACK);
                }else{
                    mContactCompleteView.setPrimaryColor(Color.WHITE);
                }
            }else {
                mContactCompleteView.setPrimaryColor(getPrimaryColor());
            }
        }

        applyShadowColor(getThemeBackgroundColor());

        if(mChatView != null) mChatView.e(getPrimaryColor());

        // The content height is only known after the first layout. Until then it is 0 and the
        // emoji popup does not resize.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                contentHeight = mContentView.getHeight();

            }
        });

        MessageUtils.setupWindow(ChatActivity.this);

        emojiPanel = new ChatOverlayView(this.mContentView, new EmojiSearchAdapter.EmojiSelectListener() {

            @Override
            public void onEmojiSelected(String emoji, int start, int end) {
                // Using min and max means a reversed selection is replaced too. The cursor then
                // goes just after the inserted emoji.
                mInput.getInputEditText().getText().replace(Math.min(start, end),
                        Math.max(start, end), emoji, 0, emoji.length());
                mInput.getInputEditText().setSelection(Math.min(start, end) + emoji.length());
                // Saves the draft after an emoji is inserted from a mention overlay.
                saveDraft();
            }
        });

        mInput.setInputColors(getPrimaryColor());

        attachmentView = new ChatBannerView(mContentView, new SimChooserListener() {
            @Override
            public void onSimSelected(Sim simInfo) {
                if(simInfo != null) {
                    MessageUtils.setDefaultSubscription(getApplicationContext(), simInfo.getSubscriptionId());
                    if(chatScreen != null) chatScreen.updateSim();
                }
            }

            @Override
            public void onDismiss() {
                mInput.h();
            }
        });

        pendingScrollIndex = getIntent().getIntExtra("searched_id", -1);
        // The consumed id is removed from the intent, so later reads do not see it as pending.
        if(pendingScrollIndex > -1){
            getIntent().removeExtra("searched_id");
        }

        chatScreen.setSearchedId(pendingScrollIndex);

        // The keyboard height from the presenter sizes the emoji popup that mInput.a sets up.
        int convoLimit = chatScreen.getKeyboardHeight();

        mInput.a(mContentView, getPrimaryColor(), emojiKeyboardListener, emojiDismissListener, keyboardListener,
                emojiCategoryListener, emojiImageLoader, emojiClickListener, recentEmojiProvider, convoLimit);

        composeMode = getIntent().getBooleanExtra("compose", false);
        mContentView.setFocusableInTouchMode(!composeMode);
        mContentView.setFocusable(!composeMode);

        setupComposer();

        // Shared text opens compose mode with contact search and fills the input.
        if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            composeMode = true;
            contactSearchEnabled = true;
            mInput.getInputEditText().setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        }

        if(getIntent().hasExtra(Intent.EXTRA_STREAM)){
            composeMode = true;
            contactSearchEnabled = true;
            // Shared streams are read as an array, then as an ArrayList, then as a single item. A
            // one-image share arrives through the single-item path.
            Parcelable[] parcelableUris = getIntent().getParcelableArrayExtra(Intent.EXTRA_STREAM);
            if (parcelableUris == null) {
                ArrayList<Parcelable> streamList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                Parcelable singleStream = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                if (streamList != null) {
                    parcelableUris = streamList.toArray(new Parcelable[0]);
                } else if (singleStream != null) {
                    parcelableUris = new Parcelable[]{singleStream};
                }
            }

            // Without any URI, contact search stays off even though compose mode was set.
            if(parcelableUris == null || parcelableUris.length <= 0){
                contactSearchEnabled = false;
            }else {
                for(Parcelable parcelableUri : parcelableUris){
                    Uri uri = (Uri) parcelableUri;
                    String mimeType = MessageUtils.getMimeType(this, uri.toString());
                    // Each shared URI is added to the input with the MIME type derived from it.
                    mInput.a(uri.toString(), mimeType, null);
                }

            }
        }

        chatItems = new ArrayList<>();
        setPresenter(chatScreen);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setElevation(MessageUtils.dpToPx(this, 5f));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        com.google.gson.Gson gson = getAppComponent().gson();

        // Both adapters share the presenter, the image loader and Gson. mChatView starts with the
        // primary adapter.
        messageAdapter = new CustomMessageListAdapter(this, imageRequests, chatScreen, gson);
        secondaryAdapter = new CustomMessageListAdapter(this, imageRequests, chatScreen, gson);
        mChatView.setAdapter(messageAdapter);

        // When older messages are still being read, a loading dialog appears at once.
        if(loadingMore) showLoadingMore();

        mChatView.setInput(mInput);

        chatPagerAdapter = new ChatPagerAdapter(this, getSupportFragmentManager());
        mChatViewPager.setAdapter(chatPagerAdapter);

        applyMessageColor(getPrimaryColor());

        contactAdapter = new ContactAdapter(this, chatScreen, imageRequests);
        mContactsList.setAdapter(contactAdapter);
        WrapContentLinearLayoutManager contactsLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mContactsList.setLayoutManager(contactsLayoutManager);

        mInput.setInputListener(inputListener);

        mInput.getInputEditText().setOnFocusChangeListener(focusListener);

        LinearLayoutManager horizontalLayoutManager;
        horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        mSearchRecyclerView.setLayoutManager(horizontalLayoutManager);

        mEmojiBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                chatScreen.closeEmojiSearch(true);
            }
        });

        mEmojiSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                // When the emoji search field loses focus the search tab collapses. The emoji
                // panel expands again if it was open, is not in keyboard mode and is currently
                // collapsed.
                if (!hasFocus) {
                    panelSuppressed = false;
                    animateViewHeight(mSearchTab, 0, false);
                    if (emojiShown && !keyboardSuppressed && mEmojiLyt.getLayoutParams().height == 0)
                        animateViewHeight(mEmojiLyt, getResources().getDimensionPixelSize(R.dimen.emoji_panel_height), false);
                }
            }
        });

        // Routes search-field text to the emoji, sticker or GIF search.
        addSearchWatcher(mEmojiSearchEditText);

        // The presenter receives the view and the two adapters it fills.
        chatScreen.attach(this, messageAdapter, contactAdapter);

        if(!composeMode) {
            conversationId = getIntent().getLongExtra("th_id", -1);
            MessagesDataSource.sThreadId = conversationId;
            archived = getIntent().getBooleanExtra("isArchived", false);
            // A missing thread id requests finish, but the rest of onCreate still runs.
            if(conversationId == -1){
                finish();
            }

            mContactsList.setVisibility(View.GONE);

            MessageModel message = getIntent().getParcelableExtra("message");

            boolean reschedule = getIntent().getBooleanExtra("reschedule", false);

            // Opening from a message notification cancels that notification, and the message
            // extras are removed so they are not handled twice.
            if(message != null){
                MessageUtils.cancelNotification(this, (long)message.getMessageId());
                getIntent().removeExtra("message");
                getIntent().removeExtra("reschedule");
            }

            chatScreen.loadThread(conversationId, archived, message, reschedule, false);

            boolean showLandscape = getIntent().getBooleanExtra("landscape_keyboard", false);
            boolean openKeyboard = getIntent().getBooleanExtra("keyboard", false);
            // The landscape extra forces the keyboard open with a toggle, while the plain extra
            // focuses the input. Otherwise the keyboard starts hidden.
            if(openKeyboard || showLandscape) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    if(showLandscape) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                    } else {
                        mInput.getInputEditText().requestFocus();
                    }
                    imm.showSoftInput(mInput.getInputEditText(), showLandscape ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                }

            }else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
            getIntent().removeExtra("keyboard");
            getIntent().removeExtra("landscape_keyboard");
        }else{

            chatScreen.startCompose();
            showNewChatView();

        }

        chatScreen.updateSim();

        // Blur offsets, velocity and keyboard hiding for the single list come from scrollListener.
        mChatView.addOnScrollListener(scrollListener);

        cacheSource = me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(mChatView, 0);
        cacheSource.setOverScrollUpdateListener(new me.everything.android.ui.overscroll.IOverScrollUpdateListener() {
            @Override
            public void onOverScrollUpdate(me.everything.android.ui.overscroll.IOverScrollDecor helper, int scrollState, float velocity) {
                // Overscroll gestures control the keyboard only when input is allowed, some view
                // has focus, a presenter exists and the input is visible.
                if (!emojiBlocked && getCurrentFocus() != null && chatScreen != null && mInput.getVisibility() != View.GONE) {
                    // overscrolling past the top hides the keyboard
                    if (!mChatView.canScrollVertically(-1) && chatScreen.isKeyboardOpen() && scrollState == 1 && velocity > 10) {
                        if (chatScreen.isKeyboardOpen()) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                        restoreContentHeight();
                        hideEmojiSearch();
                    }
                    // overscrolling past the bottom shows the keyboard
                    if (!keyboardSuppressed && !panelSuppressed && !mChatView.canScrollVertically(1) && !chatScreen.isKeyboardOpen() && scrollState == 2 &&
                            velocity < -10) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        mInput.getInputEditText().requestFocus();

                        imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                    }
                }

            }

            // Records the overscroll dy, which scrollListener compares with the list bottom.
            public void a(float dx, float dy) {
                scrollOffset = dy;
            }
        });

        mContactCompleteView.setPrefix("   To   ");

        if(composeMode) {

            // In compose mode, mediaBlocked follows the recipient field's focus. Gaining focus
            // closes the emoji panel, and losing it turns leftover typed text into a recipient.
            mContactCompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    mediaBlocked = hasFocus;

                    if(chatScreen == null) {
                        return;
                    }

                    if(hasFocus) {
                        chatScreen.setEmojiVisible(false);
                        hideEmojiPanel();
                    }else {

                        String searchTerm = mContactCompleteView.getSearchTerm();

                        if(searchTerm != null && !searchTerm.trim().isEmpty()) {
                            chatScreen.addRecipient(searchTerm.trim());
                        }
                    }

                    // Leaving the field with recipients confirms them and shows the message list.
                    // Otherwise the contact list and search stay up.
                    if (!hasFocus && mContactCompleteView.getObjects().size() != 0) {
                        chatScreen.onRecipientsConfirmed();
                        mChatView.setVisibility(View.VISIBLE);
                        mContactsList.setVisibility(View.GONE);
                        mBlurView.g();
                        mTopBlurView.g();
                    } else {
                        refreshBackground();
                        mChatView.setVisibility(View.GONE);
                        mContactsList.setVisibility(View.VISIBLE);
                        chatScreen.searchContacts(mContactCompleteView.getSearchTerm());
                        mBlurView.c();
                        mTopBlurView.c();

                    }
                }
            });

        }

        // Message taps on either adapter go to the presenter.
        messageAdapter.a(new com.stfalcon.chatkit.messages.c_2.l_2<MessageModel>() {
            @Override
            public void a(MessageModel m) {
                chatScreen.onMessageClick(m);
            }
        });
        secondaryAdapter.a(new com.stfalcon.chatkit.messages.c_2.l_2<MessageModel>() {
            @Override
            public void a(MessageModel m) {
                chatScreen.onMessageClick(m);
            }
        });

        // Quick-answer views in both lists fill the input through fastAnswerClicked.
        View.OnClickListener actionClickListener = view -> fastAnswerClicked(view);

        messageAdapter.a(actionClickListener);

        secondaryAdapter.a(actionClickListener);

        // offers to save a contact card that was tapped in the chat
        com.stfalcon.chatkit.messages.c_2.i_2 clickListener = message -> {
            // Only messages of that contact-card type trigger the save offer; others are ignored.
            if(message instanceof com.stfalcon.chatkit.commons.e.e_2) {
                if(alertDialog2 != null && alertDialog2.isShowing()) alertDialog2.dismiss();

                com.stfalcon.chatkit.commons.e.e_2 contactMessage = (com.stfalcon.chatkit.commons.e.e_2) message;
                try {
                    alertDialog2 = new AlertDialog.Builder(this)
                            .setTitle(R.string.save_contact_title)
                            .setMessage(R.string.save_contact_message)
                            .setPositiveButton(R.string.yes_button, (dialog, which) -> {
                                // The card file is opened from the message's image URL, the stream
                                // is closed by try-with-resources, and each parsed vCard is saved
                                // with a toast per card. Errors are only printed.
                                try (InputStream vcardStream = getContentResolver().openInputStream(Uri.parse(contactMessage.getImageUrl()))) {
                                    List<VCard> cards = Ezvcard.parse(vcardStream).all();
                                    com.stfalcon.chatkit.utils.b_2 contactHelper = new com.stfalcon.chatkit.utils.b_2(this, null, null);

                                    for(VCard card : cards) {
                                        contactHelper.a(card);
                                        MessageUtils.showToast(this,R.string.contact_saved_toast);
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
                } catch (Exception e) { }
            }
        };
        messageAdapter.a(clickListener);
        secondaryAdapter.a(clickListener);

        messageAdapter.a(new com.stfalcon.chatkit.messages.c_2.h_2<MessageModel>() {
            @Override
            public void a(MessageModel message) {
                chatScreen.onAvatarClick(message.getSenderNumber());
            }
        });

        secondaryAdapter.a(new com.stfalcon.chatkit.messages.c_2.h_2<MessageModel>() {
            @Override
            public void a(MessageModel message) {
                chatScreen.onAvatarClick(message.getSenderNumber());
            }
        });

        messageAdapter.a(new MessageLongClickListener(this));
        secondaryAdapter.a(new SecondaryMessageLongClickListener(this));

        View.OnClickListener actionListener = v -> {

            // One handler for all six selection-bar buttons, told apart by view id.
            switch(v.getId()) {
                case R.id.share_image_view:
                    if(chatScreen == null) {
                        return;
                    }

                    // Builds one share intent. Each attachment sets the type in turn, so the last
                    // attachment's MIME type is used.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    com.stfalcon.chatkit.messages.c_2.g_2 mapper = new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                        @Override
                        public String a(MessageModel message) {
                            return chatScreen.formatMessage(message);
                        }
                    };

                    String text = getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).b(mapper, true);

                    ArrayList<com.stfalcon.chatkit.commons.e.c_2> attachments = getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).a(mapper, true);

                    ArrayList<Uri> uris = new ArrayList<>();

                    for (com.stfalcon.chatkit.commons.e.c_2 attachment : attachments) {
                        shareIntent.setType(attachment.getMimeType());
                        if(!attachment.getMimeType().equals("text/plain")) {
                            // The "ts" query parameter is removed so the content path can be
                            // resolved.
                            String path = MessageUtils.removeQueryParameter(attachment.getContent(), "ts");
                            Uri uri;
                            // A missing path or missing file cancels the whole share, not just
                            // that item.
                            if (path == null) {
                                return;
                            }
                            if (path.startsWith("content")) {
                                uri = Uri.parse(path);
                            } else {

                                path = path.replace("file://", "");
                                File file = new File(path);
                                if (!file.exists()) {
                                    return;
                                }

                                try {
                                    // Plain files are shared through the FileProvider authority
                                    // package name + ".file-provider". If that fails, the absolute
                                    // path is parsed as a URI.
                                    uri = FileProvider.getUriForFile(this, getPackageName() + ".file-provider", file);
                                } catch (Exception e) {
                                    uri = Uri.parse(file.getAbsolutePath());
                                }
                            }

                            uris.add(uri);
                        }

                    }

                    int uriCount = uris.size();

                    // One URI goes as a single stream; several switch the action to
                    // ACTION_SEND_MULTIPLE with the list.
                    if (uriCount > 0) {
                        if (uriCount == 1) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                        } else {
                            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uris);
                        }
                    }

                    if (!TextUtils.isEmpty(text)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    }

                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
                    break;
                case R.id.forward_image_view:
                    if(chatScreen == null) {
                        return;
                    }

                    // Forwarding collects the formatted text and the non-text items (second
                    // argument false), clears selection with o() and hands both to the presenter.
                    text = getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).b(new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                        @Override
                        public String a(MessageModel message) {
                            return chatScreen.formatMessage(message);
                        }
                    }, true);

                    ArrayList mediaMessages = getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).a(new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                        @Override
                        public String a(MessageModel message) {
                            return chatScreen.formatMessage(message);
                        }
                    }, false);

                    getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).o();
                    chatScreen.forwardMessages(text, mediaMessages);
                    break;
                case R.id.copy_image_view:
                    if(chatScreen == null) {
                        return;
                    }

                    // Copies the formatted text of the active adapter's messages, then confirms
                    // with a toast.
                    getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).a(this, new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                        @Override
                        public String a(MessageModel message) {
                            return chatScreen.formatMessage(message);
                        }
                    }, true);

                    MessageUtils.showToast(this,R.string.text_copied);

                    break;
                case R.id.close_image_view:
                    // Clears selection on the active adapter, or on the primary adapter when no
                    // presenter exists.
                    if(chatScreen != null) {
                        getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).o();
                    } else {
                        messageAdapter.o();
                    }
                    break;
                case R.id.delete_image_view:
                    // Delete needs the requestDefaultSmsApp check, then asks for confirmation.
                    if(requestDefaultSmsApp(BaseContract.View.ActionType.DELETE)) openCamera();
                    break;
                case R.id.edit_image_view:
                    if(chatScreen == null) {
                        return;
                    }

                    // The selected list is read before o() is called, then passed to the presenter
                    // for editing.
                    ArrayList selectedMessages = getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).k();

                    getAdapterFor(!chatScreen.isFirstListActive() ? 1 : 0).o();

                    chatScreen.editMessages(selectedMessages);

                    break;
                default:
                    break;
            }
        };

        mActionClose.setOnClickListener(actionListener);
        mActionDelete.setOnClickListener(actionListener);
        mActionCopy.setOnClickListener(actionListener);
        mActionShare.setOnClickListener(actionListener);
        mActionForward.setOnClickListener(actionListener);
        mActionEdit.setOnClickListener(actionListener);

        // Selection-count callback for the primary adapter. With items selected it sets up the
        // action bar and opens it to 44 dp; with none it collapses the bar. The presenter's
        // selection state is refreshed either way.
        messageAdapter.a((count, causedBySelf) -> {
            if(count > 0) {
                // Share is hidden in compose mode; copy shows only when the selection has text;
                // edit follows the adapter's m().
                mActionShare.setVisibility(composeMode ? View.GONE : View.VISIBLE);

                String myText = messageAdapter.b(new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                    @Override
                    public String a(MessageModel message) {
                        return chatScreen.formatMessage(message);
                    }
                }, false);

                mActionCopy.setVisibility(myText != null && !myText.isEmpty() ? View.VISIBLE : View.GONE);

                mActionEdit.setVisibility(messageAdapter.m() ? View.VISIBLE : View.GONE);

                animateViewHeight(mBottomBar, (int) MessageUtils.dpToPx(this, 44f), false);

                // A multi-select caused by the app itself closes open dismissible fragments and
                // shows a toast. The last selected message's id is passed to the active list's
                // c().
                if(causedBySelf && count > 1) {

                    if(alertDialog2 != null && alertDialog2.isShowing()) alertDialog2.dismiss();

                    for(Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if(fragment != null && fragment instanceof com.stfalcon.chatkit.dismissible.g_2) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.remove(fragment);
                            ft.commit();
                        }
                    }

                    try {
                        MessageUtils.showToast(this,R.string.delete_part_message);
                    } catch (Exception e) {
                    }

                    if(messageAdapter.k().size() > 0) {
                        Object selected = messageAdapter.k().get(messageAdapter.k().size() - 1);
                        if(selected instanceof MessageModel) getMessagesList(!chatScreen.isFirstListActive() ? 1 : 0).c(((MessageModel) selected).getId());
                    }
                } else if(causedBySelf && count == 1) {
                    if(requestDefaultSmsApp(BaseContract.View.ActionType.DELETE)) openCamera();
                }
            } else if(count == 0) {
                animateViewHeight(mBottomBar, 0, false);
            }

            chatScreen.setSelectionState(false, false);
            chatScreen.refreshActions();
        });

        // Same selection handling for the secondary adapter.
        secondaryAdapter.a((count, causedBySelf) -> {

            if(count > 0) {
                mActionShare.setVisibility(composeMode ? View.GONE : View.VISIBLE);

                String myText = secondaryAdapter.b(new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                    @Override
                    public String a(MessageModel message) {
                        return chatScreen.formatMessage(message);
                    }
                }, false);

                mActionCopy.setVisibility(myText != null && !myText.isEmpty() ? View.VISIBLE : View.GONE);

                mActionEdit.setVisibility(secondaryAdapter.m() ? View.VISIBLE : View.GONE);

                animateViewHeight(mBottomBar, (int) MessageUtils.dpToPx(this, 44f), false);

                if(causedBySelf && count > 1) {

                    if(alertDialog2 != null && alertDialog2.isShowing()) alertDialog2.dismiss();

                    for(Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if(fragment != null && fragment instanceof com.stfalcon.chatkit.dismissible.g_2) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.remove(fragment);
                            ft.commit();
                        }
                    }

                    try {
                        MessageUtils.showToast(this,R.string.delete_part_message);
                    } catch (Exception e) {
                    }
                    if(secondaryAdapter.k().size() > 0) {
                        Object selected = secondaryAdapter.k().get(secondaryAdapter.k().size() - 1);
                        if(selected instanceof MessageModel) getMessagesList(!chatScreen.isFirstListActive() ? 1 : 0).c(((MessageModel) selected).getId());
                    }
                } else if(causedBySelf && count == 1) {
                    if(requestDefaultSmsApp(BaseContract.View.ActionType.DELETE)) openCamera();
                }
            } else if(count == 0) {
                animateViewHeight(mBottomBar, 0, false);
            }

            chatScreen.setSelectionState(false, false);
            chatScreen.refreshActions();
        });

        mChatView.setOnDragListener(new View.OnDragListener(){
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // A drag starting on the list opens the tile overlay, when the
                // requestDefaultSmsApp check passes for sharing. The input and blur are hidden
                // unless input is blocked. Returning true keeps this view receiving the drag's
                // later events.
                if(event.getAction() == DragEvent.ACTION_DRAG_STARTED && requestDefaultSmsApp(BaseContract.View.ActionType.SHARE)) {
                    if (!emojiBlocked) {
                        mBlurView.setVisibility(View.INVISIBLE);
                        setInputVisibility(View.INVISIBLE);
                    }

                    mTileShareOverlay.setVisibility(View.VISIBLE);

                    Animation slideShare = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.button_from_left);
                    Animation slideSend = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.button_from_right);
                    Animation slideDelete = AnimationUtils.loadAnimation(ChatActivity.this, R.anim.button_from_top);

                    mTileShareButton.startAnimation(slideShare);
                    mTileSendButton.startAnimation(slideSend);
                    mTileDeleteButton.startAnimation(slideDelete);
                }
                return true;
            }
        });

        // The send and share tiles are tinted with the primary colour and delete with the warning
        // colour.
        ViewCompat.setBackground(mTileSendButton, getMaskDrawable(R.color.colorPrimary));
        ViewCompat.setBackground(mTileShareButton, getMaskDrawable(R.color.colorPrimary));
        ViewCompat.setBackground(mTileDeleteButton, getMaskDrawable(R.color.warningColor));

        mTileSendLayout.setOnDragListener((v, event) -> {
            // When input is blocked the send tile refuses drags.
            if(emojiBlocked) {
                return false;
            }

            // Entering the send tile vibrates, shrinks share back to 40 dp and grows send to the
            // tile width minus 10 dp.
            if(event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                MessageUtils.vibrate(getApplicationContext());

                resetTileSize(mTileShareButton);

                ViewGroup.LayoutParams params = mTileSendButton.getLayoutParams();
                int size = (int) MessageUtils.getTileWidth(ChatActivity.this) - (int) MessageUtils.dpToPx(ChatActivity.this, 10f);
                params.width = size;
                params.height = size;
                mTileSendButton.requestLayout();
            }

            if(event.getAction() == DragEvent.ACTION_DROP) {
                resetTileSize(mTileSendButton);
                resetTileSize(mTileShareButton);

                // A drop needs an Object[] local state. A missing presenter accepts the drop but
                // does nothing.
                if(!(event.getLocalState() instanceof Object[])) {
                    return false;
                } else if(chatScreen == null) {
                    return true;
                }

                Object[] props = (Object[]) event.getLocalState();

                if(alertDialog2 != null && alertDialog2.isShowing()) alertDialog2.dismiss();

                if(isFinishing()) {
                    return true;
                }

                try {
                    // Sending the dragged tile waits for confirmation that names the recipient. On
                    // Yes, the selection is cleared and the tile sent.
                    alertDialog2 = new AlertDialog.Builder(this)
                            .setTitle(R.string.send_tile_title)
                            .setMessage(getString(R.string.send_tile_message, chatScreen.getRecipientName()))
                            .setPositiveButton(R.string.yes_button_title,
                                    (dialog, which) -> {
                                        chatScreen.setSelectionState(false, false);
                                        chatScreen.refreshActions();
                                        chatScreen.sendTile(props);
                                    })
                            .setNegativeButton(R.string.no_button_title, null)
                            .show();
                } catch (Exception e) { }
                return true;
            }
            return true;
        });

        mTileShareLayout.setOnDragListener((v, event) -> {
                // Entering the share tile vibrates, shrinks send and grows share to the full tile
                // width.
                if(event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {

                    MessageUtils.vibrate(getApplicationContext());

                    resetTileSize(mTileSendButton);

                    ViewGroup.LayoutParams params = mTileShareButton.getLayoutParams();
                    int size = (int) MessageUtils.getTileWidth(ChatActivity.this);
                    params.width = size;
                    params.height = size;
                    mTileShareButton.requestLayout();
                } else if(event.getAction() == DragEvent.ACTION_DROP) {
                    resetTileSize(mTileSendButton);
                    resetTileSize(mTileShareButton);

                    if(!(event.getLocalState() instanceof Object[])) {
                        return false;
                    }

                    Object[] props = (Object[]) event.getLocalState();

                    chatScreen.setSelectionState(false, false);
                    chatScreen.refreshActions();

                    chatScreen.shareTile(props);

                    try {
                        MessageUtils.showToast(this,R.string.share_tile_message);
                    } catch (Exception e) {
                    }
                }

                // The drag's end event restores blur and input, unless blocked, and hides the
                // overlay and the delete tile.
                if(event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
                    if (!emojiBlocked) {
                        mBlurView.setVisibility(View.VISIBLE);
                        setInputVisibility(View.VISIBLE);
                    }
                    mTileShareOverlay.setVisibility(View.GONE);
                    mTileDeleteLayout.setVisibility(View.GONE);
                }
                return true;
        });

        // Returning false for the start event means the delete tile receives no further events of
        // that drag.
        mTileDeleteLayout.setOnDragListener((v, event) -> false);

        mTileShareOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Stores the last touch point on the overlay's tag. Returning false lets the touch
                // carry on to other handlers.
                Point p = new Point((int)event.getX(), (int)event.getY());

                mTileShareOverlay.setTag(p);
                return false;
            }
        });

        // scales the share or send tile depending on the direction of the drag
        mTileShareOverlay.setOnDragListener(new View.OnDragListener() {
            // Per-drag positions: the start point comes from the start event, the last point is
            // updated on every event, and the deltas are between consecutive events.
            float startX;
            float startY;
            float lastX;
            float lastY;
            float deltaX;
            float deltaY;

            DragTarget oldDropTarget = DragTarget.NONE;
            @Override
            public boolean onDrag(View v, DragEvent event) {
                Point location;
                if(mTileShareLayout.getTag() != null){
                    location = (Point)mTileShareLayout.getTag();
                }else{
                    location = getDragPoint(v,event);
                }

                // Moves of under 10 px on both axes are ignored. For example, dx = 25 picks send
                // and dx = −25 picks share. A mostly vertical move picks share when the last x is
                // left of the share tile's right edge, and send otherwise.
                if(event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                    deltaX = location.x - lastX;
                    deltaY = location.y - lastY;
                    if(Math.abs(deltaY) < 10f && Math.abs(deltaX) < 10f) return true;

                    if(Math.abs(deltaX) < 10f) {
                        int[] location2 = new int[2];

                        mTileShareLayout.getLocationOnScreen(location2);

                        if(lastX < location2[0] + mTileShareLayout.getWidth()) {
                            updateTileScale(mTileShareButton, lastX, lastY, startX, startY);
                            oldDropTarget = DragTarget.SHARE;
                        } else {
                            updateTileScale(mTileSendButton, lastX, lastY, startX, startY);
                            oldDropTarget = DragTarget.SEND;
                        }
                    } else if(deltaX > 0) {
                        updateTileScale(mTileSendButton, lastX, lastY, startX, startY);
                        oldDropTarget = DragTarget.SEND;
                    } else if(deltaX < 0) {
                        updateTileScale(mTileShareButton, lastX, lastY, startX, startY);
                        oldDropTarget = DragTarget.SHARE;
                    }
                }

                if(event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                    startX = location.x;
                    startY = location.y;
                }

                lastX = location.x;
                lastY = location.y;

                // Every event except a drop returns true, so a drop on the bare overlay is
                // refused.
                return event.getAction() != DragEvent.ACTION_DROP;
            }
        });

        // Keeps cursorPosition current on each selection change.
        mInput.setSelectionChangedListener((start, end) -> cursorPosition = end);

        // In compose or restricted mode the value passed depends on whether any recipient exists;
        // otherwise true is passed.
        mInput.c(composeMode || restricted ? (mContactCompleteView.getObjects() != null && mContactCompleteView.getObjects().size() > 0) : true);

        // The top blur reads loadOffset and the bottom blur reads blurScrollOffset.
        mTopBlurView.setScrollRequester(() -> loadOffset);

        mBlurView.setScrollRequester(() -> blurScrollOffset);

        // Registered for the REQUEST_BLUR action; onDestroy unregisters it.
        registerReceiver(imageReceiver, new IntentFilter("com.group.chat.message.REQUEST_BLUR"));

    }

    /**
     * Builds the toolbar menu. The contact item shows an add-contact icon or the contact's avatar;
     * more, call and contact are hidden according to compose, group and restricted state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (chatScreen == null) {
            return super.onCreateOptionsMenu(menu);
        }

        getMenuInflater().inflate(R.menu.menu_chat, menu);

        MenuItem menuItem = menu.findItem(R.id.action_contact);

        View actionView = menuItem.getActionView();

        int defaultIcon = R.drawable.drawable_action_add_contact;

        if (actionView != null) {
            final ChatImageView imageView =
                    actionView.findViewById(R.id.messageUserAvatar);

            imageView.setMarginValueInDp(2.8f);

            View backgroundView = imageView.findViewById(R.id.cardView);

            TextView avatarLabel = imageView.findViewById(R.id.textView);

            avatarLabel.setTextSize(6);

            // The corner radius is half of 28 dp, so the avatar background is round.
            if (backgroundView instanceof CardView) {
                ((CardView) backgroundView).setRadius(MessageUtils.dpToPx(this, 28 / 2f));
            } else
            if (backgroundView instanceof  com.belmelin.bulent.smartimageview.carbon.RelativeLayout) {
                ((com.belmelin.bulent.smartimageview.carbon.RelativeLayout) backgroundView).setCornerRadius(MessageUtils.dpToPx(this, 28 / 2f));
            }

            // An unsaved contact shows the add icon, tinted white on dark themes. Both cases open
            // the contact through the presenter.
            if (!chatScreen.isContactSaved()) {
                imageView.setAvatarResource(R.drawable.drawable_action_add_contact);

                if (getThemeBackgroundColor() != 0 && !MessageUtils.isLightColor(getThemeBackgroundColor())) {
                    imageView.setIconTint(Color.WHITE);
                }

                FrameLayout frameLayout = (FrameLayout) imageView.findViewById(R.id.frameLayout1);
                if (frameLayout != null) {
                    frameLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatScreen.onContactClicked(imageView);
                    }
                });

            } else {
                chatScreen.loadContactAvatar(imageView);

                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatScreen.onContactClicked(imageView);
                    }
                });
            }
        } else {
            // Without an action view the plain icon is chosen by saved state and tinted the same
            // way.
            Drawable contactIcon = ContextCompat.getDrawable(this,
                    chatScreen.isContactSaved() ?
                            R.drawable.drawable_action_view_contact :
                            defaultIcon);

            if (getThemeBackgroundColor() != 0 && !MessageUtils.isLightColor(getThemeBackgroundColor())) {
                DrawableCompat.setTint(contactIcon, Color.WHITE);
            }

            menuItem.setIcon(contactIcon);
        }

        MenuItem headerItem = menu.findItem(R.id.action_contact);
        MenuItem more = menu.findItem(R.id.action_more);
        MenuItem call = menu.findItem(R.id.action_call);
        more.setVisible(chatScreen.getThread() != null && chatScreen.isThreadReady());
        headerItem.setVisible(!composeMode);

        if (getThemeBackgroundColor() != 0 && !MessageUtils.isLightColor(getThemeBackgroundColor())) {
            Drawable drawable = call.getIcon();
            if (drawable != null) {
                // mutate keeps the tint from changing other users of the same call icon drawable.
                drawable.mutate();
                DrawableCompat.setTint(drawable, Color.WHITE);
            }
        }

        call.setVisible(!composeMode && !chatScreen.isGroupChat());

        // Blocked or restricted chats have no contact or call actions.
        if (emojiBlocked || restricted) {
            headerItem.setVisible(false);
            call.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the items of the popup menu shown by showChatPopup.
     */
    @Override
    public void onCustomMenuItemSelected(int menuItem) {
        switch (menuItem) {
            case R.id.action_dark_mode:
                showDarkModeAlert();
                break;
            case R.id.action_chat_preference:
                ringtonePicker.openChatPreferences(this, conversationId, archived, true);
                break;
            case R.id.action_ringtone:

                // On API 26 and later the presenter opens the ringtone settings; older versions
                // use the in-app picker.
                if (Build.VERSION.SDK_INT >= 26) {
                    chatScreen.openRingtoneSettings();
                } else {
                    showRingtonePicker(null, false);
                }

                break;
            case R.id.action_schedule:
                showDateTimePicker();
                break;
        }
    }

    /**
     * Teardown order: receivers and the phone listener first, then subscriptions, dialogs,
     * adapters and caches. The presenter is unsubscribed before the field is cleared, and dialogs,
     * overlays and popups close last.
     */
    @Override
    protected void onDestroy() {
        // Always registered in onCreate, so it is unregistered without a check.
        unregisterReceiver(imageReceiver);
        unregisterNetworkReceiver();

        try {
            if (phoneStateListener != null) {
                ((TelephonyManager) getSystemService(
                        Context.TELEPHONY_SERVICE)).listen(phoneStateListener,
                        PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {

        }

        if (disposables != null && !disposables.isDisposed()) {
            disposables.dispose();
        }

        dismissProgressDialog();
        clearAdapters();

        try {
            // Frees Glide's memory cache, ignoring any failure.
            Glide.get(this).clearMemory();
        } catch (Throwable ignored) {

        }

        // Unsubscribed before the reference is cleared at chatScreen = null. After that, code
        // guarded by chatScreen != null becomes a no-op.
        if (chatScreen != null) {
            chatScreen.unsubscribe();
        }

        // The blur layouts are handed mChatView once more before the scroll listeners are removed.
        mBlurView.a(mChatView);
        mTopBlurView.a(mChatView);

        try {
            mChatView.clearOnScrollListeners();
        } catch (Exception e) {

        }

        chatScreen = null;
        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.dismiss();
        }

        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }

        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }

        if (emojiPanel != null) {
            emojiPanel.dismiss();
        }

        if (attachmentView != null) {
            attachmentView.dismiss();
        }

        mInput.c();

        // Drops references to mention spans and provider web views.
        clickableSpans.clear();

        chatItems = null;

        dismissPopupWindow();

        super.onDestroy();
    }

    /**
     * A new intent while the screen is open. Shared text or files switch to compose; otherwise the
     * "compose" extra decides. A thread id loads that thread, and the presenter then refreshes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        contactPickerOpen = true;

        mContactCompleteView.reset();

        // The stack trace and logged Throwable are diagnostics only.
        new Exception().printStackTrace();

        MessageUtils.logException(new Throwable("Not crash, for logs: ChatActivity onNewIntent"));

        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            chatScreen.startCompose();
            composeMode = true;
            contactSearchEnabled = true;

            mInput.getInputEditText().setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        } else if (intent.hasExtra(Intent.EXTRA_STREAM)) {

            // A stream share removes every current fragment before composing, and attaches one
            // image with its file path.
            final List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }

            chatScreen.startCompose();
            composeMode = true;
            contactSearchEnabled = true;

            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            if (imageUri != null) {
                String filepath = MessageUtils.getFilePath(this, imageUri.toString());
                mInput.a(imageUri.toString(), filepath, null);
            }

        } else {
            composeMode = intent.getBooleanExtra("compose", false);
        }

        if (!composeMode) {

            final long threadId = intent.getLongExtra("th_id", -1);
            final boolean isArchived = intent.getBooleanExtra("isArchived", false);

            // The chained assignment updates the static and instance thread ids together.
            MessagesDataSource.sThreadId = this.conversationId = threadId;

            // A missing id finishes and returns, skipping the rest.
            if (threadId == -1) {
                finish();
                return;
            }

            resetState();

            if (chatScreen != null) {
                getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).setVisibility(View.VISIBLE);
                mContactsList.setVisibility(View.GONE);

                MessageModel message = intent.getParcelableExtra("message");
                boolean reschedule = intent.getBooleanExtra("reschedule", false);

                chatScreen.loadThread(threadId, isArchived, message, reschedule, false);

                if (message != null) {
                    MessageUtils.cancelNotification(this, (long) message.getMessageId());

                    intent.removeExtra("message");
                    intent.removeExtra("reschedule");
                }
            }

            boolean showKeyboardLandscape = intent.getBooleanExtra("landscape_keyboard", false);

            if (intent.getBooleanExtra("keyboard", false) || showKeyboardLandscape) {
                try {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    if (showKeyboardLandscape) {
                        // HIDE_IMPLICIT_ONLY is 1, the same flag onCreate passes as a literal.
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                    } else {
                        mInput.getInputEditText().requestFocus();
                    }

                    imm.showSoftInput(mInput.getInputEditText(),
                            showKeyboardLandscape ?
                                    InputMethodManager.SHOW_FORCED :
                                    InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {

                }
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

        } else {
            showNewChatView();

            this.updateOptionsMenu(false);
        }

        if (chatScreen != null) {
            // A thread that is not ready is made inactive and reloaded.
            chatScreen.refreshThread();

            if (!chatScreen.isThreadReady()) {
                chatScreen.setActive(false);
                chatScreen.reload();
            }
        }

        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_call:
                chatScreen.startCall();
                break;
            case android.R.id.home:
                // Toolbar home acts like back. It returns true so the super handler does not also
                // run.
                handleBackPress();
                return true;
            case R.id.action_contact:
                chatScreen.onContactClicked((AnchorView) null);
                break;
            case R.id.action_more:
                showChatPopup(findViewById(R.id.action_more));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * While paused, both blur layouts get e() and the window stops resizing for the keyboard.
     * onResume restores resizing.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mBlurView.e();
        mTopBlurView.e();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        if (chatScreen != null) {
            chatScreen.onViewPaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // After the first window focus, each resume rebuilds the blur layouts.
        if (contactsFocused) {
            setupBlurLayouts();
        }

        // With the search panel open the soft-input mode is left alone. Otherwise resizing is
        // restored.
        if (!panelSuppressed) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }

        if (mInput != null) {
            mInput.getInputEditText().requestFocus();
        }

        // The location listener only handles removeCallback, which stops updates.
        if (location != null) {
            location.checkForUpdate(new LocationModel.LocationChangeListener() {
                @Override
                public void onLocationUpdated(double lat, double lng) {

                }

                @Override
                public void onShare(String address, String encodedAddress) {

                }

                @Override
                public void removeCallback() {
                    if (location != null) {
                        location.removeUpdates();
                    }
                }

            });
        }

        if (chatScreen != null) {
            chatScreen.onViewResumed();

            // An existing chat head is asked to close through the event bus while this screen is
            // in front.
            if (chatScreen.chatHead != null) {
                EventBus.getDefault().post(new BusEvent<>(chatScreen.chatHead,
                        BusEvent.EventType.QUIT_CHAT_HEAD));
            }
        }

        if (attachmentView != null) {
            attachmentView.dismiss();
        }

        supportInvalidateOptionsMenu();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus && chatScreen != null) {
            // Posted to the active list so the blur is attached after layout; contactsFocused then
            // enables re-attaching on resume.
            getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).post(new Runnable() {
                @Override
                public void run() {
                    contactsFocused = true;
                    setupBlurLayouts();
                }
            });
        }
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return chatScreen;
    }

    /**
     * Saves the mode, then applies it. Mode 3 is handled by checkNightModeSchedule. The dark mode
     * first runs the web view step, and the activity is recreated only when the default mode
     * actually changes.
     */
    @Override
    public void setNightMode(int mode) {
        chatScreen.saveNightMode(mode);

        if (mode == 3) {
            checkNightModeSchedule();
        } else {
            if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                initWebViewWorkaround();
            }

            boolean recreate =
                    mode != AppCompatDelegate.getDefaultNightMode();

            AppCompatDelegate.setDefaultNightMode(mode);

            if (recreate) {
                recreateActivity();
            }
        }
    }

    /**
     * Works from the effective mode, resolving 3 through the schedule. Light with forceLight
     * switches to dark, and dark without forceLight switches to light. Other combinations do
     * nothing.
     */
    @Override
    public void switchDarkMode(boolean forceLight) {
        int mode = chatScreen.getNightMode();
        boolean shouldLightDark = false;
        boolean shouldDarkLight = false;

        if (mode == 3) {
            if (DarkModeSchedule.from(getApplicationContext()).isNightTime()) {
                mode = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                mode = AppCompatDelegate.MODE_NIGHT_NO;
            }
        }

        if (mode == AppCompatDelegate.MODE_NIGHT_NO && forceLight) {
            shouldLightDark = true;
        }

        if (mode == AppCompatDelegate.MODE_NIGHT_YES && !forceLight) {
            shouldDarkLight = true;
        }

        if (shouldLightDark) {
            initWebViewWorkaround();

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

            // A fixed mode is saved as the new mode. A scheduled mode keeps its schedule and
            // records a time override instead.
            if (chatScreen.getNightMode() != 3) {
                chatScreen.saveNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                saveNightModeTime(true);
            }

            // Other screens hear about the change through the event bus before this one is
            // recreated.
            EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.DARK_MODE_CHANGED));

            recreateActivity();
        }

        if (shouldDarkLight) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            if (chatScreen.getNightMode() != 3) {
                chatScreen.saveNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else {
                saveNightModeTime(false);
            }

            EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.DARK_MODE_CHANGED));

            recreateActivity();
        }
    }

    /**
     * true hides the blur and input and shows the no-reply text, unless restricted. The tile row
     * keeps the send tile only while the input is visible.
     */
    private void applyKeyboardState(boolean keyboardState) {
        mBlurView.setVisibility(keyboardState ? View.GONE : View.VISIBLE);

        setInputVisibility(keyboardState ? View.GONE : View.VISIBLE);

        if (mInput.getVisibility() == View.GONE) {
            mTileButtonsLayout.setWeightSum(1.0f);
            mTileSendButton.setVisibility(View.GONE);
        } else {
            mTileButtonsLayout.setWeightSum(2.0f);
            mTileSendButton.setVisibility(View.VISIBLE);
        }

        mNoReplyText.setVisibility(!keyboardState || restricted ?
                View.GONE : View.VISIBLE);
        mNotifierLayout.setVisibility(View.GONE);

        // A hidden input also closes the emoji panel; hidden or restricted input hides the
        // keyboard.
        if (keyboardState) {
            hideEmojiPanel();
        }

        if (keyboardState || restricted) {
            refreshInputState();
        }
    }

    /**
     * Without a visible notifier and with smsEnabled false, only the menu is updated. Otherwise
     * the notifier slides down over 300 ms and the input slides up, with the initial scroll when
     * smsEnabled is false.
     */
    private void hideNotifier(final boolean smsEnabled) {
        if (mNotifierLayout.getVisibility() != View.VISIBLE && !smsEnabled) {
            updateOptionsMenu(false);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_down);
            animation.setDuration(300);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation a) {
                }

                @Override
                public void onAnimationRepeat(Animation a) {
                }

                @Override
                public void onAnimationEnd(Animation a) {
                    mNotifierLayout.setVisibility(View.GONE);
                    showInputWithAnimation(!smsEnabled);
                }
            });
            mNotifierLayout.startAnimation(animation);
        }
        mNoReplyText.setVisibility(View.GONE);
        mInput.c(false);
    }

    /**
     * The mask is wrapped and mutated before tinting, so other users of the drawable keep their
     * colour. A missing mask resource falls back to the alternative mask.
     */
    private Drawable getMaskDrawable(int color) {
        Drawable mask;

        try {
            mask = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.mask)).mutate();
        } catch (Resources.NotFoundException e) {
            mask =
                    DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.mask_fallback)).mutate();
        }

        DrawableCompat.setTint(mask, ContextCompat.getColor(this, color));

        return mask;
    }

    /**
     * The fragment list at position is used only in a group chat with split view outside compose
     * mode, and only if the fragment and its list exist. Otherwise mChatView is returned.
     */
    private MessagesList getMessagesList(int position) {
        if (chatScreen == null ||
                !chatScreen.isGroupChat() ||
                !chatScreen.isSplitViewEnabled() ||
                composeMode) {
            return mChatView;
        }

        Fragment fragment = chatPagerAdapter.getFragment(position);

        if (fragment != null && fragment instanceof ChatFragment) {
            ChatFragment chatFragment = (ChatFragment) fragment;

            MessagesList messagesList = chatFragment.getMessagesList();

            if (messagesList != null) {
                return messagesList;
            }
        }

        return mChatView;
    }

    /**
     * Uses the same conditions as getMessagesList, but does not depend on the fragment existing:
     * position 0 maps to the primary adapter and any other position to the secondary one.
     */
    private MessagesListAdapter getAdapterFor(int position) {
        if (chatScreen == null ||
                !chatScreen.isGroupChat() ||
                !chatScreen.isSplitViewEnabled() ||
                composeMode) {

            return messageAdapter;
        }

        if (position == 0) {
            return messageAdapter;
        } else {
            return secondaryAdapter;
        }
    }

    private void setInputVisibility(int visibility) {
        mInput.setVisibility(visibility);

        // The keyboard background follows the input. When it is shown, its top margin becomes the
        // input layout height minus 1 dp after layout, for example 120 − 3 = 117 px at 3× density,
        // so it tucks one dp under the input.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mKeyboardBackgroundView.setVisibility(View.GONE);
        } else {
            mKeyboardBackgroundView.setVisibility(View.VISIBLE);
            mInputLayout.post(() -> {
                int height = mInputLayout.getMeasuredHeight();

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                        mKeyboardBackgroundView.getLayoutParams();
                if (layoutParams.topMargin != (height -

                        ((int) MessageUtils.dpToPx(this, 1.0f)))) {
                    layoutParams.topMargin = height -
                            ((int) MessageUtils.dpToPx(this, 1.0f));
                    mKeyboardBackgroundView.requestLayout();
                }

            });
        }
    }

    @Override
    public void clearSuggestions() {
        // Drops all pending provider web views.
        chatItems.clear();
    }

    @Override
    public void setupInput() {

        // Rebuilds the emoji input with the same listeners as onCreate, using the presenter's
        // keyboard height. Panels and search are closed around it.
        int inputMode = chatScreen.getKeyboardHeight();
        hideEmojiPanel();
        mInput.b(mContentView, getPrimaryColor(), emojiKeyboardListener, emojiDismissListener, keyboardListener, emojiCategoryListener, emojiImageLoader, emojiClickListener, recentEmojiProvider, inputMode);
        hideEmojiPanel();
        hideEmojiSearch();
        // isFirstLoad is also changed by keyboardListener, so this saves only while that state is
        // enabled.
        if (isFirstLoad) {
            saveDraft();
        }
    }

    @Override
    public void resetInput() {
        mInput.d();
    }

    @Override
    public void showSearchingDialog() {
        // Indeterminate and cancellable. It replaces any showing progress dialog.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
        progressDialog2 = ProgressDialog.show(ChatActivity.this, "", getString(R.string.searching_text), true, true);
    }

    @Override
    public void restoreContentHeight() {
        // Hides the emoji panel and gives the content its full height again, undoing the popup
        // sizing.
        chatScreen.setEmojiVisible(false);
        mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        mContentView.requestLayout();
    }

    @Override
    public void showStickerSearch() {
        // Opens the search tab to the sticker height.
        int stickerTabHeight = getResources().getDimensionPixelSize(R.dimen.sticker_search_view_height);
        animateViewHeight(mSearchTab, stickerTabHeight, false);
    }

    @Override
    public void moveCursorToEnd() {
        try {
            mInput.getInputEditText().setSelection(mInput.getInputEditText().getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a thread this is the typed text. With a thread the presenter's last message is
     * returned instead.
     */
    @Override
    public String getInputText() {
        if (chatScreen == null || chatScreen.getThread() == null) {
            return mInput.getInputEditText().getText().toString();
        } else {
            String temp = "";
            temp = chatScreen.getThread().getLastMessage(ChatActivity.this, true);
            return temp;
        }
    }

    @Override
    public void launchLocationPicker() {
        ChatActivityHelper.start(ChatActivity.this);
    }

    @Override
    public void refreshAdapter() {
        if (chatScreen == null) {
            return;
        }
        // Updates the active adapter with l() and refreshes the blur.
        if (getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1) != null) {
            getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).l();
            forceReloadBlur(false);
        }
    }

    @Override
    public void refreshMessages() {

        // Skips the rebuild with no presenter or no messages. It also skips when the message count
        // equals the adapter's e() value for the typing indicator while that indicator waits for a
        // reply, or in the tutorial thread.
        if (chatScreen == null) {
            Log.i("MessageDisplay", "mChatPresenter == null");
            return;
        } else if (chatScreen.thread.getMessages().size() == getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).e("typing_indicator.gif")
                && ((chatScreen.isTypingIndicatorShown()
                        && chatScreen.isWaitingForReply())
                        || chatScreen.thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID)) {
            Log.i("MessageDisplay", "Second condition");
            return;

        } else if (chatScreen.getThread().getMessages().size() == 0) {
            Log.i("MessageDisplay", "Third condition");
            return;
        }
        // Rebuilds the active adapter from the whole thread, then fixes stacking after layout.
        getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).g();
        getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).notifyDataSetChanged();
        appendMessages(chatScreen.getThread().getMessages());
        ensureInitialized();

        getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).post(new Runnable() {
            @Override
            public void run() {
                if (chatScreen == null) return;
                boolean canScrollDown = getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).canScrollVertically(1);
                boolean canScrollUp = getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).canScrollVertically(-1);
                // Stacks from the end only when the content fits without scrolling. Three short
                // messages cannot scroll either way, so stacking is turned on. A list that stacked
                // from the end and still fits jumps to the bottom, unless a searched message is
                // pending.
                boolean shouldStackFromEnd = canScrollDown || canScrollUp;
                if (getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).getStackFromEnd()
                        && !shouldStackFromEnd
                        && pendingScrollIndex == -1) { // Don't scroll if there's a pending scroll
                    scrollToBottom();
                }
                getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).setStackFromEnd(!shouldStackFromEnd);
            }
        });

        try {
            Log.i("MessageDisplay", "Displayed == " + chatScreen.thread.getMessages().size());
        } catch (Exception e) {
        }
    }

    @Override
    public void hideLoadMoreIndicator() {
        // Calls o() on the active adapter.
        getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).o();
    }

    @Override
    public void clearChat() {
        try {
            new Exception().printStackTrace();
            Log.i("MessageDisplay", "Chat Cleared");
        } catch (Exception e) {
        }
        // Empties the active adapter with g() and notifies it.
        getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).g();
        getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).notifyDataSetChanged();
    }

    /**
     * One picker sheet at a time. It starts at the scheduled date when that is still in the
     * future, and at now otherwise.
     */
    @Override
    public void showDateTimePicker() {
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) return;
        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_date_time_picker, null);
        PickerView dateTimePicker = bottomSheetView.findViewById(R.id.date_time_picker);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        Date inputDate = chatScreen.getScheduledDate();
        if (inputDate != null && inputDate.compareTo(calendar.getTime()) > 0) {
            dateTimePicker.setDate(inputDate);
        } else {
            dateTimePicker.setDate(new Date());
        }

        Button okButton = bottomSheetView.findViewById(R.id.ok_button);
        Button nowButton = bottomSheetView.findViewById(R.id.now_button);

        okButton.setOnClickListener(view -> {
            // OK stops the time receiver first, even if the date is then refused.
            unregisterNetworkReceiver();
            Date newDate = dateTimePicker.getDate();
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.set(Calendar.SECOND, 0);
            newCalendar.set(Calendar.MILLISECOND, 0);
            // Seconds and milliseconds are zeroed, so at 10:05:30 the limit is 10:05:00. 10:06 is
            // shown in the input and scheduled; exactly 10:05 is scheduled but not shown; 10:04
            // gives the past-date toast and the sheet stays open.
            if (newDate.compareTo(newCalendar.getTime()) > 0) {
                setInputDate(newDate);
            }
            if (newDate.compareTo(newCalendar.getTime()) >= 0) {
                chatScreen.setScheduledDate(dateTimePicker.getDate());
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            } else {
                if (!isFinishing()) {
                    Toast toast = Toast.makeText(this, R.string.schedule_past_date_messages, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    try {
                        toast.show();
                    } catch (Exception e) {
                    }
                }
            }
        });
        nowButton.setOnClickListener(view -> dateTimePicker.setDate(new Date()));
        // The sheet ends up cancellable and closes on an outside touch.
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.setCancelable(true);
        if (isFinishing()) return;
        try {
            bottomSheetDialog.show();
        } catch (Exception e) {
        }
        // Dismissing the sheet stops the time receiver, which is registered just after. When
        // finishing, both steps are skipped.
        bottomSheetDialog.setOnDismissListener(dialogInterface -> unregisterNetworkReceiver());
        registerTimeReceiver();
    }

    @Override
    public int getTypingIndicatorPosition() {
        // The adapter's e() value for the typing-indicator id.
        return getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).e("typing_indicator.gif");
    }

    @Override
    public void appendMessage(String text) {
        // After 50 ms, on the UI thread, the text goes to the active list, and stacking is
        // adjusted after the next layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (chatScreen == null) {
                            return;
                        }
                        getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).a(text);

                        getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).post(new Runnable() {
                            @Override
                            public void run() {
                                if (chatScreen == null) return;
                                boolean canScrollDown = getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).canScrollVertically(1);
                                boolean canScrollUp = getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).canScrollVertically(-1);
                                boolean shouldStackFromEnd = canScrollDown || canScrollUp;
                                getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).setStackFromEnd(!shouldStackFromEnd);
                            }
                        });
                    }
                });
            }
        }, 50);
    }

    @Override
    public void scrollToBottomDeferred() {
        // Stacking is recomputed, then after layout the list jumps to the bottom unless the user
        // dragged since the last call or a searched message is pending. The drag flag is cleared
        // each time.
        updateStackFromEnd(false);
        getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).post(new Runnable() {
            @Override
            public void run() {
                if (chatScreen == null) {
                    return;
                }
                if (!isInForeground && pendingScrollIndex == -1) { // Only scroll if no pending scroll
                    scrollToBottom();
                }
                isInForeground = false;
            }
        });
    }

    @Override
    public void setInputLoading() {
        // Passes false to the presenter's loading state.
        chatScreen.setLoading(false);
    }

    @Override
    public void setTryMeSubtitle() {
        // Restricted mode hides the contact and call actions and makes the attachment panel
        // explain itself.
        mToolbar.setSubtitle(R.string.try_me_text);
        restricted = true;
    }

    @Override
    public void scrollToBottom() {
        if (chatScreen != null) {
            // Posting defers the scroll until pending layout is done. chatScreen is checked again
            // because it may be null by the time the runnable runs. Position 0 is treated as the
            // bottom.
            getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).post(() -> {
                if (chatScreen != null) {
                    getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).scrollToPosition(0);
                }
            });
        }
    }

    @Override
    public void finishChat() {
        finish();
    }

    @Override
    public void restoreDraft(String draft) {
        // Drafts are not restored in compose mode, so shared text stays in the input.
        if (draft != null && !composeMode) {
            mInput.getInputEditText().setText(draft);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        if (chatScreen == null) return 0;
        // LinearLayoutManager is checked first, so any subclass of it uses the partly-visible
        // position.
        RecyclerView.LayoutManager layoutManager = getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).getLayoutManager();
        if (layoutManager == null) return 0;
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof ExtraSpaceLayoutManager) {
            return ((ExtraSpaceLayoutManager)layoutManager).findFirstCompletelyVisibleItemPosition();
        } else return 0;
    }

    @Override
    public int removeMessage(String uid) {
        // The position is looked up with f() before the message is removed with c(), and it is
        // returned to the caller.
        int deletePosition = getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).f(uid);
        getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).c(uid);
        forceReloadBlur(false);
        getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).post(new Runnable() {
            @Override
            public void run() {
                if (chatScreen == null) return;
                boolean canScrollDown = getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).canScrollVertically(1);
                boolean canScrollUp = getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).canScrollVertically(-1);
                boolean shouldStackFromEnd = canScrollDown || canScrollUp;
                getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).setStackFromEnd(!shouldStackFromEnd);
            }
        });
        ensureInitialized();
        return deletePosition;
    }

    @Override
    public void showSearchView() {
        int searchTabHeight = getResources().getDimensionPixelSize(R.dimen.search_view_height);
        animateViewHeight(mSearchTab, searchTabHeight, false);
    }

    @Override
    public void resetState() {
        // Leaves compose and contact-search state, hides the recipient field and refreshes the
        // menu.
        composeMode = false;
        contactSearchEnabled = false;
        contactPickerOpen = false;
        mContactCompleteView.setVisibility(View.GONE);
        chatScreen.resetComposeState();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void showError(String error) {
        // Any progress dialog closes. An empty or null message shows nothing.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
        if (error != null && !error.isEmpty()) {
            try {
                if (isFinishing()) {
                    return;
                }
                Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void insertText(String newString) {
        if (newString == null) return;
        // The string is passed to the input together with its derived MIME type.
        String rawtext = MessageUtils.getMimeType(this, newString);
        mInput.a(newString, rawtext, null);
    }

    @Override
    public LocationModel getLocationModel() {
        return location;
    }

    @Override
    public void requestLocation() {
        // Get location permissions and location if possible
        chatScreen.updateLocationState(false, false);
        chatScreen.onLocationRequested();
        LocationModel.LocationChangeListener listener = new LocationModel.LocationChangeListener() {
            @Override
            public void onLocationUpdated(double latitude, double longitude) {
                if (chatScreen != null) {
                    chatScreen.onLocationUpdated();
                }
            }

            @Override
            public void onShare(String requestCode, String latlng) {

            }

            @Override
            public void removeCallback() {
                location.removeUpdates();
            }
        };
        LocationModel.LocationStatus lstatus = LocationModel.getLocationStatus(this);
        if (lstatus == LocationModel.LocationStatus.PERMISSION_DENIED) {
            // When a rationale can be shown, permissions are requested, and GPS starts once
            // granted. When it cannot, which Android also reports before any first request, the
            // app settings screen opens with a toast.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                getPermissionHelper().request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            location.requestGpsWithListener(ChatActivity.this, listener);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                try {
                    MessageUtils.showToast(this, R.string.enable_location_toast);
                } catch (Exception e) {
                }
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        MessageUtils.showToast(this, R.string.enable_location_toast);
                    } catch (Exception e1) {
                    }
                }
            }
        } else if (lstatus == LocationModel.LocationStatus.GPS_OFF) {
            location.requestGpsWithListener(this, listener);
        } else {
            location.getLocation(listener);
        }
    }

    @Override
    public void updateOptionsMenu(boolean blocked) {
        // Compose mode never blocks input. The resulting flag hides or shows the input and
        // refreshes the menu.
        if (composeMode) {
            emojiBlocked = false;
        } else {
            emojiBlocked = blocked;
        }
        applyKeyboardState(emojiBlocked);
        invalidateOptionsMenu();
    }

    @Override
    public void showAttachment(String attachment) {
        // Opens an attachment only while the image loader exists.
        if (imageRequests != null) {
            MessageUtils.showAttachment(this, imageRequests, attachment);
        }
    }

    /**
     * Shows blur and input with a 300 ms slide. Afterwards the presenter may get onInputShown 500
     * ms later, and the menu and keyboard background are refreshed.
     */
    private void showInputWithAnimation(boolean doInitialScroll) {
        mBlurView.setVisibility(View.VISIBLE);
        mInput.setVisibility(View.VISIBLE);
        Animation inputAnim = AnimationUtils.loadAnimation(this, R.anim.show_up);
        inputAnim.setDuration(300);
        inputAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (doInitialScroll) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (chatScreen != null) {
                                chatScreen.onInputShown();
                            }
                        }
                    }, 500);
                }
                updateOptionsMenu(false);
                setInputVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mInput.startAnimation(inputAnim);
    }

    private BlurLayout.h_2 createBlurLoader(boolean isDummy) {
        // The top blur layout loads with the TOP position and the bottom one with BOTTOM. Each
        // image is blurred to its target size and radius before it reaches the view.
        BlurProgressCallback.BlurPosition position = isDummy ? BlurProgressCallback.BlurPosition.TOP : BlurProgressCallback.BlurPosition.BOTTOM;
        return (imageView, url, radius, targetWidth, targetHeight) -> imageRequests.load(url)
                .apply(new RequestOptions().transform(new BlurProgressCallback(targetWidth, targetHeight, radius, position)))
                .into(new BlurViewTarget(this, imageView));
    }
    /**
     * Ties a fragment list to its adapter, scroll listener, overscroll gestures and drag start.
     * Only one tracker is kept, so setting up page 1 after page 0 leaves only page 1 with
     * overscroll.
     */
    private void setupMessageList(int position){
        Fragment f = chatPagerAdapter.getFragment(position);
        if (f instanceof ChatFragment) {
            com.stfalcon.chatkit.messages.MessagesList viewFragment = ((ChatFragment)f).getMessagesList();
            if (viewFragment != null) {
                // Removing before adding keeps the scroll listener from being registered twice
                // when this runs again.
                viewFragment.removeOnScrollListener(scrollListener);
                viewFragment.addOnScrollListener(scrollListener);
                if (position == 0) {
                    // Position 0 gets the primary adapter and any other position the secondary
                    // one, each set only when it differs.
                    if (!messageAdapter.equals(viewFragment.getAdapter())) {
                        viewFragment.setAdapter(messageAdapter);
                    }
                } else {
                    if (!secondaryAdapter.equals(viewFragment.getAdapter())) {
                        viewFragment.setAdapter(secondaryAdapter);
                    }
                }

                Log.i("ChatActivity", "is group");
                try {
                    if (scrollTracker != null)
                        scrollTracker.detach();
                } catch (Throwable t) {
                }
                scrollTracker = me.everything.android.ui.overscroll.OverScrollDecoratorHelper.setUpOverScroll(viewFragment, 0);
                scrollTracker.setOverScrollUpdateListener(new me.everything.android.ui.overscroll.IOverScrollUpdateListener() {
                    @Override
                    public void onOverScrollUpdate(me.everything.android.ui.overscroll.IOverScrollDecor tracker, int state, float v) {
                        if (emojiBlocked || getCurrentFocus() == null)
                            return;
                        if (chatScreen == null) {
                            return;
                        }
                        if (mInput.getVisibility() == View.GONE) {
                            return;
                        }
                        // A hard overscroll at the top hides the keyboard and restores the layout.
                        // One at the bottom, with the keyboard closed, opens it.
                        if (!viewFragment.canScrollVertically(-1) && chatScreen.isKeyboardOpen()
                                && state == 1 && v > 10) { // scroll (dragging) down to the top
                            if (chatScreen.isKeyboardOpen()) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                            }
                            restoreContentHeight();
                            hideEmojiSearch();
                        }
                        if (!viewFragment.canScrollVertically(1) && !chatScreen.isKeyboardOpen()
                                && state == 2 && v < -10) { // scroll (dragging) up to bottom
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            mInput.getInputEditText().requestFocus();
                            imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                        }
                    }

                    public void a(float v, float v1) {
                        scrollOffset = v1;
                    }
                });

                viewFragment.setOnDragListener(new View.OnDragListener() {

                    @Override
                    public boolean onDrag(View v, DragEvent event) {
                        final int action = event.getAction();
                        switch (action) {
                            // A drag starting on a fragment list opens the tile overlay the same
                            // way the main list does.
                            case DragEvent.ACTION_DRAG_STARTED:
                                if (requestDefaultSmsApp(BaseContract.View.ActionType.SHARE)) {
                                    if (!emojiBlocked)
                                        mBlurView.setVisibility(View.INVISIBLE);
                                    if (!emojiBlocked)
                                        setInputVisibility(View.INVISIBLE);
                                    mTileShareOverlay.setVisibility(View.VISIBLE);
                                    Animation shareAnimation = android.view.animation.AnimationUtils.loadAnimation(ChatActivity.this, R.anim.button_from_left);
                                    Animation sendAnimation = android.view.animation.AnimationUtils.loadAnimation(ChatActivity.this, R.anim.button_from_right);
                                    Animation deleteAnimation = android.view.animation.AnimationUtils.loadAnimation(ChatActivity.this, R.anim.button_from_top);
                                    mTileShareButton.startAnimation(shareAnimation);
                                    mTileSendButton.startAnimation(sendAnimation);
                                    mTileDeleteButton.startAnimation(deleteAnimation);
                                }
                                break;
                            case DragEvent.ACTION_DRAG_LOCATION:
                                break;
                            case DragEvent.ACTION_DRAG_ENTERED:
                                break;
                            case DragEvent.ACTION_DRAG_EXITED:
                                break;
                            case DragEvent.ACTION_DROP:
                                break;
                            case DragEvent.ACTION_DRAG_ENDED:
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Darkens the theme colour for the shadows by lowering HSV value by 0.2, with a floor of 0.
     * For example, 0.9 becomes 0.7 and 0.1 becomes 0.
     */
    private  void applyShadowColor(int color) {
        if (color != 0) {
            float hsv[] = new float[3];
            Color.colorToHSV(color, hsv);

            if (hsv[2] > 0.2f) {
                hsv[2] -= 0.2f;
            } else {
                hsv[2] = 0.0f;
            }
            color = Color.HSVToColor(hsv);

            // The shadows fade from alpha 85 to 0: the top shadows run dark to clear and the
            // bottom shadow the other way.
            int topColor = Color.argb(85, Color.red(color), Color.green(color), Color.blue(color));
            int bottomColor = Color.argb(0, Color.red(topColor), Color.green(topColor), Color.blue(topColor));

            GradientDrawable top = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, bottomColor});
            GradientDrawable bottom = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{bottomColor, topColor});

            if (mShadow != null) {
                mShadow.setBackground(top);
            }

            if (mNoNetworkShadow != null) {
                mNoNetworkShadow.setBackground(top);
            }

            if (mBottomShadow != null) {
                mBottomShadow.setBackground(bottom);
            }
        } else {
            if (mShadow != null) {
                mShadow.setBackgroundResource(R.drawable.actionbar_shadow);
            }

            if (mNoNetworkShadow != null) {
                mNoNetworkShadow.setBackgroundResource(R.drawable.actionbar_shadow);
            }

            if (mBottomShadow != null) {
                mBottomShadow.setBackgroundResource(R.drawable.bottombar_shadow);
            }
        }
    }
    @Override
    public void onStateChanged(boolean arg) {
        if (panelSuppressed && anchorView == null) {
        }
    }


    @Override
    public void applyTextSize(int option) {
        // Options 0 to 3 pick small, normal, medium or large; any other value keeps normal. The
        // size goes to both text setters of each list and to the input.
        int textSize = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size);
        switch (option) {
            case 0:
                textSize = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size_small);
                break;
            case 1:
                textSize = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size);
                break;
            case 2:
                textSize = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size_medium);
                break;
            case 3:
                textSize = getResources().getDimensionPixelSize(R.dimen.chat_message_text_size_large);
                break;
        }

        mChatView.c(textSize);
        mChatView.d(textSize);
        mInput.a(textSize);
        if (chatPagerAdapter != null) {
            // Exactly two fragment pages are updated.
            for (int i = 0; i < 2; i++) {
                Fragment f = chatPagerAdapter.getFragment(i);
                if (f instanceof ChatFragment) {
                    MessagesList viewFragment = ((ChatFragment) f).getMessagesList();
                    if (viewFragment != null) {
                        viewFragment.c(textSize);
                        viewFragment.d(textSize);
                    }
                }
            }
        }
    }
    @Override
    protected void onPrimaryColorChanged(int color) {
        // The new primary colour goes to the input, the main list and every fragment list.
        super.onPrimaryColorChanged(color);

        if (mInput != null) {
            mInput.setInputColors(color);
        }

        if (mChatView != null) {
            mChatView.e(color);
        }

        if (chatPagerAdapter != null) {
            for (int i = 0; i < chatPagerAdapter.getCount(); i++) {
                Fragment f = chatPagerAdapter.getFragment(i);
                if (f instanceof ChatFragment) {
                    MessagesList viewFragment = ((ChatFragment) f).getMessagesList();
                    if (viewFragment != null) {
                        viewFragment.e(color);
                    }
                }
            }
        }
    }
    @Override
    public void showMessage(String message) {
        ChatDialogs.showMessage(this, message);
    }

    @Override
    public void showRestoreArchive(boolean archiveOrNot) {
        // true hides the input and shows a restore prompt whose "click here" part is underlined.
        applyKeyboardState(archiveOrNot);
        if (archiveOrNot) {
            final String clickHereText = getString(R.string.click_here_text);
            String restoreArchiveText = String.format(getString(R.string.restore_archive), clickHereText);
            // The clickable range is where the click text appears in the formatted string.
            int clickHereStart = restoreArchiveText.indexOf(clickHereText);
            int clickHereEnd = clickHereStart + clickHereText.length();
            Spannable spannable = new SpannableString(restoreArchiveText);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    markUnarchived();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }
            }, clickHereStart, clickHereEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod makes the span clickable. A tap anywhere on the text unarchives
            // too.
            mNoReplyText.setText(spannable);
            mNoReplyText.setMovementMethod(LinkMovementMethod.getInstance());
            mNoReplyText.setOnClickListener((v -> {
                markUnarchived();
            }));
        }
    }

    @Override
    public void showNotifier(boolean archiveOrNot) {
        // Archived: the notifier appears after one second with a slide and a scroll to the bottom.
        // Otherwise it appears at once. Either way the input and blur are hidden.
        if (archiveOrNot) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (chatScreen == null) {
                    return;
                }
                mNotifierLayout.setVisibility(View.VISIBLE);
                if (archiveOrNot) {
                    Animation showUpAnimation = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.show_up);
                    mNotifierLayout.startAnimation(showUpAnimation);
                    if (chatScreen == null) {
                        return;
                    }
                    scrollToBottom();
                }
            }, 1000);
        } else {
            mNotifierLayout.setVisibility(View.VISIBLE);
        }
        mNoReplyText.setVisibility(View.GONE);
        mBlurView.setVisibility(View.GONE);
        setInputVisibility(View.GONE);
        // "Turn on" activates the assistant. "Not now" swaps the notifier for an underlined link
        // that does the same.
        mTurnOnButton.setOnClickListener(v -> {
            chatScreen.activateAssistant();
        });
        mNotNowButton.setOnClickListener(v -> {
            mNotifierLayout.setVisibility(View.GONE);
            mNoReplyText.setVisibility(View.VISIBLE);
            mNoReplyText.setText(Html.fromHtml("<u>" + getString(R.string.activate_personal_assistant) + "</u>"));
            mNoReplyText.setTextColor(ContextCompat.getColor(this, R.color.enable_magic_card_notifier_bg_color));
            mNoReplyText.setOnClickListener(v1 -> {
                chatScreen.activateAssistant();
            });
        });
    }

    @Override
    public void setInputText2(String text) {
        if (text != null)
            mInput.getInputEditText().setText(text);
    }

    @Override
    protected void applyThemeColor(int color) {
        // The theme colour goes to both blurs, the input and the shadows, and the menu is rebuilt
        // for icon tints.
        super.applyThemeColor(color);

        if (mTopBlurView != null) {
            mTopBlurView.a(color);
        }

        if (mBlurView != null) {
            mBlurView.a(color);
        }

        if (mInput != null) {
            mInput.setThemeColor(color);
        }

        applyShadowColor(color);
        invalidateOptionsMenu();
    }

    /**
     * Builds a privacy dialog that cannot be cancelled. Accept looks disabled and only works once
     * the box is checked. Both choices are logged and passed to the presenter.
     */
    @Override
    public void showPrivacyPolicy() {
        if (alertDialog2 != null) {
            if (alertDialog2.isShowing()) {
                alertDialog2.dismiss();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.layout_privacy, null);
        TextView checkBoxText = view.findViewById(R.id.check_box_text);
        checkBoxText.setMovementMethod(LinkMovementMethod.getInstance());

        TextView disclosureText = view.findViewById(R.id.data_policy_text);
        TextView disclosureText2 = view.findViewById(R.id.privacy_text);
        if (disclosureText2 != null) {
            if (!MessageUtils.isSmallScreen()) {
                disclosureText2.setTextSize(20);
            }
        }
        disclosureText.setMovementMethod(LinkMovementMethod.getInstance());

        CheckBox checkBox = view.findViewById(R.id.check_box);
        Button acceptButton = view.findViewById(R.id.accept_button);
        Button declineButton = view.findViewById(R.id.decline_button);

        // Grey background and text mark accept as not yet available. Checking the box switches it
        // to the primary colour with white text.
        ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
        acceptButton.setTextColor(Color.parseColor("#8f8f8f"));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimary)));
                    acceptButton.setTextColor(Color.WHITE);
                } else {
                    ViewCompat.setBackgroundTintList(acceptButton, ColorStateList.valueOf(Color.parseColor("#e5e5e5")));
                    acceptButton.setTextColor(Color.parseColor("#8f8f8f"));
                }
            }
        });

        View checkBoxTouchView = view.findViewById(R.id.check_box_touch_view);
        if (checkBoxTouchView != null) {
            checkBoxTouchView.setOnClickListener((v) -> {
                checkBox.setChecked(!checkBox.isChecked());
            });
        }


        View arrowView = view.findViewById(R.id.arrow_view);

        MessageUtils.logEvent(this, "Display Privacy Policy", new JSONObject());
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Accepting unchecked plays the arrow hint and shows a centred short toast;
                // Gravity.CENTER is 17 and LENGTH_SHORT is 0.
                if (!checkBox.isChecked()) {
                    animateHideView(arrowView);
                    if (isFinishing()) {
                        return;
                    }
                    Toast toast = Toast.makeText(ChatActivity.this, R.string.check_box_message, 0);
                    toast.setGravity(17, 0, 0);
                    try {
                        toast.show();
                    } catch (Exception e) {

                    }
                } else {
                    MessageUtils.logEvent(ChatActivity.this, "Accept Privacy Policy", new JSONObject());
                    if (alertDialog2 != null) {
                        alertDialog2.dismiss();
                    }
                    // After acceptance, handleTypingState(false) hides the notifier and brings the
                    // input in.
                    chatScreen.acceptPrivacyPolicy();
                    handleTypingState(false);
                }
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MessageUtils.logEvent(ChatActivity.this, "Decline Privacy Policy", new JSONObject());
                chatScreen.declinePrivacyPolicy();
                if (alertDialog2 != null){
                    alertDialog2.dismiss();
                }
            }
        });
        builder.setView(view);
        alertDialog2 = builder.create();
        alertDialog2.setOnShowListener(dialogInterface -> {
            // The content height is the sum of the sections plus 84 dp.
            int alertContentHeight = 0;
            alertContentHeight += view.findViewById(R.id.message_layout).getMeasuredHeight();
            alertContentHeight += view.findViewById(R.id.disclosure_scroll_view).getMeasuredHeight();
            alertContentHeight += view.findViewById(R.id.check_box_layout).getMeasuredHeight();

            int arrowTopMargin = checkBox.getTop();

            alertContentHeight += view.findViewById(R.id.button_layout).getMeasuredHeight();
            alertContentHeight += MessageUtils.dpToPx(ChatActivity.this,  84);

            // The arrow is centred on the checkbox, offset by half of 47 dp.
            int arrowLeftMargin = checkBox.getMeasuredWidth() / 2 -  (int)(MessageUtils.dpToPx(ChatActivity.this,  47 ) / 2);


            ((RelativeLayout.LayoutParams)arrowView.getLayoutParams()).leftMargin = arrowLeftMargin;

            // For example, at 3× density −201 px × 3 / 2 = −301 in integer division, and a
            // checkbox top of 40 gives a start margin of −261.
            slideStartMargin = -(int)(MessageUtils.dpToPx(this,  67 ));
            slideStartMargin = slideStartMargin * 3 / 2 + arrowTopMargin;

            arrowView.requestLayout();

            View contentView = view.findViewById(R.id.alert_content);
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, alertContentHeight);
            contentView.setLayoutParams(layoutParams);
        });
        alertDialog2.setCancelable(false);
        if (isFinishing()) {
            return;
        }
        try {
            // The window background becomes transparent after showing, so only the custom layout
            // is visible.
            alertDialog2.show();
            alertDialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {

        }
    }


    @Override
    public void showInfo(String info) {
        ChatDialogs.showInfo(this, info);
    }

    /**
     * Slides the arrow down from slideStartMargin by half of 67 dp, about 100 px at 3× density,
     * over 500 ms. It repeats three times, four passes in all, then hides.
     */
    private void animateHideView(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)view.getLayoutParams();

        int heightDifference = (int) (MessageUtils.dpToPx(this,  67 ) / 2);
        ValueAnimator anim = ValueAnimator.ofInt(slideStartMargin, slideStartMargin + heightDifference);
        anim.addUpdateListener(valueAnimator -> {
            int val = (Integer) valueAnimator.getAnimatedValue();
            layoutParams.topMargin = val;
            view.requestLayout();
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animationStart) {

            }

            @Override
            public void onAnimationEnd(Animator animationEnd) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animationCanceled) {

            }

            @Override
            public void onAnimationRepeat(Animator animationRepeated) {

            }
        });
        anim.setDuration(500);
        anim.setRepeatCount(3);
        anim.start();
    }
    @Override
    public void setInputEnabled(boolean is) {
        // Mentions are cleared and default editing restored before the enabled state changes.
        resetInputEditText();
        mInput.b(is);
    }


    @Override
    public void refreshBackground() {
        // Clears any background image and applies the theme colour to the content and both blurs.
        mContentView.setBackgroundImage(null, -1, -1);
        mContentView.setBackgroundColor(getThemeBackgroundColor());
        mBlurView.f();
        mTopBlurView.f();
        mBlurView.a(getThemeBackgroundColor());
        mTopBlurView.a(getThemeBackgroundColor());
    }


    /**
     * Applies the colour to each fragment list only; the main list is handled elsewhere.
     */
    private void applyMessageColor(int color) {
        if (chatPagerAdapter != null) {
            for (int i = 0; i < chatPagerAdapter.getCount(); i++) {
                Fragment f = chatPagerAdapter.getFragment(i);
                if (f instanceof ChatFragment) {
                    MessagesList viewFragment = ((ChatFragment) f).getMessagesList();
                    if (viewFragment != null) {
                        viewFragment.e(color);
                    }
                }
            }
        }
    }

    @Override
    public void resolveAndSendNumber(final String number) {
        // Runs off the main thread and always produces a two-slot array. The first slot is the
        // number as typed or formatted; the second is a "+"-prefixed version when that formats
        // differently.
        getDisposables().add(Single.fromCallable(() -> {

                    ContactModel contact = new ContactModel();
                    contact.setDisplayName("Send to");
                    contact.setUnsaved(true);
                    String formatted = MessageUtils.formatPhoneNumber(getApplicationContext(),
                            number, false);
                    ContactModel contact2 = null;
                    if (formatted != null && !formatted.isEmpty()) {
                        // A second candidate is offered when the number formats differently with a leading "+"
                        if (!formatted.equals(number) && !formatted.equals("+" + number)) {

                            String formatted2 = MessageUtils.formatPhoneNumber(getApplicationContext(),
                                    "+" + number, false);
                            if (formatted2 != null && !formatted2.isEmpty() && !formatted2.equals(formatted)) {
                                contact2 = contact.copy();
                                contact2.setPhoneNumber(formatted2);
                                contact.setCountryCode(MessageUtils.getCountryCode(formatted));
                                contact2.setCountryCode(MessageUtils.getCountryCode(formatted2));
                            }
                        }
                        contact.setPhoneNumber(formatted);


                    }else{
                        contact.setPhoneNumber(number);
                    }

                    return new ContactModel[]{contact, contact2};
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe((contacts, throwable) -> {
                    // One candidate is added directly and two open the chooser. An error leaves
                    // contacts null and nothing happens.
                    if(chatScreen == null) return;
                    if (contacts != null && contacts.length == 2) {
                        if(contacts[0] != null && contacts[1] == null)
                            chatScreen.addRecipient(mContactCompleteView.getObjects(),contacts[0]);
                        else if(contacts[0] != null && contacts[1] != null){
                            showPhoneNumberChooser(contacts);
                        }
                    }

                }));
    }

    @Override
    public void dismissChat() {
        finishChat();
    }

    @Override
    public void setChatBackground(final String bg_url) {

        // A seven-character "#RRGGBB" value becomes a solid colour, such as "#1A2B3C". Anything
        // else, including "#FFF", is loaded as an image.
        if (bg_url.startsWith("#") && bg_url.length() == 7) {

            try {
                int color = Color.parseColor(bg_url);
                mContentView.setBackgroundColor(color);
            } catch (Exception ignored) {
            }
        } else {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            final int width = dm.widthPixels;
            final int height = dm.heightPixels;

            // The image is centre-cropped to the display size before becoming the content
            // background.
            imageRequests.load(bg_url).apply(new RequestOptions().override(width, height).centerCrop())

                    .into(new CustomViewTarget<View,Drawable>(mContentView) {
                        @Override
                        public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mContentView.setBackground(null);
                            mContentView.setBackgroundImage(resource, width, height);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {

                        }

                        @Override
                        protected void onResourceCleared(@Nullable Drawable placeholder) {

                        }
                    });


            final File customFolder = MessageUtils.getDownloadedFile(this, bg_url);

            // The blur layouts use the downloaded copy of the background, and only once it exists
            // on disk.
            if (customFolder.exists()) {
                mBlurView.a(customFolder.getAbsolutePath(), createBlurLoader(false));
                mTopBlurView.a(customFolder.getAbsolutePath(), createBlurLoader(true));
            }

        }
    }

    @Override
    public void scrollToMessageIndex(final int index) {

        // −1 means "not found" and is ignored. Two posts are used: the first obtains an offset
        // with b(index) after layout, and the second applies it with a(offset) and forces the
        // blur.
        if (index != -1) {
            dismissProgressDialog();
            getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int offset = getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).b(index);
                        getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).a(offset);
                                } catch (Exception ignored) {

                                }

                                try {
                                    forceReloadBlur(true);
                                } catch (Exception ignored) {

                                }
                            }
                        });
                    } catch (Exception ignored) {

                    }
                }
            });
        }


    }

    @Override
    public void hideTypingIndicator() {

        // Cancelling the timeout and clearing handler lets the next typing event add a new
        // indicator.
        if (handler != null && typingTimeoutTask != null) {
            handler.removeCallbacks(typingTimeoutTask);
            handler = null;
        }

        removeTypingIndicator();
    }

    @Override
    public void restoreScrollPosition() {
        // Restores the state saved before the last typing indicator or resend.
        getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).getLayoutManager().onRestoreInstanceState(savedListState);
    }

    @Override
    public void addContact(ContactModel contact) {
        // Same two-candidate formatting as resolveAndSendNumber, but it starts from a copy of the
        // chosen contact. A number that will not format is kept as it is.
        mContactCompleteView.clearText();
        getDisposables().add(Single.fromCallable(() -> {

                    ContactModel contact2 = contact.copy();
                    String formatted = MessageUtils.formatPhoneNumber(getApplicationContext(),
                            contact2.getPhoneNumber(), false);
                    ContactModel contact3 = null;
                    if (formatted != null && !formatted.isEmpty()) {
                        if (!formatted.equals(contact2.getPhoneNumber()) && !formatted.equals("+" + contact2.getPhoneNumber())) {

                            String formatted2 = MessageUtils.formatPhoneNumber(getApplicationContext(),
                                    "+" + contact2.getPhoneNumber(), false);
                            if (formatted2 != null && !formatted2.isEmpty() && !formatted2.equals(formatted)) {
                                contact3 = contact.copy();
                                contact3.setPhoneNumber(formatted2);
                                contact2.setCountryCode(MessageUtils.getCountryCode(formatted));
                                contact3.setCountryCode(MessageUtils.getCountryCode(formatted2));
                            }
                        }
                        contact2.setPhoneNumber(formatted);


                    }

                    return new ContactModel[]{contact2, contact3};
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .subscribe((contacts, throwable) -> {
                    if(chatScreen == null) return;
                    if (contacts != null && contacts.length == 2) {
                        if(contacts[0] != null && contacts[1] == null)
                            chatScreen.addRecipient(mContactCompleteView.getObjects(),contacts[0]);
                        else if(contacts[0] != null && contacts[1] != null){
                            showPhoneNumberChooser(contacts);
                        }
                    }

                }));

    }

    @Override
    public void showProgressDialog(boolean isSend) {
        int strId;

        // The text depends on whether this prepares a share or a send. Alert and progress dialogs
        // close first.
        if(!isSend) strId = R.string.preparing_share;
        else strId = R.string.preparing_send;

        if(alertDialog2 != null && alertDialog2.isShowing())
            alertDialog2.dismiss();

        if(progressDialog2 != null && progressDialog2.isShowing())
            progressDialog2.dismiss();

        progressDialog2 = ProgressDialog.show(this, "",getString(strId));
    }

    @Override
    public void showErrorMessage(int errorString) {
        MessageUtils.showToast(this,errorString);
    }

    @Override
    public void handleTypingState(final boolean typingState) {
        // false hides the notifier right away. true turns typing off after 2 s, and after 2.5 s
        // checks for a bounce scroll within the last 50 ms.
        if(!typingState){
            hideNotifier(false);
        }else {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(chatScreen == null) return;
                    chatScreen.setTyping(false);
                }
            },2000);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // No recent scroll means the list is idle: the presenter is told and the
                    // notifier hides with smsEnabled true.
                    if((System.currentTimeMillis() - OverScrollBounceBehavior.lastScrollTime) > 50){

                        if(chatScreen == null) return;
                        chatScreen.onScrollIdle();
                        hideNotifier(true);
                    }else {
                        if(chatScreen == null) return;
                        chatScreen.onScrollActive();
                    }
                }
            },2500);


        }
    }

    private void showChatPopup(View anchor){
        // A throwaway PopupMenu supplies a Menu to inflate into.
        Menu chatMenu = new PopupMenu(getApplicationContext(), null).getMenu();
        getMenuInflater().inflate(R.menu.menu_chat_popup,chatMenu);
        MenuItem actionPreference = chatMenu.findItem(R.id.action_chat_preference);
        MenuItem actionSchedule = chatMenu.findItem(R.id.action_schedule);
        MenuItem actionDarkMode = chatMenu.findItem(R.id.action_dark_mode);

        actionPreference.setVisible(!composeMode);
        actionDarkMode.setVisible(!composeMode);
        // Scheduling is offered only for a real thread other than the tutorial thread.
        actionSchedule.setVisible(chatScreen.getThread() != null && chatScreen.getThread().getThreadId() != ThreadModel.TUTORIAL_THREAD_ID);
        showMenuPopup(anchor,chatMenu);
    }

    @Override
    public void appendMessages(ArrayList<MessageModel> newMessages) {

        if(chatScreen == null) return;

        // Split view: for each message, pending personal messages move from the primary to the
        // secondary adapter first. Then group messages go to the primary adapter and the rest to
        // the secondary one, and the list scrolls to each message's index.
        if (chatScreen.isGroupThread() && chatScreen.isSplitViewEnabled() && !composeMode) {

            for (int i = 0; i < newMessages.size(); i++) {

                try {
                    MessageModel message = newMessages.get(i);
                    if(message == null) continue;
                    // The merge empties the secondary adapter with g() and removes each pending
                    // message from the primary adapter with c(id) before re-adding them.
                    if(mSelectedMessages.size() > 0){
                        secondaryAdapter.g();

                        for(MessageModel m : mSelectedMessages){
                            messageAdapter.c(m.getId());
                        }

                        secondaryAdapter.a(mSelectedMessages,false,true);
                        mSelectedMessages.clear();

                        if(chatScreen != null)
                            chatScreen.onPendingMessagesMerged();
                    }
                    if(message.isSentToGroup()) {
                        ArrayList<MessageModel> list = new ArrayList<>();
                        list.add(message);
                        messageAdapter.a(list,false,true);
                        chatScreen.onMessageAdded();
                    }else{
                        ArrayList<MessageModel> list = new ArrayList<>();
                        list.add(message);
                        secondaryAdapter.a(list,false,true);
                        chatScreen.onMessageAdded();
                    }

                    int index = chatScreen.getMessageIndex(message);

                    if (index != -1) scrollToMessageIndex(index);

                } catch (Exception ignored){

                }

            }

        }else {
            int targetIndex = -1;
            // Without split view in a group thread, personal messages are stored once as pending.
            // Only the group messages or only the personal messages are appended, by which list is
            // active.
            if(chatScreen.isGroupThread()){
                ArrayList<MessageModel> groupMessages = new ArrayList<>();
                ArrayList<MessageModel> personalMessages = new ArrayList<>();
                for (int i = 0; i < newMessages.size(); i++) {

                    try {
                        MessageModel message = newMessages.get(i);
                        if(message == null) continue;
                        // Only the first message's index is used for the scroll.
                        if(targetIndex == -1)
                            targetIndex = chatScreen.getMessageIndex(message);

                        if(!message.isSentToGroup()){
                            if(!mSelectedMessages.contains(message)){
                                mSelectedMessages.add(message);
                                personalMessages.add(message);
                            }
                        }else{
                            groupMessages.add(message);
                        }
                    } catch (Exception ignored){

                    }
                }

                if(chatScreen.isFirstListActive()) {
                    messageAdapter.a(groupMessages, false, true);
                }else {
                    messageAdapter.a(personalMessages, false, true);
                }
            } else{
                messageAdapter.a(newMessages,false,true);
            }

            if (targetIndex != -1) scrollToMessageIndex(targetIndex);

        }

        // Stacking from the end is turned off after appending.
        ensureInitialized();
        getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).setStackFromEnd(false);
    }

    @Override
    public void onContactSelected(ContactModel contactModel) {

        // Adding the first recipient moves focus to the message input.
        if(mContactCompleteView.getObjects() == null || mContactCompleteView.getObjects().size() == 0)
            mInput.getInputEditText().requestFocus();

        chatScreen.addRecipient(mContactCompleteView.getObjects(),contactModel);
    }

    @Override
    public void showTypingIndicator(final MessageModel model) {
        if(chatScreen == null) return;
        // A group thread without split view, or in compose, shows no indicator while the second
        // list is active.
        if(chatScreen.isGroupThread() && (!chatScreen.isSplitViewEnabled() || composeMode) && !chatScreen.isFirstListActive()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (model != null) {
                    // Always uses list and adapter 0. The indicator row is added only when no
                    // timeout is pending.
                    savedListState = getMessagesList(0).getLayoutManager().onSaveInstanceState();
                    if(handler == null) {
                        getAdapterFor(0).c("typing_indicator.gif");
                        getAdapterFor(0).a(model,false,false);
                        handler = new Handler(Looper.getMainLooper());
                    }

                    // The indicator is removed when no further typing event arrives within five seconds
                    handler.removeCallbacks(typingTimeoutTask);
                    handler.postDelayed(typingTimeoutTask, 5000);

                    // At the bottom the list follows the indicator; otherwise the saved position
                    // is restored.
                    if (firstVisiblePosition == 0) {
                        scrollToBottom();
                    } else {
                        getMessagesList(0).getLayoutManager().onRestoreInstanceState(savedListState);
                    }
                }
            }
        });
    }

    @Override
    public void updateMessageText(int messageId, String text) {

        // The edit is applied to the main list and to every fragment list.
        if(mChatView != null){
            mChatView.a(messageId,text);
        }

        if (chatPagerAdapter != null) {
            for (int i = 0; i < chatPagerAdapter.getCount(); i++) {
                Fragment currentTabFragment = chatPagerAdapter.getFragment(i);

                if (currentTabFragment != null && currentTabFragment instanceof ChatFragment) {
                    MessagesList adapter = ((ChatFragment) currentTabFragment).getMessagesList();
                    if(adapter != null)
                    adapter.a(messageId,text);
                }

            }
        }

    }

    @Override
    public void setThreadId(long _id, boolean isGroup) {
        // The static thread id follows the presenter's choice.
        conversationId = _id;
        MessagesDataSource.sThreadId = conversationId;
        threadGroup = isGroup;
    }

    @Override
    public boolean isContactSelected(ContactModel contactModel) {
        // Compares with the token objects' equals.
        return mContactCompleteView.getObjects() != null && mContactCompleteView.getObjects().contains(contactModel);
    }

    private void addSearchWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only GIF searches wait 500 ms. A query like "ca" replaced by "cat" within that
                // time sees different text and is dropped, so only "cat" runs. Emoji and sticker
                // searches run at once.
                final String query = editText.getText().toString();

                if(currentEmojiTab == com.vanniktech.emoji.ui.TabListener.TabType.GIF) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (query == null
                                    || !query.equals(editText.getText().toString()))
                                return;

                            if(gifView == null) return;
                            gifView.scrollTo(0,0);
                            gifView.search(query);
                        }
                    }, 500);
                }else if(currentEmojiTab == com.vanniktech.emoji.ui.TabListener.TabType.EMOJI){
                    if(emojiAdapter == null) return;

                    // An empty emoji query shows the default emojis again.
                    if(query == null || query.isEmpty()) {
                        emojiAdapter.setEmojis(mInput.getDefaultEmojis());
                    }else {
                        emojiAdapter.search(query);
                    }
                    mSearchRecyclerView.scrollToPosition(0);
                }else if(currentEmojiTab == com.vanniktech.emoji.ui.TabListener.TabType.STICKER){
                    if(stickerAdapter != null){
                        stickerAdapter.search(query);
                    }
                    mSearchRecyclerView.scrollToPosition(0);
                }
            }
        });
    }

    @Override
    public void retryMessage(MessageModel messageModel) {
        if(messageModel == null) return;
        if(chatScreen == null) return;
        // Saves the scroll position before the resend changes the list.
        RecyclerView.LayoutManager layoutManager = getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).getLayoutManager();
        if(layoutManager != null)
            savedListState = layoutManager.onSaveInstanceState();

        chatScreen.resendMessage(messageModel,true);
    }

    @Override
    public void showTutorialMessages(ArrayList<MessageModel> tutorialMessages) {

        // Iterates from last to first and skips messages already shown. With n = size − 1, the
        // message at n−1 waits 1000 ms, the message at 1 waits n×1500 − 200 ms, and others wait (n
        // − i)×1500 ms, or 0 for i = n.
        int totalMessagesCount = tutorialMessages.size() - 1;
        if(mToolbar != null){
            mToolbar.setSubtitle("Tutorial");
        }
        for(int i = tutorialMessages.size() - 1; i >= 0 ; i--) {
            MessageModel messageModel = tutorialMessages.get(i);
            if(messageModel.isTutorialShown()) continue;
            int msgDelay = 0;
            // For example, five messages (n = 4) give i = 4 at 0 ms, i = 3 at 1000, i = 2 at 3000,
            // i = 1 at 5800 and i = 0 at 6000. Typing stops at 5500.
            if(i < totalMessagesCount - 1) msgDelay = totalMessagesCount - i;
            // The i == 1 case is checked first, so with three messages it wins over the n − 1
            // case.
            if(i == 1){

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(chatScreen == null) return;
                        chatScreen.setTyping(false);
                    }
                },(totalMessagesCount) * 1500 - 500);

                sendMessageDelayed(messageModel,i,((totalMessagesCount) * 1500) - 200);
                continue;
            }
            if(i == totalMessagesCount - 1) sendMessageDelayed(messageModel,i,1000);
            else sendMessageDelayed(messageModel,i,msgDelay * 1500);
        }
    }

    private void showPhoneNumberChooser(ContactModel[] contacts) {
        if(alertDialog2 != null && alertDialog2.isShowing())
            alertDialog2.dismiss();

        // Lists the candidate numbers. A pick adds that contact; only the cancel button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.choose_phone_number);
        String[] numbers = new String[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            numbers[i] = contacts[i].getPhoneNumber();
        }
        builder.setNegativeButton(
                R.string.cancel_button_title,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setItems(numbers, (dialog, which) -> {
            if(chatScreen == null) return;
            chatScreen.addRecipient(mContactCompleteView.getObjects(),contacts[which]);
        });
        builder.setCancelable(false);
        alertDialog2 = builder.show();

    }

    @Override
    public void openExternalLink(String url , String title) {

        // Opens the link through ChatDialogs with its title.
        ChatDialogs.openLink(this,url,title);

    }

    @Override
    public void onListScrolled(int py) {

        // A scrollable list adds py to loadOffset and forces only the bottom blur. One that fits
        // forces both blurs.
        mBlurView.i();
        int ky = 0;

        if(chatScreen != null){
            if((getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).canScrollVertically(1)) || getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).canScrollVertically(-1)){
                ky = 1;
            }
        }else if(mChatView != null && (mChatView.canScrollVertically(1) || mChatView.canScrollVertically(-1))){
            ky = 1;
        }

        if (ky != 0) {
            loadOffset += py;
            if(chatScreen != null){
                getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).post(() -> {
                    mTopBlurView.invalidate();
                    mBlurView.setForceBlur(true);
                    mBlurView.invalidate();
                });
            }else {
                mChatView.post(() -> {
                    mTopBlurView.invalidate();
                    mBlurView.setForceBlur(true);
                    mBlurView.invalidate();
                });
            }
        } else {
            if(chatScreen != null){
                getMessagesList(chatScreen.isFirstListActive() ? 0 : 1).post(() -> {
                    mTopBlurView.setForceBlur(true);
                    mTopBlurView.invalidate();
                    mBlurView.setForceBlur(true);
                    mBlurView.invalidate();
                });
            }else {
                mChatView.post(() -> {
                    mTopBlurView.setForceBlur(true);
                    mTopBlurView.invalidate();
                    mBlurView.setForceBlur(true);
                    mBlurView.invalidate();
                });
            }

        }
    }



    /**
     * Plain intent for this activity; callers add the extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ChatActivity.class);
    }
    private int savedState;
    private IntentFilter intentFilter;

    /**
     * Compose title bar, inflated once and reused. It is detached at the start of each
     * onChatTypeChanged before possibly being re-added.
     */
    private View emptyStateView;

    @Override
    public void onContactAdded(ContactModel contact) {
        // Only compose mode edits recipients.
        if (!composeMode) {
            return;
        }

        mContactCompleteView.clearText();
        mContactCompleteView.addContact(contact);
        if (mContactCompleteView.getObjects() == null || mContactCompleteView.getObjects().size() == 0) {
            mInput.getInputEditText().requestFocus();
        }
    }


    private void animateViewHeight(final View view, final int newHeight, final boolean scrollToTopOnEnd) {
        // Animates from the current measured height over 100 ms. An expanded search tab gets
        // keyboard focus at the end, and an optional smooth scroll goes to position 0.
        ValueAnimator animator = ValueAnimator.ofInt(view.getMeasuredHeight(), newHeight);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                view.getLayoutParams().height = val;
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (view.equals(mSearchTab) && newHeight > 0) {
                    mEmojiSearchEditText.requestFocus();
                }
                if (scrollToTopOnEnd) {
                    if (chatScreen != null) {
                        // The scroll target is chosen by group chat, page 0, not by the active
                        // page.
                        MessagesList messagesList = getMessagesList(chatScreen.isGroupChat() ? 0 : 1);
                        messagesList.smoothScrollToPosition(0);
                    }
                }
            }
        });
        animator.setDuration(100);
        animator.start();
    }

    public Point getDragPoint(View view, DragEvent event) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Returns the event position rounded to whole pixels, relative to the listening view.
        return new Point(Math.round(event.getX()), Math.round(event.getY()));
    }

    // Grows the tile the drag moves towards, by how much of the distance is covered, and resets the others.
    private void updateTileScale(final ImageButton updatedTile, float x, float y, float startX, float startY) {
        if (mTileShareOverlay.getVisibility() == View.GONE) {
            return;
        }
        RelativeLayout vw;
        if (updatedTile.equals(mTileDeleteButton)) {
            vw = mTileDeleteLayout;
        } else if (updatedTile.equals(mTileSendButton)) {
            vw = mTileSendLayout;
        } else {
            vw = mTileShareLayout;
        }
        int[] screenCoords = new int[2];
        vw.getLocationOnScreen(screenCoords);

        // The target is the tile's horizontal centre on screen and 30 dp above the overlay's
        // bottom.
        float destX = screenCoords[0] + vw.getWidth() / 2;
        float destY = mTileShareOverlay.getHeight() - MessageUtils.dpToPx(this, 30);
        double initialDistance = Math.sqrt(Math.pow(destX - startX, 2) + Math.pow(destY - startY, 2));
        double finalDistance = Math.sqrt(Math.pow(destX - x, 2) + Math.pow(destY - y, 2));

        double scaleFactor = 1;
        if (initialDistance > 0) {
            // The tile grows by how much of the distance is covered. For example, an initial
            // distance of 500 with 200 left gives 0.6, so on a 1080 px screen at 3× density the
            // side is 120 + 0.6×960 = 696 px. Moving away clamps to 0, which is 40 dp.
            scaleFactor = (initialDistance - finalDistance) / initialDistance;
        }
        if (scaleFactor < 0) {
            scaleFactor = 0;
        }
        ViewGroup.LayoutParams layoutParams = updatedTile.getLayoutParams();
        int spaceLimit = MessageUtils.getScreenSize(this).x - (int) MessageUtils.dpToPx(this, 40);
        layoutParams.height = layoutParams.width = (int) (MessageUtils.dpToPx(this, 40) + (scaleFactor * spaceLimit));
        updatedTile.setLayoutParams(layoutParams);
        if (updatedTile.equals(mTileDeleteButton)) {
            Log.d("Direction", "Towards delete button");
            resetTileSize(mTileSendButton);
            resetTileSize(mTileShareButton);
        } else if (updatedTile.equals(mTileSendButton)) {
            Log.d("Direction", "Towards send button\nInitial: " + initialDistance + "\nFinal: " + finalDistance);
            resetTileSize(mTileDeleteButton);
            resetTileSize(mTileShareButton);
        } else if (updatedTile.equals(mTileShareButton)) {
            Log.d("Direction", "Towards share button Initial: " + initialDistance + "\nFinal: " + finalDistance);
            resetTileSize(mTileSendButton);
            resetTileSize(mTileDeleteButton);
        }
    }

    @Override
    public void onContactRemoved(ContactModel contact) {
        // Only compose mode removes recipients.
        if (!composeMode) {
            return;
        }

        mContactCompleteView.removeContact(contact);
    }

    @Override
    public void addMessageToList(MessageModel message) {
        // Page 0 is used in group chats and 1 otherwise. An empty result from b() gets the message
        // itself before going to the presenter.
        int page = chatScreen.isGroupChat() ? 0 : 1;
        ArrayList<MessageModel> items = getAdapterFor(page).b(message);
        if (items.size() == 0) {
            items.add(0, message);
        }
        chatScreen.updateSelection(items);
    }

    @Override
    public void insertTextIntoInput(String entry) {
        // Passes the text to the input's insertText.
        mInput.insertText(entry);
    }

    @Override
    public void updateStackFromEnd(boolean enabled) {
        final MessagesList messages = getMessagesList(chatScreen.isGroupChat() ? 0 : 1);

        // When enabled, content whose scrollable range is no more than the screen height plus 50
        // dp counts as fitting. For example, 1800 px on a 2000 px screen at 3× density (limit
        // 2150) fits, so stacking from the end is on.
        boolean isScrollable = messages.canScrollVertically(1) || messages.canScrollVertically(-1);
        if (enabled) {
            int contentSize = messages.computeVerticalScrollRange() - messages.computeVerticalScrollExtent();
            if (contentSize <= DisplayUtils.getScreenHeight(this) + MessageUtils.dpToPx(this, 50)) {
                isScrollable = false;
            }
        }
        messages.setStackFromEnd(!isScrollable);

        // After the next layout pass, the measured scrollability replaces the estimate above.
        // Nothing is done if chatScreen has been cleared by then.
        messages.post(new Runnable() {
            @Override
            public void run() {
                if (chatScreen == null) {
                    return;
                }
                boolean canScroll = messages.canScrollVertically(1) || messages.canScrollVertically(-1);
                messages.setStackFromEnd(!canScroll);
            }
        });
    }

    private void resetTileSize(ImageButton button) {
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        // Back to the 40 dp resting size.
        layoutParams.height = layoutParams.width = (int) MessageUtils.dpToPx(this, 40);
        button.setLayoutParams(layoutParams);
    }

    private void updateBottomShadow(RecyclerView contactsList) {
        // A MessagesList decides with a(1, 10), any other list with canScrollVertically(1). null
        // goes to the second branch, so only compose mode shows the shadow.
        if (contactsList instanceof MessagesList) {
            if ((contactsList != null && ((MessagesList)contactsList).a(1, 10)) || shouldFocusInput()) {
                mBottomShadow.setVisibility(View.VISIBLE);
            } else {
                mBottomShadow.setVisibility(View.GONE);
            }
        } else if ((contactsList != null && contactsList.canScrollVertically(1)) || shouldFocusInput()) {
            mBottomShadow.setVisibility(View.VISIBLE);
        } else {
            mBottomShadow.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChatTypeChanged(ChatDisplayMode chatDisplayMode) {
        // Everything below reads chatScreen.thread, so without a thread nothing changes.
        if (chatScreen == null || chatScreen.thread == null) {
            return;
        }
        // Removes the title bar from its old parent, so it can be added again without an
        // IllegalStateException.
        if (emptyStateView != null && emptyStateView.getParent() != null) {
            ((ViewGroup)emptyStateView.getParent()).removeView(emptyStateView);
        }
        // A group is a thread with more than one contact, or more than one recipient token.
        boolean hasGroup = (chatScreen.thread != null && chatScreen.thread.getContacts().size() > 1) || mContactCompleteView.getObjects().size() > 1;
        if (composeMode || hasGroup) {
            if (emptyStateView == null) {
                emptyStateView = getLayoutInflater().inflate(R.layout.compose_title_view, null);
            }
            TextView title = emptyStateView.findViewById(R.id.title_text);
            TabLayout tabLayout = emptyStateView.findViewById(R.id.mms_tab);
            Spinner spinner = emptyStateView.findViewById(R.id.mms_spinner);

            // In compose mode the one-to-one item names MMS or SMS by whether attachments exist.
            // Otherwise a version without a count is used.
            int otherPlaceholder = composeMode ? (mInput.getAttachments().size() > 0 ? R.string.ungrouped_spinner_item_text_mms : R.string.ungrouped_spinner_item_text_sms) : R.string.ungrouped_spinner_item_text_no_count;
            spinner.setAdapter(new IconListAdapter(this, composeMode, new SpinnerData[]{new SpinnerData(this, composeMode ? R.string.grouped_spinner_item_text : R.string.grouped_spinner_item_text_no_count, R.drawable.ic_group_mms),
                    new SpinnerData(this, mContactCompleteView.getObjects().size(), otherPlaceholder, R.drawable.ic_multiple_sms)}));
            if (composeMode) {
                spinner.postDelayed(() -> updateBottomShadow(null), 2000L);
                // Selects the current mode; spinner item 0 is group and item 1 is one-to-one.
                spinner.setSelection(!chatScreen.isGroupChat() ? 1 : 0);
            } else {
                if (chatScreen != null && chatScreen.isGroupChat()) {
                    // Seeding the group message means the spinner's first selection callback for a
                    // group repeats it and shows no toast.
                    inputHeight = R.string.group_chat_enabled_message;
                }
                if (chatScreen != null) updateBottomShadow(getMessagesList(chatScreen.isGroupChat() ? 0 : 1));
            }
            spinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (composeMode) {
                        mInput.getInputEditText().setFocusable(true);
                        mInput.getInputEditText().setFocusableInTouchMode(true);
                        mInput.getInputEditText().requestFocus();
                    }
                    return false;
                }
            });
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking item 1 drops pending personal messages. The presenter switches mode,
                    // and the mode hint toasts only when it differs from the last one.
                    if (i == 1) {
                        mSelectedMessages.clear();
                    }
                    chatScreen.setGroupChat(i == 0, true);
                    int newHeight = i == 0 ? R.string.group_chat_enabled_message : (mInput.getAttachments().size() > 0 ? R.string.group_chat_disabled_message_mms : R.string.group_chat_disabled_message_sms);
                    if (inputHeight == newHeight) {
                        return;
                    }
                    inputHeight = newHeight;
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        final android.widget.Toast toast = android.widget.Toast.makeText(ChatActivity.this, newHeight, android.widget.Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } catch (Exception e) {
                        // the hint is optional, failures are ignored
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Compose mode uses the spinner instead of tabs and hides the pager. The lists and
            // blur follow recipient focus, and mChatView keeps the primary adapter.
            if (composeMode) {
                tabLayout.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                title.setText(R.string.new_chat_text);
                mChatViewPager.setVisibility(View.GONE);
                mContactsList.setVisibility(mContactCompleteView.hasFocus() || mContactCompleteView.getObjects().size() == 0 ? View.VISIBLE : View.GONE);
                mChatView.setVisibility(!mContactCompleteView.hasFocus() && mContactCompleteView.getObjects().size() != 0 ? View.VISIBLE : View.GONE);
                if (!mContactCompleteView.hasFocus() && mContactCompleteView.getObjects().size() != 0) {
                    chatScreen.onRecipientsConfirmed();
                    mBlurView.g();
                    mTopBlurView.g();
                } else {
                    refreshBackground();
                    mBlurView.c();
                    mTopBlurView.c();
                }
                if (!messageAdapter.equals(mChatView.getAdapter())) {
                    mChatView.setAdapter(messageAdapter);
                }
            } else if (chatScreen.thread != null) {
                // BOTH mode: tabs with custom icons drive the pager, both fragment lists are set
                // up, and a showcase builder is stored for showTutorialBubble.
                if (chatDisplayMode == ChatDisplayMode.BOTH) {
                    tabLayout.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    setupMessageList(0);
                    setupMessageList(1);
                    tabLayout.removeAllTabs();

                    View groupView = View.inflate(this, R.layout.chat_tab_item, null);
                    com.elconfidencial.bubbleshowcase.f_2 builder = new com.elconfidencial.bubbleshowcase.f_2(this);
                    builder.a(getString(R.string.new_group_message));
                    builder.b(groupView);
                    this.showcase = builder;
                    ImageView imageView = groupView.findViewById(R.id.icon);
                    imageView.setImageResource(R.drawable.ic_group_mms);
                    imageView.setColorFilter(ContextCompat.getColor(this, chatScreen.isGroupChat() ? R.color.colorPrimary : R.color.light_gray));
                    View otherView = View.inflate(this, R.layout.chat_tab_item, null);
                    ImageView smsImageView = otherView.findViewById(R.id.icon);
                    smsImageView.setColorFilter(ContextCompat.getColor(this, chatScreen.isGroupChat() ? R.color.light_gray : R.color.colorPrimary));
                    smsImageView.setImageResource(R.drawable.ic_multiple_sms);

                    // setupWithViewPager recreates the tabs from the pager, so the custom views
                    // are set after it.
                    tabLayout.setupWithViewPager(mChatViewPager);
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if (i == 0) {
                            tab.setCustomView(groupView);
                        } else {
                            tab.setCustomView(otherView);
                        }
                    }
                    // Old listeners are removed first, so repeated calls leave one page listener
                    // and one tab listener.
                    if (chatPageListener != null) {
                        mChatViewPager.removeOnPageChangeListener(chatPageListener);
                    }
                    chatPageListener = new ViewPager.OnPageChangeListener() {
                        boolean scrolling = false;
                        int startPage = 0;
                        boolean dragging = false;
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            // The first movement of a scroll records its start page. A swipe is
                            // reported only when the user is dragging.
                            if (!scrolling && positionOffset > 0) {
                                scrolling = true;
                                startPage = mChatViewPager.getCurrentItem();
                                if (dragging) {
                                    chatScreen.onSwipeStarted(dragging, startPage == 0);
                                }
                            }

                            // a drag that ends on the page it started from is undone
                            if (positionOffset == 0 && dragging && startPage == mChatViewPager.getCurrentItem() && scrolling) {
                                chatScreen.resetSwipe();
                                chatScreen.setSwiping(false);
                                dragging = false;
                            }


                            // Any return to an offset of 0 ends the scroll and tells the presenter
                            // it settled.
                            if (positionOffset == 0) {
                                scrolling = false;
                                chatScreen.onScrollSettled();
                            }

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                dragging = true;
                            }
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Page 0 makes the primary adapter current in group mode. Page 1 makes
                            // the secondary one current, reloading when the primary adapter is
                            // still empty.
                            if (position == 0) {
                                chatScreen.setAdapter(messageAdapter);
                                chatScreen.setGroupChat(true, false);
                            } else {
                                chatScreen.setAdapter(secondaryAdapter);
                                if (messageAdapter.getItemCount() == 0) {
                                    chatScreen.reload();
                                }
                                chatScreen.setGroupChat(false, false);
                            }
                            if (chatPagerAdapter != null) {
                                Fragment fragment = chatPagerAdapter.getFragment(0);
                                if (fragment != null && fragment.getView() != null) {
                                    fragment.getView().bringToFront();
                                }
                            }

                            // Page changes force the blur and attach it to the new page's list.
                            forceReloadBlur(true);
                            setupBlurLayouts();
                        }
                    };
                    mChatViewPager.addOnPageChangeListener(chatPageListener);

                    if (chatTabListener != null) {
                        tabLayout.removeOnTabSelectedListener(chatTabListener);
                    }
                    chatTabListener = new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            if (tab.getCustomView() != null) {
                                ImageView imageView = tab.getCustomView().findViewById(R.id.icon);
                                imageView.setColorFilter(ContextCompat.getColor(ChatActivity.this, R.color.colorPrimary));
                            }
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            if (tab.getCustomView() != null) {
                                ImageView imageView = tab.getCustomView().findViewById(R.id.icon);
                                imageView.setColorFilter(ContextCompat.getColor(ChatActivity.this, R.color.light_gray));
                            }
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    };
                    tabLayout.addOnTabSelectedListener(chatTabListener);
                    // Opens the tab for the presenter's current mode.
                    tabLayout.getTabAt((!chatScreen.isGroupChat()) ? 1 : 0).select();
                } else {
                    tabLayout.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    // Single-mode threads show the spinner set to the matching item.
                    if (chatDisplayMode == ChatDisplayMode.GROUP_CHAT) {
                        spinner.setSelection(0);
                    } else if (chatDisplayMode == ChatDisplayMode.ONE_TO_ONE) {
                        spinner.setSelection(1);
                    }
                }
                mContactCompleteView.setVisibility(View.GONE);
                mBlurView.g();
                mTopBlurView.g();
            }
            setTitle("");
            setToolbarText("");
            // chatScreen.thread is not null here, since the method returns early without it.
            if (hasGroup) {
                mToolbar.setSubtitle(chatScreen.thread.getTitle());
                title.setText(chatScreen.thread.getTitle());

                // The title bar joins the toolbar only for a group. In compose mode with one
                // recipient it is configured but stays detached.
                mToolbar.addView(emptyStateView);
            } else {
                mToolbar.setSubtitle(R.string.new_chat_text);
                title.setText(R.string.new_chat_text);
            }

            if (!composeMode) {
                // The pager is shown only in BOTH mode when the presenter allows it; otherwise
                // mChatView with the primary adapter.
                if (chatScreen.canShowBothModes() && chatDisplayMode == ChatDisplayMode.BOTH) {
                    mChatViewPager.setVisibility(View.VISIBLE);
                    mChatView.setVisibility(View.GONE);
                } else {
                    mChatViewPager.setVisibility(View.GONE);
                    mChatView.setVisibility(View.VISIBLE);
                    if (!messageAdapter.equals(mChatView.getAdapter())) {
                        mChatView.setAdapter(messageAdapter);
                    }
                }
            }
        } else {
            // plain one-to-one thread: the thread title goes straight into the toolbar
            setTitle(chatScreen.thread.getTitle());
            // Subtitle, field and view visibility match the plain thread view.
            setToolbarText(chatScreen.thread.getTitle());
            mToolbar.setSubtitle(chatScreen.thread.getSubtitle());
            mContactCompleteView.setVisibility(View.GONE);
            mChatViewPager.setVisibility(View.GONE);
            mChatView.setVisibility(View.VISIBLE);
            mBlurView.g();
            mTopBlurView.g();
            if (!messageAdapter.equals(mChatView.getAdapter())) {
                mChatView.setAdapter(messageAdapter);
            }
        }
    }

    /**
     * Builder created in BOTH mode. showTutorialBubble returns early while it is null.
     */
    private com.elconfidencial.bubbleshowcase.f_2 showcase;
    /**
     * Kept so onChatTypeChanged can remove it before adding a new one.
     */
    private ViewPager.OnPageChangeListener chatPageListener;
    private TabLayout.OnTabSelectedListener chatTabListener;

    @Override
    public void scrollToBottomDelayed(long delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads chatScreen once, so the check and the call use the same reference.
                ChatScreen screen = chatScreen;
                if (screen == null)
                    return;
                screen.scrollToBottom();
            }
        }, delay);
    }

    @Override
    public void addCustomView(JsonObject data, String payload) {
        // Each provider view waits in chatItems until its data is parsed into a tile.
        ProviderWebView webView = new ProviderWebView(this, location, new com.google.gson.Gson(), data, payload);
        chatItems.add(webView);

        // Custom providers are added to the content view below the screen, fully transparent, so
        // the page can load without being seen.
        if (data.get("provider").getAsString().equals("custom_provider")) {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.MarginLayoutParams.MATCH_PARENT,
                    ViewGroup.MarginLayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DisplayUtils.getScreenHeight(this) + 500;
            webView.setLayoutParams(layoutParams);
            webView.setAlpha(0);
            mContentView.addView(webView);
        }

        webView.setOnDataParseListener(new ProviderWebView.DataParseListener() {
            @Override
            public void onDataReady(TileModel result, String providerName) {
                runOnUiThread(() -> {
                    ChatScreen screen = chatScreen;
                    if (screen == null)
                        return;
                    // The parsed tile goes to the presenter with its payload, and the view leaves
                    // chatItems.
                    screen.onTileParsed(result, payload);
                    chatItems.remove(webView);
                });
            }

            @Override
            public void onPageLoaded() {
                runOnUiThread(() -> {
                    // Once loaded, the view is removed from whatever layout holds it.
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
        // Adds one message to the end of its adapter. The list is restacked, scrolls to the bottom
        // after layout, and the presenter is told.
        if (message != null) {

            // In split view, pending personal messages move to the secondary adapter first, then
            // the message goes by its group flag.
            if (chatScreen.isGroupThread() && chatScreen.isSplitViewEnabled() && !composeMode) {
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
                // Outside split view, personal messages are also kept as pending for when split
                // view applies.
                if (!message.isSentToGroup() && !mSelectedMessages.contains(message)) {
                    mSelectedMessages.add(message);
                }
                messageAdapter.a(message, true, false);
            }

            getMessagesList(!chatScreen.isFirstListActive() ? 1 : 0).post(new Runnable() {
                @Override
                public void run() {
                    ChatScreen screen = chatScreen;
                    if (screen == null)
                        return;
                    boolean putOnBottom = getMessagesList(!chatScreen.isFirstListActive() ? 1 : 0).canScrollVertically(1) ||
                            getMessagesList(!chatScreen.isFirstListActive() ? 1 : 0).canScrollVertically(-1);
                    getMessagesList(!chatScreen.isFirstListActive() ? 1 : 0).setStackFromEnd(!putOnBottom);

                    scrollToBottom();
                }
            });

            ensureInitialized();

            chatScreen.onMessageAdded();
        }
    }

    /**
     * The delay is in milliseconds. The presenter learns whether the message was delayed at all.
     */
    private void sendMessageDelayed(MessageModel message, int position, int seconds) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatScreen screen = chatScreen;
                if (screen == null)
                    return;
                screen.showTutorialMessage(position, message, seconds != 0);
            }
        }, seconds);
    }

    @Override
    public void updateSuggestions(String mInputText, String mShortCodeText, String mContactName) {
        // Suggestions go to the active adapter unless input is blocked. The list jumps to the
        // bottom when the user has not dragged and the first position is −1, the value layout
        // managers report with no visible item.
        if (!emojiBlocked && chatScreen != null) {
            if (getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1) != null)
                getAdapterFor(chatScreen.isFirstListActive() ? 0 : 1).a(mInputText, mShortCodeText, mContactName);
            if (!isInForeground && firstVisiblePosition == -1)
                scrollToBottom();
        }
    }

    @Override
    public void scrollToMention(int position, String mention) {
        // The list gets the mention through b(), then scrolls smoothly to its position.
        getMessagesList(!chatScreen.isFirstListActive() ? 1 : 0).b(mention);
        getMessagesList(!chatScreen.isFirstListActive() ? 1 : 0).smoothScrollToPosition(position);
    }

    @Override
    public void highlightMentions(ArrayList<String[]> text) {
        // Each entry holds the mention text at index 0 and contact fields after it. Each search
        // starts after the previous match: in "Ann and Ann" two "Ann" entries get 0 and 8.
        Spannable spannableText = mInput.getInputEditText().getText();
        int i = 0;
        for (final String[] person : text) {
            String s = person[0];
            final int start = spannableText.toString().indexOf(s, i);
            i = s.length() + start;
            // Entries not found, or with no contact fields, get no span.
            if (start > -1 && s != null && person.length > 1) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Point location = MessageUtils.getSpanLocation(mInput.getInputEditText(), this);
                        // Up to five contact fields, indices 1 to 5, go to the overlay. An entry
                        // of length 8 passes indices 1 to 5.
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

                spannableText.setSpan(clickableSpan, start, start + s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                if (clickableSpans == null)
                    clickableSpans = new ArrayList<>();

                clickableSpans.add(clickableSpan);
            }
        }

        // a() receives whether no mention spans exist.
        mInput.getInputEditText().a(clickableSpans.size() == 0);

        // With mentions, the MentionMovementMethod makes them tappable, and its release listener
        // restores normal editing and the keyboard.
        if (clickableSpans.size() > 0) {
            EditText inputEditText = mInput.getInputEditText();
            MentionMovementMethod movementMethod = MentionMovementMethod.getInstance();
            movementMethod.setReleaseListener(new MentionMovementMethod.ReleaseListener() {
                @Override
                public void onRelease() {
                    mInput.getInputEditText().a(true);
                    EditText editText = new EditText(ChatActivity.this);
                    mInput.getInputEditText().setMovementMethod(editText.getMovementMethod());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mInput.getInputEditText().setShowSoftInputOnFocus(true);
                    } else {
                        mInput.getInputEditText().setFocusableInTouchMode(true);
                    }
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

        // While mentions exist the keyboard does not open on focus. Before API 21 the field loses
        // focus and touch focus instead.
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
        // The presenter gets the text at once when it has content, and again 100 ms later when it
        // settles. The draft and typing state are updated, and the cursor is recorded.
        final String input = mInput.getInputEditText().getText().toString();
        if (chatScreen == null)
            return;
        if (hasContent)
            chatScreen.onTextEntered(input);
        mChatView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ChatScreen screen = chatScreen;
                if (screen == null)
                    return;
                screen.onTextSettled(input);
            }
        }, 100);
        chatScreen.updateDraft(input);
        chatScreen.updateTypingState();

        // Drafts are written only when the presenter asks and the isFirstLoad flag allows it.
        if (chatScreen.shouldSaveDraft()) {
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
        // A scheduled confirmation also clears the input.
        if (mDateObject != null)
            resetInput();
        ChatDialogs.showScheduled(this, mDate, mDateObject);
    }

    @Override
    public void requestStoragePermission(final ImageLoader.b_2 callback) {
        // A granted storage permission calls b(), a denial a(), and an error h() on the callback.
        getPermissionHelper().request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Boolean granted) {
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
        // Delete failures show the exception message in a dialog; read failures show a toast.
        if (!isFinishing()) {
            try {
                if (isDelete) {
                    String err = e.getMessage();
                    ChatDialogs.showMessage(this, String.format(getString(R.string.delete_error), err));
                } else {
                    MessageUtils.showToast(this, R.string.thread_read_error);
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
        // Lists the contacts in a popup, replacing any open one. It drops down below the anchor
        // only if the anchor is a View.
        if (contactPopup != null && contactPopup.isShowing())
            contactPopup.dismiss();

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.contact_list_popup, null);
        ListView list = view.findViewById(R.id.list_view);
        SearchAdapter adapter = new SearchAdapter(this, chatScreen, imageRequests, contacts, true);
        list.setAdapter(adapter);
        contactPopup = new PopupWindow( view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        contactPopup.setFocusable(true);
        contactPopup.setOutsideTouchable(true);
        contactPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        contactPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View
                .MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        if (anchorView instanceof View) {
            contactPopup.showAsDropDown(((View) anchorView));
        }
    }

    @Override
    public void showTutorialBubble(String message, String title, String description, String imgUrl, int height) {
        // Needs the builder stored by onChatTypeChanged; the previous sequence gets a() first.
        if (showcase == null) return;

        if (showcaseSequence != null)
            showcaseSequence.a();

        SmartImageViewLayout iv = new SmartImageViewLayout(this);
        iv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        View relativeLayout = iv.findViewById(R.id.cardView);

        // The image card gets 12 dp rounded corners whichever layout type it uses.
        if (relativeLayout instanceof CardView) {
            ((CardView) relativeLayout).setRadius(MessageUtils.dpToPx(this, 12.0F));
        } else if (relativeLayout instanceof com.belmelin.bulent.smartimageview.carbon.RelativeLayout) {
            ((com.belmelin.bulent.smartimageview.carbon.RelativeLayout) relativeLayout).setCornerRadius(MessageUtils.dpToPx(this, 12.0F));
        }

        MessageUtils.hideKeyboard(this);

        try {
            com.elconfidencial.bubbleshowcase.f_2 showcase = this.showcase;
            showcase.a(com.elconfidencial.bubbleshowcase.d_2.a_2.TOP);
            showcase.b(message);
            showcase.a(title);
            showcase.a(iv);
            showcase.a(-1);
            // Two of the listener's callbacks switch the pager to page 0, and every callback calls
            // a() on the sequence it receives.
            showcase.a(new com.elconfidencial.bubbleshowcase.g_2() {
                        @Override
                        public void b(com.elconfidencial.bubbleshowcase.d_2 showcaseSequence) {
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

        // Images are bound after the bubble is built, with one height, URL and description.
        iv.bindImages(new int[]{height},
                new String[]{imgUrl},
                new String[]{description});
    }

    @Override
    public void runWhenReady(ReadyCallback callback) {
        if (chatScreen != null) {
            // The callback runs after the active list's next layout, or on mChatView without a
            // presenter.
            getMessagesList(!chatScreen.isFirstListActive() ? 1 : 0).post(() -> callback.onReady());
        } else {
            mChatView.post(callback::onReady);
        }
    }

    @Override
    public void applyBubbleColors(int mBubbleSelfColor, int mBubbleOtherColor) {
        // 0 means "not set" and picks the default green or grey bubble colour.
        if(mBubbleSelfColor == 0)
            mBubbleSelfColor = ContextCompat.getColor(this, R.color.bubbleGreen);
        if(mBubbleOtherColor == 0)
            mBubbleOtherColor = ContextCompat.getColor(this, R.color.bubbleGrey);

        if (mChatView != null)
            mChatView.a(getThemeBackgroundColor(), mBubbleSelfColor, mBubbleOtherColor);

        if (chatPagerAdapter != null) {
            for (int i = 0; i < chatPagerAdapter.getCount(); i++) {
                Fragment fragment = chatPagerAdapter.getFragment(i);
                if (fragment != null && fragment instanceof ChatFragment) {
                    ChatFragment chatFragment = (ChatFragment) fragment;
                    MessagesList list = chatFragment.getMessagesList();
                    if (list != null)
                        list.a(getThemeBackgroundColor(), mBubbleSelfColor, mBubbleOtherColor);
                }
            }
        }
    }

    @Override
    public void setInputDate(Date time) {
        // Passes the scheduled time to the input.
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

    /**
     * Wires the composer: the text watcher (which reports to the presenter, so that is set first),
     * the swipe gestures, and the attachment listener with its thumbnails.
     */
    private void setupComposer() {
        setPresenter(chatScreen);
        setupTextInput();
        setupTouchListeners();
        setupImageLoader();
    }

    /** Older messages are still being read. */
    private void showLoadingMore() {
        // Replaces any progress dialog with the loading one.
        dismissProgressDialog();
        progressDialog2 = ProgressDialog.show(this, "", getString(R.string.loading_messages), true, true);
    }

    /** With the input hidden or restricted, the keyboard goes away and the attach panel closes. */
    private void refreshInputState() {
        // Hides the keyboard and lets the input re-lay out for its new state.
        MessageUtils.hideKeyboard(this);
        mInput.refreshLayout();
    }
}
