/*
 * Static helpers that assemble JSON request bodies for the app's server calls. Each public builder
 * starts from a fresh JSONObject, either directly or through another builder, and writes through
 * putString, which skips null keys or values, so absent data shows up as a missing key rather than
 * an error. Shared pieces come from addUid (the stored user id from LocalStore), addVersion (the
 * app version code from DeviceUtils) and addLocation (LocationTracker fields). The post, comment
 * and image builders stack on one another, each calling the previous one and then adding or
 * overwriting keys.
 */
package mobi.io.vande.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.net.LocationTracker;
import mobi.io.vande.database.LocalStore;

public final class RequestParamsBuilder {

    /**
     * Builds a "suggest" request from key/value pairs; returns null if the pairs are incomplete.
     */
    public static JSONObject buildSuggestParams(Context context, String... args) {
        // object is reset to null in the catch, so any failure gives null rather than a
        // half-filled object.
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("type", "suggest");
            int argsCount = args.length;
            // args are read as key, value pairs two at a time; with an odd count such as ("q",
            // "cat", "page") the read of args[3] throws ArrayIndexOutOfBoundsException, which the
            // catch turns into a null result, and a null key likewise makes put throw.
            for (int i = 0; i < argsCount; i = i + 2) {
                object.put(args[i], args[i + 1]);
            }
            // uid is written after the caller's pairs, so a caller-supplied "uid" pair is replaced
            // by the stored id; a caller pair named "type" would however replace "suggest".
            addUid(context, object);
        } catch (Exception ignored) {
            object = null;
        }
        return object;
    }

    /**
     * The result holds only uid, and is an empty object if getUserId returns null, because
     * putString skips null values.
     */
    public static JSONObject buildBasicParams(Context context) {
        JSONObject object = new JSONObject();
        addUid(context, object);
        return object;
    }

    public static JSONObject buildUidParams(Context context) {
        JSONObject object = new JSONObject();
        addUid(context, object);
        return object;
    }

    /**
     * The device id goes under "imei" and the stored registration id under "gcmid"; either key is
     * left out when its value is null, while version is always added.
     */
    public static JSONObject buildDeviceParams(Context context) {
        JSONObject object = new JSONObject();
        putString(object, "imei", DeviceUtils.getDeviceId(context));
        putString(object, "gcmid", LocalStore.getInstance(context).getGcmRegId());
        addVersion(context, object);
        return object;
    }

    /**
     * Base object for the post, comment and image builders; content_type "post" set here is
     * overwritten by buildCommentParams, and location fields are added last.
     */
    public static JSONObject buildPostParams(Context context, String post, String displayName, String profileImage) {
        JSONObject object = new JSONObject();
        putString(object, "post", post);
        putString(object, "name", displayName);
        putString(object, "profile_id", profileImage);
        putString(object, "content_type", "post");
        addUid(context, object);
        addLocation(context, object);
        return object;
    }

    public static JSONObject buildPostWithImage(Context context, String post, String displayName,
                                                String profileImage, String image, String delta) {
        // image and delta are added on top of the full post object, so the result also carries uid
        // and location keys.
        JSONObject object = buildPostParams(context, post, displayName, profileImage);
        putString(object, "image", image);
        putString(object, "delta", delta);
        return object;
    }

    public static JSONObject buildCommentParams(Context context, String post, String displayName,
                                                String profileImage, String parentPostId) {
        // JSONObject.put replaces an existing key, so content_type changes from "post" to
        // "comment" here, and post_id ties the comment to its parent.
        JSONObject object = buildPostParams(context, post, displayName, profileImage);
        putString(object, "content_type", "comment");
        putString(object, "post_id", parentPostId);
        return object;
    }

    public static JSONObject buildCommentWithImage(Context context, String post, String displayName,
                                                   String profileImage, String image, String delta,
                                                   String parentPostId) {
        // The chain is buildPostParams, then buildCommentParams, then the image keys, so the
        // result has content_type "comment" plus image and delta.
        JSONObject object =
                buildCommentParams(context, post, displayName, profileImage, parentPostId);
        putString(object, "image", image);
        putString(object, "delta", delta);
        return object;
    }

    private static void addUid(Context context, JSONObject object) {
        putString(object, "uid", LocalStore.getInstance(context).getUserId());
    }

    public static JSONObject buildContentSingle(Context context, String contentType, String id) {
        return buildContentParams(context, contentType, id, 1);
    }

    /**
     * value picks the variant: buildContentSingle passes 1, buildContentZeroParams 0 and
     * buildContentTwoParams 2.
     */
    private static JSONObject buildContentParams(
            Context context, String contentType, String id, int value) {
        JSONObject object = new JSONObject();
        addUid(context, object);
        putString(object, "content_type", contentType);
        putString(object, "id", id);
        // value + "" turns the int into text, for example 2 into "2", so the server gets a JSON
        // string rather than a number.
        putString(object, "value", value + "");
        addVersion(context, object);
        return object;
    }

    private static void addVersion(Context context, JSONObject object) {
        putString(object, "version", DeviceUtils.getVersionCode(context) + "");
    }

    public static JSONObject buildContentZeroParams(Context context, String contentType, String id) {
        return buildContentParams(context, contentType, id, 0);
    }

    public static JSONObject buildContentTwoParams(Context context, String contentType, String id) {
        return buildContentParams(context, contentType, id, 2);
    }

    public static JSONObject buildProfileParams(Context context, String profileId) {
        JSONObject object = new JSONObject();
        // profileId + "" turns a null profileId into the text "null", so unlike other keys
        // profile_id is present even when no id is given.
        putString(object, "profile_id", profileId + "");
        addUid(context, object);
        putString(object, "value", 1 + "");
        return object;
    }

    public static JSONObject buildProfileZeroParams(Context context, String profileId) {
        // The only difference from buildProfileParams is that value "1" is overwritten with "0".
        JSONObject object = buildProfileParams(context, profileId);
        putString(object, "value", 0 + "");
        return object;
    }

    private static void addLocation(Context context, JSONObject object) {
        LocationTracker locationTracker = LocationTracker.getInstance(context);
        // When no tracker is returned, no location keys are added; otherwise locality appears only
        // for a non-null city, while latitude and longitude are always written as text through
        // string concatenation.
        if (locationTracker != null) {
            String city = locationTracker.getCity();
            if (city != null) {
                putString(object, "locality", city);
            }
            putString(object, "latitude", locationTracker.getLatitude() + "");
            putString(object, "longitude", locationTracker.getLongitude() + "");
        }
    }

    /**
     * The paging arguments pass straight through as strings, so any null among after, before and
     * count is left out of the request.
     */
    public static JSONObject buildFeedParams(Context context, String typeContent, String after,
                                             String before, String count) {
        JSONObject object = new JSONObject();
        putString(object, "type_content", typeContent);
        putString(object, "after", after);
        putString(object, "before", before);
        putString(object, "count", count);
        addUid(context, object);
        addVersion(context, object);
        addLocation(context, object);
        return object;
    }

    public static JSONObject buildUserParams(Context context) {
        JSONObject object = new JSONObject();
        addUid(context, object);
        return object;
    }

    public static JSONObject buildMeFriendsParams(Context context, String fbId, String userName) {
        JSONObject object = new JSONObject();
        addUid(context, object);
        // The "me" object nests id and name; the "friends" array added below is always empty here.
        final JSONObject meContent = new JSONObject();
        putString(meContent, "id", fbId);
        putString(meContent, "name", userName);
        putObject(object, "me", meContent);
        final JSONArray array = new JSONArray();
        putArray(object, "friends", array);
        return object;
    }

    /**
     * Returns false when any argument is null or put throws, and true once stored; the callers
     * here ignore the result, so a skipped key shows up only as its absence.
     */
    private static boolean putString(JSONObject object, String key, String value) {
        if (object == null || key == null || value == null) {
            return false;
        }
        try {
            object.put(key, value);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    private static boolean putArray(JSONObject object, String key, JSONArray array) {
        if (object == null || key == null || array == null) {
            return false;
        }
        try {
            object.put(key, array);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    private static boolean putObject(JSONObject object, String key, JSONObject obj) {
        if (object == null || key == null || obj == null) {
            return false;
        }
        try {
            object.put(key, obj);
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public static JSONObject buildBeepParams(Context context, String toId, String viaPostId) {
        JSONObject object = new JSONObject();
        putString(object, "beep_id", toId);
        putString(object, "to_id", viaPostId);
        addUid(context, object);
        return object;
    }
}
