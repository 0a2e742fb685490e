/*
 * Feeds tile cards to a RecyclerView and picks a layout and a view holder class for each tile from
 * the model's source string. When a TileDataSource is present, the list is the data source's tiles
 * with a padding item at each end. Without one, the list is a single item: either the
 * fallbackModel set through setTiles or a placeholder. getItemViewType and getTileViewType choose
 * the view type, onCreateViewHolder inflates and sizes a layout for it, and onBindViewHolder hands
 * the model to the holder's bind. The shared TileViewHolder base handles the selection overlay,
 * click actions and long-press drags. Images go through loadImage, loadImageForModel and
 * fitBitmapToView, and the websiteImageUrls map lets late results for a view that has since been
 * rebound be dropped.
 */
package com.group.chat.message.presentation.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.JsonObject;
import com.group.chat.message.ChatGlide;
import com.group.chat.message.R;
import com.group.chat.message.common.MessageUtils;
import com.group.chat.message.domain.entities.TileModel;
import com.group.chat.message.event.BusEvent;
import com.group.chat.message.view.ProviderWebView;
import com.group.chat.message.view.TileDragShadowBuilder;
import com.stfalcon.chatkit.commons.e.b_2;

import java.net.URISyntaxException;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Also acts as a TileUpdateListener. updateAdapterView and setTiles are the callbacks, and both
 * end in notifyDataSetChanged, so every visible item is rebound and its view type is computed
 * again.
 */
public class MainRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TileUpdateListener {

  /**
   * The view types for the first and last adapter positions, used only when a dataSource is
   * present. onCreateViewHolder gives them the row_for_padding layout and sets only their width.
   */
  public static final int PADDING_ONE_TYPE = 1001;
  public static final int PADDING_TWO_TYPE = 1002;

  /**
   * Each tile type is returned by getTileViewType and matched in the if chain of
   * onCreateViewHolder. A new constant needs its own branch there, because onCreateViewHolder
   * treats any unmatched value as trailing padding. Values must stay distinct from the padding and
   * placeholder types.
   */
  public static final int DEFAULT_TILE_TYPE = 1003;
  public static final int AMAZON_TILE_TYPE = 1004;
  public static final int YELP_TILE_TYPE = 1005;
  public static final int GOOGLEMAPS_TILE_TYPE = 1006;
  public static final int UBER_TILE_TYPE = 1007;
  public static final int VENMO_TILE_TYPE = 1008;
  public static final int SHARE_CONTACT_TILE_TYPE = 1009;
  public static final int EAT24_TILE_TYPE = 1010;
  public static final int FANDANGO_TILE_TYPE = 1011;
  public static final int FLIGHT_TICKETS_TILE_TYPE = 1012;
  public static final int LINKEDIN_TILE_TYPE = 1013;
  public static final int PHONE_TILE_TYPE = 1014;
  public static final int REVIEW_TILE_TYPE = 1015;
  public static final int SEPHORA_TILE_TYPE = 1016;
  public static final int TMDB_TILE_TYPE = 1017;
  public static final int TWITTER_TILE_TYPE = 1018;
  public static final int WEBSITE_TILE_TYPE = 1019;
  public static final int WIKIPEDIA_TILE_TYPE = 1020;
  public static final int MISSING_LOCATION_TILE_TYPE = 1021;
  public static final int CALENDAR_TILE_TYPE = 1022;
  /**
   * Returned only when there is neither a dataSource nor a fallbackModel. Its holder is not a
   * TileViewHolder, so onBindViewHolder leaves it untouched.
   */
  public static final int PLACE_HOLDER_TYPE = 1023;

  /**
   * Used for resources, image requests and starting activities. Several click paths show a toast
   * or dialog only when this is an Activity that is not finishing.
   */
  private Context context;
  /**
   * Set by setTiles. When there is no dataSource, a long press passes it to startDrag as the
   * drag's local state instead of the tile model.
   */
  private b_2 chatAuthor;
  /**
   * Null when the single-argument constructor is used. Nearly every path that reads it checks for
   * null first and switches to fallbackModel or a count of 1.
   */
  private TileDataSource dataSource;
  /**
   * The single tile shown when there is no dataSource. Its selected flag also stores the holder's
   * selection, and onBindViewHolder restores that selection from it on each bind.
   */
  private TileModel fallbackModel;
  /**
   * Cached once in the constructor from MessageUtils. Every tile layout except the placeholder is
   * sized from these two fields.
   */
  private int tileWidth;
  private int tileHeight;
  /**
   * Width of the position-0 padding item. It is derived from the card width and can be negative
   * (see the constructor).
   */
  private int leadingPaddingWidth;
  /**
   * Width of the last padding item, fixed at 10dp when the adapter is built.
   */
  private int trailingPaddingWidth;
  /**
   * Maps each website image view to the URL its latest bind asked for. Asynchronous loads compare
   * their URL against this entry before they draw, so a recycled view never shows an older tile's
   * image. Weak keys let entries go away once their views are no longer referenced.
   */
  private final WeakHashMap<ImageView, String> websiteImageUrls = new WeakHashMap<>();

  /**
   * Example: with dataSource.getTileCount() returning 3 the count is 5. Position 0 is leading
   * padding, positions 1 to 3 are getTile(0) to getTile(2), and position 4 is trailing padding. Without a dataSource
   * the count is always 1.
   */
  @Override public int getItemCount() {
    // Adds the two padding items that getItemViewType places at position 0 and at getTileCount() +
    // 1.
    if (dataSource != null) {
      return dataSource.getTileCount() + 2;
    } else {
      return 1;
    }
  }

  /**
   * With a dataSource, the positions run: leading padding, then one per tile, then trailing
   * padding. Without one, the only position is 0, and it holds either the fallback tile or the
   * placeholder.
   */
  @Override public int getItemViewType(int position) {
    if (dataSource != null) {
      if (position == 0) {
        return PADDING_ONE_TYPE;
      } else if (position == dataSource.getTileCount() + 1) {
        return PADDING_TWO_TYPE;
      }

      // Positions 1 to getTileCount() map to getTile(position - 1) inside getTileViewType.
      return getTileViewType(position);
    }

    // Without a dataSource, getTileViewType ignores the position and reads fallbackModel.
    if (fallbackModel != null) {
      return getTileViewType(position);
    }

    return PLACE_HOLDER_TYPE;
  }

  /**
   * Looks up the model for an adapter position (data index position - 1), or uses fallbackModel,
   * then maps its source string to a view type. Several sources share one type, and the holder's
   * bind then branches on the source again to pick labels and icons. Matching is exact and
   * case-sensitive, because a Java switch on a String uses equals.
   */
  public int getTileViewType(int position) {
    TileModel model = null;
    if (dataSource != null) {
      model = dataSource.getTile(position - 1);
    } else {
      model = fallbackModel;
    }

    // A switch on a null String throws NullPointerException, so a null source is mapped to the
    // default tile before the switch is reached.
    if (model.getSource() == null) {
      return DEFAULT_TILE_TYPE;
    }

    // When a source is added here, also handle it in the matching holder's bind, because most
    // holders branch on the exact source string and leave their views unchanged for values they do
    // not list.
    switch (model.getSource()) {
      case "uber":
        return UBER_TILE_TYPE;
      case "amazon":
      case "drizly":
      case "tesco":
      case "amazonFresh":
      case "walmartGroceries":
      case "mr_porter":
      case "net_a_porter":
        return AMAZON_TILE_TYPE;
      case "yelp":
        return YELP_TILE_TYPE;
      case "googlemaps":
      case "waze":
        return GOOGLEMAPS_TILE_TYPE;
      case "eat24":
      case "justeat":
      case "grubhub":
        return EAT24_TILE_TYPE;
      case "lydia":
      case "venmo":
      case "app":
      case "meetup":
      case "getyourguide":
      case "nerdwallet":
      case "chase":
      case "lendingclub":
      case "zillow":
      case "moneysupermarket":
      case "amazonGeneric":
      case "hsbc":
        return VENMO_TILE_TYPE;
      case "share_contact":
        return SHARE_CONTACT_TILE_TYPE;
      case "fandango":
      case "odeon":
      case "viator":
      case "gameStore":
        return FANDANGO_TILE_TYPE;
      case "flightTickets":
        return FLIGHT_TICKETS_TILE_TYPE;
      case "linkedin":
        return LINKEDIN_TILE_TYPE;
      case "ub_phone":
      case "ub_email":
      case "add_contact":
      case "copy_code":
      case "stop":
        return PHONE_TILE_TYPE;
      case "review":
        return REVIEW_TILE_TYPE;
      case "sephora":
      case "boots":
        return SEPHORA_TILE_TYPE;
      case "tmdb":
      case "just_watch":
        return TMDB_TILE_TYPE;
      case "twitter":
        return TWITTER_TILE_TYPE;
      case "ub_website":
        return WEBSITE_TILE_TYPE;
      case "wikipedia":
        return WIKIPEDIA_TILE_TYPE;
      case "missing_location":
        return MISSING_LOCATION_TILE_TYPE;
      case "calendar":
        return CALENDAR_TILE_TYPE;
      // Any source not listed, including ones that DefaultTileViewHolder.bind handles itself,
      // falls back to the generic default tile layout.
      default:
        return DEFAULT_TILE_TYPE;
    }
  }

  @Override public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
  }

  /**
   * Padding and placeholder holders do not extend TileViewHolder, so they are skipped, and their
   * views keep whatever onCreateViewHolder set.
   */
  @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

    if (viewHolder instanceof TileViewHolder) {
      final TileViewHolder tileViewHolder = (TileViewHolder) viewHolder;
      TileModel model;
      // The same position - 1 offset as getTileViewType, so the holder and the view type always
      // come from the same model.
      if (dataSource != null) {
        model = dataSource.getTile(position - 1);
      } else {
        model = fallbackModel;
      }

      if (dataSource != null) {
        // The holder keeps the data index, not the adapter position. Click and long-click then
        // call getTile(position) with no offset. Example: adapter position 3 is stored as 2.
        tileViewHolder.position = position - 1;
      } else {
        // Without a dataSource the only data index is 0, which keeps the range check in the click
        // listener (size 1) passing.
        tileViewHolder.position = 0;
      }

      // The check is on fallbackModel, not on dataSource. When a fallback tile exists, its stored
      // selection is applied through updateSelection, which also refreshes the click state.
      // Otherwise the holder's own selected flag is reused, which a recycled holder carries over
      // from its earlier tile.
      if (fallbackModel != null) {
        tileViewHolder.updateSelection(fallbackModel.isSelected());
      } else {
        tileViewHolder.refreshClickState();
      }

      // bind receives the adapter position, not the data index. FlightTicketsViewHolder uses it in
      // notifyItemChanged once a price arrives.
      tileViewHolder.bind(model, position);
    }
  }

  /**
   * Each tile branch inflates with attachToRoot false, so the view gets LayoutParams generated by
   * the parent. It then overwrites width and height on that same params object with the cached
   * tile size, and the new size takes effect without a setLayoutParams call.
   */
  @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v;
    if (viewType == DEFAULT_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.default_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new DefaultTileViewHolder(v);
    } else if (viewType == AMAZON_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.amazon_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new AmazonViewHolder(v);
    } else if (viewType == EAT24_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.eat24_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new Eat24ViewHolder(v);
    } else if (viewType == FANDANGO_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.fandango_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      v.requestLayout();
      return new FandangoViewHolder(v);
    } else if (viewType == FLIGHT_TICKETS_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.flighttickets_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new FlightTicketsViewHolder(v);
    } else if (viewType == GOOGLEMAPS_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.googlemaps_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new GoogleMapsViewHolder(v);
    } else if (viewType == PHONE_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.phone_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new PhoneViewHolder(v);
    } else if (viewType == LINKEDIN_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.linkedin_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new LinkedinViewHolder(v);
    } else if (viewType == YELP_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.yelp_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new YelpViewHolder(v);
    } else if (viewType == UBER_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.uber_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new UberViewHolder(v);
    } else if (viewType == VENMO_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.venmo_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new VenmoViewHolder(v);
    } else if (viewType == SHARE_CONTACT_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.sharecontact_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new ShareContactViewHolder(v);
    } else if (viewType == REVIEW_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.review_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new ReviewViewHolder(v);
    } else if (viewType == SEPHORA_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.sephora_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new SephoraViewHolder(v);
    } else if (viewType == TMDB_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.tmdb_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new TmdbViewHolder(v);
    } else if (viewType == WIKIPEDIA_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.wikipedia_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new WikipediaViewHolder(v);
    } else if (viewType == WEBSITE_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.website_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new WebsiteViewHolder(v);
    } else if (viewType == TWITTER_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.twitter_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new TwitterViewHolder(v);
    } else if (viewType == MISSING_LOCATION_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.missing_location_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new MissingLocationViewHolder(v);
    } else if (viewType == CALENDAR_TILE_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.calendar_tile, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      layoutParams.width = tileWidth;
      layoutParams.height = tileHeight;
      return new CalendarViewHolder(v);
    } else if (viewType == PLACE_HOLDER_TYPE) {
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.layout_tile_place_holder, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      // The placeholder is sized straight from MessageUtils.getTileWidth and getTileHeight rather than the
      // cached fields. The result matches the cached values as long as those calls return the same
      // numbers.
      layoutParams.width = (int) MessageUtils.getTileWidth(parent.getContext());
      layoutParams.height = (int) MessageUtils.getTileHeight(parent.getContext());
      return new PlaceholderViewHolder(v);
    } else {
      // The catch-all branch. PADDING_ONE_TYPE, PADDING_TWO_TYPE and any value not matched above
      // all get the padding row. Only its width is changed, and its height stays as the layout
      // defines it.
      v = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.row_for_padding, parent, false);
      ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
      // Only the leading type gets leadingPaddingWidth. The trailing type, and any unrecognised
      // type, gets trailingPaddingWidth.
      if (viewType == PADDING_ONE_TYPE) {
        layoutParams.width = leadingPaddingWidth;
      } else {
        layoutParams.width = trailingPaddingWidth;
      }
      return new PaddingViewHolder(v);
    }
  }

  /**
   * A full refresh: RecyclerView rebinds every visible item and asks getItemCount and
   * getItemViewType again.
   */
  @Override public void updateAdapterView() {
    notifyDataSetChanged();
  }

  /**
   * The fallback tile and author only matter while dataSource is null. The full refresh makes
   * getItemViewType switch from the placeholder type to the tile's own type.
   */
  @Override
  public void setTiles(TileModel partialFallbackModel, b_2 chatAuthor) {
    this.fallbackModel = partialFallbackModel;
    this.chatAuthor = chatAuthor;
    notifyDataSetChanged();
  }

  /**
   * A flight-price tile whose price is fetched asynchronously through a ProviderWebView. The
   * result is written into the model and cached in the data source, and the item is then rebound
   * to show it.
   */
  public class FlightTicketsViewHolder extends TileViewHolder {
    @BindView(R.id.flight_tickets_tile_description) TextView flightTicketsDescription;
    @BindView(R.id.flight_tickets_cities_label) TextView flightTicketsCitiesLabel;
    @BindView(R.id.flight_tickets_tile_title) TextView flightTicketsTitle;
    @BindView(R.id.flight_tickets_price_label) TextView flightTicketsPriceLabel;
    /**
     * Holds the web view doing the current price lookup. It is set back to null once a non-null
     * price has been delivered.
     */
    ProviderWebView flightPriceLoader;

    FlightTicketsViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override public void bind(final TileModel model, final int position) {
      super.bind(model, position);

      // The corner icon gets 2dp padding on the left and top and 6dp on the right and bottom,
      // converted to pixels for this device.
      tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fa_plane));
      int cornerIconPadding = (int) MessageUtils.dpToPx(context, 2);
      int cornerIconPaddingEnd = (int) MessageUtils.dpToPx(context, 6);
      tileCornerImageView.setPadding(cornerIconPadding, cornerIconPadding, cornerIconPaddingEnd,
          cornerIconPaddingEnd);

      // A fixed label. The airport codes come from description2 and the title from the model.
      flightTicketsDescription.setText("GOOGLE FLIGHTS");

      // Adding airport codes labels
      flightTicketsCitiesLabel.setText(model.getDescription2());

      // Adding title
      flightTicketsTitle.setText(model.getTitle());
      // Cleared on every bind so a recycled holder never shows the price of the tile it showed
      // before. It is filled again at the end of bind if the model has a price.
      flightTicketsPriceLabel.setText("");

      // A lookup starts only when there is a link, no price has been stored yet, and the
      // destination code is non-empty. Once isPriceProcessed is true, later binds simply show the
      // stored price.
      if (model.getLink() != null
          && !model.isPriceProcessed
          && model.getDestinationAirportCode() != null
          && !model.getDestinationAirportCode().isEmpty()) {
        final String link = model.getLink();
        // Seeds the price from dataSource.getFlightPrice(link) while the lookup runs. With no
        // dataSource the seed is an empty string, which the check below still shows as empty text.
        model.setPrice((dataSource != null) ? dataSource.getFlightPrice(link) : "");
        // The request payload for the web view: a fixed provider key plus a plus-joined keyword
        // string built below.
        JsonObject data = new JsonObject();
        data.addProperty("provider", "biggerpan_flight");
        // Example: source code "SRC", destination "DST", dates "D1" and "D2" give "SRC+DST+D1+D2".
        // With no source code the string starts "+DST", and the return date is added only when a
        // departure date is present.
        String keywords = "";
        if (model.getSourceAirportCode() != null && !model.getSourceAirportCode().isEmpty()) {
          keywords += model.getSourceAirportCode();
        }
        keywords += "+" + model.getDestinationAirportCode();
        if (model.getFromDate() != null && !model.getFromDate().isEmpty()) {
          keywords += "+" + model.getFromDate();
          if (model.getToDate() != null && !model.getToDate().isEmpty()) {
            keywords += "+" + model.getToDate();
          }
        }
        data.addProperty("keywords", keywords);
        // The Gson instance and the payload go to the web view. The other two constructor
        // arguments are null.
        flightPriceLoader = new ProviderWebView(context, null, new com.google.gson.Gson(), data, null);
        // The callback captures this bind's model, link and adapter position. If the holder is
        // rebound before it fires, it still updates the tile it was started for.
        flightPriceLoader.setOnFlightPriceListener(new ProviderWebView.FlightPriceListener() {
          @Override public void onFlightPriceReady(String price) {
            // A null price is ignored. The model stays unprocessed, so a later bind can start a
            // new lookup.
            if (price != null) {
              // Marking the model as processed stops the next bind from starting another lookup.
              // The price is cached per link in the data source, so other tiles with the same link
              // are seeded from it in their own bind.
              model.isPriceProcessed = true;
              model.setPrice(price);
              if (dataSource != null) dataSource.setFlightPrice(link, price);
              // Rebinds this item so the label shows the new price. The model is then pushed back
              // to the data source through updateTile.
              notifyItemChanged(position);
              flightPriceLoader = null;
              if (getAdapter().dataSource != null) getAdapter().dataSource.updateTile(model);
            }
          }
        });
      }
      // The price is read after the possible seeding above. The literal string "null" is treated
      // as no price, so the label stays empty.
      final String tilePrice = model.getPrice();
      if (tilePrice != null && !tilePrice.equals("null")) {
        flightTicketsPriceLabel.setText(tilePrice);
      }
    }

    /**
     * Returns the enclosing adapter so the listener can reach its dataSource field.
     */
    MainRecyclerViewAdapter getAdapter() {
      return MainRecyclerViewAdapter.this;
    }
  }

  /**
   * Shows only the shared tile state. Its source never starts a drag, and a click calls
   * dataSource.requestLocation().
   */
  public class MissingLocationViewHolder extends TileViewHolder {

    MissingLocationViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * There are no views of its own to fill. The base bind only clears the shared image and shows
     * the corner icon.
     */
    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);
    }
  }

  /**
   * A review card with a title, the link's host as description, an image and an optional star
   * rating.
   */
  public class ReviewViewHolder extends TileViewHolder {

    @BindView(R.id.review_tile_title) TextView reviewTileTitle;
    @BindView(R.id.review_tile_description) TextView reviewTileDescription;
    @BindView(R.id.review_tile_image_view) ImageView reviewTileImageView;
    @BindView(R.id.review_tile_rating_view) RatingBar reviewTileRating;

    /**
     * The typefaces are set once per holder in the constructor, not on every bind.
     */
    ReviewViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      reviewTileTitle.setTypeface(Typeface.DEFAULT);
      reviewTileDescription.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      // Hidden first so a recycled holder does not keep the previous tile's stars. Shown again
      // only when the rating is present and not the string "null". The rating must then parse as a
      // float.
      reviewTileRating.setVisibility(View.GONE);
      if (model.getRating() != null && !model.getRating().equals("null")) {
        float rating = Float.parseFloat(model.getRating());
        reviewTileRating.setRating(rating);
        reviewTileRating.setVisibility(View.VISIBLE);
      }

      // The base bind has just made the corner icon visible. This holder hides it again on API 21
      // and above, so on older versions it stays visible.
      if (Build.VERSION.SDK_INT >= 21) {
        tileCornerImageView.setVisibility(View.GONE);
      }

      reviewTileTitle.setText(model.getTitle());

      // If MessageUtils.getHost throws, the description keeps whatever text it already had.
      try {
        String host = MessageUtils.getHost(model.getLink());
        reviewTileDescription.setText(host);
      } catch (URISyntaxException e) {
        e.printStackTrace();
      }

      // loadImage clears the view when the image string is null or empty.
      loadImage(model.getImage(), reviewTileImageView, model.getSource());
    }
  }

  /**
   * A movie or show card. The corner icon, the description and the top margin of the title depend
   * on which of the two sources routed here the tile comes from.
   */
  public class TmdbViewHolder extends TileViewHolder {

    @BindView(R.id.tmdb_tile_title) TextView tmdbTileTitle;
    @BindView(R.id.tmdb_tile_description) TextView tmdbTileDescription;
    @BindView(R.id.tmdb_tile_image_view) ImageView tmdbTileImageView;
    @BindView(R.id.tmdb_tile_rating_view) RatingBar tmdbTileRating;

    TmdbViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      tmdbTileTitle.setTypeface(Typeface.DEFAULT);
      tmdbTileDescription.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      tmdbTileRating.setVisibility(View.GONE);
      String score = model.getRating();
      if (score != null && !score.equals("null")) {
        // Rounds the score down to a half step. "3.7" gives 7.4, cast to 7, then 3.5. "3.2" gives
        // 6.4, cast to 6, then 3.0. The int cast truncates toward zero.
        float tempScore = (float) ((int) (Float.parseFloat(score) * 2)) / 2;
        tmdbTileRating.setRating(tempScore);
        tmdbTileRating.setVisibility(View.VISIBLE);
      }

      // Only the two sources that getTileViewType maps to TMDB_TILE_TYPE reach this switch. For
      // any other value the corner icon and description keep their earlier content.
      switch (model.getSource()) {
        case "just_watch":
          if (model.getProviderName() != null && !model.getProviderName().equals("null")) {
            tmdbTileDescription.setText(model.getProviderName().toUpperCase());
          } else {
            tmdbTileDescription.setText("JUST WATCH");
          }

          if (model.getProviderSlug() != null && !model.getProviderSlug().equals("null")) {
            // Drawable names cannot contain hyphens, so "foo-bar" becomes "foo_bar" before the
            // lookup. getIdentifier returns 0 when no drawable has that name, and the corner icon
            // is then left as it was.
            String conpatibleSlug = model.getProviderSlug().replace("-", "_");
            int resourceId =
                context.getResources().getIdentifier(conpatibleSlug, "drawable", context.getPackageName());

            if (resourceId > 0) {
              try {
                tileCornerImageView.setImageResource(resourceId);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

          // Both branches remove only the title's top margin and keep the left, right and bottom
          // margins. requestLayout applies the changed params.
          if (tmdbTileTitle != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) this.tmdbTileTitle.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin,
                layoutParams.bottomMargin);
            tmdbTileTitle.requestLayout();
          }

          break;
        case "tmdb":
          tileCornerImageView.setImageResource(R.drawable.tmdb);
          tmdbTileDescription.setText("TMDb");

          if (tmdbTileTitle != null) {
            ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) this.tmdbTileTitle.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin,
                layoutParams.bottomMargin);
            tmdbTileTitle.requestLayout();
          }
      }

      // Set after the switch, so the title is filled for every source.
      tmdbTileTitle.setText(model.getTitle());
      loadImage(model.getImage(), tmdbTileImageView, model.getSource());
    }
  }

  /**
   * A profile card with a title, a subtitle and a circle-cropped image. loadImage picks the circle
   * crop for this source.
   */
  public class LinkedinViewHolder extends TileViewHolder {

    @BindView(R.id.linkedin_tile_title) TextView linkedinTileTitle;
    @BindView(R.id.linkedin_tile_subtitle) TextView linkedinTileSubtitle;
    @BindView(R.id.linkedin_image_view) ImageView linkedinImageView;

    LinkedinViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      linkedinTileTitle.setTypeface(Typeface.DEFAULT);
      linkedinTileSubtitle.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);
      tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.linkedin));
      linkedinTileTitle.setText(model.getTitle());
      linkedinTileSubtitle.setText(model.getDescription());


      // setClipToOutline exists from API 21. It clips the image to the view's outline shape.
      if (Build.VERSION.SDK_INT >= 21) {
        linkedinImageView.setClipToOutline(true);
      }
      loadImage(model.getImage(), linkedinImageView, model.getSource());
    }
  }

  /**
   * A post or profile card. Like the profile card above, its image is loaded with a circle crop.
   */
  public class TwitterViewHolder extends TileViewHolder {

    @BindView(R.id.twitter_tile_title) TextView twitterTileTitle;
    @BindView(R.id.twitter_tile_subtitle) TextView twitterTileSubTitle;
    @BindView(R.id.twitter_image_view) ImageView twitterImageView;

    TwitterViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      twitterTileTitle.setTypeface(Typeface.DEFAULT);
      twitterTileSubTitle.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      // The corner icon is set on every bind, because other holders' paths may clear or replace it
      // on a recycled view.
      tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.twitter));

      loadImage(model.getImage(), twitterImageView, model.getSource());
      twitterTileTitle.setText(model.getTitle());
      twitterTileSubTitle.setText(model.getDescription());
    }
  }

  /**
   * A generic website card. The image handling depends on the URL's extension and on whether the
   * model flags the image as an icon. Some images are analysed pixel by pixel before they are
   * drawn.
   */
  public class WebsiteViewHolder extends TileViewHolder {

    @BindView(R.id.website_tile_title) TextView websiteTileTitle;
    @BindView(R.id.website_tile_description) TextView websiteTileDescription;
    @BindView(R.id.website_tile_image_view) ImageView websiteTileImageView;

    WebsiteViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      websiteTileTitle.setText(model.getTitle());

      // Both image views are cleared at once so a recycled holder shows nothing while the new
      // image loads, instead of the old tile's image.
      tileCornerImageView.setImageBitmap(null);
      websiteTileImageView.setImageBitmap(null);
      // This must be recorded before any load starts. The Glide listener and fitBitmapToView
      // compare their URL against this entry and drop results for a view that has since been
      // rebound.
      websiteImageUrls.put(websiteTileImageView, model.getImage());
      // MessageUtils.getExtension gives the extension used below. A null result sends the tile to
      // the final else branch, and an empty result is handled like png, ico and svg.
      String ext = MessageUtils.getExtension(model.getImage());
      // Padding and background are reset on every bind, because fitBitmapToView may have changed
      // them for the previous URL.
      websiteTileImageView.setPadding(0, 0, 0, 0);
      websiteTileImageView.setBackgroundColor(Color.WHITE);
      // With no image, loadImageForModel shows the placeholder drawable only if the model reports
      // hasNoImageForWebsite. Otherwise the view stays cleared.
      if (model.getImage() == null) {
        loadImageForModel(model.getImage(), websiteTileImageView, model);
      } else if (ext != null && (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("ico") || ext.equalsIgnoreCase("svg") || ext.isEmpty())) {
        // To fit the image to tile view we need to ckeck image iKon then decide to zoom in or out
        if (model.imageIsIcon()) {
          // This branch is taken for png, ico, svg or an empty extension, compared
          // case-insensitively. Icons are centred without cropping through plain loadImage. Other
          // images go through loadImageForModel, where the pixel analysis decides the padding and
          // scale type.
          websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          loadImage(model.getImage(), websiteTileImageView, model.getSource());
        } else {
          websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          loadImageForModel(model.getImage(), websiteTileImageView, model);
        }
      } else {
        if (model.imageIsIcon()) {
          // Icon URLs containing this fixed fragment are cropped to fill the tile. Other icons are
          // centred inside it.
          if (model.getImage() != null && model.getImage().contains("logo.clearbit.com/hal.stationf.co")) {
            websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          } else {
            websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          }
          loadImage(model.getImage(), websiteTileImageView, model.getSource());
        } else {
          websiteTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          // Other extensions that are not icons are cropped and loaded directly, with no pixel
          // analysis.
          loadImage(model.getImage(), websiteTileImageView, model.getSource());
        }
      }

      websiteTileDescription.setText(model.getDescription());
    }
  }

  /**
   * A text-only card. The title shows the model's description when it is non-empty.
   */
  public class WikipediaViewHolder extends TileViewHolder {

    @BindView(R.id.wikipedia_tile_title) TextView wikipediaTileTitle;
    @BindView(R.id.wikipedia_tile_description) TextView wikipediaTileDescription;

    WikipediaViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      wikipediaTileTitle.setTypeface(Typeface.DEFAULT);
      wikipediaTileDescription.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);
      tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.wikipedia));
      wikipediaTileDescription.setText("WIKIPEDIA");

      // An empty description falls back to the title. The check calls equals on getDescription, so
      // this bind expects a non-null description.
      if (!model.getDescription().equals("")) {
        wikipediaTileTitle.setText(model.getDescription());
      } else {
        wikipediaTileTitle.setText(model.getTitle());
      }
    }
  }

  /**
   * A product card shared by two sources. The corner icon and label depend on which of the two it
   * is.
   */
  public class SephoraViewHolder extends TileViewHolder {

    @BindView(R.id.sephora_tile_title) TextView sephoraTileTitle;
    @BindView(R.id.sephora_tile_price) TextView sephoraTilePrice;
    @BindView(R.id.sephora_tile_description) TextView sephoraTileDescription;
    @BindView(R.id.sephora_tile_image_view) ImageView sephoraTileImageView;

    SephoraViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      sephoraTilePrice.setTypeface(Typeface.DEFAULT);
      sephoraTileDescription.setTypeface(Typeface.DEFAULT);
      sephoraTileTitle.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);
      sephoraTileTitle.setText(model.getTitle());

      // Cleared first, then filled only for a price that is present and not the literal "null".
      sephoraTilePrice.setText("");
      String tilePrice = model.getPrice();
      if (tilePrice != null && !tilePrice.equals("null")) {
        sephoraTilePrice.setText(tilePrice);
      }

      loadImage(model.getImage(), sephoraTileImageView, model.getSource());
      // Any source here other than the first one gets the second icon and label. getTileViewType
      // routes only two sources to this holder.
      if (model.getSource().equals("sephora")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sephora));
        sephoraTileDescription.setText("SEPHORA");
      } else {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.boots));
        sephoraTileDescription.setText("BOOTS");
      }
    }
  }

  public class ShareContactViewHolder extends TileViewHolder {

    @BindView(R.id.share_contact_tile_title_label) TextView shareContactTileTitle;

    ShareContactViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      tileCornerImageView.setImageDrawable(null);
      // The contact name is inserted into the share_tile_title string resource through
      // String.format. The corner icon is removed for this card.
      shareContactTileTitle.setText(String.format(context.getString(R.string.share_tile_title), model.getContactName()));
    }
  }

  /**
   * A product card shared by seven shopping sources. Each branch below sets the corner icon, the
   * prime badge, the label and the price for one source.
   */
  public class AmazonViewHolder extends TileViewHolder {

    @BindView(R.id.amazon_tile_title) TextView amazonTileTitle;
    @BindView(R.id.amazon_tile_description) TextView amazonTileDescription;
    @BindView(R.id.amazon_tile_price) TextView amazonTilePrice;

    @BindView(R.id.amazon_tile_image_view) ImageView amazonTileImageView;
    @BindView(R.id.amazon_tile_prime_image_view) ImageView amazonTilePrimeImageView;

    AmazonViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      amazonTileTitle.setTypeface(Typeface.DEFAULT);
      amazonTileDescription.setTypeface(Typeface.DEFAULT);
      amazonTilePrice.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);
      // A null title leaves whatever text the recycled view already had. Otherwise the title is
      // trimmed of surrounding whitespace.
      if (model.getTitle() != null) {
        amazonTileTitle.setText(model.getTitle()
            .trim());
      }
      // A first value only. The title check further down sets the scale type again on every bind.
      amazonTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      // Cleared first so a missing price never shows the previous tile's price.
      amazonTilePrice.setText("");
      // Only the first branch shows the prime badge, and every other branch hides it. A source
      // matching no branch keeps the badge, icon and label from the holder's previous tile.
      if (model.getSource()
          .equals("amazon")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.amazon_shopping));
        amazonTileDescription.setText("");
        amazonTilePrimeImageView.setVisibility(View.VISIBLE);
        String tilePrice = model.getPrice();
        if (tilePrice != null && !tilePrice.equals("null") && !tilePrice.isEmpty()) {
          amazonTilePrice.setText(model.getPrice());
        }
      } else if (model.getSource()
          .equals("drizly")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.drizly));
        amazonTilePrimeImageView.setVisibility(View.GONE);
        amazonTileDescription.setText("DRIZLY");

        String tilePrice = model.getPrice();
        if (tilePrice != null && !tilePrice.equals("null") && !tilePrice.isEmpty()) {
          amazonTilePrice.setText(model.getPrice());
        }
      } else if (model.getSource()
          .equals("tesco")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.tesco));
        amazonTilePrimeImageView.setVisibility(View.GONE);
        amazonTileDescription.setText("TESCO");

        String tilePrice = model.getPrice();
        if (tilePrice != null && !tilePrice.equals("null") && !tilePrice.isEmpty()) {
          amazonTilePrice.setText(model.getPrice());
        }
      } else if (model.getSource()
          .equals("amazonFresh")) {

        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.amazon_fresh));
        amazonTilePrimeImageView.setVisibility(View.GONE);
        amazonTileDescription.setText("AMAZON FRESH");

        // In this branch the label is replaced by a shorter one whenever a price is shown.
        String tilePrice = model.getPrice();
        if (tilePrice != null && !tilePrice.equals("null") && !tilePrice.isEmpty()) {
          amazonTilePrice.setText(model.getPrice());
          amazonTileDescription.setText("FRESH");
        }
      } else if (model.getSource()
          .equals("walmartGroceries")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.walmart_groceries));
        amazonTilePrimeImageView.setVisibility(View.GONE);
        amazonTileDescription.setText("WALMART");

        String tilePrice = model.getPrice();
        if (tilePrice != null && !tilePrice.equals("null") && !tilePrice.isEmpty()) {
          amazonTilePrice.setText(model.getPrice());
        }
      } else if (model.getSource()
          .equals("mr_porter")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_mr_porter));
        amazonTilePrimeImageView.setVisibility(View.GONE);
        amazonTileDescription.setText("MR PORTER");

        String tilePrice = model.getPrice();
        if (tilePrice != null && !tilePrice.equals("null") && !tilePrice.isEmpty()) {
          // Only this branch trims the price before showing it.
          amazonTilePrice.setText(model.getPrice()
              .trim());
        }
      } else if (model.getSource()
          .equals("net_a_porter")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_net_a_porter));
        amazonTilePrimeImageView.setVisibility(View.GONE);
        amazonTileDescription.setText("NET-A-PORTER");

        String tilePrice = model.getPrice();
        if (tilePrice != null && !tilePrice.equals("null") && !tilePrice.isEmpty()) {
          amazonTilePrice.setText(model.getPrice());
        }
      }

      // An exact title match switches the image to edge-to-edge cropping with no margins or
      // padding. Every other title gets a 42dp left margin, a 6dp right margin, 4dp padding and
      // centre-inside scaling. Both branches set every property, so a recycled view never keeps
      // the other branch's layout.
      if ("Browse Walmart Groceries".equals(model.getTitle())) {
        ViewGroup.MarginLayoutParams layoutParams =
            (ViewGroup.MarginLayoutParams) amazonTileImageView.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        amazonTileImageView.setPadding(0, 0, 0, 0);
        amazonTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        amazonTileImageView.setAdjustViewBounds(true);
      } else {
        ViewGroup.MarginLayoutParams layoutParams =
            (ViewGroup.MarginLayoutParams) amazonTileImageView.getLayoutParams();
        layoutParams.setMargins((int) MessageUtils.dpToPx(context, 42), 0, (int) MessageUtils.dpToPx(context, 6), 0);
        int padding = (int) MessageUtils.dpToPx(context, 4);
        amazonTileImageView.setPadding(padding, padding, padding, padding);
        amazonTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        amazonTileImageView.setAdjustViewBounds(false);
      }

      loadImage(model.getImage(), amazonTileImageView, model.getSource());
    }
  }

  /**
   * A place card. The layout depends on whether a description or an address is available.
   */
  public class YelpViewHolder extends TileViewHolder {

    @BindView(R.id.yelp_tile_title) TextView yelpTileTitle;
    @BindView(R.id.yelp_tile_subtitle) TextView yelpTileSubtitle;
    @BindView(R.id.yelp_tile_description) TextView yelpTileDescription;

    @BindView(R.id.yelp_image_view) ImageView yelpTileImageView;

    YelpViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      yelpTileTitle.setTypeface(Typeface.DEFAULT);
      yelpTileSubtitle.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      // With no description and no address, the title takes up to two lines and the bottom label
      // is shown. Otherwise the description becomes a one-line title, the address fills the
      // subtitle, and the label is cleared.
      if (model.getDescription() == null && model.getAddress() == null) {
        yelpTileTitle.setText(model.getTitle());
        yelpTileTitle.setMaxLines(2);
        yelpTileDescription.setText("YELP");
      } else {
        yelpTileTitle.setText(model.getDescription());
        yelpTileTitle.setMaxLines(1);
        yelpTileSubtitle.setText(model.getAddress());
        yelpTileDescription.setText("");
      }

      tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.yelp));
      // The image URL is checked for a fixed fragment, and a match hides the corner icon. The base
      // bind made the icon visible just before, so this is decided again on every bind. getImage
      // must be non-null here.
      if (model.getImage()
          .contains("api-assets.provider.example")) {
        tileCornerImageView.setVisibility(View.GONE);
      }

      // Defaults are reset on every bind. Icon images then get 8dp padding and are centred, while
      // photos fill the view cropped.
      yelpTileImageView.setPadding(0, 0, 0, 0);
      yelpTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

      // To fit the image to tileview we need to ckeck image iKon then decide to zoom in or out
      if (model.imageIsIcon()) {
        int padding = (int) MessageUtils.dpToPx(context, 8);
        yelpTileImageView.setPadding(padding, padding, padding, padding);
        yelpTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      }

      loadImage(model.getImage(), yelpTileImageView, model.getSource());
    }
  }


  public class VenmoViewHolder extends TileViewHolder {

    @BindView(R.id.venmo_tile_title) TextView venmoTileTitle;
    @BindView(R.id.venmo_tile_description) TextView venmoTileDescription;
    @BindView(R.id.venmo_image_view) ImageView venmoTileImageView;
    @BindView(R.id.venmo_tile_price) TextView venmoTilePrice;

    VenmoViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      // Set on every bind, unlike most holders, which set typefaces once in the constructor.
      venmoTileTitle.setTypeface(Typeface.DEFAULT);

      // Each case sets the image padding, background colour, scale type, title, corner icon,
      // image, label and price. A source with no matching case leaves the recycled views as they
      // were.
      switch (model.getSource()) {
        case "lydia":
        case "venmo":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setBackgroundColor(context.getResources()
              .getColor(R.color.light_blue));
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

          venmoTileTitle.setText(model.getTitle());
          if (model.getSource()
              .equals("lydia")) {
            tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.lydia));
            venmoTileDescription.setText("LYDIA");
          } else {
            tileCornerImageView.setImageBitmap(null);
            venmoTileDescription.setText("VENMO");
          }
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          // A converted price takes precedence over the raw price. Example without a converted
          // price: currency "dollars" and price "12" give "$12", currency "EUR" and price "12"
          // give "12 EUR". With no currency, "12" gets a pound sign for one of the two sources in
          // this case and a dollar sign for the other.
          String tilePrice = model.getConvertedPrice();
          if (tilePrice == null) {
            if (model.getCurrency() != null && model.getPrice() != null) {
              if (model.getCurrency()
                  .equals("$") || model.getCurrency()
                  .equals("dollars")) {
                tilePrice = "$" + model.getPrice();
              } else if (model.getCurrency()
                  .equals("£") || model.getCurrency()
                  .equals("pounds") || model.getCurrency()
                  .equals("GBP")) {
                tilePrice = "£" + model.getPrice();
              } else {
                tilePrice = model.getPrice() + " " + model.getCurrency();
              }
            } else if (model.getPrice() != null) {
              if (model.getSource().equals("lydia")){
                tilePrice = "£" + model.getPrice();
              }
              else {
                tilePrice = "$" + model.getPrice();
              }
            } else {
              // With neither a converted nor a raw price, the price label is cleared.
              tilePrice = "";
            }
          } else {
            // The converted price goes through the same currency mapping. Example: converted
            // "10.50" with currency "GBP" gives "£10.50". An unknown currency code such as "EUR"
            // is appended after a space.
            if (model.getCurrency() != null) {
              if (model.getCurrency()
                  .equals("$") || model.getCurrency()
                  .equals("dollars")) {
                tilePrice = "$" + tilePrice;
              } else if (model.getCurrency()
                  .equals("£") || model.getCurrency()
                  .equals("pounds") || model.getCurrency()
                  .equals("GBP")) {
                tilePrice = "£" + tilePrice;
              } else {
                tilePrice = tilePrice + " " + model.getCurrency();
              }
            } else {
              if (model.getSource().equals("lydia")){
                tilePrice = "£" + tilePrice;
              }
              else {
                tilePrice = "$" + tilePrice;
              }
            }
          }
          venmoTilePrice.setText(tilePrice);
          break;

        case "zillow":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setBackgroundColor(context.getResources()
              .getColor(R.color.light_blue));
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          venmoTileTitle.setText(model.getTitle());
          tileCornerImageView.setImageResource(R.drawable.zillow);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          if (model.getDisplayName() != null && !model.getDisplayName()
              .isEmpty()) {
            venmoTileDescription.setText(model.getDisplayName()
                .toUpperCase());
          } else {
            venmoTileDescription.setText("ZILLOW");
          }
          venmoTilePrice.setText("");
          break;
        case "lendingclub":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setBackgroundColor(context.getResources()
              .getColor(R.color.warning_color));
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          venmoTileTitle.setText(model.getTitle());
          tileCornerImageView.setImageResource(R.drawable.lendingclub);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          if (model.getDisplayName() != null && !model.getDisplayName()
              .isEmpty()) {
            venmoTileDescription.setText(model.getDisplayName()
                .toUpperCase());
          } else {
            venmoTileDescription.setText("LENDINGCLUB");
          }
          venmoTilePrice.setText("");
          break;
        case "chase":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setBackgroundColor(context.getResources()
              .getColor(R.color.light_blue));
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          venmoTileTitle.setText(model.getTitle());
          tileCornerImageView.setImageResource(R.drawable.chase);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          if (model.getDisplayName() != null && !model.getDisplayName()
              .isEmpty()) {
            venmoTileDescription.setText(model.getDisplayName()
                .toUpperCase());
          } else {
            venmoTileDescription.setText("CHASE");
          }
          venmoTilePrice.setText("");
          break;
        case "nerdwallet":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          venmoTileImageView.setBackgroundColor(context.getResources()
              .getColor(R.color.colorPrimary));
          venmoTileTitle.setText(model.getTitle());
          tileCornerImageView.setImageResource(R.drawable.nerdwallet);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          if (model.getDisplayName() != null && !model.getDisplayName()
              .isEmpty()) {
            venmoTileDescription.setText(model.getDisplayName()
                .toUpperCase());
          } else {
            venmoTileDescription.setText("NERDWALLET");
          }
          venmoTilePrice.setText("");
          break;
        case "getyourguide":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          venmoTileImageView.setBackgroundColor(context.getResources()
              .getColor(R.color.warningColor));
          venmoTileTitle.setText(model.getTitle());
          tileCornerImageView.setImageBitmap(null);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          venmoTileDescription.setText("GET YOUR GUIDE");
          venmoTilePrice.setText("");
          break;
        case "meetup":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setBackgroundColor(context.getResources()
              .getColor(R.color.warningColor));
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          venmoTileTitle.setText(model.getTitle());
          tileCornerImageView.setImageBitmap(null);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          venmoTileDescription.setText("MEETUP");
          venmoTilePrice.setText("");
          break;
        case "amazonGeneric":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setBackgroundColor(Color.WHITE);
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          venmoTileTitle.setText(model.getTitle());
          tileCornerImageView.setImageResource(R.drawable.amazon_shopping);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          if (model.getDisplayName() != null && !model.getDisplayName()
              .isEmpty()) {
            venmoTileDescription.setText(model.getDisplayName()
                .toUpperCase());
          } else {
            venmoTileDescription.setText("AMAZON");
          }
          venmoTilePrice.setText("");
          break;
        case "moneysupermarket":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          venmoTileImageView.setBackgroundColor(context.getResources()
              .getColor(R.color.avatar_color_15));
          venmoTileTitle.setText(model.getTitle());
          tileCornerImageView.setImageResource(R.drawable.moneysupermarket);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          if (model.getDisplayName() != null && !model.getDisplayName()
              .isEmpty()) {
            venmoTileDescription.setText(model.getDisplayName()
                .toUpperCase());
          } else {
            venmoTileDescription.setText("MONEYSUPERMARKET");
          }

          venmoTilePrice.setText("");
          break;
        case "zoopla":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          venmoTileImageView.setBackgroundColor(context.getResources()
              .getColor(R.color.avatar_color_25));
          venmoTileTitle.setText(model.getTitle());
          tileCornerImageView.setImageResource(R.drawable.zoopla);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          if (model.getDisplayName() != null && !model.getDisplayName()
              .isEmpty()) {
            venmoTileDescription.setText(model.getDisplayName()
                .toUpperCase());
          } else {
            venmoTileDescription.setText("ZOOPLA");
          }
          venmoTilePrice.setText("");
          break;
        case "app":
          // App tiles get 8dp padding on a white background with the icon centred, unlike the
          // other cases here, which fill the view.
          int padding = (int) MessageUtils.dpToPx(context, 8);
          venmoTileImageView.setPadding(padding, padding, padding, padding);
          venmoTileImageView.setBackgroundColor(Color.WHITE);
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          // Uri.parse does not validate the link. getQueryParameter returns null when there is no
          // "id" parameter, and the title is then shown unchanged.
          Uri uri = Uri.parse(model.getLink());
          String appId = uri.getQueryParameter("id");
          String title = model.getTitle();
          if (appId != null) {
            // When the app is reported installed by MessageUtils.isAppInstalled, or the web app is used,
            // "Install" becomes "Open". Otherwise "Open" becomes "Install". Only the first word
            // form present is affected, and a title with neither stays as it is.
            if (MessageUtils.isAppInstalled(appId, context) || model.isUseWebApp()) {
              title = title.replace("Install", "Open");
            } else {
              title = title.replace("Open", "Install");
            }
          }
          venmoTileTitle.setText(title);
          tileCornerImageView.setImageBitmap(null);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          // A fixed label, whatever the title was changed to.
          venmoTileDescription.setText("OPEN");
          venmoTilePrice.setText("");
          break;
        case "hsbc":
          venmoTileImageView.setPadding(0, 0, 0, 0);
          venmoTileImageView.setBackgroundColor(context.getResources()
              .getColor(R.color.warning_color));
          venmoTileImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          venmoTileTitle.setText(model.getTitle());
          tileCornerImageView.setImageResource(R.drawable.hsbc);
          loadImage(model.getImage(), venmoTileImageView, model.getSource());
          if (model.getDisplayName() != null && !model.getDisplayName()
              .isEmpty()) {
            venmoTileDescription.setText(model.getDisplayName()
                .toUpperCase());
          } else {
            venmoTileDescription.setText("HSBC");
          }
          venmoTilePrice.setText("");
          break;
      }
    }
  }

  /**
   * A card for tickets, tours and games. The subtitle carries the title, and the corner icon and
   * label depend on the source.
   */
  public class FandangoViewHolder extends TileViewHolder {

    @BindView(R.id.fandango_tile_title) TextView fandangoTileTitle;
    @BindView(R.id.fandango_tile_subtitle) TextView fandangoTileSubtitle;
    @BindView(R.id.fandango_tile_description) TextView fandangoTileDescription;
    @BindView(R.id.fandango_image_view) ImageView fandangoTileImageView;

    FandangoViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      fandangoTileTitle.setTypeface(Typeface.DEFAULT);
      fandangoTileSubtitle.setTypeface(Typeface.DEFAULT);
      fandangoTileDescription.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      if (model.getSource()
          .equals("fandango")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fandango));
        fandangoTileDescription.setText("FANDANGO");
        // A fixed fragment in the image URL removes the corner icon just set. getImage must be
        // non-null for this source.
        if (model.getImage()
            .contains("api-assets.provider.example")) {
          tileCornerImageView.setImageDrawable(null);
        }
      } else if (model.getSource()
          .equals("viator")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_viator));
        fandangoTileDescription.setText("VIATOR");
      } else if (model.getSource()
          .equals("odeon")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.odeon));
        fandangoTileDescription.setText("ODEON");
      } else if (model.getSource().equals("gameStore")) {
        tileCornerImageView.setImageDrawable(null);
        // Without a provider name the fixed label is used. Otherwise the provider name is shown
        // uppercased.
        if (model.getProviderName() == null || model.getProviderName().isEmpty()) {
          fandangoTileDescription.setText("GAMESTORE");
        } else {
          fandangoTileDescription.setText(model.getProviderName().toUpperCase());
        }
      }

      // The title view is always hidden for this layout, and the model's title goes into the
      // subtitle.
      fandangoTileTitle.setVisibility(View.GONE);
      fandangoTileSubtitle.setText(model.getTitle());
      loadImage(model.getImage(), fandangoTileImageView, model.getSource());
    }
  }

  /**
   * A map or navigation card. For the first source it also shows a small location-category icon.
   */
  public class GoogleMapsViewHolder extends TileViewHolder {

    @BindView(R.id.googlemaps_tile_title) TextView googlemapsTileTitle;
    @BindView(R.id.googlemaps_tile_subtitle) TextView googlemapsTileSubtitle;
    @BindView(R.id.googlemaps_tile_description) TextView googlemapsTileDescription;
    @BindView(R.id.googlemaps_location_image_view) ImageView googlemapsLocationImageView;
    @BindView(R.id.googlemaps_tile_image_view) ImageView googlemapsTileImageView;

    GoogleMapsViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      googlemapsTileSubtitle.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      switch (model.getSource()) {
        case "googlemaps":
          // Cleared first so the previous tile's category icon does not remain. A null location
          // type leaves it cleared.
          googlemapsLocationImageView.setImageBitmap(null);
          tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.googlemaps));

          if (model.getLocationType() != null) {
            switch (model.getLocationType()) {
              case "store_franchise":
              case "store":
              case "supermarket":
                googlemapsLocationImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_map_shop));
                break;
              case "coffee_shop":
              case "coffee_shop_franchise":
                googlemapsLocationImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_map_coffee));
                break;
              case "bar":
              case "bar_item":
                googlemapsLocationImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_map_bar));
                break;
              case "restaurant_franchise":
              case "restaurant":
              case "restaurant_item":
              case "food_item":
              case "cuisine":
                googlemapsLocationImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_map_restaurant));
                break;
              case "ice_cream_shop":
              case "ice_cream_item":
                googlemapsLocationImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_map_icecream));
                break;
              case "bakery":
              case "bakery_item":
                googlemapsLocationImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_map_cupcake));
                break;
              case "candy_shop":
              case "candy_shop_item":
                googlemapsLocationImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_map_sweets));
                break;
              case "theater":
              case "movie_theater":
              case "movie":
              case "theater_location":
              case "movie_event":
                googlemapsLocationImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_map_theater));
                break;
              // Unknown location types show no category icon.
              default:
                googlemapsLocationImageView.setImageBitmap(null);
                break;
            }
          }

          googlemapsTileSubtitle.setText(model.getTitle());
          googlemapsTileTitle.setVisibility(View.GONE);
          googlemapsTileDescription.setVisibility(View.VISIBLE);
          googlemapsTileDescription.setText("GOOGLE MAPS");
          loadImage(model.getImage(), googlemapsTileImageView, model.getSource());
          break;
        // The second source shows no category icon and hides and empties the title, so the
        // subtitle carries the place name.
        case "waze":
          tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_waze));
          googlemapsTileTitle.setVisibility(View.GONE);
          googlemapsTileTitle.setText("");
          googlemapsTileDescription.setVisibility(View.VISIBLE);
          googlemapsTileDescription.setText("WAZE");
          googlemapsLocationImageView.setImageBitmap(null);
          googlemapsTileSubtitle.setText(model.getTitle());
          loadImage(model.getImage(), googlemapsTileImageView, model.getSource());
          break;
      }
    }
  }

  public class UberViewHolder extends TileViewHolder {

    @BindView(R.id.uber_tile_title) TextView uberTileTitle;
    @BindView(R.id.uber_tile_subtitle) TextView uberTileSubtitle;
    @BindView(R.id.uber_tile_description) TextView uberTileDescription;
    @BindView(R.id.uber_tile_image_view) ImageView uberTileImageView;

    UberViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      uberTileTitle.setTypeface(Typeface.DEFAULT);
      uberTileSubtitle.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);
      tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.uber));
      uberTileTitle.setVisibility(View.GONE);

      loadImage(model.getImage(), uberTileImageView, model.getSource());
      uberTileSubtitle.setText(model.getTitle());
      // A null price shows the fixed label alone. Otherwise the label, a spaced hyphen and the
      // price are joined, so a price of "7" appears after " - ".
      if (model.getPrice() == null) {
        uberTileDescription.setText("UberX");
      } else {
        uberTileDescription.setText("UberX" + " - " + model.getPrice());
      }
    }
  }

  public class Eat24ViewHolder extends TileViewHolder {

    @BindView(R.id.eat24_tile_title) TextView eat24TileTitle;
    @BindView(R.id.eat24_tile_description) TextView eat24TileDescription;
    @BindView(R.id.eat24_image_view) ImageView eat24TileImageView;

    Eat24ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      eat24TileDescription.setTypeface(Typeface.DEFAULT);
      eat24TileTitle.setTypeface(Typeface.DEFAULT);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      eat24TileTitle.setText(model.getTitle());
      loadImage(model.getImage(), eat24TileImageView, model.getSource());

      // The first two sources get their own icon and label. Any other source reaching this holder
      // gets the third icon and label.
      if (model.getSource()
          .equals("eat24")) {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.eat24));
        eat24TileDescription.setText("EAT24");
      } else if (model.getSource()
          .equals("grubhub")) {
        // An exact match on this fixed image URL removes the corner icon. Any other image keeps
        // it.
        if ("https://lh3.googleusercontent.com/g_oNJbW0NKSivfYHmTy6ygWJfMCrCXjP1HVelsceuIoVxjJk57nfeAGGXP2hT8wIloOn=s180-rw".equals(model.getImage())) {
          tileCornerImageView.setImageDrawable(null);
        } else {
          tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.grubhub));
        }

        eat24TileDescription.setText("GRUBHUB");
      } else {
        tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.justeat));
        eat24TileDescription.setText("JUST EAT");
      }
    }
  }

  /**
   * A calendar suggestion card showing the title or event, the time text and an optional location
   * row.
   */
  public class CalendarViewHolder extends TileViewHolder {

    @BindView(R.id.calendar_tile_title) TextView calendarTileTitle;
    @BindView(R.id.calendar_tile_subtitle) TextView calendarSubTileTitle;
    @BindView(R.id.calendar_tile_time) TextView calendarTileTime;
    @BindView(R.id.calendar_tile_location_layout) RelativeLayout calendarLocationLayout;
    @BindView(R.id.calendar_tile_location) TextView calendarTileLocation;

    @BindView(R.id.calendar_time_layout) RelativeLayout calendarTimeLayout;

    CalendarViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);
      tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.calendar_icon));

      // The title is shown only when non-empty. The subtitle below is always hidden.
      if (model.getTitle() != null && !model.getTitle()
          .isEmpty()) {
        calendarTileTitle.setVisibility(View.VISIBLE);
        calendarTileTitle.setText(model.getTitle());
      } else {
        calendarTileTitle.setVisibility(View.GONE);
      }
      calendarSubTileTitle.setVisibility(View.GONE);

      // An event name overrides the title. For example the event "Lunch" shows "Add 'Lunch' to
      // calendar", and the title view is made visible even if the model's title was empty.
      if (model.getEvent() != null && !model.getEvent()
          .isEmpty()) {
        calendarTileTitle.setVisibility(View.VISIBLE);
        calendarTileTitle.setText("Add '" + model.getEvent() + "' to calendar");
      }

      // A date description, when present, is shown in place of the raw start time.
      if (model.getDateDescription() != null) {
        calendarTileTime.setText(model.getDateDescription());
      } else {
        calendarTileTime.setText(model.getStartTime());
      }
      // When the location row is shown, the time text is limited to two lines. Without it, the
      // time text may use three.
      if (model.getLocation() != null && !model.getLocation()
          .isEmpty()) {
        calendarLocationLayout.setVisibility(View.VISIBLE);
        calendarTileLocation.setText(model.getLocation());
        calendarTileTime.setMaxLines(2);
      } else {
        calendarLocationLayout.setVisibility(View.GONE);
        calendarTileTime.setMaxLines(3);
      }
    }
  }

  /**
   * A card for a direct action such as calling, emailing, adding a contact, copying a code or
   * sending a stop message. The link, shown in the description, holds the number, address or code.
   */
  public class PhoneViewHolder extends TileViewHolder {

    @BindView(R.id.phone_tile_title) TextView phoneTileTitle;
    @BindView(R.id.phone_tile_subtitle) TextView phoneSubtitle;
    @BindView(R.id.phone_tile_description) TextView phoneTileDescription;

    PhoneViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);

      // Auto-sizes the description between 6 and 18 sp in 1 sp steps. From API 26 the platform
      // method is used, and earlier versions use TextViewCompat. This runs on every bind.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        phoneTileDescription.setAutoSizeTextTypeUniformWithConfiguration(
            6, 18, 1, TypedValue.COMPLEX_UNIT_SP);
      } else {
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(phoneTileDescription, 6, 18, 1,
            TypedValue.COMPLEX_UNIT_SP);
      }

      // Every case puts the link into the description. Only the first case shows a subtitle, and
      // only when the description has non-whitespace text. The others always hide it.
      switch (model.getSource()) {
        case "ub_phone":
          tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.phone));
          phoneTileTitle.setText(model.getTitle());
          phoneTileDescription.setText(model.getLink());

          if (model.getDescription() != null && !model.getDescription()
              .trim()
              .isEmpty()) {
            phoneSubtitle.setText(model.getDescription());
            phoneSubtitle.setVisibility(View.VISIBLE);
          } else {
            phoneSubtitle.setVisibility(View.GONE);
          }
          break;
        case "ub_email":
          tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.email));
          phoneTileTitle.setText(model.getTitle());
          phoneTileDescription.setText(model.getLink());
          phoneSubtitle.setVisibility(View.GONE);
          break;
        case "add_contact":
          tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_contacts));
          phoneTileTitle.setText(model.getTitle());
          phoneTileDescription.setText(model.getLink());
          phoneSubtitle.setVisibility(View.GONE);
          break;
        case "copy_code":
          tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_menu_copy));
          phoneTileTitle.setText(model.getTitle());
          phoneTileDescription.setText(model.getLink());
          phoneSubtitle.setVisibility(View.GONE);
          break;
        case "stop":
          tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_stop));
          phoneTileTitle.setText(model.getTitle());
          phoneTileDescription.setText(model.getLink());
          phoneSubtitle.setVisibility(View.GONE);
          break;
      }
    }
  }

  /**
   * Holds the placeholder layout. It has no bind and is not a TileViewHolder, so onBindViewHolder
   * leaves it alone.
   */
  public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public PlaceholderViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * The generic tile used for unknown or null sources. It shows a title, an optional image, and
   * per-source tweaks for a few known source strings.
   */
  public class DefaultTileViewHolder extends TileViewHolder {

    @BindView(R.id.tile_top_container_image_view) ImageView tileTopContainerImageView;
    @BindView(R.id.tile_top_container_image_view_2) ImageView tileTopContainerImageView2;
    @BindView(R.id.tile_top_container_gradient) View tileTopContainerGradient;
    @BindView(R.id.tile_bottom_container_layout) RelativeLayout tileBottomContainer;
    @BindView(R.id.default_tile_tile_title) TextView tileTitle;
    @BindView(R.id.default_tile_tile_description) TextView tileDescription;
    @BindView(R.id.default_tile_tile_price) TextView tilePrice;
    @BindView(R.id.default_tile_tile_rating_view) RatingBar tileRating;

    DefaultTileViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
      tileTitle.setTypeface(Typeface.DEFAULT);
      tileDescription.setTypeface(Typeface.DEFAULT);
      tilePrice.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Null title or description values leave the text the recycled view already had.
     */
    @Override public void bind(TileModel model, int position) {
      super.bind(model, position);
      String tileTitleString = model.getTitle();
      String description = model.getDescription();
      String tileImageUrlString = model.getImage();
      String providerName = model.getSource();

      if (tileTitleString != null) {
        tileTitle.setText(tileTitleString);
      }

      if (description != null) {
        tileDescription.setText(description);
      }

      // The second image and the description are reset on every bind. The description set just
      // above is cleared here, so only a switch case below can fill it.
      tileTopContainerImageView2.setVisibility(View.GONE);
      tileDescription.setText("");

      // The image is loaded only when both the URL and the source are present. Otherwise the top
      // image keeps whatever it showed before.
      if (tileImageUrlString != null && providerName != null) {
        loadImage(tileImageUrlString, tileTopContainerImageView, providerName);
      }

      // Sources without a case keep the state set above, with the corner icon visible as the base
      // bind left it.
      switch (model.getSource()) {
        case "news":
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tileCornerImageView.setImageDrawable(context.getResources()
                .getDrawable(R.drawable.fa_read, null));
          }
          tileCornerImageView.setVisibility(View.GONE);
          tileTopContainerGradient.setVisibility(View.GONE);
          // If getHost throws, the description stays empty, since it was cleared above.
          try {
            String host = MessageUtils.getHost(model.getLink());
            tileDescription.setText(host);
          } catch (URISyntaxException e) {
            e.printStackTrace();
          }
          break;
        case "video":
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The play overlay is shown only on API 21 and above. On older versions it stays
            // hidden from the reset above.
            tileTopContainerImageView2.setVisibility(View.VISIBLE);
            tileTopContainerImageView2.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.play_button_3));
          }
          tileCornerImageView.setVisibility(View.GONE);
          tileTopContainerGradient.setVisibility(View.GONE);
          try {
            String host = MessageUtils.getHost(model.getLink());
            tileDescription.setText(host);
          } catch (URISyntaxException e) {
            e.printStackTrace();
          }
          break;
        // The top image and corner icon are made visible explicitly, because other cases may have
        // hidden them on this recycled view.
        case "hotel":
          tileTopContainerGradient.setVisibility(View.GONE);
          tileTopContainerImageView.setVisibility(View.VISIBLE);
          tileCornerImageView.setVisibility(View.VISIBLE);
          tileCornerImageView.setImageResource(R.drawable.hotel);
          tileDescription.setText("BOOKING");
          break;
        case "url":
          tileCornerImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fa_url));
          tileCornerImageView.setVisibility(View.VISIBLE);
          break;
        case "opentable":
          tileCornerImageView.setVisibility(View.GONE);
          tileTopContainerGradient.setVisibility(View.GONE);
          tileDescription.setText("OPENTABLE");
          break;
        case "stubhub":
          tileCornerImageView.setVisibility(View.GONE);
          tileTopContainerGradient.setVisibility(View.GONE);
          tileTopContainerImageView.setVisibility(View.VISIBLE);
          // This case shows the source string itself, uppercased, as the description.
          tileDescription.setText(providerName.toUpperCase());
          break;
      }
    }
  }
  /**
   * The base for every tile holder. It binds the shared views, records where a touch began for the
   * drag shadow, and keeps a selected flag that turns click handling off. Subclasses must call
   * super.bind first, because it makes the corner icon visible, and many subclasses hide it again
   * afterwards.
   */
  public abstract class TileViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.tile_image_view) protected ImageView tileImageView;
    @BindView(R.id.card_view) protected CardView cv;
    @BindView(R.id.tile_corner_image_view) protected ImageView tileCornerImageView;
    @BindView(R.id.overlay_view) protected View overlayView;

    /**
     * When true, the overlay is shown and the item takes no clicks. Set through updateSelection.
     */
    private boolean selected;
    /**
     * The last ACTION_DOWN point in view coordinates. It is passed to TileDragShadowBuilder when a
     * long press starts a drag.
     */
    int touchX;
    int touchY;

    /**
     * The data index set by onBindViewHolder (adapter position - 1, or 0 without a dataSource).
     * The click and long-click handlers read it with no offset.
     */
    int position;

    public TileViewHolder(View itemView) {
      super(itemView);
      // Binds the base fields. Subclasses call ButterKnife.bind again in their own constructors
      // for their own fields.
      ButterKnife.bind(this, itemView);

      itemView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          // The drag carries an empty clip. The real payload travels as the local state passed to
          // startDrag.
          ClipData data = ClipData.newPlainText("", "");
          View.DragShadowBuilder shadowBuilder =
              new TileDragShadowBuilder(itemView, touchX, touchY);
          TileModel model;
          if (dataSource != null) {
            model = dataSource.getTile(position);
          } else {
            model = fallbackModel;
          }
          // For the action-type sources listed, returning false starts no drag and leaves the long
          // click unconsumed. getSource must be non-null here.
          if (model.getSource()
              .equals("calendar")
              || model.getSource()
              .equals("ub_phone")
              || model.getSource()
              .equals("add_contact")
              || model.getSource()
              .equals("copy_code")
              || model.getSource()
              .equals("stop")
              || model.getSource()
              .equals("ub_email")
              || model.getSource()
              .equals("share_contact")
              ||model.getSource()
              .equals("missing_location")){
            return false;
          }

          cv.setDrawingCacheEnabled(true);

          // A drop target receives the tile model when there is a dataSource, or the chat author
          // object when there is not, each in a one-element array.
          Object[] tiles;
          if (dataSource != null) {
            tiles = new Object[]{model};
          } else {
            tiles = new Object[]{chatAuthor};
          }
          // Uses the View.startDrag platform call with the shadow anchored at the recorded touch
          // point.
          itemView.startDrag(data, //data to be dragged
              shadowBuilder, //drag shadow
              tiles, //local data about the drag and drop operation
              0   //flags (not currently used, set to 0)
          );

          // Vibrates only on the path where a drag was started.
          MessageUtils.vibrate(itemView.getContext());
          return true;
        }
      });
      itemView.setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {
          // Masking with ACTION_MASK drops the pointer-index bits, so only the first finger's down
          // event updates the point.
          if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
          }
          return false; // Start default resolution so the view is properly notified and can manage the long click.
        }
      });
    }

    /**
     * Clears the main image to transparent unless the image is null or the source is one of those
     * listed, whose holders draw their own images. The corner icon is made visible whenever the
     * source is non-null. With a non-null image, the source must also be non-null for these equals
     * calls.
     */
    public void bind(TileModel model, int position) {
      String tileImageViewUrlString = model.getImage();
      String cardViewTypeString = model.getSource();
      if (tileImageViewUrlString != null
          && !cardViewTypeString.equals("ub_phone")
          && !cardViewTypeString.equals("copy_code")
          && !cardViewTypeString.equals("stop")
          && !cardViewTypeString.equals("add_contact")
          && !cardViewTypeString.equals("ub_email")
          && !cardViewTypeString.equals("amazon")
          && !cardViewTypeString.equals("drizly")
          && !cardViewTypeString.equals("tesco")
          && !cardViewTypeString.equals("linkedin")
          && !cardViewTypeString.equals("twitter")
          && !cardViewTypeString.equals("fandango")
          && !cardViewTypeString.equals("odeon")
          && !cardViewTypeString.equals("wikipedia")
          && !cardViewTypeString.equals("googlemaps")
          && !cardViewTypeString.equals("uber")
          && !cardViewTypeString.equals("flightTickets")
          && !cardViewTypeString.equals("eat24")
          && !cardViewTypeString.equals("grubhub")
          && !cardViewTypeString.equals("justeat")
          && !cardViewTypeString.equals("venmo")
          && !cardViewTypeString.equals("lydia")
          && !cardViewTypeString.equals("ub_website")
          && !cardViewTypeString.equals("calendar")
          && !cardViewTypeString.equals("sephora")
          && !cardViewTypeString.equals("boots")) {
        tileImageView.setImageResource(android.R.color.transparent);
      }

      if (cardViewTypeString != null) {
        tileCornerImageView.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Shows or hides the overlay and reinstalls the click listener from scratch. The old listener
     * is removed first, so a selected item ends up with none. The return value is just the
     * selected flag.
     */
    public boolean refreshClickState() {
      overlayView.setVisibility(selected ? View.VISIBLE : View.GONE);

      itemView.setOnClickListener(null);
      itemView.setClickable(!selected);
      itemView.setFocusable(!selected);
      // A selected item returns here with no listener and clicking disabled.
      if (selected) {
        return selected;
      }

      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The size guard skips clicks whose stored index no longer fits the data, for example
          // when the tile count has changed since the last bind.
          int size;
          if (dataSource != null) {
            size = dataSource.getTileCount();
          } else {
            size = 1;
          }
          if (position < size && position >= 0) {
            TileModel model;
            if (getAdapter().dataSource != null) {
              model = dataSource.getTile(position);
            } else {
              model = fallbackModel;
            }
            // A model with a null source does nothing on click. No events are logged.
            final String providerName = model.getSource();
            if (providerName != null) {
              final JSONObject jsonObj = new JSONObject();
              // Event names are built from the source. A tutorial tile with source "calendar" logs
              // "Tut-MC click - calendar". "Any MC click" is logged for every click, and all
              // events share one empty JSON object.
              String eventName = "MC click - " + providerName;
              if (model.isTutorial()) {
                eventName = "Tut-" + eventName;
              }
              MessageUtils.logEvent(context, eventName, jsonObj);
              MessageUtils.logEvent(context, "Any MC click", jsonObj);
              // The eight action-type sources count as non-provider tiles. Every other source also
              // logs "Any MCprov click".
              boolean notProv;
              switch (providerName) {
                case "ub_phone":
                case "ub_email":
                case "ub_website":
                case "add_contact":
                case "copy_code":
                case "stop":
                case "calendar":
                case "share_contact":
                  notProv = true;
                  break;
                default:
                  notProv = false;
              }
              if (!notProv) {
                MessageUtils.logEvent(context, "Any MCprov click", jsonObj);
              }
              // These three first-click checks are independent, so one click can log zero to three
              // of these events.
              if (dataSource != null && dataSource.isFirstTileClick()) {
                MessageUtils.logEvent(context, "MC Group first click", jsonObj);
              }
              if(dataSource != null && dataSource.isFirstIntentTileClick()){
                MessageUtils.logEvent(context, "MCint Group first click", jsonObj);
              }
              if (dataSource != null && dataSource.isFirstProviderTileClick()) {
                MessageUtils.logEvent(context, "MCprov Group first click", jsonObj);
              }
              // Dispatches on the source. Each branch below handles one action source, and any
              // other source with a link is opened through openTile.
              if (providerName.equals("uber")) {
                // A click does nothing unless both coordinates are present.
                if (model.getLatitude() != null && model.getLongitude() != null) {
                  openTile(model);
                }
              } else if (providerName.equals("ub_phone")){
                if (model.getLink() == null) return;
                try {
                  // Opens the dialer with the number pre-filled through a tel URI built by
                  // Uri.fromParts. TILE_CLICK is posted only after startActivity returns.
                  Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", model.getLink(), null));
                  context.startActivity(intent);
                  EventBus.getDefault().post(new BusEvent(null, BusEvent.EventType.TILE_CLICK));
                } catch (ActivityNotFoundException activityException) {
                  // If no dialer answered and CALL_PHONE is not granted, the user is told and
                  // asked for the permission, but only from an Activity that is not finishing.
                  // TILE_CLICK is posted in that case even though no call was placed.
                  if(ContextCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    try {
                      if (context instanceof Activity) {
                        if(((Activity) context).isFinishing()) {
                          return;
                        }
                        Toast.makeText(context, "Messages app is not allowed to make calls, you can change that in your settings.", Toast.LENGTH_LONG).show();
                        ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CALL_PHONE}, 2020);
                      }
                    }catch (Exception e){}
                    EventBus.getDefault().post(new BusEvent(null, BusEvent.EventType.TILE_CLICK));
                  }else {
                    // With the permission granted, the number is called directly with ACTION_CALL.
                    // FLAG_ACTIVITY_NEW_TASK allows context to be a non-Activity.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + model.getLink()));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                      context.startActivity(intent);
                      EventBus.getDefault().post(new BusEvent(null, BusEvent.EventType.TILE_CLICK));
                    } catch (ActivityNotFoundException e) {
                      e.printStackTrace();
                    }
                  }
                }
              } else if (providerName.equals("add_contact")) {
                if (model.getLink() == null) return;
                try {
                  // First tries the contacts screen that shows or creates a contact for the
                  // number, forcing creation. If no activity handles it, falls back to a plain
                  // insert form with the number as a phone extra, and finally to a short failure
                  // toast.
                  Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, Uri.parse("tel:" + model.getLink()));
                  intent.putExtra(ContactsContract.Intents.EXTRA_FORCE_CREATE, true);
                  context.startActivity(intent);

                  EventBus.getDefault().post(new BusEvent(null, BusEvent.EventType.TILE_CLICK));
                }catch (ActivityNotFoundException activityException) {
                  try {
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, model.getLink());
                    context.startActivity(intent);

                    EventBus.getDefault().post(new BusEvent(null, BusEvent.EventType.TILE_CLICK));
                  }catch (ActivityNotFoundException exception2) {
                    try {
                      if (context instanceof Activity) {
                        if(((Activity) context).isFinishing()) {
                          return;
                        }
                        Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                      }
                    }catch (Exception e){}
                  }
                }
              } else if (providerName.equals("stop")){
                try {
                  // Asks for confirmation first, with the description and link formatted into the
                  // message. The cancel button has a null listener, so it only closes the dialog.
                  // Any exception while building or showing the dialog is ignored.
                  new AlertDialog.Builder(context)
                      .setTitle(R.string.confirmation_text)
                      .setMessage(String.format(context.getString(R.string.send_stop_confirm_message), model.getDescription(), model.getLink()))
                      .setPositiveButton(R.string.confirm_button, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int whichButton) {
                          if (dataSource == null) return;
                          // Runs as soon as the user confirms. The model is removed only after the
                          // animation, through dataSource.removeTile(model) in onAnimationEnd.
                          dataSource.sendStopMessage(model.getDescription(), model.getLink());

                          // Shrinks the item to nothing around its centre over 500 ms.
                          // setFillAfter keeps it at zero size until the tile is removed.
                          Animation fadeOut = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                          fadeOut.setFillAfter(true);
                          fadeOut.setDuration(500);
                          fadeOut.setAnimationListener(new Animation.AnimationListener() {
                            @Override public void onAnimationStart(Animation animation) {
                            }

                            @Override public void onAnimationEnd(Animation animation) {
                              if (context instanceof Activity && !((Activity) context).isFinishing()) {
                                try {
                                  Toast toast = Toast.makeText(context, R.string.message_sent, Toast.LENGTH_SHORT);
                                  toast.setGravity(Gravity.CENTER, 0, 0);
                                  toast.show();
                                }catch (Exception e){}
                              }
                              // Runs whether or not the toast could be shown, so the tile is
                              // always removed once the animation ends.
                              dataSource.removeTile(model);
                            }

                            @Override public void onAnimationRepeat(Animation animation) {
                            }
                          });
                          itemView.startAnimation(fadeOut);
                        }
                      })
                      .setNegativeButton(R.string.cancel_button_title, null)
                      .show();
                } catch (Exception e){}
              } else if (providerName.equals("copy_code")){
                  // Copies the code, which is held in the link, using it as both the clip label
                  // and the text. A null link ends the click. This branch posts no TILE_CLICK
                  // event.
                  if (model.getLink() == null) return;
                  ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                  ClipData clip = ClipData.newPlainText(model.getLink(), model.getLink());
                  clipboard.setPrimaryClip(clip);

                  Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
                  fadeOut.setAnimationListener(new Animation.AnimationListener(){
                    @Override public void onAnimationStart(Animation animation) {}

                    @Override public void onAnimationEnd(Animation animation) {
                      // The confirmation toast is shown only from an Activity that is still
                      // running when the zoom-out animation ends.
                      if(!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
                      Toast toast = Toast.makeText(context, R.string.code_copied, Toast.LENGTH_SHORT);
                      toast.setGravity(Gravity.CENTER, 0, 0);
                      try {
                        toast.show();
                      } catch (Exception e) {}
                    }

                    @Override public void onAnimationRepeat(Animation animation) {}
                  });
                  itemView.startAnimation(fadeOut);
              } else if (providerName.equals("ub_email")){
                // Builds a mailto URI for the address in the link and lets the user pick an app
                // through a chooser. If no activity is found, a toast says no email client is
                // installed.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", model.getLink(), null));
                try {
                  context.startActivity(Intent.createChooser(intent, "Send email..."));
                  EventBus.getDefault().post(new BusEvent(null, BusEvent.EventType.TILE_CLICK));
                }catch (ActivityNotFoundException e) {
                  try {
                    if(!(context instanceof Activity) || ((Activity) context).isFinishing()) return;
                    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                  }catch (Exception e2){}
                }
              } else if (providerName.equals("calendar")){
                // Use calendar functions
                Intent intent = new Intent(Intent.ACTION_EDIT);
                // Opens a new event in an editor. Start and end times are added only when
                // non-zero, and location and title only when non-empty, so a zero time means the
                // editor keeps its own default.
                intent.setType("vnd.android.cursor.item/event");
                long startTime = model.getEventStartTime();
                long endTime = model.getEventEndTime();

                if (startTime != 0)
                  intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
                if (endTime != 0)
                  intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);

                if (model.getLocation() != null && !model.getLocation()
                    .isEmpty()){
                  intent.putExtra(CalendarContract.Events.EVENT_LOCATION, model.getLocation());
                }

                if (model.getEvent() != null && !model.getEvent()
                    .isEmpty()){
                  intent.putExtra(CalendarContract.Events.TITLE, model.getEvent());
                }

                try {
                  context.startActivity(intent);
                } catch (Exception e) {
                  // When no calendar editor opens, the calendar app's store page is tried, and
                  // after that the MessageUtils.showToast message.
                  try {
                    Intent intent2 = new Intent(Intent.ACTION_VIEW);
                    intent2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.calendar"));
                    context.startActivity(intent2);
                  }catch (Exception e2){
                    MessageUtils.showToast(context, R.string.no_apps_to_handle);
                  }
                }

                // Posted after every attempt, whether the editor, the store page or only the toast
                // was reached.
                EventBus.getDefault().post(new BusEvent(null, BusEvent.EventType.TILE_CLICK));
              } else if (providerName.equals("share_contact")){
                // Sharing is handed to the data source. TILE_CLICK is posted even when there is no
                // data source.
                if (dataSource != null) dataSource.shareContact(model.getContactName());

                EventBus.getDefault().post(new BusEvent(null, BusEvent.EventType.TILE_CLICK));
              }  else if (providerName.equals("missing_location")){
                // Only asks the data source for a location, and posts no TILE_CLICK event.
                if (dataSource != null) dataSource.requestLocation();
              }
              else if (providerName.equals("app")){
                // For an installed app, its launch intent is started. When the app id is this
                // app's own package, the store page is opened instead, with a default URL filled
                // in when the model has none. A missing launch intent, a failed launch or an app
                // that is not installed all fall back to openTile.
                String id = model.getAppId();
                if (id != null && MessageUtils.isAppInstalled(id, context)) {
                  if (context.getPackageName().equals(model.getAppId())) {
                    if (model.getPlaystore() == null) {
                      model.setPlaystore("https://play.google.com/store/apps/details?id=com.group.chat.message");
                    }

                    // The store page is tried in the store app, then in the browser package, then
                    // with any handler. Each helper returns true once an activity has started.
                    if (tryOpenWithPackage(model.getPlaystore(), "com.android.vending")) return;
                    if (tryOpenWithPackage(model.getPlaystore(), "com.android.chrome")) return;
                    // Open link in default browser.
                    tryOpenWithPackage(model.getPlaystore(), null);
                  }else {
                    try {
                      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(id);
                      if (launchIntent == null) {
                        openTile(model);
                        return;
                      }
                      context.startActivity(launchIntent);

                      EventBus.getDefault().post(new BusEvent(null, BusEvent.EventType.TILE_CLICK));
                    } catch (ActivityNotFoundException e) {
                      openTile(model);
                    }
                  }
                }else {
                  openTile(model);
                }
              }
              else if (model.getLink() != null) {
                // A source with no branch of its own and a null link does nothing on click, though
                // the click events were already logged above.
                openTile(model);
              }
            }
          }
        }
      });
      // Reached on the unselected path, so this always returns false.
      return selected;
    }

    /**
     * Stores the flag on the holder and mirrors it into fallbackModel, where onBindViewHolder
     * reads it back on the next bind, then reapplies the overlay and click state.
     */
    public void updateSelection(boolean selected) {
      this.selected = selected;
      if( fallbackModel != null) {
        fallbackModel.setSelected(selected);
      }
      refreshClickState();
    }

    MainRecyclerViewAdapter getAdapter() {
      return MainRecyclerViewAdapter.this;
    }
  }

  /**
   * An empty spacer for the first and last positions. Only its width is set, in
   * onCreateViewHolder.
   */
  public class PaddingViewHolder extends RecyclerView.ViewHolder {

    public PaddingViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Sizes are read from MessageUtils once, here. Later changes to what those calls return do not
   * reach the cached fields of an existing adapter.
   */
  public MainRecyclerViewAdapter(Context context, TileDataSource dataSource) {
    this.context = context;
    this.dataSource = dataSource;

    // The card width is used only to derive the leading padding width.
    float bigCardWidth = MessageUtils.getMagicCardWidth(context);
    tileWidth = (int) MessageUtils.getTileWidth(context);
    tileHeight = (int) MessageUtils.getTileHeight(context);
    // Example: getMagicCardWidth() at 1000 and getTileWidth() at 300 give 1000 - 750 = 250. The value is cast to int with
    // truncation and not clamped, so a product above getMagicCardWidth() gives a negative width.
    leadingPaddingWidth = (int) (bigCardWidth - tileWidth * 2.5F);
    // 10dp converted to pixels for this device.
    trailingPaddingWidth = (int) MessageUtils.dpToPx(context, 10.0F);
  }

  /**
   * Without a dataSource the adapter shows the placeholder until setTiles supplies a fallback
   * model. Sizing matches the other constructor.
   */
  public MainRecyclerViewAdapter(Context context) {
    this.context = context;

    float bigCardWidth = MessageUtils.getMagicCardWidth(context);
    tileWidth = (int) MessageUtils.getTileWidth(context);
    tileHeight = (int) MessageUtils.getTileHeight(context);
    leadingPaddingWidth = (int) (bigCardWidth - tileWidth * 2.5F);
    trailingPaddingWidth = (int) MessageUtils.dpToPx(context, 10.0F);
  }

  /**
   * Empty or null sources clear the view. If MessageUtils.isDataImage accepts the string, decodeDataImage
   * builds the bitmap. Anything else goes through ChatGlide at width getTileWidth().
   */
  private void loadImage(String imageSrc, ImageView imageView, String providerName) {
    if (imageSrc == null || imageSrc.isEmpty()) {
      imageView.setImageBitmap(null);
      return;
    }

    if (MessageUtils.isDataImage(imageSrc)) {
      imageView.setImageBitmap(MessageUtils.decodeDataImage(imageSrc));
    } else {
      // The width is read through the application context, which has the same resources. override
      // with a single value asks Glide for a square target of that size.
      int imageWidth = (int) MessageUtils.getTileWidth(context.getApplicationContext());
      // "linkedin" and "twitter" load through context with a circle crop. Every other source loads
      // through the application context with a listener.
      if (providerName.equals("linkedin") || providerName.equals("twitter")) {
        // When MessageUtils.canLoadImage is false, nothing is loaded and the view keeps its current content.
        if (!MessageUtils.canLoadImage(context)) {
          return;
        }
        ChatGlide.with(context).load(imageSrc).override(imageWidth).apply(RequestOptions.circleCropTransform()).into(imageView);
      }else {
        if (!MessageUtils.canLoadImage(context)) {
          return;
        }
        // Loading through the application context ties the request to the application's lifecycle
        // rather than to a screen. dontAnimate turns off the fade-in, so recycled views switch
        // images at once.
        ChatGlide.with(context.getApplicationContext())
                .load(imageSrc)
                .override(imageWidth)
                .listener(new RequestListener<Drawable>() {
                  // Both callbacks return false, so Glide goes on to set the result or failure on
                  // the view as usual, and the listener changes nothing.
                  @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    return false;
                  }

                  @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {


                    return false;
                  }
                })
            .apply(new RequestOptions().dontAnimate())
            .into(imageView);
      }
    }
  }

  /**
   * Like loadImage, but for website tiles. Photos load as bitmaps that are checked against
   * websiteImageUrls and then passed to fitBitmapToView, which picks padding and scaling from the
   * pixels before the image is drawn.
   */
  private void loadImageForModel(String imageSrc, final ImageView imageView, TileModel model) {
    if (imageSrc == null || imageSrc.isEmpty()) {
      // Empty sources show the placeholder drawable only when the model reports
      // hasNoImageForWebsite. Otherwise the view is left as the caller set it.
      if (model.hasNoImageForWebsite()) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.ic_website_placeholder);
      }
      return;
    }

    // Data images are decoded directly and skip the pixel analysis.
    if (MessageUtils.isDataImage(imageSrc)) {
      imageView.setImageBitmap(MessageUtils.decodeDataImage(imageSrc));
    } else {
      if (model.getSource().equals("linkedin") || model.getSource().equals("twitter")) {
        if (!MessageUtils.canLoadImage(context)) {
          return;
        }
        // Circle-cropped with no size override, unlike loadImage.
        ChatGlide.with(context).load(imageSrc).apply(RequestOptions.circleCropTransform()).into(imageView);
      }else {
        // The bitmap is requested at the tile's own size from getTileWidth() and getTileHeight().
        int imageWidth = (int) MessageUtils.getTileWidth(context);
        int imageHeight = (int) MessageUtils.getTileHeight(context);
        if (!MessageUtils.canLoadImage(context)) {
          return;
        }
        // submit() loads into a detached target, so Glide never draws on the view itself. Only the
        // listener below writes to it. Both callbacks return true to tell Glide the result was
        // handled.
        ChatGlide.with(context).asBitmap()
            .load(imageSrc)
            .apply(new RequestOptions().dontAnimate().dontTransform().override(imageWidth, imageHeight))
            .listener(new RequestListener<Bitmap>() {
              @Override public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target,
                  boolean b) {
                // If the view has been rebound to another URL since this request started, the
                // failure is ignored. Otherwise the placeholder is shown centred.
                if (!imageSrc.equals(websiteImageUrls.get(imageView))) return true;
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView.setImageResource(R.drawable.ic_website_placeholder);
                return true;
              }

              @Override
              public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource source, boolean b) {
                // The same stale check. The loaded bitmap is only analysed, and fitBitmapToView
                // loads the URL into the view again.
                if (!imageSrc.equals(websiteImageUrls.get(imageView))) return true;
                fitBitmapToView(imageSrc, bitmap, imageView);
                return true;
              }
            })
            .submit();
      }
    }
  }

  /**
   * Scans the bitmap on an AsyncTask background thread, then adjusts and loads the view on the
   * main thread in onPostExecute. The result array holds two flags: whether every pixel is pure
   * white or zero RGB, and whether any zero-RGB pixel was seen.
   */
  private void fitBitmapToView(String url, Bitmap bitmap, ImageView imageView) {
    new AsyncTask<Void, Void, Boolean[]>() {

      @Override protected Boolean[] doInBackground(Void... params) {
        Boolean[] returnVal = new Boolean[2];

        // A bitmap already recycled returns null, and onPostExecute then loads the URL without
        // adjustments.
        if (bitmap.isRecycled()) {
          return null;
        }
        int pixelColor;
        int width;
        int height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();
        boolean isWhiteImage = true;
        boolean isTransparent = false;
        // Stops scanning early if the bitmap gets recycled meanwhile
        for (int x = 0; x < width && !bitmap.isRecycled(); x++) {
          for (int y = 0; y < height && !bitmap.isRecycled(); y++) {
            // Masking with 0xffffff drops alpha, so fully transparent pixels and opaque black both
            // read as 0 and set the second flag.
            pixelColor = bitmap.getPixel(x, y) & 0xffffff;
            if (pixelColor == 0) {
              isTransparent = true;
            }
            // 16777215 equals 0xffffff after the mask. The first pixel that is neither this nor 0
            // clears the first flag and stops the scan. Example 2x2: column 0 white, white; column
            // 1 black, then red gives [false, true].
            if (pixelColor != 16777215 && pixelColor != 0) {
              isWhiteImage = false;
              break;
            }
          }
          if (!isWhiteImage) break;
        }
        returnVal[0] = isWhiteImage;
        returnVal[1] = isTransparent;

        return returnVal;
      }

      // Drops the result if the view now expects another URL.
      @Override protected void onPostExecute(Boolean[] isWhiteImage) {
        super.onPostExecute(isWhiteImage);
        if (!url.equals(websiteImageUrls.get(imageView))) {
          return;
        }
        if (isWhiteImage == null) {
          if(!MessageUtils.canLoadImage(context)) {
            return;
          }
          ChatGlide.with(context).load(url).apply(new RequestOptions().dontAnimate().dontTransform()).into(imageView);
          return;
        }
        int padding = (int) MessageUtils.dpToPx(context, 8);
        // An image of only white and zero-RGB pixels gets 8dp padding and the image_bg background
        // colour, and keeps the scale type set by WebsiteViewHolder.
        if (isWhiteImage[0]) {
          imageView.setPadding(padding, padding, padding, padding);
          if (!MessageUtils.canLoadImage(context)) {
            return;
          }
          ChatGlide.with(context).load(url).apply(new RequestOptions().dontAnimate().dontTransform()).into(imageView);
          imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.image_bg));
        } else {
          // Any other image gets a white background. If a zero-RGB pixel was seen before the scan
          // stopped, it is cropped to fill. Otherwise it gets 8dp padding and is centred inside.
          imageView.setBackgroundColor(Color.WHITE);
          if(isWhiteImage[1]){
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
          } else {
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setAdjustViewBounds(false);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
          }
          if (!MessageUtils.canLoadImage(context)) {
            return;
          }
          ChatGlide.with(context).load(url).apply(new RequestOptions().dontAnimate().dontTransform()).into(imageView);
        }
      }
    }.execute();
  }

  /**
   * Tries handlers in order until one starts. For an installed app: the deeplink (or the link when
   * there is none) in that app, then the link in the browser package, then any handler. For an app
   * that is not installed, the store page is used unless the model prefers the web app or has no
   * store URL, and the plain link is used after that.
   */
  private void openTile(TileModel model) {
    if (model.getAppId() != null && !model.getAppId().isEmpty() && MessageUtils.isAppInstalled(model.getAppId(), context)) {
      if (model.getDeeplink() != null && !model.getDeeplink().isEmpty()) {
        // A failed deeplink falls back to the plain link, not to the deeplink in a browser.
        if (tryOpenWithPackage(model.getDeeplink(), model.getAppId())) return;
        if (tryOpenWithPackage(model.getLink(), "com.android.chrome")) return;
        // Open link in default browser.
        tryOpenWithPackage(model.getLink(), null);
      }else {
        if (tryOpenWithPackage(model.getLink(), model.getAppId())) return;
        if (tryOpenWithPackage(model.getLink(), "com.android.chrome")) return;
        // Open link in default browser.
        tryOpenWithPackage(model.getLink(), null);
      }
    }else {
      // When the model prefers the web app, or has no store URL, the store is skipped and the link
      // is opened directly.
      if (!model.isUseWebApp() && model.getPlaystore() != null && !model.getPlaystore().isEmpty()) {
        if (tryOpenWithPackage(model.getPlaystore(), "com.android.vending")) return;
        if (tryOpenWithPackage(model.getPlaystore(), "com.android.chrome")) return;
        // Open link in default browser.
        tryOpenWithPackage(model.getPlaystore(), null);
      }else {
        if (tryOpenWithPackage(model.getLink(), "com.android.chrome")) return;
        // Open link in default browser.
        tryOpenWithPackage(model.getLink(), null);
      }
    }
  }

  /**
   * Returns false at once for a null or empty URL, so the caller's chain moves to its next option.
   */
  private boolean tryOpenWithPackage(String url, String packageName) {
    if (url == null || url.isEmpty()) return false;
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // A null package leaves the intent implicit, so any matching activity may handle it.
    // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
    intent.setPackage(packageName);
    try {
      context.startActivity(intent);
      // Every successful open posts TILE_CLICK. Only ActivityNotFoundException is caught, and it
      // is turned into false. Any other exception propagates.
      EventBus.getDefault().post(new BusEvent(null, BusEvent.EventType.TILE_CLICK));
      return true;
    } catch (ActivityNotFoundException e) {
    }
    return false;
  }

  /**
   * The adapter position doubles as the item id. RecyclerView uses these ids only when stable ids
   * are enabled.
   */
  @Override
  public long getItemId(int position){
    return position;
  }
}
