// Stand-in for the chat UI library's (chatkit fork) attachment model: a file or text part with its MIME type.
package com.stfalcon.chatkit.commons.e;

public interface c_2 {

    String getContent();

    String getContentId();

    String getMimeType();
}
