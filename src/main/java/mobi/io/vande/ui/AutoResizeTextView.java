package mobi.io.vande.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that auto adjusts text size to fit within the view. If the text size equals the minimum text size and still does not
 * fit, append with an ellipsis.
 */
public class AutoResizeTextView extends TextView {

    private OnTextResizeListener resizeListener;


    private boolean needsResize = false;

    /**
     * 0 means no cap; the start size is then the original size.
     */
    private float maxTextSize = 0;
    /**
     * Floor in pixels for shrinking; text still too tall at this size is ellipsized.
     */
    private float minTextSize = 20;

    private float lineSpacingMultiplier = 1;
    private float lineSpacingExtra = 0;

    private boolean shrinkToFit = true;
    /**
     * Size each fit starts from. Every setTextSize call overwrites it; onLayout applies the fitted
     * size without it.
     */
    private float originalTextSize;


    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.originalTextSize = getTextSize();
    }

    private int measureTextHeight(CharSequence text, TextPaint paint, int width, float textSize) {
        TextPaint tempTextPaint = new TextPaint(paint);
        tempTextPaint.setTextSize(textSize);

        StaticLayout layout = new StaticLayout(text, tempTextPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);


        return layout.getHeight();
    }

    /**
     * Caps the start size at 45 px. onTextChanged replaces this cap with the original size on the
     * next text change.
     */
    public final void resetMaxTextSize() {
        this.maxTextSize = 45F;
        requestLayout();
        invalidate();
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // Compound padding is left out, so drawables and padding don't count as text room.
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            CharSequence text = getText();
            // Do not resize if the view does not have dimensions or there is no text

            if(text == null || text.length() == 0 || heightLimit <= 0 || widthLimit <= 0 || originalTextSize == 0) {
                super.onLayout(changed, left, top, right, bottom);
                return;
            }

            // Get the text view's paint object
            TextPaint textPaint = getPaint();

            textPaint.getTextSize();

            // Example: original 60 px, cap 45 px, so fitting starts at 45.
            float startTextSize = maxTextSize > 0 ? Math.min(originalTextSize, maxTextSize) : originalTextSize;
            float targetTextSize = startTextSize;


            // Measures the text as displayed after any transformation, not the raw text.
            if (getTransformationMethod() != null) {
                text = getTransformationMethod().getTransformation(text, this);
            }

            // Get the required text height
            int textHeight = measureTextHeight(text, textPaint, widthLimit, targetTextSize);

            // Until we either fit within our text view or we had reached our min text size, incrementally try smaller sizes
            while (((textHeight > heightLimit)) && (targetTextSize > minTextSize)) {
                // Steps down 2 px at a time, clamped to the floor. Example: 45, 43, and so on,
                // then 21 and 20.
                targetTextSize = Math.max(targetTextSize - 2, minTextSize);
                textHeight = measureTextHeight(text, textPaint, widthLimit, targetTextSize);
            }

            if (shrinkToFit && targetTextSize == minTextSize && textHeight > heightLimit) {
                // Cut the last visible line and append an ellipsis
                TextPaint paint = new TextPaint(textPaint);
                paint.setTextSize(targetTextSize);
                StaticLayout layout = new StaticLayout(text, paint, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);

                if(layout.getLineCount() > 0) {
                    // Line at the height limit minus one is the last fully visible line. -1 means
                    // no line fits, and the text is cleared.
                    int lastLine = layout.getLineForVertical(heightLimit) - 1;

                    if(lastLine >= 0) {
                        int start = layout.getLineStart(lastLine);
                        int end = layout.getLineEnd(lastLine);
                        float lineWidth = layout.getLineWidth(lastLine);
                        float ellipseWidth = paint.measureText("...");

                        // Drops characters from the end of that line until it plus "..." fits. It
                        // stops if the line becomes empty.
                        while(widthLimit < (lineWidth + ellipseWidth)) {
                            if( (start >= 0) && ( end > start)) {
                                --end;
                                lineWidth = paint.measureText(text.subSequence(start, (end + 1)).toString());
                            } else {
                                break;
                            }
                        }

                        if(end >= 0) {
                            CharSequence modifiedText = null;
                            if((end + 2) < text.length()) {
                                modifiedText = getText().subSequence(0, (end + 1)) + "...";
                            }
                            else {
                                modifiedText = getText().subSequence(0, end) + "...";
                            }

                            // setText runs onTextChanged, which sets needsResize and restores the
                            // original size. The flag is cleared and the fitted size applied
                            // further down.
                            this.setText(modifiedText);
                            textHeight = measureTextHeight(modifiedText, textPaint, widthLimit, startTextSize);

                            // Shortened text is fitted again from the start size.
                            while(((textHeight > heightLimit)) && (startTextSize > minTextSize)) {
                                startTextSize = Math.max(startTextSize - 2, minTextSize);
                                textHeight = measureTextHeight(modifiedText, textPaint, widthLimit, startTextSize);
                            }
                            targetTextSize = startTextSize;
                        }
                    }
                    else {
                        this.setText("");
                    }
                }
            }

            // In pixels, past the override, so originalTextSize stays the size each fit starts from.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
            setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);

            if (resizeListener != null) {
                OnTextResizeListener listener = resizeListener;
            }

            // Reset the "resize required" flag
            needsResize = false;
        }

        // Let the original OnLayout method do it's work
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only flags the change; the next onLayout refits.
        if (w != oldw || h != oldh) {
            // A size has changed, set the resize flag
            needsResize = true;
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        // Text has changed, set the resize flag
        needsResize = true;

        // Each text change restarts fitting from the original size and makes it the cap.
        if(originalTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
            maxTextSize = originalTextSize;
        }
    }


    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMultiplier = mult;
        lineSpacingExtra = add;
    }


    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        originalTextSize = getTextSize();
    }


    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        originalTextSize = getTextSize();
    }
}
