/*
 * Turns server JSON responses into model objects and LocalStore records. parsePosts and
 * parseGroups map each object in the response's "data" array to a Comment or Post, and persist
 * each one when asked. saveHistory and saveCounters only write into LocalStore from "data", and
 * saveClientId from a top-level field. Field reads go through getStringOrEmpty, which turns a
 * missing key, a JSON null or a read error into "". Faulty structure is absorbed rather than
 * thrown: a missing "data" gives null or no writes, and array entries that are not objects are
 * skipped.
 */
package mobi.io.vande.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.io.vande.data.Comment;
import mobi.io.vande.data.Post;
import mobi.io.vande.data.RecordValues;
import mobi.io.vande.data.feed.StoryUtils;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.net.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {
    /**
     * Returns null when the response has no "data" array, otherwise a list, possibly empty, in
     * array order; response must be non-null, since getJSONArray is called on it directly and only
     * JSONException is caught.
     */
    public static List<Comment> parsePosts(JSONObject response, Context context, boolean update) {
        List<Comment> posts = null;
        // LocalStore is obtained before parsing even when update is false.
        LocalStore localStore = LocalStore.getInstance(context);
        JSONArray data = null;
        try {
            data = response.getJSONArray("data");
        } catch (JSONException ignored) {
        }
        if (data != null) {
            posts = new ArrayList<Comment>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject postObject = null;
                try {
                    // An entry that is not an object leaves postObject null and is skipped, so the
                    // list can be shorter than data.
                    postObject = data.getJSONObject(i);
                } catch (JSONException ignored) {
                }
                if (postObject != null) {
                    // Every field is read as text; Android's getString coerces numbers, so an
                    // upvote count of 12 arrives as "12".
                    String id = getStringOrEmpty(postObject, "id");
                    String postContent = getStringOrEmpty(postObject, "title");
                    String imageUrl = getStringOrEmpty(postObject, "image");
                    String secondary_url = getStringOrEmpty(postObject, "secondary_url");
                    String voteUp = getStringOrEmpty(postObject, "upvote");
                    String delta = getStringOrEmpty(postObject, "delta");
                    String voted = getStringOrEmpty(postObject, "upvoted_me");
                    String voteDown = getStringOrEmpty(postObject, "downvote");
                    String desc = getStringOrEmpty(postObject, "headline");
                    String shares = getStringOrEmpty(postObject, "follows");
                    String skin_id = getStringOrEmpty(postObject, "profile_id");
                    String latitude = getStringOrEmpty(postObject, "latitude");
                    String longitude = getStringOrEmpty(postObject, "longitude");
                    String sharedBy = getStringOrEmpty(postObject, "sharer_name");
                    String name = getStringOrEmpty(postObject, "name");
                    String views = getStringOrEmpty(postObject, "views");
                    String city = getStringOrEmpty(postObject, "locality");
                    String time = getStringOrEmpty(postObject, "created_at");
                    String layout = getStringOrEmpty(postObject, "layout");
                    String thumb = getStringOrEmpty(postObject, "profile_image");
                    String video_url = getStringOrEmpty(postObject, "video_url");
                    String post_id = getStringOrEmpty(postObject, "post_id");
                    String follow_id = getStringOrEmpty(postObject, "follow_id");
                    String beep_id = getStringOrEmpty(postObject, "beep_id");
                    String beep_name = getStringOrEmpty(postObject, "user_name");
                    String beep_skin = getStringOrEmpty(postObject, "user_id");
                    if ("null".equals(follow_id)) {
                        beep_name = "";
                    }
                    if ("null".equals(follow_id)) {
                        follow_id = "";
                    }
                    // The 27 constructor arguments are positional and all strings, so reordering
                    // them silently shifts fields instead of failing to compile.
                    final Comment currentPost =
                            new Comment(id, postContent, imageUrl, secondary_url, delta, video_url, voteUp, voteDown,
                                    voted, skin_id, name, thumb, desc, shares, views, latitude, longitude,
                                    city, sharedBy, time, layout, post_id, "", follow_id, beep_id, beep_skin, beep_name);

                    // Each post is saved before it is added, using the values read back from the
                    // Comment rather than the raw JSON strings; the list is built whether or not
                    // update is set.
                    if (update) {
                        localStore.saveComment(currentPost.id,
                                currentPost.text, currentPost.imageUrl, currentPost.authorId,
                                currentPost.aspectRatio, currentPost.videoId, currentPost.upCount, currentPost.downCount,
                                currentPost.voteState, currentPost.locality, currentPost.authorName, currentPost.avatarUrl,
                                currentPost.beensCount, currentPost.followsCount, currentPost.viewsCount, currentPost.latitude,
                                currentPost.longitude, currentPost.label, currentPost.username, currentPost.createdAt,
                                currentPost.layoutType, currentPost.postId, currentPost.extra, currentPost.followState,
                                currentPost.beepId, currentPost.isSpam, currentPost.isInappropriate,
                                currentPost.creatorId, currentPost.creatorName);
                    }
                    posts.add(currentPost);
                }
            }
        }
        return posts;
    }

    /**
     * client_id is read from the top level of the response, not from "data"; a missing, JSON-null
     * or empty value, or a null response, leaves LocalStore untouched, while any other value
     * replaces the user id and sets visible to the string "true".
     */
    public static void saveClientId(Context context, JSONObject response) {
        String clientId = getStringOrEmpty(response, "client_id");
        if (!"".equals(clientId)) {
            LocalStore localStore = LocalStore.getInstance(context);
            localStore.setUserId(clientId);
            localStore.setVisible("true");
        }
    }

    public static void saveHistory(Context context, JSONObject response) {
        // A null response or a missing "data" array saves nothing; each object entry becomes one
        // saved record, in array order.
        final JSONArray jsonArray = getJsonArrayOrNull(response, "data");
        if (jsonArray != null) {
            final LocalStore localStore = LocalStore.getInstance(context);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject item = getJsonObjectAt(jsonArray, i);
                if (item != null) {
                    final String pts = getStringOrEmpty(item, "id");
                    final String pub_date = getStringOrEmpty(item, "points");
                    final String text = getStringOrEmpty(item, "pubdate");
                    final String desc = getStringOrEmpty(item, "description");
                    // RecordValues takes its four strings by position, so the order in this call
                    // decides which stored field gets which value.
                    final RecordValues values = new RecordValues(pts, desc, text, pub_date);
                    localStore.saveActivity(values);
                }
            }
        }
    }

    public static void saveCounters(Context context, JSONObject response) {
        // "data" must be a JSON object here; otherwise no counters are written.
        final JSONObject data = getJsonObjectOrNull(response, "data");
        if (data != null) {
            final LocalStore localStore = LocalStore.getInstance(context);
            // A missing counter reads as "" and its setter is still called, so a partial response
            // overwrites stored values with empty strings.
            final String friend_total_points = getStringOrEmpty(data, "invites_points");
            final String upvote_total_points = getStringOrEmpty(data, "upvotes_points");
            final String comment_total_points = getStringOrEmpty(data, "comments_points");
            final String no_of_beeps = getStringOrEmpty(data, "beeps_created");
            final String no_of_comments = getStringOrEmpty(data, "comments_created");
            final String no_of_posts = getStringOrEmpty(data, "post_created");
            localStore.setInviteP(friend_total_points);
            localStore.setUpvoteP(upvote_total_points);
            localStore.setCommentP(comment_total_points);
            localStore.setBeepsN(no_of_beeps);
            localStore.setCommentsN(no_of_comments);
            localStore.setPostN(no_of_posts);
        }
    }

    /**
     * Gives null for a null response, a missing key or a value that is not an object.
     */
    private static JSONObject getJsonObjectOrNull(JSONObject response, String arg) {
        final JSONObject data;
        if (response == null) {
            data = null;
        } else {
            try {
                data = response.getJSONObject(arg);
            } catch (JSONException e) {
                return null;
            }
        }
        return data;
    }

    /**
     * Gives null for a null response, a missing key or a value that is not an array.
     */
    private static JSONArray getJsonArrayOrNull(JSONObject response, String arg) {
        final JSONArray data;
        if (response == null) {
            data = null;
        } else {
            try {
                data = response.getJSONArray(arg);
            } catch (JSONException e) {
                return null;
            }
        }
        return data;
    }

    /**
     * Gives null for a null array, an out-of-range index (Android's JSONArray throws JSONException
     * there) or an entry that is not an object.
     */
    private static JSONObject getJsonObjectAt(JSONArray data, int index) {
        final JSONObject item;
        if (data == null) {
            item = null;
        } else {
            try {
                item = data.getJSONObject(index);
            } catch (JSONException ignored) {
                return null;
            }
        }
        return item;
    }

    /**
     * For example, {"name":null} gives "null" from getString and then "", {"views":42} gives "42",
     * and a missing key gives ""; a real string "null" also becomes "".
     */
    private static String getStringOrEmpty(JSONObject object, String key) {
        String string;
        if (object == null) {
            string = "";
        } else {
            try {
                string = object.getString(key);
                if (string.equals("null")) {
                    string = "";
                }
            } catch (JSONException ignored) {
                string = "";
            }
        }
        return string;
    }

    /**
     * Works like parsePosts but builds Post objects: null without a "data" array, non-object
     * entries are skipped, and groupFlag is used only when update is true.
     */
    public static List<Post> parseGroups(JSONObject response, Context context, boolean update, int groupFlag) {
        List<Post> posts = null;
        final LocalStore localStore = LocalStore.getInstance(context);
        JSONArray data = null;
        try {
            data = response.getJSONArray("data");
        } catch (JSONException ignored) {
        }
        if (data != null) {
            posts = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = null;
                try {
                    item = data.getJSONObject(i);
                } catch (JSONException ignored) {
                }
                if (item != null) {
                    // With DeviceUtils.enabled set, only items flagged as demo are kept.
                    if (!DeviceUtils.enabled || "1".equals(getStringOrEmpty(item, "is_demo"))) {
                        String id = getStringOrEmpty(item, "id");
                        String postContent = getStringOrEmpty(item, "title");
                        String imageUrl = getStringOrEmpty(item, "image");
                        String secondary_url = getStringOrEmpty(item, "secondary_url");
                        String voteUp = getStringOrEmpty(item, "upvote");
                        String delta = getStringOrEmpty(item, "delta");
                        String voted = getStringOrEmpty(item, "upvoted_me");
                        String voteDown = getStringOrEmpty(item, "downvote");
                        String desc = getStringOrEmpty(item, "headline");
                        String shares = getStringOrEmpty(item, "follows");
                        String skin_id = getStringOrEmpty(item, "profile_id");
                        String latitude = getStringOrEmpty(item, "latitude");
                        String longitude = getStringOrEmpty(item, "longitude");
                        String sharedBy = getStringOrEmpty(item, "sharer_name");
                        String name = getStringOrEmpty(item, "name");
                        String views = getStringOrEmpty(item, "views");
                        String city = getStringOrEmpty(item, "locality");
                        String time = getStringOrEmpty(item, "created_at");
                        String layout = getStringOrEmpty(item, "layout");
                        String thumb = getStringOrEmpty(item, "profile_image");
                        String video_url = getStringOrEmpty(item, "video_url");
                        String follow_id = getStringOrEmpty(item, "follow_id");
                        final String score_str = getStringOrEmpty(item, "score");
                        // score is the only field turned into a number, via
                        // StoryUtils.parseIntOrZero, before it reaches Post.
                        final int score = StoryUtils.parseIntOrZero(score_str);
                        String beep_name = getStringOrEmpty(item, "user_name");
                        String beep_skin = getStringOrEmpty(item, "user_id");
                        if ("null".equals(follow_id)) {
                            follow_id = "";
                        }
                        if ("null".equals(follow_id)) {
                            follow_id = "";
                        }
                        // Post's arguments are positional as well, with "" in the 22nd slot, so
                        // their order must match the constructor.
                        final Post currentPost = new Post(id, postContent, imageUrl, secondary_url, delta, video_url,
                                voteUp, voteDown, voted, skin_id, name, thumb, desc, shares, views, latitude,
                                longitude, city, sharedBy, time, layout, "", follow_id, score, beep_skin, beep_name);
                        if (update) {
                            // The whole Post is passed with groupFlag, so LocalStore reads
                            // whatever fields it needs from the object.
                            localStore.updatePostFlag(currentPost, groupFlag);
                        }
                        posts.add(currentPost);
                    }
                }
            }
        }
        return posts;
    }
}
