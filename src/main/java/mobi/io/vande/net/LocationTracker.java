/*
 * Process-wide singleton that connects a Play Services LocationClient, requests location updates,
 * and saves each fix's coordinates and geocoded locality into LocalStore. Callers read latitude,
 * longitude and city back from LocalStore rather than from the live fix. The makingRequest flag
 * pairs connect() with onConnected(), so updates are requested only once per connection.
 * stopLocationUpdates() sets the flag again, so a later connect() starts updates anew. With high
 * accuracy on, updates stop after the first fix.
 */
package mobi.io.vande.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.List;

import mobi.io.vande.data.feed.StoryUtils;
import mobi.io.vande.database.LocalStore;

public final class LocationTracker
implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{
    private static LocationTracker instance;
    private Address fLastAddress;
    private LocationClient fLocationClient;
    private LocationRequest fLocationRequest;
    private Context context;
    /**
     * Static and never reassigned, so every instance uses high-accuracy priority and stops after
     * one fix.
     */
    private static boolean highAccuracy = true;
    private boolean makingRequest;
    private Location mCurrentLocation;

    private LocationTracker(Context context)
    {
        this.context = context;
        this.fLocationRequest = LocationRequest.create();
        if (!highAccuracy)
            this.fLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
        else
            this.fLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Updates come every 5 s, but no faster than every 1 s when fixes arrive from elsewhere.
		this.fLocationRequest.setInterval(5000);
		this.fLocationRequest.setFastestInterval(1000);
        this.fLocationClient = new LocationClient(context, this, this);
        this.makingRequest = true;
        connect();
    }

    public static synchronized LocationTracker getInstance(Context context)
    {
        // Only the application context is stored, so the long-lived singleton keeps no Activity
        // alive.
        if (instance == null)
            instance = new LocationTracker(context.getApplicationContext());
        return instance;
    }

    public final void onConnectionFailed(ConnectionResult result)
    {
    }

    public final void onConnected(Bundle connectionHint)
    {
        if (this.makingRequest)
        {
            this.fLocationClient.requestLocationUpdates(this.fLocationRequest, this);
            // Seeds the current location with the last known fix until the first update arrives.
            this.mCurrentLocation = this.fLocationClient.getLastLocation();
            this.makingRequest = false;
        }
    }

    public final void onDisconnected()
    {
    }

    public final void onLocationChanged(Location location)
    {
        this.mCurrentLocation = location;
		LocalStore store = LocalStore.getInstance(this.context);
		if (location != null) {
			store.setLatitude(location.getLatitude());
			store.setLongitude(location.getLongitude());
		}
		List<Address> addresses = null;
		Geocoder geocoder = new Geocoder(this.context);
		try {
			// Asks for at most one address; an IOException leaves addresses null, so only the
			// coordinates are stored.
			addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		if (addresses != null && addresses.size() > 0) {
			this.fLastAddress = addresses.get(0);
			if (this.fLastAddress != null) {
				store.setLocality(this.fLastAddress.getLocality());
			}
		}
        if (highAccuracy) stopLocationUpdates();
    }
    
    public final void connect() {
    	if (this.fLocationClient != null && !this.fLocationClient.isConnected())
            this.fLocationClient.connect();
    }

	public final double getLatitude() {
		return StoryUtils.parseDoubleOrZero(LocalStore.getInstance(
				this.context).getLatitude());
	}

	public final double getLongitude() {
		return StoryUtils.parseDoubleOrZero(LocalStore.getInstance(
				this.context).getLongitude());
	}

	public final String getCity() {
		return LocalStore.getInstance(this.context).getLocality();
	}

	/**
	 * Updates are removed only while connected. Disconnecting and setting makingRequest again lets
	 * the next connect() request them anew.
	 */
	public final void stopLocationUpdates() {
		if (this.fLocationClient != null) {
			if (this.fLocationClient.isConnected()) this.fLocationClient.removeLocationUpdates(this);
			this.fLocationClient.disconnect();
		}
		this.makingRequest = true;
	}

}
