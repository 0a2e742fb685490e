/*
 * Contacts presenter contract; adds no methods to BaseContract.Presenter.
 */
package com.group.chat.message.presentation.contacts;

import com.group.chat.message.presentation.core.BaseContract;

public interface ContactsPresenter extends BaseContract.Presenter {

}
