/*
 * Starts the app's screens and some system activities (contact card, dialer) from a calling
 * Activity. Each method builds an Intent, adds string-keyed extras that the target reads, and
 * starts it. Most methods call overridePendingTransition right after starting, so the transition
 * applies to that launch. Every method except openContactLookup does nothing when the Activity is
 * null. Four screens are started for a result under fixed request codes (1004, 1002, 2023, 1006),
 * so the caller's onActivityResult must match them.
 */
package com.group.chat.message;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.presentation.archive.ArchiveActivity;
import com.group.chat.message.presentation.chat.ChatActivity;
import com.group.chat.message.presentation.chatpreference.ChatPreferencesActivity;
import com.group.chat.message.presentation.contacts.ContactsActivity;
import com.group.chat.message.presentation.core.BaseActivity;
import com.group.chat.message.presentation.launch.PermissionActivity;
import com.group.chat.message.presentation.ringtone.RingtoneActivity;
import com.group.chat.message.presentation.settings.SettingsActivity;
import com.group.chat.message.presentation.verify.VerifyActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Date;

public class ChatNavigator {

    public void openChat(Activity context, long threadId, int searchedId, boolean isArchived, boolean noAnimation, boolean keyboard, MessageModel message, boolean reschedule, boolean landscapeKeyboard) {
        if (context != null) {
            Log.d("NewIntent", "Line 55");
            new Exception().printStackTrace();
            Intent intent = ChatActivity.createIntent(context);
            intent.putExtra("is_chat", true);
            // landscape_keyboard and keyboard are exclusive here: with landscapeKeyboard true only
            // landscape_keyboard is set, and keyboard is added later only for a rescheduled
            // message.
            if (landscapeKeyboard) {
                intent.putExtra("landscape_keyboard", landscapeKeyboard);
            } else {
                intent.putExtra("keyboard", keyboard);
            }
            if (message != null) {
                intent.putExtra("message", message);
                intent.putExtra("reschedule", reschedule);
                // For a rescheduled message the keyboard flag is written even when
                // landscapeKeyboard has already replaced it above.
                if (reschedule) {
                    intent.putExtra("keyboard", keyboard);
                }
            }
            // The check runs after the extras are built but before anything starts. A thread id of
            // -1 passes only when the keyboard is requested: threadId -1 with keyboard false shows
            // the error toast and returns, while threadId -1 with keyboard true starts the chat
            // with th_id -1.
            if (threadId == -1 && !keyboard) {
                MessageUtils.showToast(context, R.string.common_error);
                return;
            }

            // searched_id is left out for -1, so the target sees no extra rather than the value
            // -1.
            if (searchedId != -1) {
                intent.putExtra("searched_id", searchedId);
            }
            intent.putExtra("th_id", threadId);
            intent.putExtra("isArchived", isArchived);
            // The result comes back to this Activity's onActivityResult under request code 1004.
            context.startActivityForResult(intent, 1004);
            // The 0,0 pair turns off the transition for this launch; otherwise the chat slides in
            // from the left.
            if (noAnimation) {
                context.overridePendingTransition(0, 0);
            } else {
                context.overridePendingTransition(R.anim.activity_left_slide, R.anim.hold);
            }
        }
    }

    public void openContactPicker(Activity context, String phone) {
        if (context != null) {
            Intent intent = ContactsActivity.createIntent(context);
            // pick_contact marks the contacts screen as a picker. Its result returns under request
            // code 1002, and phone, when given, arrives as the search text.
            intent.putExtra("pick_contact", true);
            if (phone != null) {
                intent.putExtra("search", phone);
            }
            context.startActivityForResult(intent, 1002);
            context.overridePendingTransition(0, 0);
        }
    }

    public void openSettings(Activity context) {
        if (context != null) {
            context.startActivity(SettingsActivity.createIntent(context));
            context.overridePendingTransition(0, 0);
        }
    }

    public void openVerify(Activity context, String phone) {
        if (context != null) {
            // Started for a result under request code 2023; phone is passed only when it is
            // non-null.
            Intent intent = VerifyActivity.createIntent(context);
            if (phone != null) {
                intent.putExtra("phone", phone);
            }
            context.startActivityForResult(intent, 2023);
            context.overridePendingTransition(0, 0);
        }
    }

    public void openForwardContacts(Activity context) {
        if (context != null) {
            Intent intent = ContactsActivity.createIntent(context);
            // Same contacts screen as the picker, but flagged forward and started without waiting
            // for a result.
            intent.putExtra("forward", true);
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
        }
    }

    public void openContactCard(Activity context, String phone, boolean edit) {
        if (context != null) {
            try {
                // Tries the system show-or-create contact screen first, then a plain insert
                // screen, then a failure toast; each step runs only if the one before threw.
                Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + phone));
                if (!edit) {
                    intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                }
                context.startActivity(intent);
            } catch (Exception x) {
                try {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    try {
                        // No toast is shown while the Activity is finishing, and any exception
                        // from showing it is swallowed.
                        if (context.isFinishing()) {
                            return;
                        }
                        Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {

                    }
                }
            }
        }
    }

    public void openContactLookup(Activity context, String lookupKey, final String phone) {
        // There is no null check here. With a null context, startActivity throws, the catch calls
        // openContactCard, and that returns at once because of its own null check.
        try {
            Uri lookupUri = Uri
                    .withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            lookupKey);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(lookupUri, ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure to open the contact by lookup key falls back to the contact card by
            // phone, with edit true so the force-create extra is not set.
            openContactCard(context, phone, true);
        }
    }

    public void openRingtonePicker(Activity context, long threadId, boolean configuring) {
        if (context != null) {
            Intent intent = RingtoneActivity.createIntent(context);
            // configuring inverts is_chat: when configuring, is_chat is false and no thread id is
            // sent. The result returns under request code 1006, and the transition is left as it
            // is.
            intent.putExtra("is_chat", !configuring);
            if (!configuring) {
                intent.putExtra("th_id", threadId);
            }
            context.startActivityForResult(intent, 1006);
        }
    }

    public void dial(Activity context, String phone) {
        if (context != null) {
            try {
                // ACTION_DIAL only opens the dialer with the number filled in and needs no
                // permission; the fallback below runs only when no activity handles it.
                context.startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.fromParts("tel", phone, null)));
            } catch (ActivityNotFoundException activityNotFound) {
                // No dialer available: ask for the call permission and place the call directly.
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).getPermissionHelper().request(new String[]{Manifest.permission.CALL_PHONE})
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {
                                }

                                @Override
                                public void onNext(Boolean granted) {
                                    // The permission is checked again before ACTION_CALL starts.
                                    // On a denied result, or if the permission is still missing,
                                    // nothing happens and no message is shown.
                                    if (granted) {
                                        Intent intent = new Intent("android.intent.action.CALL");
                                        intent.setData(Uri.parse("tel:" + phone));
                                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                                                == PackageManager.PERMISSION_GRANTED) {
                                            try {
                                                context.startActivity(intent);
                                            } catch (ActivityNotFoundException ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            }
        }
    }

    public void shareScheduled(Activity context, String tile, Date scheduledFor) {
        if (context != null) {
            // Scheduled sharing also opens the contacts screen. It carries the tile and, when set,
            // the scheduled date, which goes in as a Serializable extra.
            Intent intent = ContactsActivity.createIntent(context);
            intent.putExtra("share_tile", tile);
            if (scheduledFor != null) {
                intent.putExtra("scheduled_date", scheduledFor);
            }
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
        }
    }

    public void openArchive(Activity context) {
        if (context != null) {
            Intent intent = ArchiveActivity.createIntent(context);
            intent.putExtra("archives", true);
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
        }
    }

    public void composeMessage(Activity context, String body, Uri[] uris) {
        if (context != null) {
            Log.d("NewIntent", "Line 238");
            new Exception().printStackTrace();
            Intent intent = ChatActivity.createIntent(context);
            // Opens the chat screen in compose mode with no thread id. Body and attachments use
            // the standard EXTRA_TEXT and EXTRA_STREAM keys, and the Uri array is stored as a
            // Parcelable array.
            intent.putExtra("compose", true);
            if (body != null) {
                intent.putExtra(Intent.EXTRA_TEXT, body);
            }
            if (uris != null) {
                intent.putExtra(Intent.EXTRA_STREAM, uris);
            }
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
        }
    }

    public void openPermissions(Activity context, boolean needReconnect) {
        if (context != null) {
            Intent intent = PermissionActivity.createIntent(context);
            // needReconnect travels under the mi_perm key.
            intent.putExtra("mi_perm", needReconnect);
            context.startActivity(intent);
            context.overridePendingTransition(0, 0);
        }
    }

    public void openChatPreferences(Activity context, long threadId, boolean archived, boolean enterTransition) {
        if (context != null) {
            Intent intent = ChatPreferencesActivity.createIntent(context);

            // enterTransition is used twice: as the is_chat extra, and to choose the slide-up
            // animation over no animation.
            intent.putExtra("is_chat", enterTransition);
            intent.putExtra("th_id", threadId);
            intent.putExtra("isArchived", archived);
            context.startActivity(intent);
            if (enterTransition) {
                context.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            } else {
                context.overridePendingTransition(0, 0);
            }
        }
    }
}
