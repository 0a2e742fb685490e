/*
 * Runs a phone or contact action for a thread and then starts the chat head service. onCreate and
 * onNewIntent read the same extras: action 1002 opens the contact screen, 1001 opens the dialer,
 * and any other value finishes at once with RESULT_OK. onPause sets the paused flag, which lets
 * onResume detect a return from the dialer or contacts app. onResume then starts ChatHeadService
 * with the saved thread and finishes.
 */
package com.group.chat.message.presentation.launch;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.group.chat.message.R;
import com.group.chat.message.domain.entities.ThreadModel;
import com.group.chat.message.domain.services.ChatHeadService;

public class InvisibleActivity extends Activity {
    private ThreadModel threadModel;
    /**
     * Read by finish(). Only the unknown-action path sets it, so only that exit reports RESULT_OK.
     */
    private boolean finishWithResult;
    private String[] fastReplies;
    private boolean paused;

    /**
     * Tries the dialer first, which needs no permission. If no app handles it, falls back to a
     * direct call only when CALL_PHONE is granted; otherwise nothing happens.
     */
    private void dialPhone(String phone) {
        try {
            startActivity(new Intent(Intent.ACTION_DIAL,
                    Uri.fromParts("tel", phone, null)));
        } catch (ActivityNotFoundException e) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + phone));
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                try {
                    startActivity(callIntent);
                } catch (ActivityNotFoundException activityException) {
                    activityException.printStackTrace();
                }

            }

        }
    }

    @Override
    public void finish() {
        if (finishWithResult) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Zero animations keep this activity from being seen as it opens.
        overridePendingTransition(0, 0);

        finishWithResult = false;

        threadModel = getIntent().getParcelableExtra("thread");
        fastReplies = getIntent().getStringArrayExtra("fast_replies");

        // A missing action reads as 0 and so takes the finish-immediately branch.
        int action = getIntent().getIntExtra("action", 0);
        if (action == 1002) {
            openContact(getIntent().getStringExtra("phone"), getIntent().getBooleanExtra("saved", true));
        } else if (action == 1001) {
            dialPhone(getIntent().getStringExtra("phone"));
        } else {
            finishWithResult = true;
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finishWithResult = false;
        // Cleared because onResume follows a new intent. Otherwise that resume would start the
        // chat head and finish before the new action's target app is shown.
        paused = false;

        threadModel = intent.getParcelableExtra("thread");
        fastReplies = intent.getStringArrayExtra("fast_replies");

        int action = intent.getIntExtra("action", 0);
        if (action == 1002) {
            openContact(intent.getStringExtra("phone"), intent.getBooleanExtra("saved", true));
        } else if (action == 1001) {
            dialPhone(intent.getStringExtra("phone"));
        } else {
            finishWithResult = true;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only after a pause, so the first resume after onCreate does nothing. The chat head
        // returns once the user comes back from the app that was launched.
        if (threadModel != null && paused) {
            Intent service = new Intent(InvisibleActivity.this, ChatHeadService.class);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.putExtra("thread", threadModel);
            // True when the first message exists and its type is not 1. With no messages, or with
            // a first message of type 1, the fast replies are passed to the service.
            boolean includeReply = threadModel != null && threadModel.getMessages() != null && threadModel.getMessages().size() > 0 &&
                    threadModel.getMessages().get(0) != null && threadModel.getMessages().get(0).getType() != 1;
            if (!includeReply) {
                service.putExtra("fast_replies", fastReplies);
            }
            try {
                // From Android O the service is started as a foreground service. A failure to
                // start it is logged, and the activity still finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.i("ForegroundService", "ChatHeadService");
                    startForegroundService(service);
                } else {
                    startService(service);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();

            overridePendingTransition(0, 0);
        }
    }

    /**
     * The saved flag defaults to true when the extra is absent, and false forces the
     * create-contact form. If the show-or-create intent throws, a plain insert form prefilled with
     * the number is tried. A toast reports failure when that also has no handler.
     */
    private void openContact(String phone, boolean saved) {
        try {
            Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phone));
            if (!saved) {
                intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
            }
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                startActivity(intent);
            } catch (ActivityNotFoundException exc) {
                try {
                    Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                } catch (Exception f) {

                }
            }
        }
    }
}
