/*
 * Binds the wallpaper carousel's rows, with view types 101 and 102 separating the first row from
 * the thumbnails. Each thumbnail is loaded through Glide with full disk caching and its own
 * drawable as placeholder. Every click reports the row's position to the presenter through
 * notifyItemChanged, which the shown presenter forwards to the view's updateAdapterItem. The
 * gallery row's buttons also open the image picker or ask the view for a background colour.
 */
package com.group.chat.message.presentation.chatpreference;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.group.chat.message.R;
import com.group.chat.message.common.BackgroundResourceIds;

/**
 * Wallpaper carousel. Position 0 is a gallery row with image and color pickers. Positions 1..N
 * show BackgroundResourceIds.WALLPAPERS[0..N-1].
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Receives every click from the rows; the adapter holds no selection state of its own.
   */
  ChatPreferencePresenter presenter;
  RequestManager requestManager;

  public ThumbnailAdapter(RequestManager requestManager, ChatPreferencePresenter presenter) {
    this.requestManager = requestManager;
    this.presenter = presenter;
  }

  @Override public int getItemCount() {
    // One extra row for the gallery, so an empty WALLPAPERS array still gives one row.
    return BackgroundResourceIds.WALLPAPERS.length + 1;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ViewHolder) {
      // Only positions above 0 get a ViewHolder through getItemViewType, so this index never drops
      // below 0.
      int resId = BackgroundResourceIds.WALLPAPERS[position - 1];
      requestManager.load(resId)
          .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().placeholder(resId))
          .into(((ViewHolder) holder).mThumbnailImage);

      ((ViewHolder) holder).mThumbnailImage.setOnClickListener(
          view -> presenter.notifyItemChanged(position));
    } else if (holder instanceof GalleryViewHolder) {
      ((GalleryViewHolder) holder).mImagePicker.setOnClickListener(view -> {
        presenter.showImagePicker();
        presenter.notifyItemChanged(position);
      });

      ((GalleryViewHolder) holder).mColorPicker.setOnClickListener(view -> {
        presenter.applyColorFor(ThemeColorType.BACKGROUND, 0);
        presenter.notifyItemChanged(position);
      });
    }
  }

  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // 101 is the gallery type from getItemViewType; any other type inflates a thumbnail row.
    if (viewType == 101) {
      View rowView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.row_preference_thumbnail_gallery, parent, false);
      holder = new GalleryViewHolder(rowView);
    } else {
      View rowView =
          LayoutInflater.from(parent.getContext()).inflate(R.layout.row_preference_thumbnail, parent, false);
      holder = new ViewHolder(rowView);
    }
    return holder;
  }

  @Override public int getItemViewType(int position) {
    if (position == 0) {
      return 101;
    } else {
      return 102;
    }
  }

  /**
   * Its field is filled by ButterKnife.bind through ThumbnailAdapter$ViewHolder_ViewBinding.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    ImageView mThumbnailImage;

    public ViewHolder(View rowView) {
      super(rowView);
      ButterKnife.bind(this, rowView);
    }
  }

  /**
   * Its fields are filled by ButterKnife.bind through
   * ThumbnailAdapter$GalleryViewHolder_ViewBinding.
   */
  public class GalleryViewHolder extends RecyclerView.ViewHolder {
    View mImagePicker;
    View mColorPicker;

    public GalleryViewHolder(View rowView) {
      super(rowView);
      ButterKnife.bind(this, rowView);
    }
  }
}
