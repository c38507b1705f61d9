/*
 * Builds one feed page. The "position" argument picks a SearchScope, or a value above 3 names a
 * single post to scroll to. The FeedAdapter from FeedAdapter.getInstance becomes the list's
 * adapter and refresh listener, and the click and scroll listeners get it too.
 */
package mobi.io.vande.data.feed;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mobi.io.vande.data.ParcelData;
import mobi.io.vande.main.katana.R;
import mobi.io.vande.ui.AnimatedExpandableListView;
import mobi.io.vande.ui.FeedAdapter;
import mobi.io.vande.ui.SearchScope;

public final class ListicleFragment extends Fragment {

  /**
   * The fragment must be created here, because onCreateView reads the "position" argument and
   * casts it to ParcelData.
   */
  public static ListicleFragment newInstance(Parcelable position) {
    ListicleFragment f = new ListicleFragment();
    Bundle args = new Bundle();
    args.putParcelable("position", position);
    f.setArguments(args);
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Parcelable pos = getArguments().getParcelable("position");
    int p = ((ParcelData) pos).getValue();
    String tag = "";
    int type = 0;
    // Example: 7 gives tag "7" with scope ALL; 2 gives LOCAL; 0 or below gives ALL with no tag.
    if (p > 3) {
      // A specific story
      tag = "" + p;
      type = 0;
    } else {
      type = p;
    }
    FragmentActivity activity = getActivity();
    // Inflated with no parent, so the root's XML layout params are not resolved against the
    // container.
    View view = inflater.inflate(R.layout.listicle, null);

    AnimatedExpandableListView listView = (AnimatedExpandableListView)
      view.findViewById(R.id.pager);
    SearchScope scope;
    switch(type) {
      case 1:
        scope = SearchScope.TRENDING;
        break;
      case 2:
        scope = SearchScope.LOCAL;
        break;
      case 3:
        scope = SearchScope.SOCIAL;
        break;
      default:
       scope = SearchScope.ALL;
    }
    final FeedAdapter adapter = FeedAdapter.getInstance(activity, scope, listView);
    listView.setAdapter(adapter);
    listView.setRefreshListener(adapter);
    listView.setOnChildClickListener(new ChildClickListener(this, adapter));
    listView.setOnGroupClickListener(new GroupClickListener(this, adapter));
    listView.setOnScrollListener(new ListScrollListener(this, activity, listView, adapter));
    if (!tag.isEmpty()) {
      int selection = adapter.indexOfPost(tag);
      // An index of 0 leaves the initial selection unset.
      if (selection != 0) {
        listView.setInitialSelection(selection);
      }
    }
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
}
