package com.group.chat.message.presentation.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.group.chat.message.R;

import java.util.Date;

/**
 * The conversation screens' messages to the user: dialogs, short notes and opening links.
 */
public final class ChatDialogs {

    private ChatDialogs() {
    }

    /** A message with an OK button; a non-cancellable one closes only through OK. */
    public static void show(Activity activity, String message, boolean nonCancellable) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(!nonCancellable)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Tells when a scheduled message will go. */
    public static void showScheduled(Activity activity, String date, Date when) {
        Toast.makeText(activity, activity.getString(R.string.message_scheduled_for, date), Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public static void showInfo(Activity activity, String info) {
        show(activity, info, false);
    }

    /** Opens url in an app the user picks, title heading the chooser. */
    public static void openLink(Activity activity, String url, String title) {
        try {
            activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_apps_to_handle, Toast.LENGTH_SHORT).show();
        }
    }

    /** A titled message with an OK button. */
    public static void showAlert(Activity activity, String title, String message) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Chat heads need the pop-up window permission: Allow opens the system's screen for it. */
    public static void showPermissionDialog(Activity activity) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity).setTitle(R.string.mi_permission_denied_title)
                .setMessage(R.string.mi_permission_denied_message)
                .setPositiveButton(R.string.grant_permission_title,
                        (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName()))))
                .setNegativeButton(android.R.string.cancel, null).show();
    }
}
