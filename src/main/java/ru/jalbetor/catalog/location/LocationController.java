/*
 * Supplies one device location to a single waiting callback through a lazily created singleton
 * that listens to the platform location service. getLocation answers at once from the cached
 * location. Otherwise it registers for network updates, or GPS updates when network is off, seeds
 * the cache from the last known fix, and schedules runnable as a MIN_TIME timeout. Whichever path
 * runs first (a real update in onLocationChanged, a status or provider change in onLocationFailed,
 * or the timeout) unregisters updates, hands the cached or default location to the pending
 * listener and clears it, so later paths find no listener and do nothing. The class also has
 * forward and reverse geocoding helpers that fall back to a fixed default city.
 */
package ru.jalbetor.catalog.location;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.androidbus.core.Bus;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ru.jalbetor.catalog.model.preorder.City;
import ru.jalbetor.catalog.utils.BackgroundHandler;
import ru.jalbetor.catalog.utils.L;
import ru.jalbetor.catalog.utils.Utils;

public class LocationController implements android.location.LocationListener {
    /**
     * Serves as both the minimum interval passed to requestLocationUpdates and the delay before
     * the timeout delivers whatever is cached, so 10000 ms for each.
     */
    private static final int MIN_TIME = 1000 * 10; // 10 sec
    private LocationManager mLocationManager;
    private static LocationController INSTANCE;
    /**
     * Once this is non-null, getLocation answers from it and does not query the location service
     * again.
     */
    private Location mCurrentLocation;
    /**
     * Holds only one pending caller, so a second getLocation before the first is answered replaces
     * the earlier listener.
     */
    private LocationListener mLocationListener;
    /**
     * Timeout and fallback delivery; it takes the same lock as onLocationChanged and
     * onLocationFailed so that only one of them hands the location over.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Drops any still-queued post of this same runnable, so one delivery does not lead to
            // a second run later.
            BackgroundHandler.getInstance().removeCallbacks(this);
            synchronized (LocationController.this) {
                if (mLocationListener == null)
                    return;
                // Stops platform updates before answering, so a late update cannot arrive after
                // the caller has been served.
                removeListener();
                mCurrentLocation = mCurrentLocation == null ? getDefaultLocation() : mCurrentLocation;
                mLocationListener.onLocationChanged(mCurrentLocation);
                mLocationListener = null;
            }
        }
    };

    /**
     * Double-checked creation: the unsynchronized check avoids taking the class lock once the
     * instance exists.
     */
    public static LocationController getInstance() {
        if (INSTANCE == null) {
            synchronized (LocationController.class) {
                if (INSTANCE == null)
                    INSTANCE = new LocationController();
            }
        }
        return INSTANCE;
    }

    private LocationController() {
        mLocationManager = (LocationManager) Bus.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    public void getLocation(final LocationListener listener) {
        // Stored before any branch, so the timeout and the listener callbacks below can find the
        // caller.
        mLocationListener = listener;
        // Cached path: a non-null listener is answered synchronously, while a null listener from
        // getLocationAsync causes nothing to happen and no updates are requested.
        if (mCurrentLocation != null) {
            if (listener != null) {
                listener.onLocationChanged(mCurrentLocation);
                mLocationListener = null;
            }
            return;
        }
        // Without the permission, no updates are requested and the timeout at the end delivers the
        // cached or default location after MIN_TIME.
        if (Utils.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // The network provider is preferred over GPS; GPS is used only when network is
            // disabled.
            if (networkEnabled) {
                // Clears any earlier registration for this listener so repeated calls do not stack
                // update requests.
                mLocationManager.removeUpdates(this);
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME, 0, this);
                // May be null. This fix is not delivered now; the timeout delivers it unless a
                // fresh update replaces it first.
                mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            } else if (gpsEnabled) {
                mLocationManager.removeUpdates(this);
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, this);
                mCurrentLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else {
                // No provider available: report the fallback location right away
                BackgroundHandler.getInstance().post(runnable);
                return;
            }
        }
        // With a null listener the timeout returns early, so getLocationAsync only refreshes
        // mCurrentLocation through the update callbacks.
        BackgroundHandler.getInstance().postDelayed(runnable, MIN_TIME);
    }

    public void getLocationAsync() {
        getLocation(null);
    }

    /**
     * Returns the coordinates of the first geocoder match for the name, or null when there is no
     * match or on IOException.
     */
    public LatLng getLatLogByCity(String city) {
        Geocoder geocoder = new Geocoder(Bus.getContext(), Locale.getDefault());
        LatLng latLng = null;
        try {
            List<Address> addresses = geocoder.getFromLocationName(city, 1);
            if (addresses.size() > 0) {
                double newLatitude = addresses.get(0).getLatitude();
                double newLongitude = addresses.get(0).getLongitude();
                latLng = new LatLng(newLatitude, newLongitude);
            }
        } catch (IOException exception) {
            L.e(exception);
        }
        return latLng;
    }

    /**
     * Reverse geocodes to the locality of the first match, paired with the given location; when
     * there is no match or any exception occurs, it returns the fixed fallback title with
     * getDefaultLocation().
     */
    public City getCityByLocation(Context context, Location location) {
        City city;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses.size() > 0) {
                String title = addresses.get(0).getLocality();
                city = new City(title, location);
            } else {
                city = new City("Москва", getDefaultLocation());
            }
        } catch (Exception exception) {
            L.e(exception);
            city = new City("Москва", getDefaultLocation());
        }
        return city;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        removeListener();
        mCurrentLocation = location;
        if (mLocationListener != null) {
            mLocationListener.onLocationChanged(location);
            mLocationListener = null;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // Every status change, and the enabling or disabling of any provider, ends the request as
        // a failure with the cached or default location.
        onLocationFailed();
    }

    @Override
    public void onProviderEnabled(String provider) {
        onLocationFailed();
    }

    @Override
    public void onProviderDisabled(String provider) {
        onLocationFailed();
    }

    private synchronized void onLocationFailed() {
        removeListener();
        if (mLocationListener != null) {
            // Keeps a real cached fix if there is one; the default is used only when nothing is
            // cached yet.
            mCurrentLocation = mCurrentLocation == null ?
                    getDefaultLocation() : mCurrentLocation;
            mLocationListener.onLocationChanged(mCurrentLocation);
            mLocationListener = null;
        }
    }

    @SuppressWarnings("MissingPermission")
    private void removeListener() {
        // Skips unregistering when no location service was obtained, and also when the permission
        // is missing.
        if (mLocationManager == null)
            return;
        if (Utils.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION))
            mLocationManager.removeUpdates(this);
    }

    /**
     * Builds a new object on each call, so changes a caller makes to the returned location do not
     * affect later defaults.
     */
    public Location getDefaultLocation() {
        Location defaultLocation = new Location(LocationManager.GPS_PROVIDER);
        defaultLocation.setLatitude(55.755826);
        defaultLocation.setLongitude(37.6173);
        return defaultLocation;
    }
}
