package com.group.chat.message.presentation.chat;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.glide.transformation.BlurProgressCallback;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.view.ContactCompleteView;
import com.group.chat.message.view.FixedRelativeLayout;
import com.group.chat.message.view.ProviderWebView;
import com.henninghall.date_picker.PickerView;
import com.stfalcon.chatkit.utils.ExtraSpaceLayoutManager;
import com.vanniktech.emoji.ui.k_2;
import com.vanniktech.emoji.u;
import com.vanniktech.emoji.v;

import io.alterac.blurkit.BlurLayout;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Chat screen with two message lists; index 0 is used when presenter2.isFirstListActive() is true,
 * otherwise 1. Each call re-reads that flag, so a posted runnable acts on whichever list is active
 * when it runs.
 */
public class ChatActivity extends BaseComposerActivity implements ChatView {

    private ChatPagerAdapter chatPagerAdapter;
    private boolean firstLoad = true;
    private int loadOffset = 0;
    private ProgressDialog progressDialog2;
    private Handler handler;
    private boolean contactPickerOpen;
    private boolean isInForeground;
    private float scrollOffset;
    private com.elconfidencial.bubbleshowcase.f_2 showcaseBuilder;
    private com.elconfidencial.bubbleshowcase.d_2 showcaseSequence;
    private int firstVisiblePosition;

    private boolean composeMode;
    private BottomSheetDialog bottomSheetDialog;
    private int inputHeight;
    ContactCompleteView mContactCompleteView;
    FixedRelativeLayout mContentView;

    private boolean contactsFocused = false;
    boolean contactSearchEnabled = false;
    private ArrayList<ProviderWebView> chatItems;
    private int pendingScrollIndex = -1; // -1 means no pending scroll
    private BroadcastReceiver connectivityReceiver;
    private boolean receiverRegistered;
    BlurLayout mBlurView;
    ChatScreen presenter2;

    @Override
    public void clearSuggestions() {
        chatItems.clear();
    }

    @Override
    public void setupInput() {

        int inputMode = presenter2.getInputMode();
        // The emoji panel is hidden before and after setup so it always ends hidden.
        hideEmojiPanel();
        mInput.b(mContentView, getPopupListener(), emojiKeyboardListener, emojiDismissListener, keyboardListener, emojiCategoryListener, emojiImageLoader, emojiClickListener, recentEmojiProvider, inputMode);
        hideEmojiPanel();
        hideEmojiSearch();
        // firstLoad is also changed by keyboardListener, so this saves only while that state is
        // enabled.
        if (firstLoad) {
            saveDraft();
        }
    }

    @Override
    public void resetInput() {
        mInput.d();
    }

    @Override
    public void showSearchingDialog() {
        // Only one searching dialog exists at a time. The new one is indeterminate and can be
        // cancelled with back.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
        progressDialog2 = ProgressDialog.show(ChatActivity.this, "", getString(R.string.searching_text), true, true);
    }

    @Override
    public void restoreContentHeight() {
        presenter2.setExpanded(false);
        // Changing LayoutParams in place does not relayout by itself, hence requestLayout.
        mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        mContentView.requestLayout();
    }

    @Override
    public void showStickerSearch() {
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

    @Override
    public String getInputText() {
        // Typed text is returned only when there is no presenter or conversation. Otherwise the
        // conversation's last message is returned instead of the field contents.
        if (presenter2 == null || presenter2.getConversation() == null) {
            return mInput.getInputEditText().getText().toString();
        } else {
            String temp = "";
            temp = presenter2.getConversation().getLastMessage(ChatActivity.this, true);
            return temp;
        }
    }

    @Override
    public void launchLocationPicker() {
        ChatActivityHelper.start(ChatActivity.this);
    }

    @Override
    public void refreshAdapter() {
        if (presenter2 == null) {
            return;
        }
        // The adapter may not exist yet; nothing refreshes until it does.
        if (getAdapterFor(presenter2.isFirstListActive() ? 0 : 1) != null) {
            getAdapterFor(presenter2.isFirstListActive() ? 0 : 1).l();
            forceReloadBlur(false);
        }
    }

    @Override
    public void refreshMessages() {

        if (presenter2 == null) {
            Log.i("MessageDisplay", "mChatPresenter == null");
            return;
        } else if (presenter2.conversation.getMessages().size() == getAdapterFor(presenter2.isFirstListActive() ? 0 : 1).e("typing_indicator.gif")
                && ((presenter2.isTypingIndicatorShown()
                        && presenter2.isWaitingForReply())
                        || presenter2.conversation.getThreadId() == -200L)) {
            Log.i("MessageDisplay", "Second condition");
            return;

        } else if (presenter2.getConversation().getMessages().size() == 0) {
            Log.i("MessageDisplay", "Third condition");
            return;
        }
        getAdapterFor(presenter2.isFirstListActive() ? 0 : 1).g();
        getAdapterFor(presenter2.isFirstListActive() ? 0 : 1).notifyDataSetChanged();
        appendMessages(presenter2.getConversation().getMessages());
        ensureInitialized();

        // Runs after the next layout pass, when canScrollVertically reflects the new items.
        // Stack-from-end is turned on only when the content fits without scrolling either way; a
        // list that can scroll keeps normal stacking.
        getMessagesList(presenter2.isFirstListActive() ? 0 : 1).post(new Runnable() {
            @Override
            public void run() {
                if (presenter2 == null) return;
                boolean canScrollDown = getMessagesList(presenter2.isFirstListActive() ? 0 : 1).canScrollVertically(1);
                boolean canScrollUp = getMessagesList(presenter2.isFirstListActive() ? 0 : 1).canScrollVertically(-1);
                boolean shouldStackFromEnd = canScrollDown || canScrollUp;
                // Jumps to the bottom only when the list was stacked from the end, the new content
                // still fits, and no scroll is pending. A pending index (anything other than -1)
                // always wins over this jump.
                if (getMessagesList(presenter2.isFirstListActive() ? 0 : 1).getStackFromEnd()
                        && !shouldStackFromEnd
                        && pendingScrollIndex == -1) { // Don't scroll if there's a pending scroll
                    scrollToBottom();
                }
                getMessagesList(presenter2.isFirstListActive() ? 0 : 1).setStackFromEnd(!shouldStackFromEnd);
            }
        });

        try {
            Log.i("MessageDisplay", "Displayed == " + presenter2.conversation.getMessages().size());
        } catch (Exception e) {
        }
    }

    @Override
    public void hideLoadMoreIndicator() {
        getAdapterFor(presenter2.isFirstListActive() ? 0 : 1).o();
    }

    @Override
    public void clearChat() {
        try {
            // Writes the current call stack to the log without throwing.
            new Exception().printStackTrace();
            Log.i("MessageDisplay", "Chat Cleared");
        } catch (Exception e) {
        }
        getAdapterFor(presenter2.isFirstListActive() ? 0 : 1).g();
        getAdapterFor(presenter2.isFirstListActive() ? 0 : 1).notifyDataSetChanged();
    }

    @Override
    public void showDateTimePicker() {
        // Prevents stacking a second picker over one already open.
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) return;
        View bottomSheetView = getLayoutInflater().inflate(R.layout.layout_date_time_picker, null);
        PickerView dateTimePicker = bottomSheetView.findViewById(R.id.date_time_picker);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        Date inputDate = presenter2.getScheduledDate();
        // A stored schedule is reused only if it is still later than now with seconds zeroed;
        // otherwise the picker starts at the current time.
        if (inputDate != null && inputDate.compareTo(calendar.getTime()) > 0) {
            dateTimePicker.setDate(inputDate);
        } else {
            dateTimePicker.setDate(new Date());
        }

        Button okButton = bottomSheetView.findViewById(R.id.ok_button);
        Button nowButton = bottomSheetView.findViewById(R.id.now_button);

        okButton.setOnClickListener(view -> {
            unregisterNetworkReceiver();
            Date newDate = dateTimePicker.getDate();
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.set(Calendar.SECOND, 0);
            newCalendar.set(Calendar.MILLISECOND, 0);
            // Now is truncated to the minute for both checks. With now at 10:15:42.300 the
            // reference is 10:15:00.000. A pick of 10:16 passes both checks; 10:15:00 is scheduled
            // but not passed to setInputDate; 10:14 shows the past-date toast and keeps the sheet
            // open.
            if (newDate.compareTo(newCalendar.getTime()) > 0) {
                setInputDate(newDate);
            }
            if (newDate.compareTo(newCalendar.getTime()) >= 0) {
                presenter2.setScheduledDate(dateTimePicker.getDate());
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
        bottomSheetDialog = new BottomSheetDialog(this);
        // The final state is cancelable, and taps outside also dismiss the sheet.
        bottomSheetDialog.setCancelable(false);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.setCancelable(true);
        // Showing a dialog for a finishing activity can throw, so the sheet is skipped then and
        // show is guarded.
        if (isFinishing()) return;
        try {
            bottomSheetDialog.show();
        } catch (Exception e) {
        }
        bottomSheetDialog.setOnDismissListener(dialogInterface -> unregisterNetworkReceiver());
        registerTimeReceiver();
    }

    @Override
    public int getTypingIndicatorPosition() {
        return getAdapterFor(presenter2.isFirstListActive() ? 0 : 1).e("typing_indicator.gif");
    }

    @Override
    public void appendMessage(String text) {
        // new Handler() binds to the calling thread's looper, so callers need a Looper thread or
        // the constructor throws. runOnUiThread then moves the view work to the main thread after
        // the 50 ms delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (presenter2 == null) {
                            return;
                        }
                        getMessagesList(presenter2.isFirstListActive() ? 0 : 1).a(text);

                        getMessagesList(presenter2.isFirstListActive() ? 0 : 1).post(new Runnable() {
                            @Override
                            public void run() {
                                if (presenter2 == null) return;
                                boolean canScrollDown = getMessagesList(presenter2.isFirstListActive() ? 0 : 1).canScrollVertically(1);
                                boolean canScrollUp = getMessagesList(presenter2.isFirstListActive() ? 0 : 1).canScrollVertically(-1);
                                boolean shouldStackFromEnd = canScrollDown || canScrollUp;
                                getMessagesList(presenter2.isFirstListActive() ? 0 : 1).setStackFromEnd(!shouldStackFromEnd);
                            }
                        });
                    }
                });
            }
        }, 50);
    }

    @Override
    public void scrollToBottomDeferred() {
        updateStackFromEnd(false);
        getMessagesList(presenter2.isFirstListActive() ? 0 : 1).post(new Runnable() {
            @Override
            public void run() {
                if (presenter2 == null) {
                    return;
                }
                // isInForeground suppresses exactly one deferred scroll, because it is cleared
                // after every run whether or not a scroll happened.
                if (!isInForeground && pendingScrollIndex == -1) { // Only scroll if no pending scroll
                    scrollToBottom();
                }
                isInForeground = false;
            }
        });
    }

    @Override
    public void setInputLoading() {
        presenter2.setLoading(false);
    }

    @Override
    public void setTryMeSubtitle() {
        mToolbar.setSubtitle(R.string.try_me_text);
        restricted = true;
    }

    @Override
    public void scrollToBottom() {
        if (presenter2 != null) {
            // Posting defers the scroll until pending layout is done. presenter2 is checked again
            // because it may be null by the time the runnable runs. Position 0 is treated as the
            // bottom.
            getMessagesList(presenter2.isFirstListActive() ? 0 : 1).post(() -> {
                if (presenter2 != null) {
                    getMessagesList(presenter2.isFirstListActive() ? 0 : 1).scrollToPosition(0);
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
        // A null draft is ignored, and compose mode never overwrites the field.
        if (draft != null && !composeMode) {
            mInput.getInputEditText().setText(draft);
        }
    }

    @Override
    public int getFirstVisiblePosition() {
        if (presenter2 == null) return 0;
        RecyclerView.LayoutManager layoutManager = getMessagesList(presenter2.isFirstListActive() ? 0 : 1).getLayoutManager();
        if (layoutManager == null) return 0;
        // Returns 0 when there is no presenter, no layout manager or an unrecognised layout
        // manager type.
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).G();
        } else if (layoutManager instanceof ExtraSpaceLayoutManager) {
            return ((ExtraSpaceLayoutManager)layoutManager).F();
        } else return 0;
    }

    @Override
    public int removeMessage(String uid) {
        // The position is read before the removal call and returned to the caller.
        int deletePosition = getAdapterFor(presenter2.isFirstListActive() ? 0 : 1).f(uid);
        getAdapterFor(presenter2.isFirstListActive() ? 0 : 1).c(uid);
        forceReloadBlur(false);
        getMessagesList(presenter2.isFirstListActive() ? 0 : 1).post(new Runnable() {
            @Override
            public void run() {
                if (presenter2 == null) return;
                boolean canScrollDown = getMessagesList(presenter2.isFirstListActive() ? 0 : 1).canScrollVertically(1);
                boolean canScrollUp = getMessagesList(presenter2.isFirstListActive() ? 0 : 1).canScrollVertically(-1);
                boolean shouldStackFromEnd = canScrollDown || canScrollUp;
                getMessagesList(presenter2.isFirstListActive() ? 0 : 1).setStackFromEnd(!shouldStackFromEnd);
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
        composeMode = false;
        contactSearchEnabled = false;
        contactPickerOpen = false;
        mContactCompleteView.setVisibility(View.GONE);
        presenter2.resetComposeState();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void showError(String error) {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
        // A null or empty error only closes the progress dialog; no toast is shown.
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
        // A null string inserts nothing.
        if (newString == null) return;
        String rawtext = MessageUtils.toRawText(this, newString);
        mInput.a(newString, rawtext, null);
    }

    @Override
    public LocationModel getLocationModel() {
        return locationModel;
    }

    @Override
    public void requestLocation() {
        // Get location permissions and location if possible
        presenter2.updateLocationState(false, false);
        presenter2.onLocationRequested();
        LocationModel.LocationChangeListener listener = new LocationModel.LocationChangeListener() {
            @Override
            public void onLocationUpdated(double latitude, double longitude) {
                if (presenter2 != null) {
                    presenter2.onLocationUpdated();
                }
            }

            @Override
            public void onShare(String requestCode, String latlng) {

            }

            @Override
            public void removeCallback() {
                locationModel.removeUpdates();
            }
        };
        LocationModel.LocationStatus lstatus = LocationModel.getLocationStatus(this);
        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial. Both of those cases go to the app details settings screen instead of a
        // new prompt.
        if (lstatus == LocationModel.LocationStatus.PERMISSION_DENIED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                getPermissionHelper().b(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).a(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        // A location request starts only on a grant; a refusal or an error leaves
                        // the state set above unchanged.
                        if (granted) {
                            locationModel.requestGpsWithListener(ChatActivity.this, listener);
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
            locationModel.requestGpsWithListener(this, listener);
        } else {
            locationModel.getLocation(listener);
        }
    }

    @Override
    public void updateOptionsMenu(boolean blocked) {
        // Compose mode always unblocks emoji, whatever the caller passes.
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
        if (requestManager != null) {
            MessageUtils.showAttachment(this, requestManager, attachment);
        }
    }

    private u emojiClickListener = new u() {
        @Override
        public void a(String s, v pair) {
            if (presenter2 != null) {
                presenter2.onEmojiSelected(s, pair);
            }
        }
    };

    private k_2 keyboardListener = new k_2() {
        @Override
        public void a(boolean enabled) {
            // An enabled state saves the draft; a disabled one resets the edit text.
            firstLoad = enabled;
            if (firstLoad) {
                saveDraft();
            } else {
                resetInputEditText();
            }
        }
    };

    private void showInputWithAnimation(boolean doInitialScroll) {
        mBlurView.setVisibility(View.VISIBLE);
        mInput.setVisibility(View.VISIBLE);
        Animation inputAnim = AnimationUtils.loadAnimation(this, R.anim.show_up);
        // The duration is forced to 300 ms whatever the animation resource says.
        inputAnim.setDuration(300);
        inputAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (doInitialScroll) {
                    // onInputShown fires 500 ms after the animation ends, and only for an initial
                    // scroll.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (presenter2 != null) {
                                presenter2.onInputShown();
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
        // A dummy loader blurs with the TOP position; a real one uses BOTTOM.
        BlurProgressCallback.BlurPosition position = isDummy ? BlurProgressCallback.BlurPosition.TOP : BlurProgressCallback.BlurPosition.BOTTOM;
        return (imageView, url, radius, targetWidth, targetHeight) -> requestManager.a(url)
                .a(new com.bumptech.glide.p.h_2().a(new BlurProgressCallback(targetWidth, targetHeight, radius, position)))
                .a(new BlurViewTarget(this, imageView));
    }
}
