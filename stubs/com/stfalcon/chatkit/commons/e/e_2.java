// Stand-in for the chatkit fork's extended message model (the IMessage the app's messages implement).
package com.stfalcon.chatkit.commons.e;

import android.content.Context;

import java.util.Date;

public interface e_2 extends b_2 {

    boolean isBulkSms();

    int getMessageId();

    boolean isMms();

    String getContentId();

    String getImageUrl();

    String getDuration(Context context);

    a_2 getMagicCardStatus(Context context);

    b_3 getStatus();

    CharSequence getSpannableString(Context context);

    boolean isDateHidden();

    String getMimeType();

    boolean isTileUrl();

    Date getScheduledAt();
}
