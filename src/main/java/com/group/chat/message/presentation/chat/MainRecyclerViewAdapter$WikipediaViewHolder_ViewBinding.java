/*
 * Binds only a title and a description text view, on top of the shared card, tile image, corner
 * image and overlay the superclass binds; any missing ID makes construction throw.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.group.chat.message.R;

public class MainRecyclerViewAdapter$WikipediaViewHolder_ViewBinding extends MainRecyclerViewAdapter$TileViewHolder_ViewBinding {
  public MainRecyclerViewAdapter$WikipediaViewHolder_ViewBinding(MainRecyclerViewAdapter.WikipediaViewHolder holder,
      View source) {
    super(holder, source);
    holder.wikipediaTileTitle = Utils.findRequiredViewAsType(source, R.id.tileTitle, "field 'wikipediaTileTitle'", TextView.class);
    holder.wikipediaTileDescription = Utils.findRequiredViewAsType(source, R.id.tileDescription, "field 'wikipediaTileDescription'", TextView.class);
  }
}
