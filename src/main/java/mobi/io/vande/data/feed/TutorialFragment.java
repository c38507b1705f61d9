/*
 * Tutorial page that shows one title from StoryPagerAdapter.PAGE_TITLES and keeps the text across
 * recreation through the saved-state bundle.
 */
package mobi.io.vande.data.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.io.vande.main.katana.R;
import mobi.io.vande.utils.TypefaceHelper;

public final class TutorialFragment extends Fragment {
  /**
   * Shown when neither newInstance nor a saved state has set the text.
   */
  private String text = "???";
  int index = 0;

  public static TutorialFragment newInstance(int position) {

    TutorialFragment f = new TutorialFragment();
    // position must be a valid index into PAGE_TITLES, or this throws.
    f.text = StoryPagerAdapter.PAGE_TITLES[position];
    f.index = position;
    return f;

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View tutView = inflater.inflate(R.layout.layout_tut, null);
    TextView tv = (TextView) tutView.findViewById(R.id.description);
    TypefaceHelper.applySansLight(getActivity(), tv);
    tv.setText(text);
    return tutView;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Restores text after recreation, because fields set in newInstance are not kept. The key must
    // match the one written in onSaveInstanceState.
    if (savedInstanceState != null && savedInstanceState.containsKey("TestFragment:Content")) {
      text = savedInstanceState.getString("TestFragment:Content");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("TestFragment:Content", text);
  }
}
