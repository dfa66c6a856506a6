/*
 * Reverse-geocodes one coordinate pair on a background thread. It takes the first address found
 * and hands its fields to JsSender on the thread that created the task.
 */
package com.js.location_info;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import com.dorlalin.WorldTimeClock.js_events.JSEventDispatcher;

import java.io.IOException;
import java.util.List;

class RequestTask implements Runnable {
    /**
     * The no-argument Handler binds to the Looper of the thread running the constructor, which is
     * the caller of requestLocationInfo, not the worker thread. That caller must have a Looper, or
     * construction throws.
     */
    private final Handler mHandler = new Handler();
    private final Context mContext;
    private final JsSender mSender;

    private final double mLatitude;
    private final double mLongitude;

    RequestTask(Context context, JSEventDispatcher dispatcher, double latitude, double longitude) {
        mContext = context;
        mSender = new JsSender(dispatcher);
        mLatitude = latitude;
        mLongitude = longitude;
    }

    @Override
    public void run() {
        Geocoder geocoder = new Geocoder(mContext);

        try {
            // This blocking lookup asks for at most one address.
            List<Address> addresses = geocoder.getFromLocation(mLatitude, mLongitude, 1);

            // When no address is found, nothing is dispatched.
            if(addresses != null && addresses.size() != 0) {
                Address address = addresses.get(0);

                final String postCode = address.getPostalCode();
                final String countryCode = address.getCountryCode();
                final String countryName = address.getCountryName();
                final String administrativeArea = address.getAdminArea();
                // Locality is sent as the city and the sub-locality as the locality, matching the
                // parameter order of sendLocationInfo.
                final String city = address.getLocality();
                final String locality = address.getSubLocality();
                final String street = address.getThoroughfare();
                final String house = address.getSubThoroughfare();

                // The fields are final so the posted Runnable can capture them; the dispatch runs
                // on the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSender.sendLocationInfo(postCode, countryCode, countryName,
                                administrativeArea, city, locality, street, house);
                    }
                });
            }
        } catch (IOException e) {
            // An IOException from the geocoder is only printed, and no event is sent.
            e.printStackTrace();
        }
    }
}
