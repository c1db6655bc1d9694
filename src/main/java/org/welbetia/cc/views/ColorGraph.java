/*
 * Draws three filled, wave-shaped curves in red, green and blue along the bottom of the view. Each
 * setter rebuilds one curve with its own horizontal step, so the three waves spread out at
 * different widths, and then requests a redraw. onDraw moves the origin to just below the bottom
 * edge and clips before drawing, so larger values produce taller waves rising from the bottom.
 * Until a setter is called, each path holds only a moveTo and draws nothing visible.
 */
package org.welbetia.cc.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import org.welbetia.cc.R;

public class ColorGraph extends View {
    private int clipHeight = 600;
    private int offsetX = 300;

    private Path redCurve = new Path(),
                 greenCurve,
                 blueCurve;

    private Paint redPaint,
                  greenPaint,
                  bluePaint;

    public ColorGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        redCurve.moveTo(0, 0);
        redPaint = this.createPaint(R.color.color_graph_red);

        greenCurve = new Path();
        greenCurve.moveTo(0, 0);
        greenPaint = this.createPaint(R.color.color_graph_green);

        blueCurve = new Path();
        blueCurve.moveTo(0, 0);
        bluePaint = this.createPaint(R.color.color_graph_blue);
    }

    private Paint createPaint(int colorId) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(colorId));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(4f);
        return paint;
    }

    /**
     * The height is negative because canvas y grows downward; integer arithmetic gives value 100 a
     * height of -150 and a midpoint of -75. reset drops the earlier moveTo, so the curve starts at
     * (0,0) and runs through five quadratic segments to (10*dx, 0). close then joins it back to
     * the start along the baseline. With dx 300 the curve spans 3000 pixels, far wider than most
     * views, so only the left part falls inside the clip.
     */
    private void buildCurve(Path path, int dx, int value) {
        final int height = (3 * value / 2) * -1;
        path.reset();
        path.quadTo(1 * dx, height, 2 * dx, height / 2);
        path.quadTo(3 * dx, 0, 4 * dx, height / 2);
        path.quadTo(5 * dx, height, 6 * dx, height / 2);
        path.quadTo(7 * dx, 0, 8 * dx, height / 2);
        path.quadTo(9 * dx, height, 10 * dx, 0);
        path.close();
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();

        // Shifting 300 pixels left hides the first part of each wave, and shifting down by the
        // measured height puts y=0 two pixels below the bottom edge.
        canvas.translate(-offsetX, getMeasuredHeight() + 2);
        canvas.clipRect(0, -clipHeight, getMeasuredWidth() + clipHeight, 100 + clipHeight, Region.Op.INTERSECT);
        // Later paths are drawn over earlier ones, so blue covers green and green covers red where
        // they overlap.
        canvas.drawPath(redCurve, redPaint);
        canvas.drawPath(greenCurve, greenPaint);
        canvas.drawPath(blueCurve, bluePaint);

        canvas.restore();
    }

    public void setCurveRed(int value) {
        buildCurve(redCurve, 300, value);
    }

    public void setCurveGreen(int value) {
        buildCurve(greenCurve, 350, value);
    }

    public void setCurveBlue(int value) {
        buildCurve(blueCurve, 400, value);
    }
}
