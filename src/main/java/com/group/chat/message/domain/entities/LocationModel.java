package com.group.chat.message.domain.entities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's last known position, shared by the screens and services that attach a location to
 * tiles or messages. A listener gets onLocationUpdated with each fix, onShare with its street address
 * (null where the geocoder knows none) and "latitude,longitude", and then removeCallback, which is
 * where callers stop the updates.
 */
public class LocationModel {

    /** Request code of the location settings screen; BaseActivity hands the result back. */
    public static final int REQUEST_LOCATION_SETTINGS = 2022;

    public enum LocationStatus {
        PERMISSION_DENIED,
        GPS_OFF,
        ENABLED
    }

    public interface LocationChangeListener {

        void onLocationUpdated(double latitude, double longitude);

        void onShare(String first, String second);

        void removeCallback();
    }

    private final Context context;
    private final LocationManager locationManager;
    private double latitude;
    private double longitude;
    private LocationListener updates;
    private LocationChangeListener awaitingSettings;

    public LocationModel(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationStatus getLocationStatus(Context context) {
        if (!hasPermission(context)) {
            return LocationStatus.PERMISSION_DENIED;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled() ? LocationStatus.ENABLED : LocationStatus.GPS_OFF;
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isLocationEnabled() {
        return getLocationStatus(context) == LocationStatus.ENABLED;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * ISO code of the country the phone is in: the network's, else the SIM's, else the locale's.
     */
    public String getCountry() {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getNetworkCountryIso();
            if (country == null || country.isEmpty()) {
                country = telephony.getSimCountryIso();
            }
        }
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toLowerCase(Locale.US);
    }

    /**
     * Hands the newest last-known fix to the listener at once, and asks for a fresh one. Without
     * permission or with location off, nothing happens.
     */
    public void getLocation(final LocationChangeListener listener) {
        if (!isLocationEnabled()) {
            return;
        }
        try {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                deliver(best, listener);
            }
            removeUpdates();
            updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    deliver(location, listener);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void deliver(Location location, LocationChangeListener listener) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        if (listener != null) {
            listener.onLocationUpdated(latitude, longitude);
            listener.onShare(addressOf(), latitude + "," + longitude);
            listener.removeCallback();
        }
    }

    private String addressOf() {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Refreshes the stored position when location can be read, without prompting the user.
     */
    public void checkForUpdate(LocationChangeListener listener) {
        getLocation(listener);
    }

    public void removeUpdates() {
        if (updates != null) {
            locationManager.removeUpdates(updates);
            updates = null;
        }
    }

    /**
     * With location off, opens the location settings and resumes once the user comes back
     * (requestCompleted); otherwise reads the location at once.
     */
    public void requestGpsWithListener(Activity activity, LocationChangeListener listener) {
        if (isLocationEnabled()) {
            getLocation(listener);
            return;
        }
        awaitingSettings = listener;
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
    }

    public void requestCompleted() {
        LocationChangeListener listener = awaitingSettings;
        awaitingSettings = null;
        if (listener != null) {
            getLocation(listener);
        }
    }
}
