package de.belmevan.milebox.milebox2.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single-line TextView whose text size shrinks until the text fits its width; the size from the
 * layout is the largest used.
 */
public class AutoScaleTextView extends TextView {

    private float mMaxTextSize;
    private final Paint mMeasurePaint = new Paint();

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The superclass constructor has already applied the layout's text size, so this is the
        // upper bound, in pixels.
        mMaxTextSize = getTextSize();
        setSingleLine();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the width limits a single line, so a change in height needs no refit.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }

    private void refitText(String text, int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before the first layout (and while the superclass constructor sets the text) there is no
        // width to fit.
        if (available <= 0 || mMaxTextSize <= 0) {
            return;
        }
        float size = mMaxTextSize;
        // Trial sizes go on a copy, so the view's own paint and layout change only once, below.
        mMeasurePaint.set(getPaint());
        mMeasurePaint.setTextSize(size);
        // Steps down 1 px at a time and stops at 1 px even if the text still overflows.
        while (size > 1 && mMeasurePaint.measureText(text) > available) {
            size--;
            mMeasurePaint.setTextSize(size);
        }
        // Pixels, because getTextSize() returned pixels; the default unit (sp) would scale the
        // size a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
