/*
 * Base for SDK services. It holds the environment holder and a provider that supplies the typed
 * REST interface and the event bus. The shorter constructor builds that provider from the holder's
 * HTTP client and the SDK's event bus; the other takes a provider already built.
 */
package com.calvofen.sdk.services;

import android.util.Log;

import com.calvofen.promise.solve.ErrorPromise;
import com.calvofen.sdk.services.holder.ServiceProviderHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * A service of the SDK: its REST interface and the SDK's event bus.
 */
public abstract class AbstractCalvofenService<SERVICE> {
    private final String tag = getClass().getSimpleName();

    protected final SdkEnvironmentHolder holder;
    private final ServiceProviderHolder<SERVICE> provider;

    protected AbstractCalvofenService(SdkEnvironmentHolder holder, Class<SERVICE> service) {
        this(holder, new ServiceProviderHolder.Builder<SERVICE>()
                .setClient(holder.calvofenHttp)
                .setEventBus(holder.calvofenSdk.getEventBus())
                .setService(service)
                .build());
    }

    protected AbstractCalvofenService(SdkEnvironmentHolder holder, ServiceProviderHolder<SERVICE> provider) {
        this.holder = holder;
        this.provider = provider;
    }

    protected SERVICE getService() {
        return provider.getService();
    }

    /**
     * Gives another REST interface through the same provider, for services that call more than
     * their own interface.
     */
    protected <TYPE> TYPE getService(Class<TYPE> service) {
        return provider.getService(service);
    }

    protected EventBus getEventBus() {
        return provider.getEventBus();
    }

    protected void registerEventBus() {
        // Checks first because EventBus rejects registering the same subscriber twice, so services
        // can call this repeatedly.
        if (!getEventBus().isRegistered(this)) getEventBus().register(this);
    }

    protected ErrorPromise manageError() {
        // Only logs the error under the subclass's simple name; nothing is rethrown or posted.
        return error -> Log.e(tag, "error", error);
    }
}
