/*
 * Plays an animated GIF from a raw resource with android.graphics.Movie, scaled to fit the measure
 * spec and centered in the view. The constructor decodes the movie and reads a paused flag from
 * attributes. onMeasure picks the scale and size, onLayout the centering offsets, and onDraw picks
 * the frame from elapsed uptime. Each unpaused draw posts the next one while the view counts as
 * visible, so the loop runs by itself and stops when the view is hidden or paused.
 */
package mobi.io.vande.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import mobi.io.vande.main.katana.R;
import mobi.io.vande.main.katana.StyleableAttrs;
import mobi.io.vande.net.DeviceUtils;

public class GIFView extends View {

    /** The Movie is used to handle GIF decoding and showing. */
    private Movie movie;
    private int movieResId;
    private long startTime;
    private int currentTime = 0;
    private float offsetX, offsetY;
    private float scale;
    private volatile boolean paused = false;
    private int displayWidth, displayHeight;

    private boolean visible = true;

    public GIFView(Context context) {
		this(context, null);
	}

	public GIFView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
    public GIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // avoid using of hardware acceleration.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // Attribute 0 is the movie's resource id (-1 when absent), and attribute 1 starts the view
        // paused.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.dualAttrs, defStyle, R.style.Widget_GifMoviewView);
        
        movieResId = a.getResourceId(0, -1);
        paused = a.getBoolean(1, false);
        
        a.recycle();
        // Without a resource id, movie stays null; the view then measures to the screen width by
        // 600 pixels and draws nothing.
        if (movieResId != -1) {
        	try (InputStream in = getResources().openRawResource(movieResId)) {
        		movie = Movie.decodeStream(in);
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
    }
 
    /**
     * Redraws are only requested while visible, so hiding the view ends the frame loop; the
     * visibility callbacks below call this again to restart it.
     */
    private void scheduleRedraw() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                this.postInvalidateOnAnimation();
            } else {
                this.invalidate();
            }
        }
    }

    
    private void drawMovie(Canvas canvas) {
        movie.setTime(currentTime);
        // Offsets are divided by scale because they are drawn inside the scaled canvas: an offset
        // of 50 at scale 2 becomes 25 in movie units and lands back at 50 on screen.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                long now = SystemClock.uptimeMillis();
                // A startTime of 0 marks the first unpaused draw, which becomes frame time 0.
                if (startTime == 0) { startTime = now; }
                int dur = movie.duration();
                // A movie that reports no duration is treated as one second long, so the modulo
                // below never divides by zero.
                if (dur == 0) { dur = 1000; }
                // Elapsed time wraps around the duration: a movie started at 1000 and drawn at
                // 3500 with a 1000 ms duration gets frame time 500.
                currentTime = (int) ((now - startTime) % dur);
                drawMovie(canvas);
                scheduleRedraw();
            } else {
            	// Paused draws repeat the frame at the last currentTime and post no further
            	// redraw.
            	drawMovie(canvas);
            }
        }
    }

    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Centers the scaled movie using onMeasure's size: a 500-pixel-wide view with a 400-pixel
		// movie gets offsetX 50.
		this.offsetX = (this.getWidth() - this.displayWidth) / 2.0f;
		this.offsetY = (this.getHeight() - this.displayHeight) / 2.0f;
		
		this.visible = this.getVisibility() == VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	if (movie != null) {
	    	int movW = this.movie.width();
	        int movH = this.movie.height();
	        float scaleW = 1;
	        float scaleH = 1;
	        // UNSPECIFIED leaves the factor at 1, so the movie keeps its natural size in that
	        // direction.
	        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
	        	int maxW = MeasureSpec.getSize(widthMeasureSpec);
	        	if (movW > maxW) {
	        		// Either branch fits the width: below 1 shrinks a wider movie, above 1 enlarges a
	        		// narrower one.
	        		scaleW = maxW / (float) movW;
	        	} else {
	        		scaleW = maxW / (float) movW;
	        	}
	        }
	        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
	        	int maxH = MeasureSpec.getSize(heightMeasureSpec);
	        	// Height only ever shrinks the scale. A 400x200 movie in a 200x50 spec gets scaleW
	        	// 0.5 and scaleH 0.25, so the scale is 0.25 and the view measures 100x50.
	        	if (movH > maxH) {
	        		scaleH = maxH / (float) movH;
	        	}
	        }
	        // The width's factor, or the smaller one when the height must shrink. For example, a
	        // 100x50 movie at scale 2 measures 200x100.
	        scale = scaleH < 1 ? Math.min(scaleW, scaleH) : scaleW;
	        this.displayWidth = (int) (movW * scale);
	        this.displayHeight = (int) (movH * scale);
	        this.setMeasuredDimension(displayWidth, displayHeight);
    	} else {
			setMeasuredDimension(DeviceUtils.getScreenWidth(getContext()), 600);
		}
	}

	@Override
	public void onScreenStateChanged(int screenState) {
		super.onScreenStateChanged(screenState);
		// Screen off counts as hidden; turning the screen back on posts a redraw that restarts the
		// loop.
		this.visible = screenState == SCREEN_STATE_ON;
		this.scheduleRedraw();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		this.visible = visibility == VISIBLE;
		this.scheduleRedraw();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		this.visible = visibility == VISIBLE;
		this.scheduleRedraw();
	}
}
