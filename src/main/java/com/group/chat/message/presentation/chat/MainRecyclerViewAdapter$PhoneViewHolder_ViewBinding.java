/*
 * Binds three text views, title, description and subtitle, with no image beyond those the
 * superclass binding attaches.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$PhoneViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$PhoneViewHolder_ViewBinding(MainRecyclerViewAdapter.PhoneViewHolder holder, View source) {
    super(holder, source);
    holder.phoneTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'phoneTileTitle'", TextView.class);
    holder.phoneTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'phoneTileDescription'", TextView.class);
    // Like the calendar-style holder, this reads the lowercase-t R.id.tileSubtitle, so the layout
    // must use that exact ID.
    holder.phoneSubtitle = Utils.findRequiredViewAsType(source, R.id.tileSubtitle, "field 'phoneSubtitle'", TextView.class);
  }
}
