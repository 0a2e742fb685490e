package com.group.chat.message.view;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.group.chat.message.R;
import com.stfalcon.chatkit.messages.MessagesList;

/**
 * Assigns chat_head_view's views to the card's fields during ButterKnife.bind in init.
 */
public class ChatHeadViewLayout_ViewBinding implements Unbinder {
    public ChatHeadViewLayout_ViewBinding(ChatHeadViewLayout target, View source) {
        target.mAnswer1 = Utils.findRequiredViewAsType(source, R.id.fast_answer_1, "field 'mAnswer1'", TextView.class);
        target.mAnswer2 = Utils.findRequiredViewAsType(source, R.id.fast_answer_2, "field 'mAnswer2'", TextView.class);
        target.mAnswer3 = Utils.findRequiredViewAsType(source, R.id.fast_answer_3, "field 'mAnswer3'", TextView.class);
        target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
        target.mExpandButton = Utils.findRequiredViewAsType(source, R.id.expand_button, "field 'mExpandButton'", ImageButton.class);
        target.mReplyLyt = Utils.findRequiredViewAsType(source, R.id.reply_lyt, "field 'mReplyLyt'", RelativeLayout.class);
        target.mBackgroundView = Utils.findRequiredView(source, R.id.background_view, "field 'mBackgroundView'");
        target.mReplyButton = Utils.findRequiredViewAsType(source, R.id.reply_button, "field 'mReplyButton'", Button.class);
        target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.input_layout, "field 'mInputLayout'", RelativeLayout.class);
        target.mChatLayout = Utils.findRequiredViewAsType(source, R.id.chat_layout, "field 'mChatLayout'", RelativeLayout.class);
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", RelativeLayout.class);
        target.mShadowLayout = Utils.findRequiredViewAsType(source, R.id.shadow_layout, "field 'mShadowLayout'", RelativeLayout.class);
        target.mShadow = Utils.findRequiredView(source, R.id.shadow, "field 'mShadow'");
        target.mAppBar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
        target.mFastAnswerLyt = Utils.findRequiredViewAsType(source, R.id.fast_answers_view, "field 'mFastAnswerLyt'", HorizontalScrollView.class);
        target.mMessagesList = Utils.findRequiredViewAsType(source, R.id.messages_list, "field 'mMessagesList'", MessagesList.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
    }
}
