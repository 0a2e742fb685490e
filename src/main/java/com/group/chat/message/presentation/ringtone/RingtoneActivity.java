package com.group.chat.message.presentation.ringtone;

import android.content.Context;
import android.content.Intent;

import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.core.BaseContract;

/**
 * The ringtone picker ChatNavigator.openRingtonePicker opens.
 */
public class RingtoneActivity extends BaseActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, RingtoneActivity.class);
    }

    @Override
    public BaseContract.Presenter getPresenter() {
        return null;
    }
}
