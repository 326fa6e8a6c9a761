/*
 * Draws a speed gauge: a grey 270-degree track and, on top of it, a coloured arc whose sweep is
 * the speed's share of MAX_SPEED. onSpeedChanged only stores the speed and invalidates, so the
 * next onDraw recomputes the square bounds and draws both arcs.
 */
package de.belmevan.milebox.milebox2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import de.belmevan.milebox.R;

/**
 * A gauge: an open ring of 270 degrees whose filled part shows the current speed, full at
 * MAX_SPEED km/h.
 */
public class Speedometer extends View {

    private static final int MAX_SPEED = 200;
    /**
     * Canvas angles run clockwise from three o'clock, so 135 starts at the lower left and a
     * 270-degree sweep ends at the lower right (405, i.e. 45), leaving the bottom quarter open.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSpeedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mSpeed;

    public Speedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width is 10 dp, converted to pixels for the screen's density.
        float stroke = 10 * getResources().getDisplayMetrics().density;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.LTGRAY);
        mSpeedPaint.setStyle(Paint.Style.STROKE);
        mSpeedPaint.setStrokeWidth(stroke);
        mSpeedPaint.setColor(ContextCompat.getColor(context, R.color.speedometer_green));
    }

    /**
     * @param speed in km/h; values above MAX_SPEED fill the whole ring
     */
    public void onSpeedChanged(int speed) {
        mSpeed = speed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the arc's path, so the bounds are inset by half its width;
        // without this the outer half of the ring would be clipped at the view's edge.
        float inset = mTrackPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        mBounds.set(inset, inset, size - inset, size - inset);
        // Centres the square in a view that is not square, e.g. 300 x 200 gives size 200 and a
        // horizontal shift of 50.
        mBounds.offset((getWidth() - size) / 2, (getHeight() - size) / 2);
        canvas.drawArc(mBounds, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);
        // Clamped to 0..1, e.g. 50 km/h gives 0.25 and a sweep of 67.5 degrees; a negative speed
        // draws no arc.
        float part = Math.max(0, Math.min(mSpeed, MAX_SPEED)) / (float) MAX_SPEED;
        canvas.drawArc(mBounds, START_ANGLE, SWEEP_ANGLE * part, false, mSpeedPaint);
    }
}
