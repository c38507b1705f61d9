/*
 * Plain-activity base that marks the app as in the foreground between onResume and onPause. On
 * memory-pressure callbacks it passes the trim level to a lazily obtained bitmap cache before the
 * framework handler runs.
 */
package mobi.io.vande.main.katana;

import android.app.Activity;

import mobi.io.vande.utils.BitmapMemoryCache;

public class BenchoActivity extends Activity {
   	

	BitmapMemoryCache memoryTrimmer;

	private synchronized void ensureMemoryTrimmer() {				
		if (memoryTrimmer == null) {
			memoryTrimmer = BitmapMemoryCache.getInstance(this);
		}		
	}
	@Override
	protected void onPause() {	
		super.onPause();
        MyApplication.clearInForeground();
	}
	
	@Override
	public void onResume() {
		super.onResume();
        MyApplication.setInForeground();
    }
	
	@Override
	public void onTrimMemory(int level) {
		ensureMemoryTrimmer();
		memoryTrimmer.trimMemory(level);
		super.onTrimMemory(level);
	}
}
