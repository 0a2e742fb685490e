// Stand-in for the chat UI library's (chatkit fork) list row holder.
package com.stfalcon.chatkit.commons;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class d_2 extends RecyclerView.ViewHolder {

    public d_2(View itemView) {
        super(itemView);
    }

    /** Shows the row's item. */
    public abstract void b(Object item);

    /** Applies the list's style. */
    public abstract void c(Object style);
}
