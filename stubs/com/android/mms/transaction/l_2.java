// Stand-in for the fork of android-smsmms's PushReceiver: the served receiver does the work; this adds the members the app calls.
package com.android.mms.transaction;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.Date;

public class l_2 extends PushReceiver {

    /** Runs after onReceive; the served receiver has already handled the whole push, so nothing is left to do. */
    protected void a(Context context, Intent intent) {
    }

    /** The last group MMS received (more than two addresses), or null if there is none. */
    public static String a(Context context) {
        return lastReceived(context, true);
    }

    /** The last MMS received, or null if there is none. */
    public static String b(Context context) {
        return lastReceived(context, false);
    }

    private static String lastReceived(Context context, boolean group) {
        try (Cursor mms = context.getContentResolver().query(Telephony.Mms.Inbox.CONTENT_URI,
                new String[]{Telephony.Mms._ID, Telephony.Mms.DATE}, null, null, Telephony.Mms.DATE + " DESC")) {
            while (mms != null && mms.moveToNext()) {
                long id = mms.getLong(0);
                if (!group || addressCount(context, id) > 2) {
                    return "MMS " + id + " received " + new Date(mms.getLong(1) * 1000);
                }
            }
        }
        return null;
    }

    private static int addressCount(Context context, long id) {
        Uri addresses = Uri.parse("content://mms/" + id + "/addr");
        try (Cursor cursor = context.getContentResolver().query(addresses, new String[]{Telephony.Mms.Addr.ADDRESS}, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }
}
