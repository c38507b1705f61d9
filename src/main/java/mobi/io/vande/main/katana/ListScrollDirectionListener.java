package mobi.io.vande.main.katana;

import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Follows the scroll direction of the story list by its first visible row: forward calls
 * doNothing, back calls markShown.
 */
final class ListScrollDirectionListener implements AbsListView.OnScrollListener {
    final DummyActivity6 activity;
    private final ListView listView;
    private int lastFirstVisible;

    ListScrollDirectionListener(DummyActivity6 activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem > lastFirstVisible) {
            DummyActivity6.doNothing();
        } else if (firstVisibleItem < lastFirstVisible) {
            activity.markShown();
        }
        lastFirstVisible = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
