// Stand-in for Google Analytics v4's HitBuilders.AppViewBuilder (shrunk name analytics.f): builds the
// parameters of a screen-view hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f {

    /** build. */
    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<String, String>();
        hit.put("&t", "appview");
        return hit;
    }
}
