// Stand-in for the chat UI library's (chatkit fork) audio router: voice plays at the ear when the phone is held there.
package com.stfalcon.chatkit.utils;

import android.content.Context;
import android.media.AudioManager;

public class a_2 {

    private static a_2 instance;

    public static a_2 e() {
        if (instance == null) instance = new a_2();
        return instance;
    }

    /** far: the proximity sensor sees nothing near, so sound goes to the speaker; else to the earpiece. */
    public void a(Context context, boolean far) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setMode(far ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        audio.setSpeakerphoneOn(far);
    }
}
