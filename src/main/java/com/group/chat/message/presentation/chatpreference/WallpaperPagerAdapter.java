/*
 * Supplies the pages of a wallpaper picker: page 0 shows the user's own wallpaper from the
 * presenter's URI, and each later page shows a bundled wallpaper from
 * BackgroundResourceIds.WALLPAPERS, one index lower. instantiateItem builds the pages, but a
 * built-in wallpaper whose local file is missing is only fetched from its remote URL once
 * setPrimaryItem makes that page current. Both loaders report their results to the
 * ChatPreferencePresenter. Once a downloaded file exists, they feed it to the page's two
 * BlurLayouts, whose blurred backgrounds come from createBlurListener. refresh and getItemPosition
 * work together to force the pages to be rebuilt.
 */
package com.group.chat.message.presentation.chatpreference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.group.chat.message.R;
import com.group.chat.message.common.BackgroundResourceIds;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.common.StickerUrls;
import com.group.chat.message.common.glide.transformations.BlurProgressCallback;
import com.group.chat.message.common.glide.transformations.BlurTransformation;

import io.alterac.blurkit.BlurLayout;

import java.io.File;

public class WallpaperPagerAdapter extends PagerAdapter implements RefreshListener{

    private Context context;
    private RequestManager requestManager;

    private final LayoutInflater inflater;
    /**
     * Raised by refresh so that getItemPosition reports existing pages as changed; cleared when
     * page 0 is instantiated again.
     */
    private boolean needsRefresh;

    /**
     * Presenter that supplies the theme colour and the custom wallpaper URI and is told how each
     * wallpaper load ended.
     */
    private ChatPreferencePresenter wallpaperCache;

    public WallpaperPagerAdapter(Context context, ChatPreferencePresenter wallpaperCache, RequestManager requestManager) {
        this.context = context;
        this.wallpaperCache = wallpaperCache;
        this.requestManager = requestManager;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // One extra page comes before the built-in wallpapers: with 10 entries in WALLPAPERS there
        // are 11 pages, and page 3 shows WALLPAPERS[2].
        return BackgroundResourceIds.WALLPAPERS.length+1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key.
        return o==view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View itemView = inflater.inflate(R.layout.page_wallpaper, null);
        ImageView image = (ImageView) itemView.findViewById(R.id.image);
        int themeColor = wallpaperCache.getThemeColorValue();
        BlurLayout topBlurView = (BlurLayout) itemView.findViewById(R.id.topBlurView);
        topBlurView.a(themeColor);
        topBlurView.a();

        BlurLayout blurView = (BlurLayout) itemView.findViewById(R.id.blurView);
        blurView.a(themeColor);

        container.addView(itemView);
        itemView.setTag(position);

        if(position>0) {
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackground(null);
            int pos = position-1;
            int resId = BackgroundResourceIds.WALLPAPERS[pos];
            String name = context.getResources().getResourceEntryName(resId);
            File file = MessageUtils.getWallpaperFile(context, name + ".jpg");
            // Only a wallpaper already saved locally is loaded here, with cached=true so it is
            // never uploaded; a missing one is fetched by restoreBlurOnPage when the page becomes
            // primary.
            if(file.exists()) {
                loadBlurredWallpaper(image, new BlurLayout[]{topBlurView, blurView}, true, BackgroundResourceIds.WALLPAPERS[pos], file.getAbsolutePath());
            }
        }else{
            image.setImageDrawable(null);
            String imageUrl = wallpaperCache.getWallpaperUri();
            // Rebuilding page 0 ends the refresh cycle started by refresh.
            needsRefresh =false;
            if(imageUrl!=null) itemView.setTag(imageUrl);
            if(imageUrl!=null) loadWallpaperFromUrl(image, new BlurLayout[]{topBlurView, blurView}, imageUrl);
        }
        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if(object instanceof View){
            // Built-in pages re-check their local file each time they become current; page 0 is
            // left as loaded.
            if(position>0)restoreBlurOnPage(position, (View)object);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Exceptions from removing the view are printed and swallowed so paging continues.
        try {
            container.removeView((View) object);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate the page during
        // notifyDataSetChanged.
        if(needsRefresh){
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    /**
     * Loads the custom wallpaper at screen size with centre crop and shows it. It then passes the
     * bitmap to the presenter and starts both blur layouts from the downloaded file if one exists;
     * index 0 gets the top listener and index 1 the bottom one.
     */
    public void loadWallpaperFromUrl(ImageView image, BlurLayout[] blurLayouts, String imageUrl) {
        Point screenSize = MessageUtils.getScreenSize(context);
        int w = screenSize.x;
        int h = screenSize.y;

        requestManager.load(imageUrl).apply(new RequestOptions()
                .override(w, h).centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()).into(new CustomViewTarget<ImageView, Drawable>(image) {

            @Override
            public void onLoadFailed(Drawable drawable) {
                // A failed load is still reported to the presenter with its URL, and the image
                // stays empty.
                wallpaperCache.onWallpaperDownloaded(imageUrl);
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                image.setImageDrawable(resource);
                // Only bitmap-backed results can be uploaded; the false flag differs from the true
                // passed for built-in wallpapers.
                if(resource instanceof BitmapDrawable) {
                    wallpaperCache.uploadWallpaper(((BitmapDrawable) resource).getBitmap(), imageUrl,false);
                    wallpaperCache.onWallpaperFailed(imageUrl);
                }
                try {
                    File file = MessageUtils.getDownloadedFile(context, imageUrl);
                    if(file.exists()) {
                        blurLayouts[0].a(file.getAbsolutePath(), createBlurListener(true));
                        blurLayouts[0].i();
                        blurLayouts[0].b();

                        blurLayouts[1].a(file.getAbsolutePath(), createBlurListener(false));
                        blurLayouts[1].i();
                        blurLayouts[1].b();
                    }
                }catch(Exception e){}
            }
            @Override
            protected void onResourceCleared(Drawable drawable) {

            }
        });
    }

    /**
     * Loads a built-in wallpaper from a local path or a URL. A blurred copy of the bundled
     * resource populationColor serves as the thumbnail and the resource itself as the placeholder
     * until the full image, centre-cropped to the screen, arrives; cached=true suppresses the
     * upload to the presenter.
     */
    public void loadBlurredWallpaper(ImageView image, BlurLayout[] blurLayouts, final boolean cached, int populationColor, final String imageUrl) {
        Point screenSize = MessageUtils.getScreenSize(context);
        final int w = screenSize.x;
        final int h = screenSize.y;
        RequestOptions options= new RequestOptions()
                .override(w,h-2)
                .transform(new BlurTransformation(25))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();

        RequestBuilder<Drawable> backgroundThumbnailRequest =
                requestManager.load(populationColor).apply(options);

        requestManager.load(imageUrl).apply(new RequestOptions()
                .override(w, h).centerCrop().placeholder(populationColor)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate())
                .thumbnail(backgroundThumbnailRequest)
                .into(new CustomViewTarget<ImageView, Drawable>(image) {
            // Set once the load fails, so no later delivery is uploaded.
            boolean addToCache = false;
            // Counts deliveries since the last load start, reset in onResourceLoading; the second
            // is taken as the full image.
            int drawCount = 0;

            @Override
            public void onResourceLoading(Drawable drawable) {
                drawCount = 0;
                super.onResourceLoading(drawable);
                wallpaperCache.onWallpaperCancelled(imageUrl);
                image.setImageDrawable(drawable);
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                wallpaperCache.onWallpaperDownloaded(imageUrl);
                addToCache = true;
            }

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                  drawCount++;
                  image.setImageDrawable(resource);
                  if(resource instanceof BitmapDrawable) {
                      // the second delivery is the full-size image that follows the blurred thumbnail
                      if(drawCount==2 && !cached && !addToCache) {
                          Bitmap b  = ((BitmapDrawable) resource).getBitmap();
                          // On a 1080x2340 screen the centre-cropped full image is 2340 rows high
                          // and passes, while the thumbnail was sized for 2338.
                          if(b.getHeight()==h) {
                              wallpaperCache.uploadWallpaper(b, imageUrl, true);
                              wallpaperCache.onWallpaperFailed(imageUrl);
                          }
                      }
                }
                // Both blur layouts are restarted on every delivery once the downloaded file
                // exists.
                File file = MessageUtils.getDownloadedFile(context, imageUrl);
                if(file.exists()) {
                    blurLayouts[0].b();
                    blurLayouts[0].a(file.getAbsolutePath(),createBlurListener(true));
                    blurLayouts[0].i();
                    blurLayouts[1].b();
                    blurLayouts[1].a(file.getAbsolutePath(),createBlurListener(false));
                    blurLayouts[1].i();
                }
            }
            @Override
            protected void onResourceCleared(Drawable drawable) {}
        });
    }

    @Override
    public void refresh() {
        // Must be set before notifyDataSetChanged, which queries getItemPosition for each page.
        needsRefresh = true;
        notifyDataSetChanged();
    }


    /**
     * Builds the callback that a BlurLayout invokes with itself, a file, a shared progress array
     * and a size. The callback zeroes the array, loads the file through BlurProgressCallback for
     * the TOP or BOTTOM region, and sets the result as that layout's background via
     * BackgroundDrawableTarget.
     */
    private BlurLayout.h_2 createBlurListener(final boolean top) {
        final BlurProgressCallback.BlurPosition position = top ? BlurProgressCallback.BlurPosition.TOP : BlurProgressCallback.BlurPosition.BOTTOM;
        return (blurView, downloadedFile, progress, w, h) -> {
            progress[0] = 0;
            requestManager.load(downloadedFile).apply(new RequestOptions()
                    .transform(new BlurProgressCallback(w, h, progress, position))
                    .dontAnimate())
                    .into(new BackgroundDrawableTarget(WallpaperPagerAdapter.this, blurView));

        };
    }

    /**
     * Starts a remote download of a built-in wallpaper whose local file is missing, using the URL
     * that StickerUrls returns for the resource name; an existing file needs nothing here because
     * instantiateItem already loaded it.
     */
    private void restoreBlurOnPage(int position, View itemView) {
        ImageView image = (ImageView) itemView.findViewById(R.id.image);
        BlurLayout topBlurView = (BlurLayout) itemView.findViewById(R.id.topBlurView);
        topBlurView.a();

        BlurLayout blurView = (BlurLayout) itemView.findViewById(R.id.blurView);

        if(image!=null && topBlurView!=null && blurView!=null) {
            int pos = position - 1;
            int resId = BackgroundResourceIds.WALLPAPERS[pos];
            String name = context.getResources().getResourceEntryName(resId);
            File file = MessageUtils.getWallpaperFile(context, name + ".jpg");
            if (!file.exists()) {
                // Exceptions and errors from resolving or loading the URL are both printed rather
                // than crashing the pager.
                try {
                    String url = StickerUrls.getUrl(name);
                    loadBlurredWallpaper(image, new BlurLayout[]{topBlurView, blurView}, false, BackgroundResourceIds.WALLPAPERS[pos], url);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
