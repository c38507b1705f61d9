package mobi.io.vande.data.feed;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import mobi.io.vande.main.katana.DummyActivity;
import mobi.io.vande.ui.AnimatedExpandableListView;
import mobi.io.vande.ui.FeedAdapter;

/**
 * Hides the menu when content scrolls forward and shows it when it scrolls back.
 * It also asks for more items near the end.
 */
final class ListScrollListener implements AbsListView.OnScrollListener {
  private int lastFirstVisible;
  private int lastTop;
  private boolean scrollingUp;
  final ListicleFragment fragment;
  private boolean flag;
  private final Activity activity;
  private final AnimatedExpandableListView listView;
  private final FeedAdapter adapter;

  ListScrollListener(ListicleFragment fragment, Activity a, AnimatedExpandableListView listView, FeedAdapter adapter) {
    this.fragment = fragment;
    this.activity = a;
    this.listView = listView;
    this.adapter = adapter;
    this.flag = false;
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem,
      int visibleItemCount, int totalItemCount) {
    if (!flag) {
      // Only a scroll the user drives moves the menu. The layout passes that follow a menu change
      // (the pages resize) and the other pages' lists leave it as it is.
    } else if (firstVisibleItem < lastFirstVisible) {
      if (activity instanceof DummyActivity) {
        ((DummyActivity) activity).showMenu();
      }
    } else if (firstVisibleItem > lastFirstVisible) {
      if (activity instanceof DummyActivity) {
        ((DummyActivity) activity).hideMenu();
      }
    } else {
      // When the first row is the same, compares its top pixel, and moving up counts as scrolling
      // forward. An unchanged top repeats the last direction.
      if (activity instanceof DummyActivity) {
        View topChild = listView.getChildAt(0);
        if (topChild != null) {
          int top = topChild.getTop();
          if (top < lastTop) {
            ((DummyActivity) activity).hideMenu();
            scrollingUp = true;
          } else {
            if (top > lastTop) {
              ((DummyActivity) activity).showMenu();
              scrollingUp = false;
            } else {
              if (scrollingUp) {
                ((DummyActivity) activity).hideMenu();
              } else {
                ((DummyActivity) activity).showMenu();
              }
            }
          }
        }


      }
    }
    View topChild = listView.getChildAt(0);
    int top;
    // lastTop is updated only when a child exists.
    if (topChild != null) {
      top = topChild.getTop();
      lastTop = top;
    }
    if (Math.abs(firstVisibleItem - lastFirstVisible) > 0) {
      lastFirstVisible = firstVisibleItem;
    }
    int start = listView.getHeaderViewsCount();
    if (totalItemCount > 1) {
      // near the end of the list: load more
      if (firstVisibleItem > totalItemCount - 5) {
        adapter.loadNewer();
      }
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    flag = scrollState != SCROLL_STATE_IDLE;
  }
}
