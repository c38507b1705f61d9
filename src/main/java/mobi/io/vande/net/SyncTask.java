/*
 * Timer task that refreshes the feed and preloads images. It registers a PostUpdateListener, then
 * polls LocalStore every 500 ms and emits a NEW_POST request whenever the newest stored post
 * changes. Polling stops once 10 seconds pass with no change and no pushed update. It then
 * preloads images for up to the 30 newest posts, fetches notifications over HTTP, repeats the
 * preload and refreshes upvotes. lastPostTime is shared with the listener, which writes it from
 * the socket thread.
 */
package mobi.io.vande.net;

import android.database.Cursor;

import java.io.IOException;
import java.util.List;
import java.util.TimerTask;

import mobi.io.vande.data.Post;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.utils.ConnectionErrorNotifier;
import mobi.io.vande.utils.RequestParamsBuilder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

final class SyncTask extends TimerTask {
	long lastPostTime;
	private String lastPostId;
	private PostUpdateListener listener;
	final TimeService service;

	SyncTask(TimeService service) {
		this.lastPostTime = 0;
		this.lastPostId = "";
		this.service = service;
	}

	public final void run() {
		SocketManager socketManager = SocketManager.getInstance();
		// The listener is registered only once per task, on its first run.
		if (this.listener == null) {
			this.listener = new PostUpdateListener(this);
			socketManager.addListener(this.listener, "post");
		}
		// Starting the clock now guarantees at least one pass of the loop.
		this.lastPostTime = System.currentTimeMillis();
		// Keep requesting new posts until none have arrived for 10 seconds
		long quietFor = System.currentTimeMillis() - this.lastPostTime;
		// Example: if the newest key changes at 0 s and again at 3 s, the loop ends near 13 s,
		// unless pushed updates refresh lastPostTime later.
		while (quietFor < 10000L) {
			Cursor cursor = LocalStore.getInstance(
					this.service.getApplicationContext()).getPostsByFilter(0);
			cursor.moveToFirst();
			// "0" is requested when the store has no posts.
			String newestKey = "0";
			if (cursor.getCount() > 0) {
				Post lastPost = LocalStore.cursorToPost(cursor);
				newestKey = lastPost.uniqueKey;
			}
			if (cursor != null)
				cursor.close();
			// A request goes out only when the newest key differs from the last one requested, so
			// the same page is not asked for twice in a row.
			if (!newestKey.equals(this.lastPostId)) {
				JSONObject feedObject = RequestParamsBuilder.buildFeedParams(
						this.service, "all", newestKey, null, "100");
				socketManager.emit(SocketEvent.NEW_POST, feedObject);
				this.lastPostTime = System.currentTimeMillis();
				this.lastPostId = newestKey;
			}
			quietFor = System.currentTimeMillis() - this.lastPostTime;
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		int count = 0;
		List<Post> postList = this.service.database.getPostsDescending();
		for (int i = 0; (i < postList.size()) && (i < 30); i++) {
			Post post = postList.get(i);
			count = 0;
			// Waits up to 100 tries, 10 s apart, for a non-negative screen width. If none arrives,
			// the run ends before the HTTP fetch.
			while ((this.service.screenWidth < 0) && (count < 100)) {
				this.service.screenWidth = DeviceUtils
						.getScreenWidth(this.service.getApplicationContext());
				count++;
				try {
					Thread.sleep(10000L);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
			if (this.service.screenWidth < 0)
				return;
			// The timestamp field is loaded at screen width and sharerName at 100.
			this.service.loadImage(post.timestamp,
					this.service.screenWidth);
			this.service.loadImage(post.sharerName, 100);
		}
		try {
			HttpResponse response = null;
			HttpEntity entity = null;
			HttpClient httpclient = new DefaultHttpClient();
			CookieStore cookieStore = new BasicCookieStore();
			BasicHttpContext httpContext = new BasicHttpContext();
			httpContext.setAttribute("http.cookie-store", cookieStore);
			HttpGet httpGet = new HttpGet(
					"http://www.feedserver.example/app/index.php/core/curator/getnotification");
			if (!"".equals("")) {
				String[] cookie = "".split(";");
				for (int i = 0; i < cookie.length; i++) {
					String[] val = cookie[i].split("=");
					BasicClientCookie cookie1 = new BasicClientCookie(val[0],
							val[1]);
					cookie1.setDomain("www.feedserver.example");
					cookieStore.addCookie(cookie1);
				}
			}
			// The notification response body goes to ServerApi.parsePost; an I/O error skips the
			// connection shutdown.
			response = httpclient.execute(httpGet, httpContext);
			entity = response.getEntity();
			String json = EntityUtils.toString(entity);
			ServerApi.parsePost(json);
			httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The list is read again after the fetch, and the same 30-post preload repeats without
		// waiting for a screen width.
		postList = this.service.database.getPostsDescending();
		for (int i = 0; (i < postList.size()) && (i < 30); i++) {
			Post post = postList.get(i);
			this.service.loadImage(post.timestamp, this.service.screenWidth);
			this.service.loadImage(post.sharerName, 100);
		}
		ServerApi.updateUpvotes(this.service.getApplicationContext());
		new ConnectionErrorNotifier(this.service);
	}
}
