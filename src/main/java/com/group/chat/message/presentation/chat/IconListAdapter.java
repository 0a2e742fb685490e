package com.group.chat.message.presentation.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.group.chat.message.domain.entities.SpinnerData;

/**
 * The group/separate spinner of the conversation's title: each choice with its icon. While
 * composing the chosen one shows its label too, otherwise only its icon.
 */
public class IconListAdapter extends ArrayAdapter<SpinnerData> {

    private final boolean showLabel;

    public IconListAdapter(Context context, boolean composeMode, SpinnerData[] items) {
        super(context, android.R.layout.simple_list_item_1, items);
        this.showLabel = composeMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = bind(position, convertView, parent);
        if (!showLabel) view.setText("");
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent);
    }

    private TextView bind(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        SpinnerData item = getItem(position);
        view.setText(item.getText());
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
        view.setCompoundDrawablePadding(view.getPaddingStart());
        return view;
    }
}
