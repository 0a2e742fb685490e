package com.group.chat.message.common;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.telephony.PhoneNumberUtils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Tells what kind of short code a number is in a country, from the platform's own table of short
 * codes (the one Android checks premium SMS against), in the platform's categories.
 */
public class ShortCodeChecker {

    public static final int NOT_SHORT_CODE = 0;
    public static final int FREE_SHORT_CODE = 1;
    public static final int STANDARD_SHORT_CODE = 2;
    public static final int POSSIBLE_PREMIUM_SHORT_CODE = 3;
    public static final int PREMIUM_SHORT_CODE = 4;

    private final Context context;

    public ShortCodeChecker(Context context) {
        this.context = context;
    }

    /**
     * countryIso is a two-letter code such as "us". Without an entry for the country, a number of
     * five digits or fewer may be premium and a longer one is no short code.
     */
    public int getShortCodeCategory(String number, String countryIso) {
        String digits = PhoneNumberUtils.extractNetworkPortion(number);
        if (digits == null || digits.isEmpty()) {
            return NOT_SHORT_CODE;
        }
        Resources resources = context.getResources();
        int table = resources.getIdentifier("sms_short_codes", "xml", "android");
        if (table != 0 && countryIso != null) {
            try (XmlResourceParser parser = resources.getXml(table)) {
                for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "shortcode".equals(parser.getName())
                            && countryIso.equalsIgnoreCase(parser.getAttributeValue(null, "country"))) {
                        if (matches(digits, parser.getAttributeValue(null, "free"))) return FREE_SHORT_CODE;
                        if (matches(digits, parser.getAttributeValue(null, "standard"))) return STANDARD_SHORT_CODE;
                        if (matches(digits, parser.getAttributeValue(null, "premium"))) return PREMIUM_SHORT_CODE;
                        if (matches(digits, parser.getAttributeValue(null, "pattern"))) return POSSIBLE_PREMIUM_SHORT_CODE;
                        return NOT_SHORT_CODE;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return digits.length() <= 5 ? POSSIBLE_PREMIUM_SHORT_CODE : NOT_SHORT_CODE;
    }

    private static boolean matches(String number, String pattern) {
        return pattern != null && number.matches(pattern);
    }
}
