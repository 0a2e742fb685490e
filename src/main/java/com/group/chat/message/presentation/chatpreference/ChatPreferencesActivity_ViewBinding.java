package com.group.chat.message.presentation.chatpreference;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.group.chat.message.R;
import com.group.chat.message.presentation.core.BaseActivity_ViewBinding;
import com.stfalcon.chatkit.messages.MessagesList;
import com.yarolegovich.discretescrollview.CarousalRecyclerView;

import me.majiajie.pagerbottomtabstrip.PageNavigationView;

/**
 * Runs when ChatPreferencesActivity calls ButterKnife.bind. Each id must exist in
 * activity_chat_preferences; the toolbar is bound by BaseActivity_ViewBinding.
 */
public class ChatPreferencesActivity_ViewBinding extends BaseActivity_ViewBinding {
  public ChatPreferencesActivity_ViewBinding(ChatPreferencesActivity target, View source) {
    super(target, source);
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentView'", RelativeLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mPreferenceList = Utils.findRequiredViewAsType(source, R.id.preferences_list, "field 'mPreferenceList'", CarousalRecyclerView.class);
    target.mResetButton = Utils.findRequiredViewAsType(source, R.id.button_reset, "field 'mResetButton'", Button.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mSentBubbleColorPicker = Utils.findRequiredViewAsType(source, R.id.sentRecyclerView, "field 'mSentBubbleColorPicker'", RecyclerView.class);
    target.mReceivedBubbleColorPicker = Utils.findRequiredViewAsType(source, R.id.received_recycler_view, "field 'mReceivedBubbleColorPicker'", RecyclerView.class);
    target.mMessagesList = Utils.findRequiredViewAsType(source, R.id.messagesList, "field 'mMessagesList'", MessagesList.class);
    target.mApplyAllLayout = Utils.findRequiredViewAsType(source, R.id.options_apply_all, "field 'mApplyAllLayout'", LinearLayout.class);
    target.mApplyAllSwitch = Utils.findRequiredViewAsType(source, R.id.apply_all_switch, "field 'mApplyAllSwitch'", LabeledSwitch.class);
    target.mApplyAllTextView = Utils.findRequiredViewAsType(source, R.id.apply_all_text, "field 'mApplyAllTextView'", TextView.class);
    target.mApplyButton = Utils.findRequiredViewAsType(source, R.id.button_apply, "field 'mApplyButton'", Button.class);
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.button_cancel, "field 'mCancelButton'", Button.class);
    target.mBackgroundOptions = Utils.findRequiredViewAsType(source, R.id.background_recycler_view, "field 'mBackgroundOptions'", RelativeLayout.class);
    target.mPrimaryColorPicker = Utils.findRequiredViewAsType(source, R.id.primary_color_recycler_view, "field 'mPrimaryColorPicker'", RecyclerView.class);
    target.mAccentColorPicker = Utils.findRequiredViewAsType(source, R.id.accent_recycler_view, "field 'mAccentColorPicker'", RecyclerView.class);
    target.mPageNavigationView = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'mPageNavigationView'", PageNavigationView.class);
    target.mThemeOptions = Utils.findRequiredViewAsType(source, R.id.colors_layout, "field 'mThemeOptions'", LinearLayout.class);
    target.mChatBubbleOptions = Utils.findRequiredViewAsType(source, R.id.bubble_options, "field 'mChatBubbleOptions'", LinearLayout.class);
  }
}
