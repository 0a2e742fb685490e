/*
 * Drives a sectioned contact list with three row kinds: subheaders, contact rows and a
 * fast-contacts row that holds a nested grid. The adapter keeps no contact data of its own;
 * counts, header positions and row contents all come from the TileDataSource presenter, which is
 * handed the holders to fill. Row clicks go back to the presenter with the bound position. The
 * context, presenter, Glide RequestManager and the nested FastContactsAdapter are set once in the
 * constructor and shared with the holders, and updateAdapterView refreshes both the sectioned list
 * and the nested grid.
 */
package com.group.chat.message.presentation.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.view.WrapGridLayoutManager;
import com.group.chat.message.view.sectioned.SectionedAdapter;
import com.stfalcon.chatkit.utils.ShapeImageView;

public class ContactAdapter
        extends SectionedAdapter<ContactAdapter.SubheaderViewHolder, ContactAdapter.ContactViewHolder, ContactAdapter.FastContactsViewHolder> implements ContactsSection {


    /**
     * The avatar area is two overlapping views, an image and a letter text; every avatar method
     * makes one VISIBLE and the other INVISIBLE, so the row keeps its size either way.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder implements ContactItem {

        TextView mNameTextView;

        TextView mPhoneTextView;

        TextView mAvatarTextView;

        ShapeImageView mAvatarImageView;

        /**
         * May be null, because the binding looks this view up as optional.
         */
        public ImageButton mActionButton;

        private RequestManager requestManager;

        /**
         * Kept in fields so the Glide callbacks, which run later, read the values from the most
         * recent loadAvatar call on this reused holder; it must not be null, since the callbacks
         * call isEmpty on it.
         */
        private String fallbackText;


        private int avatarColorRes;

        public ContactViewHolder(View itemView, RequestManager requestManager) {
            super(itemView);
            this.requestManager = requestManager;
            ButterKnife.bind(this, itemView);

        }


        /**
         * The background is set anew and then mutated, so the color change applies only to this
         * view's drawable and not to others sharing the same resource; the cast requires
         * avatar_background to be a GradientDrawable.
         */
        private void showAvatarText(String text, int avatarColorRes) {
            mAvatarImageView.setVisibility(View.INVISIBLE);
            mAvatarTextView.setVisibility(View.VISIBLE);
            mAvatarTextView.setText(text);
            mAvatarTextView.setBackgroundResource(R.drawable.avatar_background);
            GradientDrawable drawable = (GradientDrawable) mAvatarTextView.getBackground().mutate();
            drawable.setColor(ContextCompat.getColor(mAvatarTextView.getContext(), avatarColorRes));
        }

        @Override
        public void setName(String name) {
            mNameTextView.setText(name);
        }

        @Override
        public void setPhone(String phone) {
            mPhoneTextView.setText(phone);
        }

        @Override
        public void loadAvatar(String url, String fallbackText, int avatarColorRes) {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            this.fallbackText = fallbackText;
            this.avatarColorRes = avatarColorRes;
            Uri avatarUri = MessageUtils.toUri(url);

            requestManager.load(avatarUri)
                    .into(new CustomViewTarget<ImageView, Drawable>(mAvatarImageView) {

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            // A null resource is handled like a failure and falls back to the text
                            // or the default icon.
                            if (resource != null) {
                                ContactViewHolder.this.mAvatarImageView.setVisibility(View.VISIBLE);
                                ContactViewHolder.this.mAvatarTextView.setVisibility(View.INVISIBLE);
                                ContactViewHolder.this.mAvatarImageView.setImageDrawable(resource);
                            } else if (ContactViewHolder.this.fallbackText.isEmpty()) {
                                showDefaultAvatar();
                            } else {
                                showAvatarText(ContactViewHolder.this.fallbackText, ContactViewHolder.this.avatarColorRes);
                            }
                        }

                        @Override
                        protected void onResourceLoading(Drawable errorDrawable) {
                            // While the request runs, the row shows the fallback rather than an
                            // empty image; onResourceReady swaps in the image when it arrives.
                            super.onResourceLoading(errorDrawable);
                            if (ContactViewHolder.this.fallbackText.isEmpty()) {
                                showDefaultAvatar();
                            } else {

                                showAvatarText(ContactViewHolder.this.fallbackText, ContactViewHolder.this.avatarColorRes);
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable placeholder) {
                            if (ContactViewHolder.this.fallbackText.isEmpty()) {
                                showDefaultAvatar();
                            } else {
                                showAvatarText(ContactViewHolder.this.fallbackText, ContactViewHolder.this.avatarColorRes);
                            }
                        }

                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                            // Unused
                        }
                    });
        }

        @Override
        public void loadAvatarUrl(String url) {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            requestManager.load(url);
            BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.ic_avatar);
            requestManager.load(url).apply(requestOptions).into(mAvatarImageView);

        }

        @Override
        public void showDefaultAvatar() {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            mAvatarImageView.setImageResource(R.drawable.ic_avatar);
        }

        @Override
        public void showSelectedTick() {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            mAvatarImageView.setImageResource(R.drawable.ic_selected_tick);
        }

        @Override
        public void showActionButton() {
            // Rows inflated from a layout without the action button skip this step instead of
            // failing.
            if (mActionButton != null) {
                mActionButton.setVisibility(View.VISIBLE);
                mActionButton.setImageResource(R.drawable.ic_contact_delete);
            }
        }

        @Override
        public void hideActionButton() {
            if (mActionButton != null) {
                mActionButton.setVisibility(View.GONE);
            }
        }
    }

    class SubheaderViewHolder extends RecyclerView.ViewHolder implements SubheaderItem {

        TextView mSubHeaderView;

        public SubheaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setSubheaderText(String text) {
            mSubHeaderView.setText(text);
        }
    }

    /**
     * Being an inner class, its constructor reads the adapter's context, presenter and single
     * fastContactsAdapter, so every such holder shows the same nested adapter in a 3-column grid.
     */
    class FastContactsViewHolder extends RecyclerView.ViewHolder implements FastContactsItem {

        RecyclerView mRecyclerView;

        public FastContactsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            WrapGridLayoutManager wrapGridLayoutManager = new WrapGridLayoutManager(context, 3);
            mRecyclerView.setLayoutManager(wrapGridLayoutManager);
            mRecyclerView.setAdapter(fastContactsAdapter);
            // Fast contacts are requested when a holder is created, not when it is bound;
            // bindFastContactsViewHolder is empty, so a recycled holder does not request them
            // again.
            presenter.loadFastContacts();
        }

    }

    TileDataSource presenter;
    Context context;
    FastContactsAdapter fastContactsAdapter;
    RequestManager requestManager;

    public ContactAdapter(Context context, TileDataSource presenter, RequestManager requestManager) {
        this.context = context;
        this.presenter = presenter;
        this.requestManager = requestManager;
        // Built once and given the same presenter and request manager, so the main list and the
        // nested grid read one data source.
        fastContactsAdapter = new FastContactsAdapter(this.context, this.presenter, this.requestManager);
    }

    @Override
    public boolean isHeaderPosition(int position) {
        return presenter.isHeaderPosition(position);
    }

    @Override
    public int getContactCount() {
        return presenter.getContactCount();
    }

    @Override
    public void updateAdapterView() {
        try {
            this.notifyDataChanged();
        } catch (Exception e) {
        }
        try {
            if (fastContactsAdapter != null) {
                fastContactsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public SubheaderViewHolder createSubheaderViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_header, parent, false);
        return new SubheaderViewHolder(view);
    }

    @Override
    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.contact_view, parent, false);
        return new ContactViewHolder(view, requestManager);
    }

    @Override
    public void setSectionsVisible(boolean visible) {
        updateSectionsVisibility(visible);
    }

    @Override
    public FastContactsViewHolder createFastContactsViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fast_contacts, parent, false);
        return new FastContactsViewHolder(view);
    }

    @Override
    public void bindContactViewHolder(ContactViewHolder holder, final int position) {
        // The false flag goes to both bindContact and onContactClicked; the listener is replaced
        // at every bind, so a click reports the position from the latest bind.
        presenter.bindContact(holder, position, false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onContactClicked(position, false);
            }
        });
    }

    @Override
    public void bindSubheaderViewHolder(SubheaderViewHolder holder, int position) {
        // A negative position stands for the "top contacts" header
        if (position < 0) {
            // Both branches set text size and padding because a reused holder may have shown the
            // other header kind; without the reset, a normal header could keep the small
            // top-contacts style. setTextSize takes sp, and the 4 dp padding is converted to
            // pixels for setPadding.
            holder.mSubHeaderView.setTextSize(10);
            int i = (int) MessageUtils.dpToPx(context, 4);
            holder.mSubHeaderView.setPadding(0, i, 0, i);

            holder.mSubHeaderView.setText(R.string.top_contacts);
        } else {
            holder.mSubHeaderView.setTextSize(16);
            // Clears the padding that a top-contacts header may have left on this reused holder.
            holder.mSubHeaderView.setPadding(0,0,0,0);
            presenter.bindSubheader(holder, position);
        }

    }

    @Override
    public void bindFastContactsViewHolder(FastContactsViewHolder holder) {

    }
}
