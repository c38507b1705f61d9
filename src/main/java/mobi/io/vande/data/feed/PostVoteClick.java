/*
 * Handles a tap on the upvote icon for one comment captured at construction. It plays the grow
 * animation, reads the comment's voteState and moves it into or out of an upvote. Each branch
 * updates the count view, the comment's upCount or downCount and LocalStore together, then reports
 * the change for postId through likePost or dislikePost.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.io.vande.data.Comment;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.R;

final class PostVoteClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final ImageView imageView;
    private final Comment comment;
    private final TextView countView;
    private final ViewHolder holder;
    private final String postId;

    PostVoteClick(StoryViewBuilder storyViewBuilder, ImageView imageView, Comment comment, TextView countView, ViewHolder viewHolder, String string) {
        super();
        this.owner = storyViewBuilder;
        this.imageView = imageView;
        this.comment = comment;
        this.countView = countView;
        this.holder = viewHolder;
        this.postId = string;
    }

    @Override
    public final void onClick(View v) {
        Animation grow = AnimationUtils.loadAnimation(owner.activity,R.anim.grow);
        imageView.setAnimation(grow);
        grow.start();
        LocalStore localStore = LocalStore.getInstance(owner.activity.getApplicationContext());

        int voteState = 0;
        try {
            // A null or non-numeric voteState leaves the state at 0, so the tap counts as a fresh
            // upvote.
            voteState = Integer.parseInt(comment.voteState);
        } catch(Exception e) {}

        int currentVoteCount;
        int topCommentUpvoteCount;
        int topCommentDownvoteCount;

        // State 0: a view showing 2 and an upCount of "2" both become 3, and voteState becomes "1"
        // so the next tap undoes it.
        if(voteState == 0) {
            currentVoteCount = StoryViewBuilder.parseIntSafe("" + countView.getText()) + 1;
            topCommentUpvoteCount = StoryViewBuilder.parseIntSafe(comment.upCount) + 1;
            comment.upCount = (topCommentUpvoteCount + "");
            comment.voteState = "1";
            localStore.setCommentUpvote(comment, "" + topCommentUpvoteCount);
            // Only the fresh upvote marks the comment as upvoted by the user in LocalStore.
            localStore.setCommentUpvoteMe(comment);
            countView.setText("" + currentVoteCount);
            StoryViewBuilder.showActions(holder);
        } else {
            // State 1 undoes the upvote; when the view's number reaches 0, the text is set to "0"
            // and the row's actions are hidden.
            if(voteState == 1) {
                currentVoteCount = StoryViewBuilder.parseIntSafe("" + countView.getText()) - 1;
                topCommentUpvoteCount = StoryViewBuilder.parseIntSafe(comment.upCount) - 1;
                comment.upCount = (topCommentUpvoteCount + "");
                comment.voteState = "0";
                localStore.setCommentUpvote(comment, "" + topCommentUpvoteCount);
                if(currentVoteCount == 0) {
                    countView.setText("0");
                    StoryViewBuilder.hideActions(holder);
                } else {
                    countView.setText("" + currentVoteCount);
                    StoryViewBuilder.showActions(holder);
                }
                // The early return keeps the final likePost call for the branches that add an
                // upvote.
                owner.dislikePost(postId);
                return;
            }

            // Any other state switches a downvote to an upvote: downCount drops by one, upCount
            // rises by one, and the view's number rises by one. For example, -1 becomes 0, which
            // hides the actions.
            currentVoteCount = StoryViewBuilder.parseIntSafe("" + countView.getText()) + 1;
            topCommentDownvoteCount = StoryViewBuilder.parseIntSafe(comment.downCount) - 1;
            topCommentUpvoteCount = StoryViewBuilder.parseIntSafe(comment.upCount) + 1;
            comment.downCount = (topCommentDownvoteCount + "");
            comment.upCount = (topCommentUpvoteCount + "");
            comment.voteState = "1";
            localStore.setCommentDownvote(comment, "" + topCommentDownvoteCount);
            localStore.setCommentUpvote(comment, "" + topCommentUpvoteCount);

            if(currentVoteCount == 0) {
                countView.setText("0");
                StoryViewBuilder.hideActions(holder);
            } else {
                countView.setText("" + currentVoteCount);
                StoryViewBuilder.showActions(holder);
            }
        }

        owner.likePost(postId);
    }
}
