package com.group.chat.message.view.sectioned;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A contact list in sections: while sections show, a "top" subheader (position -1) and the fast
 * contacts row come first, and a subheader precedes every contact at a header position; with
 * sections hidden only the contacts are listed.
 */
public abstract class SectionedAdapter<S extends RecyclerView.ViewHolder, C extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SUBHEADER = 1;
    private static final int TYPE_CONTACT = 2;
    private static final int TYPE_FAST_CONTACTS = 3;

    /** Each row: {type, contact position}. */
    private final ArrayList<int[]> rows = new ArrayList<>();
    private boolean sectionsVisible = true;
    private boolean built;

    public abstract boolean isHeaderPosition(int position);

    public abstract int getContactCount();

    public abstract S createSubheaderViewHolder(ViewGroup parent, int viewType);

    public abstract C createContactViewHolder(ViewGroup parent, int viewType);

    public abstract F createFastContactsViewHolder(ViewGroup parent, int viewType);

    public abstract void bindSubheaderViewHolder(S holder, int position);

    public abstract void bindContactViewHolder(C holder, int position);

    public abstract void bindFastContactsViewHolder(F holder);

    /** Rebuilds the rows from the contact count and header positions, then redraws. */
    public void notifyDataChanged() {
        buildRows();
        notifyDataSetChanged();
    }

    public void updateSectionsVisibility(boolean visible) {
        sectionsVisible = visible;
        notifyDataChanged();
    }

    private void buildRows() {
        rows.clear();
        if (sectionsVisible) {
            rows.add(new int[]{TYPE_SUBHEADER, -1});
            rows.add(new int[]{TYPE_FAST_CONTACTS, 0});
        }
        int count = getContactCount();
        for (int i = 0; i < count; i++) {
            if (sectionsVisible && isHeaderPosition(i)) rows.add(new int[]{TYPE_SUBHEADER, i});
            rows.add(new int[]{TYPE_CONTACT, i});
        }
        built = true;
    }

    @Override
    public int getItemCount() {
        if (!built) buildRows();
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position)[0];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SUBHEADER) return createSubheaderViewHolder(parent, viewType);
        if (viewType == TYPE_FAST_CONTACTS) return createFastContactsViewHolder(parent, viewType);
        return createContactViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] row = rows.get(position);
        if (row[0] == TYPE_SUBHEADER) {
            bindSubheaderViewHolder((S) holder, row[1]);
        } else if (row[0] == TYPE_FAST_CONTACTS) {
            bindFastContactsViewHolder((F) holder);
        } else {
            bindContactViewHolder((C) holder, row[1]);
        }
    }
}
