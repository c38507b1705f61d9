package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds one row's child views. Every field starts null until the binder assigns it.
 */
final class ViewHolder {
    ImageView avatar;
    TextView title;
    TextView score;
    TextView subtitle;
    ImageView upCount;
    TextView voteState;
    ImageView upButton;
    ImageView downVotes;
    ImageView upVotes;
    TextView downCount;
    TextView label;
    ProgressBar progress;
    ImageView thumbnail;
    ImageView facebookButton;
    TextView date;
    ImageView touchTarget;
    ImageView commentButton;
    ImageView shareButton;
    ImageView twitterButton;
    TextView commentCount;
    ImageView whatsappButton;
    View container;
}
