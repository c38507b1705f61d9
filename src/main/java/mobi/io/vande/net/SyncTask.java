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

	SyncTask(TimeService paramTimeService) {
		this.lastPostTime = 0;
		this.lastPostId = "";
		this.service = paramTimeService;
	}

	public final void run() {
		SocketManager localSocketManager = SocketManager.getInstance();
		if (this.listener == null) {
			this.listener = new PostUpdateListener(this);
			localSocketManager.addListener(this.listener, "post");
		}
		this.lastPostTime = System.currentTimeMillis();
		// Keep requesting new posts until none have arrived for 10 seconds
		long l = System.currentTimeMillis() - this.lastPostTime;
		while (l < 10000L) {
			Cursor cursor = LocalStore.getInstance(
					this.service.getApplicationContext()).getPostsByFilter(0);
			cursor.moveToFirst();
			String str1 = "0";
			if (cursor.getCount() > 0) {
				Post lastPost = LocalStore.cursorToPost(cursor);
				str1 = lastPost.uniqueKey;
			}
			if (cursor != null)
				cursor.close();
			if (!str1.equals(this.lastPostId)) {
				JSONObject feedObject = RequestParamsBuilder.buildFeedParams(
						this.service, "all", str1, null, "100");
				localSocketManager.emit(SocketEvent.NEW_POST, feedObject);
				this.lastPostTime = System.currentTimeMillis();
				this.lastPostId = str1;
			}
			l = System.currentTimeMillis() - this.lastPostTime;
			try {
				Thread.sleep(500L);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		int count = 0;
		List postList = this.service.database.getPostsDescending();
		for (int i = 0; (i < postList.size()) && (i < 30); i++) {
			Post localPost = (Post) postList.get(i);
			count = 0;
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
			this.service.loadImage(localPost.timestamp,
					this.service.screenWidth);
			this.service.loadImage(localPost.sharerName, 100);
		}
		try {
			HttpResponse oHttp = null;
			HttpEntity entity = null;
			HttpClient httpclient = new DefaultHttpClient();
			CookieStore cookieStore = new BasicCookieStore();
			BasicHttpContext httpContext = new BasicHttpContext();
			httpContext.setAttribute("http.cookie-store", cookieStore);
			HttpGet oPost = new HttpGet(
					"http://www.feedserver.example/app/index.php/core/curator/getnotification");
			if (!"".equals("")) {
				String[] cookie = "".split(";");
				for (int i1 = 0; i1 < cookie.length; i1++) {
					String[] val = cookie[i1].split("=");
					BasicClientCookie cookie1 = new BasicClientCookie(val[0],
							val[1]);
					cookie1.setDomain("www.feedserver.example");
					cookieStore.addCookie(cookie1);
				}
			}
			oHttp = httpclient.execute(oPost, httpContext);
			entity = oHttp.getEntity();
			String json = EntityUtils.toString(entity);
			ServerApi.parsePost(json);
			httpclient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		postList = this.service.database.getPostsDescending();
		for (int i = 0; (i < postList.size()) && (i < 30); i++) {
			Post localPost = (Post) postList.get(i);
			String str1 = localPost.timestamp;
			String str2 = localPost.uniqueKey + "_post.jpg";
			this.service.loadImage(localPost.timestamp, this.service.screenWidth);
			String str4 = localPost.messageText;
			str2 = localPost.uniqueKey + "_ppic.jpg";
			this.service.loadImage(localPost.sharerName, 100);
		}
		ServerApi.updateUpvotes(this.service.getApplicationContext());
		new ConnectionErrorNotifier(this.service);
	}
}
