/*
 * Story detail screen. onCreate shows the comment list for a postId extra, focuses the comment box
 * and wires the comment, share, single-package app-share and back controls to listeners that get
 * this activity and the post id. finish marks the adapter's items seen and brings the main pager
 * screen to the front before closing.
 */
package mobi.io.vande.main.katana;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import mobi.io.vande.data.feed.StoryAdapter;
import mobi.io.vande.ui.FeedAdapter;
import mobi.io.vande.utils.TouchAreaHelper;
import mobi.io.vande.utils.TypefaceHelper;

public class DummyActivity6 extends BenchoFragmentActivity {
    /**
     * Set in onCreate to one fixed package for the app-share button; the generic share button
     * passes null instead.
     */
    String sharePackage = "";
    private ImageView appShareButton;
    private StoryAdapter postAdapter;

    private String shareUrl = "http://share.example/app";

    public static void doNothing() {
    }

    public final void markShown() {
        if (!shown) {
            shown = true;
        }
    }

    private boolean shown;

    @Override
    public void finish() {
        if (postAdapter != null)
            postAdapter.markSeen();
        Intent intent = new Intent(this,DummyActivity.class);
        // REORDER_TO_FRONT brings a DummyActivity already in the task to the top instead of
        // stacking a new one, so leaving a story returns to the existing pager.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View root = layoutInflater.inflate(R.layout.listicle_story, null);
        setContentView(root);

        final EditText comment = (EditText) findViewById(R.id.create);
        comment.requestFocus();
        comment.setSelection(0);
        final View share = findViewById(R.id.share);
        appShareButton = (ImageView) findViewById(R.id.appshare);
        sharePackage = "com.twitter.android";
        appShareButton.setImageResource(R.drawable.logo);
        Bundle bundle = getIntent().getExtras();
        String selectedPostId = null;
        if (bundle != null) {
            selectedPostId = bundle.getString("postId");
        }
        
        final ListView pager = (ListView) findViewById(R.id.pager);
        // Without a postId no adapter is set and postAdapter stays null, so the listeners below
        // get a null data source and a null id.
        if (selectedPostId != null) {
            postAdapter = new StoryAdapter(this, selectedPostId,FeedAdapter.getInstance(this, null, null));
            pager.setAdapter(postAdapter);
        }

        pager.setOnScrollListener(new ListScrollDirectionListener(this,pager));
   
        final StoryAdapter dataSource = (StoryAdapter)postAdapter;
        comment.setOnClickListener(new CommentClickListener(this, selectedPostId));
        share.setOnClickListener(new ShareClickListener(this, dataSource,selectedPostId, null));
        appShareButton.setOnClickListener(new ShareClickListener(this, dataSource,selectedPostId, sharePackage));
        ImageView backButton = (ImageView) findViewById(R.id.back);
        TouchAreaHelper.expandTouchAreas(this, backButton);
        if(backButton != null){
        	backButton.setOnClickListener(new FinishClickListener(this));
        }
       
        TypefaceHelper.applySansLight(this, comment);
        
    }
    
    
}
