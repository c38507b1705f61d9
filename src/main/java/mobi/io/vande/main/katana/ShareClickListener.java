package mobi.io.vande.main.katana;

import android.view.View;

import mobi.io.vande.data.feed.StoryAdapter;
import mobi.io.vande.utils.ImageShareHelper;

/**
 * Shares the story as one rendered image, to the given package or, when it is null, through the
 * chooser.
 */
final class ShareClickListener implements View.OnClickListener {
    final DummyActivity6 activity;
    private final StoryAdapter adapter;
    private final String postId;
    private final String sharePackage;

    ShareClickListener(DummyActivity6 activity, StoryAdapter adapter, String postId, String sharePackage) {
        this.activity = activity;
        this.adapter = adapter;
        this.postId = postId;
        this.sharePackage = sharePackage;
    }

    @Override
    public void onClick(View v) {
        ImageShareHelper.shareViewsAsImage(activity, sharePackage, adapter, postId, "");
    }
}
