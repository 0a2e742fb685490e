package com.group.chat.message.presentation.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.group.chat.message.R;

/**
 * Starts what the conversation screen hands to other apps.
 */
public class ChatActivityHelper {

    /** Opens a maps app at the phone's location, to look up a place to share. */
    public static void start(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?z=15")));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_apps_to_handle, Toast.LENGTH_SHORT).show();
        }
    }
}
