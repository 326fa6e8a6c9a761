package de.belmevan.milebox.milebox2.mgframework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image inside the largest circle centred in the view; the background
 * is drawn as usual.
 */
public class CircularImageView extends ImageView {

    private final Path mCircle = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mCircle.reset();
        // Recomputed on each size change. E.g. 200x100 gives radius 50 centred at (100, 50).
        mCircle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // Clipping before super.onDraw limits only the image. The background is drawn before
        // onDraw and stays unclipped.
        canvas.clipPath(mCircle);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
