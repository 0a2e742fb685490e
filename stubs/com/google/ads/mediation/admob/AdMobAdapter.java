// Stand-in for the AdMob mediation adapter; ad requests use its class as the key of their extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
