// Stand-in for Google Cloud Messaging's GoogleCloudMessaging: getInstance and register. No network:
// the registration id is derived from the package name, the sender id and an id made once per app
// process, so the same sender gets the same id for the life of the process.
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final String packageName;
    private final String installId = UUID.randomUUID().toString();

    private GoogleCloudMessaging(Context context) {
        this.packageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null)
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        return instance;
    }

    /** Returns the registration id for the sender. */
    public String register(String senderId) throws IOException {
        String seed = packageName + "/" + senderId + "/" + installId;
        String registrationId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        Log.i("GCM", "registered " + packageName + " with sender " + senderId + ": " + registrationId);
        return registrationId;
    }
}
