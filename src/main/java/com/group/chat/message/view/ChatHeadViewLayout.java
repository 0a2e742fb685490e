/*
 * Builds a floating chat-head card that shows the first message of a thread, styles it from chat
 * preferences, and turns taps and vertical swipes into two outcomes: opening the full chat or
 * dismissing the card. Inflation, sizing and default styling happen in init; bind then fills the
 * toolbar, menu, message list and fast-answer buttons, and creates answerClickListener, which
 * every open-chat path (buttons, message taps, swipe listeners, handleTouch) funnels into.
 * dispatchTouchEvent runs handleTouch before child views see an event. The static appBarHeight and
 * ChatHeadService.height cache measured sizes across instances, so later cards skip the measuring
 * pass.
 */
package com.group.chat.message.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.common.ScrollAwareTouchListener;
import com.group.chat.message.common.GestureTouchListener;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.services.ChatHeadService;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.presentation.chat.ChatHeadActivity;
import com.group.chat.message.presentation.chat.ChatHeadActivityOreo;
import com.group.chat.message.presentation.chat.ChatImageView;
import com.group.chat.message.presentation.chat.MainRecyclerViewAdapter;
import com.group.chat.message.presentation.launch.InvisibleActivity;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.greenrobot.eventbus.EventBus;

public class ChatHeadViewLayout extends FrameLayout {

    /**
     * Shared by every instance; -1 means not measured yet. It is set once, in the runnable posted
     * from init, and from then on init sizes the shadow layout directly without waiting for
     * layout.
     */
    private static int appBarHeight = -1;
    /**
     * Raw screen coordinates where the current drag started, written on ACTION_DOWN or on the
     * first ACTION_MOVE after a reset. The pair (0, 0) is the "no start recorded" marker, so a
     * drag that really starts at raw (0, 0) is restarted by the next MOVE.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * MOVE events counted since the drag start; handleTouch needs more than one before an UP
     * counts as a swipe.
     */
    private int moveCount;
    private Context context;
    private DismissListener dismissListener;
    private View contentView;
    private View.OnClickListener answerClickListener;
    private MessagesListAdapter<MessageModel> messagesAdapter;
    TextView mAnswer1;
    TextView mAnswer2;
    TextView mAnswer3;
    ImageView mBackgroundImage;
    ImageButton mExpandButton;
    RelativeLayout mReplyLyt;
    View mBackgroundView;
    Button mReplyButton;
    RelativeLayout mInputLayout;
    RelativeLayout mChatLayout;
    RelativeLayout mContentView;
    RelativeLayout mShadowLayout;
    View mShadow;
    AppBarLayout mAppBar;
    HorizontalScrollView mFastAnswerLyt;
    MessagesList mMessagesList;
    /**
     * Recomputed on each ACTION_DOWN: whether the touch lies outside the message list's visible
     * rectangle, and whether it lies outside the first list item's. handleTouch only tracks
     * gestures when at least one of them is true.
     */
    boolean touchOutside = true;
    boolean touchOutsideList = false;
    private RequestManager glideManager;

    Toolbar mToolbar;


    private String[] fastAnswers;
    /**
     * Set before handleTouch fires an action, and nothing in this class clears it, so handleTouch
     * fires at most one open or dismiss per instance; later qualifying gestures return false and
     * reach the child views.
     */
    private boolean swipeHandled;
    /**
     * Set once a chat is launched from answerClickListener, and never cleared here, so repeat taps
     * on any answer source do nothing. It stays false when the home-pressed path returns early, so
     * that path can run again.
     */
    private boolean replyInProgress;
    private ChatHeadPresenter presenter;
    /**
     * Set in bind when the first message's MIME type contains "gif", and read by the sizing
     * runnable posted from init.
     */
    private boolean isGif;
    /**
     * Filled by applyPreference; 0 is read as "no theme" by tintView and applyShadowBackground,
     * and gates the white tinting of the menu icons in bind.
     */
    private int themeColor;

    public ChatHeadViewLayout(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Shared setup for all three constructors. Every m* view field is null until ButterKnife.bind
     * runs, so nothing before that line may touch them.
     */
    private void init(Context context, AttributeSet set) {
        this.context = context;
        glideManager = ChatGlide.with(this);
        // Inflating with a null parent drops the root element's XML layout params; addView then
        // gives the root default FrameLayout params.
        contentView = LayoutInflater.from(context).inflate(R.layout.chat_head_view, null);
        addView(contentView);
        ButterKnife.bind(this, contentView);

        boolean measure = false;
        // Both cached heights are needed to skip measuring. Example: ChatHeadService.height 300,
        // appBarHeight 56, and 4dp being 8px at density 2 give a 364px shadow layout that wraps
        // content, app bar and a 4dp margin.
        if (ChatHeadService.height == -1 || appBarHeight == -1) {
            measure = true;
        } else {
            mContentView.getLayoutParams().height = ChatHeadService.height;
            mContentView.requestLayout();

            int shadowHeight = ChatHeadService.height + appBarHeight + (int) MessageUtils.dpToPx(context, 4.0F);
            mShadowLayout.getLayoutParams().height = shadowHeight;
            mShadowLayout.requestLayout();
        }

        final boolean finalMeasure = measure;
        // Posting defers the work until after the first layout pass, when getHeight on the input
        // layout, list and app bar returns real sizes instead of 0.
        mMessagesList.post(new Runnable() {
            @Override
            public void run() {
                if (finalMeasure) {
                    int inputHeight = mInputLayout.getHeight();
                    int messageHeight = mMessagesList.getHeight();
                    int defaultHeight = (int) MessageUtils.dpToPx(context, 150.0F);
                    // For a GIF the measured list height is replaced so that input plus list
                    // exactly fill the default height. Example: default 150dp = 450px at density 3
                    // and input 120px give a list height of 330px, a sum of 450, so the default
                    // branch below applies.
                    if (isGif) {
                        int temp = defaultHeight - inputHeight;
                        messageHeight = temp;
                    }

                    int height;
                    // The assignment inside the condition computes the natural height. A zero
                    // height or a sum at or over the 150dp cap falls back to the cap and leaves
                    // the content view's params untouched. Example: input 100 + list 200 = 300 <
                    // 450, so the content view is shrunk to 300px.
                    if (inputHeight == 0 || messageHeight == 0 || (height = inputHeight + messageHeight) >= defaultHeight) {
                        height = defaultHeight;
                    } else {
                        mContentView.getLayoutParams().height = height;
                        mContentView.requestLayout();
                    }

                    // Only this path records appBarHeight, so measuring happens until one card has
                    // completed it.
                    appBarHeight = mAppBar.getHeight();
                    final int shadowHeight = height + appBarHeight + (int) MessageUtils.dpToPx(context, 4.0F);
                    mShadowLayout.getLayoutParams().height = shadowHeight;
                    mShadowLayout.requestLayout();
                }
            }
        });


        onInitComplete();

        // The default primary color gives the fast answers a first style; applyPreference restyles
        // them when the preference carries a primary color.
        int defaultColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        styleAnswerView(mAnswer1, defaultColor);
        styleAnswerView(mAnswer2, defaultColor);
        styleAnswerView(mAnswer3, defaultColor);
    }

    /**
     * Text color is the given color darkened and fully saturated. Example: HSV value 0.9 drops to
     * 0.7, value 0.4 stays, and saturation 0.6 becomes 1.0. The background is restyled only when
     * it is a GradientDrawable; any other background keeps its look and just the text color
     * changes.
     */
    private void styleAnswerView(TextView answer, int defaultColor) {
        float hsv[] = new float[3];
        Color.colorToHSV(defaultColor, hsv);
        if (hsv[2] > 0.5f) {
            hsv[2] -= 0.2f;
        }

        if (hsv[1] < 1.0f) {
            hsv[1] = 1.0f;
        }

        answer.setTextColor(Color.HSVToColor(hsv));
        Drawable drawable = answer.getBackground();

        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;
            // mutate gives this view its own copy of the drawable state, so recoloring one button
            // does not recolor every view that shares the same XML drawable.
            gradientDrawable.mutate();

            androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode();

            // Chooses between two fills using a check from the chat library on the color. When it
            // passes, both the 1dp stroke and the fill are black at alpha 204 of 255. Otherwise
            // the stroke uses the given color and the fill is the fixed light color at the same
            // alpha.
            if (com.stfalcon.chatkit.commons.a_2.f(defaultColor)) {
                int alphaColor = Color.argb(204, Color.red(Color.BLACK),
                        Color.green(Color.BLACK),
                        Color.blue(Color.BLACK));

                gradientDrawable.setStroke((int) MessageUtils.dpToPx(answer.getContext(), 1.0F), alphaColor);
                gradientDrawable.setColor(alphaColor);
            } else {
                gradientDrawable.setStroke((int) MessageUtils.dpToPx(answer.getContext(), 1.0F), defaultColor);
                int whiteColor = Color.parseColor("#FEFEFE");
                gradientDrawable.setColor(Color.argb(204, Color.red(whiteColor),
                        Color.green(whiteColor),
                        Color.blue(whiteColor)));
            }

            answer.setBackground(gradientDrawable);
        }
    }

    public ChatHeadViewLayout(Context context, AttributeSet set, int flags) {
        super(context, set, flags);
        init(context, set);
    }

    public ChatHeadViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Every event, inside or outside the list, first calls onTouchOutside on the listener from
     * bind. If handleTouch consumes the event, children never see it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (dismissListener != null) {
            dismissListener.onTouchOutside();
        }

        if (handleTouch(ev)) {
            return true;
        }

        try {
            return super.dispatchTouchEvent(ev);
        } catch (AndroidRuntimeException e) {
            e.printStackTrace();
            return true;
        }

    }

    /**
     * Only the first message of the thread is shown. bind has to run before any touch can open the
     * chat, because answerClickListener and the dismissListener field stay null until it does;
     * handleTouch checks both for null.
     */
    public void bind(ChatHeadPresenter presenter, ChatPreference chatPreference, final ThreadModel thread, String[] fastAnswers, final DismissListener dismissListener) {
        this.presenter = presenter;
        this.fastAnswers = fastAnswers;
        MessageModel messageModel = null;
        if (thread != null && thread.getMessages().size() > 0) {
            messageModel = thread.getMessages().get(0);
            if (messageModel != null && messageModel.getMimeType() != null && messageModel.getMimeType().contains("gif")) {
                isGif = true;
            }
        }

        // A null thread, an empty message list or a null first message dismisses straight away
        // through the dismissListener parameter. That parameter must therefore be non-null, and
        // the field stays unset in this case.
        if (messageModel == null) {
            dismissListener.onDismiss();
            return;
        }

        // A message of type 1 shows the reply layout and hides the expand button; every other type
        // does the reverse.
        if (messageModel != null && messageModel.getType() != 1) {
            mReplyLyt.setVisibility(INVISIBLE);
            mExpandButton.setVisibility(VISIBLE);
        } else {
            mReplyLyt.setVisibility(VISIBLE);
            mExpandButton.setVisibility(INVISIBLE);
        }

        this.dismissListener = dismissListener;
        String subtitle = thread.getSubtitle();
        String contactImage = messageModel.getContactImage();

        // A contact counts as saved when the thread has a subtitle or its contact count is not
        // exactly 1. This flag chooses the add-contact avatar below and is passed on as the
        // "saved" extra.
        boolean isUserSaved = (subtitle != null) || thread.getContacts().size() != 1;
        // A single contact shows title and subtitle; groups show the thread title in the subtitle
        // slot.
        if (thread.getContacts().size() == 1) {
            mToolbar.setTitle(thread.getTitle());
            mToolbar.setSubtitle(thread.getSubtitle());
        } else {
            mToolbar.setSubtitle(thread.getTitle());
        }
        // The menu has to be inflated before it is looked up below, and applyPreference has to run
        // before the icon tinting because it sets themeColor.
        mToolbar.inflateMenu(R.menu.menu_chat_head);

        applyPreference(chatPreference);

        if (mToolbar.getMenu() != null) {
            MenuItem menuItem = mToolbar.getMenu().findItem(R.id.action_call);
            menuItem.setVisible(thread.getContacts().size() == 1);


            MenuItem menuItemClose = mToolbar.getMenu().findItem(R.id.action_close);

            // On a dark theme the call and close icons are tinted white. mutate keeps the tint off
            // other users of the same icon drawables.
            if (themeColor != 0 && !MessageUtils.isLightColor(themeColor)) {
                Drawable callIcon = menuItem.getIcon();
                if (callIcon != null) {
                    callIcon.mutate();
                    DrawableCompat.setTint(callIcon, Color.WHITE);
                }

                Drawable closeIcon = menuItemClose.getIcon();
                if (closeIcon != null) {
                    closeIcon.mutate();
                    DrawableCompat.setTint(closeIcon, Color.WHITE);
                }
            }

            MenuItem menuItemContact = mToolbar.getMenu().findItem(R.id.action_contact);
            View actionView = menuItemContact.getActionView();
            if (actionView != null) {
                ChatImageView chatImageView = actionView.findViewById(R.id.messageUserAvatar);
                chatImageView.setMarginValueInDp(2.8f);
                View cardView = chatImageView.findViewById(R.id.cardView);
                TextView textView = chatImageView.findViewById(R.id.textView);
                textView.setTextSize(6.0f);
                if (cardView instanceof CardView) {
                    ((CardView) cardView).setRadius(MessageUtils.dpToPx(getContext(), 14.0F));
                } else if (cardView instanceof com.belmelin.bulent.smartimageview.carbon.RelativeLayout) {
                    ((com.belmelin.bulent.smartimageview.carbon.RelativeLayout) cardView).setCornerRadius(MessageUtils.dpToPx(getContext(), 14.0F));
                }

                // messageModel is assigned twice, so it is not effectively final. The anonymous
                // click listeners need this final copy.
                final MessageModel senderMessage = messageModel;
                // An unsaved sender shows the add-contact drawable on a transparent frame. Tapping
                // it dismisses the card and opens InvisibleActivity with action 1002.
                if (!isUserSaved) {
                    int drawableResId = R.drawable.drawable_action_add_contact;
                    chatImageView.setAvatarResource(drawableResId);
                    FrameLayout frameLayout = chatImageView.findViewById(R.id.frameLayout1);
                    if (frameLayout != null) {
                        frameLayout.setBackgroundColor(0);
                    }

                    actionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissListener.onDismiss();
                            startInvisibleActivityWithSave(thread, senderMessage.getSenderNumber(), isUserSaved);
                        }
                    });
                } else {
                    // For a saved contact the avatar is loaded from the thread. A tap dismisses
                    // and opens InvisibleActivity for a single contact; for a group it opens the
                    // chat with a null view, so no preset message is sent. answerClickListener is
                    // assigned later in bind but is only read at tap time.
                    loadAvatar(thread, chatImageView);
                    actionView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (thread.getContacts().size() == 1) {
                                dismissListener.onDismiss();
                                startInvisibleActivityWithSave(thread, senderMessage.getSenderNumber(), isUserSaved);
                            } else {
                                answerClickListener.onClick(null);
                            }
                        }
                    });
                }
            } else {
                // Without an action view the contact item shows a plain icon instead: view-contact
                // when saved, add-contact otherwise, tinted white on dark themes.
                int drawableResId = isUserSaved ? R.drawable.drawable_action_view_contact : R.drawable.drawable_action_add_contact;
                Drawable drawable = ContextCompat.getDrawable(getContext(), drawableResId);

                if (themeColor != 0 && !MessageUtils.isLightColor(themeColor)) {
                    DrawableCompat.setTint(drawable, Color.WHITE);
                }

                menuItemContact.setIcon(drawable);
            }
        }

        setupMenuListener(thread, messageModel.getSenderNumber(), dismissListener);
        // This creates messagesAdapter, which the listener wiring below uses, so it has to come
        // before that wiring.
        setupMessageList(messageModel);

        // Exactly three answers are required. Here the row is hidden if any entry is null or
        // empty, and bind never sets it back to visible. Example: {"Yes", "", "No"} hides the
        // whole row.
        if (fastAnswers == null || fastAnswers.length != 3) {
            mFastAnswerLyt.setVisibility(GONE);
        } else {
            mAnswer1.setText(fastAnswers[0]);
            mAnswer2.setText(fastAnswers[1]);
            mAnswer3.setText(fastAnswers[2]);

            boolean hideButtons = true;
            if (fastAnswers[0] == null || fastAnswers[0].isEmpty()) {
                mFastAnswerLyt.setVisibility(GONE);
            } else {
                hideButtons = false;
            }

            if (fastAnswers[1] == null || fastAnswers[1].isEmpty()) {
                mFastAnswerLyt.setVisibility(GONE);
            } else {
                hideButtons = false;
            }

            if (fastAnswers[2] == null || fastAnswers[2].isEmpty()) {
                mFastAnswerLyt.setVisibility(GONE);
            } else {
                hideButtons = false;
            }

            if (hideButtons) {
                mFastAnswerLyt.setVisibility(GONE);
            }
        }

        // One handler for every open-chat source. The view argument tells answer buttons apart; a
        // null view comes from gestures or the group avatar and opens the chat without a preset
        // message.
        answerClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (replyInProgress) {
                    return;
                }

                // On Oreo in landscape the chosen answer is saved as the thread's draft and
                // MessengerActivity is started instead. landscape_keyboard is true only for the
                // three answers and the reply button. FLAG_ACTIVITY_NEW_TASK lets the start work
                // from a non-Activity context.
                if (isOreoLandscape()) {
                    if (getContext() == null) {
                        return;
                    }
                    replyInProgress = true;
                    ChatPreferences messagePreferences = ChatPreferences.getInstance(getContext());
                    if (view != null && messagePreferences != null) {
                        if (view.equals(mAnswer1)) {
                            messagePreferences.setDraft(thread.getThreadId(), mAnswer1.getText().toString());
                        }
                        if (view.equals(mAnswer2)) {
                            messagePreferences.setDraft(thread.getThreadId(), mAnswer2.getText().toString());
                        }
                        if (view.equals(mAnswer3)) {
                            messagePreferences.setDraft(thread.getThreadId(), mAnswer3.getText().toString());
                        }
                    }

                    boolean fastReply = false;
                    if (view != null && (view.equals(mAnswer1) || view.equals(mAnswer2) || view.equals(mAnswer3) || view.equals(mReplyButton))) {
                        fastReply = true;
                    }

                    Intent intent = new Intent(getContext(), MessengerActivity.class);
                    intent.putExtra("thread", thread);
                    intent.putExtra("landscape_keyboard", fastReply);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    dismissListener.onDismiss();
                    return;
                }

                // Before any launch the event bus gets a quit event carrying the home-pressed flag
                // and thread id, and the listener is told onFastReply and then onOpenChat. When
                // home was pressed, the method stops there without launching.
                EventBus.getDefault().post(new BusEvent<>(new Object[]{ChatHeadService.homePressed, thread.getThreadId()}, BusEvent.EventType.QUIT_CHAT_HEAD_ACTIVITY));
                dismissListener.onFastReply();
                dismissListener.onOpenChat();

                if (ChatHeadService.homePressed) {
                    return;
                }

                replyInProgress = true;
                Intent intent;
                // Only API level 26 exactly uses the Oreo-specific activity.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                    intent = new Intent(context, ChatHeadActivityOreo.class);
                } else {
                    intent = new Intent(context, ChatHeadActivity.class);
                }

                intent.putExtra("thread", thread);
                intent.putExtra("keyboard", true);
                intent.putExtra("fast_replies", ChatHeadViewLayout.this.fastAnswers);
                // Passes the card's current content height so the opened chat can start at the
                // same size.
                intent.putExtra("height", mContentView.getHeight());
                // A message extra is added only when one of the three answers was tapped. The
                // reply button, expand button, input layout, toolbar and the message list open the
                // chat with no text.
                if (view != null) {
                    if (view.equals(mAnswer1)) {
                        intent.putExtra("message", mAnswer1.getText().toString());
                    }

                    if (view.equals(mAnswer2)) {
                        intent.putExtra("message", mAnswer2.getText().toString());
                    }

                    if (view.equals(mAnswer3)) {
                        intent.putExtra("message", mAnswer3.getText().toString());
                    }
                }

                int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
                intent.setFlags(flags);
                context.startActivity(intent);
            }
        };

        mAnswer1.setOnClickListener(answerClickListener);
        mAnswer2.setOnClickListener(answerClickListener);
        mAnswer3.setOnClickListener(answerClickListener);
        mReplyButton.setOnClickListener(answerClickListener);
        mExpandButton.setOnClickListener(answerClickListener);
        mInputLayout.setOnClickListener(answerClickListener);
        messagesAdapter.b(answerClickListener);
        mToolbar.setOnClickListener(answerClickListener);

        // Swipe up opens the chat and swipe down dismisses. The same listener instance is shared
        // by the root, toolbar, reply button and expand button.
        final GestureTouchListener touchListener = new GestureTouchListener(getContext(), false) {
            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                answerClickListener.onClick(null);
            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                dismissListener.onDismiss();
            }
        };

        setOnTouchListener(touchListener);
        mToolbar.setOnTouchListener(touchListener);
        mReplyButton.setOnTouchListener(touchListener);
        mExpandButton.setOnTouchListener(touchListener);

        // actionTaken belongs to this listener instance and is never reset, so the fast-answer row
        // fires at most one swipe action in the card's lifetime.
        ScrollAwareTouchListener answerTouchListener = new ScrollAwareTouchListener(getContext()) {

            boolean actionTaken = false;

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if (actionTaken) {
                    return;
                }
                actionTaken = true;
                answerClickListener.onClick(null);
            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                if (actionTaken) {
                    return;
                }
                actionTaken = true;
                dismissListener.onDismiss();
            }
        };

        mFastAnswerLyt.setOnTouchListener(answerTouchListener);

        // A swipe up opens the chat only when the list cannot scroll further up, and a swipe down
        // dismisses only when it cannot scroll further down. actionTaken is set even when that
        // condition fails. Example: a first upward swipe while the list is scrolled does nothing,
        // and every later swipe on the list is ignored too.
        ScrollAwareTouchListener listTouchListener = new ScrollAwareTouchListener(getContext()) {

            boolean actionTaken = false;

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if (actionTaken) {
                    return;
                }
                actionTaken = true;

                if (!mMessagesList.canScrollVertically(-1)) {
                    answerClickListener.onClick(null);
                }
            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
                if (actionTaken) {
                    return;
                }

                actionTaken = true;
                if (!mMessagesList.canScrollVertically(1)) {
                    dismissListener.onDismiss();
                }
            }
        };
        mContentView.setOnTouchListener(listTouchListener);
        mMessagesList.setOnTouchListener(listTouchListener);

        // Posted so the overscroll effect is attached after the row is laid out.
        mFastAnswerLyt.post(new Runnable() {
            @Override
            public void run() {
                OverScrollDecoratorHelper.setUpOverScroll(mFastAnswerLyt);
            }
        });
    }

    /**
     * Same three-entry rule as bind, except for the final step: the row is shown again whenever at
     * least one entry is non-empty. Example: {"Yes", "", "No"} is set to GONE on the empty entry,
     * then to VISIBLE, while {"", null, ""} stays hidden. Any array whose length is not 3 hides
     * it.
     */
    public void setFastAnswers(String[] fastAns) {
        this.fastAnswers = fastAns;
        if (fastAns == null || fastAns.length != 3) {
            mFastAnswerLyt.setVisibility(GONE);
        } else {
            mAnswer1.setText(fastAns[0]);
            mAnswer2.setText(fastAns[1]);
            mAnswer3.setText(fastAns[2]);

            boolean hideButtons = true;
            if (fastAns[0] == null || fastAns[0].isEmpty()) {
                mFastAnswerLyt.setVisibility(GONE);
            } else {
                hideButtons = false;
            }

            if (fastAns[1] == null || fastAns[1].isEmpty()) {
                mFastAnswerLyt.setVisibility(GONE);
            } else {
                hideButtons = false;
            }

            if (fastAns[2] == null || fastAns[2].isEmpty()) {
                mFastAnswerLyt.setVisibility(GONE);
            } else {
                hideButtons = false;
            }

            if (hideButtons) {
                mFastAnswerLyt.setVisibility(GONE);
            } else {
                mFastAnswerLyt.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Each color comes from its preference string through Color.parseColor, which throws
     * IllegalArgumentException on a malformed string; nothing here catches it. A value of 0 means
     * "not set" for the button, sent and received colors, so a preference of fully transparent
     * black also counts as unset.
     */
    private void applyPreference(ChatPreference chatPreference) {
        themeColor = ContextCompat.getColor(getContext(), R.color.theme_background);

        if (chatPreference != null && chatPreference.getThemeColor() != null) {
            themeColor = Color.parseColor(chatPreference.getThemeColor());
        }

        int buttonColor = 0;
        if (chatPreference != null && chatPreference.getPrimaryColor() != null) {
            buttonColor = Color.parseColor(chatPreference.getPrimaryColor());
        }

        int sentColor = 0;
        if (chatPreference != null && chatPreference.getSentBubbleColor() != null) {
            sentColor = Color.parseColor(chatPreference.getSentBubbleColor());
        }

        int receivedColor = 0;
        if (chatPreference != null && chatPreference.getReceivedBubbleColor() != null) {
            receivedColor = Color.parseColor(chatPreference.getReceivedBubbleColor());
        }

        tintView(mAppBar, themeColor);

        tintView(mChatLayout, themeColor);
        tintView(mBackgroundView, themeColor);

        tintView(mInputLayout, themeColor);
        tintView(mReplyLyt, themeColor);

        if (buttonColor != 0) {
            styleAnswerView(mAnswer1, buttonColor);
            styleAnswerView(mAnswer2, buttonColor);
            styleAnswerView(mAnswer3, buttonColor);

            // If applying a background tint list throws, the reply button falls back to a flat
            // background color.
            try {
                ViewCompat.setBackgroundTintList(mReplyButton, ColorStateList.valueOf(buttonColor));
            } catch (Exception e) {
                mReplyButton.setBackgroundColor(buttonColor);
            }

            // Text on the reply button is black on light button colors and white on dark ones, as
            // judged by MessageUtils.isLightColor.
            if (MessageUtils.isLightColor(buttonColor)) {
                mReplyButton.setTextColor(Color.BLACK);
            } else {
                mReplyButton.setTextColor(Color.WHITE);
            }
        }

        applyBubbleColors(themeColor, sentColor, receivedColor);

        applyShadowBackground(themeColor);

        if (chatPreference != null && chatPreference.getUri() != null) {
            setBackgroundImageUrl(chatPreference.getUri());
        }
    }

    // Vertical swipes that start outside the message list open the chat or dismiss the head
    private boolean handleTouch(MotionEvent event) {
        // The first-item rectangle is built inside a try block. If the layout manager has no child
        // at 0, the rectangle is already created but stays empty, contains no point, and makes
        // touchOutsideList true. If there is no layout manager, it stays null and touchOutsideList
        // is false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Rect globalLocalFrame = new Rect();
            Rect firstItemLocalFrame = null;
            try {
                View firstItemView = mMessagesList.getLayoutManager().getChildAt(0);
                firstItemLocalFrame = new Rect();
                firstItemView.getGlobalVisibleRect(firstItemLocalFrame);
            } catch (Exception e) {
            }

            mMessagesList.getGlobalVisibleRect(globalLocalFrame);
            // Compares the event's coordinates with the global visible rectangles just filled in.
            touchOutside = !globalLocalFrame.contains((int) event.getX(), (int) event.getY());

            if (firstItemLocalFrame != null) {
                touchOutsideList = !firstItemLocalFrame.contains((int) event.getX(), (int) event.getY());
            } else {
                touchOutsideList = false;
            }
        }

        // UP is checked before MOVE and DOWN, so a finishing gesture is judged on the start point
        // and move count of that same gesture.
        if (touchOutside || touchOutsideList) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Needs at least two MOVE events and a mainly vertical drag longer than 10px.
                // Example: dy = 40, dx = 15 qualifies; dy = 8 does not. A negative dy (dragging
                // up) opens the chat, and a positive one dismisses, as the swipe listeners do.
                if (moveCount > 1) {
                    float distanceY = event.getRawY() - touchDownY;
                    float distanceX = event.getRawX() - touchDownX;

                    if (Math.abs(distanceY) > Math.abs(distanceX) && Math.abs(distanceY) > 10) {
                        if (distanceY < 0) {
                            // Returning false after a handled swipe lets the event go on to the
                            // child views. The true below consumes it once an action has been
                            // taken.
                            if (swipeHandled) {
                                return false;
                            }
                            swipeHandled = true;

                            // Dragging up opens the chat only when the list is already at its top,
                            // unless the touch began outside the first item.
                            if (!mMessagesList.canScrollVertically(-1) || touchOutsideList) {
                                if (answerClickListener != null) {
                                    answerClickListener.onClick(null);
                                }
                            }
                        } else {
                            if (swipeHandled) {
                                return false;
                            }
                            swipeHandled = true;

                            if (!mMessagesList.canScrollVertically(1) || touchOutsideList) {
                                if (dismissListener != null) {
                                    dismissListener.onDismiss();
                                }
                            }
                        }

                        return true;
                    }
                }

                // A release inside the list but outside the first item, without a qualifying drag,
                // counts as a tap and opens the chat.
                if (!touchOutside && touchOutsideList) {
                    if (swipeHandled) {
                        return false;
                    }
                    swipeHandled = true;

                    if (answerClickListener != null) {
                        answerClickListener.onClick(null);
                    }

                    return true;
                }

                // Clears the drag start so that the next MOVE or DOWN records a new one.
                touchDownX = 0;
                touchDownY = 0;
                moveCount = 0;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The start point is taken from the first MOVE after a reset, because a DOWN is
                // not reset-checked here and UP clears the values.
                if (touchDownX == 0 && touchDownY == 0) {
                    touchDownX = event.getRawX();
                    touchDownY = event.getRawY();
                    moveCount = 0;
                }
                moveCount++;
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = event.getRawX();
                touchDownY = event.getRawY();
                moveCount = 0;
            }
        }
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Runs 50ms after attaching. Unless home was pressed, it posts a quit event with no
        // payload, then slides the fast-answer row from its current left margin to 0 over 200ms,
        // requesting layout on each frame. The cast requires the row's parent to be a
        // RelativeLayout.
        mMessagesList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ChatHeadService.homePressed) {
                    EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.QUIT_CHAT_HEAD_ACTIVITY));
                }

                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFastAnswerLyt.getLayoutParams();

                ValueAnimator slideAnimator = ValueAnimator.ofInt(params.leftMargin, 0);
                slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // get the value the interpolator is at
                        Integer value = (Integer) animation.getAnimatedValue();
                        params.leftMargin = value;
                        mFastAnswerLyt.requestLayout();
                    }
                });

                slideAnimator.setDuration(200);
                slideAnimator.start();
            }
        }, 50);
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Cancels the background image load. Any throwable is ignored so that detaching always
            // reaches the superclass call.
            glideManager.clear(mBackgroundImage);
        } catch (Throwable e) {
        }
        super.onDetachedFromWindow();
    }

    public void setBackgroundImageUrl(String imageUrl) {
        // A string of "#" plus six characters is taken as a color. Example: "#1A2B3C" sets a
        // background color, while "#ABC" (length 4) goes to the image loader as a URL. A parse
        // failure is ignored, and the method returns without loading an image either way. A null
        // argument throws here; applyPreference checks for null first.
        if (imageUrl.startsWith("#") && imageUrl.length() == 7) {
            try {
                int color = Color.parseColor(imageUrl);
                mBackgroundImage.setBackgroundColor(color);
            } catch (Exception e) {
            }

            return;
        }

        // The image is requested at the screen's pixel size rather than the view's size.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        glideManager
                .load(imageUrl)
                .apply(new RequestOptions().override(width, height)).into(mBackgroundImage);
    }

    /**
     * The shadow is the theme color darkened by 0.2 in HSV value, clamped at 0, faded from alpha
     * 85 to fully transparent from top to bottom. Example: value 0.6 becomes 0.4, and 0.15 becomes
     * 0. Without a theme color the bundled shadow drawable is used.
     */
    private void applyShadowBackground(int themeColor) {
        if (themeColor != 0) {
            GradientDrawable shadowLight;
            GradientDrawable shadowDark;

            float hsv[] = new float[3];
            Color.colorToHSV(themeColor, hsv);
            if (hsv[2] > 0.2f) {
                hsv[2] -= 0.2f;
            } else {
                hsv[2] = 0.0f;
            }

            int alphaColor = Color.HSVToColor(hsv);
            int startColor = Color.argb(85, Color.red(alphaColor), Color.green(alphaColor), Color.blue(alphaColor));
            int endColor = Color.argb(0, Color.red(startColor), Color.green(startColor), Color.blue(startColor));
            shadowLight = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
            shadowDark = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{endColor, startColor});

            if (mShadow != null) {
                mShadow.setBackground(shadowLight);
            }
        } else {
            if (mShadow != null) {
                mShadow.setBackgroundResource(R.drawable.actionbar_shadow);
            }
        }
    }

    private void onInitComplete() {
    }

    /**
     * True only on API level 26 exactly, and only in landscape.
     */
    private boolean isOreoLandscape() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.O && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Picks the avatar source by contact count. With null contacts or an empty list, the thread's
     * first letter and color index are used. A single contact uses its URI, else a URI built from
     * the contact id plus letter and color, else the default avatar when the letter is empty, else
     * letters. Groups get one entry per contact.
     */
    public void loadAvatar(final ThreadModel thread, ChatImageView chatImageView) {
        if (thread == null) {
            return;
        }

        if (thread.getContacts() == null) {
            chatImageView.setAvatarLetters(new String[]{thread.getSenderFirstLetter()}, thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID, new int[]{thread.getColorIndex(-1)});
        } else if (thread.getContacts().size() == 1) {
            String senderFirstLetter = thread.getSenderFirstLetter();
            if (thread.getContactUri() != null) {
                chatImageView.setAvatarImageFromUri(new String[]{thread.getContactUri()});
            } else if (thread.getContactId() != null) {
                Uri uri = MessageUtils.getContactUri(thread.getContactId());
                String uriStr = null;
                if (uri != null) {
                    uriStr = uri.toString();
                }

                int colorResId = thread.getColorIndex(-1);
                try {
                    // The first contact's color replaces the thread color index. If that lookup
                    // throws, the thread color index is kept.
                    colorResId = thread.getContacts().get(0).getColorResId(-1);
                } catch (Exception e) {
                }
                chatImageView.setAvatars(new String[]{uriStr}, new String[]{senderFirstLetter}, new int[]{colorResId});
            } else if (senderFirstLetter.isEmpty()) {
                chatImageView.setDefaultAvatar();
            } else {
                int colorResId = thread.getColorIndex(-1);
                try {
                    colorResId = thread.getContacts().get(0).getColorResId(-1);
                } catch (Exception e) {
                }

                chatImageView.setAvatarLetters(new String[]{senderFirstLetter}, thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID, new int[]{colorResId});
            }
        } else if (thread.getContacts().size() > 1) {
            int[] colors = new int[thread.getContacts().size()];
            String[] letters = new String[thread.getContacts().size()];
            String[] uris = new String[thread.getContacts().size()];

            for (int i = 0; i < thread.getContacts().size(); i++) {
                ContactModel contactModel = thread.getContacts().get(i);
                String senderFirstLetter = contactModel.getSenderFirstLetter();

                // A letter left empty after removing "+" stays null in the array. Example: "+"
                // gives null, and "A" is kept.
                if (senderFirstLetter != null && !senderFirstLetter.replace("+", "").isEmpty()) {
                    letters[i] = senderFirstLetter;
                }

                // A non-empty contact URI wins; otherwise a URI is built from the contact id when
                // there is one. Without either, the entry stays null.
                if (contactModel.getContactUri() != null && !contactModel.getContactUri().isEmpty()) {
                    uris[i] = contactModel.getContactUri();
                } else if (contactModel.getId() != null) {
                    Uri uri = MessageUtils.getContactUri(contactModel.getId());
                    if (uri != null) {
                        uris[i] = uri.toString();
                    }
                }

                colors[i] = contactModel.getColorResId(-1);
            }

            chatImageView.setAvatars(uris, letters, colors);
        } else {
            chatImageView.setAvatarLetters(new String[]{thread.getSenderFirstLetter()}, thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID, new int[]{thread.getColorIndex(-1)});
        }
    }

    /**
     * Builds a new message adapter around one message, with an image loader and a tile-view
     * factory, then shows the message at position 0 and routes taps on it to answerClickListener.
     */
    private void setupMessageList(MessageModel messageModel) {
        messagesAdapter = new MessagesListAdapter<MessageModel>("Me", new ImageLoader() {
            @Override
            public void a(ImageView imageView, String url, final ImageLoader.a_2 imageCallback) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                // An empty URL collapses only the sender-avatar image to zero width; other image
                // views are left as they are.
                if (url == null || url.isEmpty()) {
                    if (imageView.getId() == R.id.messageUserAvatar) {
                        params.width = (int) MessageUtils.dpToPx(context, 0.0F);
                        imageView.setLayoutParams(params);
                    }
                    return;
                }

                // The "ts" query parameter is removed before the MIME lookup and before loading.
                String originTransferUrl = MessageUtils.removeQueryParameter(url, "ts");
                String fileName = MessageUtils.getMimeType(context, originTransferUrl);
                int borderRadius = (int) context.getResources().getDimension(R.dimen.message_bubble_corners_radius);
                int imageSize = (int) MessageUtils.dpToPx(context, 220.0F);
                int smallImageSize = (int) MessageUtils.dpToPx(context, 72.0F);

                // A view still at the 72dp small size is widened to 220dp. The typing indicator
                // below sets it back to 72dp.
                if (params.width == smallImageSize ) {
                    params.width = imageSize;
                    imageView.setLayoutParams(params);
                }

                // The typing indicator is a bundled GIF loaded without disk caching. Videos load a
                // 0.1-scale thumbnail, "image/gif" is decoded as an animation, and everything else
                // loads as a still image. Every branch except the typing indicator passes the
                // corner radius, target size and callback to BubbleTransformation.
                if (url.equals("typing_indicator.gif")) {
                    params.width = (int) MessageUtils.dpToPx(context, 72.0F);
                    imageView.setLayoutParams(params);

                    glideManager.asGif()
                            .load(Integer.valueOf(R.drawable.typing_indicator))
                            .apply(new RequestOptions()
                                    .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .transition(new DrawableTransitionOptions().crossFade())
                            .into(imageView);
                } else if (fileName != null && fileName.contains("video")) {
                    glideManager
                            .load(originTransferUrl)
                            .thumbnail(0.1f)
                            .apply(new RequestOptions().transform(new BubbleTransformation(borderRadius, imageSize, imageCallback)).dontAnimate()
                                    .placeholder(R.drawable.ic_place_holder))
                            .into(imageView);

                } else if (fileName != null && fileName.equals("image/gif")) {
                    glideManager
                            .asGif().load(originTransferUrl)
                            .apply(new RequestOptions().transform(new BubbleTransformation(borderRadius, imageSize, imageCallback)))
                            .transition(new DrawableTransitionOptions().crossFade())
                            .into(imageView);
                } else {
                    glideManager.load(originTransferUrl)
                            .apply(new RequestOptions().transform(new BubbleTransformation(borderRadius, imageSize, imageCallback)).dontAnimate()
                                    .placeholder(R.drawable.ic_place_holder))
                            .into(imageView);
                }
            }

            @Override
            public void a(ImageLoader.b_2 progress) {

            }

            @Override
            public void a(com.stfalcon.chatkit.commons.e.c_2 attachment) {

            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }
        }, new com.stfalcon.chatkit.commons.b_2() {
            @Override
            public View a(ViewGroup viewGroup, final com.stfalcon.chatkit.commons.e.b_2 message, boolean b) {
                String text = message.getText();
                // For a card message, the last RecyclerView child of the parent is reused, or a
                // new one is created. It is then given fixed tile dimensions, a horizontal layout
                // and a new adapter each time. Any other text gets an empty plain View.
                if (MessageUtils.isMagicCard(text)) {
                    RecyclerView tileView = null;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        View childAt = viewGroup.getChildAt(i);
                        if (childAt instanceof RecyclerView) {
                            tileView = (RecyclerView) childAt;
                        }
                    }

                    if (tileView == null) {
                        tileView = new RecyclerView(context);
                    }

                    int height = (int) MessageUtils.getTileHeight(viewGroup.getContext());
                    int width = (int) MessageUtils.getTileWidth(viewGroup.getContext());

                    tileView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
                    tileView.setHasFixedSize(true);
                    tileView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                    tileView.setItemAnimator(null);
                    final MainRecyclerViewAdapter rvtileMain = new MainRecyclerViewAdapter(context);
                    tileView.setAdapter(rvtileMain);
                    ArrayList<String> tileUrls = MessageUtils.getTileUrls(text);

                    // Only the first tile URL is loaded, so a card message must yield at least one
                    // URL, or get(0) throws.
                    loadTile(rvtileMain, message, tileUrls.get(0), b);
                    return tileView;
                }

                return new View(context);
            }

            @Override
            public void a(View view, boolean selected) {
                // Selection is applied to the tile holder at adapter position 0, and the tile view
                // stops taking clicks and focus while selected.
                if (view != null && view instanceof RecyclerView) {
                    RecyclerView tileView = (RecyclerView) view;
                    if (tileView.getChildCount() > 0) {
                        if (tileView.findViewHolderForAdapterPosition(0) instanceof MainRecyclerViewAdapter.TileViewHolder) {
                            MainRecyclerViewAdapter.TileViewHolder holder = (MainRecyclerViewAdapter.TileViewHolder) tileView.findViewHolderForAdapterPosition(0);
                            holder.updateSelection(selected);
                            tileView.setClickable(!selected);
                            tileView.setFocusable(!selected);
                        }
                    }
                }
            }

            @Override
            public void a(View view, final com.stfalcon.chatkit.commons.e.b_2 message, boolean b) {
                String text = message.getText();

                // On rebind, an existing tile adapter has its tiles cleared before the first URL
                // is reloaded; without a tile adapter, a new one is attached.
                if (MessageUtils.isMagicCard(text) && view != null && view instanceof RecyclerView) {
                    RecyclerView tileView = (RecyclerView) view;
                    if (tileView.getAdapter() != null && tileView.getAdapter() instanceof MainRecyclerViewAdapter) {
                        MainRecyclerViewAdapter rvtileMain = (MainRecyclerViewAdapter) tileView.getAdapter();
                        rvtileMain.setTiles(null, message);
                        ArrayList<String> tileUrls = MessageUtils.getTileUrls(text);
                        loadTile(rvtileMain, message, tileUrls.get(0), b);
                    } else {
                        final MainRecyclerViewAdapter rvtileMain = new MainRecyclerViewAdapter(context);
                        tileView.setAdapter(rvtileMain);
                        ArrayList<String> tileUrls = MessageUtils.getTileUrls(text);
                        loadTile(rvtileMain, message, tileUrls.get(0), b);
                    }
                }
            }
        });

        mMessagesList.a(messagesAdapter, false, false);
        mMessagesList.setStackFromEnd(false);
        messagesAdapter.a(messageModel, false, true);

        // A tap on a message passes the list itself as the view. That matches no answer button, so
        // no message extra is added and, on Oreo landscape, landscape_keyboard is false.
        messagesAdapter.a(new MessagesListAdapter.l_2<MessageModel>() {
            @Override
            public void a(MessageModel message) {
                answerClickListener.onClick(mMessagesList);
            }
        });

        mMessagesList.scrollToPosition(0);
    }

    private void loadTile(final MainRecyclerViewAdapter rvtileMain, final com.stfalcon.chatkit.commons.e.b_2 message, String tileUrl, final boolean isSelected) {
        // Asks the presenter for the tile behind a URL. On success the tile takes the given
        // selection state and fills the adapter. On failure only a MessageModel is flagged as
        // having no tile URL, and the whole message adapter is refreshed.
        presenter.loadReferenced(ChatHeadPresenter.LoadType.GET_TILE_FROM_URL, tileUrl, null, null, -1L, new Observer<TileModel>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(TileModel tileModel) {
                tileModel.setSelected(isSelected);
                rvtileMain.setTiles(tileModel, message);
            }

            @Override
            public void onError(Throwable throwable) {
                if (message instanceof MessageModel) {
                    ((MessageModel) message).setNoTileUrl(true);
                    messagesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Callbacks to the host. onDismiss is called for swipe-down, close, call and the contact
     * avatar, and when bind finds no message. onTouchOutside is called for every dispatched touch
     * event. onFastReply and then onOpenChat are called before a non-landscape chat launch.
     */
    public static interface DismissListener {
        void onDismiss();

        void onFastReply();

        void onTouchOutside();

        void onOpenChat();
    }

    private void setupMenuListener(final ThreadModel thread, final String phone, final DismissListener dismissListener) {
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Call dismisses and then starts InvisibleActivity with action 1001 and the phone
                // number. Close cancels the thread's notification before dismissing. Any other
                // item is reported as handled too.
                switch (item.getItemId()) {
                    case R.id.action_call:
                        dismissListener.onDismiss();
                        startInvisibleActivity(thread, phone);
                        break;
                    case R.id.action_close:
                        if (thread != null) {
                            MessageUtils.cancelNotification(getContext(), thread.getThreadId());
                        }
                        dismissListener.onDismiss();
                        break;
                }
                return true;
            }
        });
    }

    private void startInvisibleActivity(ThreadModel thread, String phone) {
        Intent intent = new Intent(context, InvisibleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("thread", thread);
        intent.putExtra("fast_replies", fastAnswers);
        intent.putExtra("phone", phone);
        intent.putExtra("action", 1001);
        context.startActivity(intent);
    }

    /**
     * Differs from startInvisibleActivity only in action code 1002 and the extra "saved" flag.
     */
    private void startInvisibleActivityWithSave(final ThreadModel thread, final String phone, boolean saved) {
        Intent intent = new Intent(context, InvisibleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("thread", thread);
        intent.putExtra("fast_replies", fastAnswers);
        intent.putExtra("phone", phone);
        intent.putExtra("saved", saved);
        intent.putExtra("action", 1002);
        context.startActivity(intent);
    }

    /**
     * A GradientDrawable background takes the theme color, at alpha 229 for the reply layout. For
     * a LayerDrawable only its background layer is recolored, and other drawable types are left
     * unchanged.
     */
    private void tintView(View view, int themeColor) {
        if (themeColor == 0) {
            return;
        }

        Drawable drawable = view.getBackground();

        if (drawable instanceof GradientDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) drawable;

            gradientDrawable.mutate();
            if (view.equals(mReplyLyt)) {
                gradientDrawable.setColor(Color.argb(229, Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor)));
            } else {
                gradientDrawable.setColor(themeColor);
            }

        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = ((LayerDrawable) drawable);
            layerDrawable.mutate();
            Drawable backGDrawable = layerDrawable.findDrawableByLayerId(R.id.background);

            if (backGDrawable instanceof GradientDrawable) {
                GradientDrawable gradientDrawable = ((GradientDrawable) backGDrawable);
                gradientDrawable.mutate();
                gradientDrawable.setColor(themeColor);
            }
        }
    }

    private void applyBubbleColors(int primaryColor, int sentColor, int receivedColor) {

        // Unset (zero) bubble colors fall back to the bundled green and grey resources before
        // being handed to the message list.
        if (sentColor == 0) {
            sentColor = ContextCompat.getColor(getContext(), R.color.bubbleGreen);
        }

        if (receivedColor == 0) {
            receivedColor = ContextCompat.getColor(getContext(), R.color.bubbleGrey);
        }

        if (mMessagesList != null) {
            mMessagesList.a(primaryColor, sentColor, receivedColor);
        }
    }
}
