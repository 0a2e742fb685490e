package com.group.chat.message.presentation.settings;

import android.content.Context;
import android.content.Intent;

import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;

/**
 * The settings screen the main screen's menu opens.
 */
public class SettingsActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return null;
    }
}
