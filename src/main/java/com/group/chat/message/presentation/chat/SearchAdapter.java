package com.group.chat.message.presentation.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.RequestManager;
import com.group.chat.message.R;
import com.group.chat.message.domain.entities.ContactModel;

import java.util.ArrayList;

/**
 * The members of a group thread in the toolbar's contact popup; a tap opens the member's card.
 */
public class SearchAdapter extends BaseAdapter {

    private final Context context;
    private final ChatScreen presenter;
    private final RequestManager requestManager;
    private final ArrayList<ContactModel> contacts;
    private final boolean openCard;

    public SearchAdapter(Context context, ChatScreen presenter, RequestManager requestManager,
                         ArrayList<ContactModel> contacts, boolean openCard) {
        this.context = context;
        this.presenter = presenter;
        this.requestManager = requestManager;
        this.contacts = contacts;
        this.openCard = openCard;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public ContactModel getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.contact_view, parent, false);
        FastContactsAdapter.ViewHolder holder = view.getTag() instanceof FastContactsAdapter.ViewHolder
                ? (FastContactsAdapter.ViewHolder) view.getTag() : new FastContactsAdapter.ViewHolder(view, requestManager);
        view.setTag(holder);
        final ContactModel contact = getItem(position);
        presenter.bindContact(holder, position, contact, false);
        view.setOnClickListener(v -> {
            if (openCard) presenter.onAvatarClick(contact.getPhoneNumber());
        });
        return view;
    }
}
