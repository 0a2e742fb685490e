package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.balysv.materialripple.MaterialRippleLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.group.chat.message.R;
import com.group.chat.message.presentation.core.composer.BaseComposerActivity_ViewBinding;
import com.group.chat.message.view.ContactCompleteView;
import com.group.chat.message.view.FixedRelativeLayout;
import com.stfalcon.chatkit.messages.MessagesList;

import io.alterac.blurkit.BlurLayout;

/**
 * Assigns activity_chat's views to ChatActivity fields during ButterKnife.bind in onCreate. The six
 * selection actions are bound by the ids the action click listener switches on.
 */
public class ChatActivity_ViewBinding extends BaseComposerActivity_ViewBinding {
    public ChatActivity_ViewBinding(ChatActivity activity, View view) {
        super(activity, view);
        activity.mActionEdit = Utils.findRequiredViewAsType(view, R.id.edit_image_view, "field 'mActionEdit'", MaterialRippleLayout.class);
        activity.mActionForward = Utils.findRequiredViewAsType(view, R.id.forward_image_view, "field 'mActionForward'", MaterialRippleLayout.class);
        activity.mActionCopy = Utils.findRequiredViewAsType(view, R.id.copy_image_view, "field 'mActionCopy'", MaterialRippleLayout.class);
        activity.mActionShare = Utils.findRequiredViewAsType(view, R.id.share_image_view, "field 'mActionShare'", MaterialRippleLayout.class);
        activity.mActionDelete = Utils.findRequiredViewAsType(view, R.id.delete_image_view, "field 'mActionDelete'", MaterialRippleLayout.class);
        activity.mActionClose = Utils.findRequiredViewAsType(view, R.id.close_image_view, "field 'mActionClose'", MaterialRippleLayout.class);
        activity.mTileButtonsLayout = Utils.findRequiredViewAsType(view, R.id.tile_buttons_layout, "field 'mTileButtonsLayout'", LinearLayout.class);
        activity.mTileShareOverlay = Utils.findRequiredViewAsType(view, R.id.tile_share_overlay, "field 'mTileShareOverlay'", RelativeLayout.class);
        activity.mTileShareLayout = Utils.findRequiredViewAsType(view, R.id.tile_share_layout, "field 'mTileShareLayout'", RelativeLayout.class);
        activity.mTileShareButton = Utils.findRequiredViewAsType(view, R.id.tile_share_button, "field 'mTileShareButton'", ImageButton.class);
        activity.mTileDeleteLayout = Utils.findRequiredViewAsType(view, R.id.tile_delete_layout, "field 'mTileDeleteLayout'", RelativeLayout.class);
        activity.mTileDeleteButton = Utils.findRequiredViewAsType(view, R.id.tile_delete_button, "field 'mTileDeleteButton'", ImageButton.class);
        activity.mTileSendLayout = Utils.findRequiredViewAsType(view, R.id.tile_send_layout, "field 'mTileSendLayout'", RelativeLayout.class);
        activity.mTileSendButton = Utils.findRequiredViewAsType(view, R.id.tile_send_button, "field 'mTileSendButton'", ImageButton.class);
        activity.mContentView = Utils.findRequiredViewAsType(view, R.id.content_view, "field 'mContentView'", FixedRelativeLayout.class);
        activity.mChatView = Utils.findRequiredViewAsType(view, R.id.messages_list, "field 'mChatView'", MessagesList.class);
        activity.mBottomShadow = Utils.findRequiredView(view, R.id.bottom_shadow, "field 'mBottomShadow'");
        activity.mNoNetworkShadow = Utils.findRequiredView(view, R.id.no_network_shadow, "field 'mNoNetworkShadow'");
        activity.mBottomBar = Utils.findRequiredViewAsType(view, R.id.bottom_bar, "field 'mBottomBar'", RelativeLayout.class);
        activity.mShadow = Utils.findRequiredView(view, R.id.shadow, "field 'mShadow'");
        activity.mContactsList = Utils.findRequiredViewAsType(view, R.id.contacts_list, "field 'mContactsList'", RecyclerView.class);
        activity.mContactCompleteView = Utils.findRequiredViewAsType(view, R.id.contact_complete_view, "field 'mContactCompleteView'", ContactCompleteView.class);
        activity.mChatLayout = Utils.findRequiredViewAsType(view, R.id.chat_layout, "field 'mChatLayout'", RelativeLayout.class);
        activity.mBlurView = Utils.findRequiredViewAsType(view, R.id.blur_view, "field 'mBlurView'", BlurLayout.class);
        activity.mTopBlurView = Utils.findRequiredViewAsType(view, R.id.top_blur_view, "field 'mTopBlurView'", BlurLayout.class);
        activity.mAppBar = Utils.findRequiredViewAsType(view, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
        activity.mInputLayout = Utils.findRequiredViewAsType(view, R.id.input_layout, "field 'mInputLayout'", RelativeLayout.class);
        activity.mNoReplyText = Utils.findRequiredViewAsType(view, R.id.no_reply_text, "field 'mNoReplyText'", TextView.class);
        activity.mChatViewPager = Utils.findRequiredViewAsType(view, R.id.chat_view_pager, "field 'mChatViewPager'", ViewPager.class);
        activity.mNotifierLayout = Utils.findRequiredViewAsType(view, R.id.notifier_layout, "field 'mNotifierLayout'", LinearLayout.class);
        activity.mNotNowButton = Utils.findRequiredViewAsType(view, R.id.not_now_button, "field 'mNotNowButton'", Button.class);
        activity.mTurnOnButton = Utils.findRequiredViewAsType(view, R.id.turn_on_button, "field 'mTurnOnButton'", Button.class);
        activity.mNoNetworkLayout = Utils.findRequiredViewAsType(view, R.id.no_network_layout, "field 'mNoNetworkLayout'", RelativeLayout.class);
        activity.mKeyboardBackgroundView = Utils.findRequiredViewAsType(view, R.id.keyboard_background_view, "field 'mKeyboardBackgroundView'", RelativeLayout.class);
        activity.mEmojiSearchEditText = Utils.findRequiredViewAsType(view, R.id.emoji_search_edit_text, "field 'mEmojiSearchEditText'", EditText.class);
        activity.mEmojiBackButton = Utils.findRequiredViewAsType(view, R.id.emoji_back_button, "field 'mEmojiBackButton'", ImageButton.class);
        activity.mSearchRecyclerView = Utils.findRequiredViewAsType(view, R.id.search_recycler_view, "field 'mSearchRecyclerView'", RecyclerView.class);
        activity.mGifGridViewParent = Utils.findRequiredViewAsType(view, R.id.gif_grid_view_parent, "field 'mGifGridViewParent'", RelativeLayout.class);
        activity.noResultsText = Utils.findRequiredViewAsType(view, R.id.no_results_text, "field 'noResultsText'", TextView.class);
    }
}
