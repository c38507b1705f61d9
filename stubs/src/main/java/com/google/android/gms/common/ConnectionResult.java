// Stand-in for Google Play services' ConnectionResult, the outcome handed to a client's
// connection-failed listener. Only the type is used; this stand-in never fails to connect.
package com.google.android.gms.common;

public final class ConnectionResult {
}
