/*
 * Blocking HTTP calls to the app's backend, each on an Apache HttpClient the method creates for
 * itself, plus parsing of feed and upvote JSON. None of the network methods starts its own thread,
 * so callers must invoke them off the main thread. updateUpvotes is the round trip that feeds back
 * into storage: it sends post IDs from LocalStore and hands the reply to saveUpvotes, which writes
 * upvote counts back.
 */
package mobi.io.vande.net;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mobi.io.vande.data.Post;
import mobi.io.vande.database.LocalStore;

public final class ServerApi {

	/**
	 * Posts each names[i] with values[i] as a UTF-8 form, so values must have at least as many
	 * entries as names. Any network or read failure is swallowed and yields "", never null.
	 */
	private static String postForm(String url, ArrayList<String> names, ArrayList<String> values) {
		String result = "";
		HttpClient client = new DefaultHttpClient();

		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(names.size());
		for (int i = 0; i < names.size(); i++) {
			nameValuePairs.add(new BasicNameValuePair(names.get(i), values.get(i)));
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		try {
			HttpResponse response = client.execute(httpPost, localContext);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity);
		}
		catch (Exception ex) {}
		return result;
	}

	/**
	 * Returns a two-entry list: index 0 is the width/height ratio as text and index 1 is the
	 * server's reply, or "" on failure. A 1200x800 bitmap gives "1.5". A null bitmap yields two
	 * empty strings and makes no request.
	 */
	public static ArrayList<String> uploadImage(Bitmap bm, String device) {
		ArrayList<String> result = new ArrayList<String>();
		if (bm == null) {
			result.add("");
			result.add("");
		}
		else {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
	    	double ratio = (bm.getWidth() * 1.0) / (bm.getHeight() * 1.0);
	    	result.add(String.valueOf(ratio));
			
			String ext = "webp";
			// WEBP at quality 50 is tried first; if compressing throws, JPEG is used, and the ext
			// field tells the server which format was sent.
			try {
				bm.compress(Bitmap.CompressFormat.WEBP, 50, bao);
			}
			catch(Exception ex) {
				bm.compress(Bitmap.CompressFormat.JPEG, 50, bao);
				ext = "jpeg";
			}
			catch (Error err) {
				bm.compress(Bitmap.CompressFormat.JPEG, 50, bao);
				ext = "jpeg";
			}
			byte[] ba = bao.toByteArray();
	
			//Base 64 Encoding
			String ba1 = Base64.encodeToString(ba, Base64.DEFAULT);
	
			HttpClient client = new DefaultHttpClient();
			CookieStore cookieStore = new BasicCookieStore();
			HttpContext localContext = new BasicHttpContext();
			localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
			HttpPost httpPost = new HttpPost("http://www.backend.example/app/index.php/core/index/storeimage2");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("image", ba1));
			nameValuePairs.add(new BasicNameValuePair("client", device));
			nameValuePairs.add(new BasicNameValuePair("ext", ext));
			nameValuePairs.add(new BasicNameValuePair("user_id", "1"));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
	        try {
				HttpResponse response = client.execute(httpPost, localContext);
				HttpEntity entity = response.getEntity();
				String result1 = EntityUtils.toString(entity);
				if (result1 != null) {
					result.add(result1);
				}
				else {
					result.add("");
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.add("");
			}
		}
	    return result;
	}

	/**
	 * These null-tolerant lookups let parsePost chain through missing objects: a post without
	 * "source" gives a null sourceObj, so fromObj is null and every field read from it comes back
	 * as "".
	 */
	private static JSONObject optJsonObject(JSONObject obj, String key) {
		if (obj != null) {
			try {
				return obj.getJSONObject(key);
			}
			catch (JSONException je) {
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns "" for a null object or a missing key, so callers can use string methods without
	 * null checks.
	 */
	private static String optString(JSONObject obj, String key) {
		if (obj != null) {
			try {
				return obj.getString(key);
			}
			catch (JSONException je) {
				return "";
			}
		}
		else {
			return "";
		}
	}
	
	/**
	 * Joins the uniqueKey of each post from getPostsByRead with commas and posts the result as
	 * post_id in one request; keys 7, 9 and 12 become "7,9,12". An empty cursor sends nothing, and
	 * the cursor is closed in both cases.
	 */
	public static void updateUpvotes(Context ctx) {
		LocalStore db = LocalStore.getInstance(ctx.getApplicationContext());
		Cursor res =  db.getPostsByRead();
		if (res.getCount() > 0) {
			res.moveToFirst();
			String ids = "";
			for (int i = 0; i < res.getCount(); i++) {
				res.moveToPosition(i);
				Post post = LocalStore.cursorToPost(res);
				if (i == 0) {
					ids += post.uniqueKey;
				}
				else {
					ids += "," + post.uniqueKey;
				}
			}
			ArrayList<String> names = new ArrayList<String>();
			names.add("post_id");
			ArrayList<String> values = new ArrayList<String>();
			values.add(ids);
			String result = postForm("http://www.backend.example/app/index.php/bencho/index/updateupvotes", names, values);
			if (result != null) {
				saveUpvotes(result, ctx);
			}
		}
		res.close();
	}
	
	/**
	 * Sends a delete notice for one post and reads the body only to consume the response; failures
	 * are printed and otherwise ignored.
	 */
	public static void sendDeleteMonitor(final String postId) {
		//should be called on separate thread
		HttpClient client = new DefaultHttpClient();
		CookieStore cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		HttpGet httpGet = new HttpGet("http://www.backend.example/app/monitor1.php?post_id=" + postId + "&type=delete");
		final String COOKIES_HEADER = "";
		if (!"".equals(COOKIES_HEADER)) {
			String cookieString = COOKIES_HEADER;
			String[] arr = cookieString.split(";");
			for (int i = 0; i < arr.length; i++) {
				String[] arr2 = arr[i].split("=");
				BasicClientCookie cookie = new BasicClientCookie(arr2[0], arr2[1]);
				cookie.setDomain("www.backend.example");
				cookieStore.addCookie(cookie);
			}
		}
				
		HttpResponse response = null;
        try {
        	response = client.execute(httpGet, localContext);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (response == null) {
			return;
		}
		HttpEntity entity = response.getEntity();
		try {
			EntityUtils.toString(entity);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the first entry of the "data" array and pulls its fields through the null-tolerant
	 * helpers, so malformed or missing parts turn into "" instead of exceptions.
	 */
	public static Post parsePost(String feedData) {
    	Post retVal = null;
		JSONObject jobj = null;
		JSONArray dataArray = null;
		JSONObject pagingObj = null;
		try {
			jobj = new JSONObject(feedData);
			dataArray = jobj.getJSONArray("data");
			pagingObj = jobj.getJSONObject("paging");
		}
		catch (JSONException e) {}
		if (dataArray != null && dataArray.length() > 0) {
			JSONObject postObj = null;
			try {
				postObj = dataArray.getJSONObject(0);
			}
			catch (JSONException je) {}
			JSONObject sourceObj = optJsonObject(postObj, "source");
			JSONObject tagsSwipeObj = optJsonObject(postObj, "tags_swipe");
			JSONObject fromObj = optJsonObject(sourceObj, "from");
			
			String postId = optString(postObj, "id");
			String sourceFeed = optString(fromObj, "title");
			String description = optString(postObj, "description");
			String feedTitle = optString(fromObj, "logo");
			String feedLayout = optString(postObj, "layout");
			String imageUrl = optString(postObj, "image");
			String number = optString(postObj, "number");
			String color = optString(postObj, "color");
			String postScore = optString(postObj, "score");
			String videoLink = optString(postObj, "videoLink");
			
			// unwrap an image URL passed as a "url=" or "src=" parameter
			if (imageUrl.indexOf("url=http") >= 0) {
				// Adding 8 to indexOf skips "url=http" itself, which is why "http" is put back in
				// front.
				String imageTemp = imageUrl.substring(imageUrl.indexOf("url=http") + 8);
				imageTemp = "http" + imageTemp;
				try {
					imageUrl = URLDecoder.decode(imageTemp, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else {
				if (imageUrl.indexOf("src=http") >= 0) {
					String imageTemp = imageUrl.substring(imageUrl.indexOf("src=http") + 8);
					imageTemp = "http" + imageTemp;
					try {
						imageUrl = URLDecoder.decode(imageTemp, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			
			String sourceUrl = optString(postObj, "link");
			String category = optString(tagsSwipeObj, "tag");
			String feedImage = optString(sourceObj, "logo");
			String headline = optString(postObj, "title");
			// Upper-casing happens before HTML stripping, so tag names are already upper case when
			// Html.fromHtml parses them.
			headline = headline.toUpperCase();
			String feedSource = shortenTitle(sourceFeed);
        
			headline = stripHtml(headline);
			description = stripHtml(description);
		}		
		
		return retVal;
	}
	
	/**
	 * Html.fromHtml renders tags and entities, and toString drops the styling, leaving plain text.
	 */
	private static String stripHtml(String input) {
	    Spanned spxt = Html.fromHtml(input);
	    return spxt.toString();
	}    
	
	/**
	 * Titles under 30 characters pass unchanged. Longer ones keep the first word and reduce every
	 * later word to its initial, so "The Really Long Name Of Some Newspaper" (38 characters)
	 * becomes "The R L N O S N". A first word of 30 or more characters is itself cut to its
	 * initial. If the result is still 30 or longer, the original is cut to 27 characters plus
	 * "...".
	 */
	private static String shortenTitle(String title) {
		String abbrevTitle = title;
		if (abbrevTitle.length() >= 30) {
			StringTokenizer st = new StringTokenizer(abbrevTitle);
			String buf = st.nextToken();
			if (buf.length() >= 30) {
				buf = buf.substring(0, 1);
			}
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				buf += " " + token.substring(0, 1);
			}
			if (buf.length() >= 30) {
				buf = abbrevTitle.substring(0, 27) + "...";
			}
			abbrevTitle = buf;
		}
		return abbrevTitle;
	}

	/**
	 * Expects a JSON array of objects with "post", "upvote" and "score", and stores only upvote.
	 * Unparsable text, such as the "" that postForm returns on failure, ends the method. An entry
	 * missing a key is skipped without stopping the others.
	 */
	private static void saveUpvotes(String upvotes, Context ctx) {
		JSONArray result;
		try {
			result = new JSONArray(upvotes);
		}
		catch (Exception ex) {
			return;
		}
		LocalStore db = LocalStore.getInstance(ctx.getApplicationContext());
		for (int i = 0; i < result.length(); i++) {
			try {
				JSONObject obj = result.getJSONObject(i);
				if (obj != null) {
					String id = obj.getString("post");
					String upvote = obj.getString("upvote");
					String score = obj.getString("score");
					if (id != null && upvote != null && score != null) {
						db.updatePostUpvote(id, upvote);
					}
				}
			}
			catch (Exception ex) {}
		}
	}
	
	/**
	 * Sends the device number and GCM ID as query parameters. Returns true only when the reply
	 * contains "<value>0</value>"; any other reply, or any exception, gives false.
	 */
	public static boolean registerClient(final String deviceNo, final String gcmRegId) {
		
		boolean result = false;
		
		HttpClient client = new DefaultHttpClient();
		CookieStore cookieStore = new BasicCookieStore();
		HttpContext localContext = new BasicHttpContext();
		localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		HttpGet httpGet = new HttpGet("http://www.backend.example/app/index.php/core/index/storeclientregistration?client_no=" + deviceNo + "&reg_id=" + gcmRegId);
		final String COOKIES_HEADER = "";
		if (!"".equals(COOKIES_HEADER)) {
			String cookieString = COOKIES_HEADER;
			String[] arr = cookieString.split(";");
			for (int i = 0; i < arr.length; i++) {
				String[] arr2 = arr[i].split("=");
				BasicClientCookie cookie = new BasicClientCookie(arr2[0], arr2[1]);
				cookie.setDomain("www.backend.example");
				cookieStore.addCookie(cookie);
			}
		}
		try {
			HttpResponse response = client.execute(httpGet, localContext);
			HttpEntity entity = response.getEntity();
			String myValue = EntityUtils.toString(entity);
			if (myValue != null) {
				if (myValue.contains("<value>0</value>")) {
					return true;
				}
				else {
					return false;
				}
			}
		}
		catch (Exception ex) {
			return result;
		}
		return result;
	}
	
}
