package com.group.chat.message.presentation.browser;

/**
 * Holds the headline of the Facebook ad last opened.
 */
public class FacebookBrowserActivity {

    public static String launchUrl;
}
