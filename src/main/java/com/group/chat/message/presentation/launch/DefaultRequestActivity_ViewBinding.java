/*
 * Fills the activity's three view fields by id from the given root view, using ButterKnife's
 * required-view lookup, which fails if an id is missing or has the wrong type.
 */
package com.group.chat.message.presentation.launch;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;

public class DefaultRequestActivity_ViewBinding implements Unbinder {
  public DefaultRequestActivity_ViewBinding(DefaultRequestActivity target, View source) {
    target.mAllowButton = Utils.findRequiredViewAsType(source, R.id.allow_button, "field 'mAllowButton'", Button.class);
    target.mDeclineButton = Utils.findRequiredViewAsType(source, R.id.decline_button, "field 'mDeclineButton'", Button.class);
    target.mKeyboardHeightInput = Utils.findRequiredViewAsType(source, R.id.keyboard_height_input, "field 'mKeyboardHeightInput'", EditText.class);
  }

  /**
   * Does nothing, so the fields keep their view references after unbinding.
   */
  @Override
  public void unbind() {
  }
}
