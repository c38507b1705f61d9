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
import android.widget.ImageView;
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
	 * These arrays pair by index with commentSets, and each name list is as long as its comment
	 * list: 18, 10, 10, 5 and 7.
	 */
	private static final String[][] authorSets = new String[][] { commentAuthors, bookAuthors, epicNames, movieNames, directorNames };
	private static final String[][] commentSets = new String[][] { commentTexts, bookComments, epicComments, movieComments, novelExcerpts };
	Context context = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private int lastLoadCount = 0;
	private int loadCount = 0;
	boolean refreshing = false;
	private long lastRequestId = 0;
	private long lastRequestMillis = 0;
	/**
	 * These start outside any real key, so until a numeric key above 0 arrives, requestPosts(true)
	 * sends Long.MAX_VALUE and requestPosts(false) sends 0 as its anchor.
	 */
	private long oldestTime = Long.MAX_VALUE;
	private long newestTime = 0;
	private ArrayList<JSONObject> pendingJson = new ArrayList<JSONObject>();
	private boolean flag = false;
	SearchScope feedType;
	private LayoutInflater inflater;
	AnimatedExpandableListView listView2;
	private HashMap<String, DataChangeListener> listeners;
	private LocalStore database;
	ArrayList<Post> posts;
	private HashMap<String, ArrayList<Comment>> commentsByPostId;
	HashMap<String, Post> postsById;
	HashMap<String, Comment> commentsById;
	HashMap<String, View> postViewsById;
	HashMap<String, View> commentViewsById;
	private String firstPostId;
	private volatile boolean needsRefresh;
	private static FeedAdapter instance;
	private static final String[] SOCKET_TARGETS = { "post", "user", "activity" };
	private JsonResponseListener[] socketCallbacks;

	/**
	 * This must stay the inverse of feedTypeFromName. ALL and any value not listed map to "all".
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
	 * Cached posts and comments are loaded first. After that come socket listener registration,
	 * the first feed request, user info for the ALL feed, and a pending refresh if the cache held
	 * no posts.
	 */
	private FeedAdapter(Context paramContext, SearchScope paramSearchScope, AnimatedExpandableListView listView2) {
		this.context = paramContext;
		this.feedType = paramSearchScope;
		this.inflater = LayoutInflater.from(paramContext);
		this.listView2 = listView2;
		this.listView2.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
		this.listeners = new HashMap<>();
		Display localDisplay = ((Activity) paramContext).getWindowManager().getDefaultDisplay();
		Point localPoint = new Point();
		// Display.getSize is missing on older platforms and throws NoSuchMethodError there, so the
		// width and height getters are used instead.
		try {
			localDisplay.getSize(localPoint);
			this.screenWidth = localPoint.x;
			this.screenHeight = localPoint.y;
		} catch (NoSuchMethodError localNoSuchMethodError) {
			this.screenWidth = localDisplay.getWidth();
			this.screenHeight = localDisplay.getHeight();
		}
		this.database = LocalStore.getInstance(paramContext.getApplicationContext());
		posts = new ArrayList<>();
		commentsByPostId = new HashMap<>();
		postsById = new HashMap<>();
		commentsById = new HashMap<>();
		postViewsById = new HashMap<>();
		commentViewsById = new HashMap<>();
		Cursor localCursor = null;
		this.firstPostId = "";
		// The reads and the update reset share one transaction. If anything throws before
		// setTransactionSuccessful, endTransaction in the finally block rolls the writes back.
		this.database.beginTransaction();
		try {
			localCursor = this.database.getPostsByFilter(getFeedTypeId());
			localCursor.moveToFirst();
			if (localCursor.getCount() > 0) {
				firstPostId = LocalStore.cursorToPost(localCursor).uniqueKey;
			}
			for (int i = 0; i < localCursor.getCount(); i++) {
				localCursor.moveToPosition(i);
				// The first five rows are built column by column with the flag argument set to
				// false; later rows go through cursorToPost.
				if (i < 5) {
					addPost(localCursor.getCount() <= 0 ? null : new Post(localCursor.getLong(localCursor.getColumnIndex("_id")),
							localCursor.getString(localCursor.getColumnIndex("postid")),
							localCursor.getString(localCursor.getColumnIndex("title")),
							localCursor.getString(localCursor.getColumnIndex("imageUrl")),
							localCursor.getString(localCursor.getColumnIndex("securl")),
							localCursor.getString(localCursor.getColumnIndex("delta")),
							localCursor.getString(localCursor.getColumnIndex("videoUrl")),
							localCursor.getString(localCursor.getColumnIndex("upvote")),
							localCursor.getString(localCursor.getColumnIndex("downvote")),
							localCursor.getString(localCursor.getColumnIndex("upvote_me")),
							localCursor.getString(localCursor.getColumnIndex("profile_id")),
							localCursor.getString(localCursor.getColumnIndex("name")),
							localCursor.getString(localCursor.getColumnIndex("profile_image")),
							localCursor.getString(localCursor.getColumnIndex("beens")),
							localCursor.getString(localCursor.getColumnIndex("follows")),
							localCursor.getString(localCursor.getColumnIndex("views")),
							localCursor.getString(localCursor.getColumnIndex("latitude")),
							localCursor.getString(localCursor.getColumnIndex("longitude")),
							localCursor.getString(localCursor.getColumnIndex("locality")),
							localCursor.getString(localCursor.getColumnIndex("sharer_name")),
							localCursor.getString(localCursor.getColumnIndex("created_at")),
							localCursor.getString(localCursor.getColumnIndex("layout")),
							localCursor.getString(localCursor.getColumnIndex("isread")),
							localCursor.getString(localCursor.getColumnIndex("isfollow")), false,
							localCursor.getInt(localCursor.getColumnIndex("isspam")),
							localCursor.getInt(localCursor.getColumnIndex("isinappropriate")),
							localCursor.getInt(localCursor.getColumnIndex("score")),
							localCursor.getString(localCursor.getColumnIndex("creatorid")),
							localCursor.getString(localCursor.getColumnIndex("cname"))));

				} else {
					addPost(LocalStore.cursorToPost(localCursor));
				}
			}
			new LoadTask(posts, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
			Cursor localCursor2 = this.database.getComments(); 

			ArrayList<Comment> localArrayList = new ArrayList<Comment>();
			
			for (int i = 0; i < localCursor2.getCount(); i++) {
				localCursor2.moveToPosition(i);
				Comment localComment = LocalStore.cursorToComment(localCursor2);
				addComment(localComment);
				localArrayList.add(localComment);
			}
			new LoadTask(localArrayList, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
			if (localCursor2 != null)
				localCursor2.close();
			this.database.getFirstRun();
			this.database.resetNewUpdates();
			this.database.setTransactionSuccessful();
		} finally {
			if (localCursor != null)
				localCursor.close();
			this.database.endTransaction();
		}
		this.socketCallbacks = new JsonResponseListener[] { new ProfileCallback(this), new UserCallback(this, paramContext),
				new ActivityCallback(this, paramContext) };
		for (int i = 0; i < SOCKET_TARGETS.length; i++)
			SocketManager.getInstance().addListener(this.socketCallbacks[i], SOCKET_TARGETS[i]);
		SocketManager localSocketManager = SocketManager.getInstance();
		long l = System.currentTimeMillis();
		String str = feedTypeName(this.feedType);
		// lastRequestId is still 0 here, so this first request is always sent. It asks for up to
		// "100" posts from "0", and afterwards lastRequestId stays 0, so the next requestPosts
		// call is not throttled.
		if (this.lastRequestId - 0L > 10L || this.lastRequestId == 0L || l - this.lastRequestMillis > 5000L) {
			this.lastRequestId = 0L;
			this.lastRequestMillis = l;
			JSONObject localJSONObject2 = RequestParamsBuilder.buildFeedParams(this.context, str, "0", null, "100");
			localSocketManager.emit(SocketEvent.NEW_POST, localJSONObject2);
		}
		if (this.feedType == SearchScope.ALL) {
			localSocketManager = SocketManager.getInstance();
			JSONObject localJSONObject1 = RequestParamsBuilder.buildUidParams((Activity) this.context);
			localSocketManager.emit(SocketEvent.USER_INFO, localJSONObject1);
		}
		// needsRefresh is cleared and then set again only for an empty cache; the next addPost or
		// prependPost clears it and invalidates the list's parent.
		this.needsRefresh = false;
		if (getPostCount() == 0) {
			requestRefresh();

		}

	}

	/**
	 * The first call builds the adapter, and so does a call with a list view once the adapter's
	 * activity is destroyed (the activity was made anew). Other calls return it unchanged and
	 * ignore their context, scope and list view.
	 */
	public static synchronized FeedAdapter getInstance(Context paramContext, SearchScope paramSearchScope, AnimatedExpandableListView listView2) {
		if (instance != null && listView2 != null && ((Activity) instance.context).isDestroyed()) {
			// the old adapter's answers no longer reach the destroyed activity
			for (int i = 0; i < SOCKET_TARGETS.length; i++)
				SocketManager.getInstance().removeListener(instance.socketCallbacks[i], SOCKET_TARGETS[i]);
			instance = null;
		}
		if (instance == null)
			instance = new FeedAdapter(paramContext, paramSearchScope, listView2);
		return instance;
	}

	/**
	 * Unknown or null names fall back to ALL, since equals on a literal is false for null.
	 */
	protected static SearchScope feedTypeFromName(String paramString) {
		SearchScope localSearchScope = SearchScope.ALL;
		if ("trending".equals(paramString)) {
			localSearchScope = SearchScope.TRENDING;
		} else if ("local".equals(paramString)) {
			localSearchScope = SearchScope.LOCAL;
		} else if ("social".equals(paramString)) {
			localSearchScope = SearchScope.SOCIAL;
		}
		return localSearchScope;
	}

	/**
	 * Only the video URL, image URL and title of the stored post are replaced. Every other field
	 * keeps the value from the first copy, so the first copy of a post decides its ordering and
	 * ids.
	 */
	private void mergePost(Post paramPost1, Post paramPost2) {
		paramPost1.videoUrl = paramPost2.videoUrl;
		paramPost1.imageUrl = paramPost2.imageUrl;
		paramPost1.title = paramPost2.title;
		View localView = (View) this.postViewsById.get(paramPost1.uniqueKey);
		if (localView != null) {
			TextView localTextView = (TextView) localView.findViewById(R.id.fav_s);
			if (localTextView != null)
				localTextView.setText(paramPost2.videoUrl);
		}
	}

	/**
	 * fromOldest sends oldestTime as the fourth parameter; otherwise newestTime is sent as the
	 * third. Both ask for a page of "20".
	 */
	private void requestPosts(boolean fromOldest) {
		SocketManager localSocketManager = SocketManager.getInstance();
		long anchor;
		if (fromOldest) {
			anchor = this.oldestTime;
		} else {
			anchor = this.newestTime;
		}
		long l = System.currentTimeMillis();
		String str = feedTypeName(this.feedType);
		// Avoid re-sending a request for a nearby anchor within five seconds
		if (Math.abs(this.lastRequestId - anchor) > 10L || this.lastRequestId == 0L || l - this.lastRequestMillis > 5000L) {
			this.lastRequestId = anchor;
			this.lastRequestMillis = l;
			JSONObject localJSONObject = fromOldest
					? RequestParamsBuilder.buildFeedParams(this.context, str, null, String.valueOf(anchor), "20")
					: RequestParamsBuilder.buildFeedParams(this.context, str, String.valueOf(anchor), null, "20");
			localSocketManager.emit(SocketEvent.NEW_POST, localJSONObject);
		}
	}

	/**
	 * The maps are written before the post's listener is notified, so getCommentsFor already holds
	 * the new entry inside onDataChanged. This returns false in every case.
	 */
	synchronized boolean addComment(Comment paramComment) {
		Comment localComment = this.commentsById.get(paramComment.id);
		if (localComment == null) {
			ArrayList<Comment> localArrayList = this.commentsByPostId.get(paramComment.postId);
			if (localArrayList == null) {
				localArrayList = new ArrayList<Comment>();
			}
			localArrayList.add(paramComment);
			this.commentsById.put(paramComment.id, paramComment);
			this.commentsByPostId.put(paramComment.postId, localArrayList);
			DataChangeListener localListener = this.listeners.get(paramComment.postId);
			if (localListener != null) {
				localListener.onDataChanged();
			}
		} else {
			// A known comment id only refreshes its vote fields and the upvote text on its cached
			// view; text and author stay as first stored.
			localComment.upCount = paramComment.upCount;
			localComment.voteState = paramComment.voteState;
			localComment.downCount = paramComment.downCount;
			View localView = this.commentViewsById.get(localComment.id);
			if (localView != null) {
				TextView localTextView = (TextView) localView.findViewById(R.id.fav_s);
				if (localTextView != null)
					localTextView.setText(paramComment.upCount);
			}
		}
		this.postViewsById.get(paramComment.postId);
		return false;
	}

	/**
	 * Returns true only for a key not seen before, and a repeat key is merged rather than added
	 * twice. Keys that parse to a positive long widen the oldest/newest window; other keys never
	 * move it.
	 */
	synchronized boolean addPost(Post paramPost) {
		boolean flag = false;
		if (this.needsRefresh) {
			clearRefresh();
		}
		Post localPost = postsById.get(paramPost.uniqueKey);
		if (localPost == null) {
			flag = true;
			long l = parseLongOrZero(paramPost.uniqueKey);
			if (l > 0L) {
				if (l < oldestTime) {
					oldestTime = l;
				}
				if (l > newestTime) {
					newestTime = l;
				}
			}

			posts.add(paramPost);
			postsById.put(paramPost.uniqueKey, paramPost);
		} else {
			mergePost(localPost, paramPost);
		}
		return flag;

	}

	/**
	 * Same rules as addPost, but a new post goes to index 0, which shifts every existing group
	 * index by one.
	 */
	synchronized boolean prependPost(Post paramPost) {
		boolean flag = false;
		if (this.needsRefresh) {
			clearRefresh();
		}
		Post localPost = (Post) this.postsById.get(paramPost.uniqueKey);
		if (localPost == null) {
			flag = true;
			long l = parseLongOrZero(paramPost.uniqueKey);
			if (l > 0L) {
				if (l < this.oldestTime) {
					this.oldestTime = l;
				}
				if (l > this.newestTime) {
					this.newestTime = l;
				}
			}
			this.posts.add(0, paramPost);
			this.postsById.put(paramPost.uniqueKey, paramPost);
		} else {
			mergePost(localPost, paramPost);
		}
		return flag;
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
	 * Null or non-numeric input gives 0, which addPost and prependPost treat as "no position in
	 * the window".
	 */
	private static long parseLongOrZero(String paramString) {
		long l2 = 0L;
		try {
			long l1 = Long.parseLong(paramString);
			l2 = l1;
		} catch (NumberFormatException localNumberFormatException) {
		}
		return l2;
	}

	/**
	 * Returns null for any index outside the list, so callers that read fields must pass a valid
	 * group index.
	 */
	public synchronized Post getGroupState(int paramInt) {
		Post localPost = null;
		if ((paramInt >= 0) && (paramInt < this.posts.size()))
			localPost = (Post) this.posts.get(paramInt);
		return localPost;
	}

	private synchronized void requestRefresh() {
		 listView2.getParent();
		 this.needsRefresh = true;
	}

	private synchronized void clearRefresh() {
		
		((View) listView2.getParent()).invalidate();
		this.needsRefresh = false;
	}

	@Override
	public final int getCustomChildTypeCount() {
		return 3;
	}

	/**
	 * The type must stay below getCustomChildTypeCount, which is 3. Child -1 gives 2, a comment
	 * whose layoutType is "54" gives 1, and anything else gives 0.
	 */
	@Override
	public final int getCustomChildType(int paramInt1, int paramInt2) {
		int i = 0;
		// The comment list is looked up by the post's key, as getCustomChildView does.
		ArrayList<Comment> localArrayList = null;
		 
		localArrayList = commentsByPostId.get(getGroupState(paramInt1).uniqueKey);
		if (paramInt2 + 1 == 0)
			i = 2;
		else if (localArrayList != null) {
			Comment localComment = localArrayList.get(paramInt2);
			if ((localComment != null) && ("54".equals(localComment.layoutType)))
				i = 1;
		}

		return i;
	}

	/**
	 * Child position -1 on a post whose key has no "-" is the add-comment row; every other
	 * position is a comment row. R.id.photo marks a comment view, so a recycled view is thrown
	 * away when its kind doesn't match the row.
	 */
	@Override
	public final View getCustomChildView(int paramInt1, int paramInt2, View paramView, ViewGroup paramViewGroup) {
		Post post = getGroupState(paramInt1);
		View localView = paramView;

		if ((paramInt2 == -1) && (!post.uniqueKey.contains("-"))) {
			if ((localView != null) && (((ImageView) localView.findViewById(R.id.photo)) != null)) {
				localView = null;
			}
			if (localView == null) {
				localView = LayoutInflater.from(this.context).inflate(R.layout.add_comments, null);
				TextView description = (TextView) localView.findViewById(R.id.description); 
				TypefaceHelper.applySansLight(this.context, description);
				localView.setClickable(true);
				localView.setOnClickListener(new CommentClickListener(context, post.uniqueKey));
			}
			else {
				TextView description = (TextView) localView.findViewById(R.id.description); 
				TypefaceHelper.applySansLight(this.context, description);
				localView.setOnClickListener(new CommentClickListener(context, post.uniqueKey));	
			}
		} else {
			if ((localView != null) && (((ImageView) localView.findViewById(R.id.photo)) == null)) {
				localView = null;
			}
			Post localPost2 = getGroupState(paramInt1);
			Comment localComment = null;
			ArrayList<Comment> localComments;
			if ((localPost2 != null) && (localComments = commentsByPostId.get(localPost2.uniqueKey)) != null) {
				localComment = localComments.get(paramInt2);
			}

			localView = new StoryViewBuilder(localView, (Activity) this.context, localComment).getCommentView(
					LayoutInflater.from(this.context), paramViewGroup, true);
			if (localComment != null) {
				String str = String.valueOf(localView.getId());
				if (commentViewsById.get(str) != null) {
					commentViewsById.put(str, null);
				}
				// Views are stored by comment id so that addComment can update the upvote text of
				// a comment already on screen.
				commentViewsById.put(localComment.id, localView);
			}
		}

		return localView;
	}

	/**
	 * Loaded comments are handed to the UI thread, since they touch views and the maps the list
	 * reads.
	 */
	public final synchronized void onCommentsLoaded(List<Comment> paramList) {
		((Activity) this.context).runOnUiThread(new CommentsLoadedTask(this, paramList));
	}

	public final synchronized void onPostsLoaded(List<Post> paramList, boolean paramBoolean) {
		((Activity) this.context).runOnUiThread(new PostsLoadedTask(this, paramList, paramBoolean));
	}

	/**
	 * Each key holds one listener, and a new one replaces the old. A null key or listener is
	 * rejected and false is returned.
	 */
	public final synchronized boolean registerListener(String paramString, DataChangeListener paramDataChangeListener) {
		boolean flag = false;
		if ((paramDataChangeListener != null) && (paramString != null)) {
			this.listeners.put(paramString, paramDataChangeListener);
			flag = true;
		}
		return flag;
	}

	/**
	 * A missing key also returns 0, the same as the first post.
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

		if (listView2 != null) {
			new Handler().postDelayed(new PendingRefresh(this), 2000);
		}
	}

	/**
	 * These ids, 0 to 3, select the cached rows passed to getPostsByFilter.
	 */
	protected final int getFeedTypeId() {
		int i = 0;
		switch (feedType) {
		case TRENDING:
			i = 1;
			break;
		case LOCAL:
			i = 2;
			break;
		case SOCIAL:
			i = 3;
			break;
		case ALL:
			i = 0;
			break;
		}
		return i;
	}

	/**
	 * Keys containing "-" get no add-comment row; all others get one extra child. For example,
	 * three comments under "42" gives 4, under "a-b" gives 3, and no comments under "42" gives 1.
	 */
	public final int getChildCount(String paramString) {
		int i = 0;
		ArrayList<Comment> localArrayList = commentsByPostId.get(paramString);
		if (localArrayList != null) {
			i = paramString.contains("-") ? localArrayList.size() : localArrayList.size() + 1;
		} else {
			i = paramString.contains("-") ? 0 : 1;
		}
		return i;
	}

	public final synchronized int getPostCount() {
		return posts.size();
	}

	public final Post getPostById(String paramString) {
		return (Post) postsById.get(paramString);
	}

	public final List<Comment> getCommentsFor(String paramString) {
		return commentsByPostId.get(paramString);
	}

	/**
	 * This requests from oldestTime, which is the reverse of loadMore.
	 */
	public final void loadNewer() {
		requestPosts(true);
	}

	public final synchronized void removeListener(String paramString) {
		if (paramString != null)
			this.listeners.remove(paramString);
	}

	@Override
	public final Object getChild(int paramInt1, int paramInt2) {
		return null;
	}

	/**
	 * The child id is its position, so it is stable only while the post's comment list is not
	 * reordered.
	 */
	@Override
	public final long getChildId(int paramInt1, int paramInt2) {
		return paramInt2;
	}

	@Override
	public final Object getGroup(int paramInt) {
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
	public final long getGroupId(int paramInt) {
		Post localPost = getGroupState(paramInt);
		long l2 = 1L;
		try {
			long l1 = Long.parseLong(localPost.uniqueKey);
			l2 = l1;
		} catch (NumberFormatException localNumberFormatException) {
			l2 = localPost.uniqueKey.hashCode();
		}
		return l2;
	}

	/**
	 * locationName is read as a number minus 51, so "51", "52" and "53" give 0, 1 and 2. A null or
	 * non-numeric value gives 0, and the result must stay below getGroupTypeCount, which is 3.
	 */
	@Override
	public final int getGroupType(int paramInt) {
		int i = 51;
		Post localPost = getGroupState(paramInt);
		String str = localPost.locationName;
		if (str != null) {
			try {
				int j = Integer.parseInt(str);
				i = j;
			} catch (NumberFormatException localNumberFormatException) {
			}
		}
		return i - 51;
	}

	@Override
	public final int getGroupTypeCount() {
		return 3;
	}

	@Override
	public final View getGroupView(int paramInt, boolean paramBoolean, View paramView, ViewGroup paramViewGroup) {
		View localView = paramView;
		Post localPost = getGroupState(paramInt);
		// A recycled view is reused only when its id, as a string, equals the post key; otherwise
		// the story view is rebuilt and stored by key for mergePost.
		if ((localView == null) || (!localPost.uniqueKey.equals(String.valueOf(localView.getId())))) {
			localView = new StoryViewBuilder(paramInt, localView, (Activity) this.context, this).getStoryView(LayoutInflater.from(this.context), paramViewGroup);
			if (localPost != null) {
				String str = String.valueOf(localView.getId());
				if (postViewsById.get(str) != null) {
					this.postViewsById.put(str, null);
				}
				this.postViewsById.put(localPost.uniqueKey, localView);
			}
			// While layoutReady is false and the context is a DummyActivity, each newly built
			// group view gets a layout listener.
			if ((!this.layoutReady) && ((this.context instanceof DummyActivity))) {
				localView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
			}
		}
		return localView;
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}

	@Override
	public final boolean isChildSelectable(int paramInt1, int paramInt2) {
		return true;
	}
}
