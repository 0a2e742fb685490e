/*
 * Binds ArchiveActivity's view fields. The superclass constructor binds the base activity's views
 * first, then each field is looked up by id under the given root and cast to its declared type.
 * findRequiredViewAsType throws IllegalStateException naming the field when an id is missing or
 * the view has a different type, so every id here must exist in the layout set in onCreate.
 */
package com.group.chat.message.presentation.archive;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.group.chat.message.R;
import com.group.chat.message.presentation.core.BaseActivity_ViewBinding;

public class ArchiveActivity_ViewBinding extends BaseActivity_ViewBinding {
    public ArchiveActivity_ViewBinding(ArchiveActivity activity, View view) {
        super(activity, view);
        // Assigning these fields directly requires them to be non-private in ArchiveActivity.
        activity.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        activity.mTabLayout = Utils.findRequiredViewAsType(view, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        activity.mSearchView = Utils.findRequiredViewAsType(view, R.id.search_view, "field 'mSearchView'", SearchView.class);
        activity.mFab = Utils.findRequiredViewAsType(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
        activity.noMessagesText = Utils.findRequiredViewAsType(view, R.id.no_messages_text, "field 'noMessagesText'", TextView.class);
        activity.mNotifierLyt = Utils.findRequiredViewAsType(view, R.id.notifier_lyt, "field 'mNotifierLyt'", LinearLayout.class);
        activity.dismissButton = Utils.findRequiredViewAsType(view, R.id.dismiss_button, "field 'dismissButton'", Button.class);
        activity.installButton = Utils.findRequiredViewAsType(view, R.id.install_button, "field 'installButton'", Button.class);
        activity.mAppBar = Utils.findRequiredViewAsType(view, R.id.appbar, "field 'mAppBar'", AppBarLayout.class);
    }
}
