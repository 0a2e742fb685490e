package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.group.chat.message.R;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity_ViewBinding;
import com.stfalcon.chatkit.messages.MessagesList;

/**
 * Assigns activity_chat_head's views to ChatHeadActivity fields during ButterKnife.bind in
 * onCreate.
 */
public class ChatHeadActivity_ViewBinding extends BaseComposerActivity_ViewBinding {
    public ChatHeadActivity_ViewBinding(ChatHeadActivity activity, View view) {
        super(activity, view);
        activity.mActionClose = Utils.findRequiredViewAsType(view, R.id.close_image_view, "field 'mActionClose'", MaterialRippleLayout.class);
        activity.mActionCopy = Utils.findRequiredViewAsType(view, R.id.copy_image_view, "field 'mActionCopy'", MaterialRippleLayout.class);
        activity.mActionDelete = Utils.findRequiredViewAsType(view, R.id.delete_image_view, "field 'mActionDelete'", MaterialRippleLayout.class);
        activity.mActionForward = Utils.findRequiredViewAsType(view, R.id.forward_image_view, "field 'mActionForward'", MaterialRippleLayout.class);
        activity.mActionShare = Utils.findRequiredViewAsType(view, R.id.share_image_view, "field 'mActionShare'", MaterialRippleLayout.class);
        activity.mAppBar = Utils.findRequiredViewAsType(view, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
        activity.mBackgroundImage = Utils.findRequiredViewAsType(view, R.id.background_image, "field 'mBackgroundImage'", ImageView.class);
        activity.mBottomBar = Utils.findRequiredViewAsType(view, R.id.bottom_bar, "field 'mBottomBar'", RelativeLayout.class);
        activity.mChatLayout = Utils.findRequiredViewAsType(view, R.id.chat_layout, "field 'mChatLayout'", RelativeLayout.class);
        activity.mChatView = Utils.findRequiredViewAsType(view, R.id.messages_list, "field 'mChatView'", MessagesList.class);
        activity.mContentView = Utils.findRequiredViewAsType(view, R.id.content_view, "field 'mContentView'", RelativeLayout.class);
        activity.mEmojiBackButton = Utils.findRequiredViewAsType(view, R.id.emoji_back_button, "field 'mEmojiBackButton'", ImageButton.class);
        activity.mEmojiSearchEditText = Utils.findRequiredViewAsType(view, R.id.emoji_search_edit_text, "field 'mEmojiSearchEditText'", EditText.class);
        activity.mExpandButton = Utils.findRequiredViewAsType(view, R.id.expand_button, "field 'mExpandButton'", ImageButton.class);
        activity.mFastAnswer1 = Utils.findRequiredViewAsType(view, R.id.fast_answer_1, "field 'mFastAnswer1'", TextView.class);
        activity.mFastAnswer2 = Utils.findRequiredViewAsType(view, R.id.fast_answer_2, "field 'mFastAnswer2'", TextView.class);
        activity.mFastAnswer3 = Utils.findRequiredViewAsType(view, R.id.fast_answer_3, "field 'mFastAnswer3'", TextView.class);
        activity.mFastAnswersView = Utils.findRequiredViewAsType(view, R.id.fast_answers_view, "field 'mFastAnswersView'", HorizontalScrollView.class);
        activity.mGifGridViewParent = Utils.findRequiredViewAsType(view, R.id.gif_grid_view_parent, "field 'mGifGridViewParent'", RelativeLayout.class);
        activity.mNoReplyText = Utils.findRequiredViewAsType(view, R.id.no_reply_text, "field 'mNoReplyText'", TextView.class);
        activity.mNotNowButton = Utils.findRequiredViewAsType(view, R.id.not_now_button, "field 'mNotNowButton'", Button.class);
        activity.mNotificationComponent = Utils.findRequiredViewAsType(view, R.id.notification_component, "field 'mNotificationComponent'", RelativeLayout.class);
        activity.mNotifierLayout = Utils.findRequiredViewAsType(view, R.id.notifier_layout, "field 'mNotifierLayout'", LinearLayout.class);
        activity.mReplyButton = Utils.findRequiredViewAsType(view, R.id.reply_button, "field 'mReplyButton'", Button.class);
        activity.mReplyLyt = Utils.findRequiredViewAsType(view, R.id.reply_lyt, "field 'mReplyLyt'", RelativeLayout.class);
        activity.mSearchRecyclerView = Utils.findRequiredViewAsType(view, R.id.search_recycler_view, "field 'mSearchRecyclerView'", RecyclerView.class);
        activity.mShadow = Utils.findRequiredView(view, R.id.shadow, "field 'mShadow'");
        activity.mTileButtonsLayout = Utils.findRequiredViewAsType(view, R.id.tile_buttons_layout, "field 'mTileButtonsLayout'", LinearLayout.class);
        activity.mTileDeleteButton = Utils.findRequiredViewAsType(view, R.id.tile_delete_button, "field 'mTileDeleteButton'", ImageButton.class);
        activity.mTileDeleteLayout = Utils.findRequiredViewAsType(view, R.id.tile_delete_layout, "field 'mTileDeleteLayout'", RelativeLayout.class);
        activity.mTileSendButton = Utils.findRequiredViewAsType(view, R.id.tile_send_button, "field 'mTileSendButton'", ImageButton.class);
        activity.mTileSendLayout = Utils.findRequiredViewAsType(view, R.id.tile_send_layout, "field 'mTileSendLayout'", RelativeLayout.class);
        activity.mTileShareButton = Utils.findRequiredViewAsType(view, R.id.tile_share_button, "field 'mTileShareButton'", ImageButton.class);
        activity.mTileShareLayout = Utils.findRequiredViewAsType(view, R.id.tile_share_layout, "field 'mTileShareLayout'", RelativeLayout.class);
        activity.mTileShareOverlay = Utils.findRequiredViewAsType(view, R.id.tile_share_overlay, "field 'mTileShareOverlay'", RelativeLayout.class);
        activity.mTurnOnButton = Utils.findRequiredViewAsType(view, R.id.turn_on_button, "field 'mTurnOnButton'", Button.class);
        activity.noResultsText = Utils.findRequiredViewAsType(view, R.id.no_results_text, "field 'noResultsText'", TextView.class);
    }
}
