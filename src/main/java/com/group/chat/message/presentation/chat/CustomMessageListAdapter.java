/*
 * Adapts a chat message list so that one extra "magic card" row of horizontally scrolling tiles
 * can sit at the position the TileDataSource reports, with each later message row shifted back by
 * one before it reaches the superclass. The constructor gives the superclass an image loader and a
 * view provider. The image loader picks a Glide request by media type and tracks image tags
 * through the callbacks. The view provider builds and rebinds tile RecyclerViews inside magic-card
 * messages. showMagicCard and setAnimationPending set flags that the next bind of the card row
 * consumes to play a slide animation, and the holder's overscroll listener drives a
 * pull-to-refresh wand and a slide-out dismissal. List refreshes go through
 * callbacks.dispatchEvent, and card position, visibility and scrolling all come from the
 * TileDataSource.
 */
package com.group.chat.message.presentation.chat;

import android.content.Context;
import android.os.Parcel;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.MessageModel;
import com.group.chat.message.view.BubbleTransformation;
import com.group.chat.message.view.OverScrollBounceBehavior;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.b_2;
import com.stfalcon.chatkit.commons.d_2;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.stfalcon.chatkit.messages.c_2;
import com.stfalcon.chatkit.utils.RoundedImageView;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * The magic card row uses view type 1321 in both getItemViewType and onCreateViewHolder; the two
 * values must match, or the card row would be created by the superclass instead.
 */
public class CustomMessageListAdapter extends c_2
        implements MessageListDelegate {

    /**
     * Adapter of the most recently built MagicCardViewHolder. Each new holder overwrites it, so
     * updateAdapterView and notifyPositionChanged refresh only that holder's tiles; it is null
     * until the first card row is created.
     */
    private MainRecyclerViewAdapter tilesAdapter;
    private RequestManager glideManager;
    /**
     * getItemCount, getItemViewType and adjustPosition call this unguarded, so it must be non-null
     * before the list is laid out.
     */
    private TileDataSource callbacks;
    /**
     * Set by showMagicCard or setAnimationPending and cleared by the next animateMagicCard call,
     * which then runs the right_slide branch instead of left_slide.
     */
    private boolean animationPending;
    /**
     * When true, the end of the pending card animation neither marks the card visible nor scrolls
     * back; it is reset to false when that animation ends.
     */
    private boolean skipRefresh;
    /**
     * When true, the pending animation first widens the card row to twice the screen width.
     */
    private boolean fullWidth;
    private boolean animatingOut;
    /**
     * Index into the row list m of the last message found read by updateReadReceipts, or -1 when
     * none was found.
     */
    private int lastReadPosition;
    /**
     * Distance the list was scrolled when the card slid in. It is added at the left_slide start
     * and subtracted at the pending right_slide end, so the two scrolls cancel; for example, a 300
     * px row scrolls the list by 300 and later by -300, which brings this back to 0.
     */
    private int magicCardOffset = 0;

    /**
     * The loader and the view provider are built inside the super call, before the fields are
     * assigned, so they use the final parameters context, glideManager and callbacks rather than
     * the fields.
     */
    public CustomMessageListAdapter(Context context, final RequestManager glideManager,
                                    final TileDataSource callbacks, Gson gson) {

        super("Me", new ImageLoader() {
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {

            }

            @Override
            public void a(final ImageView imageView, String url, final ImageLoader.a_2 callback) {

                // The cast requires the image view to have RelativeLayout params; any other parent
                // layout throws here.
                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

                // A null or empty URL loads nothing and can only collapse the avatar view.
                if (url != null && !url.isEmpty()) {
                    // The "ts" query parameter is stripped before the URL is used for the tag, the
                    // MIME lookup and the Glide request, so URLs that differ only in that
                    // parameter load the same image.
                    String imageUrl = MessageUtils.removeQueryParameter(url, "ts");

                    String mediaType = MessageUtils.getMimeType(context, imageUrl);
                    int radius = (int) context.getResources().getDimension(R.dimen.message_bubble_corners_radius);
                    int w = (int) MessageUtils.dpToPx(context, 220);
                    int minWidth = (int) MessageUtils.dpToPx(context, 72);

                    // A recycled view last used for the typing indicator is still 72 dp wide, so
                    // it is restored to the 220 dp bubble width; a view of any other width keeps
                    // its width.
                    if (lp.width == minWidth) {
                        lp.width = w;
                        imageView.setLayoutParams(lp);
                    }

                    // RoundedImageView tag events are forwarded to callbacks: b adds the URL,
                    // while a and c remove it.
                    if (imageView instanceof RoundedImageView) {
                        ((RoundedImageView) imageView).setImageTagHandler(new RoundedImageView.e_2() {
                            @Override
                            public void a(String url) {
                                if (callbacks != null) {
                                    callbacks.removeImageTag(url);
                                }
                            }

                            @Override
                            public void b(String url) {
                                if (callbacks != null) {
                                    callbacks.addImageTag(url);
                                }
                            }

                            @Override
                            public void c(String url) {
                                if (callbacks != null) {
                                    callbacks.removeImageTag(url);
                                }
                            }
                        });
                    }

                    // A recycled view may still carry the previous image's tag; it is removed from
                    // callbacks when it differs from the new URL, so the tags follow what the view
                    // now shows.
                    if (imageView.getTag(R.id.image_tag) instanceof String) {
                        String tag = (String) imageView.getTag(R.id.image_tag);
                        if (callbacks != null && !imageUrl.equals(tag)) {
                            callbacks.removeImageTag(tag);
                        }
                    }


                    // Stores the stripped URL, which the check above compares against on the next
                    // load into this view.
                    imageView.setTag(R.id.image_tag, imageUrl);

                    // Compares the raw URL. The typing indicator is a bundled GIF shown 72 dp
                    // wide, loaded with no disk caching and no transition.
                    if (url.equals("typing_indicator.gif")) {
                        lp.width = (int) MessageUtils.dpToPx(context, 72);
                        imageView.setLayoutParams(lp);

                        glideManager.asGif()
                                .load(Integer.valueOf(R.drawable.typing_indicator))
                                .apply(new RequestOptions()
                                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                                        .transition(new DrawableTransitionOptions().dontTransition())
                                        .into(imageView);
                    } else if (mediaType != null && mediaType.contains("video")) {
                        // Videos first show a Glide thumbnail at one tenth of full size. Each
                        // non-typing branch rounds the image with BubbleTransformation, using the
                        // bubble corner radius and the 220 dp width, and passes the chatkit
                        // callback into it.
                        glideManager
                                .load(imageUrl)
                                .thumbnail(0.1f)
                                .apply(RequestOptions.bitmapTransform(new BubbleTransformation(radius, w, callback))
                                        .dontAnimate()
                                        .placeholder(R.drawable.ic_place_holder))
                                .into(imageView);

                    } else if (mediaType != null && mediaType.equals("image/gif")) {
                        // GIFs are loaded with asGif so they stay animated, and they skip the
                        // transition.
                        glideManager.asGif()
                                .load(imageUrl)
                                .apply(RequestOptions.bitmapTransform(new BubbleTransformation(radius, w, callback)))
                                .transition(new DrawableTransitionOptions().dontTransition())
                                .into(imageView);
                    } else {
                        // Any other type, including an unknown (null) MIME type, is loaded as a
                        // static image with a placeholder.
                        glideManager
                                .load(imageUrl)
                                .apply(RequestOptions.bitmapTransform(new BubbleTransformation(radius, w, callback))
                                        .dontAnimate()
                                        .placeholder(R.drawable.ic_place_holder))
                                .into(imageView);
                    }
                } else {
                    // With no URL, only the avatar view is collapsed to zero width; other image
                    // views are left as they are.
                    if (imageView.getId() == R.id.messageUserAvatar) {
                        lp.width = (int) MessageUtils.dpToPx(context, 0);
                        imageView.setLayoutParams(lp);
                    }
                }

            }

            @Override
            public void a(ImageLoader.b_2 tempFile) {
                // Only non-null files are passed to callbacks.openFile.
                if (tempFile != null) {
                    callbacks.openFile(tempFile);
                }
            }

            @Override
            public void a(com.stfalcon.chatkit.commons.e.c_2 media) {
                if (media != null) {
                    // Wraps the single media item in a one-element list and passes an empty string
                    // as the first argument to callbacks.openMedia.
                    final ArrayList<com.stfalcon.chatkit.commons.e.c_2> list = new ArrayList<>();
                    list.add(media);
                    callbacks.openMedia("", list);
                }

            }
        }, new b_2() {
            @Override
            public View a(ViewGroup parentView, com.stfalcon.chatkit.commons.e.b_2 message, boolean isSelected) {
                // Returns a tile RecyclerView for magic-card messages and an empty View for every
                // other message.
                String body = message.getText();
                boolean isMagic = MessageUtils.isMagicCard(body);
                if (isMagic) {

                    RecyclerView r = null;
                    // Reuses a RecyclerView child of parentView if one exists; the loop keeps the
                    // last match, not the first, and a new RecyclerView is created when none is
                    // found.
                    for (int i = 0; i < parentView.getChildCount(); i++) {
                        View v = parentView.getChildAt(i);
                        if (v instanceof RecyclerView) {
                            r = (RecyclerView) v;
                        }
                    }

                    if (r == null) {
                        r = new RecyclerView(context);
                    }


                    // The list is sized one tile high and one magic card wide, with a horizontal
                    // LinearLayoutManager and no item animator.
                    int height = (int) MessageUtils.getTileHeight(parentView.getContext());
                    int width = (int) MessageUtils.getMagicCardWidth(parentView.getContext());
                    final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
                    r.setLayoutParams(layoutParams);
                    r.setHasFixedSize(true);
                    r.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    r.setItemAnimator(null);
                    // Each call attaches a new MainRecyclerViewAdapter, which callbacks.loadTiles
                    // fills using only the first tile URL parsed from the body.
                    MainRecyclerViewAdapter adapter = new MainRecyclerViewAdapter(context);
                    r.setAdapter(adapter);
                    ArrayList<String> tiles = MessageUtils.getTileUrls(body);

                    callbacks.loadTiles(adapter, message, tiles.get(0), isSelected);
                    return r;

                } else {
                    return new View(context);
                }
            }

            @Override
            public void a(View viewHolder, boolean isSelected) {
                // Selection is applied only when adapter position 0 is laid out as a
                // TileViewHolder; while the row is selected, the tile list stops taking clicks and
                // focus.
                if (viewHolder != null && viewHolder instanceof RecyclerView) {

                    RecyclerView r = (RecyclerView) viewHolder;

                    if (r.getChildCount() > 0) {
                        if (r.findViewHolderForAdapterPosition(0) instanceof MainRecyclerViewAdapter.TileViewHolder) {
                            ((MainRecyclerViewAdapter.TileViewHolder) r.findViewHolderForAdapterPosition(0)).updateSelection(isSelected);

                            r.setClickable(!isSelected);
                            r.setFocusable(!isSelected);
                        }
                    }
                }
            }

            @Override
            public void a(View viewHolder, com.stfalcon.chatkit.commons.e.b_2 message, boolean isSelected) {
                String body = message.getText();
                boolean isMagic = MessageUtils.isMagicCard(body);

                if (isMagic && viewHolder != null && viewHolder instanceof RecyclerView) {
                    RecyclerView r = (RecyclerView) viewHolder;
                    if (r.getAdapter() == null || ! (r.getAdapter() instanceof MainRecyclerViewAdapter)) {
                        MainRecyclerViewAdapter adapter = new MainRecyclerViewAdapter(context);
                        r.setAdapter(adapter);

                        ArrayList<String> tiles = MessageUtils.getTileUrls(body);
                        callbacks.loadTiles(adapter, message, tiles.get(0), isSelected);
                    } else {
                        MainRecyclerViewAdapter adapter = (MainRecyclerViewAdapter) r.getAdapter();
                        adapter.setTiles(null, message);
                        ArrayList<String> tiles = MessageUtils.getTileUrls(body);
                        callbacks.loadTiles(adapter, message, tiles.get(0), isSelected);
                    }
                }

            }
        });

        this.glideManager = glideManager;
        this.callbacks = callbacks;
    }

    /**
     * Maps a list position to the superclass's message index: when a card exists, positions after
     * the card row at getMagicCardPosition() + j() move back by one. For example, with the card at
     * 3 and j() at 0, position 5 becomes 4, while 2 and 3 stay as they are.
     */
    private int adjustPosition(int pos) {
        if(pos > callbacks.getMagicCardPosition() + j()){
            pos -= ((callbacks.hasMagicCard()) ? 1 : 0);
        }

        return pos;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the magic card when callbacks report one.
        return callbacks.hasMagicCard() ? (super.getItemCount() + 1) : super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The card row reports type 1321; every other position is mapped first, so the superclass
        // sees its own indices.
        if (callbacks.hasMagicCard() && position == callbacks.getMagicCardPosition() + j())
            return 1321;

        position = adjustPosition(position);

        return super.getItemViewType(position);
    }


    /**
     * Updates message view
     */

    @Override
    public void updateAdapterView() {
        // Nothing runs when callbacks is null. An exception from either notify is printed and
        // swallowed, so the tiles refresh still runs after a failed list refresh.
        dispatchEvent(() -> {
            try {
                notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (tilesAdapter != null) {
                try {
                    tilesAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getMessagePosition(String id) {
        return d(id);
    }

    /**
     * Read receipts
     */

    @Override
    public void updateReadReceipts(ArrayList<String> readIds) {
        lastReadPosition = -1;

        // Scans the row list m on the main thread and emits each index whose message id is in
        // readIds. Each found id is removed from the caller's list, and the scan stops once that
        // list is empty. For example, with 5 rows and readIds holding the ids of rows 1 and 3,
        // indices 1 and 3 are emitted, lastReadPosition ends at 3, and row 4 is refreshed on
        // completion.
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            for (int i = 0; i < m.size(); i++) {
                Object item = ((MessagesListAdapter.Row) this.m.get(i)).a;

                if (item instanceof com.stfalcon.chatkit.commons.e.b_2) {
                    // This check runs only at message rows, so an empty readIds ends the scan at
                    // the first message.
                    if (readIds.size() <= 0) {
                        break;
                    }

                    com.stfalcon.chatkit.commons.e.b_2  message = (com.stfalcon.chatkit.commons.e.b_2) item;

                    if (message != null && (message.getId()) != null) {
                        if (readIds.contains(message.getId())) {
                            Log.i("Read Receipts", "id: " + message.getId());
                            readIds.remove(message.getId());
                            lastReadPosition = i;
                            emitter.onNext(i);
                        }
                    }
                }
            }
            emitter.onComplete();
        }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Called before the scan itself runs, because subscribeOn schedules the
                        // scan on the main thread after subscription.
                        lastReadPosition = -1;
                    }

                    @Override
                    public void onNext(final Integer position) {
                        // Each emitted index is refreshed separately through dispatchEvent; a
                        // failing notify is logged, not rethrown.
                        dispatchEvent(() -> {

                            try {
                                Log.i("Read Receipt", "position updated: " + position);
                                notifyItemChanged(position);

                            } catch (Exception e) {
                                Log.i("Read Receipt", "position failed: " + position);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {}

                    @Override
                    public void onComplete() {
                        // Also refreshes the row just after the last read message, when that row
                        // exists in m.
                        if (lastReadPosition > -1 && lastReadPosition < m.size() - 1) {
                            dispatchEvent(() -> {
                                try {
                                    notifyItemChanged(lastReadPosition + 1);
                                } catch (Exception e) {}
                            });
                        }
                    }
                });
    }


    /**
     * Marks the message as having no tile URL
     */

    @Override
    public void markNoTileUrl(com.stfalcon.chatkit.commons.e.b_2  message) {

        // Only MessageModel instances can be flagged; other message types are ignored, and the
        // list is not refreshed for them.
        if (message instanceof MessageModel) {
            ((MessageModel) message).setNoTileUrl(true);
            notifyDataSetChanged();
        }

    }

    @Override
    public void onBindViewHolder(final d_2 holderView, final int pos) {
        // onBindStarted is reported before every row is bound.
        callbacks.onBindStarted();

        if (holderView instanceof MagicCardViewHolder) {
            // The card row is never passed to the superclass; binding it only runs the card
            // animation.
            animateMagicCard((MagicCardViewHolder) holderView);
        } else {
            int nPos = adjustPosition(pos);

            // Uses the unadjusted position, so binding the top row reports the list as settled.
            if (pos == 0) {
                callbacks.onListSettled();
            }

            super.onBindViewHolder(holderView, nPos);
        }

        // onMagicCardBound fires after binding any row while a card exists, not only after the
        // card row.
        if (callbacks.hasMagicCard()) {
            callbacks.onMagicCardBound();
        }

    }

    @Override
    public d_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1321) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_refreshable_magic_card, parent, false);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // The row is one tile high plus 4 dp.
            layoutParams.height = (int) MessageUtils.getTileHeight(parent.getContext())
                    + (int) MessageUtils.dpToPx(parent.getContext(), 4);
            view.setLayoutParams(layoutParams);
            return new MagicCardViewHolder(view);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void setAnimationPending(boolean pending) {
        this.animationPending = pending;
    }

    /**
     * Plays one of two animations on the card's tile list. When animationPending is set, the flag
     * is consumed and right_slide runs. Otherwise, left_slide runs only when the card position
     * differs from i() or callbacks.shouldAnimateMagicCard() is true.
     */
    private void animateMagicCard(final MagicCardViewHolder holderView) {
        if (animationPending) {
            animationPending = false;
            if (fullWidth) {
                // Full-width mode widens the row to twice the screen width and lets the tile list
                // match it; both widths are restored when the animation ends.
                holderView.itemView.getLayoutParams().width = (int)(MessageUtils.getScreenSize(holderView.itemView.getContext()).x * 2.0f);
                holderView.mTilesRecyclerView.getLayoutParams().width = -1;
                holderView.mTilesRecyclerView.requestLayout();
                holderView.itemView.requestLayout();
            }

            Animation animation = AnimationUtils.loadAnimation(holderView.itemView.getContext(), R.anim.right_slide);
            // setFillAfter keeps the final animated transform once the animation finishes.
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animatingOut = false;
                    int height = holderView.itemView.getMeasuredHeight();
                    // Unless skipRefresh was set, marks the card visible and undoes the earlier
                    // left_slide scroll by one measured row height.
                    if (!skipRefresh && callbacks != null) {
                        callbacks.setMagicCardVisible(true);
                        if (magicCardOffset > 0) {
                            callbacks.scrollListBy(-height);
                            magicCardOffset -= height;
                        }
                    }

                    skipRefresh = false;
                    // Restores the row to MATCH_PARENT (-1) and the tile list to WRAP_CONTENT
                    // (-2), which undoes any full-width widening.
                    holderView.itemView.getLayoutParams().width = -1;
                    holderView.mTilesRecyclerView.getLayoutParams().width = -2;
                    holderView.mTilesRecyclerView.requestLayout();
                    holderView.itemView.requestLayout();

                    if (callbacks != null) {
                        callbacks.onListSettled();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            holderView.mTilesRecyclerView.startAnimation(animation);
        }
        else {
            // Without a pending animation, the card slides in again only when its position changed
            // from i() or when callbacks request it.
            if (callbacks.getMagicCardPosition() != i() || callbacks.shouldAnimateMagicCard()) {
                // Resets the tiles to the first one before sliding in.
                holderView.mTilesRecyclerView.scrollToPosition(0);
                Animation animation = AnimationUtils.loadAnimation(holderView.mTilesRecyclerView.getContext(), R.anim.left_slide);
                animation.setFillAfter(true);
                holderView.mTilesRecyclerView.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        try {
                            // onMagicCardShown is skipped when i() is 0.
                            if (i() != 0) {
                                CustomMessageListAdapter.this.callbacks.onMagicCardShown();
                            }
                            if (callbacks != null) {
                                // Hands the current j() to callbacks, then scrolls the list by the
                                // row's measured height only when no offset is outstanding. Any
                                // exception here is swallowed so the animation continues.
                                callbacks.setMagicCardOffset(j());

                                if(magicCardOffset == 0){
                                    magicCardOffset += holderView.itemView.getMeasuredHeight();
                                    callbacks.scrollListBy(magicCardOffset);
                                }
                            }

                        } catch (Exception e) { }

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Passes the current card position to i(int); the check above compares
                        // getMagicCardPosition() with i() to decide whether to slide again.
                        CustomMessageListAdapter.this.i(CustomMessageListAdapter.this.callbacks.getMagicCardPosition());
                        if (callbacks != null) {
                            callbacks.onListSettled();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * Events are dropped when callbacks is null; otherwise they are handed to
     * callbacks.dispatchEvent.
     */
    private void dispatchEvent(ChatEvent event) {
        if (callbacks != null) {
            callbacks.dispatchEvent(event);
        }
    }

    /**
     * Holder for the card row: a horizontal tile list bound to the shared tilesAdapter, plus
     * loader and wand icons that show the state of an overscroll pull.
     */
    public class MagicCardViewHolder extends d_2 implements CardViewHolderCallbacks {

        RecyclerView mTilesRecyclerView;
        ImageView loader;
        ImageView wand;

        private final LinearLayoutManager layoutManager;

        public MagicCardViewHolder(View itemView) {
            super(itemView);
            // Fills mTilesRecyclerView, loader and wand through the ViewBinding class; they must
            // be set before the setup below uses them.
            butterknife.ButterKnife.bind(this, itemView);

            mTilesRecyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            mTilesRecyclerView.setLayoutManager(layoutManager);
            mTilesRecyclerView.setItemAnimator(null);

            // Replaces the outer tilesAdapter, so the newest holder's adapter is the one that
            // updateAdapterView and notifyPositionChanged refresh.
            tilesAdapter = new MainRecyclerViewAdapter(itemView.getContext(), callbacks);
            mTilesRecyclerView.setAdapter(tilesAdapter);

            // The loader icon shows the animated magic_wand GIF.
            glideManager
                    .asGif()
                    .load(Integer.valueOf(R.drawable.magic_wand))
                    .into(loader);

            mTilesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView mainRecyclerView, int newState) {
                    super.onScrollStateChanged(mainRecyclerView, newState);
                    // Reports the list as settled whenever tile scrolling comes to rest.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (callbacks != null) {
                            callbacks.onListSettled();
                        }
                    }
                }
            });

            // The pull-to-refresh listener is attached only when the tile list has
            // CoordinatorLayout params with an OverScrollBounceBehavior; otherwise overscrolling
            // does nothing here.
            if (mTilesRecyclerView.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mTilesRecyclerView.getLayoutParams();
                if (params.getBehavior() instanceof OverScrollBounceBehavior) {
                    ((OverScrollBounceBehavior) params.getBehavior()).setOverScrollListener(new OverScrollBounceBehavior.OverScrollListener() {
                        // True while the pull is past the threshold without snapping, so the wand
                        // sound plays once per pull.
                        private boolean loading;

                        @Override
                        public boolean onOverScrolled(int dY, boolean willSnap) {
                            // dY is negative while pulling, and -120 or beyond is the threshold.
                            // The method returns true only when the pull is past the threshold and
                            // willSnap is false.
                            if (dY <= -120) {
                                if (!willSnap) {
                                    loader.setVisibility(View.VISIBLE);
                                    wand.setVisibility(View.GONE);
                                    if (!loading) {
                                        MessageUtils.playWandSound(loader.getContext());
                                    }
                                    wand.setRotation(0.0f);
                                    loading = true;
                                } else {
                                    // Past the threshold but about to snap, the wand tilts to -75
                                    // degrees, and the loading flag and icon visibility are left
                                    // unchanged.
                                    wand.setRotation(-75.0f);
                                }
                                return !willSnap;
                            }
                            loading = false;
                            loader.setVisibility(View.GONE);
                            wand.setVisibility(View.VISIBLE);
                            wand.setRotation(0.0f);
                            // Beyond -50, the wand is opaque and turns with the pull: dY -80 gives
                            // 45 + (-80) = -35 degrees. From -50 toward rest it fades, so dY -25
                            // gives alpha 25 / 50 = 0.5.
                            if (dY < -50) {
                                wand.setAlpha(1.0f);
                                wand.setRotation(45.0f + dY);
                            } else {
                                wand.setAlpha(-dY / 50f);
                            }

                            // At -5 or above, both icons are hidden.
                            if (dY >= -5) {
                                loader.setVisibility(View.GONE);
                                wand.setVisibility(View.GONE);
                            }

                            return false;
                        }

                        @Override
                        public void onSnapBack(long duration) {
                            // Slides the tile list out over the given duration, then resets its
                            // translation and reports the card as hidden, dismissed and settled.
                            Animation animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.right_slide);
                            animation.setDuration(duration);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {}

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    mTilesRecyclerView.setTranslationX(0.0f);
                                    callbacks.setMagicCardVisible(false);
                                    callbacks.onMagicCardDismissed();
                                    if (callbacks != null) {
                                        callbacks.onListSettled();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            mTilesRecyclerView.startAnimation(animation);
                        }

                        @Override
                        public void onRefreshTriggered() {
                           // Hides both icons before asking callbacks to refresh the card.
                           loader.setVisibility(View.GONE);
                           wand.setVisibility(View.GONE);
                           callbacks.refreshMagicCard();
                        }

                        @Override
                        public void cancel() {
                            loader.setVisibility(View.GONE);
                            wand.setVisibility(View.GONE);
                        }

                        @Override
                        public void onReleased() {
                            if (callbacks != null) {
                                callbacks.onOverScrollReleased();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Both CardViewHolderCallbacks methods do nothing for the card row.
         */
        @Override
        public void b(Object item) {}

        @Override
        public void c(Object event) {}
    }

    @Override
    public void setScrollOffset(int y) {}

    @Override
    public void notifyMessageChanged(String body) {
        // The position is looked up with d(body) when this method is called, not when the
        // dispatched event runs.
        final int position = d(body);
        dispatchEvent(() -> {
            try {
                notifyItemChanged(position);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

    }

    @Override
    public void notifyPositionChanged(int pos) {
        // Negative positions are ignored.
        if (pos < 0) return;

        dispatchEvent(() -> {
            try {
                notifyItemChanged(pos);
                // The tile list is also refreshed when pos equals getMagicCardPosition() itself,
                // without j() added.
                if (pos == callbacks.getMagicCardPosition()) {
                    if (tilesAdapter != null) {
                        tilesAdapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Refreshes the magic card row when it is shown, otherwise the whole list
     */

    @Override
    public void showMagicCard(boolean skip, boolean full) {
        // These flags are read by animateMagicCard the next time the card row is bound.
        animationPending = true;
        skipRefresh = skip;
        fullWidth = full;
        // With no card, or with a negative card position, the whole list is refreshed; otherwise
        // only the card row at getMagicCardPosition() + j() is rebound.
        if (!callbacks.hasMagicCard() || callbacks.getMagicCardPosition() < 0) {
            updateAdapterView();
        } else {
            notifyPositionChanged(callbacks.getMagicCardPosition() + j());
        }
    }

}
