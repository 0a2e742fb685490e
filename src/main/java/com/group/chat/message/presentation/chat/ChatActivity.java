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
import com.bumptech.glide.load.o.e.c_2;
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
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.vanniktech.emoji.model.e_2;
import com.vanniktech.emoji.model.listener.d_2;
import com.vanniktech.emoji.ui.k_2;
import com.vanniktech.emoji.f_2;
import com.vanniktech.emoji.u;
import com.vanniktech.emoji.v;
import com.vanniktech.emoji.w;

import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;

/**
 * Chat screen activity. The listeners below forward emoji, sticker, GIF, keyboard and send events
 * to presenter2, and most of them do nothing while presenter2 is null.
 */
public class ChatActivity extends BaseComposerActivity implements ChatView {

    /**
     * Turns phone service-state changes into a connected flag, stores it in SettingsManager and
     * pushes it to connectionSubject.
     */
    class ServiceStateListener extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);
            // Updates go through when there is no presenter or no current thread. They are skipped
            // only while the current thread id is -200.
            if (presenter2 == null ||
                    presenter2.getCurrentThread() == null ||
                    presenter2.getCurrentThread().getThreadId() != -200L) {
                if (connectionSubject != null) {
                    // State 0 is ServiceState.STATE_IN_SERVICE. Out-of-service, emergency-only and
                    // powered-off all count as disconnected. The setting is written before the
                    // subject emits, so subscribers that read SettingsManager already see the new
                    // value.
                    SettingsManager.getInstance().setNetworkConnected(serviceState.getState() == 0);
                    connectionSubject.onNext(serviceState.getState() == 0);
                }
            }
        }
    }

    private boolean pendingSend = false;
    private boolean isFirstLoad = true;
    private int loadOffset = 0;

    private ChatPagerAdapter chatPagerAdapter;
    private CustomMessageListAdapter messageAdapter;
    private ContactAdapter contactAdapter;

    private int inputHeight;
    private boolean contactPickerOpen;
    private boolean composeMode;
    private boolean contactsFocused = false;

    private Parcelable savedListState;

    private ChatOverlayView emojiPanel;
    private ChatBannerView bannerView;

    private CustomMessageListAdapter secondaryAdapter;

    private boolean presenterRestored;
    private me.everything.a.a.a.b_2 scrollTracker;
    private me.everything.a.a.a.b_2 cacheSource;
    private boolean loadingMore;

    private h.a.a0.b_2 disposables = new h.a.a0.b_2();

    private float scrollOffset;
    private int blurScrollOffset = 0;

    private ActivityComponent component;

    private View selectedView;

    private PopupWindow contactPopup;
    private ProgressDialog progressDialog2;
    private AlertDialog alertDialog2;

    private h.a.g0.b_2<Boolean> connectionSubject = h.a.g0.b_2.k();

    private IntentFilter connectivityFilter;
    private BroadcastReceiver connectivityReceiver;

    private ServiceStateListener phoneStateListener;

    private boolean receiverRegistered;

    private Handler handler;

    private com.google.android.material.bottomsheet.a_2 bottomSheetDialog;
    private int firstVisiblePosition;

    private int contentHeight = 0;

    private int cursorPosition;

    private e_2 gifView;

    boolean contactSearchEnabled = false;

    private ArrayList<ClickableSpan> clickableSpans = new ArrayList<>();
    private com.vanniktech.emoji.b0.h_2.a_2 currentEmojiTab = com.vanniktech.emoji.b0.h_2.a_2.EMOJI;

    private com.elconfidencial.bubbleshowcase.d_2 showcaseSequence;
    private com.elconfidencial.bubbleshowcase.f_2 showcaseBuilder;
    private ArrayList<ProviderWebView> chatItems;

    ChatScreen presenter2;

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

    private EmojiSearchAdapter emojiAdapter;
    private StickerSearchAdapter stickerAdapter;

    private boolean isInForeground;

    private int pendingScrollIndex = -1;

    private f_2 emojiImageLoader = new f_2() {
        @Override
        public void a(String emoji, final ImageView imageView) {
            imageRequests.a(emoji).a(imageView);
        }

        @Override
        public void a(int drawable, ImageView imageView) {
            imageRequests.d().a(drawable).a(new c_2()
                    .b()).a(imageView);
        }

        @Override
        public void b(String url, ImageView imageView) {
            imageRequests.d().a( url).a(
                    new c_2().b()).a(imageView);
        }

        @Override
        public void a(String s) {}
    };

    private u emojiClickListener = new u() {
        @Override
        public void a(String localPath, v gifData) {
            // GIF picks made while there is no presenter are dropped.
            if (presenter2 != null) {
                presenter2.onGifSelected(localPath, gifData);
            }
        }
    };

    private com.vanniktech.emoji.a0.f.c_2 recentEmojiProvider = new com.vanniktech.emoji.a0.f.c_2() {
        @Override
        public ArrayList<com.vanniktech.emoji.a0.c_2> a() {
            // A fresh empty list on every call. Real data arrives only through the callback
            // methods below.
            return new ArrayList<com.vanniktech.emoji.a0.c_2>();
        }

        @Override
        public void b(com.vanniktech.emoji.a0.f.b_2 callback) {
            // Without a presenter the callback is never invoked, so the caller gets no result.
            if (presenter2 != null) {
                presenter2.loadRecents(callback);
            }
        }

        @Override
        public ArrayList<String> b() {
            return new ArrayList<String>();
        }

        @Override
        public void a(com.vanniktech.emoji.a0.f.b_2 callback) {
            if (presenter2 != null) {
                presenter2.loadCategories(callback);
            }
        }

        @Override
        public void a(String category, com.vanniktech.emoji.a0.f.b_2 callback) {
            if (presenter2 != null) {
                presenter2.loadEmojis(category, callback);
            }
        }

        @Override
        public void b(String emoji, com.vanniktech.emoji.a0.f.b_2 callback) {
            if (presenter2 != null) {
                presenter2.loadVariants(emoji, callback);
            }
        }
    };

    private com.vanniktech.emoji.b0.h_2 emojiCategoryListener = new com.vanniktech.emoji.b0.h_2() {
        @Override
        public void a(com.vanniktech.emoji.b0.h_2.a_2 tab) {
            currentEmojiTab = tab;
            panelSuppressed = true;
            // The search text is cleared before the tab's adapter is set, so every tab opens
            // unfiltered.
            mEmojiSearchEditText.setText("");
            noResultsText.setVisibility(View.GONE);
            int targetHeight;
            switch (tab) {
                case EMOJI:
                    targetHeight = getResources().getDimensionPixelSize(R.dimen.emoji_search_view_height);
                    mEmojiSearchEditText.setHint(R.string.search_emoji_hint);
                    mSearchRecyclerView.setVisibility(View.VISIBLE);
                    mGifGridViewParent.setVisibility(View.GONE);

                    // Each tab's adapter or view is built once on first use and reused on later
                    // switches, keeping the presenter and lists it was built with.
                    if (emojiAdapter == null) {
                        ArrayList<String> emojis = mInput.getDefaultEmojis();

                        emojiAdapter = new EmojiSearchAdapter(ChatActivity.this, noResultsText, presenter2, emojis,
                                new EmojiSearchAdapter.EmojiSelectListener() {
                                    @Override
                                    public void onEmojiSelected(String emoji, int position, int cursorPosition) {
                                        int start = Math.max(mInput.getInputEditText().getSelectionStart(), 0);
                                        int end = Math.max(mInput.getInputEditText().getSelectionEnd(), 0);
                                        // Selection ends may be reversed or -1. Clamping to 0 and
                                        // ordering them makes the replace range valid. A selection
                                        // from 7 back to 3 replaces 3..7. With no selection the
                                        // emoji goes in at 0.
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
                        // The sticker adapter starts with an empty list. Its content comes from
                        // filtering.
                        ArrayList<String> stickers = new ArrayList<>();

                        stickerAdapter = new StickerSearchAdapter(ChatActivity.this, noResultsText, presenter2, stickers,
                                new StickerSearchAdapter.StickerSelectListener() {
                                    @Override
                                    public void onStickerSelected(String url, String localPath) {
                                        String uniqueId = "mc_stciker_" + System.currentTimeMillis();
                                        mInput.a(url, localPath, uniqueId);
                                    }

                                    @Override
                                    public void onStickerClicked(String url) {
                                        presenter2.setTyping(true);
                                        hideEmojiSearch();
                                        mInput.b(url);
                                    }
                                }, emojiImageLoader);
                    }

                    mSearchRecyclerView.setAdapter(stickerAdapter);
                    // The search text was cleared above, so this filters with an empty query.
                    stickerAdapter.filter(mEmojiSearchEditText.getText().toString());
                    break;
                case GIF:
                    // GIF uses its minimum height. Any tab not listed collapses the search tab to
                    // 0.
                    targetHeight = getResources().getDimensionPixelSize(R.dimen.gif_search_view_minimum_height);
                    mEmojiSearchEditText.setHint(R.string.search_gif_hint);
                    mSearchRecyclerView.setVisibility(View.GONE);
                    mGifGridViewParent.setVisibility(View.VISIBLE);

                    if (gifView == null) {
                        gifView = new e_2(ChatActivity.this);
                        gifView.a(noResultsText, emojiImageLoader, recentEmojiProvider, new d_2() {
                            @Override
                            public void a(com.vanniktech.emoji.a0.a_2 emoji) {
                                mInput.a(emoji);
                            }
                        });
                    }

                    // The GIF view is reused across tab switches. Adding a view that already has a
                    // parent throws IllegalStateException.
                    if (gifView.getParent() == null) {
                        mGifGridViewParent.addView(gifView);
                    }

                    gifView.a( "");
                    break;
                default:
                    targetHeight = 0;
                    break;
            }

            animateViewHeight(mSearchTab, targetHeight, false);

            presenter2.setSearchActive(true);
        }
    };

    private com.vanniktech.emoji.b0.e_2 emojiKeyboardListener = new com.vanniktech.emoji.b0.e_2() {
        @Override
        public void a(boolean shown) {
            // The content height is fixed by hand only once contentHeight has been measured.
            // Otherwise only the flags below change.
            if (contentHeight > 0) {
                final Point size = w.b(ChatActivity.this);
                int displayWidth = size.x;
                int displayHeight = size.y;

                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // In landscape (width >= height) only three quarters of the top inset is taken
                // off. For example, rect.top 72 gives an offset of 54.
                int displayOffset = rect.top * 3 / 4;

                // In portrait the height comes from w.f and the full top inset is subtracted.
                if (displayWidth < displayHeight) {
                    displayHeight = w.f(getApplicationContext());
                    displayOffset = rect.top;
                }

                int newHeight = displayHeight;

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // Example for portrait: height 1920, 96 added here on Lollipop and later,
                    // rect.top 72 and a 700 px popup. The content gets 1920 + 96 - 72 - 700 = 1244
                    // px.
                    newHeight = (int) (newHeight + (w.e(getApplicationContext()) + MessageUtils.getStatusBarHeight(getApplicationContext())));
                }

                // The window must not resize itself while the content height is set by hand.
                // ADJUST_RESIZE is restored 200 ms later.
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

            keyboardSuppressed = true;
            isFirstLoad = shown;
            mInput.setSmileySelected(true);
        }

        @Override
        public void a(int newHeight) {
            if (presenter2 != null) {
                presenter2.onHeightChanged(newHeight);
            }
        }
    };

    private com.vanniktech.emoji.b0.d_2 emojiDismissListener = new com.vanniktech.emoji.b0.d_2() {
        @Override
        public void a() {
            // Resizing stays off until the popup is gone. After 200 ms, resizing is turned back on
            // and the fixed height from the show path is replaced by MATCH_PARENT.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

                    mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mContentView.requestLayout();
                }
            }, 200);

            keyboardSuppressed = false;
            mInput.setSmileySelected(false);
            releaseResources();
        }
    };

    private k_2 keyboardListener = new k_2() {

        @Override
        public void a(boolean enabled) {
            // True saves the draft. False resets the input field.
            isFirstLoad = enabled;

            if (isFirstLoad) {
                saveDraft();
            } else {
                resetInputEditText();
            }
        }
    };

    private MessageInput.w messageSubmitListener
            = new MessageInput.w() {
        @Override
        public void a(String s) {
            // Null and empty strings are not sent. Whitespace-only text is sent as is.
            if (s != null && !s.isEmpty()) {
                // The text is sent as one item with no content id and no MIME type.
                presenter2.sendMessage(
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

}
