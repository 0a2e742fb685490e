package com.group.chat.message.presentation.messenger;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.group.chat.message.R;
import com.group.chat.message.presentation.core.BaseActivity_ViewBinding;

public class MessengerActivity_ViewBinding extends BaseActivity_ViewBinding {
    public MessengerActivity_ViewBinding(MessengerActivity activity, View view) {
        super(activity, view);
        activity.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        activity.mSearchView = Utils.findRequiredViewAsType(view, R.id.search_view, "field 'mSearchView'", SearchView.class);
        activity.noMessagesText = Utils.findRequiredViewAsType(view, R.id.no_messages_text, "field 'noMessagesText'", TextView.class);
        activity.mProgress = Utils.findRequiredViewAsType(view, R.id.progress, "field 'mProgress'", ProgressBar.class);
        activity.fastContactsView = Utils.findRequiredViewAsType(view, R.id.fast_contacts, "field 'fastContactsView'", ViewGroup.class);
    }
}
