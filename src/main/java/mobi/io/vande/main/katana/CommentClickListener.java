package mobi.io.vande.main.katana;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * The comment field and the add-comment row: open the compose screen for a comment on the post.
 */
public final class CommentClickListener implements View.OnClickListener {
    final Context activity;
    private final String postId;

    public CommentClickListener(Context activity, String postId) {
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
