/*
 * Bundles an HTTP client, an event bus and one service interface class, and hands out service
 * instances obtained from the client. Instances are made through the nested Builder, or taken from
 * DEFAULT. The Builder defaults the bus to EventBus.getDefault(), and each setter returns the
 * builder so calls chain. Both getService methods return null while no client has been set.
 */
package com.calvofen.sdk.services.holder;

import com.calvofen.sdk.services.CalvofenHttp;
import com.calvofen.sdk.utils.Opt;

import org.greenrobot.eventbus.EventBus;

public class ServiceProviderHolder<RETROFIT_SERVICE_KLASS> {

    /**
     * The shared default has no client or service class, so its getService calls return null; only
     * its event bus is usable.
     */
    public static final ServiceProviderHolder DEFAULT = new ServiceProviderHolder();

    protected CalvofenHttp client;

    protected EventBus eventBus;

    /**
     * Class passed to the client by the no-argument getService.
     */
    private Class<RETROFIT_SERVICE_KLASS> service;

    private ServiceProviderHolder() {
        this.eventBus = EventBus.getDefault();
    }

    private ServiceProviderHolder(CalvofenHttp client, EventBus eventBus, Class<RETROFIT_SERVICE_KLASS> service) {
        this.client = client;
        this.eventBus = eventBus;
        this.service = service;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public RETROFIT_SERVICE_KLASS getService() {
        // The client is asked for the stored service class, so this needs both a client and
        // setService on the builder.
        return Opt.of(client).then(http -> http.get(this.service)).orNull();
    }

    /**
     * Lets a caller obtain any other service type from the same client, independent of the stored
     * class.
     */
    public <TYPE> TYPE getService(Class<TYPE> serviceClass) {
        return Opt.of(client).then(http -> http.get(serviceClass)).orNull();
    }

    public static class Builder<RETROFIT_SERVICE_KLASS> {
        private CalvofenHttp client;
        private Class<RETROFIT_SERVICE_KLASS> service;
        private EventBus eventBus;

        {
            // Instance initializer: a builder without setEventBus still yields a holder on the
            // default bus.
            eventBus = EventBus.getDefault();
        }

        public Builder<RETROFIT_SERVICE_KLASS> setClient(CalvofenHttp client) {
            this.client = client;
            return this;
        }

        public Builder<RETROFIT_SERVICE_KLASS> setEventBus(EventBus eventBus) {
            this.eventBus = eventBus;
            return this;
        }

        public Builder<RETROFIT_SERVICE_KLASS> setService(Class<RETROFIT_SERVICE_KLASS> service) {
            this.service = service;
            return this;
        }

        public ServiceProviderHolder<RETROFIT_SERVICE_KLASS> build() {
            // Values left unset stay null, except the bus, which already holds its default.
            return new ServiceProviderHolder(client, eventBus, service);
        }
    }
}
