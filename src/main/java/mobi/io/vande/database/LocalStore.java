/*
 * Keeps the app's local data in one SQLite database, reached through a single shared LocalStore:
 * feed posts, comments, an activity log, a key-value session table, contacts, followed profiles
 * and a global profile list. Callers write rows through upsert methods that first query by the
 * row's external id and then either update or insert. The post and comment upserts read the stored
 * row back into a model object. Read methods either return a live Cursor that the caller must
 * close, or walk a cursor into a list and close it themselves. Every method goes through the same
 * writable database handle, so a caller can group several calls with beginTransaction,
 * setTransactionSuccessful and endTransaction.
 */
package mobi.io.vande.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import mobi.io.vande.data.Comment;
import mobi.io.vande.data.Post;
import mobi.io.vande.data.RecordValues;
import mobi.io.vande.data.feed.Contact;
import mobi.io.vande.data.feed.StoryUtils;
import mobi.io.vande.main.katana.IntStringHolder;

/**
 * Process-wide data access object; the constructor is private, so the only way in is getInstance,
 * and every method shares one open database.
 */
public final class LocalStore {
  /**
   * Lazily created by getInstance and kept for the life of the process.
   */
  private static LocalStore instance;
  /**
   * Column order matters: getSession, getPhoneNo and getFeedUrl read the value by position 2,
   * which is sessionval.
   */
  private String[] sessionColumns = {"_id", "sessionvar", "sessionval"};
  /**
   * getActivities reads by position, so index 1 is activityid, 2 title, 3 tstamp and 4 points;
   * reordering this array changes what it reads.
   */
  private String[] activityColumns = {"_id", "activityid", "title", "tstamp", "points"};
  /**
   * getContacts reads positions 1 to 6 in this order and skips _id at position 0.
   */
  private String[] contactColumns = {"_id", "name", "profile_image", "conuid", "constatus", "beepedtimes", "lastbeepedtime"};
  /**
   * Declared but not read by any method in this class.
   */
  private String[] beepColumns = {"_id", "beepid", "beeptitle", "beepfrom", "latitude", "longitude",
      "locality", "beepno", "beepurl", "beeppath", "isall", "istrending", "islocal", "issocial"};
  /**
   * Used for the profile_follows table; profileColumns holds the same two names but is queried
   * against profile_global.
   */
  private String[] followColumns = {"follow_profile_id", "name"};
  private String[] profileColumns = {"follow_profile_id", "name"};
  /**
   * Every post query selects these columns, and cursorToPost looks each one up by name, so a
   * column it reads must stay in this list.
   */
  private String[] postColumns = {"_id", "postid", "title", "imageUrl", "securl", "delta", "videoUrl", "upvote", "downvote", "upvote_me",
          "profile_id", "name", "profile_image", "beens", "follows", "views", "latitude", "longitude", "locality", "sharer_name", "created_at", "layout", "isread", "isall", "istrending", "islocal", "issocial", "isfollow", "isspam", "isinappropriate", "score", "creatorid", "cname"};
  /**
   * Same role as postColumns for the comments table; cursorToComment reads these columns by name.
   */
  private String[] commentColumns = {"_id", "commentid", "title", "imageUrl", "securl", "delta", "videoUrl", "upvote", "downvote", "upvote_me",
          "profile_id", "name", "profile_image", "beens", "follows", "views", "latitude", "longitude", "locality", "sharer_name", "created_at", "layout", "postid", "isread", "isall", "istrending", "islocal", "issocial", "isfollow", "beepid", "isspam", "isinappropriate", "creatorid", "cname"};
  /**
   * Held by saveComment so that its query-then-insert-or-update steps cannot interleave with
   * another saveComment and create two rows for one commentid.
   */
  private final Object commentLock = new Object();

  /**
   * Held by savePost for the same reason as commentLock, covering the posts table.
   */
  private final Object postLock = new Object();

  /**
   * Owns the schema; the database handle below comes from it.
   */
  private PostsDatabaseHelper helper;
  private SQLiteDatabase db;

  /**
   * Opens the writable database once; getWritableDatabase can create or upgrade the schema, so the
   * first getInstance call may do disk work.
   */
  private LocalStore(Context context) {
    helper = new PostsDatabaseHelper(context);
    db = helper.getWritableDatabase();
  }

  /**
   * Synchronized so two threads calling at the same time cannot each build a store and open a
   * second database.
   */
  public synchronized static LocalStore getInstance(Context context) {
    if (instance == null) {
      // The application context is kept rather than the caller's, so the singleton does not hold
      // on to an Activity that has been destroyed.
      instance = new LocalStore(context.getApplicationContext());
    }
    return instance;
  }


  /**
   * Starts a transaction on the shared handle; pair it with endTransaction in a finally block,
   * calling setTransactionSuccessful first when the work should be committed.
   */
  public void beginTransaction() {
    db.beginTransaction();
  }

  /**
   * Commits if setTransactionSuccessful was called since beginTransaction, and otherwise rolls
   * back every write made in between.
   */
  public void endTransaction() {
    db.endTransaction();
  }

  /**
   * Marks the open transaction for commit; do nothing else with the database between this call and
   * endTransaction.
   */
  public void setTransactionSuccessful() {
    db.setTransactionSuccessful();
  }

  /**
   * Builds a Post from the row the cursor is currently on, so the caller must have moved it onto a
   * row first; the cursor is neither moved nor closed here.
   */
  public static Post cursorToPost(Cursor cursor) {
    // An empty result, for example a read-back after a failed insert, gives null instead of an
    // error from reading a row that does not exist.
    if (cursor.getCount() <= 0) {
      return null;
    }

    // getColumnIndex resolves by name, so this works with any cursor that selects the postColumns
    // names, whatever their order.
    long id = cursor.getLong(cursor.getColumnIndex("_id"));
    String postId = cursor.getString(cursor.getColumnIndex("postid"));
    String title = cursor.getString(cursor.getColumnIndex("title"));
    String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
    String securl = cursor.getString(cursor.getColumnIndex("securl"));
    String delta = cursor.getString(cursor.getColumnIndex("delta"));
    String videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
    String upvote = cursor.getString(cursor.getColumnIndex("upvote"));
    String downvote = cursor.getString(cursor.getColumnIndex("downvote"));
    String upvoteMe = cursor.getString(cursor.getColumnIndex("upvote_me"));
    String profileId = cursor.getString(cursor.getColumnIndex("profile_id"));
    String name = cursor.getString(cursor.getColumnIndex("name"));
    String profileImage = cursor.getString(cursor.getColumnIndex("profile_image"));
    String beens = cursor.getString(cursor.getColumnIndex("beens"));
    String follows = cursor.getString(cursor.getColumnIndex("follows"));
    String views = cursor.getString(cursor.getColumnIndex("views"));
    String lat = cursor.getString(cursor.getColumnIndex("latitude"));
    String lng = cursor.getString(cursor.getColumnIndex("longitude"));
    String locality = cursor.getString(cursor.getColumnIndex("locality"));
    String sharerName = cursor.getString(cursor.getColumnIndex("sharer_name"));
    String creationTime = cursor.getString(cursor.getColumnIndex("created_at"));
    String layout = cursor.getString(cursor.getColumnIndex("layout"));
    String isread = cursor.getString(cursor.getColumnIndex("isread"));
    String isfollow = cursor.getString(cursor.getColumnIndex("isfollow"));
    int isspamVal = cursor.getInt(cursor.getColumnIndex("isspam"));
    int isinappropriateVal = cursor.getInt(cursor.getColumnIndex("isinappropriate"));
    int scoreVal = cursor.getInt(cursor.getColumnIndex("score"));
    String creatorid = cursor.getString(cursor.getColumnIndex("creatorid"));
    String cname = cursor.getString(cursor.getColumnIndex("cname"));

    // The boolean argument is always passed as true for posts loaded from the database; the three
    // int flags come from integer columns, and everything else is passed as text.
    return new Post(id, postId, title, imageUrl, securl, delta, videoUrl, upvote, downvote, upvoteMe, profileId,
            name, profileImage, beens, follows, views, lat, lng, locality, sharerName, creationTime, layout, isread, isfollow, true, isspamVal, isinappropriateVal, scoreVal, creatorid, cname);
  }

  /*********
   * Post Table Operations
   **********************/
  private Post savePost(String postId, String title, String imageUrl, String securl, String delta, String videoUrl,
                        String upvote, String downvote, String upvoteMe, String profileId,
                        String name, String profileImage, String beens, String follows, String views, String lat,
                        String lng, String locality, String sharerName, String creationTime, String layout, String isread, int isall, int istrending, int islocal, int issocial, String isfollow, int isspamVal, int isinappropriateVal, int scoreVal, String creatorid, String cname) {
    // Upserts a post keyed by postid under postLock, then queries the stored row again so the
    // returned Post reflects what the database actually holds, including its _id and any columns
    // this call left untouched.
    synchronized (postLock) {
      // A postid with no matching row takes the insert branch; with one or more matching rows the
      // update branch runs instead.
      Cursor c = db.query("posts", postColumns, "postid=?", new String[]{postId}, null, null, null);
      int rows = c.getCount();
      c.close();

      // Stays null only if cursorToPost finds no row after the write.
      Post post = null;
      if (rows > 0) {
        // existing rows keep their read, spam and inappropriate flags
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("imageUrl", imageUrl);
        values.put("securl", securl);
        values.put("delta", delta);
        values.put("videoUrl", videoUrl);
        values.put("upvote", upvote);
        values.put("downvote", downvote);
        values.put("upvote_me", upvoteMe);
        values.put("profile_id", profileId);
        values.put("name", name);
        values.put("profile_image", profileImage);
        values.put("beens", beens);
        values.put("views", views);
        values.put("follows", follows);
        values.put("latitude", lat);
        values.put("longitude", lng);
        values.put("locality", locality);
        values.put("sharer_name", sharerName);
        values.put("created_at", creationTime);
        values.put("layout", layout);
        values.put("isall", isall);
        values.put("istrending", istrending);
        values.put("islocal", islocal);
        values.put("issocial", issocial);
        values.put("isfollow", isfollow);
        values.put("score", scoreVal);
        values.put("creatorid", creatorid);
        values.put("cname", cname);

        // Updates every row with this postid; the read-back below then returns the first of them.
        db.update("posts", values, "postid=?", new String[]{postId});

        // moveToFirst is required before cursorToPost because a new cursor starts before the first
        // row.
        c = db.query("posts", postColumns, "postid=?", new String[]{postId}, null, null, null);
        c.moveToFirst();
        post = cursorToPost(c);
        c.close();
      } else {
        ContentValues values = new ContentValues();
        values.put("postid", postId);
        values.put("title", title);
        values.put("imageUrl", imageUrl);
        values.put("securl", securl);
        values.put("delta", delta);
        values.put("videoUrl", videoUrl);
        values.put("upvote", upvote);
        values.put("downvote", downvote);
        values.put("upvote_me", upvoteMe);
        values.put("profile_id", profileId);
        values.put("name", name);
        values.put("profile_image", profileImage);
        values.put("beens", beens);
        values.put("views", views);
        values.put("follows", follows);
        values.put("latitude", lat);
        values.put("longitude", lng);
        values.put("locality", locality);
        values.put("sharer_name", sharerName);
        values.put("created_at", creationTime);
        values.put("layout", layout);
        values.put("isread", isread);
        values.put("isall", isall);
        values.put("istrending", istrending);
        values.put("islocal", islocal);
        values.put("issocial", issocial);
        values.put("isfollow", isfollow);
        values.put("isspam", isspamVal);
        values.put("isinappropriate", isinappropriateVal);
        values.put("score", scoreVal);
        values.put("creatorid", creatorid);
        values.put("cname", cname);
        // insert returns the new row id, or -1 if the insert failed, in which case the query below
        // matches nothing and cursorToPost returns null.
        long id = db.insert("posts", null, values);

        // Looks the row up by its numeric _id; the value comes from insert and is a long, so it is
        // joined straight into the selection.
        c = db.query("posts", postColumns, "_id=" + id, null, null, null, null);
        c.moveToFirst();
        post = cursorToPost(c);
        c.close();
      }

      // The lock is released when this return leaves the synchronized block.
      return post;
    }
  }

  /**
   * Adds one feed flag to a post while keeping the flags it already has. choice 0 sets isall, 1
   * istrending, 2 islocal and 3 issocial; any other value changes no flag but still re-saves the
   * post. For example, a stored row with isall=1 and choice 2 is saved with isall=1 and islocal=1.
   * Flags are only ever set to 1 here, never cleared.
   */
  public synchronized Post updatePostFlag(Post post, int choice) {
    // Reads the current flag values so that savePost, which overwrites all four flag columns, does
    // not reset the others to 0.
    Cursor c = db.query("posts", postColumns, "postid = ?", new String[]{post.uniqueKey}, null, null, null);
    int rows = c.getCount();
    // With no stored row all four flags start at 0, so the save inserts a post carrying only the
    // chosen flag.
    int isall = 0, istrending = 0, issocial = 0, islocal = 0;
    if (rows > 0) {
      c.moveToFirst();
      isall = c.getInt(c.getColumnIndex("isall"));
      istrending = c.getInt(c.getColumnIndex("istrending"));
      issocial = c.getInt(c.getColumnIndex("issocial"));
      islocal = c.getInt(c.getColumnIndex("islocal"));
    }
    c.close();
    // Only one flag changes per call; to set two flags, call again with the second choice.
    if (choice == 0) {
      isall = 1;
    } else if (choice == 1) {
      istrending = 1;
    } else if (choice == 2) {
      islocal = 1;
    } else if (choice == 3) {
      issocial = 1;
    }
    // The flags just computed are passed in the isall, istrending, islocal and issocial positions;
    // savePost decides between insert and update from the first argument's postid match.
    return savePost(post.uniqueKey, post.htmlBody, post.timestamp, post.authorId, post.profileImage, post.sharerId,
        post.videoUrl, post.imageUrl, post.title, post.locality,
        post.authorName, post.sharerName, post.thumbnailUrl, post.layoutType,
        post.creatorId, post.createdAt, post.views, post.sharerLabel, post.messageText, post.beepId, post.locationName, post.flag, isall, istrending, islocal, issocial, post.sourceUrl, post.upvotes, post.downvotes, post.level, post.category, post.tag);
  }

  /**
   * Returns an open cursor that the caller must close. value 0 selects isall rows, 1 istrending, 2
   * islocal, and any other value, including negatives, selects issocial rows.
   */
  public Cursor getPostsByFilter(int value) {
    // Highest score comes first, and rows with the same score are ordered by postid descending.
    String sortOrder = "score DESC, postid DESC";

    Cursor c = null;
    if (value == 0)
      c = db.query("posts", postColumns, "isall=1", null, null, null, sortOrder);
    else if (value == 1)
      c= db.query("posts", postColumns, "istrending=1", null, null, null, sortOrder);
    else if (value == 2)
      c = db.query("posts", postColumns, "islocal=1", null, null, null, sortOrder);
    else
      c = db.query("posts", postColumns, "issocial=1", null, null, null, sortOrder);
    // The cursor has not been moved, so callers must position it before reading.
    return c;
  }

  /**
   * Returns every post as an open cursor for the caller to close, ordered by the isread value
   * ascending and then by postid descending.
   */
  public Cursor getPostsByRead() {
    String sortOrder = "isread ASC, postid DESC";
    Cursor c = db.query("posts", postColumns, null, null, null, null, sortOrder);
    return c;
  }

  /**
   * True when at least one row has this post's uniqueKey as its postid.
   */
  private boolean postExists(Post post) {
    Cursor c = db.query("posts", postColumns, "postid = ?", new String[]{post.uniqueKey}, null, null, null);
    int rows = c.getCount();
    c.close();

    if (rows > 0) {
      return true;
    }

    return false;
  }

  /**
   * Deletes every row with a matching postid; no matching row is not an error.
   */
  public void deletePost(Post post) {
    db.delete("posts", "postid=?", new String[]{post.uniqueKey});
  }

  /**
   * Same as deletePost but keyed by a raw postid string.
   */
  public void deletePostById(String postId) {
    db.delete("posts", "postid=?", new String[]{postId});
  }

  /**
   * Loads every post into memory in postid descending order and closes the cursor before
   * returning.
   */
  public List<Post> getPostsDescending() {
    List<Post> posts = new ArrayList<Post>();

    String sortOrder = "postid DESC";
    Cursor c = db.query("posts", postColumns, null, null, null, null, sortOrder);
    // On an empty table isAfterLast is already true, so the loop is skipped and an empty list
    // comes back.
    c.moveToFirst();
    while (!c.isAfterLast()) {
      Post post = cursorToPost(c);
      posts.add(post);
      c.moveToNext();
    }
    c.close();
    return posts;
  }


  /**
   * Mirror of getPostsDescending with postid ascending.
   */
  public List<Post> getPostsAscending() {
    List<Post> posts = new ArrayList<Post>();

    String sortOrder = "postid ASC";
    Cursor c = db.query("posts", postColumns, null, null, null, null, sortOrder);
    c.moveToFirst();
    while (!c.isAfterLast()) {
      Post post = cursorToPost(c);
      posts.add(post);
      c.moveToNext();
    }
    c.close();
    return posts;
  }


  /**************** Comment Table Operations **********************************/
  public static Comment cursorToComment(Cursor cursor) {
    // Builds a Comment from the current row only; as with cursorToPost, the caller positions the
    // cursor and closes it afterwards.
    if (cursor.getCount() <= 0) {
      return null;
    }
    // Columns are found by name, so any cursor selecting the commentColumns names works.
    long id = cursor.getLong(cursor.getColumnIndex("_id"));
    String commentId = cursor.getString(cursor.getColumnIndex("commentid"));
    String postId = cursor.getString(cursor.getColumnIndex("postid"));
    String title = cursor.getString(cursor.getColumnIndex("title"));
    String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
    String securl = cursor.getString(cursor.getColumnIndex("securl"));
    String delta = cursor.getString(cursor.getColumnIndex("delta"));
    String videoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
    String upvote = cursor.getString(cursor.getColumnIndex("upvote"));
    String downvote = cursor.getString(cursor.getColumnIndex("downvote"));
    String upvoteMe = cursor.getString(cursor.getColumnIndex("upvote_me"));
    String profileId = cursor.getString(cursor.getColumnIndex("profile_id"));
    String name = cursor.getString(cursor.getColumnIndex("name"));
    String profileImage = cursor.getString(cursor.getColumnIndex("profile_image"));
    String beens = cursor.getString(cursor.getColumnIndex("beens"));
    String follows = cursor.getString(cursor.getColumnIndex("follows"));
    String views = cursor.getString(cursor.getColumnIndex("views"));
    String lat = cursor.getString(cursor.getColumnIndex("latitude"));
    String lng = cursor.getString(cursor.getColumnIndex("longitude"));
    String locality = cursor.getString(cursor.getColumnIndex("locality"));
    String sharerName = cursor.getString(cursor.getColumnIndex("sharer_name"));
    String creationTime = cursor.getString(cursor.getColumnIndex("created_at"));
    String layout = cursor.getString(cursor.getColumnIndex("layout"));
    String isread = cursor.getString(cursor.getColumnIndex("isread"));
    String isfollow = cursor.getString(cursor.getColumnIndex("isfollow"));
    String beepid = cursor.getString(cursor.getColumnIndex("beepid"));
    int isspamVal = cursor.getInt(cursor.getColumnIndex("isspam"));
    int isinappropriateVal = cursor.getInt(cursor.getColumnIndex("isinappropriate"));
    String creatorid = cursor.getString(cursor.getColumnIndex("creatorid"));
    String cname = cursor.getString(cursor.getColumnIndex("cname"));
    // Note that postId is passed after layout here, not in the column order of the table.
    return new Comment(id, commentId, title, imageUrl, securl, delta, videoUrl, upvote, downvote, upvoteMe, profileId,
        name, profileImage, beens, follows, views, lat, lng, locality, sharerName, creationTime, layout, postId, isread, isfollow, beepid, isspamVal, isinappropriateVal, creatorid, cname);
  }

  /**
   * True when at least one stored row carries this comment's id in commentid.
   */
  private boolean commentExists(Comment comment) {
    Cursor c = db.query("comments", commentColumns, "commentid = ?", new String[]{comment.id}, null, null, null);
    int rows = c.getCount();
    c.close();

    if (rows > 0) {
      return true;
    }

    return false;
  }

  /**
   * Same test as commentExists, starting from a bare id string.
   */
  private boolean commentExistsById(String commentId) {
    Cursor c = db.query("comments", commentColumns, "commentid = ?", new String[]{commentId}, null, null, null);
    int rows = c.getCount();
    c.close();

    if (rows > 0) {
      return true;
    }

    return false;
  }

  /**
   * Upserts a comment keyed by commentid under commentLock and returns the row as read back from
   * the database. Unlike savePost, the four feed flags are not taken from the caller: every saved
   * comment gets isall=1 and the other three set to 0.
   */
  public Comment saveComment(String id, String title, String image, String securl,
                             String delta, String video, String upvote, String downvote,
                             String upvoteMe, String profileId, String name, String profileImage,
                             String beens, String follows,
                             String views, String lat, String lng,
                             String locality, String sharerName, String creationTime,
                             String layout, String postid, String isread,
                             String isfollow, String beepid, int isspamVal, int isinappropriateVal, String creatorid, String cname) {
    // Guards the check-then-write sequence against a concurrent saveComment for the same id.
    synchronized (commentLock) {
      Cursor c = db.query("comments", commentColumns, "commentid=?", new String[]{id}, null, null, null);
      int rows = c.getCount();
      c.close();
      Comment comment;
      // A matching row takes the update branch, which leaves isread, isspam and isinappropriate as
      // stored and may move the comment to another postid.
      if (rows > 0) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("imageUrl", image);
        values.put("securl", securl);
        values.put("delta", delta);
        values.put("videoUrl", video);
        values.put("upvote", upvote);
        values.put("downvote", downvote);
        values.put("upvote_me", upvoteMe);
        values.put("profile_id", profileId);
        values.put("name", name);
        values.put("profile_image", profileImage);
        values.put("beens", beens);
        values.put("views", views);
        values.put("follows", follows);
        values.put("latitude", lat);
        values.put("longitude", lng);
        values.put("locality", locality);
        values.put("sharer_name", sharerName);
        values.put("created_at", creationTime);
        values.put("layout", layout);
        values.put("postid", postid);
        // These fixed flag values are written on both branches, so a re-saved comment always ends
        // with isall=1 and the others 0.
        values.put("isall", 1);
        values.put("istrending", 0);
        values.put("islocal", 0);
        values.put("issocial", 0);
        values.put("isfollow", isfollow);
        values.put("beepid", beepid);
        values.put("creatorid", creatorid);
        values.put("cname", cname);
        // Updates every row with this commentid; the read-back then returns the first.
        db.update("comments", values, "commentid=?", new String[]{id});

        c = db.query("comments", commentColumns, "commentid=?", new String[]{id}, null, null, null);
        c.moveToFirst();
        comment = cursorToComment(c);
        c.close();
      } else {
        ContentValues values = new ContentValues();
        values.put("commentid", id);
        values.put("title", title);
        values.put("imageUrl", image);
        values.put("securl", securl);
        values.put("delta", delta);
        values.put("videoUrl", video);
        values.put("upvote", upvote);
        values.put("downvote", downvote);
        values.put("upvote_me", upvoteMe);
        values.put("profile_id", profileId);
        values.put("name", name);
        values.put("profile_image", profileImage);
        values.put("beens", beens);
        values.put("views", views);
        values.put("follows", follows);
        values.put("latitude", lat);
        values.put("longitude", lng);
        values.put("locality", locality);
        values.put("sharer_name", sharerName);
        values.put("created_at", creationTime);
        values.put("layout", layout);
        values.put("postid", postid);
        values.put("isread", isread);
        values.put("isall", 1);
        values.put("istrending", 0);
        values.put("islocal", 0);
        values.put("issocial", 0);
        values.put("isfollow", isfollow);
        values.put("beepid", beepid);
        values.put("isspam", isspamVal);
        values.put("isinappropriate", isinappropriateVal);
        values.put("creatorid", creatorid);
        values.put("cname", cname);

        // If the insert fails the index is -1, nothing matches, and the method returns null.
        long index = db.insert("comments", null, values);
        c = db.query("comments", commentColumns, "_id=" + index, null, null, null, null);
        c.moveToFirst();
        comment = cursorToComment(c);
        c.close();
      }
      return comment;
    }
  }

  /**
   * Returns every comment as an open cursor ordered by commentid ascending; the caller moves and
   * closes it.
   */
  public Cursor getComments() {
    String sortOrder = "commentid ASC";
    Cursor c = db.query("comments", commentColumns, null, null, null, null, sortOrder);
    return c;
  }

  /**
   * Does nothing when no row has this comment's id; otherwise overwrites the stored upvote text
   * with val.
   */
  public void setCommentUpvote(Comment comment, String val) {
    if (commentExists(comment)) {
      ContentValues values = new ContentValues();
      values.put("upvote", val);
      db.update("comments", values, "commentid=?", new String[]{comment.id});
    }
  }

  /**
   * Downvote counterpart of setCommentUpvote, with the same no-op when the comment is absent.
   */
  public void setCommentDownvote(Comment comment, String val) {
    if (commentExists(comment)) {
      ContentValues values = new ContentValues();
      values.put("downvote", val);
      db.update("comments", values, "commentid=?", new String[]{comment.id});
    }
  }

  /**
   * Id-keyed form of setCommentUpvote, for callers that have no Comment object.
   */
  public void setCommentUpvoteById(String commentId, String val) {
    if (commentExistsById(commentId)) {
      ContentValues values = new ContentValues();
      values.put("upvote", val);
      db.update("comments", values, "commentid=?", new String[]{commentId});
    }
  }

  /**
   * Id-keyed form of setCommentDownvote.
   */
  public void setCommentDownvoteById(String commentId, String val) {
    if (commentExistsById(commentId)) {
      ContentValues values = new ContentValues();
      values.put("downvote", val);
      db.update("comments", values, "commentid=?", new String[]{commentId});
    }
  }

  /**
   * Writes the comment's voteState into upvote_me without an existence check; with no matching row
   * the update affects nothing.
   */
  public void setCommentUpvoteMe(Comment comment) {
    ContentValues values = new ContentValues();
    values.put("upvote_me", comment.voteState);
    db.update("comments", values, "commentid=?", new String[]{comment.id});
  }


  /**
   * Stores the text "true" in isread; the column holds text here, not a number.
   */
  public void markCommentRead(Comment comment) {
    ContentValues values = new ContentValues();
    values.put("isread", "true");
    db.update("comments", values, "commentid=?", new String[]{comment.id});
  }

  /**
   * Overwrites isfollow for this comment with the given text.
   */
  public void setCommentFollow(Comment comment, String isfollow) {
    ContentValues values = new ContentValues();
    values.put("isfollow", isfollow);
    db.update("comments", values, "commentid=?", new String[]{comment.id});
  }

  /**
   * Post counterpart of setCommentFollow, keyed by uniqueKey.
   */
  public void setPostFollow(Post post, String isfollow) {
    ContentValues values = new ContentValues();
    values.put("isfollow", isfollow);
    db.update("posts", values, "postid=?", new String[]{post.uniqueKey});
  }

  /**
   * Stores the text "true" in isread, which changes the row's place in getPostsByRead's isread
   * ordering.
   */
  public void markPostRead(Post post) {
    ContentValues values = new ContentValues();
    values.put("isread", "true");
    db.update("posts", values, "postid=?", new String[]{post.uniqueKey});
  }


  /*
   * Activity table operations
   */
  private List<RecordValues> getActivities() {
    // Lists every activity with the highest activityid first; saveActivity relies on that order to
    // pick which row to replace.
    List<RecordValues> activities = new ArrayList<RecordValues>();

    // On an empty table isAfterLast is true right after moveToFirst, so the list comes back empty.
    Cursor c = db.query("activity", activityColumns, null, null, null, null, "activityid DESC");
    c.moveToFirst();
    while (!c.isAfterLast()) {
      RecordValues activity;

      if (c.getCount() <= 0) {
        activity = null;
      } else {
        // Positions follow activityColumns: 1 activityid, 2 title, 3 tstamp, 4 points.
        String title = c.getString(2);
        String activityId = c.getString(1);
        String tstamp = c.getString(3);
        String points = c.getString(4);
        activity = new RecordValues(activityId + "", title, tstamp, points);
      }
      activities.add(activity);
      c.moveToNext();
    }
    c.close();
    return activities;
  }

  /**
   * Upserts an activity keyed by rv.key. Updating an existing id only refreshes title, tstamp and
   * points. A new id also raises the badgecount session value by one and is stored within a
   * 100-row cap.
   */
  public void saveActivity(RecordValues rv) {
    String id = rv.key;
    String title = rv.value;
    // Concatenation turns the timestamp and points into text, because the columns are written as
    // strings.
    String tstamp = rv.tstamp + "";
    String points = rv.points + "";

    Cursor c = null;
    try {
      c = db.query("activity", activityColumns, "activityid = ?", new String[]{id}, null, null, null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    int rows = c.getCount();
    c.close();

    // A known activity is refreshed in place and leaves the badge count unchanged.
    if (rows > 0) {
      ContentValues values = new ContentValues();
      values.put("title", title);
      values.put("tstamp", tstamp);
      values.put("points", points);
      db.update("activity", values, "activityid=?", new String[]{id});
    } else {
      // The counter starts at 1 and adds the stored value, so if StoryUtils.parseIntOrZero yields
      // 4 for the stored count, the session now holds "5".
      int count = 1;
      String badgeCount = getSession("badgecount");
      count += StoryUtils.parseIntOrZero(badgeCount);
      saveSession("badgecount", count + "");

      // at most 100 activities are kept; a new one replaces the last in descending order
      List<RecordValues> activities = getActivities();
      // activities is never null here because getActivities always returns a list; the check only
      // guards the size call.
      int arrlen = activities == null ? 0 : activities.size();
      // With 100 or more rows, no insert happens, so the table stays at its current size.
      if (arrlen >= 100) {
        RecordValues rvToReplace = activities.get(arrlen - 1);
        String idToReplace = rvToReplace.key;

        ContentValues values = new ContentValues();
        values.put("activityid", id);
        values.put("title", title);
        values.put("tstamp", tstamp);
        values.put("points", points);
        // The last entry in activityid-descending order has the lowest activityid; its row is
        // rewritten with the new id, so with ids 1 to 100 stored, saving id 101 turns row 1 into
        // row 101.
        db.update("activity", values, "activityid=?", new String[]{idToReplace});
      } else {
        ContentValues values = new ContentValues();
        values.put("activityid", id);
        values.put("title", title);
        values.put("tstamp", tstamp);
        values.put("points", points);

        db.insert("activity", null, values);
      }
    }
  }


  /*
   * Session Table Operations
   */
  private void saveSession(String var, String value) {
    // Upserts one key-value pair: the key is looked up in sessionvar and the value goes to
    // sessionval.
    Cursor c = db.query("session", sessionColumns, "sessionvar = ?", new String[]{var}, null, null, null);

    int rows = c.getCount();
    c.close();

    // An existing key is overwritten; rewriting sessionvar with the same key leaves it unchanged.
    if (rows > 0) {
      ContentValues values = new ContentValues();
      values.put("sessionvar", var);
      values.put("sessionval", value);
      db.update("session", values, "sessionvar=?", new String[]{var});
    } else {
      ContentValues values = new ContentValues();
      values.put("sessionvar", var);
      values.put("sessionval", value);
      db.insert("session", null, values);
    }
  }

  /**
   * Returns the stored text for a key, or null when the key has never been saved.
   */
  private String getSession(String var) {
    Cursor c = db.query("session", sessionColumns, "sessionvar = ?", new String[]{var}, null, null, null);

    int rows = c.getCount();
    // The cursor is closed on this early exit as well, so no path leaks it.
    if (rows <= 0) {
      c.close();
      return null;
    }

    c.moveToFirst();

    // Position 2 is sessionval in sessionColumns.
    String value = c.getString(2);
    c.close();

    return value;
  }

  /**
   * The user id is kept as a session entry under the key userid, and is null until setUserId runs.
   */
  public String getUserId() {
    return getSession("userid");
  }

  public void setUserId(String userId) {
    saveSession("userid", userId);
  }

  public String getEmail() {
    return getSession("email");
  }

  public void setEmail(String email) {
    saveSession("email", email);
  }

  /**
   * Stores the registration id under gcmregid, overwriting any earlier value.
   */
  public void setGcmRegId(String gcmRegId) {
    saveSession("gcmregid", gcmRegId);
  }

  public String getGcmRegId() {
    return getSession("gcmregid");
  }

  /**
   * Returns whatever text setRegSuccess last stored, or null if it was never set.
   */
  public String getRegSuccess() {
    return getSession("regsuccess");
  }

  public void setRegSuccess(String info_string) {
    saveSession("regsuccess", info_string);
  }

  /**
   * Same lookup as getSession with the key written into the selection; returns null when no
   * phone_no entry exists.
   */
  public String getPhoneNo() {
    Cursor c = db.query("session", sessionColumns, "sessionvar = 'phone_no'", null, null, null, null);

    int rows = c.getCount();
    if (rows <= 0) {
      c.close();
      return null;
    }

    c.moveToFirst();

    String phoneNo = c.getString(2);
    c.close();

    return phoneNo;
  }

  /**
   * Same pattern as getPhoneNo for the feedurl key.
   */
  public String getFeedUrl() {
    Cursor c = db.query("session", sessionColumns, "sessionvar = 'feedurl'", null, null, null, null);

    int rows = c.getCount();
    if (rows <= 0) {
      c.close();
      return null;
    }

    c.moveToFirst();

    String url = c.getString(2);
    c.close();

    return url;
  }

  /**
   * Stores the visibility text under isvisible, replacing any previous value.
   */
  public void setVisible(String val) {
    saveSession("isvisible", val);
  }

  /**
   * Sets the newupdates session value to "0", inserting the entry if it does not exist yet, so it
   * is present after the first call.
   */
  public void resetNewUpdates() {
    Cursor c = db.query("session", sessionColumns, "sessionvar = 'newupdates'", null, null, null, null);
    if (c.getCount() > 0) {
      c.moveToFirst();
      try {
        Integer.parseInt(c.getString(2));
      } catch (NumberFormatException e) {
      }


      // Both branches write the same key and value; only the choice of update or insert differs.
      ContentValues values = new ContentValues();
      values.put("sessionvar", "newupdates");
      values.put("sessionval", 0 + "");
      db.update("session", values, "sessionvar='newupdates'", null);
    } else {

      ContentValues values = new ContentValues();
      values.put("sessionvar", "newupdates");
      values.put("sessionval", 0 + "");
      db.insert("session", null, values);
    }
    // Closed after the write on both branches; the cursor is only read in the first one.
    c.close();
  }

  /**
   * Stores "true" under firstrun; getFirstRun returns null until this has been called once.
   */
  public void markFirstRun() {
    saveSession("firstrun", "true");
  }

  public String getFirstRun() {
    return getSession("firstrun");
  }

  public void setInviteP(String val) {
    saveSession("invitep", val);
  }

  public void setUpvoteP(String val) {
    saveSession("upvotep", val);
  }

  public void setCommentP(String val) {
    saveSession("commentp", val);
  }


  /**
   * Writes the upvote text without checking for the row first; a missing postid updates nothing.
   */
  public void updatePostUpvote(String postId, String val) {
    ContentValues values = new ContentValues();
    values.put("upvote", val);
    db.update("posts", values, "postid=?", new String[]{postId});
  }

  /**
   * Same write as updatePostUpvote, preceded by an existence check.
   */
  public void setPostUpvote(String postId, String val) {
    if (postExistsById(postId)) {
      ContentValues values = new ContentValues();
      values.put("upvote", val);
      db.update("posts", values, "postid=?", new String[]{postId});
    }
  }

  /**
   * Post-object form of setPostUpvote, keyed by uniqueKey.
   */
  public void setPostUpvoteFor(Post post, String val) {
    if (postExists(post)) {
      ContentValues values = new ContentValues();
      values.put("upvote", val);
      db.update("posts", values, "postid=?", new String[]{post.uniqueKey});
    }
  }

  public void setPostUpvoteMe(Post post) {
    ContentValues values = new ContentValues();
    values.put("upvote_me", post.title);
    db.update("posts", values, "postid=?", new String[]{post.uniqueKey});
  }

  /**
   * Downvote counterpart of setPostUpvote; does nothing when the postid is unknown.
   */
  public void setPostDownvote(String postId, String val) {
    if (postExistsById(postId)) {
      ContentValues values = new ContentValues();
      values.put("downvote", val);
      db.update("posts", values, "postid=?", new String[]{postId});
    }
  }

  /**
   * Downvote counterpart of setPostUpvoteFor.
   */
  public void setPostDownvoteFor(Post post, String val) {
    if (postExists(post)) {
      ContentValues values = new ContentValues();
      values.put("downvote", val);
      db.update("posts", values, "postid=?", new String[]{post.uniqueKey});
    }
  }

  /**
   * Id-string form of postExists; true when any row has this postid.
   */
  private boolean postExistsById(String postId) {
    Cursor c = db.query("posts", postColumns, "postid = ?", new String[]{postId}, null, null, null);
    int rows = c.getCount();
    c.close();

    return rows > 0;
  }

  /**
   * Stores the text under postn, replacing any previous value.
   */
  public void setPostN(String val) {
    saveSession("postn", val);
  }

  public void setCommentsN(String val) {
    saveSession("commentsn", val);
  }

  public void setBeepsN(String val) {
    saveSession("beepsn", val);
  }

  /**
   * String concatenation stores the double as text, so 12.5 is saved as "12.5"; getLatitude
   * returns that text unparsed.
   */
  public void setLatitude(double val) {
    saveSession("latitude", val + "");
  }

  public void setLongitude(double val) {
    saveSession("longitude", val + "");
  }

  /**
   * Concatenating with "" stores a null locality as the four-letter text null.
   */
  public void setLocality(String val) {
    saveSession("locality", val + "");
  }

  /**
   * Returns the text saved by setLatitude, or null if none was saved.
   */
  public String getLatitude() {
    return getSession("latitude");
  }

  public String getLongitude() {
    return getSession("longitude");
  }

  public String getLocality() {
    return getSession("locality");
  }

  /*
  Contact Table operations
   */


  public List<Contact> getContacts() {
    // Loads every contact in the table's natural order; no sort is applied.
    List<Contact> contacts = new ArrayList<Contact>();


    // On an empty table the loop is skipped and the list is empty.
    Cursor c = db.query("contacts", contactColumns, null, null, null, null, null);
    c.moveToFirst();
    while (!c.isAfterLast()) {
      Contact contact;

      if (c.getCount() <= 0) {
        contact = null;
      } else {
        contact = new Contact();
        // Positions follow contactColumns, so _id at position 0 is not read.
        contact.name = c.getString(1);
        contact.imageUrl = c.getString(2);
        contact.uid = c.getInt(3);
        contact.status = c.getString(4);
        contact.beepedTimes = c.getInt(5);
        contact.lastBeepedTime = c.getInt(6);
      }
      contacts.add(contact);
      c.moveToNext();
    }
    c.close();
    return contacts;
  }

  /**
   * Upserts a contact keyed by conuid and always returns true, whether it inserted or updated.
   */
  public boolean saveContact(String name, String profile_image, int conuid, int beeped_times, String con_status) {
    String[] columns = {"name"};
    // conuid is an int, so joining it into the selection yields plain digits and needs no quoting.
    Cursor c = db.query("contacts", columns, "conuid=" + conuid, null, null, null, null);

    ContentValues values = new ContentValues();
    values.put("name", name);
    values.put("conuid", conuid);
    values.put("profile_image", profile_image);
    values.put("beepedtimes", beeped_times);
    values.put("constatus", con_status);
    values.put("lastbeepedtime", beeped_times);

    // With several rows for one conuid, the update rewrites all of them.
    if (c.getCount() > 0) {
      db.update("contacts", values, "conuid=" + conuid, null);
    } else {
      db.insert("contacts", null, values);
    }

    c.close();

    return true;
  }

  /**
   * Only lastbeepedtime changes; a conuid with no row updates nothing.
   */
  public void updateContactBeepTime(int lastbeepedtime, int conuid) {
    ContentValues values = new ContentValues();
    values.put("lastbeepedtime", lastbeepedtime);
    db.update("contacts", values, "conuid=" + conuid, null);

  }

  /**
   * Only constatus changes; unknown conuid values are ignored by the update.
   */
  public void updateContactStatus(String contact_status, int conuid) {
    ContentValues values = new ContentValues();
    values.put("constatus", contact_status);
    db.update("contacts", values, "conuid=" + conuid, null);

  }

  /* Replace all the follow table records */
  public void replaceFollows(int[] labelnos, String[] labels) {
    // Clears every follow before re-adding; unless the caller wraps this in beginTransaction, a
    // failure part way leaves only the follows added so far.
    db.delete("profile_follows", null, null);
    // Pairs labelnos[i] with labels[i], so labels must be at least as long as labelnos or an
    // ArrayIndexOutOfBoundsException stops the loop.
    for (int i = 0; i < labelnos.length; i++) {
      addFollow(labelnos[i], labels[i]);
    }
  }

  /**
   * Inserts a follow only when its profile id is not stored yet; for a duplicate id the stored
   * name is kept and profilename is ignored.
   */
  public void addFollow(int profile_id, String profilename) {
    Cursor c = db.query("profile_follows", followColumns, "follow_profile_id=" + profile_id, null, null, null, null);
    int count = c.getCount();
    // A count of 0 means the id is new; any existing row skips the insert.
    if (count <= 0) {
      ContentValues values = new ContentValues();
      values.put("follow_profile_id", profile_id);
      values.put("name", profilename);
      db.insert("profile_follows", null, values);
    }
    c.close();
  }

  /**
   * Removes every row for this profile id; an unknown id removes nothing.
   */
  public void deleteFollow(int profile_id) {
    db.delete("profile_follows", "follow_profile_id=" + profile_id, null);
  }

  /**
   * Returns every follow as an id and name pair, in the table's natural order; an empty table
   * gives an empty list.
   */
  public ArrayList<IntStringHolder> getFollows() {
    Cursor c = db.query("profile_follows", followColumns, null, null, null, null, null);
    ArrayList<IntStringHolder> follows = new ArrayList<IntStringHolder>();
    // moveToFirst is needed before reading because a new cursor sits before the first row.
    c.moveToFirst();

    while (!c.isAfterLast()) {
      int id = c.getInt(c.getColumnIndex("follow_profile_id"));
      String label = c.getString(c.getColumnIndex("name"));
      IntStringHolder msh = new IntStringHolder();
      msh.number = id;
      msh.label = label;
      follows.add(msh);
      c.moveToNext();
    }
    c.close();
    return follows;
  }

  /**
   * Reads every row of profile_global into id and name pairs in the table's natural order.
   */
  public ArrayList<IntStringHolder> getProfiles() {
    ArrayList<IntStringHolder> profiles = new ArrayList<IntStringHolder>();
    Cursor c = null;
    // The try block covers the query and the loop, so the finally below closes the cursor even if
    // reading a row throws.
    try {
    c = db.query("profile_global", profileColumns, null, null, null, null, null);
    c.moveToFirst();

    int idColumn = c.getColumnIndex("follow_profile_id");
    int labelColumn = c.getColumnIndex("name");

    while (!c.isAfterLast()) {
      int id = c.getInt(idColumn);
      String label = c.getString(labelColumn);
      IntStringHolder msh = new IntStringHolder();
      msh.number = id;
      msh.label = label;
      profiles.add(msh);
      c.moveToNext();
    }
    }
    finally {
      // c is still null when the query itself throws, so the null check avoids a
      // NullPointerException here.
      if(c != null)
        c.close();
    }
    return profiles;
  }

}
