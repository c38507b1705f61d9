package mobi.io.vande.main.katana;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import mobi.io.vande.data.ParcelData;
import mobi.io.vande.data.feed.ListicleFragment;

/**
 * As DummyPagerAdapter, but a selected post (a postId above 3, the values ListicleFragment takes
 * as a story key) is given to the first page, which opens the All feed at that post.
 */
final class OffsetPagerAdapter extends DummyPagerAdapter {

    OffsetPagerAdapter(DummyActivity activity, FragmentManager fm) {
        super(activity, fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0 && activity.selectedPostId > 3) {
            return ListicleFragment.newInstance(new ParcelData(activity.selectedPostId));
        }
        return super.getItem(position);
    }
}
