/*
 * Screen callbacks the contacts presenter drives: list states, selection add, remove and query,
 * send and share actions, and result reporting. The presenter queries isSelected while binding
 * rows to decide whether a row shows the selected tick instead of an avatar.
 */
package com.group.chat.message.presentation.contacts;

import com.group.chat.message.domain.entities.ContactModel;
import com.group.chat.message.presentation.core.BaseContract;

public interface ContactsView extends BaseContract.View {



    void hideSendButton();

    void showSendButton();

    void addContact(ContactModel contact);

    void removeContact(ContactModel contact);

    boolean isSelected(ContactModel contact);

    void showSendResult(boolean isSuccess);

    void showNoSelection();

    void showEmptyResult();

    void showError();

    void showContacts();

    void showEmptyState();

    void sendSms(String phoneNumber);

    void showForwardActions();

    void showSharePreview();

    void showSuccess();

    void shareVcard(String lookupKey);

    void showContactList();

    void showShareMode();

    void openContact(ContactModel contact);
}
