/*
 * Packs eight address fields into a nested map and dispatches it as the "locationInfoEvent" event.
 * The outer map holds one key, "locationInfo", whose value maps postCode, countryCode,
 * countryName, administrativeArea, city, locality, street and house to strings. RequestTask calls
 * it with the parts of a geocoded address.
 */
package com.js.location_info;

import com.dorlalin.WorldTimeClock.js_events.JSEventDispatcher;

import java.util.HashMap;
import java.util.Map;

class JsSender {
    private static final String WEB_LOCATION_INFO_EVENT = "locationInfoEvent";
    private static final String WEB_LOCATION_INFO_KEY = "locationInfo";

    private static final String WEB_POST_CODE_KEY = "postCode";
    private static final String WEB_COUNTRY_CODE_KEY = "countryCode";
    private static final String WEB_COUNTRY_NAME_KEY = "countryName";
    private static final String WEB_ADMIN_AREA_KEY = "administrativeArea";
    private static final String WEB_CITY_KEY = "city";
    private static final String WEB_LOCALITY_KEY = "locality";
    private static final String WEB_STREET_KEY = "street";
    private static final String WEB_HOUSE_KEY = "house";

    private final JSEventDispatcher mDispatcher;

    JsSender(JSEventDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    /**
     * The arguments are positional strings, so callers must pass them in exactly this order or
     * values land under the wrong keys.
     */
    void sendLocationInfo(String postCode, String countryCode, String countryName,
                          String administrativeArea, String city, String locality,
                          String street, String house) {

        // Each null becomes "", so all eight keys are always present with non-null values; an
        // address with no house number sends house as "".
        postCode = (postCode == null) ? "" : postCode;
        countryCode = (countryCode == null) ? "" : countryCode;
        countryName = (countryName == null) ? "" : countryName;
        administrativeArea = (administrativeArea == null) ? "" : administrativeArea;
        city = (city == null) ? "" : city;
        locality = (locality == null) ? "" : locality;
        street = (street == null) ? "" : street;
        house = (house == null) ? "" : house;

        Map<String, String> data = new HashMap<String, String>();
        data.put(WEB_POST_CODE_KEY, postCode);
        data.put(WEB_COUNTRY_CODE_KEY, countryCode);
        data.put(WEB_COUNTRY_NAME_KEY, countryName);
        data.put(WEB_ADMIN_AREA_KEY, administrativeArea);
        data.put(WEB_CITY_KEY, city);
        data.put(WEB_LOCALITY_KEY, locality);
        data.put(WEB_STREET_KEY, street);
        data.put(WEB_HOUSE_KEY, house);

        // The extra level puts all fields under the single "locationInfo" entry instead of at the
        // top of the event's parameters.
        Map<String, Map<String, String>> params = new HashMap<String, Map<String, String>>();
        params.put(WEB_LOCATION_INFO_KEY, data);

        mDispatcher.dispatchEvent(WEB_LOCATION_INFO_EVENT, params);
    }
}
