package com.group.chat.message.presentation.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.belmelin.bulent.smartimageview.SmartImageViewLayout;
import com.group.chat.message.R;

import java.util.Arrays;

/**
 * A conversation's avatar: up to four contact photos, or their letters on their colours, or one
 * icon.
 */
public class ChatImageView extends SmartImageViewLayout implements AnchorView {

    public ChatImageView(Context context) {
        super(context);
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAvatarResource(int resId) {
        setSingleImage(resId);
    }

    public void setIconTint(int color) {
        setTintColor(color);
    }

    /** Letters on their colour resources; the tutorial thread shows the robot instead. */
    public void setAvatarLetters(String[] letters, boolean tutorial, int[] colorRes) {
        if (tutorial) {
            setSingleImage(R.drawable.cute_robot_square);
        } else {
            bindImages(colorRes, new String[letters.length], letters);
        }
    }

    public void setAvatarImageFromUri(String[] uris) {
        int[] colorRes = new int[uris.length];
        Arrays.fill(colorRes, R.color.avatar_color_0);
        bindImages(colorRes, uris, new String[uris.length]);
    }

    public void setAvatars(String[] uris, String[] letters, int[] colorRes) {
        bindImages(colorRes, uris, letters);
    }

    public void setDefaultAvatar() {
        setSingleImage(R.drawable.ic_avatar);
    }
}
