package com.group.chat.message.presentation.core;

/**
 * Base of the screens' presenters. The menu hooks do nothing unless a screen's presenter has a
 * popup menu to serve.
 */
public abstract class BasePresenter implements BaseContract.Presenter {

    @Override
    public void onMenuItemClicked(int menuItemId) {
    }

    @Override
    public void showTimeAlertFromMenu(boolean fromHeader, long currentTime) {
    }

    @Override
    public void hideMenuPopUp() {
    }
}
