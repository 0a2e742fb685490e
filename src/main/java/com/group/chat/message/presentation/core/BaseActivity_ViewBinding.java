package com.group.chat.message.presentation.core;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.group.chat.message.R;

/**
 * Binds the views every screen layout may hold; a layout without them leaves the fields null.
 */
public class BaseActivity_ViewBinding implements Unbinder {
    public BaseActivity_ViewBinding(BaseActivity target, View source) {
        target.mToolbar = Utils.findOptionalViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mContentView = source.findViewById(R.id.content_view);
    }

    @Override
    public void unbind() {
    }
}
