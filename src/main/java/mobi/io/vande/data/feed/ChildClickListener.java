/*
 * Child-row tap handler for the feed's expandable list that passes every tap to the static
 * FeedAdapter.onItemClick().
 */
package mobi.io.vande.data.feed;

import android.view.View;
import android.widget.ExpandableListView;

import mobi.io.vande.ui.FeedAdapter;

final class ChildClickListener implements ExpandableListView.OnChildClickListener {
  final ListicleFragment fragment;
  private final FeedAdapter adapter;

  ChildClickListener(ListicleFragment fragment, FeedAdapter adapter) {
    this.fragment = fragment;
    this.adapter = adapter;
  }

  @Override
  public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    FeedAdapter.onItemClick();
    // Returning true marks the click as handled, so the list does no default child-click handling
    // of its own.
    return true;
  }
}
