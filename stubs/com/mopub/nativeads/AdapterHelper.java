// Stand-in for MoPub's adapter helper: gives the binder's layout as the ad view.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {
    private final Context context;

    public AdapterHelper(Context context, int start, int interval) {
        this.context = context;
    }

    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd, ViewBinder viewBinder) {
        if (convertView != null) {
            return convertView;
        }
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }
}
