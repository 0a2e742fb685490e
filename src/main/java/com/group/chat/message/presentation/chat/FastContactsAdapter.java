/*
 * Connects a TileDataSource to a RecyclerView of contact tiles: each row is inflated from
 * row_grid_contact and wrapped in a ViewHolder, and the data source fills it through the
 * ViewHolder's ContactItem methods and receives its taps. The ViewHolder stacks an image view and
 * an initials text view in the avatar spot, and keeps one VISIBLE and the other INVISIBLE. Images
 * are fetched through one RequestManager that the adapter shares with every holder.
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
import com.stfalcon.chatkit.utils.ShapeImageView;

/**
 * Binding, item count and clicks are all delegated to the TileDataSource. Each ViewHolder is
 * handed to it as a ContactItem to fill in.
 */
public class FastContactsAdapter extends RecyclerView.Adapter<FastContactsAdapter.ViewHolder> implements FastContactsView {

    TileDataSource dataSource;
    /**
     * Handed to each ViewHolder, so every avatar load in the list goes through this one Glide
     * manager.
     */
    RequestManager requestManager;

    public FastContactsAdapter(Context context, TileDataSource dataSource, RequestManager requestManager) {
        this.dataSource = dataSource;
        this.requestManager = requestManager;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The data source picks which ContactItem setters run; a recycled holder keeps the text
        // and visibility from its previous row until they are set again.
        dataSource.bindContact(holder, position, true);
        // A new listener is set on each bind and captures this bind's position, so after a data
        // change the row must be rebound, as updateAdapterView does, for clicks to report the
        // right index.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dataSource.onContactClicked(position, true);
            }
        });
    }

    @Override
    public int getItemCount() {

        // Must match the positions the data source accepts in bindContact and onContactClicked,
        // since RecyclerView binds every index below this count.
        return dataSource.getCount();
    }

    /**
     * Selection has no effect in this adapter; the call is accepted and ignored.
     */
    @Override
    public void setSelectionEnabled(boolean enabled) {

    }

    @Override
    public void updateAdapterView() {

        // Rebinds all rows, which refreshes the text, the avatars and the positions captured by
        // click listeners.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_grid_contact, parent, false);
        return new ViewHolder(view, requestManager);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements ContactItem {

        TextView mNameTextView;
        TextView mPhoneTextView;
        TextView mAvatarTextView;
        ShapeImageView mAvatarImageView;
        /**
         * Null when the row layout has no action_button, hence the checks in showActionButton and
         * hideActionButton.
         */
        public ImageButton mActionButton;

        private RequestManager requestManager;

        public ViewHolder(View view, RequestManager requestManager) {
            super(view);
            this.requestManager = requestManager;
            ButterKnife.bind(this, view);
        }

        /**
         * These are read when a load callback fires, not when loadAvatar is called. A later
         * loadAvatar call therefore replaces what an earlier pending load will show.
         */
        private String fallbackText;
        private int fallbackColor;

        /**
         * Shows the initials tile; color is a color resource id, and mutate gives this background
         * its own state, so recoloring one tile does not recolor others drawn from
         * avatar_background.
         */
        private void setFallbackAvatar(String text, int color) {
            mAvatarImageView.setVisibility(View.INVISIBLE);
            mAvatarTextView.setVisibility(View.VISIBLE);
            mAvatarTextView.setText(text);
            mAvatarTextView.setBackgroundResource(R.drawable.avatar_background);
            // The cast requires avatar_background to be a shape drawable.
            GradientDrawable drawable = (GradientDrawable) mAvatarTextView.getBackground().mutate();
            drawable.setColor(ContextCompat.getColor(mAvatarTextView.getContext(), color));
        }

        @Override
        public void setPhone(String phone) {

            mPhoneTextView.setText(phone);
            mPhoneTextView.setVisibility(View.VISIBLE);
        }

        @Override
        public void showActionButton() {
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

        @Override
        public void showDefaultAvatar() {
            // Shows the stock icon and hides the initials; this is also the fallback when
            // fallbackText is empty.
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            mAvatarImageView.setImageResource(R.drawable.ic_avatar);
        }

        @Override
        public void setName(String name) {
            // Hides the phone line, so a data source that wants both must call setName before
            // setPhone; the reverse order leaves the phone hidden.
            mNameTextView.setText(name);
            mPhoneTextView.setVisibility(View.GONE);
        }

        @Override
        public void loadAvatar(String uriString, String fallbackText, int fallbackColor) {
            // The image view is shown at once; onResourceLoading then swaps to the fallback if one
            // applies.
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            this.fallbackText = fallbackText;
            this.fallbackColor = fallbackColor;

            // Without a loaded image, the initials (or the default avatar if there are none) are shown
            Uri imageUri = MessageUtils.toUri(uriString);
            // Glide calls onResourceLoading when the request starts, then either onResourceReady
            // or onLoadFailed.
            requestManager
                    .load(imageUri)
                    .into(
                            new CustomViewTarget<ImageView, Drawable>(mAvatarImageView) {
                                // Clearing the request leaves whatever the views currently show.
                                @Override
                                protected void onResourceCleared(Drawable errorDrawable) {

                                }

                                @Override
                                protected void onResourceLoading(Drawable unused) {
                                    super.onResourceLoading(unused);
                                    // Both loading and failure fall back: the default icon when there is no
                                    // text, otherwise the colored initials tile.
                                    if (ViewHolder.this.fallbackText.isEmpty()) {
                                        showDefaultAvatar();
                                    } else {
                                        setFallbackAvatar(ViewHolder.this.fallbackText, ViewHolder.this.fallbackColor);
                                    }
                                }

                                @Override
                                public void onLoadFailed(Drawable drawable) {
                                    if (ViewHolder.this.fallbackText.isEmpty()) {
                                        showDefaultAvatar();
                                    } else {
                                        setFallbackAvatar(ViewHolder.this.fallbackText, ViewHolder.this.fallbackColor);
                                    }
                                }

                                @Override
                                public void onResourceReady(
                                        Drawable drawable, Transition<? super Drawable> transition) {
                                    // A null drawable is handled the same way as a failed load.
                                    if (drawable != null) {
                                        mAvatarImageView.setVisibility(View.VISIBLE);
                                        mAvatarTextView.setVisibility(View.INVISIBLE);
                                        mAvatarImageView.setImageDrawable(drawable);
                                    } else {
                                        if (ViewHolder.this.fallbackText.isEmpty()) {
                                            showDefaultAvatar();
                                        } else {
                                            setFallbackAvatar(ViewHolder.this.fallbackText, ViewHolder.this.fallbackColor);
                                        }
                                    }
                                }
                            });
        }

        @Override
        public void loadAvatarUrl(String avatarUrl) {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);

            requestManager.load(avatarUrl);
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.placeholder(R.drawable.ic_avatar);
            // ic_avatar is shown while the image loads; no initials tile is used on this path,
            // whatever the stored fallback values are.
            requestManager.load(avatarUrl).apply(options).into(mAvatarImageView);
        }

        @Override
        public void showSelectedTick() {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarTextView.setVisibility(View.INVISIBLE);
            // Replaces the avatar with a tick; a later loadAvatar, loadAvatarUrl or
            // showDefaultAvatar call is needed to bring an avatar back.
            mAvatarImageView.setImageResource(R.drawable.ic_selected_tick);
        }
    }
}
