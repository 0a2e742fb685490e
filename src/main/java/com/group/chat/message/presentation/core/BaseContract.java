package com.group.chat.message.presentation.core;

import android.net.Uri;
import android.view.Menu;

import org.json.JSONObject;

/**
 * Contracts shared by every screen: BaseActivity implements View, each screen's presenter
 * implements Presenter (through BasePresenter).
 */
public interface BaseContract {

    interface View {
        void createAndShowNotificationSettings(long conversationId, String title);

        void hideMenuPopUp();

        boolean isDarkMode();

        void logEvent(String name, JSONObject params);

        void quitApp();

        void showDarkModeAlert();

        void showMenuPopup(android.view.View view, Menu overflowMenu);

        void showRingtonePicker(Uri currentRingtone, boolean forRingtone);

        void showTimePicker(boolean isEnd, boolean opendromode, long previousTime);

        void forceReloadBlur(boolean result);

        /**
         * What the user tried to do when the app is not the default SMS app; picks the prompt text.
         */
        enum ActionType {
            SEND,
            DELETE,
            SHARE,
            MARK_ALL_AS_READ
        }
    }

    interface Presenter {
        void subscribe(View view);

        void unsubscribe();

        // Called from the overflow menu popup (MenuListAdapter).
        void onMenuItemClicked(int menuItemId);

        void showTimeAlertFromMenu(boolean fromHeader, long currentTime);

        void hideMenuPopUp();
    }

    interface NightModeSettingView extends View {
        void setNightMode(int mode);

        void switchDarkMode(boolean isDarkMode);
    }

    interface NightModeSettingPresenter extends Presenter {
        int getNightMode();

        void setNightMode(int mode);

        void switchDarkMode(boolean isDarkMode);
    }

    interface AdapterView {
        void updateAdapterView();
    }
}
