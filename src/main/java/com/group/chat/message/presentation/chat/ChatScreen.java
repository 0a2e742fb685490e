package com.group.chat.message.presentation.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.ChatNavigator;
import com.group.chat.message.MessageEventBus;
import com.google.gson.Gson;
import com.group.chat.message.domain.entities.ChatPreference;
import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.EmojiModel;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.MmsModel;
import com.group.chat.message.domain.entities.MessagesDataSource;
import com.group.chat.message.domain.entities.ScheduleModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.services.MmsAttachment;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.composer.ComposerPresenter;
import com.group.chat.message.settings.ChatPreferences;
import com.group.chat.message.settings.MessageRepository;
import com.group.chat.message.settings.MessageThreads;
import com.group.chat.message.settings.Notice;
import com.group.chat.message.usecase.ChatActionUseCase;
import com.group.chat.message.usecase.ChatActionUseCase.ChatAction;
import com.group.chat.message.usecase.ads.AdUseCase;
import com.group.chat.message.usecase.chat.ChatHeadPresenter;
import com.group.chat.message.usecase.chat.ChatPresenter;
import com.group.chat.message.usecase.chat.EmojiPredictorUseCase;
import com.group.chat.message.usecase.chat.MmsSessionHelper;
import com.group.chat.message.usecase.contacts.ContactRepository;
import com.group.chat.message.usecase.messenger.MessengerUseCase;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.e.b_2;
import com.stfalcon.chatkit.commons.e.c_2;
import com.vanniktech.emoji.model.listener.ListListener;
import com.vanniktech.emoji.DownloadListener;

import com.group.chat.message.domain.entities.TileModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import com.group.chat.message.event.BusEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presenter of the conversation screens. It holds the open thread and its messages, the
 * recipients while composing, the schedule date and the draft; it sends through
 * ChatActionUseCase and acts on the messages selected in the list.
 */
public class ChatScreen implements BaseContract.NightModeSettingPresenter, ComposerPresenter, TileDataSource {

    /** The open conversation; null while composing to recipients not yet confirmed. */
    public ThreadModel thread;
    /** Tiles of the messages (the magic card). */
    public ChatHeadPresenter chatHead;
    /** An action waiting for the default-SMS-app answer, run by handlePendingAction. */
    public Runnable pendingAction;

    private final ChatPresenter contacts;
    private final AdUseCase ads;
    private final EmojiPredictorUseCase emojiPredictor;
    private final ChatActionUseCase actions;
    private final MmsSessionHelper replies;
    private final MessengerUseCase threads;
    private final MessagesDataSource dataSource;
    private final MessageEventBus eventBus;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ChatView view;
    private Activity activity;
    private CustomMessageListAdapter messageAdapter;
    private ContactAdapter contactAdapter;

    private final ArrayList<ContactModel> recipients = new ArrayList<>();
    private final ArrayList<ContactModel> contactList = new ArrayList<>();
    private final ArrayList<ContactModel> fastContacts = new ArrayList<>();
    private final ArrayList<String> imageTags = new ArrayList<>();
    private final ArrayList<TileModel> tiles = new ArrayList<>();
    private final java.util.HashMap<String, String> flightPrices = new java.util.HashMap<>();

    private boolean composing;
    private boolean archived;
    private boolean closing;
    private boolean seen;
    private boolean threadReady;
    private boolean groupChat = true;
    private boolean keyboardVisible;
    private boolean emojiVisible;
    private boolean searchActive;
    private boolean typing;
    private boolean waitingForReply;
    private int magicCardOffset;
    private int searchedId = -1;
    private int pendingScroll;
    private int scrolled;
    private Date scheduledDate;
    private String draft = "";
    private final ArrayList<String> suggestedEmojis = new ArrayList<>();

    public ChatScreen(ChatPresenter contacts, AdUseCase ads, EmojiPredictorUseCase emojiPredictor, ChatActionUseCase actions,
                      MmsSessionHelper replies, ChatHeadPresenter chatHead, MessengerUseCase threads,
                      MessagesDataSource dataSource, MessageEventBus eventBus) {
        this.contacts = contacts;
        this.ads = ads;
        this.emojiPredictor = emojiPredictor;
        this.actions = actions;
        this.replies = replies;
        this.chatHead = chatHead;
        this.threads = threads;
        this.dataSource = dataSource;
        this.eventBus = eventBus;
    }

    // ---- view lifecycle

    public void attach(ChatView view, CustomMessageListAdapter messageAdapter, ContactAdapter contactAdapter) {
        this.messageAdapter = messageAdapter;
        this.contactAdapter = contactAdapter;
        subscribe(view);
    }

    @Override
    public void subscribe(BaseContract.View view) {
        this.view = (ChatView) view;
        this.activity = (Activity) view;
        closing = false;
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void unsubscribe() {
        closing = true;
        saveCurrentDraft();
        if (thread != null && MessagesDataSource.sThreadId == thread.getThreadId()) {
            MessagesDataSource.sThreadId = -1;
        }
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        if (activity != null) typingSocket().closeTypingSocket();
        view = null;
    }

    /** The app's repository, which holds the conversation's typing socket. */
    private MessageRepository typingSocket() {
        return ((AndroidApplication) activity.getApplication()).getAppComponent().messageRepository();
    }

    public boolean isClosing() {
        return closing || view == null;
    }

    public void onViewResumed() {
        seen = true;
        if (thread != null) {
            MessagesDataSource.sThreadId = thread.getThreadId();
            actions.removeThread(thread.getThreadId());
            if (threadReady && !isTutorialMode()) markRead();
        }
    }

    public void onViewPaused() {
        seen = false;
        saveCurrentDraft();
        MessagesDataSource.sThreadId = -1;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public void setActive(boolean active) {
        seen = active;
    }

    // ---- opening a conversation

    /**
     * Opens the thread: the listed one when the main screen has it, else the one read from the
     * phone's store; its draft goes back into the input and its messages are loaded in order.
     */
    public void loadThread(long threadId, boolean archived, MessageModel message, boolean reschedule, boolean fromChatHead) {
        this.archived = archived;
        composing = false;
        threadReady = false;
        ThreadModel listed = dataSource.getThread(threadId, false);
        if (listed != null) {
            openThread(listed.copy());
        } else {
            openThread(new ThreadModel(threadId));
            // the phone's thread list, which gives the thread with its contacts
            threads.subscribeThreads(new Observer<ThreadModel>() {
                @Override
                public void onSubscribe(Disposable d) {
                }

                @Override
                public void onNext(ThreadModel loaded) {
                    if (view == null || thread == null || loaded.getThreadId() != thread.getThreadId()) return;
                    for (MessageModel m : thread.getMessages()) loaded.addMessage(m);
                    thread = loaded;
                    showThreadType();
                    view.updateOptionsMenu(false);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
        }
        if (reschedule && message != null && view != null) {
            scheduledDate = message.getScheduledAt();
            view.setInputText(message.getText());
            view.setInputDate(scheduledDate);
        }
    }

    /** The chat head's thread as it hands it over, with its contacts, unless the thread list holds it. */
    public void loadThread(ThreadModel model, MessageModel message, boolean reschedule, boolean fromChatHead) {
        if (dataSource.getThread(model.getThreadId(), false) != null) {
            loadThread(model.getThreadId(), false, message, reschedule, fromChatHead);
            return;
        }
        archived = false;
        composing = false;
        threadReady = false;
        openThread(model);
    }

    private void openThread(ThreadModel opened) {
        thread = opened;
        MessagesDataSource.sThreadId = thread.getThreadId();
        if (view == null) return;
        view.setThreadId(thread.getThreadId(), isGroupThread());
        showThreadType();
        draft = actions.getDraft(thread.getThreadId());
        view.restoreDraft(draft);
        view.showRestoreArchive(archived);
        showLook();
        // the consent the smart features and read receipts wait for, asked until it is answered
        if (ChatPreferences.getInstance(activity).shouldShowPrivacyPolicy(false)) view.showPrivacyPolicy();
        view.applyTextSize(actions.getMessageCount());
        if (isTutorialMode()) {
            // The tutorial's messages come in one by one, as though just received, and its card with them.
            threadReady = true;
            view.showTutorialMessages(thread.getMessages());
            loadMagicCard();
            return;
        }
        reload();
    }

    /** The thread's look over the common one, as set on the appearance screen: bubble colours and wallpaper or background colour. */
    private void showLook() {
        ChatPreference look = new Notice(activity, new Gson()).getThreadPreference(thread.getThreadId());
        if (look == null) return;
        view.applyBubbleColors(look.getSentBubbleColor() == null ? 0 : Color.parseColor(look.getSentBubbleColor()),
                look.getReceivedBubbleColor() == null ? 0 : Color.parseColor(look.getReceivedBubbleColor()));
        if (look.getUri() != null) view.setChatBackground(look.getUri());
    }

    private void showThreadType() {
        view.onChatTypeChanged(!isGroupThread() ? ChatDisplayMode.ONE_TO_ONE
                : groupChat ? ChatDisplayMode.GROUP_CHAT : ChatDisplayMode.BOTH);
    }

    /** Reads the thread's messages again, oldest first, and shows them. */
    public void reload() {
        if (thread == null) return;
        // a search hit is looked for while its thread loads; scrolling to it closes the dialog
        if (searchedId > -1 && view != null) view.showSearchingDialog();
        final ThreadModel loading = thread;
        final ArrayList<MessageModel> loaded = new ArrayList<>();
        actions.loadMessages(loading, new Observer<MessageModel>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(MessageModel message) {
                loaded.add(message);
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) view.showErrorMessage(com.group.chat.message.R.string.thread_read_error);
            }

            @Override
            public void onComplete() {
                if (thread == null || thread.getThreadId() != loading.getThreadId()) return;
                thread.getMessages().clear();
                for (MessageModel m : loaded) thread.addMessage(m);
                threadReady = true;
                actions.removeThread(thread.getThreadId());
                if (seen) markRead();
                if (view == null) return;
                typingSocket().startTypingIndicator(thread, new WeakReference<>(ChatScreen.this));
                view.refreshMessages();
                view.updateOptionsMenu(false);
                if (searchedId > -1) {
                    // a search hit names the message by its id
                    view.scrollToMessageIndex(messageAdapter.getMessagePosition(String.valueOf(searchedId)));
                    searchedId = -1;
                } else {
                    view.scrollToBottom();
                }
                loadMagicCard();
                loadReplies();
                // While another app handles the phone's messages, the notifier offers to turn this one on.
                if (!isDefaultSmsApp()) view.showNotifier(true);
            }
        });
    }

    /** This app handles the phone's messages. */
    private boolean isDefaultSmsApp() {
        return activity.getPackageName().equals(android.provider.Telephony.Sms.getDefaultSmsPackage(activity));
    }

    /** The newest message, when it came in, gets up to three smart replies under it. */
    private void loadReplies() {
        MessageModel newest = null;
        for (MessageModel m : thread.getMessages()) if (newest == null || m.getDate() > newest.getDate()) newest = m;
        if (newest == null || newest.getType() != 1 || newest.getText() == null || newest.getText().trim().isEmpty()) return;
        final ArrayList<String> found = new ArrayList<>();
        replies.loadSuggestions(newest.getText(), new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String reply) {
                if (found.size() < 3) found.add(reply);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                while (found.size() < 3) found.add("");
                if (view != null) view.updateSuggestions(found.get(0), found.get(1), found.get(2));
            }
        });
    }

    /**
     * The thread's unread messages are marked read in the phone's store, and the read of the latest
     * is recorded for its sender's read receipt, which the status push then sends.
     */
    private void markRead() {
        ArrayList<String> paths = new ArrayList<>();
        MessageModel latest = null;
        for (MessageModel m : thread.getMessages()) {
            if (!m.isUnread() || m.getMessageId() < 0) continue;
            m.setUnread(false);
            paths.add((m.isMms() ? "mms/" : "sms/") + m.getMessageId());
            if (latest == null || m.getDate() > latest.getDate()) latest = m;
        }
        if (latest == null || activity == null) return;
        actions.prepare(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object id) {
            }

            // Only the default SMS app may write the store.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, ChatAction.MARK_AS_READ, thread, null, paths.toArray(new String[0]));
        typingSocket().updateMessageStatus(latest, thread.getContacts()).subscribeOn(Schedulers.io())
                .subscribe((recorded, error) -> dataSource.pushStatus());
    }

    /** Takes the thread's title and contacts again from the main screen's list. */
    public void refreshThread() {
        if (thread == null || view == null) return;
        ThreadModel listed = dataSource.getThread(thread.getThreadId(), false);
        if (listed == null) return;
        listed = listed.copy();
        for (MessageModel m : thread.getMessages()) listed.addMessage(m);
        thread = listed;
        showThreadType();
    }

    /** The other side is typing (its typing socket said "1"): its read time shows, and the typing indicator. */
    public void refreshMessages() {
        handler.post(() -> {
            if (view == null) return;
            // While the indicator shows, the list's refresh leaves it in place (see ChatActivity.refreshMessages).
            typing = true;
            waitingForReply = true;
            view.refreshMessages();
            MmsModel gif = new MmsModel();
            gif.setMimeType("image/gif");
            gif.setContentUri("typing_indicator.gif");
            MessageModel indicator = new MessageModel(thread.getThreadId());
            indicator.setMms(true);
            indicator.setMmsParts(new ArrayList<>(Collections.singletonList(gif)));
            indicator.setType(1);
            indicator.setDate(System.currentTimeMillis());
            view.showTypingIndicator(indicator);
        });
    }

    public ThreadModel getThread() {
        return thread;
    }

    public boolean hasThread() {
        return thread != null;
    }

    public boolean isThreadReady() {
        return thread != null && threadReady;
    }

    public int getItemCount() {
        return thread == null ? 0 : thread.getMessages().size();
    }

    public int getMessageIndex(MessageModel message) {
        return thread == null ? -1 : thread.getMessages().indexOf(message);
    }

    public void setSearchedId(int searchedId) {
        this.searchedId = searchedId;
    }

    public String getRecipientName() {
        if (thread != null) return thread.getTitle();
        return recipients.isEmpty() ? "" : displayName(recipients.get(0));
    }

    public boolean isContactSaved() {
        return thread != null && thread.hasContactSaved();
    }

    public void unarchive() {
        archived = false;
        if (thread != null) threads.moveThreads(String.valueOf(thread.getThreadId()));
        if (view != null) view.showRestoreArchive(false);
    }

    // ---- one-to-one and group lists

    public boolean isGroupThread() {
        return thread != null && thread.getContacts() != null && thread.getContacts().size() > 1;
    }

    /** A group thread showing its group list. */
    public boolean isGroupChat() {
        return isGroupThread() && groupChat;
    }

    public void setGroupChat(boolean group, boolean byUser) {
        groupChat = group;
        if (byUser && view != null) view.onStateChanged(group);
    }

    /** True while the group list (list 0) is the one shown. */
    public boolean isFirstListActive() {
        return groupChat;
    }

    public boolean isSplitViewEnabled() {
        return false;
    }

    public boolean canShowBothModes() {
        return isGroupThread() && isSplitViewEnabled();
    }

    public void setAdapter(CustomMessageListAdapter adapter) {
        messageAdapter = adapter;
    }

    // ---- composing to new recipients

    public void startCompose() {
        composing = true;
        thread = null;
        recipients.clear();
        // several recipients get one group MMS or each their own message, as the settings say
        groupChat = ChatPreferences.getInstance(activity).isGroupMessagingEnabled();
        loadContacts();
    }

    public void loadContacts() {
        searchContacts("");
    }

    /** Lists the phone's contacts matching query (all for an empty query). */
    public void searchContacts(String query) {
        final ArrayList<ContactModel> found = new ArrayList<>();
        contacts.searchContacts(query == null ? "" : query.trim(), new Observer<ContactModel>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ContactModel contact) {
                found.add(contact);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                contactList.clear();
                contactList.addAll(found);
                if (query == null || query.trim().isEmpty()) {
                    fastContacts.clear();
                    for (ContactModel c : found) if (c.isStarred() && fastContacts.size() < 6) fastContacts.add(c);
                }
                if (contactAdapter != null) contactAdapter.updateAdapterView();
                if (view != null) view.onContactsFiltered(found);
            }
        });
    }

    /** A typed number or name becomes a recipient: the matching contact, else a new number. */
    public void addRecipient(String term) {
        if (view == null || term == null || term.isEmpty()) return;
        for (ContactModel c : contactList) {
            if (term.equalsIgnoreCase(c.getDisplayName()) || term.equals(c.getPhoneNumber())) {
                view.addContact(c);
                return;
            }
        }
        ContactModel typed = new ContactModel();
        typed.setPhoneNumber(term);
        typed.setDisplayName(term);
        typed.setUnsaved(true);
        view.addContact(typed);
    }

    /** Adds contact unless current already holds its number. */
    public void addRecipient(List<ContactModel> current, ContactModel contact) {
        if (view == null || contact == null) return;
        if (current != null) {
            for (ContactModel c : current) {
                if (c.getPhoneNumber() != null && c.getPhoneNumber().equals(contact.getPhoneNumber())) return;
            }
        }
        view.onContactAdded(contact);
    }

    public void setRecipients(List<ContactModel> chosen) {
        // the thread found for the recipients before no longer holds
        if (composing) thread = null;
        recipients.clear();
        if (chosen != null) recipients.addAll(chosen);
        if (contactAdapter != null) contactAdapter.updateAdapterView();
    }

    @Override
    public boolean hasRecipients() {
        return thread != null || !recipients.isEmpty();
    }

    /** The recipient field lost focus with recipients in it: show their existing thread, if any. */
    public void onRecipientsConfirmed() {
        if (recipients.size() != 1) return;
        actions.prepare(new Observer<ThreadModel>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ThreadModel found) {
                if (composing && found != null && found.getThreadId() > 0) {
                    thread = found;
                    reload();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, ChatAction.GET_THREAD, null, null, recipients.get(0).getPhoneNumber());
    }

    /** Leaves compose mode for the thread already shown. */
    public void resetComposeState() {
        composing = false;
        recipients.clear();
    }

    public void updateState() {
        if (view != null) view.updateOptionsMenu(false);
    }

    // ---- sending

    /** Sends text to the thread, or to the recipients while composing. False when there is none. */
    public boolean sendText(String text) {
        if (text == null || text.trim().isEmpty() || !hasRecipients()) return false;
        send(text.trim(), null);
        return true;
    }

    /** Sends text with attachments as MMS. */
    public void sendWithAttachments(boolean forceSend, String text, c_2[] attachments) {
        if (!hasRecipients()) return;
        send(text == null ? "" : text, attachments);
    }

    private void send(String text, c_2[] attachments) {
        ScheduleModel schedule = scheduledDate == null ? null : new ScheduleModel(scheduledDate, 0);
        boolean media = attachments != null && attachments.length > 0;
        if (composing && !recipients.isEmpty() && (thread == null || thread.getThreadId() <= 0)) {
            ContactModel[] to = recipients.toArray(new ContactModel[0]);
            if (media) {
                actions.prepareBatch(sendObserver(), -1, groupChat, true, ChatAction.SEND_MULTIPLE_MMS, schedule, to, text, attachments);
            } else {
                actions.prepareMultiple(sendObserver(), -1, ChatAction.SEND_MULTIPLE_MESSAGE, schedule, to, text, groupChat, false);
            }
        } else if (media) {
            actions.prepareMedia(sendObserver(), ChatAction.SEND_MMS, thread, schedule, text, attachments);
        } else {
            actions.prepare(sendObserver(), ChatAction.SEND_MESSAGE, thread, schedule, text);
        }
        // a scheduled message tells when it will go
        if (schedule != null && view != null) {
            view.showDatedMessage(java.text.DateFormat.getDateTimeInstance(java.text.DateFormat.MEDIUM, java.text.DateFormat.SHORT).format(scheduledDate), scheduledDate);
        }
        scheduledDate = null;
        draft = "";
        if (thread != null) actions.clearDraft(thread.getThreadId());
        if (view != null) {
            view.setInputDate(null);
            view.resetInput();
        }
    }

    /** Sent messages join the list; a send to new recipients opens the thread it went to. */
    private Observer<Object> sendObserver() {
        return new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object sent) {
                if (view == null) return;
                if (sent instanceof MessageModel) {
                    if (thread != null) thread.addMessage((MessageModel) sent);
                    view.onMessageReceived((MessageModel) sent);
                    view.scrollToBottom();
                } else if (sent instanceof ThreadModel && composing) {
                    composing = false;
                    navigator().openChat(activity, ((ThreadModel) sent).getThreadId(), -1, false, true, false, null, false, false);
                    view.finishChat();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) view.showError(e, false);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    public Date getScheduledDate() {
        return scheduledDate;
    }

    public void setScheduledDate(Date date) {
        scheduledDate = date;
        if (view != null) view.setInputDate(date);
    }

    public void resendMessage(MessageModel failed, boolean removeFailed) {
        if (failed == null || thread == null) return;
        // Its media parts go again as attachments, sent before the failed copy is deleted.
        ArrayList<c_2> media = new ArrayList<>();
        for (MmsModel part : failed.getMmsParts()) {
            if (!"text/plain".equals(part.getMimeType())) media.add(new MmsAttachment(activity, part));
        }
        send(failed.getText() == null ? "" : failed.getText(), media.toArray(new c_2[0]));
        if (removeFailed) deleteMessages(listOf(failed), false);
    }

    // ---- draft

    public void saveDraft(String text) {
        draft = text == null ? "" : text;
        saveCurrentDraft();
    }

    public void updateDraft(String text) {
        draft = text == null ? "" : text;
    }

    public boolean shouldSaveDraft() {
        return thread != null && !composing;
    }

    private void saveCurrentDraft() {
        if (thread == null || composing) return;
        if (draft == null || draft.trim().isEmpty()) {
            actions.clearDraft(thread.getThreadId());
        } else {
            actions.saveDraft(thread.getThreadId(), draft);
        }
    }

    // ---- selected messages

    private final ArrayList<MessageModel> selection = new ArrayList<>();

    public void updateSelection(ArrayList<MessageModel> selected) {
        selection.clear();
        if (selected != null) selection.addAll(selected);
    }

    public void setSelectionState(boolean selecting, boolean byUser) {
        if (!selecting) selection.clear();
    }

    public String formatMessage(MessageModel message) {
        return message == null || message.getText() == null ? "" : message.getText();
    }

    /** Deletes the messages from the phone's store and from the list. */
    public void deleteMessages(ArrayList<MessageModel> selected, boolean soft) {
        if (thread == null || selected == null || selected.isEmpty()) return;
        final ArrayList<MessageModel> removed = new ArrayList<>(selected);
        String[] paths = new String[removed.size()];
        for (int i = 0; i < paths.length; i++) {
            MessageModel m = removed.get(i);
            paths[i] = m.getMessageId() < 0 ? String.valueOf(m.getMessageId()) : (m.isMms() ? "mms/" : "sms/") + m.getMessageId();
        }
        actions.prepare(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object path) {
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) view.showErrorMessage(com.group.chat.message.R.string.delete_error);
            }

            @Override
            public void onComplete() {
                if (thread == null) return;
                thread.getMessages().removeAll(removed);
                if (view != null) {
                    for (MessageModel m : removed) view.removeMessage(m.getId());
                }
            }
        }, soft ? ChatAction.SOFT_DELETE_MESSAGE : ChatAction.DELETE_MESSAGE, thread, null, paths);
    }

    /** Hands the text (and pictures) of the selected messages to the contacts chooser, which sends them to whom is picked. */
    public void forwardMessages(String text, ArrayList<c_2> media) {
        ContactRepository.setSharedContent(text, media);
        navigator().openForwardContacts(activity);
    }

    /** Puts the selected messages' text back into the input. */
    public void editMessages(ArrayList<MessageModel> selected) {
        if (view == null || selected == null) return;
        StringBuilder text = new StringBuilder();
        for (MessageModel m : selected) {
            if (m.getText() == null) continue;
            if (text.length() > 0) text.append('\n');
            text.append(m.getText());
        }
        view.setInputText(text.toString());
    }

    public void onMessageClick(MessageModel message) {
        if (message != null && message.getStatus() == b_2.b_3.FAILED && view != null) view.retryMessage(message);
    }

    public void onAvatarClick(String number) {
        if (number != null) navigator().openContactCard(activity, number, false);
    }

    // ---- menu

    public void startCall() {
        String number = thread != null ? thread.getPhoneNumber() : recipients.isEmpty() ? null : recipients.get(0).getPhoneNumber();
        if (number != null) navigator().dial(activity, number);
    }

    /** The contact in the toolbar: its card when saved, else a new contact; a group lists its members. */
    public void onContactClicked(AnchorView anchor) {
        if (thread == null || view == null) return;
        if (isGroupThread()) {
            view.showContactPopup(anchor, thread.getContacts());
        } else if (thread.getPhoneNumber() != null) {
            navigator().openContactCard(activity, thread.getPhoneNumber(), isContactSaved());
        }
    }

    public void loadContactAvatar(ChatImageView avatar) {
        if (thread == null) return;
        if (thread.getContactUri() != null) {
            avatar.setAvatarImageFromUri(new String[]{thread.getContactUri()});
        } else {
            avatar.setAvatarLetters(new String[]{thread.getSenderFirstLetter()}, thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID,
                    new int[]{thread.getColorIndex(-1)});
        }
    }

    public void openRingtoneSettings() {
        if (thread != null) navigator().openRingtonePicker(activity, thread.getThreadId(), false);
    }

    @Override
    public void onMenuItemClicked(int menuItemId) {
        if (view != null) view.onCustomMenuItemSelected(menuItemId);
    }

    @Override
    public void showTimeAlertFromMenu(boolean fromHeader, long currentTime) {
        if (view != null) view.showTimePicker(fromHeader, false, currentTime);
    }

    @Override
    public void hideMenuPopUp() {
        if (view != null) view.hideMenuPopUp();
    }

    @Override
    public int getNightMode() {
        return ChatPreferences.getInstance(activity).getNewMessageCount();
    }

    @Override
    public void setNightMode(int mode) {
        if (view != null) view.setNightMode(mode);
    }

    /** Stores the mode the screen applies. */
    public void saveNightMode(int mode) {
        ChatPreferences.getInstance(activity).setNewMessageCount(mode);
    }

    @Override
    public void switchDarkMode(boolean isDarkMode) {
        if (view != null) view.switchDarkMode(isDarkMode);
    }

    /** Consent given: the smart features, read receipts and typing indicator are turned on. */
    public void acceptPrivacyPolicy() {
        new MessageThreads(activity).prepareForDefault();
    }

    /** Consent refused: the conversation goes on without those features, and it is not asked again. */
    public void declinePrivacyPolicy() {
        new MessageThreads(activity).restoreDefaults();
    }

    public void handlePendingAction() {
        Runnable action = pendingAction;
        pendingAction = null;
        if (action != null) action.run();
    }

    // ---- composer (ComposerPresenter)

    @Override
    public void onKeyboardHeightChanged(int keyboardHeight) {
        keyboardVisible = true;
        onPopupHeightChanged(keyboardHeight);
    }

    @Override
    public void onLayoutChanged(int rootHeight, int visibleBottom) {
        boolean shown = rootHeight - visibleBottom > rootHeight / 4;
        boolean changed = shown != keyboardVisible;
        keyboardVisible = shown;
        // The screen hears when the keyboard comes up or goes (the chat head opens the messenger then).
        if (changed && view != null) view.onStateChanged(shown);
    }

    @Override
    public boolean isKeyboardOpen() {
        return keyboardVisible;
    }

    public void setKeyboardState(boolean shown) {
        keyboardVisible = shown;
    }

    @Override
    public void onCharactersRemoved(String text, int count) {
    }

    @Override
    public boolean isEmojiSuggestionEnabled() {
        return ChatPreferences.getInstance(activity).isEmojiEnabled();
    }

    @Override
    public void onTextEntered(String text) {
        draft = text;
        emojiPredictor.predict(text, new Observer<ArrayList<EmojiModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ArrayList<EmojiModel> emojis) {
                if (!emojis.isEmpty()) showSuggestedEmojis(emojis);
            }

            // The model is absent (or still downloading) or prediction is off: nothing is offered.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /** The typed word's own emoji, posted by the predictor before the model runs; a look applied on the appearance screen; a message's new status. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent<?> event) {
        if (event.getType() == BusEvent.EventType.UPDATE_EMOJIS && event.getPayload() != null) {
            ArrayList<EmojiModel> emojis = new ArrayList<>();
            emojis.add((EmojiModel) event.getPayload());
            showSuggestedEmojis(emojis);
        } else if (event.getType() == BusEvent.EventType.DEFAULT_SMS_HANDLER_CHANGED && view != null && isDefaultSmsApp()) {
            // turned on: the notifier gives way to the input
            refreshActions();
        } else if (event.getType() == BusEvent.EventType.FONT_CHANGED && view != null && event.getPayload() instanceof Integer) {
            view.applyTextSize((Integer) event.getPayload());
        } else if (event.getType() == BusEvent.EventType.MESSAGE && view != null && thread != null && !composing
                && event.getPayload() instanceof MessageModel && ((MessageModel) event.getPayload()).getThreadId() == thread.getThreadId()) {
            // A message come in to the open thread (which gets no notification) takes the place of the
            // other side's typing and shows, read from the store with its card and replies.
            view.hideTypingIndicator();
            thread.setReadingStarted(false);
            reload();
        } else if (event.getType() == BusEvent.EventType.THEME_CHANGED && view != null && thread != null) {
            showLook();
        } else if (event.getType() == BusEvent.EventType.MESSAGE_UPDATED && view != null && thread != null
                && thread.getMessages().contains(event.getPayload())) {
            // a message of the thread took the status the radio answered (MessageModel on UPDATE_MESSAGE); a pending
            // mark that just came up keeps its 400 ms (MessageModel.getStatus), so the list is drawn again after them
            view.refreshAdapter();
            handler.postDelayed(() -> {
                if (view != null) view.refreshAdapter();
            }, 400);
        } else if (event.getType() == BusEvent.EventType.UPDATE_MESSAGE_AFTER_DELAY && view != null && thread != null
                && thread.getMessages().contains(event.getPayload())) {
            // a message just put in the outbox shows its pending mark once it is 500 ms old (MessageModel.getStatus)
            handler.postDelayed(() -> {
                if (view != null) view.refreshAdapter();
            }, 500);
        }
    }

    /** Up to six emoji on the suggestion bar's buttons. */
    private void showSuggestedEmojis(ArrayList<EmojiModel> emojis) {
        suggestedEmojis.clear();
        String[] labels = {"", "", "", "", "", ""};
        for (int i = 0; i < emojis.size() && i < labels.length; i++) {
            suggestedEmojis.add(labels[i] = emojis.get(i).emoji);
        }
        if (view != null) view.setEmojiLabels(labels[0], labels[1], labels[2], labels[3], labels[4], labels[5]);
    }

    @Override
    public void onInputChanged(String text) {
        draft = text;
    }

    @Override
    public void onContactPicked(String vcardPath) {
        if (vcardPath == null || view == null) return;
        sendWithAttachments(false, "", new c_2[]{attachment(vcardPath, "text/x-vcard")});
    }

    @Override
    public boolean isTutorialMode() {
        return thread != null && thread.getThreadId() == ThreadModel.TUTORIAL_THREAD_ID;
    }

    @Override
    public void shareLocation(String text) {
        if (text != null && !text.isEmpty()) sendText(text);
    }

    @Override
    public void onSmileyClicked(int index, String text, int start, int end) {
        if (view != null && index >= 0 && index < suggestedEmojis.size()) view.insertAtCursor(text, suggestedEmojis.get(index));
    }

    public boolean isEmojiVisible() {
        return emojiVisible;
    }

    public void setEmojiVisible(boolean visible) {
        emojiVisible = visible;
    }

    public void setEmojiPanelShown(boolean shown) {
        emojiVisible = shown;
    }

    public void setSearchActive(boolean active) {
        searchActive = active;
    }

    /** Closes the emoji/sticker/GIF search tab; hide puts the emoji panel away too. */
    public void closeEmojiSearch(boolean hide) {
        searchActive = false;
        if (hide && view != null) view.setupInput();
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }

    public boolean isTypingIndicatorShown() {
        return typing;
    }

    public boolean isWaitingForReply() {
        return waitingForReply;
    }

    // ---- contact list (TileDataSource)

    @Override
    public void loadFastContacts() {
        if (fastContacts.isEmpty()) loadContacts();
    }

    @Override
    public boolean isHeaderPosition(int position) {
        if (position <= 0 || position >= contactList.size()) return position == 0 && !contactList.isEmpty();
        return !firstLetter(contactList.get(position)).equals(firstLetter(contactList.get(position - 1)));
    }

    @Override
    public int getContactCount() {
        return contactList.size();
    }

    @Override
    public int getCount() {
        return fastContacts.size();
    }

    @Override
    public void bindContact(ContactItem item, int position, boolean fast) {
        List<ContactModel> list = fast ? fastContacts : contactList;
        if (position >= 0 && position < list.size()) bindContact(item, position, list.get(position), fast);
    }

    /** Fills item with contact; the delete action shows on chips (position -1). */
    public void bindContact(ContactItem item, int position, ContactModel contact, boolean fast) {
        item.setName(displayName(contact));
        item.setPhone(contact.getPhoneNumber());
        if (position >= 0 && view != null && view.isContactSelected(contact)) {
            item.showSelectedTick();
        } else if (contact.getContactUri() != null) {
            item.loadAvatar(contact.getContactUri(), contact.getSenderFirstLetter(), contact.getColorResId());
        } else if (contact.getSenderFirstLetter() != null && !contact.getSenderFirstLetter().isEmpty()) {
            item.loadAvatar("", contact.getSenderFirstLetter(), contact.getColorResId());
        } else {
            item.showDefaultAvatar();
        }
        if (position < 0) {
            item.showActionButton();
        } else {
            item.hideActionButton();
        }
    }

    @Override
    public void bindSubheader(SubheaderItem item, int position) {
        if (position >= 0 && position < contactList.size()) item.setSubheaderText(firstLetter(contactList.get(position)));
    }

    @Override
    public void onContactClicked(int position, boolean fast) {
        List<ContactModel> list = fast ? fastContacts : contactList;
        if (view == null || position < 0 || position >= list.size()) return;
        ContactModel contact = list.get(position);
        if (view.isContactSelected(contact)) {
            view.onContactRemoved(contact);
        } else {
            view.addContact(contact);
        }
    }

    // ---- media (TileDataSource)

    @Override
    public void addImageTag(String url) {
        if (url != null && !imageTags.contains(url)) imageTags.add(url);
    }

    @Override
    public void removeImageTag(String url) {
        imageTags.remove(url);
    }

    public void onImageAdded(String url) {
        addImageTag(url);
    }

    public void onImageUpdated(String url) {
        if (view != null && imageTags.contains(url)) view.refreshAdapter();
    }

    @Override
    public void openFile(ImageLoader.b_2 request) {
        if (view != null) view.requestStoragePermission(request);
    }

    @Override
    public void openMedia(String title, ArrayList<c_2> media) {
        if (media == null || media.isEmpty() || activity == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(media.get(0).getContent()), media.get(0).getMimeType());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (view != null) view.showErrorMessage(com.group.chat.message.R.string.no_apps_to_handle);
        }
    }

    // ---- magic card (TileDataSource)

    /** A message that is a shared tile's link shows that tile; a link no tile answers is marked, and stays text. */
    @Override
    public void loadTiles(MainRecyclerViewAdapter adapter, b_2 message, String url, boolean selected) {
        chatHead.loadReferenced(ChatHeadPresenter.LoadType.GET_TILE_FROM_URL, url, null, null, -1L, new Observer<TileModel>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(TileModel tile) {
                tile.setSelected(selected);
                adapter.setTiles(tile, message);
            }

            @Override
            public void onError(Throwable e) {
                if (messageAdapter != null) messageAdapter.markNoTileUrl(message);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /** The strip shows under its message while that message is in the list. */
    @Override
    public boolean hasMagicCard() {
        return cardMessage != null && !tiles.isEmpty() && getMagicCardPosition() >= 0;
    }

    /** The card's row, counted as the list's rows below the quick replies: the row its message had. */
    @Override
    public int getMagicCardPosition() {
        if (cardMessage == null || messageAdapter == null) return -1;
        int row = messageAdapter.getMessagePosition(cardMessage.getId());
        return row < 0 ? -1 : row - messageAdapter.j();
    }

    /** The message whose tiles the strip holds. */
    private MessageModel cardMessage;

    /**
     * The newest message that has a magic card gets its tiles, saved with it or else asked of the
     * tile server, in the strip under it; a provider's page, when the server names one, adds its tile.
     */
    private void loadMagicCard() {
        if (thread == null || activity == null) return;
        ArrayList<MessageModel> newestFirst = new ArrayList<>(thread.getMessages());
        Collections.sort(newestFirst, (a, b) -> Long.compare(b.getDate(), a.getDate()));
        while (!newestFirst.isEmpty() && newestFirst.get(0).getMagicCardStatus(activity) == b_2.a_2.NO_MC) newestFirst.remove(0);
        if (newestFirst.isEmpty()) return;
        final MessageModel message = newestFirst.get(0);
        chatHead.loadMessages(thread.getPhoneNumber(), newestFirst, false, false, new Observer<DataListBean<TileModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(DataListBean<TileModel> found) {
                if (view == null || messageAdapter == null || !found.isSuccess() || found.getResults() == null) return;
                // as the main list's presenter does with the tiles it loads: each may become an ad
                for (TileModel tile : found.getResults()) ads.insertTile(tile, true);
                // A strip not shown before comes with the whole list's refresh, which the adapter posts.
                messageAdapter.showMagicCard(false, false);
                tiles.clear();
                tiles.addAll(TileModel.getFilteredTiles(activity, "", false, isTutorialMode(), null, found.getResults()));
                cardMessage = message;
                view.clearSuggestions();
                if (found.getProviders() != null) {
                    for (com.google.gson.JsonObject provider : found.getProviders()) view.addCustomView(provider, message.getId());
                }
                chatHead.finishLoading(found);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public boolean shouldAnimateMagicCard() {
        return false;
    }

    @Override
    public void setMagicCardVisible(boolean visible) {
    }

    @Override
    public void setMagicCardOffset(int offset) {
        magicCardOffset = offset;
    }

    @Override
    public void onMagicCardBound() {
    }

    @Override
    public void onMagicCardShown() {
    }

    @Override
    public void onMagicCardDismissed() {
        cardMessage = null;
        if (messageAdapter != null) messageAdapter.updateAdapterView();
    }

    @Override
    public void refreshMagicCard() {
    }

    @Override
    public void onOverScrollReleased() {
    }

    // ---- tiles of the magic card (TileDataSource)

    @Override
    public int getTileCount() {
        return tiles.size();
    }

    @Override
    public TileModel getTile(int index) {
        return tiles.get(index);
    }

    @Override
    public void updateTile(TileModel tile) {
        int index = tiles.indexOf(tile);
        if (index >= 0) tiles.set(index, tile);
    }

    @Override
    public void removeTile(TileModel tile) {
        tiles.remove(tile);
    }

    @Override
    public String getFlightPrice(String link) {
        String price = flightPrices.get(link);
        return price == null ? "" : price;
    }

    @Override
    public void setFlightPrice(String link, String price) {
        flightPrices.put(link, price);
    }

    /** Answers the thread's sender with the stop word the tile offers. */
    @Override
    public void sendStopMessage(String text, String address) {
        sendText(text);
    }

    /** Puts the named contact's name and number in the composer. */
    @Override
    public void shareContact(String name) {
        for (ContactModel contact : contactList) {
            if (name != null && name.equals(contact.getDisplayName()) && view != null) {
                view.insertTextIntoInput(contact.getDisplayName() + " " + contact.getPhoneNumber());
                return;
            }
        }
    }

    @Override
    public void requestLocation() {
        if (view != null) view.requestLocation();
    }

    @Override
    public boolean isFirstTileClick() {
        return firstClick("tile");
    }

    @Override
    public boolean isFirstIntentTileClick() {
        return firstClick("intent_tile");
    }

    @Override
    public boolean isFirstProviderTileClick() {
        return firstClick("provider_tile");
    }

    /** True the first time it is asked for the kind of click, on this phone. */
    private boolean firstClick(String kind) {
        if (activity == null) return false;
        android.content.SharedPreferences prefs = activity.getSharedPreferences("first_clicks", Activity.MODE_PRIVATE);
        if (prefs.getBoolean(kind, false)) return false;
        prefs.edit().putBoolean(kind, true).apply();
        return true;
    }

    // ---- list state (TileDataSource)

    @Override
    public void onBindStarted() {
    }

    @Override
    public void onListSettled() {
    }

    @Override
    public void scrollListBy(int dy) {
        scrolled += dy;
    }

    @Override
    public void dispatchEvent(ChatEvent event) {
        handler.post(event::run);
    }

    public int getPendingScroll() {
        return pendingScroll;
    }

    public void onScrollBy(int dy) {
        scrolled += dy;
    }

    public int getOffsetAt(int position) {
        return position == 0 ? 0 : scrolled;
    }

    // ---- conversation screen state

    private boolean listIdle = true;
    private boolean swiping;
    private boolean swipeFromGroup;
    private boolean locationPending;
    private boolean textTyped;

    /** The selection or the thread changed: the menu and the input are shown anew. */
    public void refreshActions() {
        if (view != null) view.updateOptionsMenu(false);
    }

    /** Another SIM was picked for sending. */
    public void updateSim() {
        refreshActions();
    }

    /** The personal assistant answers in conversations once the app handles the phone's messages. */
    public void activateAssistant() {
        if (activity instanceof BaseActivity
                && ((BaseActivity) activity).requestDefaultSmsApp(BaseContract.View.ActionType.SEND)) {
            refreshActions();
        }
    }

    /** Back is refused while the screen closes. */
    public boolean canGoBack() {
        return !isClosing();
    }

    /** Back in the contact picker returns to the recipients' conversation, once it was found. */
    public boolean consumeBackPress() {
        return composing && thread != null;
    }

    public void setLoading(boolean loading) {
        threadReady = thread != null && !loading;
    }

    // ---- emoji panel: GIFs and stickers from ChatMediaService, emoji from the predictor

    /** Height the emoji panel opens at: the keyboard's, as last measured. */
    public int getKeyboardHeight() {
        return replies.getMediaService().getSuggestionCount();
    }

    public void onPopupHeightChanged(int height) {
        if (height > 0 && height != getKeyboardHeight()) replies.getMediaService().setSuggestionCount(height);
    }

    public void loadRecents(ListListener listener) {
        replies.getMediaService().loadTrendingGifs(listener);
    }

    public void loadCategories(ListListener listener) {
        replies.getMediaService().loadStickerCategories(listener);
    }

    public void loadEmojis(String query, ListListener listener) {
        replies.getMediaService().searchGifs(query, listener);
    }

    public void loadVariants(String category, ListListener listener) {
        replies.getMediaService().searchGifs(category, listener);
    }

    public void searchStickers(String query, ListListener listener) {
        replies.getMediaService().searchStickers(query, listener);
    }

    public void searchEmojis(String query, Observer<ArrayList<String>> observer) {
        emojiPredictor.searchEmojis(query, observer);
    }

    /** A GIF picked in the panel is sent to the conversation. */
    public void onGifSelected(String path, DownloadListener download) {
        if (path == null || !hasRecipients()) return;
        sendWithAttachments(false, "", new c_2[]{attachment(path, "image/gif")});
        if (download != null) download.onComplete();
    }

    /** The attach panel opened: the emoji panel gives way. */
    public void showAttachments(boolean shown) {
        if (!shown) return;
        emojiVisible = false;
        searchActive = false;
        if (view != null) view.hideEmojiPanel();
    }

    public void onInputFocused() {
        searchActive = false;
    }

    /** The input came in after the thread opened: the latest message is shown. */
    public void onInputShown() {
        if (view != null) view.scrollToBottom();
    }

    // ---- typing

    /** Phrases of the settled text that have emoji are marked, to be swapped for one. */
    public void onTextSettled(final String text) {
        if (text == null || text.trim().isEmpty() || activity == null || !isEmojiSuggestionEnabled()) return;
        emojiPredictor.findPhrases(text, new Observer<ArrayList<String[]>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ArrayList<String[]> phrases) {
                if (view != null && text.equals(draft)) view.highlightMentions(phrases);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /** Tells the view when the user starts or stops having text in the input. */
    public void updateTypingState() {
        boolean typed = draft != null && !draft.trim().isEmpty();
        if (typed && activity != null) typingSocket().updateTypingState(this);
        if (typed == textTyped) return;
        textTyped = typed;
        if (view != null) view.onTypingStateChanged(typed);
    }

    // ---- list

    /** A message joined the list: read while the screen is seen, and shown while the list rests. */
    public void onMessageAdded() {
        if (thread != null && seen && thread.getThreadId() > 0) actions.setReadState(thread.getThreadId(), true);
        if (listIdle && view != null) view.scrollToBottom();
    }

    /** The one-to-one messages held back joined their own list. */
    public void onPendingMessagesMerged() {
        onMessageAdded();
    }

    public void scrollToBottom() {
        if (view != null) view.scrollToBottom();
    }

    public void onScrollStateChanged() {
        listIdle = false;
    }

    public void onScrollIdle() {
        listIdle = true;
    }

    public void onScrollActive() {
        listIdle = false;
    }

    /** Reading back half a screen puts the keyboard and emoji panel away. */
    public void onHalfScreenScrolled() {
        emojiVisible = false;
        if (view != null) view.hideEmojiPanel();
    }

    /** A swipe between the group and the one-to-one list began. */
    public void onSwipeStarted(boolean dragging, boolean fromGroup) {
        swiping = dragging;
        swipeFromGroup = fromGroup;
        if (view != null) view.hideEmojiPanel();
    }

    /** The swipe came back to its page. */
    public void resetSwipe() {
        groupChat = swipeFromGroup;
    }

    public void setSwiping(boolean swiping) {
        this.swiping = swiping;
    }

    public void onScrollSettled() {
        if (!swiping) return;
        swiping = false;
        refreshActions();
    }

    /** A tutorial message appears as though it just came in. */
    public void showTutorialMessage(int position, MessageModel message, boolean delayed) {
        if (message == null || view == null) return;
        if (thread != null && !thread.getMessages().contains(message)) thread.addMessage(message);
        view.onMessageReceived(message);
    }

    // ---- location for the tiles

    /** Whether tiles wait for the location; located tells that a fix is already at hand. */
    public void updateLocationState(boolean located, boolean pending) {
        locationPending = pending;
        if (located) onLocationUpdated();
    }

    public void onLocationRequested() {
        locationPending = true;
    }

    /** The location came: the tiles that waited for it are shown again. */
    public void onLocationUpdated() {
        if (!locationPending) return;
        locationPending = false;
        if (view != null) view.refreshAdapter();
    }

    // ---- tiles dragged onto the send and share buttons

    /** A parsed provider page becomes a tile of the magic card. */
    public void onTileParsed(TileModel tile, String payload) {
        if (tile == null) return;
        if (!tiles.contains(tile)) tiles.add(tile);
        if (view != null) view.refreshAdapter();
        if (messageAdapter != null) messageAdapter.updateAdapterView();
    }

    /** Sends the dragged tile's link (or the dragged message's text) to the conversation. */
    public void sendTile(Object[] props) {
        String text = tileText(props);
        if (text != null) sendText(text);
    }

    /** Offers the dragged tile's link (or message text) to other apps. */
    public void shareTile(Object[] props) {
        String text = tileText(props);
        if (text == null || activity == null) return;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(share, null));
        } catch (ActivityNotFoundException e) {
            if (view != null) view.showErrorMessage(com.group.chat.message.R.string.no_apps_to_handle);
        }
    }

    private static String tileText(Object[] props) {
        if (props == null || props.length == 0) return null;
        if (props[0] instanceof TileModel) {
            TileModel tile = (TileModel) props[0];
            String title = tile.getTitle() == null ? "" : tile.getTitle();
            String link = tile.getLink() == null ? "" : tile.getLink();
            return (title + "\n" + link).trim();
        }
        return props[0] instanceof b_2 ? ((b_2) props[0]).getText() : null;
    }

    // ---- helpers

    private ChatNavigator navigator() {
        return ((AndroidApplication) activity.getApplication()).getAppComponent().chatNavigator();
    }

    private static String displayName(ContactModel contact) {
        String name = contact.getDisplayName();
        return name == null || name.isEmpty() ? contact.getPhoneNumber() : name;
    }

    private static String firstLetter(ContactModel contact) {
        String name = displayName(contact);
        return name == null || name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase();
    }

    private static ArrayList<MessageModel> listOf(MessageModel message) {
        ArrayList<MessageModel> list = new ArrayList<>();
        list.add(message);
        return list;
    }

    private static c_2 attachment(final String content, final String mimeType) {
        return new c_2() {
            @Override
            public String getContent() {
                return content;
            }

            @Override
            public String getContentId() {
                return null;
            }

            @Override
            public String getMimeType() {
                return mimeType;
            }
        };
    }

    // chat head

    /** The chat head folds back into its card: its thread no longer counts as the one on screen. */
    public void setCollapsed(boolean collapsed) {
        if (collapsed && thread != null && MessagesDataSource.sThreadId == thread.getThreadId()) {
            MessagesDataSource.sThreadId = -1;
        }
    }

    public boolean isComposing() {
        return composing;
    }

    public void setComposing(boolean composing) {
        this.composing = composing;
    }
}
