package mobi.io.vande.main.katana;

import android.content.Intent;
import android.view.View;

/**
 * The comment field: opens the compose screen for a comment on the post.
 */
final class CommentClickListener implements View.OnClickListener {
    final DummyActivity6 activity;
    private final String postId;

    CommentClickListener(DummyActivity6 activity, String postId) {
        this.activity = activity;
        this.postId = postId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, EditCardActivity.class);
        intent.setType("comment");
        intent.putExtra("postId", postId);
        activity.startActivity(intent);
    }
}
