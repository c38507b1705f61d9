// Stand-in for a second Google Play services location helper (shrunk name internal.lx) that ll builds
// on the same service provider. ll only constructs it; it keeps nothing.
package com.google.android.gms.internal;

final class lx {

    lx(String packageName, lo<lf> serviceProvider) {
    }
}
