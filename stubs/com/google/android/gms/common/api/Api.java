package com.google.android.gms.common.api;

/** Stand-in for play-services-base (not served here): names an API a client is built with. */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
