package com.group.chat.message.presentation.chat;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.group.chat.message.R;
import com.group.chat.message.common.DarkModeSchedule;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.settings.SettingsManager;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.view.ChatBannerView;
import com.group.chat.message.view.ChatOverlayView;
import com.group.chat.message.view.ContactCompleteView;
import com.group.chat.message.view.ProviderWebView;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import io.alterac.blurkit.BlurLayout;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChatActivity extends BaseComposerActivity implements ChatView {

    MessagesList mChatView;

    ContactCompleteView mContactCompleteView;

    LinearLayout mTileButtonsLayout;

    ImageButton mTileSendButton;

    LinearLayout mNotifierLayout;

    TextView mNoReplyText;

    RecyclerView mContactsList;

    BlurLayout mBlurView;

    BlurLayout mTopBlurView;

    RelativeLayout mKeyboardBackgroundView;

    RelativeLayout mInputLayout;

    /**
     * messageAdapter serves the single list and list 0; secondaryAdapter serves list 1 in
     * dual-list mode.
     */
    private CustomMessageListAdapter messageAdapter, secondaryAdapter;

    ChatScreen presenter2;

    private ChatPagerAdapter chatPagerAdapter;

    private ArrayList<ProviderWebView> chatItems;

    private AlertDialog alertDialog2;

    private ProgressDialog progressDialog2;

    private BottomSheetDialog bottomSheetDialog;

    private ChatOverlayView emojiPanel;

    private ChatBannerView attachmentView;

    private Handler handler;

    private int loadOffset = 0;

    private boolean contactsFocused = false;

    private CompositeDisposable disposables = new CompositeDisposable();

    private boolean pendingSend = false;

    boolean contactSearchEnabled = false;

    private boolean contactPickerOpen;

    private boolean composeMode;

    private ArrayList<ClickableSpan> clickableSpans = new ArrayList<>();

    /**
     * Pushes the in-service flag to SettingsManager and connectionSubject. With no presenter or no
     * thread loaded, the state is still reported.
     */
    class ServiceStateListener extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);

            // The thread with id -200 does not report the service state
            if (presenter2 == null || presenter2.getThread() == null ||
                    presenter2.getThread().getThreadId() != -200L) {

                // SettingsManager is only updated while connectionSubject exists, so both always
                // receive the same value.
                if (connectionSubject != null) {
                    SettingsManager.getInstance().setInService(serviceState.getState() == ServiceState.STATE_IN_SERVICE);

                    connectionSubject.onNext(serviceState.getState() == ServiceState.STATE_IN_SERVICE);
                }
            }
        }
    }

    private ServiceStateListener phoneStateListener;

    enum DragTarget {
        NONE,
        DELETE,
        SHARE,
        SEND
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No menu is inflated without a presenter, because every item below reads presenter state.
        if (presenter2 == null) {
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

            // Both background types get a radius of 28 / 2f = 14 dp, converted to pixels for this
            // display.
            if (backgroundView instanceof CardView) {
                ((CardView) backgroundView).setRadius(MessageUtils.dpToPx(this, 28 / 2f));
            } else
            if (backgroundView instanceof  com.belmelin.bulent.smartimageview.carbon.RelativeLayout) {
                ((com.belmelin.bulent.smartimageview.carbon.RelativeLayout) backgroundView).setCornerRadius(MessageUtils.dpToPx(this, 28 / 2f));
            }

            if (!presenter2.isContactSaved()) {
                imageView.setIconResource(R.drawable.drawable_action_add_contact);

                // A theme color of 0 means none is set, and the icon keeps its own color. A dark
                // theme color gets a white icon.
                if (getThemeColor() != 0 && !MessageUtils.isLightColor(getThemeColor())) {
                    imageView.setIconTint(Color.WHITE);
                }

                FrameLayout frameLayout = (FrameLayout) imageView.findViewById(R.id.frameLayout1);
                if (frameLayout != null) {
                    frameLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter2.onContactClicked(imageView);
                    }
                });

            } else {
                presenter2.loadContactAvatar(imageView);

                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter2.onContactClicked(imageView);
                    }
                });
            }
        } else {
            // Without an action view, the item falls back to a plain icon: view-contact if the
            // contact is saved, otherwise add-contact.
            Drawable contactIcon = ContextCompat.getDrawable(this,
                    presenter2.isContactSaved() ?
                            R.drawable.drawable_action_view_contact :
                            defaultIcon);

            if (getThemeColor() != 0 && !MessageUtils.isLightColor(getThemeColor())) {
                DrawableCompat.setTint(contactIcon, Color.WHITE);
            }

            menuItem.setIcon(contactIcon);
        }

        MenuItem headerItem = menu.findItem(R.id.action_contact);
        MenuItem more = menu.findItem(R.id.action_more);
        MenuItem call = menu.findItem(R.id.action_call);
        // "More" is offered only once a thread exists and is ready.
        more.setVisible(presenter2.getThread() != null && presenter2.isThreadReady());
        headerItem.setVisible(!composeMode);

        if (getThemeColor() != 0 && !MessageUtils.isLightColor(getThemeColor())) {
            Drawable drawable = call.getIcon();
            if (drawable != null) {
                // Mutated first so the white tint stays on this icon and does not reach other
                // users of the same drawable resource.
                drawable.mutate();
                DrawableCompat.setTint(drawable, Color.WHITE);
            }
        }

        call.setVisible(!composeMode && !presenter2.isGroupChat());

        // Runs last so emojiBlocked or restricted overrides the visibility set above.
        if (emojiBlocked || restricted) {
            headerItem.setVisible(false);
            call.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCustomMenuItemSelected(int menuItem) {
        switch (menuItem) {
            case R.id.action_dark_mode:
                showDarkModeAlert();
                break;
            case R.id.action_chat_preference:
                ChatDialogs.showChatPreferences(this, threadId, chatName, true);
                break;
            case R.id.action_ringtone:

                // API 26 and up goes through the presenter; older versions show the in-app
                // ringtone picker.
                if (Build.VERSION.SDK_INT >= 26) {
                    presenter2.openRingtoneSettings();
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
     * Receivers and the telephony listener are released first, and telephony errors are swallowed.
     * super.onDestroy runs last, after every view and dialog is dismissed.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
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
            Glide.a((Context) this).b();
        } catch (Throwable ignored) {

        }

        // Unsubscribed before the reference is cleared at presenter2 = null. After that, code
        // guarded by presenter2 != null becomes a no-op.
        if (presenter2 != null) {
            presenter2.unsubscribe();
        }

        mBlurView.a(mChatView);
        mTopBlurView.a(mChatView);

        try {
            mChatView.clearOnScrollListeners();
        } catch (Exception e) {

        }

        presenter2 = null;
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
            emojiPanel.release();
        }

        if (attachmentView != null) {
            attachmentView.dismiss();
        }

        mInput.c();

        clickableSpans.clear();

        chatItems = null;

        dismissPopupWindow();

        super.onDestroy();
    }

    /**
     * A share with EXTRA_TEXT takes precedence over EXTRA_STREAM. Either one forces compose mode
     * and contact search. Any other intent reads the "compose" extra, which defaults to false.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        contactPickerOpen = true;

        mContactCompleteView.reset();

        // Both lines only record a stack trace for the logs; neither throws.
        new Exception().printStackTrace();

        MessageUtils.logException(new Throwable("Not crash, for logs: ChatActivity onNewIntent"));

        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            presenter2.startCompose();
            composeMode = true;
            contactSearchEnabled = true;

            mInput.getInputEditText().setText(intent.getStringExtra(Intent.EXTRA_TEXT));
        } else if (intent.hasExtra(Intent.EXTRA_STREAM)) {

            final List<Fragment> fragments = getSupportFragmentManager().getFragments();
            // Runs one transaction per non-null fragment in the manager's list before compose
            // starts.
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    FragmentTransaction transaction = getSupportFragmentManager().a();
                    transaction.c(fragment);
                    transaction.a();
                }
            }

            presenter2.startCompose();
            composeMode = true;
            contactSearchEnabled = true;

            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

            // With no stream URI, compose still starts but nothing is attached.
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

            // Both the static sThreadId and the field are assigned before the -1 check. A missing
            // "th_id" therefore stores -1 and then finishes.
            MessagesDataSource.sThreadId = this.threadId = threadId;

            if (threadId == -1) {
                finish();
                return;
            }

            resetState();

            if (presenter2 != null) {
                getMessagesList(presenter2.isFirstListSelected() ? 0 : 1).setVisibility(View.VISIBLE);
                mContactsList.setVisibility(View.GONE);

                MessageModel message = intent.getParcelableExtra("message");
                boolean reschedule = intent.getBooleanExtra("reschedule", false);

                presenter2.loadThread(threadId, isArchived, message, reschedule, false);

                // Once the thread has loaded, "message" and "reschedule" are removed from the
                // intent so a later read of it does not act on them again.
                if (message != null) {
                    MessageUtils.markMessageOpened(this, (long) message.getMessageId());

                    intent.removeExtra("message");
                    intent.removeExtra("reschedule");
                }
            }

            boolean showKeyboardLandscape = intent.getBooleanExtra("landscape_keyboard", false);

            if (intent.getBooleanExtra("keyboard", false) || showKeyboardLandscape) {
                try {
                    InputMethodManager imm =
                            (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                    // Landscape forces the keyboard open; otherwise the input takes focus and the
                    // keyboard is shown implicitly. Failures here are ignored and the screen stays
                    // usable.
                    if (showKeyboardLandscape) {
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
                // No keyboard was asked for, so it stays hidden on entry.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

        } else {
            showNewChatView();

            this.updateOptionsMenu(false);
        }

        if (presenter2 != null) {
            presenter2.refreshThread();

            // A thread that is not ready is marked inactive and reloaded.
            if (!presenter2.isThreadReady()) {
                presenter2.setActive(false);
                presenter2.reload();
            }
        }

        // composeMode and thread state may have changed, so the menu is rebuilt.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_call:
                presenter2.startCall();
                break;
            case android.R.id.home:
                handleBackPress();
                return true;
            case R.id.action_contact:
                presenter2.onContactClicked((AnchorView) null);
                break;
            case R.id.action_more:
                showChatPopup(findViewById(R.id.action_more));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mBlurView.e();
        mTopBlurView.e();

        // While paused, the window does not resize for the keyboard. onResume restores
        // ADJUST_RESIZE unless panelSuppressed is set.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        if (presenter2 != null) {
            presenter2.onViewPaused();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Blur is only rebuilt here after onWindowFocusChanged has run it once.
        if (contactsFocused) {
            setupBlurLayouts();
        }

        if (!panelSuppressed) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        }

        if (mInput != null) {
            mInput.getInputEditText().requestFocus();
        }

        // Of the listener's callbacks, only removeCallback acts: it stops location updates.
        if (locationModel != null) {
            locationModel.checkForUpdate(new LocationModel.LocationChangeListener() {
                @Override
                public void onLocationUpdated(double lat, double lng) {

                }

                @Override
                public void onShare(String address, String encodedAddress) {

                }

                @Override
                public void removeCallback() {
                    if (locationModel != null) {
                        locationModel.removeUpdates();
                    }
                }

            });
        }

        if (presenter2 != null) {
            presenter2.onViewResumed();

            // If a chat head is open for this chat, it is told to quit while the full screen is
            // showing.
            if (presenter2.chatHead != null) {
                EventBus.getDefault().post(new BusEvent<>(presenter2.chatHead,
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

        if (hasFocus && presenter2 != null) {
            // Posted to the visible list so blur setup runs after its layout pass. contactsFocused
            // makes onResume repeat the setup later.
            getMessagesList(presenter2.isFirstListSelected() ? 0 : 1).post(new Runnable() {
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
        return presenter2;
    }

    @Override
    public void setNightMode(int mode) {
        presenter2.saveNightMode(mode);

        // Mode 3 is saved but never passed to setDefaultNightMode here; followSystemNightMode
        // handles it instead.
        if (mode == 3) {
            followSystemNightMode();
        } else {
            if (mode == AppCompatDelegate.MODE_NIGHT_YES) {
                prepareDarkMode();
            }

            // Compared before setDefaultNightMode; after that call the two values would always
            // match and nothing would be re-applied.
            boolean recreate =
                    mode != AppCompatDelegate.getDefaultNightMode();

            AppCompatDelegate.setDefaultNightMode(mode);

            if (recreate) {
                applyNightChanges();
            }
        }
    }

    /**
     * Resolves mode 3 to night or day from DarkModeSchedule. From there, forceLight true moves a
     * day chat to night and forceLight false moves a night chat to day. Every other combination,
     * including any other stored mode, changes nothing.
     */
    @Override
    public void switchDarkMode(boolean forceLight) {
        int mode = presenter2.getNightMode();
        boolean shouldLightDark = false;
        boolean shouldDarkLight = false;

        if (mode == 3) {
            if (DarkModeSchedule.getInstance(getApplicationContext()).isNightTime()) {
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
            prepareDarkMode();

            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

            // A stored mode of 3 is kept as 3. Only the current night state is applied, so the
            // schedule still governs later.
            if (presenter2.getNightMode() != 3) {
                presenter2.saveNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                applyNightState(true);
            }

            EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.DARK_MODE_CHANGED));

            applyNightChanges();
        }

        if (shouldDarkLight) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            if (presenter2.getNightMode() != 3) {
                presenter2.saveNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            } else {
                applyNightState(false);
            }

            EventBus.getDefault().post(new BusEvent<>(null, BusEvent.EventType.DARK_MODE_CHANGED));

            applyNightChanges();
        }
    }

    /**
     * keyboardState true hides the blur view and the input, and shows the no-reply text unless
     * restricted.
     */
    private void applyKeyboardState(boolean keyboardState) {
        mBlurView.setVisibility(keyboardState ? View.GONE : View.VISIBLE);

        setInputVisibility(keyboardState ? View.GONE : View.VISIBLE);

        // With the input gone, weightSum 1 lets the remaining tile fill the row. Otherwise the
        // send tile shares a sum of 2.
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

        if (keyboardState) {
            hideEmojiPanel();
        }

        if (keyboardState || restricted) {
            refreshInputState();
        }
    }

    /**
     * If the notifier is already hidden and SMS is not enabled, only the menu is updated.
     * Otherwise the notifier slides out over 300 ms and the input is shown when the animation
     * ends.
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
        // These run at once, not after the animation.
        mNoReplyText.setVisibility(View.GONE);
        mInput.c(false);
    }

    /**
     * color is a color resource id, not an ARGB value. If the mask drawable is missing,
     * mask_fallback is used. Wrapping and mutating keep the tint on this copy only.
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
     * The pager's fragment list is used only for a group chat in dual-list mode outside compose.
     * If that fragment or its list does not exist yet, mChatView is returned.
     */
    private MessagesList getMessagesList(int position) {
        if (presenter2 == null ||
                !presenter2.isGroupChat() ||
                !presenter2.isDualListMode() ||
                composeMode) {
            return mChatView;
        }

        Fragment fragment = chatPagerAdapter.getFragmentAt(position);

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
     * Position 0 maps to messageAdapter and any other position to secondaryAdapter. Outside
     * dual-list group chats, messageAdapter is always used.
     */
    private MessagesListAdapter getAdapterFor(int position) {
        if (presenter2 == null ||
                !presenter2.isGroupChat() ||
                !presenter2.isDualListMode() ||
                composeMode) {

            return messageAdapter;
        }

        if (position == 0) {
            return messageAdapter;
        } else {
            return secondaryAdapter;
        }
    }

    /**
     * Posted so the input layout has been measured first. The background's top margin is the input
     * height minus 1 dp (cast to int), so it tucks just under the input. At density 2.0 with a 150
     * px input, the margin is 150 - 2 = 148 px. At density 1.5, 1 dp truncates to 1 px.
     */
    private void setInputVisibility(int visibility) {
        mInput.setVisibility(visibility);

        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mKeyboardBackgroundView.setVisibility(View.GONE);
        } else {
            mKeyboardBackgroundView.setVisibility(View.VISIBLE);
            mInputLayout.post(() -> {
                int height = mInputLayout.getMeasuredHeight();

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                        mKeyboardBackgroundView.getLayoutParams();
                // Layout is only requested when the margin actually changes, so a repeated post
                // does not trigger another layout pass.
                if (layoutParams.topMargin != (height -

                        ((int) MessageUtils.dpToPx(this, 1.0f)))) {
                    layoutParams.topMargin = height -
                            ((int) MessageUtils.dpToPx(this, 1.0f));
                    mKeyboardBackgroundView.requestLayout();
                }

            });
        }
    }

}
