package com.group.chat.message.presentation.chat;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.settings.SettingsManager;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.view.ContactCompleteView;
import com.group.chat.message.view.FixedRelativeLayout;
import com.group.chat.message.view.ChatBannerView;
import com.stfalcon.chatkit.messages.MessagesList;
import com.tokenautocomplete.TokenCompleteTextView;

import io.alterac.blurkit.BlurLayout;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ChatActivity extends BaseComposerActivity implements ChatView {
    ChatScreen presenter2;

    RelativeLayout mNoNetworkLayout;
    View mNoNetworkShadow;
    private ServiceStateListener phoneStateListener;
    private boolean receiverRegistered;
    private BroadcastReceiver connectivityReceiver;

    MessagesList mChatView;
    private CustomMessageListAdapter messageAdapter;
    private com.elconfidencial.bubbleshowcase.f_2 showcaseBuilder;
    BlurLayout mTopBlurView;
    BlurLayout mBlurView;

    FixedRelativeLayout mContentView;

    private ChatBannerView attachmentView;

    private ArrayList<MessageModel> mSelectedMessages = new ArrayList<>();

    private PopupWindow contactPopup;
    private AlertDialog alertDialog2;
    private boolean contactsFocused = false;
    private ContactAdapter contactAdapter;

    private boolean composeMode;
    ContactCompleteView mContactCompleteView;

    RecyclerView mContactsList;

    private boolean presenterRestored;

    private int cursorPosition;

    private boolean pendingSend = false;

    private h.a.g0.b_2<Boolean> connectionSubject = h.a.g0.b_2.k();

    class ServiceStateListener extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);

            // Network state is published unless the presenter's thread has id -200L. With no
            // presenter, or a presenter with no thread, every update goes through.
            if (presenter2 == null || presenter2.getThread() == null || presenter2.getThread().getThreadId() != -200L) {
                if (connectionSubject != null) {
                    // The global setting and the subject get the same flag. Any state other than
                    // STATE_IN_SERVICE, such as out of service, emergency only or power off,
                    // counts as no network.
                    SettingsManager.getInstance().setNetworkAvailable(serviceState.getState() == ServiceState.STATE_IN_SERVICE);
                    connectionSubject.onNext(serviceState.getState() == ServiceState.STATE_IN_SERVICE);
                }
            }
        }
    }

    private void subscribeNetworkState() {
        try {
            connectionSubject
                    .c(5, TimeUnit.SECONDS)
                    .a(io.reactivex.android.b.a_2.a())
                    .d(connected -> {
                        if (connected) {
                            hideNoNetworkLayout();
                        } else {
                            showNoNetworkLayout();
                        }
                    });

            TelephonyManager mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            //Stop previous listener to prevent unwanted false invocations
            if(phoneStateListener != null){
                mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

            // A fresh listener is registered on each call. The earlier one is silenced first, so
            // only one listener reports.
            phoneStateListener = new ServiceStateListener();
            mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
        } catch (Exception e) { }
    }

    private void restoreCursorPosition() {
        mInput.getInputEditText().post(() -> {
            try {
                // Valid positions run from 0 to length minus 1. With text "hello", position 3 is
                // kept, while -1, 5 or 7 put the cursor at 5, the end. The work is posted so it
                // runs after the text set earlier in this frame.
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

    private void showNoNetworkLayout() {
        ViewGroup.LayoutParams layoutParams = mNoNetworkLayout.getLayoutParams();
        // A positive height means the banner is already shown or growing, so the animation is not
        // restarted.
        if (layoutParams.height > 0) {
            return;
        }

        mNoNetworkShadow.setVisibility(View.VISIBLE);
        // Height grows from 0 to 32dp, converted to pixels, over 250 ms. Each frame writes the
        // value back through setLayoutParams so the parent lays out again.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) MessageUtils.dpToPx(this, 32));
        animator.addUpdateListener(animation -> {
            layoutParams.height = (int) animation.getAnimatedValue();
            mNoNetworkLayout.setLayoutParams(layoutParams);
        });
        animator.setDuration(250);
        animator.start();
    }

    private void showNewChatView() {
        if (presenter2 != null) {
            mContactsList.setVisibility(presenter2.hasThread() ? View.GONE : View.VISIBLE);
            mChatView.setVisibility(presenter2.hasThread() ? View.VISIBLE : View.GONE);
        }

        if (presenter2.hasThread()) {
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
        // Focus and the soft keyboard are requested 100 ms later, after the visibility changes
        // below have run. Focusability is set again right before requestFocus.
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
        refreshToolbar();
        mContactCompleteView.setVisibility(View.VISIBLE);
        setTitle("");
        setTitleText("");
        mToolbar.setSubtitle(R.string.new_chat_text);

        // Caps how many recipient tokens the field accepts.
        mContactCompleteView.setTokenLimit(MessageUtils.getMaxRecipients(ChatActivity.this));

        presenter2.loadContacts();

        mContactCompleteView.setTokenClickListener(new ContactCompleteView.TokenClickListener() {
            @Override
            public void onTokenClick(ContactModel h, Rect rect) {
                // Any open popup is closed first, so at most one contact popup exists.
                dismissPopupWindow();
                LayoutInflater layoutInflater = getLayoutInflater();
                // A null parent leaves the inflated view unattached; the PopupWindow becomes its
                // host.
                ViewGroup container = null;
                View popupView = layoutInflater.inflate(R.layout.contact_popup, container);

                FastContactsAdapter.ViewHolder holder = new FastContactsAdapter.ViewHolder(popupView, ChatActivity.this.imageRequests);

                presenter2.bindContact(holder, -1, h, true);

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
                // The popup gets a non-null background drawable, which lets outside touches
                // dismiss it.
                contactPopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

                // Measured with no constraints so its height is known before showing; the
                // placement above uses that height.
                popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int tokenHeight = rect.bottom - rect.top;
                int editTextBottomY = mContactCompleteView.getTop() + mContactCompleteView.getMeasuredHeight();
                // The popup covers the tapped token when the token sits above the field's last
                // row, with its bottom edge at the token's bottom. On the last row it opens 16dp
                // below the field instead. For example, with the field bottom at 300 and a token
                // 40 high, tokens with top below 260 get the popup over them, and a token at top
                // 260 gets it at 300 plus 16dp.
                if (rect.top < editTextBottomY - tokenHeight) {
                    contactPopup.showAtLocation(mContactCompleteView, Gravity.NO_GRAVITY, rect.left, rect.bottom - popupView.getMeasuredHeight());
                } else {
                    contactPopup.showAtLocation(mContactCompleteView, Gravity.NO_GRAVITY, rect.left, editTextBottomY + (int) MessageUtils.dpToPx(ChatActivity.this, 16));
                }
            }
        });

        mContactCompleteView.setTokenListener(new TokenCompleteTextView.k_2<ContactModel>() {
            @Override
            public void a() {
                if (presenter2 == null) {
                    return;
                }
                presenter2.searchContacts(mContactCompleteView.getSearchTerm());
            }

            @Override
            public void b() {
                mInput.getInputEditText().setFocusable(true);
                mInput.getInputEditText().setFocusableInTouchMode(true);
                mInput.getInputEditText().requestFocus();
            }

            @Override
            public void c(ContactModel h) {
                mSelectedMessages.clear();
                contactAdapter.notifyDataSetChanged();
                if (presenter2 == null) {
                    return;
                }
                presenter2.setRecipients(mContactCompleteView.getObjects());
                // While the field has focus or there are no recipients, the contact list shows and
                // the chat hides. The blur branch below uses the same test and must stay in step
                // with it.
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
                    // In compose mode, attachments are allowed only once there is at least one
                    // recipient.
                    mInput.setAttachmentsEnabled(mContactCompleteView.getObjects() != null && mContactCompleteView.getObjects().size() > 0);
                }

                presenter2.updateState();
                contactAdapter.updateAdapterView();
            }

            @Override
            public void a(ContactModel h) {
                mSelectedMessages.clear();
                contactAdapter.notifyDataSetChanged();

                // An unsaved contact is changed in place: its display name is cleared and its flag
                // reset before the recipients are recomputed.
                if (h != null && h.isUnsaved()) {
                  h.setDisplayName(null);
                  h.setUnsaved(false);
                }

                presenter2.setRecipients(mContactCompleteView.getObjects());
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
                presenter2.updateState();
                contactAdapter.updateAdapterView();
            }

            @Override
            public void b(ContactModel h) {
            }
        });
    }

    private void markUnarchived() {
        applyKeyboardState(false);
        presenter2.unarchive();
        // Set after unarchiving, so finish() returns the "unarchived" extra.
        pendingSend = true;
    }

    private void unregisterNetworkReceiver() {
        try {
            if (receiverRegistered && connectivityReceiver != null) {
                unregisterReceiver(connectivityReceiver);
            }
        } catch (Exception e) { }
        // Cleared even when unregistering throws, so a later call does not try again.
        receiverRegistered = false;
    }

    @Override protected void onAttachmentAdded() {
        if (presenter2 != null) {
            presenter2.updateState();
        }
    }

    @Override protected void onVoiceRecordStart() {
        requestAudioRecording(messageSubmitListener);
    }

    @Override public boolean shouldFocusInput() {
        return composeMode;
    }

    @Override protected void onStickerPanelClosed() {
        // The restricted message wins over the compose-mode hint. The hint is skipped while the
        // activity is finishing.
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


    public void openCamera() {
        if (presenter2 == null) {
            return;
        }

        // The count of selected items picks the singular or plural text. Index 1 is used when the
        // first list is not active, and the confirm button recomputes the same index.
        int selectedCount = getAdapterFor(!presenter2.isFirstListActive() ? 1 : 0).k().size();
        String title = selectedCount == 1
                ? getString(R.string.delete_single_message_alert, selectedCount)
                : getString(R.string.delete_messages_alert, selectedCount);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.delete_alert_title)
                .setMessage(title)
                .setPositiveButton(R.string.yes_button_title, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int whichButton) {
                        presenter2.deleteMessages(getAdapterFor(!presenter2.isFirstListActive() ? 1 : 0).k(), false);
                        for (Fragment frag : getSupportFragmentManager().getFragments()) {
                            if (frag != null && frag instanceof com.stfalcon.chatkit.dismissible.g_2) {
                                ((com.stfalcon.chatkit.dismissible.g_2) frag).o();
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.no_button_title, null);
        // An earlier dialog is closed so only one is on screen.
        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.dismiss();
        }
        if (isFinishing()) return;
        try {
            alertDialog2 = builder.show();
        } catch (Exception e) { }
    }

    public void fastAnswerClicked(View view) {
        if (view instanceof TextView) {
            // Replaces whatever was typed with the tapped reply's text.
            mInput.getInputEditText().setText("");
            mInput.getInputEditText().append(((TextView) view).getText().toString());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mInput.getInputEditText(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override public void finish() {
        Log.i("CRASH DEBUG", "finishing");
        // The result is always RESULT_OK. The extra is added only after markUnarchived ran.
        if (pendingSend) {
            Intent clear = new Intent();
            clear.putExtra("unarchived", true);
            this.setResult(Activity.RESULT_OK, clear);
        } else {
            this.setResult(Activity.RESULT_OK);
        }
        super.finish();
        // Called after super.finish() so this exit animation replaces the default one.
        overridePendingTransition(R.anim.hold, R.anim.activity_right_slide);
    }

    @Override public void forceReloadBlur(boolean enabled) {
        if (presenter2 != null) {
            // The blur flags are posted to the active messages list, so they apply after that
            // list's pending work.
            getMessagesList(!presenter2.isFirstListActive() ? 1 : 0).post(() -> {
                mTopBlurView.setForceBlur(enabled);
                mBlurView.setForceBlur(enabled);
            });
        }
    }

    @Override
    public void onBackPressed() {
        if (presenter2 == null) {
            super.onBackPressed();
            return;
        }
        // When the presenter refuses, back is swallowed. Otherwise an open attachment panel closes
        // first, then the keyboard state, and only then does normal back handling run.
        if (!presenter2.canGoBack()) {
            return;
        }
        if (panelSuppressed) {
            presenter2.closeAttachmentPanel(true);
        } else if (keyboardSuppressed) {
            presenter2.setKeyboardState(false);
            // Leaving keyboard state gives the content its full height again.
            mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mContentView.requestLayout();
        } else {
            handleBackPress();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("CRASH DEBUG", newConfig.toString());
        if (this.presenter2 != null) {
            // A configuration change drops keyboard state and closes the attachment banner before
            // the input is laid out again.
            this.presenter2.setKeyboardState(false);
        }

        if (attachmentView != null && attachmentView.isShowing()) {
            attachmentView.dismiss();
        }
        mInput.refreshLayout();
        // A pending action is replayed here only when the presenter was not restored.
        if (presenter2.pendingAction != null && !presenterRestored) {
            presenter2.handlePendingAction();
        }
    }

}
