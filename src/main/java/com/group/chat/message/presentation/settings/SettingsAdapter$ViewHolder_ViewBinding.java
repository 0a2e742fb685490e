/*
 * Butter Knife view binding for a settings row holder. The constructor looks up seven views by id
 * inside the row view and stores each in the matching holder field. A missing view, or one of
 * another type, raises an exception whose message names the field. Lookups run once per holder,
 * when the holder is created.
 */
package com.group.chat.message.presentation.settings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.group.chat.message.R;

public class SettingsAdapter$ViewHolder_ViewBinding implements Unbinder {
    public SettingsAdapter$ViewHolder_ViewBinding(SettingsAdapter.ViewHolder target, View source) {
        target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
        target.mSubtitleCard = Utils.findRequiredViewAsType(source, R.id.subtitle_card, "field 'mSubtitleCard'", CardView.class);
        target.mSubtitleText = Utils.findRequiredViewAsType(source, R.id.subtitle_text, "field 'mSubtitleText'", TextView.class);
        target.mSwitch = Utils.findRequiredViewAsType(source, R.id.settings_switch, "field 'mSwitch'", LabeledSwitch.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContent'", RelativeLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressBar'", ProgressBar.class);
        target.mViewContainer = Utils.findRequiredViewAsType(source, R.id.view_container, "field 'mViewContainer'", RelativeLayout.class);
    }

    /**
     * Does nothing, so the holder's fields keep their view references after unbinding.
     */
    @Override
    public void unbind() {
    }
}
