/*
 * Share button handler that passes the adapter's activity, the adapter, the story's uniqueKey and
 * a caption to ImageShareHelper.shareViewsAsImage, with the Facebook app package as target.
 */
package mobi.io.vande.data.feed;

import android.view.View;

import mobi.io.vande.main.katana.R;
import mobi.io.vande.utils.ImageShareHelper;

final class FacebookShareListener implements View.OnClickListener {
  final StoryAdapter adapter;

  FacebookShareListener(StoryAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View v) {
    int[] removableViewIds = new int[] { R.id.share, R.id.back, R.id.comment };
    ImageShareHelper.shareViewsAsImage(
      adapter.activity, "com.facebook.katana", adapter, adapter.story.uniqueKey,
      " - share from Tales http://tales.example");

  }
}
