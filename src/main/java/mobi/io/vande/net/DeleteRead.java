/*
 * A started service that schedules ReadDeleteTask on a Timer and offers trimOldPosts, which cuts
 * down the local post store and its image cache. onCreate builds the Timer and onDestroy cancels
 * it. Cache files are matched by the names DeviceUtils.cacheFileName produces.
 */
package mobi.io.vande.net;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.List;
import java.util.Timer;

import mobi.io.vande.data.Post;
import mobi.io.vande.database.LocalStore;

public class DeleteRead extends Service {

	private Handler handler = new Handler();
	private Timer timer = null;
	private LocalStore database;
	
	public static String traceLog = "";
	
	public DeleteRead() {
		this("Timely update");
	}
	
	public DeleteRead(String name){
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		traceLog += '1';
		timer = new Timer();
		traceLog += '4';
		database = LocalStore.getInstance(getApplicationContext());
		traceLog += '5';
		// The first run comes 900000 ms (15 minutes) after creation, then one every 1800000 ms (30
		// minutes).
		timer.scheduleAtFixedRate(new ReadDeleteTask(this), 900000, 30 * 60 * 1000L);
		traceLog += '6';
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without this cancel, the Timer thread keeps running the task after the service is gone.
		timer.cancel();
		timer = null;
	}

	// Keeps only the newest posts and removes cached images no remaining post refers to.
	public final void trimOldPosts() {
		List<Post> plist = database.getPostsAscending();
		final int limit = 200;
		// Nothing happens, cache cleanup included, unless there are more than 200 posts. With 250
		// posts, oldest is 50, so the loop deletes the first 50 entries of the list and stops,
		// leaving 200.
		if (plist.size() > limit) {
			int oldest = plist.size() - limit;
			int count = 0;
			for (int i = 0, len = plist.size(); i < len; i++) {
				Post post = plist.get(i);
				database.deletePost(post);
				if (++count >= oldest) {
					break;
				}
			}
			plist = database.getPostsAscending();
			if (plist.size() >= 300) {
				for (int i = 0, len = plist.size() - 300; i < len; i++) {
					Post post = plist.get(i);
					database.deletePost(post);
				}
			}
			// The list is read again so the cache check below compares files against the posts
			// that survived.
			plist = database.getPostsAscending();
			// remove cache files that none of the remaining posts refers to
			File[] list = DeviceUtils.getCacheDirectory(DeleteRead.this).listFiles();
			if (list != null) {
				for (File f : list) {
					if (f.isDirectory()) {
						continue;
					}
					String cachedFileName = f.getName();
					boolean deleteFile = true;
					for (int i = 0, len = plist.size(); i < len; i++) {
						Post post = plist.get(i);
						String timeFileName = DeviceUtils.cacheFileName(post.timestamp);
						String sharerFileName = DeviceUtils.cacheFileName(post.sharerName);
						// A file is kept when its name matches, ignoring case, the cache name of
						// any remaining post's timestamp or sharer name.
						if (timeFileName.equalsIgnoreCase(cachedFileName) || sharerFileName.equalsIgnoreCase(cachedFileName)) {
							deleteFile = false;
							break;
						}
					}
					if (deleteFile) {
						boolean success = f.delete();
						System.err.println(success);
					}
				}
			}
		}
	}

	
}
