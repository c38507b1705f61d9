/*
 * Adds a pull-to-refresh header above an expandable list whose adapter must be a
 * FoldingExpandableAdapter. Touch events and scroll callbacks move pullState through tap, pull,
 * release and refreshing states, and update the header's text, arrow animation and top padding as
 * they go. Releasing past the threshold, or tapping the header, calls the refresh listener, and
 * completeRefresh returns the header to its tap state. The list registers itself as its own scroll
 * listener and forwards each callback to any listener given through setOnScrollListener. Positions
 * passed to setSelection count the header as row 0, so selecting 1 keeps the header scrolled out
 * of view.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.io.vande.main.katana.R;
import mobi.io.vande.utils.TypefaceHelper;

public class AnimatedExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    private static final String TAG = FoldingExpandableAdapter.class.getSimpleName();
    public boolean isRefreshEnabled;
    private FeedListener refreshListener;
    private LayoutInflater inflater;
    private RelativeLayout headerView;
    private TextView headerText;
    private ProgressBar headerProgress;
    private TextView updatedAtText;
    private ImageView headerImage;
    private AbsListView.OnScrollListener scrollListener;
    private FoldingExpandableAdapter adapter;
    /**
     * Last state reported to onScrollStateChanged; onScroll uses it to tell finger drags apart
     * from flings.
     */
    private int scrollState;
    /**
     * Set when a fling reaches the header so that later fling callbacks keep snapping back; it is
     * cleared on the next touch or when scrolling goes idle.
     */
    private boolean ignoreScroll;
    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;
    /**
     * Wrap-content height of the header, measured in setupHeader; the pull and release thresholds
     * compare the header's bottom against it.
     */
    private int headerHeight;
    /**
     * Top padding from the layout, restored whenever the header leaves the pulling state.
     */
    private int headerPaddingTop;
    /**
     * Y of the last ACTION_DOWN; the drag distance used for the header padding is measured from
     * it.
     */
    private int touchStartY;

    public static final int PULL_STATE_CLICK_TO_REFRESH = 1;
    public static final int PULL_STATE_PULL_TO_REFRESH = 2;
    public static final int PULL_STATE_RELEASE_TO_REFRESH = 3;
    public static final int PULL_STATE_REFRESHING = 4;

    /**
     * Holds one of the PULL_STATE_ values and starts as click-to-refresh.
     */
    int pullState;
    /**
     * Stored with the header's +1 already applied, so the default of 1 selects the first group.
     */
    private int initialSelection = 1;
    public int groupId;
    public int groupOffset = 0;

    public AnimatedExpandableListView(Context context) {
        super(context);
        setupHeader(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupHeader(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupHeader(context);
    }

    /**
     * Builds the arrow animations, inflates and registers the header, and measures it. Every
     * constructor calls it, so the header and headerHeight exist before any touch or scroll
     * callback.
     */
    private void setupHeader(Context cntx) {
        // header animation setup
        rotateUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        // setFillAfter keeps the arrow at its end angle once each 250 ms rotation finishes, so a
        // flipped arrow stays flipped until the opposite animation runs.
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);

        // inflate header
        inflater = (LayoutInflater) cntx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = (RelativeLayout)inflater.inflate(R.layout.pull_to_refresh_header, this, false);
        headerText = (TextView)headerView.findViewById(R.id.pull_to_refresh_text);
        headerImage = (ImageView)headerView.findViewById(R.id.pull_to_refresh_image);
        headerProgress = (ProgressBar)headerView.findViewById(R.id.pull_to_refresh_progress);
        updatedAtText = (TextView)headerView.findViewById(R.id.pull_to_refresh_updated_at);

        TypefaceHelper.applySansLight(getContext(), headerText, updatedAtText);

        headerImage.setMinimumHeight(50);
        headerView.setOnClickListener(new HeaderClickListener());
        headerPaddingTop = headerView.getPaddingTop();

        pullState = PULL_STATE_CLICK_TO_REFRESH;

        addHeaderView(headerView);
        // Uses the superclass setter because the overridden setOnScrollListener only stores an
        // outside listener; this is what makes the list receive its own scroll events.
        super.setOnScrollListener(this);

        // calculate header wrap content height
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Measures against an unconstrained parent so headerHeight holds the header's natural
        // height before any layout pass; a fixed layout height is used exactly instead.
        int headerWidth = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
        int lpHeight = lp.height;
        int headerHeightSpec;
        if (lpHeight > 0) {
            headerHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            headerHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        headerView.measure(headerWidth, headerHeightSpec);
        headerHeight = headerView.getMeasuredHeight();
    }

    private void resetHeaderPadding() {
        headerView.setPadding(headerView.getPaddingLeft(), headerPaddingTop,
                headerView.getPaddingRight(), headerView.getPaddingBottom());
    }

    // reset header view to initial state
    private void resetHeader() {
        // Does nothing when already in the tap state, so the repeated calls from onScroll are
        // cheap.
        if (pullState != PULL_STATE_CLICK_TO_REFRESH) {
            pullState = PULL_STATE_CLICK_TO_REFRESH;
            resetHeaderPadding();
            headerText.setText(R.string.pull_to_refresh_tap_label);
            headerImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
            headerImage.clearAnimation();
            headerImage.setVisibility(View.GONE);
            headerProgress.setVisibility(View.GONE);
        }
    }

    // set header to refreshing state
    public final void startRefreshing() {
        // Undoes any pull padding, swaps the arrow for the spinner and marks the refreshing state,
        // which makes onScroll and onTouchEvent ignore pulls until completeRefresh runs.
        resetHeaderPadding();
        headerImage.setVisibility(View.GONE);
        headerImage.setImageDrawable(null);
        headerProgress.setVisibility(View.VISIBLE);
        headerText.setText(R.string.pull_to_refresh_refreshing_label);
        pullState = PULL_STATE_REFRESHING;
    }

    // set refresh listener
    public final void setRefreshListener(FeedListener cb) {
        refreshListener = cb;
    }

    // ask the listener to reload the feed
    public final void notifyRefresh() {
        Log.d(TAG, "onRefresh");
        // With no listener set, a refresh only changes the header, and the header stays in the
        // refreshing state until completeRefresh is called.
        if (refreshListener != null) {
            refreshListener.loadMore();
        }
    }

    // call onRefreshComplete on data callback
    public final void completeRefresh() {
        Log.d(TAG, "onRefreshComplete");
        resetHeader();

        // Only jumps past the header when it is still the first visible row, so a user who has
        // scrolled down is not moved.
        if (getFirstVisiblePosition() == 0) {
            invalidateViews();
            setSelection(1);
        }
    }

    // calls when list is fully initialized
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the selection set through setInitialSelection; setInitialSelection(3) stores 4
        // here, which setSelection turns into group 3.
        setSelection(initialSelection);
    }

    // handles every scroll
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only finger drags move the header through its states, and the refreshing state is left
        // alone.
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && pullState != PULL_STATE_REFRESHING) {
            if (firstVisibleItem == 0) {
                headerImage.setVisibility(View.VISIBLE);
                // Release threshold: the header's bottom lies at least 20 px past its full height,
                // or its top is at or below the list top. With headerHeight 80, a bottom of 100
                // switches to release, while 99 with a negative top keeps or returns to pull.
                if ((headerView.getBottom() >= headerHeight + 20 || headerView.getTop() >= 0) && pullState != PULL_STATE_RELEASE_TO_REFRESH) {
                    headerText.setText(R.string.pull_to_refresh_release_label);
                    headerImage.clearAnimation();
                    headerImage.startAnimation(rotateUpAnimation);
                    pullState = PULL_STATE_RELEASE_TO_REFRESH;

                } else if ((headerView.getBottom() < headerHeight + 20) && (pullState != PULL_STATE_PULL_TO_REFRESH)) {
                    headerText.setText(R.string.pull_to_refresh_pull_label);
                    // The arrow is rotated back only when leaving the release state; coming from
                    // the tap state, it already points down.
                    if (pullState != PULL_STATE_CLICK_TO_REFRESH) {
                        headerImage.clearAnimation();
                        headerImage.startAnimation(rotateDownAnimation);
                    }
                    pullState = PULL_STATE_PULL_TO_REFRESH;
                }

            } else {
                // The header was scrolled away during a drag, so the arrow is hidden and the
                // header returns to the tap state.
                headerImage.setVisibility(View.GONE);
                resetHeader();
            }

        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING && firstVisibleItem == 0
                && pullState != PULL_STATE_REFRESHING) {
            // A fling that reaches the header row snaps back to the first group and keeps snapping
            // for the rest of the fling, so flinging never uncovers the header.
            setSelection(1);
            ignoreScroll = true;

        } else if (ignoreScroll && scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            setSelection(1);
        }

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        // Going idle ends the fling snapping started in onScroll.
        if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            ignoreScroll = false;
        }

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getY();
        // Any new touch stops the fling snapping from onScroll.
        ignoreScroll = false;

        switch (event.getAction()) {
            // touch down start position
            case MotionEvent.ACTION_DOWN:
                touchStartY = y;
                break;

            // touch end
            case MotionEvent.ACTION_UP:
                // Restores the scroll bar that the padding adjustment in ACTION_MOVE hides while
                // pulling.
                if (!isVerticalScrollBarEnabled()) {
                    setVerticalScrollBarEnabled(true);
                }
                if (getFirstVisiblePosition() == 0 && pullState != PULL_STATE_REFRESHING) {
                    // A refresh starts only in the release state when the header is not both cut
                    // off at the top and short of its full height. Otherwise the header is reset
                    // and scrolled away if it is short of full height or its top is at or above
                    // the list top.
                    if ((headerView.getBottom() < headerHeight) && (headerView.getTop() < 0) || pullState != PULL_STATE_RELEASE_TO_REFRESH) {
                        // reset and snap to first position
                        if (headerView.getBottom() < headerHeight || headerView.getTop() <= 0) {
                            resetHeader();
                            setSelection(1);
                        }

                    } else {
                        pullState = PULL_STATE_REFRESHING;
                        startRefreshing();
                        notifyRefresh();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final int historySize = event.getHistorySize();

                // Walks the batched historical points of this move; the current point itself is
                // not applied here.
                for (int i = 0; i < historySize; i++) {
                    // correct header padding while pulling to refresh
                    if (pullState == PULL_STATE_RELEASE_TO_REFRESH) {
                        if (isVerticalScrollBarEnabled()) {
                            setVerticalScrollBarEnabled(false);
                        }
                        final int historicalY = (int) event.getHistoricalY(i);
                        final int pushToRefreshPadding = (historicalY - touchStartY);
                        // Padding grows at 1/1.7 of the drag beyond the header height. With
                        // headerHeight 100, a 270 px drag gives (270 - 100) / 1.7 = 100 px, while
                        // a 50 px drag gives -29 after truncation, which pulls the header up.
                        final int paddingTop = (int) ((pushToRefreshPadding - headerHeight) / 1.7);

                        // set new padding
                        headerView.setPadding(headerView.getPaddingLeft(), paddingTop, headerView.getPaddingRight(),
                                headerView.getPaddingBottom());
                    }
                }
                break;

            default:
                break;
        }
        // Always hands the event to ExpandableListView afterwards, so normal scrolling and item
        // clicks keep working.
        return super.onTouchEvent(event);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // The list writes itself into the adapter's listView field, so only
        // FoldingExpandableAdapter instances are accepted.
        if(!(adapter instanceof FoldingExpandableAdapter)) {
            throw new ClassCastException(adapter.toString() + " must implement AnimatedExpandableListAdapter");
        }
        this.adapter = (FoldingExpandableAdapter) adapter;
        this.adapter.listView = this;
        // Starts with the header hidden.
        setSelection(1);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener instead of registering it, so the list stays registered as
        // its own listener and forwards each call.
        this.scrollListener = l;
    }

    public void setInitialSelection(int initialSelection) {
        // +1 for header
        this.initialSelection = initialSelection + 1;
    }

    @Override
    public void setSelection(int position) {
        // Converts header-counted positions to group indices: 1 and 0 both select group 0, and 3
        // selects group 2.
        setSelectedGroup(position > 0 ? position - 1 : 0);
    }

    private final class HeaderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Tapping the header refreshes only from the tap state; taps while pulling or
            // refreshing do nothing.
            if (pullState == PULL_STATE_CLICK_TO_REFRESH) {
                pullState = PULL_STATE_REFRESHING;
                startRefreshing();
                notifyRefresh();
            }
        }
    }
}
