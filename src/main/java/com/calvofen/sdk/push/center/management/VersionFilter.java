package com.calvofen.sdk.push.center.management;

import java.util.Arrays;
import java.util.List;

/**
 * The devices a notification mode suits: SDK levels from min to max and, if any are named, these manufacturers.
 */
public class VersionFilter {
    private final int minSdk;
    private final int maxSdk;
    private final List<String> manufacturers;

    public VersionFilter(int minSdk, int maxSdk, String... manufacturers) {
        this.minSdk = minSdk;
        this.maxSdk = maxSdk;
        this.manufacturers = Arrays.asList(manufacturers);
    }

    public boolean accepts(String manufacturer, int sdk) {
        if (sdk < minSdk || sdk > maxSdk) return false;
        if (manufacturers.isEmpty()) return true;

        for (String one : manufacturers) {
            if (one.equalsIgnoreCase(manufacturer)) return true;
        }
        return false;
    }
}
