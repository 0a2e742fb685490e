/*
 * Binds only a title text view on top of the shared card views, so its layout needs R.id.tileTitle
 * plus the four IDs the superclass looks up.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$ShareContactViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$ShareContactViewHolder_ViewBinding(MainRecyclerViewAdapter.ShareContactViewHolder holder,
      View source) {
    super(holder, source);
    holder.shareContactTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'shareContactTileTitle'", TextView.class);
  }
}
