/*
 * Pager adapter with one tutorial page, since pageCount is fixed at the length of PAGE_TITLES.
 * getItem builds a new TutorialFragment for the requested position.
 */
package mobi.io.vande.data.feed;

import android.support.v4.app.Fragment;

public final class StoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
	public final static String[] PAGE_TITLES = { "Hindi News\nOn the Go" };
	private int pageCount = this.PAGE_TITLES.length;

	public StoryPagerAdapter(final android.support.v4.app.FragmentManager fm) {
		super(fm);
	}

	@Override
	public final Fragment getItem(final int position) {
		return TutorialFragment.newInstance(position);
	}

	@Override
	public final CharSequence getPageTitle(final int position) {
		// The modulo keeps any position in range; with a single title, position 3 gives 3 % 1 = 0.
		return this.PAGE_TITLES[position % this.PAGE_TITLES.length];
	}

	@Override
	public final int getCount() {
		return this.pageCount;
	}
}
