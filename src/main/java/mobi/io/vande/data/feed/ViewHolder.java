/*
 * Holds one feed row's widgets so the listeners can reach them without looking them up again. The
 * vote handlers pass it to showActions and hideActions, and TouchAreaExpander reads its
 * upvoteButton.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ViewHolder {
    ImageView twitterButton;
    TextView suggestiveText;
    TextView commentCount;
    TextView subtitle;
    ImageView profilePic;
    TextView name;
    ImageView photo;
    ImageView downVotes;
    ImageView upvoteDummy;
    TextView description;
    TextView headline;
    ProgressBar progress;
    ImageView shareButton;
    ImageView commentButton;
    TextView title;
    ImageView upvoteButton;
    ImageView whatsappButton;
    ImageView facebookButton;
    ImageView playButton;
    TextView upvoteCount;
    ImageView reportButton;
    View container;
}
