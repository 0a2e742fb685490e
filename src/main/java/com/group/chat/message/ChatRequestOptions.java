package com.group.chat.message;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's own request options type; ChatRequestManager stores its options wrapped in it.
 */
public final class ChatRequestOptions extends RequestOptions implements Cloneable {
}
