/*
 * The four public share methods lead into two private paths. shareText sends the HTML as plain
 * text, and shareViewAsImage draws a view into a JPEG in the share directory and sends that file's
 * URI. Both paths address one target package through a chooser and log a "<package> share"
 * analytics event with the post id and the stored phone number. The lifecycle overrides keep the
 * foreground flag and an analytics session named after the concrete class.
 */
package mobi.io.vande.main.katana;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import mobi.io.vande.data.Comment;
import mobi.io.vande.data.Post;
import mobi.io.vande.database.LocalStore;
import mobi.io.vande.net.Analytics;
import mobi.io.vande.net.DeviceUtils;
import mobi.io.vande.utils.BitmapMemoryCache;

/**
 * The base of the feed and story screens: it shares posts and comments as text or as a rendered
 * image, and trims the bitmap cache on memory pressure.
 */
public class BenchoFragmentActivity extends FragmentActivity {
   	

    /**
     * Appends a fixed attribution suffix to the raw HTML body; the markup is only stripped once
     * shareText converts it.
     */
    private static String buildShareText(Post post) {
        return new StringBuilder().append(post.htmlBody).append(" - shared via Vande").toString();
    }

    private void shareViewAsImage(final String sharePackage, final View view, final String postId, String photo) {
        String name = "";

        // The file name is the text after photo's last slash, or postId plus .jpg when there is no
        // slash or nothing follows it. For example, a/b/c.png gives c.png and x/ gives 42.jpg for
        // id 42. photo must not be null.
        if (photo.contains("/")) {
            name = photo.substring(photo.lastIndexOf("/") + 1);
        }
        
        if("".equals(name))
        	name = postId+".jpg";

        // Created on demand; DummyActivity.finish deletes the whole directory again.
        File sharePath = DeviceUtils.getZorryDir();
        if (!sharePath.exists()) {
            sharePath.mkdirs();
        }
        final File imgPath = new File(sharePath,name);

        try {
            // Hides the favourite control so it does not appear in the picture, and it stays
            // invisible after the capture.
            View fav = view.findViewById(R.id.fav_s);
            if (fav != null)
                fav.setVisibility(View.INVISIBLE);

            view.invalidate(); // make sure not to use any cached version.
            // The bitmap takes the view's laid-out size, so the view must already be measured. A
            // zero width or height makes createBitmap throw, and the catch below absorbs that.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // Paints the background first, or plain white when there is none, so the JPEG, which
            // has no alpha, gets an opaque backdrop.
            Drawable bgDrawable = view.getBackground();
            if (bgDrawable != null)
                bgDrawable.draw(canvas);
            else
                canvas.drawColor(Color.WHITE);
            view.draw(canvas);

            FileOutputStream fileOutputStream = new FileOutputStream(imgPath);
            // Quality 90 of 100; a later share that resolves to the same name overwrites this
            // file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.close();
        }
        catch (Exception e) {
        }

        // An exception above is caught and ignored, so this intent is still built for imgPath
        // whether or not the file was written.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage(sharePackage);
        Uri uri = Uri.fromFile(imgPath);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)),
                1);
        // The event name is the package plus " share", for example "pkg.x share", and shareText
        // logs the same shape.
        HashMap<String, String> params = new HashMap<String, String>();
        String s = LocalStore.getInstance(getApplicationContext()).getPhoneNo();
        params.put("post id", postId);
        params.put("Number", s);
        Analytics.logEventWithParams(sharePackage + " share", params);
    }

    private void shareText(String sharePackage, String postId, String text) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setPackage(sharePackage);
        shareIntent.setType("text/plain");
        // Html.fromHtml turns the markup into plain text with entities decoded, so no tags reach
        // the receiving app.
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(text).toString());
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
        HashMap<String, String> params = new HashMap<String, String>();
        String s = LocalStore.getInstance(getApplicationContext()).getPhoneNo();
        params.put("post id", postId);
        params.put("Number", s);
        Analytics.logEventWithParams(sharePackage + " share", params);
    }

    public final void shareCardImage(String sharePackage, View view, Comment comment) {
        String cardId = comment.id;
        String link = comment.text;
        shareViewAsImage(sharePackage, view, cardId, comment.imageUrl);
    }

    /**
     * Posts use uniqueKey as the id and timestamp as the name source, so the file is named after
     * the part of timestamp following its last slash, or uniqueKey.jpg.
     */
    public final void sharePostImage(String sharePackage, View view, Post post) {
        String story = post.uniqueKey;
        String text = buildShareText(post);
        shareViewAsImage(sharePackage, view, story, post.timestamp);
    }

    public final void shareCardText(String sharePackage, Comment comment) {
        shareText(sharePackage, comment.id, comment.text);
    }

    public final void sharePostText(String sharePackage, Post post) {
        shareText(sharePackage, post.uniqueKey, buildShareText(post));
    }


	BitmapMemoryCache memoryTrimmer;

	/**
	 * Fetches the cache instance on the first trim callback only; synchronized so that concurrent
	 * callers assign it once.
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
		// The concrete class name is the event name, so each subclass logs under its own name, and
		// onStop ends that same name.
		String stringExtra = this.getClass().getName();
		Analytics.startSession(this);
		Analytics.logEvent(stringExtra);
		super.onStart();		
	}
	
	@Override
	protected void onStop() {
		String stringExtra = this.getClass().getName();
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
