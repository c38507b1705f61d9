/*
 * Abstract fragment-activity base whose only content is a story pager adapter, a view pager and a
 * shared random generator for subclasses.
 */
package mobi.io.vande.main.katana;

import android.support.v4.view.ViewPager;

import java.util.Random;

import mobi.io.vande.data.feed.StoryPagerAdapter;

abstract public class BaseSampleActivity extends BenchoFragmentActivity {
	
	StoryPagerAdapter dataStore;
	
    private static final Random random = new Random();
    ViewPager viewPager;

}
