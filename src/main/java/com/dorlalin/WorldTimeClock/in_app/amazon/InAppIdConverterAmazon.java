/*
 * Two-way lookup between app purchase ids (map keys) and Amazon SKUs (map values), over a
 * read-only view of the given map.
 */
package com.dorlalin.WorldTimeClock.in_app.amazon;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class InAppIdConverterAmazon {

    private final Map<String, String> mAmazSkuById;

    public InAppIdConverterAmazon(Map<String, String> purchMap) {
        mAmazSkuById = Collections.unmodifiableMap(purchMap);
    }

    public String getSkuById(String id) {
        return mAmazSkuById.get(id);
    }

    /**
     * Scans every entry in turn and returns null when no value matches; if two ids share a SKU,
     * the first one in map iteration order wins.
     */
    public String getIdBySku(String sku) {
        final Set<Map.Entry<String, String>> entries = mAmazSkuById.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            if (entry.getValue().equals(sku)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public Collection<String> getSkus() {
        return mAmazSkuById.values();
    }

}
