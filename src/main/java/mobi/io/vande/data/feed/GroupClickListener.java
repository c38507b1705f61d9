/*
 * Group-row tap handler for the feed's expandable list that passes every tap to the static
 * FeedAdapter.onItemClick().
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.ExpandableListView;

import mobi.io.vande.ui.FeedAdapter;

final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
  final ListicleFragment fragment;
  private final FeedAdapter adapter;

  GroupClickListener(ListicleFragment fragment, FeedAdapter adapter) {
    this.fragment = fragment;
    this.adapter = adapter;
  }

  @Override
  public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
    FeedAdapter.onItemClick();
    // Returning true consumes the click, so the list does not expand or collapse the group itself.
    return true;
  }
}
