/*
 * Holds one feed post as public string fields and derives its display text from htmlBody. The
 * private constructor fills the fields, turns an empty author name into Anonymous, passes author
 * name and message text through StoryUtils.passThrough, and runs formatText unless deferred is
 * true. The public constructors delegate to it and then set flag, sourceUrl, votes, category and
 * tag. formatText builds htmlText, prefixText and preview once, guarded by formatted. Equality and
 * hashing use only uniqueKey.
 */
package mobi.io.vande.data;

import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;

import mobi.io.vande.data.feed.StoryUtils;
import mobi.io.vande.utils.TypefaceHelper;

/**
 * A single post item. Its display text is built from the HTML body, either
 * at construction or later when formatting is deferred.
 */
public final class Post extends DataItem{

    public String uniqueKey = "";
    public String htmlBody = "";
    public String timestamp = "";
    public String authorId = "";
    public String videoUrl = "";
    public String profileImage = "";
    public String title = "";
    public String imageUrl = "";
    public String thumbnailUrl = "";
    public String layoutType = "";
    public String locality = "";
    public String createdAt = "";
    public String views = "";
    public String messageText = "";
    public String authorName = "";
    public String creatorId = "";
    public String sharerLabel = "";
    public String beepId = "";
    public String locationName = "";
    public CharSequence htmlText;
    private boolean deferred;
    public Spannable prefixText;
    public CharSequence preview;
    public String sharerName;
    public String sharerId;
    public boolean formatted;
    public String sourceUrl;
    public int upvotes;
    public int downvotes;
    public int level;
    public String category;
    public String tag;
    public String flag;

    public static int TEXT_COLOR = Color.rgb(74, 83, 98);
    public static int ACCENT_COLOR = Color.rgb(211, 75, 57);

    private Post(long _id, String uniqueKey,
            String htmlBody, String timestamp, String creatorId,
            String attribProfileId, String sharerId,
            String attribProfileUrl, String contentUrl, String title,
            String locationName, String attribProfileName, String creatorName,
            String contentThumbnail, String contentType,
            String sharerName,String sharerLabel,String createdAt, String views,
            String messageText, String beepId,
            String locality,
            boolean deferred, int level) {

        // Defaults are set first; deferred and level are then overwritten from the arguments
        // below.
        flag = "false";
        this.sharerName = "";
        this.sharerId = "";
        formatted = false;
        sourceUrl = "";
        this.deferred = false;
        upvotes = 0;
        downvotes = 0;
        this.level = 0;
        category = "";
        tag = "";

        idString = _id+"";
        // Arguments are stored by position, not by matching names: for example creatorName sets
        // sharerName, sharerName sets creatorId, sharerLabel sets createdAt, views sets
        // sharerLabel and locality sets locationName. Check this mapping before reordering
        // arguments or reading a field.
        this.uniqueKey = uniqueKey;
        this.htmlBody = htmlBody;
        this.timestamp = timestamp;
        this.authorId = creatorId;
        this.profileImage = attribProfileId;
        this.sharerId = sharerId;
        this.videoUrl = attribProfileUrl;
        this.imageUrl = contentUrl;
        this.title = title;
        this.locality = locationName;
        this.sharerName = creatorName;
        this.authorName = attribProfileName;
        this.thumbnailUrl = contentThumbnail;
        this.layoutType = contentType;
        this.creatorId = sharerName;
        this.createdAt = sharerLabel;
        this.views = createdAt;
        this.sharerLabel = views;
        this.messageText = messageText;
        this.beepId = beepId;
        this.locationName = locality;
        this.deferred = deferred;
        this.level = level;
        
        // authorName already holds attribProfileName here; a null argument makes this equals call
        // throw NullPointerException.
        if(authorName.equals("")) {
            authorName = "Anonymous";
        }
        authorName = StoryUtils.passThrough(authorName);
        this.messageText=StoryUtils.passThrough(this.messageText);

        // With deferred true, htmlText, prefixText and preview stay null until a caller runs
        // formatText.
        if (!this.deferred) {
            this.formatText();
        }
    }

    public Post(long _id, String uniqueKey,
            String htmlBody, String timestamp, String creatorId,
            String attribProfileId, String sharerId, String attribProfileUrl,
            String contentUrl, String title, String locationName,
            String attribProfileName, String creatorName,
            String contentThumbnail, String contentType,
            String sharerName,String sharerLabel,String createdAt,
            String views, String messageText, String beepId,
            String locality,String flag, String sourceUrl,
            boolean deferred, int upvotes, int downvotes, int level,
            String category, String tag) {
        this(_id, uniqueKey, htmlBody, timestamp, creatorId, attribProfileId,
                sharerId, attribProfileUrl, contentUrl, title, locationName,
                attribProfileName, creatorName, contentThumbnail, contentType,
                sharerName,sharerLabel, createdAt, views, messageText, beepId, locality, deferred, level);

        // These run after formatText, which reads none of them, so the display text does not
        // depend on them.
        this.flag = flag;
        this.sourceUrl = sourceUrl;
        this.upvotes = upvotes;
        this.downvotes = downvotes;
        this.category = category;
        this.tag = tag;

    }

    public Post(String uniqueKey,
            String htmlBody, String timestamp, String creatorId,
            String attribProfileId, String sharerId, String attribProfileUrl,
            String contentUrl, String title, String locationName,
            String attribProfileName, String creatorName,
            String contentThumbnail, String contentType,
            String sharerName,String sharerLabel,String createdAt, String views,
            String messageText, String beepId,
            String locality,String flag, String sourceUrl,
            int level,
            String category, String tag) {
        // Always passes _id 0, so idString is "0", and deferred false, so the text is formatted
        // during construction; votes start at 0.
        this(0, uniqueKey, htmlBody, timestamp, creatorId, attribProfileId,
                sharerId, attribProfileUrl, contentUrl, title, locationName,
                attribProfileName, creatorName, contentThumbnail, contentType,
                sharerName,sharerLabel, createdAt, views, messageText, beepId, locality, false, level);

        this.flag = flag;
        this.sourceUrl = sourceUrl;
        this.upvotes = 0;
        this.downvotes = 0;
        this.category = category;
        this.tag = tag;
    }

    /**
     * Synchronized and guarded by formatted, so concurrent or repeated calls build the text once;
     * later changes to htmlBody or sharerLabel are not picked up.
     */
    public final synchronized void formatText() {
        if (!formatted) {
            htmlText = Html.fromHtml(htmlBody);

            String prefix = "";

            // A null sharerLabel also passes this check and yields the prefix "null . ".
            if (!"".equals(sharerLabel)) {
                prefix = sharerLabel + " . ";
            }

            // Two separate spannables with their own spans are built from the same prefix:
            // prefixSpan goes into preview, while prefixText goes into htmlText and is kept as a
            // field.
            Spannable prefixSpan = new SpannableString(prefix);
            prefixSpan.setSpan(new TypefaceSpan(TypefaceHelper.getSansSerifName()), 0,
                    prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            prefixText = new SpannableString(prefix);
            prefixText.setSpan(new TypefaceSpan(TypefaceHelper.getSansSerifName()), 0,
                    prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (prefixText != null) {
                // preview is capped at 200 characters
                preview = TextUtils.concat(prefixSpan, htmlText);
                // Example: prefix "12 . " (5 characters) plus a 300-character body gives 305, cut
                // to the first 200.
                preview = preview.subSequence(0, Math.min(preview.length(), 200));
                htmlText = TextUtils.concat(prefixText, htmlText);
            }

            formatted = true;
        }
    }

    /**
     * Decimal text of the _id argument, set in the private constructor.
     */
    public String idString;

    @Override
    public final boolean equals(Object o) {
        // Any object that is not a Post, including other DataItem types and null, compares
        // unequal; Posts match on uniqueKey alone.
        if (!(o instanceof DataItem)) {
            return false;
        }
        if(o instanceof Post) {
            final Post story = (Post) o;
            return story.uniqueKey.equals(uniqueKey);
         }else{
             return false;
         }

    }

    @Override
    public final int hashCode() {
        // Matches equals by hashing only uniqueKey; a null uniqueKey throws NullPointerException
        // here.
        return uniqueKey.hashCode();
    }

}
