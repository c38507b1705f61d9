package mobi.io.vande.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;

import java.io.IOException;
import java.util.List;

import mobi.io.vande.data.feed.StoryUtils;
import mobi.io.vande.database.LocalStore;

public final class LocationTracker
implements com.google.android.gms.common.c, com.google.android.gms.common.d, com.google.android.gms.location.e
{
    private static LocationTracker instance;
    private Address fLastAddress;
    private com.google.android.gms.location.d fLocationClient;
    private LocationRequest fLocationRequest;
    private Context context;
    private static boolean highAccuracy = true;
    private boolean makingRequest;
    private Location mCurrentLocation;

    private LocationTracker(Context paramContext)
    {
        this.context = paramContext;
        this.fLocationRequest = LocationRequest.a();
        if (!highAccuracy)
            this.fLocationRequest.a(104);
        else
            this.fLocationRequest.a(100);
		this.fLocationRequest.b();
		this.fLocationRequest.c();
        this.fLocationClient = new com.google.android.gms.location.d(paramContext, this, this);
        this.makingRequest = true;
        connect();
    }

    public static synchronized LocationTracker getInstance(Context paramContext)
    {
        if (instance == null)
            instance = new LocationTracker(paramContext.getApplicationContext());
        return instance;
    }

    public final void a(com.google.android.gms.common.a paramConnectionResult)
    {
    }

    public final void a_()
    {
        if (this.makingRequest)
        {
            this.fLocationClient.a(this.fLocationRequest, this);
            this.mCurrentLocation = this.fLocationClient.a();
            this.makingRequest = false;
        }
    }

    public final void b()
    {
    }

    public final void a(Location location)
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
    	if (this.fLocationClient != null && !this.fLocationClient.d())
            this.fLocationClient.b();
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

	public final void stopLocationUpdates() {
		if (this.fLocationClient != null) {
			if (this.fLocationClient.d()) this.fLocationClient.a(this);
			this.fLocationClient.c();
		}
		this.makingRequest = true;
	}

}
