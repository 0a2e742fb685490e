/*
 * Assigns the fast-contacts holder's RecyclerView from the item view by id with a required lookup,
 * so a layout without that view fails to bind; unbind leaves the field set.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;

public class ContactAdapter$FastContactsViewHolder_ViewBinding implements Unbinder {
  @Override
  public void unbind() {
  }

  public ContactAdapter$FastContactsViewHolder_ViewBinding(
      ContactAdapter.FastContactsViewHolder target, View source) {
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.fast_contacts_list, "field 'mRecyclerView'", RecyclerView.class);
  }
}
