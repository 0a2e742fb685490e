/*
 * Asks the user to make this app the default SMS handler, then hands off to the messenger screen.
 * Allow launches the system change-default dialog with request code 1002 unless the app already
 * holds the role. onActivityResult goes on to the messenger only when that dialog returns OK.
 * Decline, an already-held role or a failed dialog launch all go straight to the messenger, and
 * the decline path marks its intent with "declined_default". Each path that leaves this screen
 * finishes it, so Back does not return here.
 */
package com.group.chat.message.presentation.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.group.chat.message.AndroidApplication;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.presentation.messenger.MessengerActivity;

public class DefaultRequestActivity extends AppCompatActivity {

    /**
     * Set by the generated view binding when ButterKnife.bind runs in onCreate, so it is null
     * before that call.
     */
    Button mAllowButton;

    Button mDeclineButton;

    EditText mKeyboardHeightInput;


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 matches the request code used by the Allow handler; results for any other code are
        // ignored.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i("CDMA Test", "Made default sms");
                Intent intent = new Intent(getApplicationContext(), MessengerActivity.class);
                startActivity(intent);

                finish();
            } else {
                // A cancelled or refused dialog leaves the user on this screen, where Allow can be
                // tried again or Decline pressed.
                Log.i("CDMA Test", "not default sms");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_request);

        // Must follow setContentView, because the binding looks the buttons up in the inflated
        // layout and the listeners below rely on them being set.
        ButterKnife.bind(this);

        mAllowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getPackageName();
                if (!packageName.equals(Telephony.Sms.getDefaultSmsPackage(getApplicationContext()))) {
                    try {
                        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName);
                        startActivityForResult(intent, 1002);
                    } catch (Exception e) {
                        try {
                            if (!DefaultRequestActivity.this.isFinishing()) {
                                Toast.makeText(DefaultRequestActivity.this, R.string.default_messaging_app_error,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception d) {

                        }
                        startActivity(new Intent(getApplicationContext(), MessengerActivity.class));
                        finish();
                    }

                } else {
                    // already the default messaging app
                    startActivity(new Intent(getApplicationContext(), MessengerActivity.class));
                    finish();
                }
            }
        });

        mDeclineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MessengerActivity.class);
                // Tells the messenger that the user refused the default-app request.
                intent.putExtra("declined_default", true);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageUtils.log("ActivityLife", "DefaultRequestActivity: onPause");
    }



    @Override
    protected void onResume() {
        super.onResume();
        MessageUtils.log("ActivityLife", "DefaultRequestActivity: onResume");
        ((AndroidApplication) getApplication()).setForeground(false);
    }
}
