package com.calvofen.sdk.services;

import com.calvofen.CalvofenSDK;

/**
 * What every service is built with: the SDK and its HTTP client.
 */
public class SdkEnvironmentHolder {
    public final CalvofenSDK calvofenSdk;
    public final CalvofenHttp calvofenHttp;

    public SdkEnvironmentHolder(CalvofenSDK calvofenSdk, CalvofenHttp calvofenHttp) {
        this.calvofenSdk = calvofenSdk;
        this.calvofenHttp = calvofenHttp;
    }
}
