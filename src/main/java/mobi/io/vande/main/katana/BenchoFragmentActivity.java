package mobi.io.vande.main.katana;

import android.support.v4.app.FragmentActivity;

import mobi.io.vande.net.Analytics;
import mobi.io.vande.utils.BitmapMemoryCache;

public class BenchoFragmentActivity extends FragmentActivity {
   	

	BitmapMemoryCache memoryTrimmer;

	/**
	 * Synchronized lazy lookup, so the cache is fetched at most once, on the first trim request.
	 */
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
	protected void onStart() {
		// The runtime class name is the event name, so each subclass logs under its own name.
		String stringExtra = this.getClass().getName();
		Analytics.startSession(this);
		Analytics.logEvent(stringExtra);
		super.onStart();		
	}
	
	@Override
	protected void onStop() {
		String stringExtra = this.getClass().getName();
		// Closes the session and the event opened in onStart, using the same class name.
		Analytics.endSession(this);
		Analytics.endEvent(stringExtra);
		super.onStop();		
	}
	
	
	@Override
	public void onTrimMemory(int level) {
		ensureMemoryTrimmer();
		memoryTrimmer.trimMemory(level);
		super.onTrimMemory(level);
	}
}
