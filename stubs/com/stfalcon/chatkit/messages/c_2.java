// Stand-in for the chat UI library's (chatkit fork) message list adapter, under the name its subclasses use.
package com.stfalcon.chatkit.messages;

import com.stfalcon.chatkit.commons.ImageLoader;

public class c_2<MESSAGE extends com.stfalcon.chatkit.commons.e.b_2> extends MessagesListAdapter<MESSAGE> {

    public c_2(String senderId, ImageLoader imageLoader, com.stfalcon.chatkit.commons.b_2 viewFactory) {
        super(senderId, imageLoader, viewFactory);
    }
}
