/*
 * Contacts adapter contract, adding nothing to BaseContract.AdapterView.
 */
package com.group.chat.message.presentation.contacts;

import com.group.chat.message.presentation.core.BaseContract;

public interface ContactsAdapterView extends BaseContract.AdapterView {
}
