/*
 * Shows the presenter's contact list in a RecyclerView without holding any data itself: item
 * count, row binding and both click handlers go to ContactsPresenterImpl by adapter position. Each
 * ViewHolder implements ContactItemView, so the presenter fills rows through that interface while
 * the holder picks which of two overlapping avatar views is visible and loads pictures through the
 * supplied Glide RequestManager. The presenter calls updateAdapterView after a load completes to
 * redraw every row.
 */
package com.group.chat.message.presentation.contacts;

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

import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> implements ContactsAdapterView {

    private ContactsPresenterImpl presenter;
    private com.bumptech.glide.RequestManager imageLoader;


    public ContactsAdapter(ContactsPresenterImpl presenter, com.bumptech.glide.RequestManager imageLoader) {
        this.presenter = presenter;
        this.imageLoader = imageLoader;
    }

    /**
     * Read live from the presenter's list, so on-screen rows change only after updateAdapterView
     * is called.
     */
    @Override
    public int getItemCount() {
        return presenter.getContactCount();
    }

    /**
     * Redraws every row; the presenter calls this through ContactsAdapterView once a contact load
     * completes.
     */
    @Override
    public void updateAdapterView() {
        notifyDataSetChanged();
    }

    /**
     * Binding is delegated to the presenter, then new listeners capture this position, so a row
     * click opens, picks or sends for that contact and the action button shares its vCard.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        presenter.onBindContact(viewHolder, position);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onContactClick(position);
            }
        });
        viewHolder.mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onContactShare(position);
            }
        });
    }


    /**
     * Inflates one contact_view row without attaching it to the parent, since RecyclerView
     * attaches rows itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_view, viewGroup, false);
        return new ViewHolder(view, imageLoader);
    }

    /**
     * Row the presenter fills through ContactItemView; its view fields are assigned by
     * ContactsAdapter$ViewHolder_ViewBinding. The avatar text and avatar image share one slot, so
     * each method shows one and sets the other INVISIBLE.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements ContactItemView {

        TextView mDisplayNameText;
        TextView mPhoneText;
        private final com.bumptech.glide.RequestManager imageLoader;
        TextView mAvatarTextView;
        ImageView mAvatarImageView;
        public ImageButton mActionButton;
        /**
         * Colour resource from the latest showAvatarLetter call, read when a pending image load
         * fails or returns nothing.
         */
        private int avatarColor;


        /**
         * ButterKnife binding runs after super so itemView is already set for the lookups.
         */
        public ViewHolder(View itemView, com.bumptech.glide.RequestManager imageLoader) {
            super(itemView);
            this.imageLoader = imageLoader;
            ButterKnife.bind(this, itemView);
        }

        /**
         * Shows the letter avatar: hides the image, sets the text and tints the avatar_background
         * shape with the given colour resource, resolved through the row's context.
         */
        private void setInitialAvatar(String letter, int color) {
            mAvatarImageView.setVisibility(View.INVISIBLE);
            mAvatarTextView.setVisibility(View.VISIBLE);
            mAvatarTextView.setText(letter);
            mAvatarTextView.setBackgroundResource(R.drawable.avatar_background);
            // mutate gives this view its own copy of the background, so setting the colour does
            // not recolour other views built from the same drawable resource.
            GradientDrawable drawable = (GradientDrawable) mAvatarTextView.getBackground().mutate();
            drawable.setColor(ContextCompat.getColor(itemView.getContext(), color));
        }

        @Override
        public void showDefaultAvatar() {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            mAvatarImageView.setImageResource(R.drawable.ic_avatar);
        }

        @Override
        public void setActionVisible(boolean shouldShow) {
            // GONE rather than INVISIBLE, so a hidden button frees its layout space.
            mActionButton.setVisibility(shouldShow? View.VISIBLE: View.GONE);
        }

        @Override
        public void setPhoneNumber(String phoneNumber) {
            mPhoneText.setText(phoneNumber);
        }

        /**
         * The action button is an optional binding and may be null, hence the checks here and in
         * showDeleteAction.
         */
        @Override
        public void hideActionButton() {
            if (mActionButton != null) {
                mActionButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void showDeleteAction() {
            if (mActionButton != null) {
                mActionButton.setVisibility(View.VISIBLE);
                mActionButton.setImageResource(R.drawable.ic_contact_delete);
            }
        }

        @Override
        public void setDisplayName(String displayName) {
            mDisplayNameText.setText(displayName);
        }

        /**
         * Falls back to the letter avatar when getContactUri gives no URI; otherwise starts a
         * Glide load into the whole row, showing the letter (or the default avatar when the letter
         * is null or empty) while loading and on failure, and the picture once it arrives.
         */
        @Override
        public void showAvatarLetter(String uri, final String letter, final int colorRes) {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            avatarColor = colorRes;
            Uri parsedUri = MessageUtils.getContactUri(uri);
            if (parsedUri == null) {
                // Cancels any earlier Glide request on this row so a late result cannot overwrite
                // the letter.
                imageLoader.clear(itemView);
                if (letter != null && !letter.isEmpty()) {
                    setInitialAvatar(letter, colorRes);
                }
                return;
            }
            imageLoader.load(parsedUri)
                    .into(new com.bumptech.glide.request.target.CustomViewTarget<View, Drawable>(itemView) {
                        @Override
                        protected void onResourceLoading(Drawable errorDrawable) {
                            super.onResourceLoading(errorDrawable);
                            if (letter != null && !letter.isEmpty()) {
                                setInitialAvatar(letter, colorRes);
                            } else {
                                showDefaultAvatar();
                            }
                        }

                        @Override
                        protected void onResourceCleared(Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(Drawable resource) {
                            if (letter != null && !letter.isEmpty()) {
                                setInitialAvatar(letter, avatarColor);
                            } else {
                                showDefaultAvatar();
                            }
                        }

                        @Override
                        public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                            if (resource != null) {
                                mAvatarImageView.setVisibility(View.VISIBLE);
                                mAvatarTextView.setVisibility(View.INVISIBLE);
                                mAvatarImageView.setImageDrawable(resource);
                            } else {
                                if (letter != null && !letter.isEmpty()) {
                                    setInitialAvatar(letter, avatarColor);
                                } else {
                                    showDefaultAvatar();
                                }
                            }
                        }
                    });
        }

        @Override
        public void loadAvatarUri(String uri) {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            com.bumptech.glide.request.BaseRequestOptions<com.bumptech.glide.request.RequestOptions> options = new com.bumptech.glide.request.RequestOptions();
            options.placeholder(R.drawable.ic_avatar);
            imageLoader.load(uri)
                    .apply(options)
                    .into(mAvatarImageView);
        }

        @Override
        public void showSelectedTick() {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            mAvatarImageView.setImageResource(R.drawable.ic_selected_tick);
        }
    }
}
