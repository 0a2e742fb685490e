package com.group.chat.message.presentation.chat;

import com.google.gson.JsonObject;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.LocationModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.composer.ComposerView;
import com.group.chat.message.presentation.messenger.NativeAdManager.ReadyCallback;
import com.stfalcon.chatkit.commons.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

/**
 * The conversation screen as ChatScreen drives it: the message list, the composer, recipients,
 * dialogs and the chat's look.
 */
public interface ChatView extends BaseContract.NightModeSettingView, ComposerView {
    void onCustomMenuItemSelected(int menuItem);

    void clearSuggestions();

    void setupInput();

    void resetInput();

    void showSearchingDialog();

    void restoreContentHeight();

    void showStickerSearch();

    void moveCursorToEnd();

    String getInputText();

    void launchLocationPicker();

    void refreshAdapter();

    void refreshMessages();

    void hideLoadMoreIndicator();

    void clearChat();

    void showDateTimePicker();

    int getTypingIndicatorPosition();

    void appendMessage(String text);

    void scrollToBottomDeferred();

    void setInputLoading();

    void setTryMeSubtitle();

    void scrollToBottom();

    void finishChat();

    void restoreDraft(String draft);

    int getFirstVisiblePosition();

    int removeMessage(String uid);

    void showSearchView();

    void resetState();

    void showError(String error);

    void insertText(String newString);

    LocationModel getLocationModel();

    void requestLocation();

    void updateOptionsMenu(boolean blocked);

    void showAttachment(String attachment);

    void onStateChanged(boolean arg);

    void applyTextSize(int option);

    void showMessage(String message);

    void showRestoreArchive(boolean archiveOrNot);

    void showNotifier(boolean archiveOrNot);

    void setInputText2(String text);

    void showPrivacyPolicy();

    void showInfo(String info);

    void setInputEnabled(boolean is);

    void refreshBackground();

    void resolveAndSendNumber(String number);

    void dismissChat();

    void setChatBackground(String bg_url);

    void scrollToMessageIndex(int index);

    void hideTypingIndicator();

    void restoreScrollPosition();

    void addContact(ContactModel contact);

    void showProgressDialog(boolean isSend);

    void showErrorMessage(int errorString);

    void handleTypingState(boolean typingState);

    void appendMessages(ArrayList<MessageModel> newMessages);

    void onContactSelected(ContactModel contactModel);

    void showTypingIndicator(MessageModel model);

    void updateMessageText(int messageId, String text);

    void setThreadId(long _id, boolean isGroup);

    boolean isContactSelected(ContactModel contactModel);

    void retryMessage(MessageModel messageModel);

    void showTutorialMessages(ArrayList<MessageModel> tutorialMessages);

    void openExternalLink(String url, String title);

    void onListScrolled(int py);

    void onContactAdded(ContactModel contact);

    void onContactRemoved(ContactModel contact);

    void addMessageToList(MessageModel message);

    void insertTextIntoInput(String entry);

    void updateStackFromEnd(boolean enabled);

    void onChatTypeChanged(ChatDisplayMode chatDisplayMode);

    void scrollToBottomDelayed(long delay);

    void addCustomView(JsonObject data, String payload);

    void onMessageReceived(MessageModel message);

    void updateSuggestions(String mInputText, String mShortCodeText, String mContactName);

    void scrollToMention(int position, String mention);

    void highlightMentions(ArrayList<String[]> text);

    void showChatDialog(String message, boolean typing);

    void showDatedMessage(String mDate, Date mDateObject);

    void requestStoragePermission(ImageLoader.b_2 callback);

    void showError(Throwable e, boolean isDelete);

    void onContactsFiltered(ArrayList<ContactModel> contacts);

    void showContactPopup(AnchorView anchorView, ArrayList<ContactModel> contacts);

    void showTutorialBubble(String message, String title, String description, String imgUrl, int height);

    void runWhenReady(ReadyCallback callback);

    void applyBubbleColors(int mBubbleSelfColor, int mBubbleOtherColor);

    void setInputDate(Date time);

    void onChatPaused();

    void onChatResumed();

    void onUnreadCountChanged(int count);

    void onTitleChanged(String title);

    void onTypingStateChanged(boolean isTyping);
}
