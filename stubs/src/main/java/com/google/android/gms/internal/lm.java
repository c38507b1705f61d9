// Stand-in for Google Play services' LocationClientImpl service provider (shrunk name internal.lm),
// the lo<lf> that ll hands to its helpers.
package com.google.android.gms.internal;

final class lm implements lo<lf> {

    private final ll client;

    lm(ll client, byte unused) {
        this.client = client;
    }

    @Override
    public final void a() {
        if (!client.e())
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
    }
}
