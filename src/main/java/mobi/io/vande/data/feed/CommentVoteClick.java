/*
 * Handles a tap on a post's upvote icon. It plays the grow animation, then reads the user's vote
 * state, which is kept as text in the shared feed item's title, and moves that state into or out
 * of an upvote. Each branch updates the on-screen count, the feed item's counts and LocalStore
 * together, then reports through likePost or dislikePost.
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.io.vande.database.LocalStore;
import mobi.io.vande.main.katana.R;

final class CommentVoteClick implements View.OnClickListener {
    final StoryViewBuilder owner;
    private final ImageView imageView;
    private final TextView countView;
    private final ViewHolder holder;
    private final String postId;
    
    CommentVoteClick(StoryViewBuilder storyViewBuilder, ImageView imageView, TextView textView, ViewHolder holder, String string) {
        super();
        this.owner = storyViewBuilder;
        this.imageView = imageView;
        this.countView = textView;
        this.holder = holder;
        this.postId = string;
    }

    @Override
    public final void onClick(View view) {
        Animation growAnimation = AnimationUtils.loadAnimation(owner.activity,R.anim.grow);
        imageView.setAnimation(growAnimation);
        growAnimation.start();
        LocalStore localStore = LocalStore.getInstance(owner.activity.getApplicationContext());
        
        // A missing or non-numeric title leaves the state at 0, so the tap counts as a fresh
        // upvote.
        int voteState = 0;
        try {
            voteState = Integer.parseInt(owner.feedItem.title);
        } catch(Exception e) {}

        int currentVoteCount;
        int postUpvoteCount;
        int postDownvoteCount;

        // State 0 means no vote: a view showing 4 and a videoUrl of "4" both become 5, and the
        // title becomes "1" so the next tap takes the undo branch.
        if(voteState == 0) {
            currentVoteCount = StoryViewBuilder.parseIntSafe((countView.getText()) + "") + 1;
            postUpvoteCount = StoryViewBuilder.parseIntSafe(owner.feedItem.videoUrl) + 1;
            owner.feedItem.videoUrl = (postUpvoteCount + "");

            owner.feedItem.title = "1";

            localStore.setPostUpvoteFor(owner.feedItem, postUpvoteCount + "");
            // Only this branch records the user's own upvote mark in LocalStore.
            localStore.setPostUpvoteMe(owner.feedItem);
            countView.setText(currentVoteCount + "");
            StoryViewBuilder.showActions(holder);
        } else {
            // State 1 undoes the upvote: a view showing 1 drops to 0, which writes "0" and hides
            // the row's actions.
            if(voteState == 1) {
                currentVoteCount = StoryViewBuilder.parseIntSafe((countView.getText()) + "") - 1;
                postUpvoteCount = StoryViewBuilder.parseIntSafe(owner.feedItem.videoUrl) - 1;
                owner.feedItem.videoUrl= (postUpvoteCount + "");
                owner.feedItem.title = "0";
                localStore.setPostUpvoteFor(owner.feedItem, postUpvoteCount + "");
                if(currentVoteCount == 0) {
                    countView.setText("0");
                    StoryViewBuilder.hideActions(holder);
                } else {
                    countView.setText(currentVoteCount + "");
                    StoryViewBuilder.showActions(holder);
                }
                // Returning early keeps the likePost call at the end for the two branches that add
                // an upvote.
                owner.dislikePost(postId);
                return;
            } else {
                // Any other state, such as -1, switches a downvote to an upvote: imageUrl holds
                // downvotes and drops by one, and videoUrl rises by one. A view showing -1 reaches
                // 0 and hides the actions.
                currentVoteCount = StoryViewBuilder.parseIntSafe((countView.getText()) + "") + 1;
                postDownvoteCount = StoryViewBuilder.parseIntSafe(owner.feedItem.imageUrl) - 1;
                postUpvoteCount = StoryViewBuilder.parseIntSafe(owner.feedItem.videoUrl) + 1;
                owner.feedItem.imageUrl = (postDownvoteCount + "");
                owner.feedItem.videoUrl= (postUpvoteCount + "");
                owner.feedItem.title = "1";
                localStore.setPostDownvoteFor(owner.feedItem, postDownvoteCount + "");
                localStore.setPostUpvoteFor(owner.feedItem, postUpvoteCount + "");
                if(currentVoteCount == 0) {
                    countView.setText("0");
                    StoryViewBuilder.hideActions(holder);
                } else {
                    countView.setText(currentVoteCount + "");
                    StoryViewBuilder.showActions(holder);
                }
            }
        }
        owner.likePost(postId);
    }
}
