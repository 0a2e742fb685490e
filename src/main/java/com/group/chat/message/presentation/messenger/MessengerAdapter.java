/*
 * Backs the conversation list: row count and thread data come from the MessengerPresenter, and at
 * most one ad row sits at adapter position 0. The ad is picked from one contextual AdEntry and
 * four network slots (AdMob, MoPub, Facebook, Smaato); each set...Ad method fills one slot, clears
 * the other network slots and notifies an insert or a change of row 0. toDataPosition and
 * refreshAdItem convert between adapter rows and presenter indexes across that row. The inner
 * holders read the adapter's ad fields and colors while binding, so changes show once rows rebind
 * through the notify calls.
 */
package com.group.chat.message.presentation.messenger;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.group.chat.message.AndroidApplication;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.persistance.AdEntry;
import com.group.chat.message.presentation.browser.FacebookBrowserActivity;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.ViewBinder;
import com.smaato.soma.internal.nativead.BannerNativeAd;
import com.stfalcon.chatkit.utils.ShapeImageView;
import com.belmelin.bulent.smartimageview.SmartImageViewLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The overrides that are not RecyclerView.Adapter methods (updateAdapterView, getAdItemCount,
 * refreshItem, setContextualAd, refreshAdItem) come from AdUpdateListener and are the outside
 * entry points for ad and row updates.
 */
public class MessengerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdUpdateListener {

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder; only row 0 can get a type
     * other than VIEW_TYPE_THREAD. VIEW_TYPE_MOPUB has no branch of its own there and gets the
     * empty placeholder that onBindViewHolder fills.
     */
    private static final int VIEW_TYPE_THREAD = 0;
    private static final int VIEW_TYPE_ADMOB = 1;
    private static final int VIEW_TYPE_MOPUB = 2;
    private static final int VIEW_TYPE_CONTEXTUAL_AD = 3;
    private static final int VIEW_TYPE_FACEBOOK = 4;
    private static final int VIEW_TYPE_SMAATO = 5;

    private final Context context;
    /**
     * The four network slots; each network setter leaves the other three null, and clearAds nulls
     * all of them.
     */
    private UnifiedNativeAd admobAd;
    /**
     * -1 means keep each layout's own background; 0 or the theme_background color selects the
     * default styling in styleAdBackground and the default text color in the bind methods.
     */
    private int backgroundColor;
    private MessengerPresenter callbacks;
    private NativeAd mopubAd;
    /**
     * Kept from setMopubAd and passed to adapterHelper.getAdView every time the MoPub row binds.
     */
    private ViewBinder viewBinder;
    private AdapterHelper adapterHelper;
    /**
     * Text of the MoPub headline view, captured in onBindViewHolder after the ad view is built; it
     * stays null until a MoPub row has been bound, and no setter or clearAds resets it.
     */
    private String headlineText;
    private BannerNativeAd smaatoAd;
    /**
     * Accent color, passed with backgroundColor to MessageUtils.getContrastColor to tint the
     * unread indicator.
     */
    private int secondaryColor;
    private NativeBannerAd facebookAd;
    /**
     * The last entry from setContextualAd; it is shown only while contextualAdActive is true, and
     * the network setters set that flag false without clearing the entry.
     */
    private AdEntry contextualAd;
    boolean contextualAdActive;

    public MessengerAdapter(Context context, MessengerPresenter presenter, com.bumptech.glide.RequestManager glide, int backgroundColor, int secondaryColor) {
        // Every row count, thread bind, UI-thread post and link opening goes through this
        // presenter reference.
        callbacks = presenter;
        this.backgroundColor = backgroundColor;
        adapterHelper = new AdapterHelper(context, 0, 3);
        this.context = context;
        this.secondaryColor = secondaryColor;
    }

    @Override
    public int getItemCount() {
        // Whatever callbacks.getItemCount() returns is the full adapter row count; no row is added
        // here for the ad, so when an ad occupies row 0 the threads fill rows 1 to count - 1.
        return callbacks.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 can hold an ad. An active contextual ad wins, then the networks in the order
        // AdMob, MoPub, Facebook, Smaato; e.g. with contextualAdActive false and admobAd set, row
        // 0 is VIEW_TYPE_ADMOB. With nothing set, row 0 is an ordinary thread.
        if (position == 0) {
            if (contextualAdActive && contextualAd != null) {
                return VIEW_TYPE_CONTEXTUAL_AD;
            }

            if (admobAd != null) {
                return VIEW_TYPE_ADMOB;
            } else if (mopubAd != null) {
                return VIEW_TYPE_MOPUB;
            } else if (facebookAd != null) {
                return VIEW_TYPE_FACEBOOK;
            } else if (smaatoAd != null) {
                return VIEW_TYPE_SMAATO;
            }
        }
        return VIEW_TYPE_THREAD;
    }

    public void clearAds() {
        // Posted through callbacks.runOnUiThread. contextualAd is nulled but contextualAdActive is
        // left as it is; getItemViewType also needs a non-null entry, so row 0 still reverts to a
        // thread. Exceptions from notifyDataSetChanged are swallowed.
        callbacks.runOnUiThread(() -> {
            admobAd = null;
            mopubAd = null;
            contextualAd = null;
            facebookAd = null;
            smaatoAd = null;
            try {
                notifyDataSetChanged();
            } catch (Exception e) {

            }
        });
    }

    /**
     * Sends setAdHeadline the value of the first filled network slot, in the same order as
     * getItemViewType: admobAd.d() for AdMob, the captured headlineText for MoPub (null before the
     * first MoPub bind), and the ad's own title for Facebook and Smaato. A contextual ad alone
     * sends nothing.
     */
    public void reportAdHeadline() {
        if (admobAd != null) {
            callbacks.setAdHeadline(admobAd.d());
        } else if (mopubAd != null) {
            callbacks.setAdHeadline(headlineText);
        } else if (facebookAd != null) {
            callbacks.setAdHeadline(facebookAd.getAdHeadline());
        } else if (smaatoAd != null) {
            callbacks.setAdHeadline(smaatoAd.getDefaultTitle());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = ((ViewHolder) holder);

            // The presenter fills the row through ViewHolder's ThreadItemView setters, using the
            // presenter index from toDataPosition rather than the adapter row.
            callbacks.bindThreadItem(viewHolder, toDataPosition(position));
            // Both listeners read getAdapterPosition at event time instead of capturing position,
            // since rows can move after binding when an ad is inserted or removed; an event with
            // NO_POSITION during a layout change is ignored.
            viewHolder.itemView.setOnClickListener(view -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return;
                if (!callbacks.hasSelection()) {
                    callbacks.openThread(toDataPosition(adapterPosition));
                } else {
                    // While any thread is selected, a tap is turned into a long press so it
                    // toggles selection instead of opening the thread.
                    viewHolder.itemView.performLongClick();
                }
            });

            // Returning true consumes the long press, so the click listener does not also fire
            // when the finger lifts.
            viewHolder.itemView.setOnLongClickListener(v -> {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) return true;
                callbacks.toggleSelection(toDataPosition(adapterPosition));
                return true;
            });


            // With -1 the background is not touched, so a recycled row keeps whatever color it was
            // given before.
            if (backgroundColor != -1) {
                viewHolder.itemView.setBackgroundColor(backgroundColor);
            }

            // The thread row reuses the ad styling: its divider and time text get the same
            // background-dependent colors as an ad's divider and label, with no privacy icon.
            styleAdBackground(viewHolder.mDividerView, viewHolder.mTimeTextView, null);
        } else if (holder instanceof AdmobViewHolder) {
            if (admobAd != null) {
                // Stores admobAd.d() in the static AndroidApplication.lastAdHeadline on each bind;
                // getAdTitle returns it.
                AndroidApplication.lastAdHeadline = admobAd.d();
            }
            ((AdmobViewHolder) holder).bindAdmobAd();


        } else if (holder instanceof ContextualAdViewHolder) {
            ((ContextualAdViewHolder) holder).bindContextualAd();

        } else if (holder instanceof FacebookAdViewHolder) {

            ((FacebookAdViewHolder) holder).bindFacebookAd();

        } else if (holder instanceof SmaatoAdViewHolder) {

            ((SmaatoAdViewHolder) holder).bindSmaatoAd();

        } else {

            // Reached for the PlaceholderViewHolder made for VIEW_TYPE_MOPUB. The layout is
            // emptied first so a rebind replaces the previous ad view instead of stacking a second
            // one; with mopubAd null the placeholder stays empty.
            if (mopubAd != null) {
                View itemView = holder.itemView;
                if (itemView instanceof RelativeLayout) {
                    RelativeLayout layout = (RelativeLayout) itemView;
                    layout.removeAllViews();

                    // AdapterHelper builds the MoPub view from viewBinder and fills it from
                    // mopubAd; all the views looked up below come from that layout.
                    View moPubView = adapterHelper.getAdView(null, layout, mopubAd, viewBinder);
                    if (backgroundColor != -1) {
                        moPubView.setBackgroundColor(backgroundColor);
                    }
                    layout.addView(moPubView);

                    // adContent is null when the MoPub layout has no R.id.adView; the touch
                    // listener checks it before changing the pressed state.
                    RelativeLayout adContent = (RelativeLayout) moPubView.findViewById(R.id.adView);

                    // Moves the ripple to the touch point and mirrors the pressed state on the ad container
                    View.OnTouchListener touchListener = (v, event) -> {
                        // On API 23 and up the ripple hotspot follows the finger; the cast throws
                        // when the foreground is not a RippleDrawable or adContent is null, and
                        // the catch just skips the hotspot move.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            try {
                                RippleDrawable d = (RippleDrawable) adContent.getForeground();
                                d.setHotspot(event.getX(), event.getY());
                            } catch (Exception e) {
                            }
                        }
                        if (adContent != null) {
                            // Only ACTION_DOWN sets pressed; every other action, including moves,
                            // clears it.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                adContent.setPressed(true);
                            } else {
                                adContent.setPressed(false);
                            }
                        }
                        // Returning false lets the touched view go on handling the event, so its
                        // own click still happens.
                        return false;
                    };

                    TextView titleTextView = moPubView.findViewById(R.id.ad_headline);
                    TextView messageTextView = moPubView.findViewById(R.id.ad_body);
                    RelativeLayout adText1 = moPubView.findViewById(R.id.ad_text);
                    ShapeImageView appIcon = moPubView.findViewById(R.id.ad_app_icon);
                    ImageView adPrivacyInfo = moPubView.findViewById(R.id.ad_privacy_info);
                    // Ad headline and body follow the same size setting as thread rows.
                    setTitleTextSize(titleTextView);
                    setMessageTextSize(messageTextView);

                    // Touches on the headline, body and icon all drive the pressed and ripple
                    // state of the whole ad container.
                    titleTextView.setOnTouchListener(touchListener);
                    messageTextView.setOnTouchListener(touchListener);
                    appIcon.setOnTouchListener(touchListener);


                    // A tap on the R.id.ad_text container is forwarded as a click on the privacy
                    // icon.
                    if (adText1 != null && adPrivacyInfo != null) {
                        adText1.setOnClickListener(v -> {
                            adPrivacyInfo.performClick();
                        });
                    }

                    if (titleTextView != null) {
                        // Read after getAdView has filled the headline view; this is what
                        // reportAdHeadline and getHeadlineText later return for MoPub.
                        headlineText = titleTextView.getText().toString();
                    }


                    try {
                        // If the layout lacks R.id.divider or R.id.ad_text_view, styleAdBackground
                        // throws on the null view and the catch leaves the layout's own colors.
                        View dividerView = moPubView.findViewById(R.id.divider);
                        TextView adText = moPubView.findViewById(R.id.ad_text_view);
                        styleAdBackground(dividerView, adText, adPrivacyInfo);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type maps to one layout; the contextual and Smaato holders share
        // view_ad_common.
        if (viewType == VIEW_TYPE_THREAD) {
            View view = LayoutInflater.from(context).inflate(R.layout.thread_view, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_ADMOB) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_admob, parent, false);
            return new AdmobViewHolder(view);
        } else if (viewType == VIEW_TYPE_SMAATO) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_ad_common, parent, false);
            return new SmaatoAdViewHolder(view);
        } else if (viewType == VIEW_TYPE_CONTEXTUAL_AD) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_ad_common, parent, false);
            return new ContextualAdViewHolder(view);
        } else if (viewType == VIEW_TYPE_FACEBOOK) {
            View view = LayoutInflater.from(context).inflate(R.layout.view_facebook_ad, parent, false);
            return new FacebookAdViewHolder(view);
        } else {
            // VIEW_TYPE_MOPUB and any unknown type get an empty RelativeLayout, full width and
            // wrapping its height, which sizes to the MoPub view added at bind time.
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            return new PlaceholderViewHolder(relativeLayout);
        }
    }

    @Override
    public void updateAdapterView() {
        // Full refresh posted through callbacks.runOnUiThread; exceptions from
        // notifyDataSetChanged are swallowed.
        callbacks.runOnUiThread(() -> {
            try {
                notifyDataSetChanged();
            } catch (Exception e) {

            }
        });
    }

    // When an ad occupies the first row, thread positions are shifted by one
    private int toDataPosition(int position) {
        // The ad test is the same as in getAdItemCount and matches the ad cases of
        // getItemViewType; if they disagree, thread indexes drift by one. Example: with an AdMob
        // ad, row 3 maps to thread 2; with no ad, row 3 stays 3. Row 0 with an ad maps to 0, but
        // that row binds the ad, not a thread.
        if (admobAd != null || mopubAd != null || facebookAd != null || smaatoAd != null || contextualAdActive && contextualAd != null) {
            return position > 0 ? position - 1 : position;
        } else {
            return position;
        }
    }

    public String getHeadlineText() {
        // Null until a MoPub row has been bound once.
        return headlineText;
    }

    /**
     * Rebinds every row, because both colors are only read while binding.
     */
    public void setColors(int backgroundColor, int secondaryColor) {
        this.backgroundColor = backgroundColor;
        this.secondaryColor = secondaryColor;
        notifyDataSetChanged();
    }

    @Override
    public int getAdItemCount() {
        // 1 exactly when row 0 holds an ad by getItemViewType's rules, else 0; refreshAdItem adds
        // it to turn a presenter index into an adapter row.
        return (admobAd != null || mopubAd != null || facebookAd != null || smaatoAd != null || contextualAdActive && contextualAd != null) ? 1 : 0;
    }

    @Override
    public void refreshItem(int position) {

        try {
            int scrollPosition = callbacks.getScrollPosition();
            if (scrollPosition == 0) {
                notifyDataSetChanged();
            } else if (position >= 0) {
                if (position < scrollPosition) {
                    notifyItemChanged(position);
                } else {
                    notifyItemInserted(position);
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public String getAdTitle() {
        // Reads the static value last written when an AdMob row bound, so clearAds does not reset
        // it.
        return AndroidApplication.lastAdHeadline;
    }

    /**
     * The value of callbacks.getFontColor() picks one of four title dimens, 0 for the _small one
     * up to 3 for the _large one; -1, also used when callbacks is null, returns early, and any
     * other value leaves the size unchanged. COMPLEX_UNIT_PX is used because getDimensionPixelSize
     * already gives pixels.
     */
    private void setTitleTextSize(TextView textView) {
        int fontSize = callbacks != null ? callbacks.getFontColor() : -1;
        if (fontSize == -1) {
            return;
        }

        Resources r = textView.getContext().getResources();
        switch (fontSize) {
            case 0:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_title_text_size_small));
                break;
            case 1:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_title_text_size));
                break;
            case 2:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_title_text_size_medium));
                break;
            case 3:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_title_text_size_large));
                break;
        }
    }

    /**
     * isFirstAd must be read before the fields change: if row 0 was a thread, the ad is announced
     * as an insertion at 0 and onAdInserted is called, otherwise row 0 is redrawn as a change.
     * Unlike the network setters this notifies directly, not through runOnUiThread, and it leaves
     * the network slots set; the active flag makes the contextual ad win in getItemViewType
     * anyway. entry must not be null, since its mSource is tracked at the end.
     */
    @Override
    public void setContextualAd(AdEntry entry) {
        boolean isFirstAd = getItemViewType(0) == VIEW_TYPE_THREAD;
        this.contextualAdActive = true;
        this.contextualAd = entry;

        if (isFirstAd) {
            notifyItemInserted(0);
            // Rebinds rows 1 to count - 1 so thread rows pick up their indexes from
            // toDataPosition; e.g. with 10 rows this covers rows 1 through 9.
            notifyItemRangeChanged(1, getItemCount() - 1);
            callbacks.onAdInserted();
        } else {
            notifyItemChanged(0);
            notifyItemRangeChanged(1, getItemCount() - 1);
        }

        MessageUtils.trackAdShown(context, entry.mSource);
    }

    public boolean isDifferentAd(AdEntry entry) {
        // The entry counts as different unless the current entry, its mId and the given entry all
        // exist and the ids are equal; a null entry, no current ad or a current ad with null mId
        // all give true, while ids "7" and "7" give false.
        return (contextualAd != null && contextualAd.mId != null && entry != null) ? !contextualAd.mId.equals(entry.mId) : true;
    }

    /**
     * isFirstAd is taken before the slots change; the AdMob slot then replaces the others and the
     * contextual ad is deactivated. With no callbacks the fields are still set, but nothing is
     * notified or tracked.
     */
    public void setAdmobAd(UnifiedNativeAd ad) {
        final boolean isFirstAd = getItemViewType(0) == VIEW_TYPE_THREAD;

        this.admobAd = ad;
        this.mopubAd = null;
        this.facebookAd = null;
        this.smaatoAd = null;
        this.contextualAdActive = false;

        if (callbacks == null) {
            return;
        }

        callbacks.runOnUiThread(() -> {
            try {
                // A new ad row is an insertion at 0 followed by onAdInserted; replacing an
                // existing ad only changes row 0. Either way rows 1 onward are rebound because
                // their presenter indexes depend on whether an ad is shown.
                if (isFirstAd) {
                    notifyItemInserted(0);
                    notifyItemRangeChanged(1, getItemCount() - 1);
                    callbacks.onAdInserted();
                } else {
                    notifyItemChanged(0);
                    notifyItemRangeChanged(1, getItemCount() - 1);
                }

                // Tracked under the network's fixed name; a failure here or in the notify calls is
                // swallowed.
                MessageUtils.trackAdShown(context, "admob");
            } catch (Exception e) {
            }
        });
    }

    @Override
    public void refreshAdItem(int position) {
        // Turns a presenter index into the adapter row by adding the ad row count; e.g. index 4
        // with an ad shown becomes row 5. The count is read now, but the bounds check against
        // getItemCount runs later on the UI thread, and rows outside 0 to count - 1 are skipped.
        final int adPosition = position + getAdItemCount();
        callbacks.runOnUiThread(() -> {
            if (adPosition >= 0 && adPosition < getItemCount()) {
                try {
                    notifyItemChanged(adPosition);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * viewBinder is stored with the ad because the MoPub row is built from it at bind time in
     * onBindViewHolder, not by a holder of its own.
     */
    public void setMopubAd(NativeAd ad, ViewBinder viewBinder) {
        final boolean isFirstAd = getItemViewType(0) == VIEW_TYPE_THREAD;

        this.admobAd = null;
        this.mopubAd = ad;
        this.viewBinder = viewBinder;
        this.facebookAd = null;
        this.smaatoAd = null;
        this.contextualAdActive = false;

        if (callbacks == null) {
            return;
        }

        callbacks.runOnUiThread(() -> {
            try {
                if (isFirstAd) {
                    notifyItemInserted(0);
                    notifyItemRangeChanged(1, getItemCount() - 1);
                    callbacks.onAdInserted();
                } else {
                    notifyItemChanged(0);
                    notifyItemRangeChanged(1, getItemCount() - 1);
                }

                MessageUtils.trackAdShown(context, "mopub");
            } catch (Exception e) {
            }
        });
    }

    /**
     * Same flow as setAdmobAd for the Facebook slot; view registration with the ad happens later
     * in bindFacebookAd.
     */
    public void setFacebookAd(NativeBannerAd ad) {
        final boolean isFirstAd = getItemViewType(0) == VIEW_TYPE_THREAD;

        this.facebookAd = ad;
        this.mopubAd = null;
        this.admobAd = null;
        this.smaatoAd = null;
        this.contextualAdActive = false;

        if (callbacks == null) {
            return;
        }

        callbacks.runOnUiThread(() -> {
            try {
                if (isFirstAd) {
                    notifyItemInserted(0);
                    notifyItemRangeChanged(1, getItemCount() - 1);
                    callbacks.onAdInserted();
                } else {
                    notifyItemChanged(0);
                    notifyItemRangeChanged(1, getItemCount() - 1);
                }
                MessageUtils.trackAdShown(context, "facebook");
            } catch (Exception e) {
            }
        });
    }

    /**
     * Same flow for the Smaato slot; after notifying it also asks callbacks to hide the fast
     * contacts, which the Smaato click handler shows again.
     */
    public void setSmaatoAd(BannerNativeAd ad) {
        final boolean isFirstAd = getItemViewType(0) == VIEW_TYPE_THREAD;

        this.smaatoAd = ad;
        this.mopubAd = null;
        this.admobAd = null;
        this.facebookAd = null;
        this.contextualAdActive = false;

        if (callbacks == null) {
            return;
        }

        callbacks.runOnUiThread(() -> {
            try {
                if (isFirstAd) {
                    notifyItemInserted(0);
                    notifyItemRangeChanged(1, getItemCount() - 1);
                    callbacks.onAdInserted();
                } else {
                    notifyItemChanged(0);
                    notifyItemRangeChanged(1, getItemCount() - 1);
                }

                MessageUtils.trackAdShown(context, "smaato");
                if (callbacks != null) {
                    callbacks.hideFastContacts();
                }
            } catch (Exception e) {
            }
        });
    }

    /**
     * Unlike setTitleTextSize there is no early return, but -1 (also the value when callbacks is
     * null) matches no case, so the size stays as it is.
     */
    private void setMessageTextSize(TextView messageTextView) {
        int fontSize = callbacks != null ? callbacks.getFontColor() : -1;
        Resources r = messageTextView.getContext().getResources();
        switch (fontSize) {
            case 0:
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_message_text_size_small));
                break;
            case 1:
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_message_text_size));
                break;
            case 2:
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_message_text_size_medium));
                break;
            case 3:
                messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_message_text_size_large));
                break;
        }
    }

    /**
     * Colors an ad's divider, label text and optional privacy icon for backgroundColor in three
     * tiers: the default background (0 or theme_background), a light color per
     * MessageUtils.isLightColor, or any other color. divider and adText must be non-null because
     * every branch uses them; adPrivacyIcon may be null.
     */
    private void styleAdBackground(View divider, TextView adText, ImageView adPrivacyIcon) {
        if (backgroundColor == 0 || backgroundColor == ContextCompat.getColor(divider.getContext(), R.color.theme_background)) {
            divider.setBackgroundResource(R.color.far_white);
            adText.setTextColor(ContextCompat.getColor(divider.getContext(), R.color.dark_text_color));

            if (adPrivacyIcon != null) {
                try {
                    ImageViewCompat.setImageTintList(adPrivacyIcon, ColorStateList.valueOf(ContextCompat.getColor(adPrivacyIcon.getContext(), R.color.dark_text_color)));
                } catch (Exception e) {

                }
            }
        } else if (MessageUtils.isLightColor(backgroundColor)) {
            divider.setBackgroundColor(ContextCompat.getColor(divider.getContext(), R.color.border_color_dark));
            adText.setTextColor(ContextCompat.getColor(adText.getContext(), R.color.border_color_dark));

            if (adPrivacyIcon != null) {
                try {
                    ImageViewCompat.setImageTintList(adPrivacyIcon, ColorStateList.valueOf(ContextCompat.getColor(adPrivacyIcon.getContext(), R.color.border_color_dark)));
                } catch (Exception e) {

                }
            }
        } else {
            // For the remaining colors, saturation times value decides: at or below 0.81 the
            // border_color_light color is used, above it plain light gray. E.g. s 0.8 and v 0.9
            // give 0.72 and take border_color_light, while s 1.0 and v 0.95 give 0.95 and take
            // LTGRAY.
            float[] hsv = new float[3];

            Color.colorToHSV(backgroundColor, hsv);
            float s = hsv[1];
            float v = hsv[2];

            if (s * v <= 0.81) {
                divider.setBackgroundColor(ContextCompat.getColor(divider.getContext(), R.color.border_color_light));
                adText.setTextColor(ContextCompat.getColor(adText.getContext(), R.color.border_color_light));

                if (adPrivacyIcon != null) {
                    try {
                        ImageViewCompat.setImageTintList(adPrivacyIcon, ColorStateList.valueOf(ContextCompat.getColor(adPrivacyIcon.getContext(), R.color.border_color_light)));
                    } catch (Exception e) {

                    }
                }
            } else {
                divider.setBackgroundColor(Color.LTGRAY);
                adText.setTextColor(Color.LTGRAY);

                if (adPrivacyIcon != null) {
                    try {
                        ImageViewCompat.setImageTintList(adPrivacyIcon, ColorStateList.valueOf(Color.LTGRAY));
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Row for a Smaato ad on the view_ad_common layout; its fields are set through
     * ButterKnife.bind, and bindSmaatoAd reads the adapter's smaatoAd each time it binds.
     */
    class SmaatoAdViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout adView;

        ShapeImageView appIcon;

        TextView adHeadline;

        TextView adBody;

        RelativeLayout adText;

        ImageView adPrivacyInfo;

        public SmaatoAdViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * When smaatoAd is null only the background is applied, so a recycled holder keeps
         * whatever it showed before.
         */
        public void bindSmaatoAd() {
            if (backgroundColor != -1) {
                itemView.setBackgroundColor(backgroundColor);
            }

            if (smaatoAd != null) {
                adBody.setText(smaatoAd.getDescriptionText());
                adHeadline.setText(smaatoAd.getDefaultTitle());

                try {
                    // On the default background the body uses message_dark_text_color as is; any
                    // other background gets MessageUtils.getContrastColor of that color against
                    // the background. Only the body is recolored here.
                    int textColor = (backgroundColor == 0 || backgroundColor == ContextCompat.getColor(itemView.getContext(), R.color.theme_background)) ?
                            ContextCompat.getColor(itemView.getContext(), R.color.message_dark_text_color) :
                            MessageUtils.getContrastColor(ContextCompat.getColor(itemView.getContext(), R.color.message_dark_text_color), backgroundColor);
                    adBody.setTextColor(textColor);
                } catch (Exception e) {
                }

                setTitleTextSize(adHeadline);
                setMessageTextSize(adBody);

                adPrivacyInfo.setImageResource(R.drawable.info_icon);
                ImageViewCompat.setImageTintList(adPrivacyInfo, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ad_info_color)));

                // The privacy icon and the R.id.ad_text area both open the info_url string through
                // callbacks.openUrl.
                adPrivacyInfo.setOnClickListener(view -> callbacks.openUrl(context.getString(R.string.info_url)));
                adText.setOnClickListener(view -> callbacks.openUrl(context.getString(R.string.info_url)));

                // Falls back to the main image URL when the icon URL is null or empty; with
                // neither, no load starts and the view keeps its previous image.
                String iconUrl = smaatoAd.getDefaultIconImageUrl();
                if (iconUrl == null || iconUrl.isEmpty()) {
                    iconUrl = smaatoAd.getDefaultMainImageUrl();
                }

                if (iconUrl != null && !iconUrl.isEmpty()) {
                    // While loading, the circle behind the icon shows the thread color (the 0 set
                    // first only stays when callbacks is null); it is cleared once the image is
                    // ready.
                    appIcon.setCircleBackgroundColor(0);
                    if (callbacks != null) {
                        appIcon.setCircleBackgroundColor(ContextCompat.getColor(context, callbacks.getThreadColor()));
                    }
                    ChatGlide.with(context).load(iconUrl)
                            .apply(RequestOptions.circleCropTransform())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide show the error drawable as usual;
                                    // the thread-colored circle stays behind it.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    appIcon.setCircleBackgroundColor(0);
                                    return false;
                                }
                            })
                            .placeholder(R.drawable.cute_robot_square)
                            .error(R.drawable.cute_robot_square)
                            .into(appIcon);
                }

                // Returns false so the touch still reaches the click listener; onAdTouched fires
                // for every touch event of a gesture, not only the first.
                itemView.setOnTouchListener((v, event) -> {
                    if (callbacks != null) {
                        callbacks.onAdTouched();
                    }
                    return false;
                });

                // A click does nothing when the click-to-action URL is null or empty; otherwise it
                // is tracked, fast contacts are shown again and the link opens with the ad's
                // title. Any exception is swallowed.
                itemView.setOnClickListener(v -> {
                    try {
                        if (smaatoAd != null) {
                            String url = smaatoAd.getClickToActionUrl();
                            if (url == null || url.isEmpty()) return;

                            MessageUtils.trackAdClicked(context, "smaato");

                            if (callbacks != null) {
                                callbacks.showFastContacts();
                            }

                            callbacks.openLink(smaatoAd.getDefaultTitle(), smaatoAd.getClickToActionUrl(), false);
                        }
                    } catch (Exception e) {

                    }
                });

                // ad_text_view is the TextView inside the R.id.ad_text container; if the layout
                // lacks it or the divider, styling is skipped.
                try {
                    View dividerView = itemView.findViewById(R.id.divider);
                    TextView adText = itemView.findViewById(R.id.ad_text_view);
                    styleAdBackground(dividerView, adText, adPrivacyInfo);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Holds the empty RelativeLayout made for MoPub rows; onBindViewHolder fills it in its final
     * branch because it matches none of the other holder types.
     */
    class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Row for a Facebook native banner ad on view_facebook_ad; its fields are set through
     * ButterKnife.bind.
     */
    class FacebookAdViewHolder extends RecyclerView.ViewHolder {

        FrameLayout adView;

        ImageView appIcon;

        TextView adHeadline;

        TextView adBody;

        ImageView adPrivacyInfo;

        RelativeLayout adText;

        MediaView mediaView;

        public FacebookAdViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Each bind unregisters the ad from any earlier view before registering it again on this
         * holder's view, since the same NativeBannerAd is bound onto whichever recycled view holds
         * row 0.
         */
        public void bindFacebookAd() {
            if (backgroundColor != -1) {
                itemView.setBackgroundColor(backgroundColor);
            }

            if (facebookAd != null) {
                facebookAd.unregisterView();
                // Stores the ad headline in the static FacebookBrowserActivity.launchUrl on every
                // bind.
                FacebookBrowserActivity.launchUrl = facebookAd.getAdHeadline();
                adBody.setText(facebookAd.getAdBodyText());
                adHeadline.setText(facebookAd.getAdHeadline());

                setTitleTextSize(adHeadline);
                setMessageTextSize(adBody);

                adPrivacyInfo.setImageResource(R.drawable.info_icon);
                // Both info targets open the fb_info_url string instead of the info_url the other
                // ad rows use.
                adPrivacyInfo.setOnClickListener(view -> callbacks.openUrl(context.getString(R.string.fb_info_url)));
                adText.setOnClickListener(view -> callbacks.openUrl(context.getString(R.string.fb_info_url)));

                List<View> clickableViews = new ArrayList<View>();
                clickableViews.add(adView);

                // Only adView is passed as clickable, with appIcon given as the icon view.
                facebookAd.registerViewForInteraction(itemView, appIcon, clickableViews);

                try {
                    View dividerView = itemView.findViewById(R.id.divider);
                    TextView adText = itemView.findViewById(R.id.ad_text_view);
                    ImageView adPrivacyIcon = itemView.findViewById(R.id.ad_privacy_info);

                    styleAdBackground(dividerView, adText, adPrivacyIcon);

                    // Same default-or-contrast rule for the body color as the other ad rows; it
                    // runs after styleAdBackground inside the same try, so a missing styling view
                    // also skips it.
                    int textColor = (backgroundColor == 0 || backgroundColor == ContextCompat.getColor(itemView.getContext(), R.color.theme_background)) ?
                            ContextCompat.getColor(itemView.getContext(), R.color.message_dark_text_color) :
                            MessageUtils.getContrastColor(ContextCompat.getColor(itemView.getContext(), R.color.message_dark_text_color), backgroundColor);
                    adBody.setTextColor(textColor);

                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Row for an AdEntry ad on view_ad_common; its fields are set through ButterKnife.bind.
     */
    class ContextualAdViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout adView;

        ImageView appIcon;

        TextView adHeadline;

        TextView adBody;

        RelativeLayout adText;

        ImageView adPrivacyInfo;

        public ContextualAdViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Builds the title, description and icon from contextualAd according to its mSource;
         * mSource must not be null, because a switch on a null String throws NullPointerException.
         */
        public void bindContextualAd() {
            if (backgroundColor != -1) {
                itemView.setBackgroundColor(backgroundColor);
            }


            if (contextualAd != null) {
                // mTitle and mDescription are the defaults; a matching case overwrites one or both
                // and picks the icon, and a source that matches no case keeps both with the
                // default icon resource.
                String title = contextualAd.mTitle;
                String description = contextualAd.mDescription;
                int imageResource = R.drawable.sephora_icon;
                switch (contextualAd.mSource) {
                    case "hotel":
                        // The hotel case puts a fixed provider name into the description and
                        // mExtra into the title.
                        description = String.format(context.getString(R.string.hotel_ad_description), "Booking");
                        title = String.format(context.getString(R.string.hotel_ad_title), contextualAd.mExtra);
                        imageResource = R.drawable.booking_icon;
                        break;
                    case "flightTickets":
                        description = String.format(context.getString(R.string.flight_ad_description), "Google");
                        // With a price, the title includes it with a leading "from " removed, e.g.
                        // "from $120" becomes "$120"; without one, the title holds mExtra only.
                        title = contextualAd.mPrice != null
                                ? String.format(context.getString(R.string.flight_ad_title_with_price), contextualAd.mExtra, contextualAd.mPrice.replace("from ", ""))
                                : String.format(context.getString(R.string.flight_ad_title_with_no_price), contextualAd.mExtra);
                        imageResource = R.drawable.flight_icon;
                        break;
                    case "sephora":
                        title = String.format(context.getString(R.string.sephora_ad_title), contextualAd.mTitle);

                        if (contextualAd.mPriceRange != null) {
                            // The words from and to in mPriceRange are replaced case-insensitively
                            // with localized strings, e.g. "From $10 to $20" becomes "[from_text]
                            // $10 [to_text] $20".
                            String priceRange = contextualAd.mPriceRange
                                    .replaceAll("(?i)from", context.getString(R.string.from_text))
                                    .replaceAll("(?i)to", context.getString(R.string.to_text));

                            description = String.format(context.getString(R.string.sephora_ad_description_with_range), priceRange, "Sephora");
                        } else {
                            description = String.format(context.getString(R.string.sephora_ad_description_with_price), contextualAd.mPrice, "Sephora");
                        }

                        imageResource = R.drawable.sephora_icon;
                        break;
                    case "amazon":
                        description = context.getString(R.string.amazon_ad_description);
                        // Picks one of four titles by which of mExtra and mPrice are set: both
                        // fill the format, a price alone leaves the first slot empty, and without
                        // a price the "for " wording of the formatted title is rewritten.
                        title = contextualAd.mExtra != null && contextualAd.mPrice != null ?
                                (String.format(context.getString(R.string.amazon_ad_title), contextualAd.mExtra, contextualAd.mPrice))
                                : contextualAd.mPrice != null ?
                                (String.format(context.getString(R.string.amazon_ad_title), "", contextualAd.mPrice))
                                : contextualAd.mExtra != null ?
                                String.format(context.getString(R.string.amazon_ad_title), contextualAd.mExtra, "").replace("for ", "on Amazon") :
                                String.format(context.getString(R.string.amazon_ad_title), "", "").replace(" for ", "on Amazon");

                        imageResource = R.drawable.amazon_icon;
                        break;
                    case "fandango":
                        imageResource = R.drawable.fandango;
                        break;
                    default:
                        imageResource = R.drawable.amazon;
                        break;
                }

                // The icon is always a local drawable chosen by source; no image is loaded from
                // the entry.
                appIcon.setImageResource(imageResource);
                adPrivacyInfo.setImageResource(R.drawable.info_icon);
                ImageViewCompat.setImageTintList(adPrivacyInfo, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ad_info_color)));
                adHeadline.setText(title);
                adBody.setText(description);


                try {
                    int textColor = (backgroundColor == 0 || backgroundColor == ContextCompat.getColor(itemView.getContext(), R.color.theme_background)) ?
                            ContextCompat.getColor(itemView.getContext(), R.color.message_dark_text_color) :
                            MessageUtils.getContrastColor(ContextCompat.getColor(itemView.getContext(), R.color.message_dark_text_color), backgroundColor);
                    adBody.setTextColor(textColor);
                } catch (Exception e) {
                }


                setTitleTextSize(adHeadline);
                setMessageTextSize(adBody);

                // Effectively final copy so the click lambda can use the title chosen above.
                String finalTitle = title;
                // Every click is tracked; mClicked flips and updateAd runs only on the first click
                // of an entry, then the link opens with the shown title. The lambda reads the
                // adapter's contextualAd at click time, so it acts on whichever entry is current
                // then.
                adView.setOnClickListener(view -> {
                    MessageUtils.trackAdClicked(context, contextualAd.mSource);
                    if (!contextualAd.mClicked) {
                        contextualAd.mClicked = true;
                        callbacks.updateAd(contextualAd);
                    }

                    callbacks.openLink(finalTitle, contextualAd.mLink, true);

                });

                // Both info targets open the info_url string.
                adPrivacyInfo.setOnClickListener(view -> callbacks.openUrl(context.getString(R.string.info_url)));
                adText.setOnClickListener(view -> callbacks.openUrl(context.getString(R.string.info_url)));

                try {
                    View dividerView = itemView.findViewById(R.id.divider);
                    TextView adText = itemView.findViewById(R.id.ad_text_view);
                    ImageView adPrivacyIcon = itemView.findViewById(R.id.ad_privacy_info);

                    styleAdBackground(dividerView, adText, adPrivacyIcon);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Row for an AdMob native ad; the whole layout is a UnifiedNativeAdView bound through
     * ButterKnife.
     */
    class AdmobViewHolder extends RecyclerView.ViewHolder {

        UnifiedNativeAdView adView;

        public AdmobViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * admobAd is dereferenced without a check, so this must only run while admobAd is
         * non-null, which holds when row 0 got VIEW_TYPE_ADMOB. The icon, headline and body are
         * looked up inside the ad view rather than bound as fields.
         */
        public void bindAdmobAd() {
            if (backgroundColor != -1) {
                itemView.setBackgroundColor(backgroundColor);
            }

            ShapeImageView appIcon = adView.findViewById(R.id.ad_app_icon);
            TextView title = adView.findViewById(R.id.ad_headline);
            TextView description = adView.findViewById(R.id.ad_body);

            try {
                int textColor = (backgroundColor == 0 || backgroundColor == ContextCompat.getColor(itemView.getContext(), R.color.theme_background)) ?
                        ContextCompat.getColor(itemView.getContext(), R.color.message_dark_text_color) :
                        MessageUtils.getContrastColor(ContextCompat.getColor(itemView.getContext(), R.color.message_dark_text_color), backgroundColor);
                description.setTextColor(textColor);
            } catch (Exception e) {
            }

            // The three views are registered as the ad view's icon, headline and body assets
            // before the ad is attached below.
            adView.setIconView(appIcon);
            adView.setHeadlineView(title);
            adView.setBodyView(description);
            setTitleTextSize(title);
            setMessageTextSize(description);

            // Any exception while setting the icon from admobAd.e().a() falls back to the
            // cute_robot_square drawable on a thread-colored circle; on success the circle is
            // cleared to 0.
            try {
                appIcon.setImageDrawable(admobAd.e().a());
                appIcon.setCircleBackgroundColor(0);
            } catch (Exception e) {
                e.printStackTrace();
                appIcon.setCircleBackgroundColor(ContextCompat.getColor(context, callbacks.getThreadColor()));
                appIcon.setImageResource(R.drawable.cute_robot_square);
            }

            String headline = admobAd.d();
            String body = admobAd.b();

            Log.d("AdMob", "Headline: " + headline);
            Log.d("AdMob", "Body: " + body);

            title.setText(headline);
            description.setText(body);

            // Called after the asset views are assigned and filled, so the ad view has its icon,
            // headline and body when the ad is attached.
            adView.setNativeAd(admobAd);

            // Same pressed and ripple mirroring as the MoPub row, here for the whole
            // UnifiedNativeAdView and gated on API 21; it returns false so touches continue
            // normally.
            View.OnTouchListener touchListener = (View v, MotionEvent event) -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        RippleDrawable d = (RippleDrawable) adView.getForeground();
                        d.setHotspot(event.getX(), event.getY());
                    } catch (Exception e) {
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    adView.setPressed(true);
                } else {
                    adView.setPressed(false);
                }
                return false;
            };

            title.setOnTouchListener(touchListener);
            description.setOnTouchListener(touchListener);
            appIcon.setOnTouchListener(touchListener);

            // A tap anywhere else on the row is passed on as a click on the headline view, which
            // is registered as an asset of the ad view.
            itemView.setOnClickListener(view -> {
                title.performClick();
            });

            try {
                View dividerView = adView.findViewById(R.id.divider);
                // This row styles R.id.ad_text inside the ad view, where the others use
                // ad_text_view, and passes no privacy icon.
                TextView adText = adView.findViewById(R.id.ad_text);
                styleAdBackground(dividerView, adText, null);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Thread row, driven by the presenter through the ThreadItemView setters below. Rows are
     * recycled, so each setter sets the visibility and style of the views it touches instead of
     * relying on layout defaults.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements ThreadItemView {
        TextView mTitleTextView;

        TextView mTimeTextView;

        TextView mMessageTextView;

        SmartImageViewLayout mAvatarImageView;

        RelativeLayout mNotifierLayout;

        TextView mUnreadBubble;

        ImageView mMessageFailed;

        ImageView mPinImage;

        ImageView mStatusImage;

        ImageView mUnreadIndicator;

        View mDividerView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void setTime(String text, int fontSize) {
            mTimeTextView.setText(text);
            Resources r = mTimeTextView.getContext().getResources();
            switch (fontSize) {
                case 0:
                    mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_time_text_size_small));
                    break;
                case 1:
                    mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_time_text_size));
                    break;
                case 2:
                    mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_time_text_size_medium));
                    break;
                case 3:
                    mTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_time_text_size_large));
                    break;
            }
        }

        @Override
        public void setUnreadCount(String preview, int fontSize) {
            mNotifierLayout.setVisibility(View.GONE);
            mUnreadBubble.setVisibility(View.GONE);
            mMessageFailed.setVisibility(View.GONE);
            mStatusImage.setVisibility(View.GONE);

            mUnreadIndicator.setVisibility(View.VISIBLE);
            mUnreadIndicator.setImageResource(R.drawable.ic_unread_bubble);
            // The tint is the secondary color contrasted against the row background.
            ImageViewCompat.setImageTintList(mUnreadIndicator, ColorStateList.valueOf(MessageUtils.getContrastColor(secondaryColor, backgroundColor)));

            // 16 sp is a fallback; fontSize 0 to 3 overrides it below with the unread title
            // dimens, so e.g. fontSize 5 leaves 16 sp.
            mTitleTextView.setTextSize(16);
            mTitleTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            mMessageTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
            mMessageTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mMessageTextView.setMaxLines(3);

            Resources r = mTitleTextView.getContext().getResources();
            switch (fontSize) {
                case 0:
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.unread_thread_title_text_size_small));
                    break;
                case 1:
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.unread_thread_title_text_size));
                    break;
                case 2:
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.unread_thread_title_text_size_medium));
                    break;
                case 3:
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.unread_thread_title_text_size_large));
                    break;
            }
        }

        @Override
        public void setTitle(String text, int fontSize) {
            mTitleTextView.setText(text);
            mStatusImage.setVisibility(View.GONE);
            Resources r = mTitleTextView.getContext().getResources();
            switch (fontSize) {
                case 0:
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_title_text_size_small));
                    break;
                case 1:
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_title_text_size));
                    break;
                case 2:
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_title_text_size_medium));
                    break;
                case 3:
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_title_text_size_large));
                    break;
            }
        }

        @Override
        public void setSnippet(String text, int fontSize) {
            // A null snippet leaves a recycled row's previous text in place.
            if (text == null) return;

            if (text.contains("\uD83D\uDCCE")) {

                // Replace the paperclip emoji with an inline clipper icon scaled to the text size
                int startingIndex = text.indexOf("\uD83D\uDCCE");
                // indexOf runs on the original text; the two-char sequence becomes one space and
                // everything before its first occurrence is unchanged, so startingIndex is exactly
                // where that space lands. Only the first occurrence gets the icon; later ones stay
                // plain spaces.
                String adjustedText = text.replace("\uD83D\uDCCE", " ");

                SpannableString messageSpannable = new SpannableString(adjustedText);

                Drawable clipperDrawable = mMessageTextView.getContext().getResources().getDrawable(R.drawable.ic_clipper);
                clipperDrawable.mutate();
                int originalWidth = clipperDrawable.getIntrinsicWidth();
                int originalHeight = clipperDrawable.getIntrinsicHeight();

                // getTextSize is read before the fontSize switch below, so the icon follows the
                // size from the previous bind when fontSize changes.
                int fontPixelSize = (int) mMessageTextView.getTextSize();

                int scaledHeight = fontPixelSize;
                if (originalWidth > 0 && originalHeight > 0) {
                    // The icon is as wide as the text and keeps its aspect ratio by integer math;
                    // e.g. text size 42 px and a 24×30 intrinsic drawable give bounds 42×52
                    // (42*30/24 = 52.5, truncated). Without a positive intrinsic size the icon is
                    // square.
                    scaledHeight = fontPixelSize * originalHeight / originalWidth;
                }

                clipperDrawable.setBounds(0, 0, fontPixelSize, scaledHeight);

                try {
                    ImageSpan imageSpan = new ImageSpan(clipperDrawable);
                    // The span covers the single space at startingIndex; if creating the span or
                    // setting the text fails, the text with a plain space is shown instead.
                    messageSpannable.setSpan(imageSpan, startingIndex, startingIndex + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    mMessageTextView.setText(messageSpannable, TextView.BufferType.SPANNABLE);
                } catch (Exception e) {
                    mMessageTextView.setText(adjustedText);
                    e.printStackTrace();
                }
            } else {
                mMessageTextView.setText(text);
            }

            Resources r = mMessageTextView.getContext().getResources();
            switch (fontSize) {
                case 0:
                    mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_message_text_size_small));
                    break;
                case 1:
                    mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_message_text_size));
                    break;
                case 2:
                    mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_message_text_size_medium));
                    break;
                case 3:
                    mMessageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, r.getDimensionPixelSize(R.dimen.thread_message_text_size_large));
                    break;
            }
        }

        @Override
        public void hideUnreadCount() {
            mUnreadIndicator.setVisibility(View.GONE);
            mNotifierLayout.setVisibility(View.GONE);
            mStatusImage.setVisibility(View.GONE);

            mTitleTextView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.dark_text_color));

            // Same rule as ad body text: message_dark_text_color on the default background,
            // otherwise its contrast against backgroundColor.
            int messageTextColor = (backgroundColor == 0 || backgroundColor == ContextCompat.getColor(itemView.getContext(), R.color.theme_background)) ?
                    ContextCompat.getColor(itemView.getContext(), R.color.message_dark_text_color) :
                    MessageUtils.getContrastColor(ContextCompat.getColor(itemView.getContext(), R.color.message_dark_text_color), backgroundColor);

            mMessageTextView.setTextColor(messageTextColor);
            mMessageTextView.setTypeface(Typeface.DEFAULT);
            mMessageTextView.setMaxLines(1);

        }

        @Override
        public void showFailedStatus() {
            mNotifierLayout.setVisibility(View.VISIBLE);
            mUnreadBubble.setVisibility(View.GONE);
            mPinImage.setVisibility(View.GONE);
            mMessageFailed.setVisibility(View.VISIBLE);
            mStatusImage.setVisibility(View.GONE);
        }

        @Override
        public void showSentStatus() {
            hideUnreadCount();

            mUnreadBubble.setVisibility(View.GONE);
            mMessageFailed.setVisibility(View.GONE);
            mStatusImage.setVisibility(View.VISIBLE);
            mStatusImage.setImageResource(R.drawable.main_view_receipt_sent);


        }

        @Override
        public void showReadStatus() {
            hideUnreadCount();

            mUnreadBubble.setVisibility(View.GONE);
            mMessageFailed.setVisibility(View.GONE);
            mStatusImage.setVisibility(View.VISIBLE);
            mStatusImage.setImageResource(R.drawable.main_view_receipt_seen);


        }

        @Override
        public void showDeliveredStatus() {
            hideUnreadCount();

            mUnreadBubble.setVisibility(View.GONE);
            mMessageFailed.setVisibility(View.GONE);
            mStatusImage.setVisibility(View.VISIBLE);
            mStatusImage.setImageResource(R.drawable.main_view_receipt_delivered);

        }

        @Override
        public void setAvatarImageFromUri(String[] uri) {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarImageView.bindImages(new int[]{-1}, uri, new String[]{null});
        }

        @Override
        public void setAvatarColor(int resourceId) {
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarImageView.bindImages(new int[]{resourceId}, new String[]{null}, new String[]{null});
        }

        @Override
        public void showScheduledStatus() {
            hideUnreadCount();

            mUnreadBubble.setVisibility(View.GONE);
            mMessageFailed.setVisibility(View.GONE);
            mStatusImage.setVisibility(View.VISIBLE);
            mStatusImage.setImageResource(R.drawable.ic_scheduled_outside);
        }

        @Override
        public void setAvatarLetters(String[] uri, boolean selected, int[] resourceIds) {
            if (selected) {
                mAvatarImageView.setVisibility(View.VISIBLE);
                mAvatarImageView.setSingleImage(R.drawable.tutorial_contact_icon);
            } else {
                mAvatarImageView.setVisibility(View.VISIBLE);
                mAvatarImageView.bindImages(resourceIds, new String[uri.length], uri);
            }
        }

        @Override
        public void setAvatarImages(String[] uri, String[] backupUrls, int[] defaultResource) {
            // Arrays are passed straight through in the order default resources, URIs, backup
            // URLs.
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarImageView.bindImages(defaultResource, uri, backupUrls);
        }

        @Override
        public void showSelected() {
            // Replaces the avatar with the tick drawable; the next avatar setter call restores it.
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAvatarImageView.setSingleImage(R.drawable.ic_selected_tick);
        }

        @Override
        public void showPinned(boolean hasDraft) {
            mNotifierLayout.setVisibility(View.VISIBLE);
            mUnreadBubble.setVisibility(View.GONE);
            mMessageFailed.setVisibility(hasDraft ? View.VISIBLE : View.GONE);
            mPinImage.setVisibility(View.VISIBLE);
            mStatusImage.setVisibility(View.GONE);
        }
    }
}
