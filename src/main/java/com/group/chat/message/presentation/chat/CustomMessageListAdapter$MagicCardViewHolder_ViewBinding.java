/*
 * Connects a MagicCardViewHolder to its row layout: the constructor finds the tile RecyclerView,
 * the loader and the wand by id in the given view and stores them on the holder, and ButterKnife
 * throws if any of them is missing or has the wrong type.
 */
package com.group.chat.message.presentation.chat;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;

public class CustomMessageListAdapter$MagicCardViewHolder_ViewBinding implements Unbinder
{
    public CustomMessageListAdapter$MagicCardViewHolder_ViewBinding(final CustomMessageListAdapter.MagicCardViewHolder magicCardViewHolder, final View view) {
        magicCardViewHolder.mTilesRecyclerView = Utils.findRequiredViewAsType(view, R.id.my_recycler_view, "field 'mTilesRecyclerView'", RecyclerView.class);
        magicCardViewHolder.loader = Utils.findRequiredViewAsType(view, R.id.loader, "field 'loader'", ImageView.class);
        magicCardViewHolder.wand = Utils.findRequiredViewAsType(view, R.id.wand, "field 'wand'", ImageView.class);
    }

    /**
     * Nothing is released on unbind, so the holder keeps its view references.
     */
    @Override
    public void unbind() {
    }
}
