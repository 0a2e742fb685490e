// Stand-in for the chat UI library's (chatkit fork) image loader: the app loads pictures and opens media for the list and the input.
package com.stfalcon.chatkit.commons;

import android.os.Parcelable;
import android.widget.ImageView;

import com.stfalcon.chatkit.commons.e.c_2;

public interface ImageLoader extends Parcelable {

    /** Loads url into imageView, shaped as a bubble of the given side. */
    void a(ImageView imageView, String url, a_2 side);

    /** A file message was tapped: the app asks for storage access and answers through the callback. */
    void a(b_2 file);

    /** A picture or video message was tapped. */
    void a(c_2 media);

    /** Which bubble a picture sits in. */
    enum a_2 { ALL, INCOMING, OUTGOING }

    /** Answer to a storage request: a() denied, b() granted, h() failed. */
    interface b_2 {
        void a();

        void b();

        void h();
    }
}
