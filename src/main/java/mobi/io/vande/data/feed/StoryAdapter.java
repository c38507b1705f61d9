/*
 * Shows one post as a list. An intro row holds the title and a credit line, then come the post
 * itself, its comments, and a last row of share buttons. Post and comments come from the
 * FeedAdapter by storyId. The adapter registers under the post's uniqueKey, so onDataChanged can
 * pick up a new comment list, and markSeen removes that registration. Binding the post row or a
 * comment row marks it read in LocalStore. createRow builds the same kinds of rows outside
 * getView, with a capitalised title and a short address in place of the share buttons.
 */
package mobi.io.vande.data.feed;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import mobi.io.vande.data.Comment;
import mobi.io.vande.data.Post;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.ui.DataChangeListener;
import mobi.io.vande.ui.FeedAdapter;
import mobi.io.vande.utils.TouchAreaHelper;
import mobi.io.vande.utils.TypefaceHelper;

public final class StoryAdapter extends BaseAdapter implements DataChangeListener {
  /**
   * Read directly by the share listeners, together with story.
   */
  Activity activity;
  Post story;
  /**
   * Holds the post's comments despite the name, and is never null after construction.
   */
  private List<Comment> stories;
  private String storyId;
  private FeedAdapter feed;
  private String label;

  public StoryAdapter(Activity activity, String storyId, FeedAdapter feed) {
    label = "";
    this.storyId = storyId;
    this.activity = activity;
    story = feed.getPostById(storyId);
    this.feed = feed;
    stories = feed.getCommentsFor(storyId);
    if (stories == null) {
      stories = new ArrayList<>();
    }
    // getPostById must return a post here, since its uniqueKey is read without a check.
    feed.registerListener(story.uniqueKey, this);
  }

  /**
   * Names at most three contributors, deduplicated by id. First the device user, if they wrote the
   * post or a comment. Then the post's author, keyed by story.category. Then comment authors from
   * newest back.
   */
  private String buildCreditLine() {
    String contributors = "";
    String user = LocalStore.getInstance(activity).getUserId();
    String owner = "";
    HashMap<String, String> people = new HashMap<>();
    String me = DeviceUtils.getProfileName(activity);
    // The user counts as a contributor when the post's tag or any comment author equals the
    // profile name.
    boolean ownMsg = story.tag.equals(me);
    for (int i = 0; i < stories.size(); i++) {
      if (stories.get(i).authorName.equals(me)) {
        ownMsg = true;
        break;
      }
    }
    if (user != null && ownMsg) {
      String name = DeviceUtils.getProfileName(activity);
      if (name != null && !"".equals(name)) {
        people.put(user, name.toUpperCase());
        owner = name;
      }

    }

    if (!story.tag.equals(owner) && !"".equals(story.tag)) {
      people.put(story.category, story.tag.toUpperCase());
    }
    // Authors are added only while fewer than three entries are held, so later authors are not
    // taken once the map is full.
    for (int i = stories.size() - 1; i >= 0; i--) {
      Comment comment = stories.get(i);
      if (people.size() < 3) {
        if (!comment.authorName.equals(owner) && !"".equals(comment.authorName)) {
          people.put(comment.authorId, comment.authorName.toUpperCase());
        }
      }
      if (people.size() > 3) {
        break;
      }
    }
    if (people.size() == 0) {
      contributors = "Story created on Tales - No hard feelings";
    } else {
      // The user's name leads when present, and the connector depends on how many names follow:
      // "ME" alone, "ME and " with one more, "ME, " with two.
      if (people.containsKey(user)) {
        String txt = people.get(user);
        if (txt != null) {
          if (people.size() == 1) {
            contributors += "Story created by " + txt;
          } else if (people.size() == 2) {
            contributors += "Story created by " + txt + " and ";
          } else {
            contributors += "Story created by " + txt + ", ";
          }
        } else {
          contributors += "Story created by ";
        }
        people.remove(user);
      } else {
        contributors += "Story created by ";
      }

      // The other names follow HashMap order, not comment order. Example with A, B, C and no user:
      // "A, ", then "B", then " and C", giving "Story created by A, B and C". With the user plus A
      // and B: "Story created by ME, A and B".
      Set<String> names = people.keySet();
      Iterator<String> iterator = names.iterator();

      for (int i = 0; i < names.size(); i++) {
        String key = iterator.next();
        if (i == names.size() - 1) {
          if (names.size() > 3) {
            contributors += people.get(key) + " and others";
          } else {
            if (i == 0) {
              contributors += people.get(key);
            } else {
              contributors += " and " + people.get(key);
            }
          }
        } else {
          if (names.size() > 3) {
            contributors += people.get(key) + ", ";
          } else {
            if (i == names.size() - 2) {
              contributors += people.get(key);
            } else {
              contributors += people.get(key) + ", ";
            }
          }
        }

      }

    }
    return contributors;
  }

  /**
   * Uses the same row numbering as getView, and each call inflates a new view.
   */
  public View createRow(int i) {
    View view = null;
    if (i == 0) {
      LayoutInflater inflater = LayoutInflater.from(activity);
      view = inflater.inflate(R.layout.story_intro, null);
      TextView contributors = (TextView) view.findViewById(R.id.description);
      TextView tutorial = (TextView) view.findViewById(R.id.tagline);
      TextView title = (TextView) view.findViewById(R.id.title);
      // htmlBody needs at least one character for substring(0, 1).
      String head = story.htmlBody.substring(0, 1).toUpperCase();
      head += story.htmlBody.substring(1);
      title.setText(head);
      contributors.setText(this.buildCreditLine());
      TypefaceHelper.applySansLight(activity, contributors, tutorial);
      TypefaceHelper.applySansSerif(activity, title);

      contributors.setText(buildCreditLine());
    } else if (i == 1) {
      view = StoryViewBuilder.inflateStoryView(activity, story.sharerName, story.timestamp, story.htmlText);
    } else if (i == this.getCount() - 1) {
      LayoutInflater inflater = LayoutInflater.from(activity);
      view = inflater.inflate(R.layout.last_story, null);
      TextView share = (TextView) view.findViewById(R.id.description);
      TextView url = (TextView) view.findViewById(R.id.url);
      TypefaceHelper.applySansLight(activity, share, url);
      String txt = "www.tales.example/" + Integer.toString(StoryUtils.parseIntOrZero(story.uniqueKey), Math.min(
        36, 36));
      Spannable span = new SpannableString(txt);
      // Colors characters 4 to 9 of the address, the "tales." part.
      span.setSpan(new ForegroundColorSpan(Post.ACCENT_COLOR), 4, 10,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      url.setText(span);
    } else {
      // Row i shows comment i - 2: with three comments, rows 2, 3 and 4 show comments 0, 1 and 2,
      // and row 5 is the last row.
      Comment comment = stories.get(i-3+1);
      view = StoryViewBuilder.inflateStoryView(activity, comment.avatarUrl, comment.imageUrl, comment.altText);
    }
    return view;
  }

  @Override
  public void onDataChanged() {
    // A post that had no comments gets its first list from the feed only now.
    List<Comment> held = feed.getCommentsFor(storyId);
    if (held != null) {
      stories = held;
    }
    notifyDataSetChanged();
  }

  /**
   * Ends onDataChanged callbacks for this post by removing the listener registered in the
   * constructor.
   */
  public void markSeen() {
    if (feed != null && story != null) {
      feed.removeListener(story.uniqueKey);
    }
  }

  @Override
  public int getCount() {
    // intro row, story row and share row around the comments
    return stories.size() + 3;
  }


  @Override
  public Object getItem(int i) {
    return null;
  }


  @Override
  public long getItemId(int i) {
    return 0;
  }

  /**
   * The intro row is type 2, the share row type 1, and post and comment rows type 0, as
   * getItemViewType returns.
   */
  @Override
  public int getViewTypeCount() {
    return 3;
  }

  @Override
  public int getItemViewType(int position) {
    int type = 0;
    if (position == 0) {
      type = 2;
    } else if (position == getCount() - 1) {
      type = 1;
    }
    return type;
  }

  /**
   * The intro and share rows are inflated fresh each time; the post and comment rows pass the
   * recycled view to StoryViewBuilder.
   */
  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    LayoutInflater inflater;
    if (i == 0) {
      inflater = LayoutInflater.from(activity);
      view = inflater.inflate(R.layout.story_intro, null);
      ImageView temp = (ImageView) view.findViewById(R.id.logo);
      temp.setVisibility(View.GONE);
      TextView tutorial = (TextView) view.findViewById(R.id.tagline);
      tutorial.setVisibility(View.GONE);
      TextView contributors = (TextView) view.findViewById(R.id.description);
      TextView title = (TextView) view.findViewById(R.id.title);
      title.setText(story.htmlBody);
      contributors.setText(this.buildCreditLine());
      TypefaceHelper.applySansLight(activity, contributors, tutorial);
      TypefaceHelper.applySansSerif(activity, title);

      contributors.setText(buildCreditLine());
    } else if (i == 1) {
      inflater = LayoutInflater.from(activity);
      StoryViewBuilder builder = new StoryViewBuilder(
        view, activity,  story, stories.size());
      view = builder.getChildStoryView(inflater, viewGroup);
      LocalStore db = LocalStore.getInstance(activity);
      // Each bind of the post row sets its flag and writes the read state again.
      story.flag = "true";
      db.markPostRead(story);
    } else if (i == this.getCount() - 1) {
      inflater = LayoutInflater.from(activity);
      view = inflater.inflate(R.layout.last_comment, null);
      HashMap<String, String> player = new HashMap<>();
      TextView share = (TextView) view.findViewById(R.id.shareText);
      TypefaceHelper.applySansLight(activity, share);
      View fb = view.findViewById(R.id.fbShare);
      View tw = view.findViewById(R.id.twitterShare);
      View wa = view.findViewById(R.id.whatsappShare);
      TouchAreaHelper.expandTouchAreas(activity, fb, tw, wa);
      fb.setOnClickListener(new FacebookShareListener(this));
      tw.setOnClickListener(new TwitterShareListener(this));
      wa.setOnClickListener(new WhatsappShareListener(this));
    } else {
      // Uses the same i - 2 mapping as createRow, and binding the row marks that comment read.
      Comment comment = stories.get(i - 3 + 1);

      comment.extra = "true";
      LocalStore db = LocalStore.getInstance(activity);
      db.markCommentRead(comment);
      inflater = LayoutInflater.from(activity);
      StoryViewBuilder builder = new StoryViewBuilder(view, activity, comment);
      view = builder.getCommentView(inflater, viewGroup, false);
    }
    return view;
  }
}
