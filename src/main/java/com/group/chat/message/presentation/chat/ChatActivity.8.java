package com.group.chat.message.presentation.chat;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity;
import com.group.chat.message.view.ContactCompleteView;
import com.group.chat.message.view.FixedRelativeLayout;
import com.group.chat.message.view.OverScrollBounceBehavior;
import com.stfalcon.chatkit.messages.MessagesList;
import com.vanniktech.emoji.model.e_2;

import io.alterac.blurkit.BlurLayout;

import java.io.File;
import java.util.ArrayList;

public class ChatActivity extends BaseComposerActivity implements ChatView {

    MessagesList mChatView;
    private EmojiSearchAdapter emojiAdapter;

    ChatScreen presenter2;
    private boolean receiverRegistered;
    private boolean isFirstLoad = true;
    private int loadOffset = 0;

    private com.vanniktech.emoji.b0.h_2.a_2 currentEmojiTab = com.vanniktech.emoji.b0.h_2.a_2.EMOJI;
    private ArrayList<MessageModel> mSelectedMessages = new ArrayList<>();
    private ChatPagerAdapter chatPagerAdapter;

    private boolean composeMode;
    private int firstVisiblePosition;

    private Parcelable savedListState;

    private StickerSearchAdapter stickerAdapter;
    private AlertDialog alertDialog2;
    private ProgressDialog progressDialog2;
    private boolean isInForeground;
    private Handler handler;
    private int inputHeight;
    private e_2 gifView;

    ContactCompleteView mContactCompleteView;
    RecyclerView mSearchRecyclerView;

    BlurLayout mBlurView;
    BlurLayout mTopBlurView;

    FixedRelativeLayout mContentView;
    private CustomMessageListAdapter messageAdapter;
    private CustomMessageListAdapter secondaryAdapter;

    @Override
    public void resolveAndSendNumber(final String number) {
        getDisposables().b(h.a.v.a(() -> {

                    ContactModel contact = new ContactModel();
                    contact.setDisplayName("Send to");
                    contact.setUnsaved(true);
                    String formatted = MessageUtils.formatPhoneNumber(getApplicationContext(),
                            number, false);
                    ContactModel contact2 = null;
                    // When formatting gives null or an empty string, the raw input is kept as the
                    // only candidate.
                    if (formatted != null && !formatted.isEmpty()) {
                        // A second candidate is offered when the number formats differently with a leading "+"
                        if (!formatted.equals(number) && !formatted.equals("+" + formatted)) {

                            String formatted2 = MessageUtils.formatPhoneNumber(getApplicationContext(),
                                    "+" + number, false);
                            // Country codes are set only when two candidates exist, so each choice
                            // in the chooser carries its own code.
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
                .a(io.reactivex.android.b.a_2.a())
                .b(h.a.f0.b_2.d())
                .a((contacts, throwable) -> {
                    // The presenter can be gone by the time the result arrives, and then the
                    // result is dropped.
                    if(presenter2 == null) return;
                    if (contacts != null && contacts.length == 2) {
                        // A single candidate is added at once. Two candidates go to the user to
                        // choose, and nothing is added until a choice is made.
                        if(contacts[0] != null && contacts[1] == null)
                            presenter2.addRecipient(mContactCompleteView.getObjects(),contacts[0]);
                        else if(contacts[0] != null && contacts[1] != null){
                            showPhoneNumberChooser(contacts);
                        }
                    }

                }));
    }

    @Override
    public void dismissChat() {
        finishComposer();
    }

    @Override
    public void setChatBackground(final String bg_url) {

        // Only "#" plus six characters is treated as a color, e.g. "#1A2B3C". Any other string,
        // including the nine-character "#AARRGGBB" form, is loaded as an image. bg_url must not be
        // null.
        if (bg_url.startsWith("#") && bg_url.length() == 7) {

            try {
                // An unparsable hex value leaves the current background unchanged.
                int color = Color.parseColor(bg_url);
                mContentView.setBackgroundColor(color);
            } catch (Exception ignored) {
            }
        } else {
            // The image is requested at the screen's pixel size, and the same width and height are
            // handed to setBackgroundImage.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            final int width = (int) dm.widthPixels;
            final int height = (int) dm.heightPixels;

            imageRequests.load(bg_url).apply(new RequestOptions().override(width, height).b())

                    .into(new CustomViewTarget<View,Drawable>(mContentView) {
                        @Override
                        public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // Clears any earlier solid color so it does not show under the image.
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


            final File customFolder = MessageUtils.getBackgroundFile(this, bg_url);

            // The blur layers are only pointed at the background when its file exists on disk.
            // Otherwise they keep their previous source.
            if (customFolder.exists()) {
                mBlurView.a(customFolder.getAbsolutePath(), createBlurLoader(false));
                mTopBlurView.a(customFolder.getAbsolutePath(), createBlurLoader(true));
            }

        }
    }

    @Override
    public void scrollToMessageIndex(final int index) {

        // -1 means the message was not found. Then the progress dialog stays and no scroll
        // happens.
        if (index != -1) {
            dismissProgressDialog();
            // Tab 0 is used while the group tab is selected and tab 1 otherwise. The offset is
            // computed in one posted pass and applied in the next, after layout has run. A failure
            // in the first pass skips both the scroll and the blur refresh.
            getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        int offset = getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).b(index);
                        getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).a(offset);
                                } catch (Exception ignored) {

                                }

                                // Kept in its own try so a failed scroll still refreshes the blur.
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

        // handler is non-null exactly while an indicator is shown with a timeout pending. Nulling
        // it lets the next typing event insert the indicator again.
        if (handler != null && typingTimeoutTask != null) {
            handler.removeCallbacks(typingTimeoutTask);
            handler = null;
        }

        removeTypingIndicator();
    }

    @Override
    public void restoreScrollPosition() {
        getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).getLayoutManager().onRestoreInstanceState(savedListState);
    }

    @Override
    public void addContact(ContactModel contact) {
        // The input is cleared before the asynchronous formatting, so the typed text disappears
        // even if the user later cancels the chooser.
        mContactCompleteView.clearInput();
        getDisposables().b(h.a.v.a(() -> {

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
                        // When formatting fails, contact2 keeps the phone number it had.
                        contact2.setPhoneNumber(formatted);


                    }

                    return new ContactModel[]{contact2, contact3};
                })
                .a(io.reactivex.android.b.a_2.a())
                .b(h.a.f0.b_2.d())
                .a((contacts, throwable) -> {
                    if(presenter2 == null) return;
                    if (contacts != null && contacts.length == 2) {
                        if(contacts[0] != null && contacts[1] == null)
                            presenter2.addRecipient(mContactCompleteView.getObjects(),contacts[0]);
                        else if(contacts[0] != null && contacts[1] != null){
                            showPhoneNumberChooser(contacts);
                        }
                    }

                }));

    }

    @Override
    public void showProgressDialog(boolean isSend) {
        int strId;

        if(!isSend) strId = R.string.preparing_share;
        else strId = R.string.preparing_send;

        // At most one dialog shows at a time. An open chooser or an earlier progress dialog is
        // closed first.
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
        if(!typingState){
            hideNotifier(false);
        }else {
            // The typing flag is cleared two seconds after a typing event.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(presenter2 == null) return;
                    presenter2.setTyping(false,false);
                }
            },2000);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Half a second later, the list counts as idle if the last scroll was more
                    // than 50 ms ago. For example, a scroll 30 ms before this check reports active
                    // and keeps the notifier.
                    if((System.currentTimeMillis() - OverScrollBounceBehavior.lastScrollTime) > 50){

                        if(presenter2 == null) return;
                        presenter2.onScrollIdle();
                        hideNotifier(true);
                    }else {
                        if(presenter2 == null) return;
                        presenter2.onScrollActive();
                    }
                }
            },2500);


        }
    }

    private void showChatPopup(View anchor){
        // The PopupMenu only supplies an empty Menu to inflate into. It is never shown itself, so
        // it needs no anchor.
        Menu chatMenu = new PopupMenu(getApplicationContext(), null).getMenu();
        getMenuInflater().inflate(R.menu.menu_chat_popup,chatMenu);
        MenuItem actionPreference = chatMenu.findItem(R.id.action_chat_preference);
        MenuItem actionSchedule = chatMenu.findItem(R.id.action_schedule);
        MenuItem actionDarkMode = chatMenu.findItem(R.id.action_dark_mode);

        actionPreference.setVisible(!composeMode);
        actionDarkMode.setVisible(!composeMode);
        // The schedule action needs a thread, and its id must not be -200.
        actionSchedule.setVisible(presenter2.getThread() != null && presenter2.getThread().getThreadId() != -200);
        showMenuPopup(anchor,chatMenu);
    }

    @Override
    public void appendMessages(ArrayList<MessageModel> newMessages) {

        if(presenter2 == null) return;

        // In split view each message is routed at once: group-sent ones go to messageAdapter and
        // the rest to secondaryAdapter.
        if (presenter2.isGroupThread() && presenter2.isSplitViewEnabled() && !composeMode) {

            for (int i = 0; i < newMessages.size(); i++) {

                try {
                    MessageModel message = newMessages.get(i);
                    if(message == null) continue;
                    // Personal messages collected while split view was off are moved over once,
                    // before the first new message. The buffer is then cleared so the move does
                    // not repeat.
                    if(mSelectedMessages.size() > 0){
                        secondaryAdapter.g();

                        for(MessageModel m : mSelectedMessages){
                            messageAdapter.c(m.getId());
                        }

                        secondaryAdapter.a(mSelectedMessages,false,true);
                        mSelectedMessages.clear();

                        if(presenter2 != null)
                            presenter2.onPendingMessagesMerged();
                    }
                    if(message.isSentToGroup()) {
                        ArrayList<MessageModel> list = new ArrayList<>();
                        list.add(message);
                        messageAdapter.a(list,false,true);
                        presenter2.onMessageAdded();
                    }else{
                        ArrayList<MessageModel> list = new ArrayList<>();
                        list.add(message);
                        secondaryAdapter.a(list,false,true);
                        presenter2.onMessageAdded();
                    }

                    // Scrolling after every message leaves the last one in view. An exception
                    // skips only the message being handled.
                    int index = presenter2.getMessageIndex(message);

                    if (index != -1) scrollToMessageIndex(index);

                } catch (Exception ignored){

                }

            }

        }else {
            // Without split view, only the first non-null message decides the scroll target.
            int targetIndex = -1;
            if(presenter2.isGroupThread()){
                ArrayList<MessageModel> groupMessages = new ArrayList<>();
                ArrayList<MessageModel> personalMessages = new ArrayList<>();
                for (int i = 0; i < newMessages.size(); i++) {

                    try {
                        MessageModel message = newMessages.get(i);
                        if(message == null) continue;
                        if(targetIndex == -1)
                            targetIndex = presenter2.getMessageIndex(message);

                        if(!message.isSentToGroup()){
                            // Personal messages are remembered without duplicates so they can be
                            // moved when split view turns on.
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

                // Only the list for the selected tab receives messages. The other group is not
                // appended here.
                if(presenter2.isGroupTabSelected()) {
                    messageAdapter.a(groupMessages, false, true);
                }else {
                    messageAdapter.a(personalMessages, false, true);
                }
            } else{
                messageAdapter.a(newMessages,false,true);
            }

            if (targetIndex != -1) scrollToMessageIndex(targetIndex);

        }

        ensureInitialized();
        getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).setStackFromEnd(false);
    }

    @Override
    public void onContactSelected(ContactModel contactModel) {

        // The check runs before addRecipient, so focus moves to the message input only when the
        // first recipient is picked.
        if(mContactCompleteView.getObjects() == null || mContactCompleteView.getObjects().size() == 0)
            mInput.getInputEditText().requestFocus();

        presenter2.addRecipient(mContactCompleteView.getObjects(),contactModel);
    }

    @Override
    public void showTypingIndicator(final MessageModel model) {
        if(presenter2 == null) return;
        // In a group thread, the indicator is skipped when split view is off or compose mode is
        // on, unless the group tab is selected.
        if(presenter2.isGroupThread() && (!presenter2.isSplitViewEnabled() || composeMode) && !presenter2.isGroupTabSelected()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (model != null) {
                    savedListState = getMessagesList(0).getLayoutManager().onSaveInstanceState();
                    // The indicator is inserted once per typing burst. Later events only push the
                    // timeout back.
                    if(handler == null) {
                        getAdapterFor(0).c("typing_indicator.gif");
                        getAdapterFor(0).a(model,false,false);
                        handler = new Handler(Looper.getMainLooper());
                    }

                    // The indicator is removed when no further typing event arrives within five seconds
                    handler.removeCallbacks(typingTimeoutTask);
                    handler.postDelayed(typingTimeoutTask, 5000);

                    // With the first visible position at 0, the list follows the indicator.
                    // Otherwise the position saved before the insert is restored, so the view does
                    // not jump.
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

        // The text is updated in the single list and in every tab's list, since the message may be
        // shown in any of them.
        if(mChatView != null){
            mChatView.a(messageId,text);
        }

        if (chatPagerAdapter != null) {
            for (int i = 0; i < chatPagerAdapter.getPageCount(); i++) {
                Fragment currentTabFragment = chatPagerAdapter.getFragment(i);

                if (currentTabFragment != null && currentTabFragment instanceof ChatFragment) {
                    MessagesList adapter = ((ChatFragment) currentTabFragment).getMessagesList();
                    if(adapter != null)
                    adapter.a(messageId,text);
                }

            }
        }

    }

    /**
     * Resets handler so that the next typing event inserts a fresh indicator.
     */
    private Runnable typingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            removeTypingIndicator();
            handler = null;
        }
    };

    @Override
    public void setThreadId(long _id, boolean isGroup) {
        threadId = _id;
        // Mirrored into a static field so MessagesDataSource sees the current thread.
        MessagesDataSource.sThreadId = threadId;
        threadGroup = isGroup;
    }

    @Override
    public boolean isContactSelected(ContactModel contactModel) {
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
                final String query = editText.getText().toString();

                if(currentEmojiTab == com.vanniktech.emoji.b0.h_2.a_2.GIF) {
                    // GIF search waits 500 ms and runs only if the text is still the same then.
                    // While the user types quickly, only the final query is sent.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (query == null
                                    || !query.equals(editText.getText().toString()))
                                return;

                            if(gifView == null) return;
                            gifView.scrollTo(0,0);
                            gifView.a(query);
                        }
                    }, 500);
                }else if(currentEmojiTab == com.vanniktech.emoji.b0.h_2.a_2.EMOJI){
                    if(emojiAdapter == null) return;

                    // An empty query restores the default emoji set instead of searching.
                    if(query == null || query.isEmpty()) {
                        emojiAdapter.setEmojis(mInput.getDefaultEmojis());
                    }else {
                        emojiAdapter.search(query);
                    }
                    mSearchRecyclerView.scrollToPosition(0);
                }else if(currentEmojiTab == com.vanniktech.emoji.b0.h_2.a_2.STICKER){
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
        if(presenter2 == null) return;
        // The scroll state is saved before resending so restoreScrollPosition can return to it.
        RecyclerView.LayoutManager layoutManager = getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).getLayoutManager();
        if(layoutManager != null)
            savedListState = layoutManager.onSaveInstanceState();

        presenter2.resendMessage(messageModel,true);
    }

    @Override
    public void showTutorialMessages(ArrayList<MessageModel> tutorialMessages) {

        // Messages are scheduled from last index to first, and ones already shown are skipped.
        // With four messages (total 3), index 3 is sent at 0 ms and index 2 at 1000 ms. Index 1 is
        // sent at 4300 ms, after typing is cleared at 4000 ms, and index 0 at 4500 ms.
        int totalMessagesCount = tutorialMessages.size() - 1;
        if(mToolbar != null){
            mToolbar.setSubtitle("Tutorial");
        }
        for(int i = tutorialMessages.size() - 1; i >= 0 ; i--) {
            MessageModel messageModel = tutorialMessages.get(i);
            if(messageModel.isTutorialShown()) continue;
            int msgDelay = 0;
            if(i < totalMessagesCount - 1) msgDelay = totalMessagesCount - i;
            if(i == 1){

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(presenter2 == null) return;
                        presenter2.setTyping(false,false);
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

        // The dialog cannot be dismissed by tapping outside; the user must pick a number or press
        // cancel. The item order matches contacts, so "which" indexes it directly.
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
            if(presenter2 == null) return;
            presenter2.addRecipient(mContactCompleteView.getObjects(),contacts[which]);
        });
        builder.setCancelable(false);
        alertDialog2 = builder.show();

    }

    @Override
    public void openExternalLink(String url , String title) {

        ChatDialogs.openLink(this,url,title);

    }

    @Override
    public void onListScrolled(int py) {

        mBlurView.i();
        int ky = 0;

        // ky becomes 1 when the current list can scroll either way, and only then does loadOffset
        // grow by py.
        if(presenter2 != null){
            if((getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).canScrollVertically(1)) || getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).canScrollVertically(-1)){
                ky = 1;
            }
        }else if(mChatView != null || (mChatView.canScrollVertically(1)) || mChatView.canScrollVertically(-1)){
            ky = 1;
        }

        // The blur updates are posted so they run after the list applies the scroll. A scrollable
        // list forces only the bottom blur, while a fixed list forces both.
        if (ky != 0) {
            loadOffset += py;
            if(presenter2 != null){
                getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).post(() -> {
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
            if(presenter2 != null){
                getMessagesList(presenter2.isGroupTabSelected() ? 0 : 1).post(() -> {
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
}
