package com.group.chat.message.presentation.messenger;

/**
 * Ad settings. Lifetimes are in seconds: a message older than messageLifetime makes no ad, and an
 * ad entry lives entryLifetime after it is made. Only tiles from supportedSources become ads.
 */
public class AdConfig {
    public static long messageLifetime = 7 * 24 * 3600;
    public static long entryLifetime = 3600;
    public static String[] supportedSources = {"amazon", "sephora", "hotel", "flightTickets"};
}
