package mobi.io.vande.main.katana;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import mobi.io.vande.data.ParcelData;
import mobi.io.vande.data.feed.ListicleFragment;

/**
 * The four feed pages, one per tab title: page i shows ListicleFragment with value i (0 All,
 * 1 Trending, 2 Local, 3 Circle).
 */
class DummyPagerAdapter extends FragmentStatePagerAdapter {
    final DummyActivity activity;

    DummyPagerAdapter(DummyActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        return ListicleFragment.newInstance(new ParcelData(position));
    }

    @Override
    public int getCount() {
        return DummyActivity.tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return DummyActivity.tabTitles[position];
    }
}
