package com.group.chat.message.presentation.intro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;

import com.group.chat.message.R;
import com.group.chat.message.presentation.launch.DefaultRequestActivity;
import com.group.chat.message.presentation.messenger.MessengerActivity;
import com.group.chat.message.settings.ChatPreferences;

/**
 * First-run screen. Starting marks the user onboarded and moves on to the default-SMS request, or
 * to the messenger when the app already is the default SMS app.
 */
public class IntroActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.start_button).setOnClickListener(v -> start());
    }

    private void start() {
        ChatPreferences.getInstance(getApplicationContext()).setOnBoarded(true);
        boolean isDefaultSmsApp = getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this));
        startActivity(new Intent(this, isDefaultSmsApp ? MessengerActivity.class : DefaultRequestActivity.class));
        finish();
    }
}
