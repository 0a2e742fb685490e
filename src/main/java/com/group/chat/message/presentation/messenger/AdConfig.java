package com.group.chat.message.presentation.messenger;

import android.location.Location;

/**
 * Ad and tile settings read by NativeAdManager, the ad repository and the tile services. Lifetimes
 * are in seconds: a message older than messageLifetime makes no ad, and an ad entry lives
 * entryLifetime after it is made.
 */
public class AdConfig {

    public enum AdNetwork {
        SMAATO,
        FBAD,
        ADMOB,
        MOPUB,
        CUSTOM_ADS,
        ALL
    }

    public static AdNetwork network = AdNetwork.ALL;

    public static Location location;

    public static String[] keywords;

    public static String contentUrl;

    public static long countdownMillis = 60000L;

    public static int fallbackDelaySeconds = 10;

    public static long messageLifetime = 7 * 24 * 3600L;

    public static long entryLifetime = 3600L;

    /** Tile sources that become contextual ads; MessengerAdapter has a row style for each. */
    public static String[] supportedSources = {"hotel", "flightTickets", "sephora", "amazon", "fandango"};

    /** Providers ProviderWebView knows how to read. */
    public static String[] supportedProviders = {"amazon", "booking", "boots", "change_money", "custom_provider",
            "drizly", "eat24", "edreams", "fandango", "fandango_celebrity", "fandango_movie_genre", "getyourguide",
            "google_maps", "googlemaps", "grubhub", "justeat", "justeat_cuisine", "meetup", "mr_porter",
            "net_a_porter", "odeon", "opentable", "sephora", "stubhub", "tmdb", "viator", "yelp", "yelp_list",
            "youtube"};

    public static boolean skipTileStorage;
}
