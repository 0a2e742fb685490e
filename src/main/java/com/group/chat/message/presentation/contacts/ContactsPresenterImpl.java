/*
 * Drives the contacts screen, keeping the current contact list and the share-and-send state that
 * rows, clicks and send buttons read. attach wires in the screen and adapter views and registers
 * for bus events; search input goes through loadContacts to the repository, whose results reach
 * contactsObserver, which rebuilds the list and on completion refreshes screen and adapter. The
 * adapter reads the list by position. Sends go to ChatActionUseCase with threadObserver, which
 * posts each resulting thread on the bus and reports the outcome; unsubscribe detaches everything
 * and cancels both subscriptions.
 */
package com.group.chat.message.presentation.contacts;

import android.net.Uri;
import android.provider.ContactsContract;

import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.domain.entities.ScheduleModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.usecase.ChatActionUseCase;
import com.group.chat.message.usecase.contacts.ContactRepository;
import com.group.chat.message.presentation.core.BaseContract;
import com.group.chat.message.presentation.core.BasePresenter;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsPresenterImpl extends BasePresenter implements ContactsPresenter {

    private ContactsAdapterView adapterView;
    private ContactsView view;
    private boolean isPicker;
    private String pickTarget;



    /**
     * Both disposables start already disposed, so the isDisposed checks in unsubscribe and
     * toggleContactLoading work before any load or send has subscribed.
     */
    Disposable threadDisposable = Disposables.disposed();
    private Disposable contactsDisposable = Disposables.disposed();
    private EventBus eventBus = EventBus.getDefault();





    public ContactsPresenterImpl(ContactRepository contactRepository, ChatActionUseCase messageInteractor) {
        this.contactRepository = contactRepository;
        this.messageInteractor = messageInteractor;
        isPicker = false;
    }


    /**
     * The one-argument subscribe is refused; the screen is wired through attach, which also takes
     * the adapter view, picker flag and schedule date.
     */
    @Override
    public void subscribe(BaseContract.View view) {
        throw new UnsupportedOperationException("Use subscribe(View view, AdapterView adapterView, boolean picker)");
    }

    /**
     * Rows shown by the adapter, indexed by adapter position and replaced in
     * contactsObserver.onNext.
     */
    ArrayList<ContactModel> contacts = new ArrayList<>();
    private ContactRepository contactRepository;
    ChatActionUseCase messageInteractor;

    public void onSearchChanged(String editable) {
        if (editable == null) {
            view.showEmptyState();
            return;
        }
        loadContacts(editable.trim());
    }

    /**
     * Cancels any load still running, remembers the query for onNext, then asks for the full list
     * when the query is empty and for a search otherwise; phone must be non-null, which
     * onSearchChanged ensures.
     */
    private void loadContacts(String phone) {
        if (contactsDisposable != null && !contactsDisposable.isDisposed()) {
            contactsDisposable.dispose();
        }
        typedPhone = phone;

        if (phone.isEmpty()) {
            contactRepository.getContacts(contactsObserver);
        } else {
            contactRepository.searchContacts(phone, contactsObserver);
        }
    }

    /**
     * Shared by every contact load; onSubscribe keeps the disposable so a newer load or
     * unsubscribe can cancel this one.
     */
    private Observer contactsObserver = new Observer<ArrayList<ContactModel>>() {


        @Override
        public void onSubscribe(Disposable d) {
            contactsDisposable = d;
        }

        @Override
        public void onNext(ArrayList<ContactModel> contactEntities) {
            // Each emission replaces the list. The pattern takes an optional plus then 4 to 13
            // digits: +12345 matches and is put first as an unsaved "Send to" entry unless the
            // results already contain an equal model, while 123 or 12-34 do not; picker mode never
            // adds it.
            contacts.clear();
            // Offer the typed text as a recipient when it looks like a phone number
            if (!isPicker && typedPhone != null && typedPhone.matches("^[+]?[0-9]{4,13}$")) {
                ContactModel typedPhoneEntity = new ContactModel();
                typedPhoneEntity.setDisplayName("Send to");
                typedPhoneEntity.setPhoneNumber(typedPhone);
                typedPhoneEntity.setUnsaved(true);
                if (!contactEntities.contains(typedPhoneEntity)) {
                    contactEntities.add(0, typedPhoneEntity);
                }
            }
            contacts.addAll(contactEntities);
        }

        @Override
        public void onError(Throwable e) {
            view.showError();
        }

        // Disposes its own subscription, then shows the list and redraws the adapter; the null
        // checks cover a load finishing after unsubscribe cleared both views.
        @Override
        public void onComplete() {

            if (!contactsDisposable.isDisposed()) {
                contactsDisposable.dispose();
            }

            if (view != null)
                view.showContacts();
            if (adapterView != null)
                adapterView.updateAdapterView();
        }
    };
    /**
     * Items shared into the app, read by initSharedContent; their MIME types decide text-only
     * versus forward mode.
     */
    private ArrayList<com.stfalcon.chatkit.commons.e.c_2> sharedAttachments;
    private boolean hasAttachments;

    /**
     * Receives the threads produced by a send, flagging each and posting it on the default bus as
     * ADD_THREAD. isSending picks the outcome: completion gives showSendResult(true) after
     * sendToContacts and showSuccess after sendSelected, and errors are reported only after
     * sendToContacts.
     */
    public Observer<ThreadModel> threadObserver = new Observer<ThreadModel>() {
        @Override
        public void onSubscribe(Disposable d) {
            threadDisposable = d;
        }

        @Override
        public void onNext(ThreadModel threadEntity) {
            threadEntity.setMessagesBeAdded(true);
            EventBus.getDefault().post(new BusEvent<ThreadModel>(threadEntity, BusEvent.EventType.ADD_THREAD));

        }

        @Override
        public void onError(Throwable e) {
            if (view == null)
                return;
            if (isSending) {
                view.showSendResult(false);
            }
        }

        @Override
        public void onComplete() {
            if (view == null)
                return;
            if (isSending) {
                view.showSendResult(true);
            } else {
                view.showSuccess();
            }
        }
    };
    private String typedPhone;
    private String sharedText;
    /**
     * True after sendToContacts, false after sendSelected; tells threadObserver which result
     * callback to use.
     */
    private boolean isSending;
    /**
     * Chooses text send versus attachment forward in sendSelected; set by initSharedContent and
     * onSendTypeChanged.
     */
    private boolean isTextOnly;
    /**
     * Set by attach; when non-null, sendToContacts passes a ScheduleModel built from it.
     */
    private Date scheduledDate;


    /**
     * Loads shared content and picks the screen mode. A single text/plain item sets text-only and
     * shows the preview, and a single item of another type also shows it. With several items the
     * loop stops at the first non-text one, setting hasAttachments and clearing text-only; several
     * items, or none, give share mode. Needs an attached view.
     */
    public void initSharedContent() {
        sharedText = contactRepository.getSharedText();
        sharedAttachments = contactRepository.getSharedAttachments();
        hasAttachments = false;
        boolean isUnknown = false;
        boolean isSpecifiedByApp = false;
        if (sharedAttachments != null) {
            for (com.stfalcon.chatkit.commons.e.c_2 attachment : sharedAttachments) {
                if (attachment.getMimeType().equals("text/plain")) {
                    if (sharedAttachments.size() == 1) {
                        isTextOnly = true;
                        isSpecifiedByApp = true;
                    }
                } else {
                    if (sharedAttachments.size() == 1) {
                        isUnknown = true;
                    }
                    isTextOnly = false;
                    hasAttachments = true;
                    break;
                }
            }
        }
        if (isSpecifiedByApp || isUnknown) {
            view.showSharePreview();
        } else {
            view.showShareMode();
        }
    }

    public int getContactCount() {
        return contacts.size();
    }

    /**
     * Outside picker mode the contact goes to openContact; in picker mode with no pick target its
     * vCard URI (lookup key appended to CONTENT_VCARD_URI) is shared, and with a pick target an
     * SMS is sent to its number.
     */
    public void onContactClick(int position) {
        if (!isPicker) {
            ContactModel contact = contacts.get(position);
            view.openContact(contact);
        } else {
            if (pickTarget == null) {
                ContactModel contact = contacts.get(position);
                Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contact.getLookupKey());
                this.view.shareVcard(contactUri.toString());
            } else {
                ContactModel contact = contacts.get(position);
                this.view.sendSms(contact.getPhoneNumber());
            }
        }
    }

    /**
     * Shares the contact's vCard URI in any mode; wired to each row's action button.
     */
    public void onContactShare(int position) {
        ContactModel contact = contacts.get(position);
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contact.getLookupKey());
        this.view.shareVcard(contactUri.toString());
    }

    /**
     * A non-null target makes picker clicks send SMS and makes bindContact show each row's action
     * button.
     */
    public void setPickTarget(String target) {
        this.pickTarget = target;
    }

    /**
     * Unregisters before dropping the bus, clears both views so late callbacks skip them, and
     * cancels any running load or send; eventBus is nulled so the next attach fetches it again.
     */
    @Override
    public void unsubscribe() {
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        view = null;
        adapterView = null;
        eventBus = null;
        if (!contactsDisposable.isDisposed()) { contactsDisposable.dispose(); }
        if (!threadDisposable.isDisposed()) { threadDisposable.dispose(); }
    }

    /**
     * Only QUIT_APP is handled, on the main thread, and only while a view is attached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        switch (event.getType()) {
            case QUIT_APP:
                if (view != null) {
                    view.quitApp();
                }
                break;
        }
    }

    /**
     * Stores the loaded contacts, then shows the empty state for an empty list or the list
     * otherwise.
     */
    public void onContactsLoaded(List<ContactModel> contactEntities) {
        contactRepository.saveContacts(contactEntities);
        if(view != null) {
            if (contactEntities.size() == 0) {
                view.showEmptyState();
            } else {
                view.showContactList();
            }
        }

    }

    /**
     * Checking enables contacts, cancels any running load and requests the full list through
     * contactsObserver, where the last typed query still decides the "Send to" row; unchecking
     * only shows the empty result.
     */
    public void toggleContactLoading(boolean isCheck) {
        if (isCheck) {
            contactRepository.setContactsEnabled(true);
            if (!contactsDisposable.isDisposed()) {
                contactsDisposable.dispose();
            }
            contactRepository.getContacts(contactsObserver);
        } else {
            view.showEmptyResult();
        }
    }

    /**
     * Must run before anything that uses view. EventBus rejects registering the same subscriber
     * twice, so each attach needs an unsubscribe before the next.
     */
    public void attach(ContactsView attachedView, ContactsAdapterView attachedAdapterView, boolean isPicker, Date scheduledDate) {
        view = attachedView;
        adapterView = attachedAdapterView;
        this.isPicker = isPicker;
        this.scheduledDate = scheduledDate;
        if (eventBus == null) {
            eventBus = EventBus.getDefault();
        }
        eventBus.register(this);
    }

    /**
     * An empty selection triggers showNoSelection and returns null, which both send methods treat
     * as nothing to send.
     */
    private ContactModel[] toModelArray(List<ContactModel> contacts) {
        if (contacts.size() == 0) {
            view.showNoSelection();
            return null;
        } else {
            return contacts.toArray(new ContactModel[contacts.size()]);
        }
    }

    /**
     * Unchecked means text-only: forward actions show when there are attachments, the plain send
     * button otherwise; checked hides the send button.
     */
    public void onSendTypeChanged(boolean isChecked) {
        isTextOnly = !isChecked;
        if (isTextOnly) {
            if (hasAttachments) {
                view.showForwardActions();
            } else {
                view.showSendButton();
            }
        } else {
            view.hideSendButton();
        }
    }

    /**
     * With hasDelete the delete action shows; otherwise the action button is visible only when a
     * pick target is set. The avatar is chosen in order: selected tick (never with hasDelete),
     * default avatar for an empty first letter, the contact URI picture, then the letter avatar
     * keyed by contact id, or by an empty string when the id is null. Needs an attached view.
     */
    public void bindContact(ContactItemView contactItemView, int position, ContactModel contact, boolean hasDelete) {
        contactItemView.setDisplayName(contact.getDisplayName());
        contactItemView.setPhoneNumber(contact.getPhoneNumber());
        String displayNameFirstLetter = contact.getSenderFirstLetter();
        if (hasDelete) {
            contactItemView.showDeleteAction();
        } else {
            contactItemView.hideActionButton();
            contactItemView.setActionVisible(pickTarget != null);
        }
        if (view.isSelected(contact) && !hasDelete) {
            contactItemView.showSelectedTick();
        } else if (displayNameFirstLetter.isEmpty()) {
            contactItemView.showDefaultAvatar();
        } else if(contact.getContactUri() != null){
            contactItemView.loadAvatarUri(contact.getContactUri());
        } else {
            if (contact.getId() == null) {
                contactItemView.showAvatarLetter("", displayNameFirstLetter, contact.getColorResId(-1));
            } else {
                contactItemView.showAvatarLetter(contact.getId(), displayNameFirstLetter, contact.getColorResId(-1));
            }
        }
    }

    public void onBindContact(ContactItemView holder, int position) {
        bindContact(holder, position, contacts.get(position), false);
    }

    /**
     * Toggles a contact: added when the list is null or does not contain it by equals, removed
     * otherwise.
     */
    public void onContactSelectionChanged(List<ContactModel> currentContacts, ContactModel currentContact) {
        if (currentContacts == null) {
            view.addContact(currentContact);
        } else if (currentContacts.indexOf(currentContact) == -1) {
            view.addContact(currentContact);
        } else {
            view.removeContact(currentContact);
        }
    }

    /**
     * Marks a direct send so threadObserver reports showSendResult, then sends messageText to the
     * selection, with a schedule when attach gave a date.
     */
    public void sendToContacts(String messageText, List<ContactModel> currentContacts) {
        this.isSending = true;
        ContactModel[] contactList = toModelArray(currentContacts);
        if (contactList != null) {
            ScheduleModel scheduleModel = null;
            if (scheduledDate != null) {
                scheduleModel = new ScheduleModel(scheduledDate, -1);
            }
            messageInteractor.prepareMultiple(threadObserver, -1L, ChatActionUseCase.ChatAction.SEND_MULTIPLE_MESSAGE, scheduleModel, contactList, messageText, false, false);
        }
    }


    /**
     * Does nothing without shared attachments or with an empty selection. Text-only mode sends
     * sharedText as a message, skipped when empty; otherwise the attachments are forwarded as MMS
     * to the selection.
     */
    public void sendSelected(List<ContactModel> contacts) {
        if (sharedAttachments == null || sharedAttachments.size() == 0) {
            return;
        }
        isSending = false;
        ContactModel[] contactList = toModelArray(contacts);
        if (contactList == null || contactList.length <= 0) {
            return;
        }
        if (isTextOnly) {
            if (sharedText != null && !sharedText.isEmpty()) {
                messageInteractor.prepareMultiple(threadObserver, -1L, ChatActionUseCase.ChatAction.SEND_MULTIPLE_MESSAGE, null, contactList, sharedText, false, false);
            }
        } else {
            messageInteractor.prepareForward(threadObserver, ChatActionUseCase.ChatAction.FORWARD_MULTIPLE_MMS, contactList, sharedAttachments);
        }

    }
}
