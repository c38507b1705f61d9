/*
 * Builds Android list rows for a feed: a story row from a Post, a comment row from a Comment, and
 * a child-row variant of each. Every row gets text, avatar and photo images, counts and click
 * listeners. A constructor fixes the data first: the adapter form reads the post at a position,
 * picks a top comment and derives a comment count, while the other forms take a comment or a post
 * (and a count) directly. Each bind method reuses a preset view or inflates a layout chosen by a
 * type code, then caches a ViewHolder in the view's tag so a recycled row skips the id lookups.
 * Images come from BitmapMemoryCache when present, otherwise from an ImageLoadTask on the shared
 * thread pool, and the like and dislike methods all funnel into sendVote, which emits an ADD_VOTE
 * socket event.
 */
package mobi.io.vande.data.feed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.io.vande.data.Comment;
import mobi.io.vande.data.Post;
import mobi.io.vande.main.katana.MessageDialogs;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.net.SocketEvent;
import mobi.io.vande.net.SocketManager;
import mobi.io.vande.ui.FeedAdapter;
import mobi.io.vande.ui.PopupHelper;
import mobi.io.vande.utils.BitmapMemoryCache;
import mobi.io.vande.utils.ImageLoadTask;
import mobi.io.vande.utils.RequestParamsBuilder;
import mobi.io.vande.utils.TouchAreaHelper;
import mobi.io.vande.utils.TypefaceHelper;

import org.json.JSONObject;

/**
 * One builder serves one row: it holds the post and/or comment to show, and every listener created
 * in the bind methods receives this builder so clicks can call back into it.
 */
public final class StoryViewBuilder {
	private int position;
	/**
	 * Subject of bindCommentView and getCommentView, and the reason getStoryView switches to a
	 * comment row; it stays null when the builder is made from a post alone.
	 */
	Comment topComment;
	Post feedItem;
	Activity activity;
	/**
	 * Written verbatim into the comment_count text on story, child story and flagged-comment rows;
	 * it stays 0 when the comment-only constructor is used.
	 */
	private int commentCount;

	/**
	 * When non-null, every bind method binds into this view instead of inflating one, and only
	 * then is the photo pre-sized inside the aspect-ratio block.
	 */
	private View presetView;
	int[] colors = { Color.rgb(245, 95, 120),
			Color.rgb(255, 138, 105), Color.rgb(255,218, 64),
			Color.rgb(186, 95, 102), Color.rgb(133, 166, 166) };
	private boolean loaded;
	private static int viewCount = 0;

	
	 
	/**
	 * Shared by the public constructors. The static uiHandler is created on first use; new
	 * Handler() binds to the calling thread's Looper, so the first builder must be made on a
	 * thread that has one, such as the UI thread.
	 */
	private StoryViewBuilder(int position, View listView,
			Activity activity) {
		this.position = position;
		this.activity = activity;
		this.presetView = listView;
		
		
		if (uiHandler == null) {
			uiHandler = new Handler();
		} 
	}
	
	public StoryViewBuilder(int position, View listView,
			Activity activity, FeedAdapter feedAdapter) {
		this(position, listView, activity);
		loaded = false;
		// The adapter must return a non-null post for this position, because uniqueKey is
		// dereferenced immediately after.
		feedItem = feedAdapter.getPostAt(position);
		List<Comment> storyComments = feedAdapter.getCommentsFor(feedItem.uniqueKey);
		if (storyComments!=null && storyComments.size() > 0) {
			// Walks the list from the newest end and picks the first non-null comment whose
			// read flag (extra) is not "true". If every entry is null or flagged, the last element
			// stays as topComment, and that element may be null or flagged. Example: [a,
			// b(flagged), c(flagged)] gives a.
			topComment = storyComments.get(storyComments.size() - 1);
			for(int i=storyComments.size() - 1; i >=0; i--){				
				Comment findTopComment = storyComments.get(i);
				if(findTopComment!=null && !"true".equals(findTopComment.extra)){
					topComment = findTopComment;	
					break;
				}
			}
		}
		// The comment count comes from the adapter's child count, minus one when the key has no
		// hyphen. Example: a child count of 5 gives 4 for key "123" but 5 for key "123-4".
		if(!feedItem.uniqueKey.contains("-")){
			commentCount = feedAdapter.getChildCount(feedItem.uniqueKey)-1;
		}else{
			commentCount = feedAdapter.getChildCount(feedItem.uniqueKey);
		}
	}

	/**
	 * feedItem stays null with this form, so the instance suits getCommentView, which reads no
	 * post fields; getStoryView and bindCommentView would dereference the missing post.
	 */
	public StoryViewBuilder(View listView, Activity activity, Comment comment) {
		this(0, listView, activity);
		topComment = comment;
	}

	/**
	 * topComment stays null with this form, so getStoryView never switches to the comment row and
	 * hides the comment button.
	 */
	public StoryViewBuilder(View listView, Activity activity, Post feedItem,
			int commentCount) {
		this(0, listView, activity);
		this.feedItem = feedItem;
		this.commentCount = commentCount;
	}

	
	/**
	 * Static and synchronous: it starts no downloads and only shows bitmaps already in the memory
	 * cache. A missing avatar gets a random circle colour and background, and a missing photo is
	 * hidden with GONE.
	 */
	public static View inflateStoryView(Activity activity,
			String image_e, String image, CharSequence beep) {
		View storyView = LayoutInflater.from(activity).inflate(
				R.layout.layout_story, null);

		BitmapMemoryCache memCache = BitmapMemoryCache
				.getInstance(activity);
		TextView description = (TextView) storyView
				.findViewById(R.id.description);

		description.setText(beep);

		ImageView profilePic = ((ImageView) storyView
				.findViewById(R.id.profilePic));
		ImageView photo = ((ImageView) storyView.findViewById(R.id.photo));

		// Cache keys are derived with the same DeviceUtils.cacheFileName call that loadImage uses,
		// so bitmaps cached by earlier row loads are found here.
		String destFile = DeviceUtils.cacheFileName(image_e);

		String destFilePhoto = DeviceUtils.cacheFileName(image);

		Bitmap bitmap = memCache.get(destFile);

		Bitmap bitmapPhoto = memCache.get(destFilePhoto);

		if (bitmap != null) {
			profilePic.setImageBitmap(bitmap);
		} else {
			profilePic.setImageResource(DeviceUtils.randomCircleColor());
			profilePic.setBackgroundResource(DeviceUtils.randomCircleColorAlt());
		}
		if (bitmapPhoto != null) {
			photo.setImageBitmap(bitmapPhoto);
		} else {
			photo.setVisibility(View.GONE);
		}
		
		return storyView;
	}

	/**
	 * Binds layout ids to holder fields.
	 */
	private ViewHolder createHolder(View itemView) {
		// Runs once per row view, when its tag holds no holder yet; the bind methods then store
		// the holder as the tag so later rebinds reuse these lookups.
		ViewHolder holder = new ViewHolder();

		holder.description = (TextView) itemView.findViewById(R.id.description);
		holder.name = (TextView) itemView.findViewById(R.id.name);
		holder.photo = (ImageView) itemView.findViewById(R.id.photo);
		holder.progress = (ProgressBar) itemView.findViewById(R.id.progress);
		holder.upvoteButton = (ImageView) itemView.findViewById(R.id.upvote);
		holder.upvoteDummy = (ImageView) itemView.findViewById(R.id.upvote_dummy);
		holder.headline = (TextView) itemView.findViewById(R.id.headline);

		// The touch-area work is posted to the parent rather than run inline, so it executes on a
		// later pass of the UI thread instead of during binding.
		if (holder.upvoteButton != null) {
			View parent = (View) holder.upvoteButton.getParent();
			parent.post(new TouchAreaExpander(this, holder, parent));
		}

		holder.title = (TextView) itemView.findViewById(R.id.title);
		holder.upvoteCount = (TextView) itemView.findViewById(R.id.fav_s);
		holder.commentButton = (ImageView) itemView.findViewById(R.id.comment);
		holder.playButton = (ImageView) itemView.findViewById(R.id.play);
		holder.profilePic = (ImageView) itemView.findViewById(R.id.profilePic);
		holder.suggestiveText = (TextView) itemView.findViewById(R.id.suggestiveText);
		holder.shareButton = (ImageView) itemView.findViewById(R.id.shareNew);
		holder.facebookButton = (ImageView) itemView.findViewById(R.id.facebook);
		holder.twitterButton = (ImageView) itemView.findViewById(R.id.twitter);
		holder.whatsappButton = (ImageView) itemView.findViewById(R.id.whatsapp);
		holder.reportButton = (ImageView) itemView.findViewById(R.id.report);
		holder.commentCount = (TextView) itemView.findViewById(R.id.comment_count);
		
		// The share panel starts invisible, and the share button's VisibilityToggleClick flips it.
		// getStoryView hides it again on every rebind through holder.container.
		if (holder.shareButton != null) {
			View panel = itemView.findViewById(R.id.sharePanel);
			holder.container = panel;
			if (panel != null) {
				panel.setVisibility(View.INVISIBLE);
				ImageView share = holder.shareButton;
				share.setOnClickListener(new VisibilityToggleClick(this, panel));
				panel.setVisibility(View.INVISIBLE);
			}
		}
		
		// Each view in this array has its touch area widened through TouchAreaHelper with 200 as
		// the size; currently the array holds only the share button.
		View[] views = { holder.shareButton };
		int defaultSize = 200;
		for (int i = 0; i <views.length; i++) {
			View touchView = views[i];
			TouchAreaHelper.expandTouchArea(touchView, activity, defaultSize);
		}		
		
		
		// Typefaces are applied only here, at holder creation, so a recycled row keeps them
		// without reapplying on every bind.
		TypefaceHelper.applySansSerif(activity, holder.subtitle, holder.headline);
		TypefaceHelper.applySansLight(activity, holder.upvoteCount,
				holder.description, holder.commentCount, holder.suggestiveText, holder.title);
		return holder;
	}

	/**
	 * Maps voteState to a request builder: 1 gives buildContentSingle, 0 gives
	 * buildContentZeroParams and 2 gives buildContentTwoParams. Any other value leaves params null
	 * and nothing is emitted. Example: likeComment passes 1 with type "comment".
	 */
	private void sendVote(int voteState, String uniqueKey, String type) {
		SocketManager sm = SocketManager.getInstance();

		JSONObject params = null;
		if (voteState == 1) {
			params = RequestParamsBuilder.buildContentSingle(activity, type,
					uniqueKey);
		} else if (voteState == 0) {
			params = RequestParamsBuilder.buildContentZeroParams(activity, type,
					uniqueKey);
		} else if (voteState == 2) {
			params = RequestParamsBuilder.buildContentTwoParams(activity, type,
					uniqueKey);
			if ("comment".equals(type)) {

			}
		}

		if (params != null) {
			sm.emit(SocketEvent.ADD_VOTE, params);
		}
	}

	/**
	 * Static, so a single Handler is shared by every builder; it is assigned only in the private
	 * constructor, the first time any builder is made.
	 */
	private static Handler uiHandler;

	/**
	 * On a cache hit the bitmap is set synchronously, tagged with key when one is given. On a miss
	 * an ImageLoadTask downloads it, and THREAD_POOL_EXECUTOR lets several rows load in parallel
	 * rather than queue on the serial AsyncTask executor.
	 */
	private static void loadImage(Activity activity, ImageView imageView,
			String imageUrl, int screenWidth, String key,
			boolean setTag, final ProgressBar progress) {
		BitmapMemoryCache memCache = BitmapMemoryCache
				.getInstance(activity);
		Bitmap bitmap;
		String destFile = DeviceUtils.cacheFileName(imageUrl);
		bitmap = memCache.get(destFile);

		if (bitmap != null) {
			if (key != null) {
				imageView.setTag(key);
			}
			imageView.setImageBitmap(bitmap);
		} else {

			// The setTag flag actually selects the download width: false caps it at 200, true uses
			// the screen width. Example: avatars pass false and load at most 200 wide, while
			// photos pass true and load at the full screen width, say 1080.
			int maxWidth = 200;
			if (setTag) {
				maxWidth = screenWidth;
			}

			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
			ImageLoadTask newTask = new ImageLoadTask(imageUrl,
					maxWidth, activity, imageView, key,
					progress);
			newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
		}
	}

	/**
	 * Does nothing when the view or defaultText is null, so the view keeps its old text. Otherwise
	 * it shows formatted only when fontChange is true and formatted is non-null. Example: (view,
	 * "hi", true, null) shows "hi".
	 */
	private static void setTextOrFallback(TextView name,
			String defaultText, boolean fontChange, CharSequence formatted) {
		if (name != null && defaultText != null) {
			if (fontChange && formatted!=null) {
				name.setText(formatted);
			}else{
				name.setText(defaultText);
			}

		}
	}

	static void showActions(ViewHolder holder) { setActionVisibility(holder, View.VISIBLE); }

	static void hideActions(ViewHolder holder) { setActionVisibility(holder, View.INVISIBLE); }

	/**
	 * Only the upvote counter and its dummy companion are affected; the real upvote button's
	 * visibility is set separately by each bind method.
	 */
	private static void setActionVisibility(ViewHolder holder, int visibility) {
		if (holder != null) {
			if (holder.upvoteCount != null) {
				holder.upvoteCount.setVisibility(visibility);
			}
			if (holder.upvoteDummy != null) {
				holder.upvoteDummy.setVisibility(visibility);
			}
		}
	}

	/**
	 * Clears the avatar of a recycled row unless its tag already equals this item's key. This
	 * keeps an image that loadImage set for the same key from a cache hit, and stops a previous
	 * item's face from showing while the new one loads.
	 */
	private static void resetAvatar(ViewHolder holder, String key) {
		Object tag = holder.profilePic.getTag();
		boolean alreadyLoaded = false;
		if (tag != null && tag instanceof String) {
			alreadyLoaded = key.equals((String) tag);
		}

		if (!alreadyLoaded && holder.profilePic != null) {
			holder.profilePic.setImageBitmap(null);
		}
	}
	

	/**
	 * Renders the chosen top comment in the full-size story layout, replacing the post's own
	 * content, except that the post's sharerLabel fills the title.
	 */
	private View bindCommentView(LayoutInflater vi, ViewGroup parent) {
		View rowView = null;
		
		
		String key = topComment.id;
		String s = topComment.videoId;
		topComment.formatText();
		int circleColor = DeviceUtils.circleColorForName(key);
		int colorForString = DeviceUtils.colorForString(key);

		// A preset view or a layoutType of "51" or "52" is required: any other value leaves
		// rowView null before getTag is called. Both codes inflate the same layout and differ only
		// in the play button.
		if (presetView != null) {
			rowView = presetView;
		}else if (topComment.layoutType.equals("51")) {
			rowView = vi.inflate(R.layout.layout_bencho_text_white,
					parent, false);

		} else if (topComment.layoutType.equals("52")) {
			rowView = vi.inflate(R.layout.layout_bencho_text_white,
					parent, false);
		} 
		
		// A view that has been bound before carries its ViewHolder as the tag, and createHolder
		// runs only for a fresh view.
		final ViewHolder holder;
		Object tag = rowView.getTag();

		if (tag == null) {
			holder = createHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) tag;
		}
		

		resetAvatar(holder, key);

		final FrameLayout parentLayout = (FrameLayout) rowView
				.findViewById(R.id.flayout);
		
		if (holder.title != null) {
			holder.title.setVisibility(View.VISIBLE);
			if(feedItem.sharerLabel!=null)
			holder.title.setText(feedItem.sharerLabel);
		}
		
		final ImageView playButton = holder.playButton;
		
		// Only type "52" gets a play button, wired to open the comment's videoId; every other type
		// hides it with GONE so a recycled video row does not keep it.
		if (topComment.layoutType.equals("52")
				&& playButton != null) {
			playButton.setOnClickListener(new YouTubeOpenClick(this, s));
			playButton.setVisibility(View.VISIBLE);

		} else {
			if (playButton != null) {
				playButton.setVisibility(View.GONE);
			}
		}

		final ImageView upButton = holder.photo;
		final ProgressBar progress = holder.progress;

		ImageView profilePic = holder.profilePic;

		if (profilePic != null) {
			
			// An empty avatarUrl falls back to circle colours derived from the comment id, so the
			// same comment always gets the same colours.
			if (!"".equals(topComment.avatarUrl)) {
				String url = topComment.avatarUrl;
				int screenWidth = DeviceUtils.getScreenWidth(activity);
				int screenHeight = DeviceUtils.getScreenHeight(activity);
				StoryViewBuilder.loadImage(activity, profilePic, url,
						screenWidth, topComment.id, false, null);

			} else {
				profilePic.setImageResource(circleColor);
				profilePic.setBackgroundResource(colorForString);
			}
			// An authorId of "" or "0" makes the avatar unclickable; any other value opens a
			// profile through ItemViewClick.
			if ("".equals(topComment.authorId) || "0".equals(topComment.authorId)) {
				profilePic.setClickable(false);
			} else {
				profilePic
						.setOnClickListener(new ItemViewClick(this, topComment,vi,parent));
				profilePic.setClickable(true);
			}
		}
		if (upButton != null) {
			upButton.setImageBitmap(null);
		}
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

		// -1 marks "no height computed". It is still written into the photo's layout height below,
		// and -1 equals LayoutParams.MATCH_PARENT.
		double aspectRatio = -1;
		double height = -1;
		if (rowView.getLayoutParams() != null) {
			rowView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			rowView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		int screenWidth = DeviceUtils.getScreenWidth(activity);
		int screenHeight = DeviceUtils.getScreenHeight(activity);

		// Height follows the parsed aspect ratio: for example, a screen width of 1080 and a ratio
		// of 1.5 give a height of 720. A non-numeric or non-positive ratio leaves height at -1.
		if (!"".equals(topComment.aspectRatio)) {

			try {
				aspectRatio = Double.parseDouble(topComment.aspectRatio);
			} catch (NumberFormatException e) {
			}

			if (aspectRatio > 0) {
				height = (double) screenWidth / aspectRatio;
				if (!(height > 0)) {
					height = 0;
				}

				if (presetView != null) {
					ImageView photo = holder.photo;
					TextView description = holder.description;
					if (photo != null && height > 0) {
						photo.getLayoutParams().height = (int) height;
						photo.getLayoutParams().width = screenWidth;
					}

				}
			}
		}

		
		try {
			ImageView photo = null;
			final ProgressBar mProgress = (ProgressBar) rowView
					.findViewById(R.id.progress);
			if (rowView != null) {
				photo = holder.photo;
				if (photo == null) {
					photo = (ImageView) rowView.findViewById(R.id.photo);
					holder.photo = photo;
				}
				// Every photo is cleared and sized on each bind, so a recycled row never shows the
				// previous item's image while the new one downloads.
				if (photo != null) {
					photo.setImageBitmap(null);
					photo.getLayoutParams().height = (int) height;
					photo.getLayoutParams().width = screenWidth;

				}
			}

			// imageUrl values "" and "0" both mean no photo; the photo is hidden with GONE, so it
			// takes no space. Otherwise the load shows the row's progress bar until the task ends.
			if (photo != null && !"".equals(topComment.imageUrl)
					&& !"0".equals(topComment.imageUrl)) {
				photo.setVisibility(View.VISIBLE);

				StoryViewBuilder.loadImage(activity, photo,
						topComment.imageUrl, screenWidth, topComment.id, true,
						mProgress);
			} else {
				if (photo != null) {
					photo.setVisibility(View.GONE);
				}

			}

			
			TextView description = holder.description;
			if (description == null) {
				description = (TextView) rowView.findViewById(R.id.description);
				holder.description = description;
			}

			// The description shows altText when preferAlt is set and altText exists, else text. A
			// tap on it is routed to CommentsOpenClick.
			if (description != null) {
				setTextOrFallback(description, topComment.text,
						topComment.preferAlt, topComment.altText);
				description.setClickable(true);
				description.setOnClickListener(new CommentsOpenClick(this));
			}

			TextView name = holder.name;
			if (name == null) {
				name = (TextView) rowView.findViewById(R.id.name);
			}

			if (name != null) {
				// The display name falls back to username when authorName is empty; its click rule
				// matches the avatar's authorId rule above.
				if (!"".equals(topComment.authorName)) {
					setTextOrFallback(name, topComment.authorName,
							false, null);

				} else {
					setTextOrFallback(name, topComment.username,
							false, null);

				}
				
				if ("".equals(topComment.authorId) || "0".equals(topComment.authorId)) {
					name.setClickable(false);
				} else {
					name.setOnClickListener(new DetailClick(this,topComment, vi, parent));
					name.setClickable(true);
				}
			}

			final ImageView sharePlatfomThumbnail = holder.facebookButton;
			final ImageView whatsappButton = holder.whatsappButton;
			final TextView upVotes = holder.upvoteCount;
			final ImageView fav = holder.upvoteButton;
			final ImageView reportButton = holder.reportButton;
			final ImageView commentButton = holder.commentButton;

			commentButton.setVisibility(View.VISIBLE);
			TextView score = holder.commentCount;
			if (score != null) {
				// The count is written as its decimal string, e.g. 3 becomes "3".
				score.setText(commentCount+"");
			}
			if (commentButton != null) {
				commentButton.setOnClickListener(new NoOpClick(this));
			}
			
			// The report listener is attached only when DeviceUtils.checkDeviceAllowed returns
			// false for this activity.
			if(reportButton!=null && !DeviceUtils.checkDeviceAllowed(activity)){
				reportButton.setOnClickListener(new RefreshClick(this,topComment));
			}
			
			if (sharePlatfomThumbnail != null) {
				sharePlatfomThumbnail
				.setOnClickListener(new FacebookPostClick(this,topComment,parentLayout));
			}
			if(whatsappButton!=null){
				whatsappButton.setOnClickListener(new WhatsAppPostClick(this,topComment,parentLayout));
			}
			 
			// The subtitle is the label plus three spaces, then the relative time. Example: label
			// "Tips" and a createdAt 300 seconds ago give "Tips   5 m ago"; an empty label gives
			// just "5 m ago".
			final TextView subTitleView = holder.suggestiveText;
			if (subTitleView != null) {
				String authorName = "";
				if(!topComment.label.equals("")){
					authorName = topComment.label+ "   ";
				}
				
				if (topComment.createdAt != null && !topComment.createdAt.equals("")) {
					String timeAgo = "";
					timeAgo = StoryViewBuilder.timeAgo(topComment.createdAt);
					authorName = authorName + timeAgo;
				}
				subTitleView.setText(authorName);
			}

			try {
				Integer.parseInt(topComment.extra);
			} catch (Exception ee) {

			}

			if (upVotes != null) {
				upVotes.setText("0");

				// Counts of "" or "0" hide the counter and its companion view. When downCount is
				// non-empty, the count is normalised through parseIntSafe.
				if (!"".equals(topComment.upCount)
						&& !"0".equals(topComment.upCount)) {
					if (!"".equals(topComment.downCount)
							&& !"0".equals(topComment.upCount)) {
						int prevCount = StoryViewBuilder.parseIntSafe(topComment.upCount);
						
						upVotes.setText("" + (prevCount));
					} else {
						upVotes.setText(topComment.upCount);
					}

					setActionVisibility(holder, View.VISIBLE);
				} else {
					setActionVisibility(holder, View.INVISIBLE);
				}

				// The upvote button is hidden here, but it still gets a PostVoteClick so it works
				// if something shows it later.
				if (fav != null) {
					fav.setVisibility(View.GONE);
					fav.setOnClickListener(new PostVoteClick(this,fav, topComment, upVotes,holder, key));
				}
			}

		} catch (Exception ee) {
			try {
				MessageDialogs.showDialog(ee.getMessage() + "Exception in adapter1 " + ee, activity);
				Log.e("Check", ee.toString());
				ee.printStackTrace();
			} catch (Exception e) {
			}
		}

		// The view id is the numeric comment id, or 1 when the id does not parse. Example: "42"
		// gives 42 and "abc" gives 1.
		int intVal = 1;
		try {
			intVal = Integer.parseInt(topComment.id);
		} catch (NumberFormatException nfe) {

		}
		rowView.setId(intVal);
		return rowView;
	}

	/** Extracts the video id from a YouTube watch, embed or /v/ URL. */
	static String extractYouTubeId(String url) {
		// The lookbehind starts the match right after "watch?v=", "/videos/" or "embed/" and stops
		// at '#', '&' or '?'. Example: "...watch?v=abc123&t=5" gives "abc123".
		Matcher matcher = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*").matcher(url);
		String videoId;
		if (matcher.find()) {
			videoId = matcher.group();
		} else {
			videoId = "";
			// The fallback finds "/v/" case-insensitively but cuts only at '?', so "/V/xyz?a=1"
			// gives "xyz". A URL matching neither form returns "".
			String lowerUrl = url.toLowerCase();
			if (lowerUrl.contains("/v/")) {
				String rest = url.substring(lowerUrl.indexOf("/v/") + 3);
				int queryStart = rest.indexOf("?");
				videoId = queryStart >= 0 ? rest.substring(0, queryStart) : rest;
			}
		}
		return videoId;
	}

	/**
	 * A non-numeric or out-of-range string gives 0; so does null, because Integer.parseInt throws
	 * NumberFormatException for it. Example: "12x" gives 0 and "15" gives 15.
	 */
	static int parseIntSafe(String nnid) {
		int prevCount;
		try {

			prevCount = Integer.parseInt(nnid);
		} catch (NumberFormatException nnfe) {
			prevCount = 0;
		}
		return prevCount;
	}

	/**
	 * The argument is read as epoch seconds and compared with the current time in seconds. The
	 * absolute difference makes future times read the same as past ones, and an unparsable value
	 * returns "".
	 */
	private static String timeAgo(String beepId) {
		String finalTime = "";
		long beeptime = 0;
		try {
			beeptime = Long.parseLong(beepId);
		} catch (NumberFormatException nfe) {
			return finalTime;
		}
		long currentTime = System.currentTimeMillis() / 1000;

		long timeDiff = beeptime - currentTime;

		timeDiff = Math.abs(timeDiff);

		// Boundaries are strict: 59 s gives " now" (with a leading space), 3600 s gives "60 m
		// ago", 3601 s gives "1 h ago", 86400 s gives "24 h ago" and 90000 s gives "1 d ago". Each
		// division truncates.
		if (timeDiff < 60) {
			finalTime = " now";
		} else {
			if (timeDiff > (24 * 60 * 60)) {
				timeDiff = timeDiff / (24 * 60 * 60);
				finalTime = timeDiff + " d ago";
			} else {
				if (timeDiff > (60 * 60)) {
					timeDiff = timeDiff / (60 * 60);
					finalTime = timeDiff + " h ago";
				} else {
					timeDiff = timeDiff / (60);
					finalTime = timeDiff + " m ago";

				}
			}
		}

		return finalTime;
	}

	/**
	 * Binds a post row. The post's fields are used by position here: locationName picks the
	 * layout, sharerName is the avatar URL, profileImage the aspect ratio, timestamp the photo
	 * URL, thumbnailUrl the headline, videoUrl the upvote count and beepId the time.
	 */
	public final View getStoryView(LayoutInflater vi, ViewGroup parent) {

		View rowView = null;
		
		// A post whose flag is "true" is shown as its top comment instead, but only when the
		// adapter constructor found one.
		if("true".equals(feedItem.flag) && topComment!=null){
			rowView = this.bindCommentView(vi, parent);
			return rowView;	
		}

		String key = feedItem.uniqueKey;
		// sharerId, not uniqueKey, is the value handed to the play button's listener.
		String uniqueKey = feedItem.sharerId;
		
		feedItem.formatText();
		int circleColor = DeviceUtils.circleColorForName(key);
		int colorForString = DeviceUtils.colorForString(key);

		if (presetView != null) {
			rowView = presetView;
		}else if (feedItem.locationName.equals("51")) {
			rowView = vi.inflate(R.layout.layout_bencho_text_white,
					parent, false);

		} else if (feedItem.locationName.equals("52")) {
			rowView = vi.inflate(R.layout.layout_bencho_text_white,
					parent, false);
		} 

		final ViewHolder holder;

		Object tag = rowView.getTag();

		if (tag == null) {
			holder = createHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) tag;
		}
		
		// The share panel of a recycled row is closed again, so a panel left open on another item
		// does not carry over.
		if(holder.container!=null){
			holder.container.setVisibility(View.INVISIBLE);
		}
		
		resetAvatar(holder, key);

		rowView.findViewById(R.id.flayout);

		if (holder.title != null) {
			holder.title.setVisibility(View.GONE);
		}

		final ImageView playButton = holder.playButton;
		
		// Video type "52" wires the play button to VideoPlayClickListener with sharerId; every
		// other type hides it.
		if (feedItem.locationName.equals("52")
				&& playButton != null) {
			playButton.setOnClickListener(new VideoPlayClickListener(this,
					uniqueKey));
			playButton.setVisibility(View.VISIBLE);

		} else {
			if (playButton != null) {
				playButton.setVisibility(View.GONE);
			}
		}

		final ImageView upButton = holder.photo;
		final ProgressBar progress = holder.progress;

		ImageView profilePic = holder.profilePic;

		if (profilePic != null) {
			if (!"".equals(feedItem.sharerName)) {
				String url = feedItem.sharerName;
				int screenWidth = DeviceUtils.getScreenWidth(activity);
				int screenHeight = DeviceUtils.getScreenHeight(activity);
				StoryViewBuilder.loadImage(activity, profilePic, url,
						screenWidth, feedItem.uniqueKey, false, null);

			} else {
				profilePic.setImageResource(circleColor);
				profilePic.setBackgroundResource(colorForString);
			}
		}
		if (upButton != null) {
			upButton.setImageBitmap(null);
		}
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

		double aspectRatio = -1;
		double height = -1;
		if (rowView.getLayoutParams() != null) {
			rowView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			rowView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		int screenWidth = DeviceUtils.getScreenWidth(activity);
		int screenHeight = DeviceUtils.getScreenHeight(activity);

		// profileImage is parsed as the photo's aspect ratio, with the same height rule and -1
		// default as the comment binders.
		if (!"".equals(feedItem.profileImage)) {

			try {
				aspectRatio = Double.parseDouble(feedItem.profileImage);
			} catch (NumberFormatException e) {
			}

			if (aspectRatio > 0) {
				height = (double) screenWidth / aspectRatio;
				if (!(height > 0)) {
					height = 0;
				}

				if (presetView != null) {
					ImageView photo = holder.photo;
					TextView description = holder.description;
					if (photo != null && height > 0) {
						photo.getLayoutParams().height = (int) height;
						photo.getLayoutParams().width = screenWidth;
					}

				}
			}
		}

		

		try {
			ImageView photo = null;
			final ProgressBar mProgress = (ProgressBar) rowView
					.findViewById(R.id.progress);
			if (rowView != null) {
				photo = holder.photo;
				if (photo == null) {
					photo = (ImageView) rowView.findViewById(R.id.photo);
					holder.photo = photo;
				}
				if (photo != null) {
					photo.setImageBitmap(null);
					photo.getLayoutParams().height = (int) height;
					photo.getLayoutParams().width = screenWidth;

				}
			}

			// timestamp serves as the photo URL here; "" and "0" hide the photo.
			if (photo != null && !"".equals(feedItem.timestamp)
					&& !"0".equals(feedItem.timestamp)) {
				photo.setVisibility(View.VISIBLE);
				StoryViewBuilder.loadImage(activity, photo,
						feedItem.timestamp, screenWidth, feedItem.uniqueKey,
						true, mProgress);
			} else {
				if (photo != null) {
					photo.setVisibility(View.GONE);
				}
			}

			TextView description = holder.description;
			if (description == null) {
				description = (TextView) rowView.findViewById(R.id.description);
				holder.description = description;
			}

			if (description != null) {
				setTextOrFallback(description, feedItem.htmlBody,
						feedItem.formatted, feedItem.htmlText);
				description.setClickable(true);
				description.setOnClickListener(new CommentsOpenClick(this));
			}
			
			
			// A null thumbnailUrl clears the headline. Otherwise the colour depends on the photo:
			// grey_dark when timestamp is empty (no photo), white when it is set.
			final TextView label = holder.headline;
			if (label != null) {
				CharSequence text = "";
				if(feedItem.thumbnailUrl!=null){
					text = feedItem.thumbnailUrl;
					
					if("".equals(feedItem.timestamp)){
						holder.headline.setTextColor(activity.getResources().getColor(R.color.grey_dark));	
					}else{
						holder.headline.setTextColor(activity.getResources().getColor(R.color.white));
					}
					
					label.setText(text);
				}else{
					label.setText(text);
				}
				
			}
			
			TextView name = holder.name;
			if (name == null) {
				name = (TextView) rowView.findViewById(R.id.name);
			}

			if (name != null) {
				// The name shows messageText, falling back to authorName when messageText is
				// empty.
				if (!"".equals(feedItem.messageText)) {
					setTextOrFallback(name, feedItem.messageText,
							false, null);

				} else {
					setTextOrFallback(name, feedItem.authorName,
							false, null);

				}
				
			}

			final ImageView sharePlatfomThumbnail = holder.facebookButton;
			final ImageView whatsappButton = holder.whatsappButton;
			final TextView upVotes = holder.upvoteCount;
			final ImageView fav = holder.upvoteButton;
			final ImageView reportButton = holder.reportButton;
			final ImageView commentButton = holder.commentButton;

			// The comment button is visible only when a top comment was found, so a post without
			// comments shows just the count.
			if (topComment == null) {

				if (commentButton != null) {
					commentButton.setVisibility(View.INVISIBLE);
				}
			} else {
				if (commentButton != null) {
					commentButton.setVisibility(View.VISIBLE);
				}
			}

			TextView score = holder.commentCount;
			if (score != null) {
				score.setText(commentCount+"");
			}
			if (commentButton != null) {
				commentButton.setOnClickListener(new NoOpViewClickListener(this));
			}

			
			if(reportButton!=null && !DeviceUtils.checkDeviceAllowed(activity)){
				reportButton.setOnClickListener(new LoadClick(this));
			}
			
			// Facebook sharing uses a touch listener that gets the whole row, unlike the comment
			// binders, which attach a click listener with the frame layout.
			if (sharePlatfomThumbnail != null) {
				sharePlatfomThumbnail
				.setOnTouchListener(new FacebookTouchListener(this, rowView));
			}
			
			final ImageView twitterButton = holder.twitterButton;
			if (twitterButton != null) {
				twitterButton.setOnClickListener(new TwitterShareClick(this));
			}
			if(whatsappButton!=null){
				whatsappButton.setOnClickListener(new WhatsAppSendClick(this));
			}

			final TextView subTitleView = holder.suggestiveText;
			if (subTitleView != null) {
				CharSequence subTitle = "";
				String authorName = "";
				// messageText wins over authorName as the subtitle prefix. If both are empty the
				// subtitle is only the relative time from beepId, or "".
				if(!feedItem.messageText.equals("") )
				{
					authorName = feedItem.messageText+ "   ";
				} else if(!feedItem.authorName.equals("") ) {
					authorName = feedItem.authorName+ "   ";
				}


				if (feedItem.beepId != null && !feedItem.beepId.equals("")) {
					String timeAgo = "";
					timeAgo = StoryViewBuilder.timeAgo(feedItem.beepId);
					authorName = authorName + timeAgo;
				}

				subTitle = authorName;
				subTitleView.setText(subTitle);
			}

			try {
				Integer.parseInt(feedItem.flag);
			} catch (Exception ee) {

			}

			if (upVotes != null) {
				upVotes.setText("0");
				// videoUrl holds the upvote count. "" or "0" hides the counter and its dummy;
				// otherwise it is shown, parsed through parseIntSafe when imageUrl is non-empty,
				// so "7" shows "7" and "x" shows "0".
				if (!"".equals(feedItem.videoUrl)
						&& !"0".equals(feedItem.videoUrl)) {

					if (!"".equals(feedItem.imageUrl)
							&& !"0".equals(feedItem.videoUrl)) {
						int prevCount = StoryViewBuilder.parseIntSafe(feedItem.videoUrl);

						upVotes.setText("" + (prevCount));
					} else {

						upVotes.setText(feedItem.videoUrl);
					}

					setActionVisibility(holder, View.VISIBLE);
				} else {
					setActionVisibility(holder, View.INVISIBLE);
				}
				// The upvote button is hidden on story rows but keeps a FollowCountClickListener
				// tied to this row's key and holder.
				if (fav != null) {
					fav.setVisibility(View.GONE);
					fav.setOnClickListener(new FollowCountClickListener(this,
							fav, upVotes,holder, key));
				}

			}

		} catch (Exception ee) {
			try {
				MessageDialogs.showDialog(ee.getMessage() + "Exception in adapter1 " + ee, activity);
				Log.e("Check", ee.toString());
				ee.printStackTrace();
			} catch (Exception e) {
			}
		}

		// The view id is the numeric uniqueKey, or 1 otherwise; a key such as "123-4" gives 1.
		int intVal = 1;
		try {
			intVal = Integer.parseInt(feedItem.uniqueKey);
		} catch (NumberFormatException nfe) {

		}
		rowView.setId(intVal);
		return rowView;
	}
	
	/**
	 * Binds a comment inside an expanded thread using the child layout; parentOne selects whether
	 * the upvote button is hidden (true) or shown (false).
	 */
	public final View getCommentView(LayoutInflater vi, ViewGroup parent, boolean parentOne) {
		View rowView = null;
		
		String key = topComment.id;
		String s = topComment.videoId;
		topComment.formatText();
		int circleColor = DeviceUtils.circleColorForName(key);
		int colorForString = DeviceUtils.colorForString(key);

		if (presetView != null) {
			rowView = presetView;
		}else if (topComment.layoutType.equals("51")) {
			rowView = vi.inflate(R.layout.layout_bencho_text_white_child,
					parent, false);

		} else if (topComment.layoutType.equals("52")) {
			rowView = vi.inflate(R.layout.layout_bencho_text_white_child,
					parent, false);
		} 
		
		final ViewHolder holder;
		Object tag = rowView.getTag();

		if (tag == null) {
			holder = createHolder(rowView);
			rowView.setTag(holder);
			// Type "54" is not inflated here, so it needs a preset view. Its subtitle typeface is
			// set once, at holder creation.
			if("54".equals(topComment.layoutType)){
				TypefaceHelper.applySansLight(activity, holder.subtitle);
			}
		} else {
			holder = (ViewHolder) tag;
		}
		
		// Type "54" rows skip the avatar reset, so a recycled row keeps its previous avatar
		// bitmap.
		if(!"54".equals(topComment.layoutType)){
			resetAvatar(holder, key);
		}

		// Child comment rows never show the comment button or the title.
		if(holder.commentButton!=null){
			holder.commentButton.setVisibility(View.INVISIBLE);
		}
		
		if (holder.title != null) {
			holder.title.setVisibility(View.GONE);
		}
		final FrameLayout parentLayout = (FrameLayout) rowView
				.findViewById(R.id.flayout);
		
		
		final ImageView playButton = holder.playButton;
		
		// Type "52" wires the play button to share the videoId; the button is dereferenced
		// directly here, so child layouts must contain it.
		if (topComment.layoutType.equals("52")) {
			playButton.setOnClickListener(new VideoShareClickListener(this,
					s));
			playButton.setVisibility(View.VISIBLE);

		} else {
			playButton.setVisibility(View.GONE);
		}

		final ImageView upButton = holder.photo;
		final ProgressBar progress = holder.progress;

		ImageView profilePic = holder.profilePic;

		if (profilePic != null) {
			
			if (!"".equals(topComment.avatarUrl)) {
				String url = topComment.avatarUrl;
				int screenWidth = DeviceUtils.getScreenWidth(activity);
				int screenHeight = DeviceUtils.getScreenHeight(activity);
				StoryViewBuilder.loadImage(activity, profilePic, url,
						screenWidth, topComment.id, false, null);

			} else {
				profilePic.setImageResource(circleColor);
				profilePic.setBackgroundResource(colorForString);
			}
			if ("".equals(topComment.authorId) || "0".equals(topComment.authorId)) {
				profilePic.setClickable(false);
			} else {
				profilePic
						.setOnClickListener(new OpenTabClickListener(this,vi,parent));
			}
		}
		if (upButton != null) {
			upButton.setImageBitmap(null);
		}
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

		double aspectRatio = -1;
		double height = -1;
		if (rowView.getLayoutParams() != null) {
			rowView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			rowView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		int screenWidth = DeviceUtils.getScreenWidth(activity);
		int screenHeight = DeviceUtils.getScreenHeight(activity);

		if (!"".equals(topComment.aspectRatio)) {

			try {
				aspectRatio = Double.parseDouble(topComment.aspectRatio);
			} catch (NumberFormatException e) {
			}

			if (aspectRatio > 0) {
				height = (double) screenWidth / aspectRatio;
				if (!(height > 0)) {
					height = 0;
				}

				if (presetView != null) {
					ImageView photo = holder.photo;
					TextView description = holder.description;
					if (photo != null && height > 0) {
						photo.getLayoutParams().height = (int) height;
						photo.getLayoutParams().width = screenWidth;
					}

				}
			}
		}

		
		try {
			ImageView photo = null;
			final ProgressBar mProgress = (ProgressBar) rowView
					.findViewById(R.id.progress);
			if (rowView != null) {
				photo = holder.photo;
				if (photo == null) {
					photo = (ImageView) rowView.findViewById(R.id.photo);
					holder.photo = photo;
				}
				if (photo != null) {
					photo.setImageBitmap(null);
					photo.getLayoutParams().height = (int) height;
					photo.getLayoutParams().width = screenWidth;

				}
			}

			if (photo != null && !"".equals(topComment.imageUrl)
					&& !"0".equals(topComment.imageUrl)) {
				photo.setVisibility(View.VISIBLE);

				StoryViewBuilder.loadImage(activity, photo,
						topComment.imageUrl, screenWidth, topComment.id, true,
						mProgress);
			} else {
				if (photo != null) {
					photo.setVisibility(View.GONE);
				}

			}

			
			TextView description = holder.description;
			if (description == null) {
				description = (TextView) rowView.findViewById(R.id.description);
				holder.description = description;
			}

			if (description != null) {
				setTextOrFallback(description, topComment.text,
						topComment.preferAlt, topComment.altText);
			}

			TextView name = holder.name;
			if (name == null) {
				name = (TextView) rowView.findViewById(R.id.name);
			}

			if (name != null) {
				if (!"".equals(topComment.authorName)) {
					setTextOrFallback(name, topComment.authorName,
							false, null);

				} else {
					setTextOrFallback(name, topComment.username,
							false, null);

				}
				
				if ("".equals(topComment.authorId) || "0".equals(topComment.authorId)) {
					name.setClickable(false);
				} else {
					name.setOnClickListener(new OpenAltTabClickListener(this, vi, parent));
					name.setClickable(true);
				}
			}

			final ImageView sharePlatfomThumbnail = holder.facebookButton;
			final ImageView whatsappButton = holder.whatsappButton;
			final TextView upVotes = holder.upvoteCount;
			final ImageView fav = holder.upvoteButton;
			final ImageView reportButton = holder.reportButton;

			if(reportButton!=null && !DeviceUtils.checkDeviceAllowed(activity)){
				reportButton.setOnClickListener(new ShareClickListener(this));
			}
			
			if (sharePlatfomThumbnail != null) {
				sharePlatfomThumbnail
				.setOnClickListener(new FacebookShareClick(this,parentLayout));
			}
			if(whatsappButton!=null){
				whatsappButton.setOnClickListener(new WhatsAppShareClick(this,parentLayout));
			}
			 
			
			final TextView subTitleView = holder.suggestiveText;
			if (subTitleView != null) {
				String authorName = "";
				if(!topComment.label.equals("")){
					authorName = topComment.label+ "   ";
				}
				
				if (topComment.createdAt != null && !topComment.createdAt.equals("")) {
					String timeAgo = "";
					timeAgo = StoryViewBuilder.timeAgo(topComment.createdAt);
					authorName = authorName + timeAgo;
				}
				subTitleView.setText(authorName);
			}

			try {
				Integer.parseInt(topComment.extra);
			} catch (Exception ee) {

			}

			if (upVotes != null) {
				upVotes.setText("0");

				if (!"".equals(topComment.upCount)
						&& !"0".equals(topComment.upCount)) {
					if (!"".equals(topComment.downCount)
							&& !"0".equals(topComment.upCount)) {
						int prevCount = StoryViewBuilder.parseIntSafe(topComment.upCount);
						
						upVotes.setText(""+(prevCount));
					} else {
						upVotes.setText(topComment.upCount);
					}

					setActionVisibility(holder, View.VISIBLE);
				} else {
					setActionVisibility(holder, View.INVISIBLE);
				}

				// Upvote visibility follows parentOne, and the VoteClick listener is attached in
				// both cases.
				if (fav != null) {
					if(parentOne){
						fav.setVisibility(View.GONE);
					}else{
						fav.setVisibility(View.VISIBLE);
					}
					
					fav.setOnClickListener(new VoteClick(this,fav, upVotes,key,holder));
				}
			}
			

		} catch (Exception ee) {
			try {
				MessageDialogs.showDialog(ee.getMessage() + "Exception in adapter1 " + ee, activity);
				Log.e("Check", ee.toString());
				ee.printStackTrace();
			} catch (Exception e) {
			}
		}

		int intVal = 1;
		try {
			intVal = Integer.parseInt(topComment.id);
		} catch (NumberFormatException nfe) {

		}
		rowView.setId(intVal);
		return rowView;
	}

	/**
	 * Sends an upvote (state 1) for a post through sendVote.
	 */
	protected final void likePost(String uniqueKey) {
		int upVoteState = 1;
		sendVote(upVoteState, uniqueKey, "post");

	}
	
	/**
	 * Sends state 2 for a post through sendVote.
	 */
	protected final void dislikePost(String uniqueKey) {
		int downVoteState = 2;
		sendVote(downVoteState, uniqueKey, "post");
	}
	
	
	/**
	 * Opens a profile popup only when the comment has a non-empty authorId; an empty one makes the
	 * call do nothing.
	 */
	protected final void showCommentProfile(Comment comment, LayoutInflater layoutInflater, ViewGroup parentView) {
		if(!"".equals(comment.authorId)){
			
			View popupView = layoutInflater.inflate(R.layout.profile_description, null);
			ImageView profilePic = (ImageView) popupView.findViewById(R.id.profile_pic);
			TextView name = (TextView) popupView.findViewById(R.id.profile_name);
			TextView beens = (TextView) popupView.findViewById(R.id.beens);
			TextView beens_text = (TextView) popupView.findViewById(R.id.beens_text);
			TextView views = (TextView) popupView.findViewById(R.id.views);
			TextView views_text = (TextView) popupView.findViewById(R.id.views_text);
			TextView follows = (TextView) popupView.findViewById(R.id.follows);
			TextView follows_text = (TextView) popupView.findViewById(R.id.follows_text);
			View root = popupView.findViewById(R.id.background);
			TextView followButton  = (TextView) popupView.findViewById(R.id.follow_button);
		
			// The follow button reads "Follow" only when followState is empty. Otherwise it keeps
			// the text from the layout.
			if(comment.followState.equals("")){
				followButton.setText("Follow");
			}
			
			followButton.setOnClickListener(new FollowCountToggleClickListener(this, followButton,comment));
			TypefaceHelper.applySansLight(activity, beens,beens_text,views,views_text,follows,follows_text);
			TypefaceHelper.applySansSerif(activity, name,followButton);
			if(!"".equals(comment.authorName)){
				name.setText(comment.authorName);
			}else{
				name.setText(comment.username);
			}
			// The three counters come straight from the comment's beens, views and follows
			// strings, with no formatting.
			beens_text.setText(comment.beensCount);
			views_text.setText(comment.viewsCount);
			follows_text.setText(comment.followsCount);
			
			Activity act = activity;
			String avatarUrl = comment.avatarUrl;
			int screenWidth = DeviceUtils.getScreenWidth(activity);
			int screenHeight = DeviceUtils.getScreenHeight(activity);
			// The avatar loads with the 200-pixel cap (setTag false) and is tagged with the
			// comment id on a cache hit.
			StoryViewBuilder.loadImage(act, profilePic, avatarUrl ,screenWidth, comment.id, false, null);
			
			// A touch on the popup's background view is routed to a listener that holds the window
			// returned by PopupHelper.
			PopupWindow window = PopupHelper.showPopup(popupView, parentView);
			
			root.setOnTouchListener(new PopupDismissOnTouchListener(this, window));
		}
	}

	/**
	 * This is the same popup as for comments, but the follow label depends on sourceUrl. The
	 * counters show thumbnailUrl, creatorId and layoutType.
	 */
	protected final void showPostProfile(Post feedItem, LayoutInflater layoutInflater, ViewGroup parentView) {
		if(!"".equals(feedItem.authorId)){
			View popupView = layoutInflater.inflate(R.layout.profile_description, null);
			ImageView profilePic = (ImageView) popupView.findViewById(R.id.profile_pic);
			TextView name = (TextView) popupView.findViewById(R.id.profile_name);
			TextView beens = (TextView) popupView.findViewById(R.id.beens);
			TextView beens_text = (TextView) popupView.findViewById(R.id.beens_text);
			TextView views = (TextView) popupView.findViewById(R.id.views);
			TextView views_text = (TextView) popupView.findViewById(R.id.views_text);
			TextView follows = (TextView) popupView.findViewById(R.id.follows);
			TextView follows_text = (TextView) popupView.findViewById(R.id.follows_text);
			TextView followButton  = (TextView) popupView.findViewById(R.id.follow_button);
			View root = popupView.findViewById(R.id.background);
			// An empty sourceUrl sets the label to "Follow"; otherwise the layout's own text
			// stays.
			if(feedItem.sourceUrl.equals("")){
				followButton.setText("Follow");
			}
			
			followButton.setOnClickListener(new FollowToggleClickListener(this, followButton,feedItem));
			TypefaceHelper.applySansLight(activity, beens,beens_text,views,views_text,follows,follows_text);
			TypefaceHelper.applySansSerif(activity, name,followButton);
			if(!"".equals(feedItem.messageText)){
				name.setText(feedItem.messageText);
			}else{
				name.setText(feedItem.authorName);
			}
			beens_text.setText(feedItem.thumbnailUrl);
			views_text.setText(feedItem.creatorId);
			follows_text.setText(feedItem.layoutType);
			
			Activity act = activity;
			// sharerName serves as the avatar URL, as on the story row, and the post's uniqueKey
			// is the tag key.
			String avatarUrl = feedItem.sharerName;
			int screenWidth = DeviceUtils.getScreenWidth(activity);
			int screenHeight = DeviceUtils.getScreenHeight(activity);
			StoryViewBuilder.loadImage(act, profilePic, avatarUrl ,screenWidth, feedItem.uniqueKey, false , null);
			
			PopupWindow window = PopupHelper.showPopup(popupView, parentView);
			
			root.setOnTouchListener(new PopupDismissTouchListener(this, window));
		}
	}

	/**
	 * Binds a post inside an expanded thread with the child layout. Field use matches
	 * getStoryView, but the subtitle prefix comes from sharerLabel and the upvote button stays
	 * visible.
	 */
	public final View getChildStoryView(LayoutInflater vi, ViewGroup parent) {
		String key = feedItem.uniqueKey;
		String uniqueKey = feedItem.sharerId;
		
		feedItem.formatText();
		int circleColor = DeviceUtils.circleColorForName(key);
		int colorForString = DeviceUtils.colorForString(key);
		View rowView = null;
		
		if (presetView != null) {
			rowView = presetView;
		}else if (feedItem.locationName.equals("51")) {
			rowView = vi.inflate(R.layout.layout_bencho_text_white_child,
					parent, false);

		} else if (feedItem.locationName.equals("52")) {
			rowView = vi.inflate(R.layout.layout_bencho_text_white_child,
					parent, false);
		} 
		
		
		final ViewHolder holder;
		Object tag = rowView.getTag();

		if (tag == null) {
			holder = createHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) tag;
		}

		resetAvatar(holder, key);

		final FrameLayout parentLayout = (FrameLayout) rowView
				.findViewById(R.id.flayout);
		
		
		if (holder.title != null) {
			holder.title.setVisibility(View.GONE);
		}

		final ImageView playButton = holder.playButton;
		
		// Video type "52" wires the play button to YouTubePlayClick with sharerId; other types
		// hide it.
		if (feedItem.locationName.equals("52")
				&& playButton != null) {
			playButton.setOnClickListener(new YouTubePlayClick(this,
					uniqueKey));
			playButton.setVisibility(View.VISIBLE);

		} else {
			if (playButton != null) {
				playButton.setVisibility(View.GONE);
			}
		}

		final ImageView upButton = holder.photo;
		final ProgressBar progress = holder.progress;

		ImageView profilePic = holder.profilePic;

		if (profilePic != null) {
			if (!"".equals(feedItem.sharerName)) {
				String url = feedItem.sharerName;
				int screenWidth = DeviceUtils.getScreenWidth(activity);
				int screenHeight = DeviceUtils.getScreenHeight(activity);
				StoryViewBuilder.loadImage(activity, profilePic, url,
						screenWidth, feedItem.uniqueKey, false, null);

			} else {
				profilePic.setImageResource(circleColor);
				profilePic.setBackgroundResource(colorForString);
			}
			
			// An authorId of "" or "0" makes the avatar unclickable; otherwise InflateClick
			// handles taps.
			if ("".equals(feedItem.authorId)  || "0".equals(feedItem.authorId)) {
				profilePic.setClickable(false);
			} else {
				profilePic
						.setOnClickListener(new InflateClick(this, vi, parent));
				profilePic.setClickable(true);
			}
		}
		
		if (upButton != null) {
			upButton.setImageBitmap(null);
		}
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}

		double aspectRatio = -1;
		double height = -1;
		if (rowView.getLayoutParams() != null) {
			rowView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			rowView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		int screenWidth = DeviceUtils.getScreenWidth(activity);
		int screenHeight = DeviceUtils.getScreenHeight(activity);

		if (!"".equals(feedItem.profileImage)) {

			try {
				aspectRatio = Double.parseDouble(feedItem.profileImage);
			} catch (NumberFormatException e) {
			}

			if (aspectRatio > 0) {
				height = (double) screenWidth / aspectRatio;
				if (!(height > 0)) {
					height = 0;
				}

				if (presetView != null) {
					ImageView photo = holder.photo;
					TextView description = holder.description;
					if (photo != null && height > 0) {
						photo.getLayoutParams().height = (int) height;
						photo.getLayoutParams().width = screenWidth;
					}

				}
			}
		}

		

		try {
			ImageView photo = null;
			final ProgressBar mProgress = (ProgressBar) rowView
					.findViewById(R.id.progress);
			if (rowView != null) {
				photo = holder.photo;
				if (photo == null) {
					photo = (ImageView) rowView.findViewById(R.id.photo);
					holder.photo = photo;
				}
				if (photo != null) {
					photo.setImageBitmap(null);
					photo.getLayoutParams().height = (int) height;
					photo.getLayoutParams().width = screenWidth;

				}
			}

			if (photo != null && !"".equals(feedItem.timestamp)
					&& !"0".equals(feedItem.timestamp)) {
				photo.setVisibility(View.VISIBLE);
				StoryViewBuilder.loadImage(activity, photo,
						feedItem.timestamp, screenWidth, feedItem.uniqueKey,
						true, mProgress);
			} else {
				if (photo != null) {
					photo.setVisibility(View.GONE);
				}
			}

			TextView description = holder.description;
			if (description == null) {
				description = (TextView) rowView.findViewById(R.id.description);
				holder.description = description;
			}

			if (description != null) {
				setTextOrFallback(description, feedItem.htmlBody,
						feedItem.formatted, feedItem.htmlText);
				description.setClickable(true);
			}

			TextView name = holder.name;
			if (name == null) {
				name = (TextView) rowView.findViewById(R.id.name);
			}

			if (name != null) {
				if (!"".equals(feedItem.messageText)) {
					setTextOrFallback(name, feedItem.messageText,
							false, null);

				} else {
					setTextOrFallback(name, feedItem.authorName,
							false, null);

				}
				if ("".equals(feedItem.authorId) || "0".equals(feedItem.authorId)) {
					name.setClickable(false);
				} else {
					name.setOnClickListener(new OpenListClickListener(this,
							vi, parent));
					name.setClickable(true);
				}
			}

			final ImageView sharePlatfomThumbnail = holder.facebookButton;
			final ImageView whatsappButton = holder.whatsappButton;
			final TextView upVotes = holder.upvoteCount;
			final ImageView fav = holder.upvoteButton;
			final ImageView reportButton = holder.reportButton;
			final ImageView commentButton = holder.commentButton;

			// Net effect: a comment button that is present always ends up INVISIBLE on child story
			// rows, though it still gets a listener below.
			if (commentButton == null) {

				if (commentButton != null) {
					commentButton.setVisibility(View.VISIBLE);
				}
			} else {
				if (commentButton != null) {
					commentButton.setVisibility(View.INVISIBLE);
				}
			}

			TextView score = holder.commentCount;
			if (score != null) {
				score.setText(commentCount+"");
			}
			if (commentButton != null) {
				commentButton.setOnClickListener(new SubmitClickListener(this));
			}

			
			if(reportButton!=null && !DeviceUtils.checkDeviceAllowed(activity)){
				reportButton.setOnClickListener(new NoOpClickListener(this));
			}
			
			if (sharePlatfomThumbnail != null) {
				sharePlatfomThumbnail
				.setOnClickListener(new FacebookShareClickListener(this,parentLayout));
			}
			if(whatsappButton!=null){
				whatsappButton.setOnClickListener(new WhatsAppShareClickListener(this,parentLayout));
			}
			 

			final TextView subTitleView = holder.suggestiveText;
			if (subTitleView != null) {
				String authorName = "";
				// Here sharerLabel plus three spaces prefixes the subtitle, followed by the beepId
				// time. An empty label leaves only the time.
				if(!feedItem.sharerLabel.equals("")){
					authorName = feedItem.sharerLabel+ "   ";
				}
				
				if (feedItem.beepId != null && !feedItem.beepId.equals("")) {
					String timeAgo = "";
					timeAgo = StoryViewBuilder.timeAgo(feedItem.beepId);
					authorName = authorName + timeAgo;
				}
				subTitleView.setText(authorName);
			}

			try {
				Integer.parseInt(feedItem.flag);
			} catch (Exception ee) {

			}

			if (upVotes != null) {
				upVotes.setText("0");
				if (!"".equals(feedItem.videoUrl)
						&& !"0".equals(feedItem.videoUrl)) {

					if (!"".equals(feedItem.imageUrl)
							&& !"0".equals(feedItem.videoUrl)) {
						int prevCount = StoryViewBuilder.parseIntSafe(feedItem.videoUrl);

						upVotes.setText("" + (prevCount));
					} else {

						upVotes.setText(feedItem.videoUrl);
					}

					setActionVisibility(holder, View.VISIBLE);
				} else {
					setActionVisibility(holder, View.INVISIBLE);
				}

				// Unlike getStoryView, the child row shows the upvote button; it uses the same
				// FollowCountClickListener.
				if (fav != null) {
					fav.setVisibility(View.VISIBLE);
				
					fav.setOnClickListener(new FollowCountClickListener(this,fav,upVotes,holder, key));
				}

			}

		} catch (Exception ee) {
			try {
				MessageDialogs.showDialog(ee.getMessage() + "Exception in adapter1 " + ee, activity);
				Log.e("Check", ee.toString());
				ee.printStackTrace();
			} catch (Exception e) {
			}
		}

		int intVal = 1;
		try {
			intVal = Integer.parseInt(feedItem.uniqueKey);
		} catch (NumberFormatException nfe) {

		}
		rowView.setId(intVal);
		return rowView;
	}

	/**
	 * Sends state 2 for a comment through sendVote.
	 */
	protected final void dislikeComment(String uniqueKey) {
		int downVoteState = 2;
		sendVote(downVoteState, uniqueKey, "comment");
	}

	/**
	 * Sends an upvote (state 1) for a comment through sendVote.
	 */
	protected final void likeComment(String uniqueKey) {
		int upVoteState = 1;
		sendVote(upVoteState, uniqueKey, "comment");
	}
}
