// Stand-in for the chat UI library's (chatkit fork) full message model: text, media and state of an SMS/MMS row.
package com.stfalcon.chatkit.commons.e;

import android.content.Context;

import java.util.Date;

public interface e_2 extends b_2 {

    String getImageUrl();

    String getContentId();

    String getMimeType();

    CharSequence getSpannableString(Context context);

    String getDuration(Context context);

    a_2 getMagicCardStatus(Context context);

    boolean isMms();

    boolean isBulkSms();

    boolean isTileUrl();

    boolean isDateHidden();

    int getMessageId();

    Date getScheduledAt();
}
