/*
 * Adapts a feed of posts and their comments to an expandable list, with each post as a group and
 * its comments as children. Building the single instance reads up to the stored posts and comments
 * inside one local-store transaction, hands both lists to background LoadTasks, registers three
 * socket callbacks and asks the socket for a first page. Posts are kept in arrival order in a list
 * and by key in a map, comments are grouped by post key, and built views are remembered by key so
 * vote or text changes can be written into them in place. Paging requests are anchored on the
 * smallest and largest numeric post keys seen and throttled by anchor distance and time.
 * Background results come back through onPostsLoaded and onCommentsLoaded, which move them onto
 * the UI thread.
 */
package mobi.io.vande.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.io.vande.main.katana.CommentClickListener;
import mobi.io.vande.main.katana.DummyActivity;
import mobi.io.vande.main.katana.R;

import org.json.JSONObject;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.data.Comment;
import mobi.io.vande.data.Post;
import mobi.io.vande.data.feed.StoryViewBuilder;
import mobi.io.vande.net.JsonResponseListener;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.utils.LoadTask;
import mobi.io.vande.utils.RequestParamsBuilder;
import mobi.io.vande.utils.TypefaceHelper;

public final class FeedAdapter extends FoldingExpandableAdapter implements FeedListener {
	/**
	 * Read by getGroupView: while false and the context is a DummyActivity, every freshly built
	 * group view also gets a LayoutListener.
	 */
	boolean layoutReady;
	private int pageCount = 1;
	private static final String[] commentAuthors = new String[] { "Christopher Nolan", "Alia Bhatt", "Linda Hutcheon", "Alia Bhatt", "Linda Hutcheon",
			"Alia Bhatt", "Issac Newton", "Alia Bhatt", "Issac Newton", "Alia Bhatt", "Issac Newton", "Ashutosh Gowarikar", "Abbas-Mustan",
			"Alia Bhatt", "Mahesh Bhatt", "Mahesh Bhatt", "Alia Bhatt" , "Christopher Nolan" };

	private static final String[] commentTexts = new String[] {
			"Zorry is an imitative network where anyone can comment on anybody's behalf. For instance, this comment isn't made by the original Nolan, but by someone imitating him.",
			"What's an imitative network?",
			"Let me put this in simple words - a Parody network.",
			"Oh! Great. That makes total sense. BTW, who are you?",
			"I am a Literary theorist. You need not know what that means. All you should understand is Parody is imitation to trivialize any original work.",
			"I don't get it. Can't somebody explain this in simpler words.",
			"An object at rest will remain at rest unless there's a client call. Alia, this is an example of using parody to recontextualise my original work?",
			"What was the original work?",
			"An object at rest will remain at rest unless acted on by an unbalanced force. Get it? How parody added context and humour to this.",
			"But, why would somebody do that?",
			"Because the real life is boring. Parody is a great tool to create social satire.",
			"Alia, think of it this way - you can play as many roles as you want in an ongoing conversation and make it never ending like my movies.",
			"And, give as as many senseless twist as you want, much like our movies.",
			"Ok, let me try doing some parody? I will play my dad.",
			"Alia is so intelligent that she's helping me understand Interstellar.",
			"Wait, I am the real Mahesh Bhatt. I didn't say the above quote.",
			"I agree. Zorry is so much fun.",
			"Alia, can you please explain Interstellar to me, I have no clue what I have made." };

	private static final String[] bookAuthors = new String[] { "Jhumpa Lahiri", "Arundhati Roy", "Chetan Bhagat", "Khushwant Singh",
			"Chetan Bhagat", "Shashi Tharoor", "Rabindranath Tagore", "Harivanshrai Bachchan", "Chetan Bhagat", "Amartya Sen" };

	private static final String[] bookComments = new String[] {
			"That's the thing about books. They let you travel without moving your feet. Or brain, in the case of your books.",
			"I am bewildered how can somebody write with such limited vocabulary.", "What's vocabulary?",
			"I am so glad that I am dead. With malice towards Chetan Bhagat.", "What's malice?",
			"Not going by the caste or creed, I think Chetan Bhagat books have no resale value.",
			"Facts are many, but the truth is one - Chetan Bhagat sucks, so is his writing.",
			"Tu na thakega kabhi, par hum thak gaye. Ab toh bus kar.", "Sorry, my Hindi isn't very fluent sir.",
			"hile, I am interested in Economics and Philosophy, I am not sure if I am interested in all the crap you write." };

	private static final String[] epicNames = new String[] { "Lakshman", "Rama", "Lakshman", "Rama", "Lakshman", "Rama", "Lakshman",
			"Rama", "Lakshman", "Rama" };

	private static final String[] epicComments = new String[] { "What?", "Going back to Ayodhya? There's no damn nightlife there, unless it's Diwali.",
			"Then what should we do?", "I don't know, people are waiting there so can't even disappoint them.", "Yeeeeaaaah. Have you tried this?",
			"What?", "Zorry app. I never get bored when Bencho is around?", "What's the big deal?",
			"I can impersonate anyone. Like I just went on Zorry and started a thread saying, I am Ravana and Sita is my sister.",
			"LoL. That's epic." };

	private static final String[] movieNames = new String[] { "Margaret Herrick Library", "Salman Khan", "Arnold Schwarzenegger",
			"Ashutosh Gowarikar", "Chirstopher Nolan" };

	private static final String[] movieComments = new String[] {
			"Please don't change the ending. Let it end. We have already featured it in the Academy library.",
			"If I could change one thing, I'd change Charlie's physique. He shouldn't look like a malnourished African with 8 packs.",
			"In the end I make a guest appearance and propose Mohini, and we live happily ever after.",
			"I'd stretch the movie by another three hours with seven dance numbers between Arnold and Deepika.",
			"Using gravitational waves, Arnold transmits TARS's data on the singularity to the adult Murphy through Morse code, allowing Deepika to solve Brand's equation and evacuate Earth." };

	private static final String[] directorNames = new String[] { "Vishal Bhardwaj", "Karan Johar", "Anurag Kashyap", "Mira Nair",
			"Ashutosh Gowarikar", "Mahesh Bhatt", "Farhan Akhtar" };

	private static final String[] novelExcerpts = new String[] {
			"She pushed a breast against his chest. He untied her lace and kissed her face. Mahesh Bhatt: He was too drunk to realise how steamy hot she was.",
			"His heart was broken. No amount of flesh could satiate his thirst for true love.",
			"His true love had not only betrayed him, but ran away with his father.",
			"The scenario would have been acceptable in the developed world, but not in a small Afganistan town in 1856.",
			"While the mutiny was building up some 1000 kms away in India, the problems of this small town was drought.",
			"There was more local liquor than water in the town. Everybody was drunk with a heartburn.",
			"Amidst the chaos, a young guy had his eyes set on London. His only chance was the through the ship that’d leave eastern India in a fortnight’s time." };

	private static final String[] sampleTitles = new String[] { "Zorry", "Chetan Bhagat", "Rama", "Shah Rukh Khan", "Vishal Bhardwaj" };

	private static final String[] scriptPrompts = new String[] { "What am I?", "Of all my titles which is your favourite book of mine?",
			"Dude, are we really doing this?", "Please suggest a different ending for HNY.", "I am writing a script. Help me take this forward." };

	/**
	 * Index-aligned with commentSets: each author array has exactly as many entries as the text
	 * array at the same index (18, 10, 10, 5 and 7), so authorSets[i][j] pairs with
	 * commentSets[i][j].
	 */
	private static final String[][] authorSets = new String[][] { commentAuthors, bookAuthors, epicNames, movieNames, directorNames };
	private static final String[][] commentSets = new String[][] { commentTexts, bookComments, epicComments, movieComments, novelExcerpts };
	Context context = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int lastLoadCount = 0;
	private int loadCount = 0;
	boolean refreshing = false;
	/**
	 * Anchor of the last feed request sent, or 0 when none counts; with lastRequestMillis it
	 * throttles requestPosts.
	 */
	private long lastRequestId = 0;
	private long lastRequestMillis = 0;
	/**
	 * Starts at Long.MAX_VALUE so the first positive numeric key always lowers it, while
	 * newestTime starts at 0 so that key always raises it.
	 */
	private long oldestTime = Long.MAX_VALUE;
	private long newestTime = 0;
	private ArrayList<JSONObject> pendingJson = new ArrayList<JSONObject>();
	private boolean flag = false;
	/**
	 * Chooses both the feed name sent over the socket and the filter id used for the local query.
	 */
	SearchScope feedType;
	private LayoutInflater inflater;
	AnimatedExpandableListView listView;
	/**
	 * Keyed by post key; addComment notifies the listener stored under a new comment's postId.
	 */
	private HashMap<String, DataChangeListener> listeners;
	private LocalStore database;
	ArrayList<Post> posts;
	private HashMap<String, ArrayList<Comment>> commentsByPostId;
	/**
	 * Lets addPost and prependPost spot a key already held and merge into the stored post instead
	 * of adding it twice.
	 */
	HashMap<String, Post> postsById;
	HashMap<String, Comment> commentsById;
	/**
	 * Filled by getGroupView and getCustomChildView so mergePost and addComment can update a
	 * visible row without rebuilding it.
	 */
	HashMap<String, View> postViewsById;
	HashMap<String, View> commentViewsById;
	/**
	 * Key of the first row the local query returned, or the empty string when it returned no rows.
	 */
	private String firstPostId;
	/**
	 * Set by requestRefresh and cleared by clearRefresh the next time addPost or prependPost runs.
	 */
	private volatile boolean needsRefresh;
	private static FeedAdapter instance;
	/**
	 * Index-aligned with socketCallbacks: entry i is the target under which socketCallbacks[i] is
	 * added and later removed.
	 */
	private static final String[] SOCKET_TARGETS = { "post", "user", "activity" };
	private JsonResponseListener[] socketCallbacks;

	/**
	 * Gives the feed name sent in requests; ALL and any scope not listed fall to "all".
	 * feedTypeFromName maps the names back.
	 */
	private static String feedTypeName(SearchScope searchScope) {
		String feedTypeName;

		switch (searchScope) {
		case TRENDING:
			feedTypeName = "trending";
			break;
		case LOCAL:
			feedTypeName = "local";
			break;
		case SOCIAL:
			feedTypeName = "social";
			break;
		case ALL:
		default:
			feedTypeName = "all";
		}
		return feedTypeName;
	}

	/**
	 * The context must be an Activity, since it is cast to one for the display, for the UI thread
	 * and for request parameters.
	 */
	private FeedAdapter(Context context, SearchScope feedType, AnimatedExpandableListView listView) {
		this.context = context;
		this.feedType = feedType;
		this.inflater = LayoutInflater.from(context);
		this.listView = listView;
		this.listView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
		this.listeners = new HashMap<>();
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Where Display lacks getSize, the NoSuchMethodError path reads the older width and height
		// getters instead.
		try {
			display.getSize(size);
			this.screenWidth = size.x;
			this.screenHeight = size.y;
		} catch (NoSuchMethodError e) {
			this.screenWidth = display.getWidth();
			this.screenHeight = display.getHeight();
		}
		this.database = LocalStore.getInstance(context.getApplicationContext());
		posts = new ArrayList<>();
		commentsByPostId = new HashMap<>();
		postsById = new HashMap<>();
		commentsById = new HashMap<>();
		postViewsById = new HashMap<>();
		commentViewsById = new HashMap<>();
		Cursor cursor = null;
		this.firstPostId = "";
		// Post reads, comment reads and the two resets share one transaction;
		// setTransactionSuccessful is reached only when nothing threw, and endTransaction runs in
		// every case from the finally block.
		this.database.beginTransaction();
		try {
			cursor = this.database.getPostsByFilter(getFeedTypeId());
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				firstPostId = LocalStore.cursorToPost(cursor).uniqueKey;
			}
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				// The first five rows are built field by field from named columns, passing false
				// and three integer columns explicitly; every later row goes through
				// LocalStore.cursorToPost.
				if (i < 5) {
					addPost(cursor.getCount() <= 0 ? null : new Post(cursor.getLong(cursor.getColumnIndex("_id")),
							cursor.getString(cursor.getColumnIndex("postid")),
							cursor.getString(cursor.getColumnIndex("title")),
							cursor.getString(cursor.getColumnIndex("imageUrl")),
							cursor.getString(cursor.getColumnIndex("securl")),
							cursor.getString(cursor.getColumnIndex("delta")),
							cursor.getString(cursor.getColumnIndex("videoUrl")),
							cursor.getString(cursor.getColumnIndex("upvote")),
							cursor.getString(cursor.getColumnIndex("downvote")),
							cursor.getString(cursor.getColumnIndex("upvote_me")),
							cursor.getString(cursor.getColumnIndex("profile_id")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getString(cursor.getColumnIndex("profile_image")),
							cursor.getString(cursor.getColumnIndex("beens")),
							cursor.getString(cursor.getColumnIndex("follows")),
							cursor.getString(cursor.getColumnIndex("views")),
							cursor.getString(cursor.getColumnIndex("latitude")),
							cursor.getString(cursor.getColumnIndex("longitude")),
							cursor.getString(cursor.getColumnIndex("locality")),
							cursor.getString(cursor.getColumnIndex("sharer_name")),
							cursor.getString(cursor.getColumnIndex("created_at")),
							cursor.getString(cursor.getColumnIndex("layout")),
							cursor.getString(cursor.getColumnIndex("isread")),
							cursor.getString(cursor.getColumnIndex("isfollow")), false,
							cursor.getInt(cursor.getColumnIndex("isspam")),
							cursor.getInt(cursor.getColumnIndex("isinappropriate")),
							cursor.getInt(cursor.getColumnIndex("score")),
							cursor.getString(cursor.getColumnIndex("creatorid")),
							cursor.getString(cursor.getColumnIndex("cname"))));

				} else {
					addPost(LocalStore.cursorToPost(cursor));
				}
			}
			new LoadTask(posts, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
			Cursor commentCursor = this.database.getComments(); 

			ArrayList<Comment> comments = new ArrayList<Comment>();
			
			// Each comment row goes through addComment, which drops repeats by id and groups by
			// post key, and is also collected for the background LoadTask.
			for (int i = 0; i < commentCursor.getCount(); i++) {
				commentCursor.moveToPosition(i);
				Comment comment = LocalStore.cursorToComment(commentCursor);
				addComment(comment);
				comments.add(comment);
			}
			new LoadTask(comments, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
			if (commentCursor != null)
				commentCursor.close();
			this.database.getFirstRun();
			this.database.resetNewUpdates();
			this.database.setTransactionSuccessful();
		} finally {
			if (cursor != null)
				cursor.close();
			this.database.endTransaction();
		}
		// Entry i here must match SOCKET_TARGETS[i], because both the loop below and getInstance
		// pair them by index.
		this.socketCallbacks = new JsonResponseListener[] { new PostCallback(this), new UserCallback(this, context),
				new ActivityCallback(this, context) };
		for (int i = 0; i < SOCKET_TARGETS.length; i++)
			SocketManager.getInstance().addListener(this.socketCallbacks[i], SOCKET_TARGETS[i]);
		SocketManager socketManager = SocketManager.getInstance();
		long now = System.currentTimeMillis();
		String typeName = feedTypeName(this.feedType);
		// A new adapter still has lastRequestId at 0, so this first-page request for up to 100
		// posts is always sent, with "0" in the argument slot that requestPosts uses for its
		// newest anchor.
		if (this.lastRequestId - 0L > 10L || this.lastRequestId == 0L || now - this.lastRequestMillis > 5000L) {
			// Leaves lastRequestId at 0, so the next requestPosts call passes its throttle through
			// the zero test whatever its anchor.
			this.lastRequestId = 0L;
			this.lastRequestMillis = now;
			JSONObject feedParams = RequestParamsBuilder.buildFeedParams(this.context, typeName, "0", null, "100");
			socketManager.emit(SocketEvent.NEW_POST, feedParams);
		}
		// The user-info request goes out only for the ALL feed.
		if (this.feedType == SearchScope.ALL) {
			socketManager = SocketManager.getInstance();
			JSONObject uidParams = RequestParamsBuilder.buildUidParams((Activity) this.context);
			socketManager.emit(SocketEvent.USER_INFO, uidParams);
		}
		this.needsRefresh = false;
		// When no stored post was loaded, the refresh flag is raised; the first post added later
		// clears it and invalidates the list's parent.
		if (getPostCount() == 0) {
			requestRefresh();

		}

	}

	/**
	 * The first call builds the adapter, and so does a call with a list view once the adapter's
	 * activity is destroyed (the activity was made anew). Other calls return it unchanged and
	 * ignore their context, scope and list view.
	 */
	public static synchronized FeedAdapter getInstance(Context context, SearchScope feedType, AnimatedExpandableListView listView) {
		if (instance != null && listView != null && ((Activity) instance.context).isDestroyed()) {
			// the old adapter's answers no longer reach the destroyed activity
			for (int i = 0; i < SOCKET_TARGETS.length; i++)
				SocketManager.getInstance().removeListener(instance.socketCallbacks[i], SOCKET_TARGETS[i]);
			instance = null;
		}
		if (instance == null)
			instance = new FeedAdapter(context, feedType, listView);
		return instance;
	}

	/**
	 * Matching is exact and case-sensitive, so "local" gives LOCAL while "LOCAL", null or any
	 * unknown name gives ALL.
	 */
	protected static SearchScope feedTypeFromName(String name) {
		SearchScope searchScope = SearchScope.ALL;
		if ("trending".equals(name)) {
			searchScope = SearchScope.TRENDING;
		} else if ("local".equals(name)) {
			searchScope = SearchScope.LOCAL;
		} else if ("social".equals(name)) {
			searchScope = SearchScope.SOCIAL;
		}
		return searchScope;
	}

	/**
	 * Copies three fields onto the object already held, so the list and the key map, which share
	 * it, both see the update; a cached view with a fav_s text view gets its text set without a
	 * rebuild.
	 */
	private void mergePost(Post stored, Post update) {
		stored.videoUrl = update.videoUrl;
		stored.imageUrl = update.imageUrl;
		stored.title = update.title;
		View view = this.postViewsById.get(stored.uniqueKey);
		if (view != null) {
			TextView textView = (TextView) view.findViewById(R.id.fav_s);
			if (textView != null)
				textView.setText(update.videoUrl);
		}
	}

	/**
	 * With true the anchor is oldestTime and goes in the fourth argument slot; with false it is
	 * newestTime in the third; each request asks for 20 posts.
	 */
	private void requestPosts(boolean fromOldest) {
		SocketManager socketManager = SocketManager.getInstance();
		long anchor;
		if (fromOldest) {
			anchor = this.oldestTime;
		} else {
			anchor = this.newestTime;
		}
		long now = System.currentTimeMillis();
		String typeName = feedTypeName(this.feedType);
		// Avoid re-sending a request for a nearby anchor within five seconds
		if (Math.abs(this.lastRequestId - anchor) > 10L || this.lastRequestId == 0L || now - this.lastRequestMillis > 5000L) {
			this.lastRequestId = anchor;
			this.lastRequestMillis = now;
			JSONObject params = fromOldest
					? RequestParamsBuilder.buildFeedParams(this.context, typeName, null, String.valueOf(anchor), "20")
					: RequestParamsBuilder.buildFeedParams(this.context, typeName, String.valueOf(anchor), null, "20");
			socketManager.emit(SocketEvent.NEW_POST, params);
		}
	}

	/**
	 * The maps are written before the post's listener is notified, so getCommentsFor already holds
	 * the new entry inside onDataChanged. This returns false in every case.
	 */
	synchronized boolean addComment(Comment comment) {
		Comment known = this.commentsById.get(comment.id);
		// A new id is appended to its post's list in arrival order; a known id only has its vote
		// counts and state copied onto the stored comment.
		if (known == null) {
			ArrayList<Comment> comments = this.commentsByPostId.get(comment.postId);
			if (comments == null) {
				comments = new ArrayList<Comment>();
			}
			comments.add(comment);
			this.commentsById.put(comment.id, comment);
			this.commentsByPostId.put(comment.postId, comments);
			DataChangeListener listener = this.listeners.get(comment.postId);
			if (listener != null) {
				listener.onDataChanged();
			}
		} else {
			known.upCount = comment.upCount;
			known.voteState = comment.voteState;
			known.downCount = comment.downCount;
			// commentViewsById is keyed by comment id by getCustomChildView, so a visible comment
			// row gets its count updated here.
			View view = this.commentViewsById.get(known.id);
			if (view != null) {
				TextView textView = (TextView) view.findViewById(R.id.fav_s);
				if (textView != null)
					textView.setText(comment.upCount);
			}
		}
		this.postViewsById.get(comment.postId);
		return false;
	}

	/**
	 * Returns true only when the key was new; a repeated key is merged into the stored post and
	 * the list keeps its length.
	 */
	synchronized boolean addPost(Post post) {
		boolean added = false;
		if (this.needsRefresh) {
			clearRefresh();
		}
		Post known = postsById.get(post.uniqueKey);
		if (known == null) {
			added = true;
			// Only keys that parse to a positive long move the paging anchors; with a first key
			// "1700", oldestTime drops from Long.MAX_VALUE to 1700 and newestTime rises from 0 to
			// 1700.
			long key = parseLongOrZero(post.uniqueKey);
			if (key > 0L) {
				if (key < oldestTime) {
					oldestTime = key;
				}
				if (key > newestTime) {
					newestTime = key;
				}
			}

			posts.add(post);
			postsById.put(post.uniqueKey, post);
		} else {
			mergePost(known, post);
		}
		return added;

	}

	/**
	 * Same as addPost except a new post is inserted at index 0, which shifts every existing group
	 * position up by one.
	 */
	synchronized boolean prependPost(Post post) {
		boolean added = false;
		if (this.needsRefresh) {
			clearRefresh();
		}
		Post known = this.postsById.get(post.uniqueKey);
		if (known == null) {
			added = true;
			long key = parseLongOrZero(post.uniqueKey);
			if (key > 0L) {
				if (key < this.oldestTime) {
					this.oldestTime = key;
				}
				if (key > this.newestTime) {
					this.newestTime = key;
				}
			}
			this.posts.add(0, post);
			this.postsById.put(post.uniqueKey, post);
		} else {
			mergePost(known, post);
		}
		return added;
	}

	/**
	 * Group and child clicks are consumed by the list's listeners; there is nothing more to do.
	 */
	public static void onItemClick() {
	}

	public static int getStartOffset() {
		return 0;
	}

	/**
	 * Any text Long.parseLong rejects, null included, gives 0, which callers treat as having no
	 * numeric key.
	 */
	private static long parseLongOrZero(String text) {
		long value = 0L;
		try {
			value = Long.parseLong(text);
		} catch (NumberFormatException e) {
		}
		return value;
	}

	/**
	 * Returns null instead of throwing for a position outside the list.
	 */
	public synchronized Post getPostAt(int groupPosition) {
		Post post = null;
		if ((groupPosition >= 0) && (groupPosition < this.posts.size()))
			post = this.posts.get(groupPosition);
		return post;
	}

	private synchronized void requestRefresh() {
		 listView.getParent();
		 this.needsRefresh = true;
	}

	/**
	 * Redrawing the list's parent requires that parent to be a View, since it is cast to one.
	 */
	private synchronized void clearRefresh() {
		
		((View) listView.getParent()).invalidate();
		this.needsRefresh = false;
	}

	@Override
	public final int getCustomChildTypeCount() {
		return 3;
	}

	@Override
	public final int getCustomChildType(int groupPosition, int childPosition) {
		int type = 0;
		// The comment list is looked up by the post's key, as getCustomChildView does.
		ArrayList<Comment> comments = null;
		 
		comments = commentsByPostId.get(getPostAt(groupPosition).uniqueKey);
		// Type 2 is for position -1; otherwise a comment whose layoutType is "54" gives 1 and
		// anything else gives 0.
		if (childPosition + 1 == 0)
			type = 2;
		else if (comments != null) {
			Comment comment = comments.get(childPosition);
			if ((comment != null) && ("54".equals(comment.layoutType)))
				type = 1;
		}

		return type;
	}

	@Override
	public final View getCustomChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		Post post = getPostAt(groupPosition);
		View view = convertView;

		// Position -1 on a key without "-" is the add-comment row; getChildCount gives such posts
		// one extra child for it.
		if ((childPosition == -1) && (!post.uniqueKey.contains("-"))) {
			// A recycled view holding R.id.photo is a comment row and cannot be reused here, so it
			// is dropped and a new one inflated.
			if ((view != null) && (view.findViewById(R.id.photo) != null)) {
				view = null;
			}
			if (view == null) {
				view = LayoutInflater.from(this.context).inflate(R.layout.add_comments, null);
				TextView description = (TextView) view.findViewById(R.id.description); 
				TypefaceHelper.applySansLight(this.context, description);
				view.setClickable(true);
				view.setOnClickListener(new CommentClickListener(context, post.uniqueKey));
			}
			else {
				TextView description = (TextView) view.findViewById(R.id.description); 
				TypefaceHelper.applySansLight(this.context, description);
				// The click listener is set again on a reused view because it may have been bound
				// to another post's key.
				view.setOnClickListener(new CommentClickListener(context, post.uniqueKey));	
			}
		} else {
			// The reverse check: a recycled view without R.id.photo is an add-comment row and is
			// dropped before a comment row is built.
			if ((view != null) && (view.findViewById(R.id.photo) == null)) {
				view = null;
			}
			Post groupPost = getPostAt(groupPosition);
			Comment comment = null;
			ArrayList<Comment> comments;
			if ((groupPost != null) && (comments = commentsByPostId.get(groupPost.uniqueKey)) != null) {
				comment = comments.get(childPosition);
			}

			// StoryViewBuilder may reuse the given view and is also called with a null comment
			// when the post has no comment list.
			view = new StoryViewBuilder(view, (Activity) this.context, comment).getCommentView(
					LayoutInflater.from(this.context), parent, true);
			if (comment != null) {
				// Any entry stored under the view's id as text is cleared, then the view is
				// recorded under the comment's id, which addComment reads for in-place vote
				// updates.
				String viewId = String.valueOf(view.getId());
				if (commentViewsById.get(viewId) != null) {
					commentViewsById.put(viewId, null);
				}
				commentViewsById.put(comment.id, view);
			}
		}

		return view;
	}

	/**
	 * Only posting the task is synchronized; CommentsLoadedTask later runs on the UI thread with
	 * the given list.
	 */
	public final synchronized void onCommentsLoaded(List<Comment> comments) {
		((Activity) this.context).runOnUiThread(new CommentsLoadedTask(this, comments));
	}

	/**
	 * The prepend flag travels with the list to PostsLoadedTask, which runs on the UI thread.
	 */
	public final synchronized void onPostsLoaded(List<Post> loaded, boolean prepend) {
		((Activity) this.context).runOnUiThread(new PostsLoadedTask(this, loaded, prepend));
	}

	/**
	 * Returns false and stores nothing when the key or listener is null; a second listener for the
	 * same key replaces the first.
	 */
	public final synchronized boolean registerListener(String key, DataChangeListener listener) {
		boolean registered = false;
		if ((listener != null) && (key != null)) {
			this.listeners.put(key, listener);
			registered = true;
		}
		return registered;
	}

	/**
	 * Linear search by key; when no post matches it returns 0, the same as for the first post.
	 */
	public final int indexOfPost(String uniqueKey) {
		for (int i = 0; i < posts.size(); i++) {
			if (posts.get(i).uniqueKey.equals(uniqueKey)) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public final void loadMore() {
		refreshing = true;
		this.requestPosts(false);

		if (listView != null) {
			new Handler().postDelayed(new PendingRefresh(this), 2000);
		}
	}

	/**
	 * Gives the filter id for the local query: TRENDING 1, LOCAL 2, SOCIAL 3, and ALL or anything
	 * unmatched 0.
	 */
	protected final int getFeedTypeId() {
		int id = 0;
		switch (feedType) {
		case TRENDING:
			id = 1;
			break;
		case LOCAL:
			id = 2;
			break;
		case SOCIAL:
			id = 3;
			break;
		case ALL:
			id = 0;
			break;
		}
		return id;
	}

	/**
	 * Keys containing "-" get only their comments; other keys get one more row for adding a
	 * comment. With 3 comments, "42" gives 4 and "a-b" gives 3; with none, 1 and 0.
	 */
	public final int getChildCount(String postId) {
		int count = 0;
		ArrayList<Comment> comments = commentsByPostId.get(postId);
		if (comments != null) {
			count = postId.contains("-") ? comments.size() : comments.size() + 1;
		} else {
			count = postId.contains("-") ? 0 : 1;
		}
		return count;
	}

	public final synchronized int getPostCount() {
		return posts.size();
	}

	/**
	 * Unlike getPostAt this is not synchronized; null when the key is not held.
	 */
	public final Post getPostById(String uniqueKey) {
		return postsById.get(uniqueKey);
	}

	/**
	 * Returns the stored list itself, so its contents follow later addComment calls; null when the
	 * post has no comments.
	 */
	public final List<Comment> getCommentsFor(String postId) {
		return commentsByPostId.get(postId);
	}

	/**
	 * Passes true, so the request is anchored on oldestTime.
	 */
	public final void loadNewer() {
		requestPosts(true);
	}

	public final synchronized void removeListener(String key) {
		if (key != null)
			this.listeners.remove(key);
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public final Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public final int getGroupCount() {
		return posts.size();
	}

	/**
	 * A non-numeric key gives its hash, so posts with non-numeric keys keep ids of their own.
	 */
	@Override
	public final long getGroupId(int groupPosition) {
		// Because hasStableIds returns true, this id must stay fixed for a post; "123" gives 123.
		Post post = getPostAt(groupPosition);
		long id = 1L;
		try {
			id = Long.parseLong(post.uniqueKey);
		} catch (NumberFormatException e) {
			id = post.uniqueKey.hashCode();
		}
		return id;
	}

	/**
	 * Reads locationName as an integer and subtracts 51, so "53" gives 2 and a null or non-numeric
	 * value gives 0; only 51, 52 and 53 stay within the three types of getGroupTypeCount.
	 */
	@Override
	public final int getGroupType(int groupPosition) {
		int type = 51;
		Post post = getPostAt(groupPosition);
		String locationName = post.locationName;
		if (locationName != null) {
			try {
				type = Integer.parseInt(locationName);
			} catch (NumberFormatException e) {
			}
		}
		return type - 51;
	}

	@Override
	public final int getGroupTypeCount() {
		return 3;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		Post post = getPostAt(groupPosition);
		// A recycled view is kept only when its id, written as text, equals this post's key;
		// otherwise a new story view is built.
		if ((view == null) || (!post.uniqueKey.equals(String.valueOf(view.getId())))) {
			view = new StoryViewBuilder(groupPosition, view, (Activity) this.context, this).getStoryView(LayoutInflater.from(this.context), parent);
			if (post != null) {
				// Any entry stored under the view's id as text is cleared before the view is
				// recorded under the post key, which mergePost reads.
				String viewId = String.valueOf(view.getId());
				if (postViewsById.get(viewId) != null) {
					this.postViewsById.put(viewId, null);
				}
				this.postViewsById.put(post.uniqueKey, view);
			}
			if ((!this.layoutReady) && ((this.context instanceof DummyActivity))) {
				view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
			}
		}
		return view;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
