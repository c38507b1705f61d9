// Stand-in for Google Cloud Messaging's GoogleCloudMessaging (shrunk name b.a): getInstance and
// register. No network: the registration id is derived from the package name, the sender id and an
// id made once per app process, so the same sender gets the same id for the life of the process.
package com.google.android.gms.b;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class a {

    private static a instance;

    private final String packageName;
    private final String installId = UUID.randomUUID().toString();

    private a(Context context) {
        this.packageName = context.getPackageName();
    }

    /** getInstance. */
    public static synchronized a a(Context context) {
        if (instance == null)
            instance = new a(context.getApplicationContext());
        return instance;
    }

    /** register: returns the registration id for the sender. */
    public String a(String senderId) throws IOException {
        String seed = packageName + "/" + senderId + "/" + installId;
        String registrationId = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        Log.i("GCM", "registered " + packageName + " with sender " + senderId + ": " + registrationId);
        return registrationId;
    }
}
