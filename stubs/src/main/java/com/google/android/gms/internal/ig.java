// Stand-in for Google Play services' IGmsCallbacks (shrunk name internal.ig): the callbacks object a
// client hands to the service broker. Only the type is used.
package com.google.android.gms.internal;

public interface ig {
}
