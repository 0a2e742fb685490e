/*
 * Assigns the subheader holder's TextView from the item view with a required lookup, which throws
 * on a missing or wrongly typed view; unbind changes nothing.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;

public class ContactAdapter$SubheaderViewHolder_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }

  public ContactAdapter$SubheaderViewHolder_ViewBinding(ContactAdapter.SubheaderViewHolder target,
      View source) {
    target.mSubHeaderView = Utils.findRequiredViewAsType(source, R.id.subheaderText, "field 'mSubHeaderView'", TextView.class);
  }
}
