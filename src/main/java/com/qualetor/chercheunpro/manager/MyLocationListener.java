/*
 * Receives location updates from Android and pushes each fix's latitude and longitude into
 * AppDelegate's shared position. Status and provider changes are ignored.
 */
package com.qualetor.chercheunpro.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.qualetor.chercheunpro.AppDelegate;

/**
 * Hands each new position to AppDelegate, where the listing reads it.
 */
public class MyLocationListener implements LocationListener {

    /**
     * The context is not kept, so construction has no effect.
     */
    public MyLocationListener(Context context) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only latitude and longitude are passed on; the fix's accuracy, time and provider are
        // dropped.
        AppDelegate.instance().updateMyLoc(location.getLatitude(), location.getLongitude());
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
}
