/*
 * Holds one comment's server fields as public strings, with rowId and two int flags for stored
 * rows. The display text is built in two steps: the long constructor only copies values, and
 * formatText() turns label and HTML body into altText. The short constructor runs both steps at
 * once. preferAlt records whether that work is done, so readers should check it, or call
 * formatText(), before using altText or altName.
 */
package mobi.io.vande.data;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;

import mobi.io.vande.utils.TypefaceHelper;

/**
 * A single comment on a post. Like Post, its display text is built from the HTML body, at once
 * when parsed from a response and later, through formatText(), when read back from storage.
 */
public final class Comment extends DataItem {

    /**
     * The stored row's key; the server constructor passes 0.
     */
    public long rowId;
    public String id = "";
    public String text = "";
    public String imageUrl = "";
    public String authorId = "";
    public String aspectRatio = "";
    public String videoId = "";
    public String upCount = "";
    public String downCount = "";
    public String voteState = "";
    public String locality = "";
    public String authorName = "";
    public String avatarUrl = "";
    public String beensCount = "";
    public String followsCount = "";
    public String viewsCount = "";
    public String latitude = "";
    public String longitude = "";
    public String label = "";
    public String username = "";
    public String createdAt = "";
    public String layoutType = "";
    public String postId = "";
    public String extra = "";
    public String followState = "";
    public String beepId = "";
    /**
     * Kept as int flags; the server constructor passes 0 for both.
     */
    public int isSpam;
    public int isInappropriate;
    public String creatorId = "";
    public String creatorName = "";
    /**
     * The label prefix plus the rendered HTML body, set by formatText(); null until then.
     */
    public CharSequence altText;
    /**
     * Just the styled prefix; it is empty when the label is empty.
     */
    public Spannable altName;
    /**
     * Set as the last step of formatText(), so a later call skips the rebuild.
     */
    public boolean preferAlt;

    /**
     * Built from a server response; the text is formatted at once.
     */
    public Comment(String id, String text, String imageUrl, String authorId, String aspectRatio,
            String videoId, String upCount, String downCount, String voteState, String locality,
            String authorName, String avatarUrl, String beensCount, String followsCount,
            String viewsCount, String latitude, String longitude, String label, String username,
            String createdAt, String layoutType, String postId, String extra, String followState,
            String beepId, String creatorId, String creatorName) {
        // Delegates with rowId, isSpam and isInappropriate all 0, which marks the object as not
        // yet stored.
        this(0, id, text, imageUrl, authorId, aspectRatio, videoId, upCount, downCount, voteState, locality,
                authorName, avatarUrl, beensCount, followsCount, viewsCount, latitude, longitude, label, username,
                createdAt, layoutType, postId, extra, followState, beepId, 0, 0, creatorId, creatorName);
        // Called after every field is assigned, because formatText reads text and label.
        formatText();
    }

    /**
     * Built from a stored row; formatting is deferred until formatText() is called.
     */
    public Comment(long rowId, String id, String text, String imageUrl, String authorId,
            String aspectRatio, String videoId, String upCount, String downCount, String voteState,
            String locality, String authorName, String avatarUrl, String beensCount,
            String followsCount, String viewsCount, String latitude, String longitude,
            String label, String username, String createdAt, String layoutType, String postId,
            String extra, String followState, String beepId, int isSpam, int isInappropriate,
            String creatorId, String creatorName) {
        this.rowId = rowId;
        this.id = id;
        this.text = text;
        this.imageUrl = imageUrl;
        this.authorId = authorId;
        this.aspectRatio = aspectRatio;
        this.videoId = videoId;
        this.upCount = upCount;
        this.downCount = downCount;
        this.voteState = voteState;
        this.locality = locality;
        this.authorName = authorName;
        this.avatarUrl = avatarUrl;
        this.beensCount = beensCount;
        this.followsCount = followsCount;
        this.viewsCount = viewsCount;
        this.latitude = latitude;
        this.longitude = longitude;
        this.label = label;
        this.username = username;
        this.createdAt = createdAt;
        this.layoutType = layoutType;
        this.postId = postId;
        this.extra = extra;
        this.followState = followState;
        this.beepId = beepId;
        this.isSpam = isSpam;
        this.isInappropriate = isInappropriate;
        this.creatorId = creatorId;
        this.creatorName = creatorName;
    }

    /**
     * As Post.formatText: runs only once, even with concurrent callers. altText is the prefix
     * ("label . ", or none for an empty label) followed by the HTML body.
     */
    public final synchronized void formatText() {
        if (!preferAlt) {
            // The body is rendered first; altText is then replaced by the joined result below.
            altText = Html.fromHtml(text);

            String prefix = "";
            // Example: label "News" gives prefix "News . ", while label "" gives no prefix.
            if (!"".equals(label)) {
                prefix = label + " . ";
            }

            // The sans-serif span covers only the prefix, so the body keeps its HTML styling. With
            // an empty prefix the span has length 0.
            altName = new SpannableString(prefix);
            altName.setSpan(new TypefaceSpan(TypefaceHelper.getSansSerifName()), 0,
                    prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // TextUtils.concat keeps the spans of both parts. For label "News" and text
            // "<b>Hi</b>", the result reads "News . Hi", with "Hi" bold.
            altText = TextUtils.concat(altName, altText);

            preferAlt = true;
        }
    }
}
