package com.group.chat.message.presentation.messenger;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.group.chat.message.domain.entities.DataListBean;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.presentation.core.BaseContract;

/**
 * The screen MessengerPresenter drives: the thread list, search, selection, ads and tiles.
 */
public interface MessengerView extends BaseContract.NightModeSettingView {
    void addAd(AdEntry ad);

    void addAdAt(int position, AdEntry ad);

    void addProvider(DataListBean<TileModel> tiles, JsonObject provider);

    void addThread(ThreadModel thread);

    void addTileProvider(TileModel tile, JsonObject provider);

    void applyUpdate(ThreadListUpdate update);

    int getScrollOffset();

    void showFastContactsView();

    void hideFastContactsView();

    void hideLoading();

    void hideProgress();

    void setEmptyState(boolean empty);

    void updateSelection(int count, boolean allPinned);

    void onTransition(boolean show, boolean animate);

    void onAdmobClicked(boolean clicked);

    void onAdInserted();

    void onAdTouched();

    void onCustomMenuItemSelected(int menuItemId);

    void onDownloadStarted();

    void onForeground();

    void onInternetAvailable();

    void onListChanged();

    void onMopubInitialized();

    void onSearchQuery(String query);

    void onSelectionCleared();

    void onThreadsReloaded();

    void openSmsDraft(String text);

    void openThread(long threadId, int searchId, boolean archived, boolean noAnimation, boolean keyboard,
                    MessageModel message, boolean reschedule, boolean landscapeKeyboard);

    void openUri(String utm, Uri uri, boolean copy, boolean external, boolean local);

    void restartTutorial();

    void showBlockedMessage();

    void showContactConflict(String[] names, String[] ids);

    void showError();

    void showRestartPrompt();

    void showRestricted();

    void showSpamWarning();

    void showToast(String message);

    void runOnUiThread(Runnable action);
}
