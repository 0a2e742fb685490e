package com.group.chat.message.presentation.core.composer;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;
import com.group.chat.message.presentation.core.BaseActivity_ViewBinding;
import com.stfalcon.chatkit.messages.MessageInput;

/**
 * Binds the composer views both chat screens share: the input, the emoji suggestion row with its
 * six buttons, and the emoji/sticker/GIF search tab.
 */
public class BaseComposerActivity_ViewBinding extends BaseActivity_ViewBinding {
    public BaseComposerActivity_ViewBinding(BaseComposerActivity activity, View view) {
        super(activity, view);
        activity.mInput = Utils.findRequiredViewAsType(view, R.id.input, "field 'mInput'", MessageInput.class);
        activity.mEmojiLyt = Utils.findRequiredViewAsType(view, R.id.smiley_lyt, "field 'mEmojiLyt'", LinearLayout.class);
        activity.mSearchTab = Utils.findRequiredViewAsType(view, R.id.search_tab, "field 'mSearchTab'", RelativeLayout.class);
        activity.mSearchBar = Utils.findRequiredViewAsType(view, R.id.search_bar, "field 'mSearchBar'", LinearLayout.class);
        activity.mButton1 = Utils.findRequiredViewAsType(view, R.id.button1, "field 'mButton1'", TextView.class);
        activity.mButton2 = Utils.findRequiredViewAsType(view, R.id.button2, "field 'mButton2'", TextView.class);
        activity.mButton3 = Utils.findRequiredViewAsType(view, R.id.button3, "field 'mButton3'", TextView.class);
        activity.mButton4 = Utils.findRequiredViewAsType(view, R.id.button4, "field 'mButton4'", TextView.class);
        activity.mButton5 = Utils.findRequiredViewAsType(view, R.id.button5, "field 'mButton5'", TextView.class);
        activity.mButton6 = Utils.findRequiredViewAsType(view, R.id.button6, "field 'mButton6'", TextView.class);
    }
}
