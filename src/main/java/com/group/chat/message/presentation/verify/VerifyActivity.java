package com.group.chat.message.presentation.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The number verification screen ChatNavigator.openVerify and VerifyService's notice open.
 */
public class VerifyActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, VerifyActivity.class);
    }

    public static Intent newIntent(Context context) {
        return createIntent(context);
    }
}
