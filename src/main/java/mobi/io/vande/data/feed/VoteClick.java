/*
 * Handles a tap on the upvote icon of the builder's top comment, which is read from
 * owner.topComment at tap time. It plays the grow animation, reads that comment's voteState and
 * moves it into or out of an upvote. Each branch updates the count view, upCount or downCount and
 * LocalStore together, then reports for commentId with likeComment or dislikeComment.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.R;

final class VoteClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final ImageView imageView;
    private final TextView countView;
    private final String commentId;
    private final ViewHolder holder;
    
    VoteClick(StoryViewBuilder storyViewBuilder, ImageView imageView, TextView textView, String string, ViewHolder holder) {
        super();
        this.owner = storyViewBuilder;
        this.imageView = imageView;
        this.countView = textView;
        this.commentId = string;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        Animation growAnimation = AnimationUtils.loadAnimation(owner.activity,R.anim.grow);
        imageView.setAnimation(growAnimation);
        growAnimation.start();
        LocalStore localStore = LocalStore.getInstance(owner.activity.getApplicationContext());
        
        int voteState = 0;
        try {
            // A null or non-numeric voteState falls back to 0 and is handled as a fresh upvote.
            voteState = Integer.parseInt(owner.topComment.voteState);
        } catch(Exception e) {
        }

        // State 0: a view showing 7 and an upCount of "7" become 8, and voteState becomes "1" so
        // the next tap takes the undo branch.
        if(voteState == 0) {
            int currentVoteCount = StoryViewBuilder.parseIntSafe((countView.getText()) + "") + 1;
            int topCommentUpvoteCount = StoryViewBuilder.parseIntSafe(owner.topComment.upCount) + 1;
            owner.topComment.upCount = (topCommentUpvoteCount + "");
            owner.topComment.voteState = "1";
            localStore.setCommentUpvote(owner.topComment, topCommentUpvoteCount + "");
            // Only this branch marks the comment as upvoted by the user in LocalStore.
            localStore.setCommentUpvoteMe(owner.topComment);
            countView.setText(currentVoteCount + "");
            owner.likeComment(commentId);
            StoryViewBuilder.showActions(holder);
        } else {
            // State 1 undoes the upvote and reports dislikeComment; when the view reaches 0, it
            // shows "0" and the row's actions are hidden.
            if(voteState == 1) {
                int currentVoteCount = StoryViewBuilder.parseIntSafe((countView.getText()) + "") - 1;
                int topCommentUpvoteCount = StoryViewBuilder.parseIntSafe(owner.topComment.upCount) - 1;
                owner.topComment.upCount= (topCommentUpvoteCount + "");
                owner.topComment.voteState = "0";
                localStore.setCommentUpvote(owner.topComment, topCommentUpvoteCount + "");
                if(currentVoteCount == 0) {
                    countView.setText("0");
                    StoryViewBuilder.hideActions(holder);
                } else {
                    countView.setText(currentVoteCount + "");
                    StoryViewBuilder.showActions(holder);
                }
                owner.dislikeComment(commentId);
            } else {
                // Any other state turns a downvote into an upvote: downCount falls by one, upCount
                // rises by one, and the view rises by one. For example, -1 becomes 0, which hides
                // the actions.
                int currentVoteCount = StoryViewBuilder.parseIntSafe((countView.getText()) + "") + 1;
                int topCommentDownvoteCount = StoryViewBuilder.parseIntSafe(owner.topComment.downCount) - 1;
                int topCommentUpvoteCount = StoryViewBuilder.parseIntSafe(owner.topComment.upCount) + 1;
                owner.topComment.downCount = (topCommentDownvoteCount + "");
                owner.topComment.upCount= (topCommentUpvoteCount + "");
                owner.topComment.voteState = "1";
                localStore.setCommentDownvote(owner.topComment, topCommentDownvoteCount + "");
                localStore.setCommentUpvote(owner.topComment, topCommentUpvoteCount + "");
                if(currentVoteCount == 0) {
                    countView.setText("0");
                    StoryViewBuilder.hideActions(holder);
                } else {
                    countView.setText(currentVoteCount + "");
                    StoryViewBuilder.showActions(holder);
                }
                // Both upvote-adding branches call likeComment inside the branch, so no early
                // return is needed here.
                owner.likeComment(commentId);
            }
        }
    }
}
