package com.group.chat.message.presentation.chat;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.di.component.ActivityComponent;
import com.group.chat.message.di.module.ActivityModule;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.entities.Sim;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.view.ChatBannerView;
import com.group.chat.message.view.ChatItem;
import com.group.chat.message.view.ChatOverlayView;
import com.group.chat.message.view.ContactCompleteView;
import com.group.chat.message.view.FixedRelativeLayout;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.utils.WrapContentLinearLayoutManager;
import com.vanniktech.emoji.ui.k_2;
import com.vanniktech.emoji.u;
import com.vanniktech.emoji.v;
import com.vanniktech.emoji.w;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import io.alterac.blurkit.BlurLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Chat screen: shows one conversation, or composes a new message when started with "compose".
public class ChatActivity extends BaseComposerActivity implements ChatView {

    /**
     * This is the tile that a drag over the share overlay is currently aimed at.
     */
    enum DragTarget { NONE, DELETE, SHARE, SEND }

    // members
    private ArrayList<ChatItem> chatItems;
    private CustomMessageListAdapter messageAdapter;
    private CustomMessageListAdapter secondaryAdapter;

    private ContactAdapter contactAdapter;

    private AlertDialog alertDialog2;

    private boolean composeMode;

    private ChatOverlayView emojiPanel;
    private ChatBannerView attachmentView;

    private int cursorPosition;

    private ChatPagerAdapter chatPagerAdapter;

    private com.elconfidencial.bubbleshowcase.d_2 showcaseSequence;

    private boolean showcaseShown;

    private float scrollOffset;

    //views
    MaterialRippleLayout mActionClose;
    MaterialRippleLayout mActionCopy;
    MaterialRippleLayout mActionDelete;
    MaterialRippleLayout mActionEdit;
    MaterialRippleLayout mActionForward;
    MaterialRippleLayout mActionShare;
    AppBarLayout mAppBar;
    BlurLayout mBlurView;
    RelativeLayout mBottomBar;
    RelativeLayout mChatLayout;
    MessagesList mChatView;
    ViewPager mChatViewPager;
    ContactCompleteView mContactCompleteView;
    RecyclerView mContactsList;
    FixedRelativeLayout mContentView;
    ImageButton mEmojiBackButton;
    EditText mEmojiSearchEditText;
    RecyclerView mSearchRecyclerView;
    ImageButton mTileDeleteButton;
    RelativeLayout mTileDeleteLayout;
    ImageButton mTileSendButton;
    RelativeLayout mTileSendLayout;
    ImageButton mTileShareButton;
    RelativeLayout mTileShareLayout;
    RelativeLayout mTileShareOverlay;
    BlurLayout mTopBlurView;

    private boolean loadingMore;

    private me.everything.a.a.a.b_2 cacheSource;

    ChatPresenter presenter2;

    private ActivityComponent activityComponent;

    private int loadOffset = 0;

    private int blurScrollOffset = 0;

    private boolean actionPending = false;

    private int contentHeight = 0;

    boolean contactSearchEnabled = false;

    /**
     * -1 means there is no search result to scroll to.
     */
    private int pendingScrollIndex = -1;

    private u emojiClickListener = new u() {
        @Override
        public void a(String url, v media) {
            // Emoji media picked while no presenter is attached is dropped.
            if (presenter2 != null) presenter2.onEmojiMediaSelected(url, media);
        }
    };

    private k_2 keyboardListener = new k_2() {
        @Override
        public void a(boolean visible) {
            keyboardVisible = visible;
            // Showing the keyboard saves the draft. Hiding it resets the input field.
            if (keyboardVisible) {
                saveDraft();
            } else {
                resetInputEditText();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content is drawn behind a transparent status bar and behind the navigation bar. The
        // padding and margins set further down offset the views by the bar heights.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // Clear flag FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // Lay the content out behind the system bars
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // finally change the color
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // This is read before super.onCreate, so the static MessagesDataSource.sThreadId already
        // holds this thread while the base class initialises. A missing th_id gives -1.
        composeMode = getIntent().getBooleanExtra("compose", false);

        if(!composeMode){
            threadId = getIntent().getLongExtra("th_id", -1);
            MessagesDataSource.sThreadId = threadId;
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);
        activityComponent = ActivityComponent.Initializer.create(getAppComponent(), new ActivityModule(this));
        activityComponent.inject(this);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int statusBarHeight = (int) MessageUtils.getStatusBarHeight(getApplicationContext());
            // The app bar is padded by the status bar height, and the chat layout's top margin is
            // reduced by the same amount.
            mAppBar.setPadding(0, statusBarHeight, 0, 0);

            // If either layout param is not a MarginLayoutParams, the cast throws and the rest of
            // this block is skipped.
            try {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mChatLayout.getLayoutParams();
                lp.topMargin -= statusBarHeight;
                mChatLayout.requestLayout();

                // The share overlay is raised by the navigation bar height.
                int navBarHeight = w.e(getApplicationContext());
                ((ViewGroup.MarginLayoutParams) mTileShareOverlay.getLayoutParams()).bottomMargin += navBarHeight;
                mTileShareOverlay.requestLayout();
            } catch (Exception e) { }
        }

        subscribeNetworkState();
        loadThemeColors();

        if(mBlurView != null) mBlurView.a(getBackgroundColor());
        if(mTopBlurView != null) mTopBlurView.a(getBackgroundColor());

        if(mInput != null)
            mInput.setThemeColor(getBackgroundColor());

        if(mContactCompleteView != null) {
            // When the background and primary colours are close, the contact field uses black on a
            // light background and white on a dark one.
            if(MessageUtils.isSimilarColor(getBackgroundColor(), getPrimaryColor())){
                if(MessageUtils.isLightColor(getBackgroundColor())){
                    mContactCompleteView.setPrimaryColor(Color.BLACK);
                }else{
                    mContactCompleteView.setPrimaryColor(Color.WHITE);
                }
            }else {
                mContactCompleteView.setPrimaryColor(getPrimaryColor());
            }
        }

        applyShadowColor(getBackgroundColor());

        if(mChatView != null) mChatView.e(getPrimaryColor());

        // The height is read after the first layout pass. Until this runs, contentHeight stays 0.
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
                // goes to start + 1.
                mInput.getInputEditText().getText().replace(Math.min(start, end),
                        Math.max(start, end), emoji, 0, emoji.length());
                mInput.getInputEditText().setSelection(start + 1);
                saveDraft();
            }
        });

        mInput.setInputColors(getPrimaryColor());

        attachmentView = new ChatBannerView(mContentView, new SimChooserListener() {
            @Override
            public void onSimSelected(Sim simInfo) {
                // A null SIM is ignored. Otherwise it becomes the default subscription before the
                // presenter updates.
                if(simInfo != null) {
                    MessageUtils.setDefaultSubscription(getApplicationContext(), simInfo.getSubscriptionId());
                    if(presenter2 != null) presenter2.updateSim();
                }
            }

            @Override
            public void onDismiss() {
                mInput.h();
            }
        });

        // The extra is removed once read, so a recreated activity, which gets the same intent
        // back, does not repeat the scroll. -1 means no search hit.
        pendingScrollIndex = getIntent().getIntExtra("searched_id", -1);
        if(pendingScrollIndex > -1){
            getIntent().removeExtra("searched_id");
        }

        presenter2.setSearchedId(pendingScrollIndex);

        int convoLimit = presenter2.getConversationLimit();

        mInput.a(mContentView, getPrimaryColor(), emojiKeyboardListener, emojiDismissListener, keyboardListener,
                emojiCategoryListener, emojiImageLoader, emojiClickListener, recentEmojiProvider, convoLimit);

        // Compose mode is read again here. Shared text or streams below can still switch it on
        // after focusability has been set from this value.
        composeMode = getIntent().getBooleanExtra("compose", false);
        mContentView.setFocusableInTouchMode(!composeMode);
        mContentView.setFocusable(!composeMode);

        setupComposer();

        // Incoming shared text forces compose mode with contact search.
        if (getIntent().hasExtra(Intent.EXTRA_TEXT)) {
            composeMode = true;
            contactSearchEnabled = true;
            mInput.getInputEditText().setText(getIntent().getStringExtra(Intent.EXTRA_TEXT));
        }

        if(getIntent().hasExtra(Intent.EXTRA_STREAM)){
            composeMode = true;
            contactSearchEnabled = true;
            Parcelable[] parcelableUris = getIntent().getParcelableArrayExtra(Intent.EXTRA_STREAM);

            // A stream extra with no Uris keeps compose mode but turns contact search back off.
            // Each Uri is attached with a MIME type derived from its string.
            if(parcelableUris == null || parcelableUris.length <= 0){
                contactSearchEnabled = false;
            }else {
                for(Parcelable parcelableUri : parcelableUris){
                    Uri uri = (Uri) parcelableUri;
                    String mimeType = MessageUtils.getMimeType(this, uri.toString());
                    mInput.a(uri.toString(), mimeType, null);
                }

            }
        }

        chatItems = new ArrayList<>();
        setPresenter(presenter2);
        setSupportActionBar(mToolbar);
        // The toolbar elevation is 5 dp.
        getSupportActionBar().a(MessageUtils.dpToPx(this, 5f));
        getSupportActionBar().d(true);

        com.google.gson.f_2 gson = getAppComponent().gson();

        // Both adapters are built with the same dependencies. Only messageAdapter is set on
        // mChatView here.
        messageAdapter = new CustomMessageListAdapter(this, imageRequests, presenter2, gson);
        secondaryAdapter = new CustomMessageListAdapter(this, imageRequests, presenter2, gson);
        mChatView.setAdapter(messageAdapter);

        if(loadingMore) showLoadingMore();

        mChatView.setInput(mInput);

        chatPagerAdapter = new ChatPagerAdapter(this, getSupportFragmentManager());
        mChatViewPager.setAdapter(chatPagerAdapter);

        applyMessageColor(getPrimaryColor());

        contactAdapter = new ContactAdapter(this, presenter2, imageRequests);
        mContactsList.setAdapter(contactAdapter);
        WrapContentLinearLayoutManager contactsLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mContactsList.setLayoutManager(contactsLayoutManager);

        setupContactField();

        mInput.setInputListener(inputListener);

        mInput.getInputEditText().setOnFocusChangeListener(inputFocusListener);

        setupEmojiSearch();

        LinearLayoutManager horizontalLayoutManager;
        horizontalLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        mSearchRecyclerView.setLayoutManager(horizontalLayoutManager);

        mEmojiBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                presenter2.closeEmojiSearch(true);
            }
        });

        mEmojiSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    panelSuppressed = false;
                    animateViewHeight(mSearchTab, 0, false);
                    // The emoji panel is restored to full height only when it is shown, not
                    // suppressed, and currently collapsed to 0.
                    if (emojiShown && !keyboardSuppressed && mEmojiLyt.getLayoutParams().height == 0)
                        animateViewHeight(mEmojiLyt, getResources().getDimensionPixelSize(R.dimen.emoji_panel_height), false);
                }
            }
        });

        addSearchWatcher(mEmojiSearchEditText);

        // The presenter is attached only after the adapters and listeners above are in place.
        presenter2.attach(this, messageAdapter, contactAdapter);

        if(!composeMode) {
            threadId = getIntent().getLongExtra("th_id", -1);
            MessagesDataSource.sThreadId = threadId;
            archived = getIntent().getBooleanExtra("isArchived", false);
            // finish() only schedules closing. The rest of this block still runs with threadId -1.
            if(threadId == -1){
                finish();
            }

            mContactsList.setVisibility(View.GONE);

            MessageModel message = getIntent().getParcelableExtra("message");

            boolean reschedule = getIntent().getBooleanExtra("reschedule", false);

            // The notification for the opening message is dismissed and both extras are removed,
            // so they are acted on once. The message itself is still handed to loadThread.
            if(message != null){
                MessageUtils.dismissNotification(this, (long)message.getMessageId());
                getIntent().removeExtra("message");
                getIntent().removeExtra("reschedule");
            }

            presenter2.loadThread(threadId, archived, message, reschedule, false);

            boolean showLandscape = getIntent().getBooleanExtra("landscape_keyboard", false);
            boolean openKeyboard = getIntent().getBooleanExtra("keyboard", false);
            // In landscape the soft keyboard is forced with a toggle. Otherwise the input takes
            // focus and an implicit show is requested. Without either extra the window starts with
            // the keyboard hidden.
            if(openKeyboard || showLandscape) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    if(showLandscape) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                    } else {
                        mInput.getInputEditText().requestFocus();
                    }
                    imm.showSoftInput(this.mInput.getInputEditText(), showLandscape ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                }

            }else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
            // These are removed so that recreating the activity does not reopen the keyboard.
            getIntent().removeExtra("keyboard");
            getIntent().removeExtra("landscape_keyboard");
        }else{

            presenter2.startCompose();
            showRecipientField();

        }

        presenter2.updateSim();

        mChatView.addOnScrollListener(chatScrollListener);

        cacheSource = me.everything.a.a.a.h_2.a(mChatView, 0);
        cacheSource.a(new me.everything.a.a.a.d_2() {
            @Override
            public void a(me.everything.a.a.a.b_2 helper, int scrollState, float velocity) {
                // Overscroll gestures act only when emoji isn't blocked, something has focus, a
                // presenter exists and the input is visible.
                if (!emojiBlocked && getCurrentFocus() != null && presenter2 != null && mInput.getVisibility() != View.GONE) {
                    // overscrolling past the top hides the keyboard
                    if (!mChatView.canScrollVertically(-1) && presenter2.isKeyboardShown() && scrollState == 1 && velocity > 10) {
                        if (presenter2.isKeyboardShown()) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                        // The velocity has to pass 10 in the matching direction, so slight
                        // overscrolls at either end do nothing.
                        restoreContentHeight();
                        hideEmojiSearch();
                    }
                    // overscrolling past the bottom shows the keyboard
                    if (!keyboardSuppressed && !panelSuppressed && !mChatView.canScrollVertically(1) && !presenter2.isKeyboardShown() && scrollState == 2 &&
                            velocity < -10) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        mInput.getInputEditText().requestFocus();

                        imm.showSoftInput(this.mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
                    }
                }

            }

            @Override
            public void a(float dx, float dy) {
                // The latest overscroll offset is kept in scrollOffset.
                scrollOffset = dy;
            }
        });

        mContactCompleteView.setPrefix("   To   ");

        if(composeMode) {

            mContactCompleteView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    // Media stays blocked for as long as the recipient field has focus.
                    mediaBlocked = hasFocus;

                    if(presenter2 == null) {
                        return;
                    }

                    if(hasFocus) {
                        presenter2.setEmojiPanelShown(false);
                        hideEmojiPanel();
                    }else {

                        // On losing focus, a typed term is trimmed and added as a recipient before
                        // the recipient count is checked. Blank terms are ignored.
                        String searchTerm = mContactCompleteView.getSearchTerm();

                        if(searchTerm != null && !searchTerm.trim().isEmpty()) {
                            presenter2.addRecipient(searchTerm.trim());
                        }
                    }

                    // With focus gone and at least one recipient, the chat replaces the contact
                    // list. Otherwise the contact list stays visible and is searched with the
                    // current term.
                    if (!hasFocus && mContactCompleteView.getObjects().size() != 0) {
                        presenter2.onRecipientsConfirmed();
                        mChatView.setVisibility(View.VISIBLE);
                        mContactsList.setVisibility(View.GONE);
                        mBlurView.g();
                        mTopBlurView.g();
                    } else {
                        refreshBackground();
                        mChatView.setVisibility(View.GONE);
                        mContactsList.setVisibility(View.VISIBLE);
                        presenter2.searchContacts(mContactCompleteView.getSearchTerm());
                        mBlurView.c();
                        mTopBlurView.c();

                    }
                }
            });

        }

        messageAdapter.a(new com.stfalcon.chatkit.messages.c_2.l_2<MessageModel>() {
            @Override
            public void a(MessageModel m) {
                presenter2.onMessageClick(m);
            }
        });
        secondaryAdapter.a(new com.stfalcon.chatkit.messages.c_2.l_2<MessageModel>() {
            @Override
            public void a(MessageModel m) {
                presenter2.onMessageClick(m);
            }
        });

        View.OnClickListener actionClickListener = view -> fastAnswerClicked(view);

        messageAdapter.a(actionClickListener);

        secondaryAdapter.a(actionClickListener);

        // offers to save a contact card that was tapped in the chat
        com.stfalcon.chatkit.messages.c_2.i_2 clickListener = message -> {
            if(message instanceof com.stfalcon.chatkit.commons.e.e_2) {
                // Only one dialog is kept open; tapping another contact card replaces it.
                if(alertDialog2 != null && alertDialog2.isShowing()) alertDialog2.dismiss();

                com.stfalcon.chatkit.commons.e.e_2 contactMessage = (com.stfalcon.chatkit.commons.e.e_2) message;
                try {
                    alertDialog2 = new AlertDialog.Builder(this)
                            .setTitle(R.string.save_contact_title)
                            .setMessage(R.string.save_contact_message)
                            .setPositiveButton(R.string.yes_button, (dialog, which) -> {
                                try {
                                    // The message's image URL is opened through the content
                                    // resolver and parsed as vCards. Each card is saved and shows
                                    // its own toast.
                                    List<VCard> cards = Ezvcard.parse(getContentResolver().openInputStream(Uri.parse(contactMessage.getImageUrl()))).all();
                                    com.stfalcon.chatkit.utils.b_2 contactHelper = new com.stfalcon.chatkit.utils.b_2(this, null, null);

                                    for(VCard card : cards) {
                                        contactHelper.a(card);
                                        MessageUtils.showToast(this,R.string.contact_saved_toast);
                                    }

                                } catch (FileNotFoundException e) {
                                    // Failures to read or save the card are only logged.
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
                presenter2.onAvatarClick(message.getSenderNumber());
            }
        });

        secondaryAdapter.a(new com.stfalcon.chatkit.messages.c_2.h_2<MessageModel>() {
            @Override
            public void a(MessageModel message) {
                presenter2.onAvatarClick(message.getSenderNumber());
            }
        });

        messageAdapter.a(new MessageLongClickListener(this));
        secondaryAdapter.a(new SecondaryMessageLongClickListener(this));

        View.OnClickListener actionListener = v -> {

            switch(v.getId()) {
                case R.id.share_image_view:
                    if(presenter2 == null) {
                        return;
                    }

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    com.stfalcon.chatkit.messages.c_2.g_2 mapper = new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                        @Override
                        public String a(MessageModel message) {
                            return presenter2.formatMessage(message);
                        }
                    };

                    // The adapter index is 1 for the main list and 0 when the presenter reports
                    // the secondary list. Every action below uses the same rule.
                    String text = getAdapterFor(!presenter2.isSecondaryList() ? 1 : 0).b(mapper, true);

                    ArrayList<com.stfalcon.chatkit.commons.e.c_2> attachments = getAdapterFor(!presenter2.isSecondaryList() ? 1 : 0).a(mapper, true);

                    ArrayList<Uri> uris = new ArrayList<>();

                    for (com.stfalcon.chatkit.commons.e.c_2 attachment : attachments) {
                        // The intent type is overwritten for each attachment, so the last
                        // attachment's MIME type is the one sent.
                        shareIntent.setType(attachment.getMimeType());
                        if(!attachment.getMimeType().equals("text/plain")) {
                            // A non-text attachment whose path can't be extracted, or whose file
                            // is missing, ends the whole share without opening the chooser.
                            String path = MessageUtils.extractPath(attachment.getContent(), "ts");
                            Uri uri;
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
                                    uri = FileProvider.getUriForFile(this, getPackageName() + ".file-provider", file);
                                } catch (Exception e) {
                                    // If FileProvider rejects the file, for example one outside
                                    // its configured paths, the raw absolute path is used as the
                                    // Uri.
                                    uri = Uri.parse(file.getAbsolutePath());
                                }
                            }

                            uris.add(uri);
                        }

                    }

                    int uriCount = uris.size();

                    // One Uri goes out with ACTION_SEND. Two or more switch the action to
                    // ACTION_SEND_MULTIPLE. With no Uri only the text is shared.
                    if (uriCount > 0) {
                        if (uriCount == 1) {
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                        } else {
                            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uris);
                        }
                    }

                    // Null or empty text adds no EXTRA_TEXT.
                    if (!TextUtils.isEmpty(text)) {
                        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                    }

                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
                    break;
                case R.id.forward_image_view:
                    if(presenter2 == null) {
                        return;
                    }

                    text = getAdapterFor(!presenter2.isSecondaryList() ? 1 : 0).b(new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                        @Override
                        public String a(MessageModel message) {
                            return presenter2.formatMessage(message);
                        }
                    }, true);

                    // Both the text and the media are read before o() is called on the adapter.
                    ArrayList mediaMessages = getAdapterFor(!presenter2.isSecondaryList() ? 1 : 0).a(new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                        @Override
                        public String a(MessageModel message) {
                            return presenter2.formatMessage(message);
                        }
                    }, false);

                    getAdapterFor(!presenter2.isSecondaryList() ? 1 : 0).o();
                    presenter2.forwardMessages(text, mediaMessages);
                    break;
                case R.id.copy_image_view:
                    if(presenter2 == null) {
                        return;
                    }

                    getAdapterFor(!presenter2.isSecondaryList() ? 1 : 0).a(this, new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                        @Override
                        public String a(MessageModel message) {
                            return presenter2.formatMessage(message);
                        }
                    }, true);

                    MessageUtils.showToast(this,R.string.text_copied);

                    break;
                case R.id.close_image_view:
                    if(presenter2 != null) {
                        getAdapterFor(!presenter2.isSecondaryList() ? 1 : 0).o();
                    } else {
                        messageAdapter.o();
                    }
                    break;
                case R.id.delete_image_view:
                    if(canPerform(BaseContract.View.ActionType.DELETE)) openCamera();
                    break;
                case R.id.edit_image_view:
                    if(presenter2 == null) {
                        return;
                    }

                    // The selected messages are read before o() is called, and that list is what
                    // gets edited.
                    ArrayList selectedMessages = getAdapterFor(!presenter2.isSecondaryList() ? 1 : 0).k();

                    getAdapterFor(!presenter2.isSecondaryList() ? 1 : 0).o();

                    presenter2.editMessages(selectedMessages);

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

        // This runs when the selection count changes. A count above zero shows the 44 dp action
        // bar, and zero collapses it. The presenter is reset and refreshed for every count.
        messageAdapter.a((count, causedBySelf) -> {
            if(count > 0) {
                // Share is hidden in compose mode.
                mActionShare.setVisibility(composeMode ? View.GONE : View.VISIBLE);

                String myText = messageAdapter.b(new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                    @Override
                    public String a(MessageModel message) {
                        return presenter2.formatMessage(message);
                    }
                }, false);

                // Copy is offered only when the selection yields non-empty text.
                mActionCopy.setVisibility(myText != null && !myText.isEmpty() ? View.VISIBLE : View.GONE);

                mActionEdit.setVisibility(messageAdapter.m() ? View.VISIBLE : View.GONE);

                animateViewHeight(mBottomBar, (int) MessageUtils.dpToPx(this, 44f), false);

                // A multi-message selection made by the user closes the open dialog and any
                // dismissible fragments before the toast.
                if(causedBySelf && count > 1) {

                    if(alertDialog2 != null && alertDialog2.isShowing()) alertDialog2.dismiss();

                    for(Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if(fragment != null && fragment instanceof com.stfalcon.chatkit.dismissible.g_2) {
                            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            ft.c(fragment);
                            ft.a();
                        }
                    }

                    try {
                        MessageUtils.showToast(this,R.string.delete_part_message);
                    } catch (Exception e) {
                    }

                    // The last entry of the selection, if it is a MessageModel, is passed by id to
                    // the current list.
                    if(messageAdapter.k().size() > 0) {
                        Object selected = messageAdapter.k().get(messageAdapter.k().size() - 1);
                        if(selected instanceof MessageModel) getMessagesList(!presenter2.isSecondaryList() ? 1 : 0).c(((MessageModel) selected).getId());
                    }
                } else if(causedBySelf && count == 1) {
                    if(canPerform(BaseContract.View.ActionType.DELETE)) openCamera();
                }
            } else if(count == 0) {
                animateViewHeight(mBottomBar, 0, false);
            }

            presenter2.setSelectionState(false, false);
            presenter2.refreshActions();
        });

        // This mirrors the listener above for the secondary adapter; a change to one belongs in
        // both.
        secondaryAdapter.a((count, causedBySelf) -> {

            if(count > 0) {
                mActionShare.setVisibility(composeMode ? View.GONE : View.VISIBLE);

                String myText = secondaryAdapter.b(new com.stfalcon.chatkit.messages.c_2.g_2<MessageModel>() {
                    @Override
                    public String a(MessageModel message) {
                        return presenter2.formatMessage(message);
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
                            ft.c(fragment);
                            ft.a();
                        }
                    }

                    try {
                        MessageUtils.showToast(this,R.string.delete_part_message);
                    } catch (Exception e) {
                    }
                    if(secondaryAdapter.k().size() > 0) {
                        Object selected = secondaryAdapter.k().get(secondaryAdapter.k().size() - 1);
                        if(selected instanceof MessageModel) getMessagesList(!presenter2.isSecondaryList() ? 1 : 0).c(((MessageModel) selected).getId());
                    }
                } else if(causedBySelf && count == 1) {
                    if(canPerform(BaseContract.View.ActionType.DELETE)) openCamera();
                }
            } else if(count == 0) {
                animateViewHeight(mBottomBar, 0, false);
            }

            presenter2.setSelectionState(false, false);
            presenter2.refreshActions();
        });

        mChatView.setOnDragListener(new View.OnDragListener(){
            @Override
            public boolean onDrag(View v, DragEvent event) {
                // Returning true for ACTION_DRAG_STARTED keeps this view receiving the later
                // events of the drag, so it returns true for every action.
                if(event.getAction() == DragEvent.ACTION_DRAG_STARTED && canPerform(BaseContract.View.ActionType.SHARE)) {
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

        ViewCompat.setBackground(mTileSendButton, getMaskDrawable(R.color.colorPrimary));
        ViewCompat.setBackground(mTileShareButton, getMaskDrawable(R.color.colorPrimary));
        ViewCompat.setBackground(mTileDeleteButton, getMaskDrawable(R.color.warningColor));

        mTileSendLayout.setOnDragListener((v, event) -> {
            // While emoji is blocked, the send tile refuses the drag and gets no enter or drop
            // events.
            if(emojiBlocked) {
                return false;
            }

            if(event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                MessageUtils.vibrate(getApplicationContext());

                resetTileSize(mTileShareButton);

                ViewGroup.LayoutParams params = mTileSendButton.getLayoutParams();
                // The send tile grows to the tile size minus 10 dp, while the share tile below
                // grows to the full tile size.
                int size = (int) MessageUtils.getTileSize(ChatActivity.this) - (int) MessageUtils.dpToPx(ChatActivity.this, 10f);
                params.width = size;
                params.height = size;
                mTileSendButton.requestLayout();
            }

            if(event.getAction() == DragEvent.ACTION_DROP) {
                resetTileSize(mTileSendButton);
                resetTileSize(mTileShareButton);

                // Drops whose local state is not an Object[] are rejected. Without a presenter the
                // drop is consumed without sending.
                if(!(event.getLocalState() instanceof Object[])) {
                    return false;
                } else if(presenter2 == null) {
                    return true;
                }

                Object[] props = (Object[]) event.getLocalState();

                // Only one confirmation dialog is kept open, and a finishing activity gets none.
                if(alertDialog2 != null && alertDialog2.isShowing()) alertDialog2.dismiss();

                if(isFinishing()) {
                    return true;
                }

                try {
                    alertDialog2 = new AlertDialog.Builder(this)
                            .setTitle(R.string.send_tile_title)
                            .setMessage(getString(R.string.send_tile_message, presenter2.getRecipientName()))
                            .setPositiveButton(R.string.yes_button_title,
                                    (dialog, which) -> {
                                        // The selection is reset and actions refreshed before the
                                        // tile is sent.
                                        presenter2.setSelectionState(false, false);
                                        presenter2.refreshActions();
                                        presenter2.sendTile(props);
                                    })
                            .setNegativeButton(R.string.no_button_title, null)
                            .show();
                } catch (Exception e) { }
                return true;
            }
            return true;
        });

        mTileShareLayout.setOnDragListener((v, event) -> {
                if(event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {

                    MessageUtils.vibrate(getApplicationContext());

                    resetTileSize(mTileSendButton);

                    ViewGroup.LayoutParams params = mTileShareButton.getLayoutParams();
                    int size = (int) MessageUtils.getTileSize(ChatActivity.this);
                    params.width = size;
                    params.height = size;
                    mTileShareButton.requestLayout();
                } else if(event.getAction() == DragEvent.ACTION_DROP) {
                    resetTileSize(mTileSendButton);
                    resetTileSize(mTileShareButton);

                    // The local-state rule matches the send tile. Unlike send, sharing runs at
                    // once with no confirmation.
                    if(!(event.getLocalState() instanceof Object[])) {
                        return false;
                    }

                    Object[] props = (Object[]) event.getLocalState();

                    presenter2.setSelectionState(false, false);
                    presenter2.refreshActions();

                    presenter2.shareTile(props);

                    try {
                        MessageUtils.showToast(this,R.string.share_tile_message);
                    } catch (Exception e) {
                    }
                }

                // The drag-ended cleanup for the whole tile drag lives only in this listener. Blur
                // and input come back unless emoji is blocked, and the overlay and delete layout
                // are hidden.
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

        // Returning false refuses the drag, so the delete layout never sees its later events.
        mTileDeleteLayout.setOnDragListener((v, event) -> false);

        mTileShareOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                Point p = new Point((int)event.getX(), (int)event.getY());

                // The touch point is stored in the overlay's own tag.
                mTileShareOverlay.setTag(p);
                return false;
            }
        });

        // scales the share or send tile depending on the direction of the drag
        mTileShareOverlay.setOnDragListener(new View.OnDragListener() {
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
                // The position comes from mTileShareLayout's tag when one is set. Otherwise it is
                // computed from the drag event.
                if(mTileShareLayout.getTag() != null){
                    location = (Point)mTileShareLayout.getTag();
                }else{
                    location = getDragPoint(v,event);
                }

                // Moves under 10 px on both axes return before lastX and lastY update, so small
                // steps add up. For example, three moves of 4 px to the right give a delta of 12
                // px on the third, which is then handled as one move.
                if(event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                    deltaX = location.x - lastX;
                    deltaY = location.y - lastY;
                    if(Math.abs(deltaY) < 10f && Math.abs(deltaX) < 10f) return true;

                    // A mostly vertical move picks the tile by side. Left of the share layout's
                    // right edge on screen scales the share tile; otherwise the send tile is
                    // scaled.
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
                        // A rightward move scales the send tile, and a leftward move scales the
                        // share tile.
                        updateTileScale(mTileSendButton, lastX, lastY, startX, startY);
                        oldDropTarget = DragTarget.SEND;
                    } else if(deltaX < 0) {
                        updateTileScale(mTileShareButton, lastX, lastY, startX, startY);
                        oldDropTarget = DragTarget.SHARE;
                    }
                }

                // The start point is recorded only on ACTION_DRAG_STARTED. lastX and lastY below
                // are updated for every event that gets this far.
                if(event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                    startX = location.x;
                    startY = location.y;
                }

                lastX = location.x;
                lastY = location.y;

                // ACTION_DROP is reported as not handled by the overlay. True for every other
                // event keeps the overlay in the drag.
                return event.getAction() != DragEvent.ACTION_DROP;
            }
        });

        // cursorPosition follows the end of the input selection.
        mInput.setSelectionChangedListener((start, end) -> cursorPosition = end);

        // In compose or restricted mode the argument is true only with at least one recipient.
        // Otherwise it is always true.
        mInput.c(composeMode || restricted ? (mContactCompleteView.getObjects() != null && mContactCompleteView.getObjects().size() > 0) : true);

        // The lambdas read the fields on each call, so the blur views always get the current
        // offsets.
        mTopBlurView.setScrollRequester(() -> loadOffset);

        mBlurView.setScrollRequester(() -> blurScrollOffset);

        // This listens for blur requests broadcast under this action.
        registerReceiver(blurRequestReceiver, new IntentFilter("com.group.chat.message.REQUEST_BLUR"));

    }

}
