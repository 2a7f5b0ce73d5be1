// Stand-in for tarek360's RichPath (com.richpath.RichPath): one named path of a vector drawable,
// held in its view's coordinates, with its own fill and stroke that the view draws.
package com.richpath;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;

/**
 * Only the end of the trim is honoured here. The library's RichPath also offers trimPathStart and
 * trimPathOffset.
 */
public class RichPath extends Path {
    private final String name;
    private final Path source;
    /**
     * Fixed once the path is built. This stub has no setStrokeWidth, while the library's RichPath
     * lets the stroke width be changed and animated.
     */
    private final float strokeWidth;
    private int fillColor;
    private int strokeColor;
    private float fillAlpha = 1f;
    private float trimPathEnd = 1f;
    private float scale = 1f;
    private OnPathClickListener onPathClickListener;
    private RichPathView view;

    public interface OnPathClickListener {
        void onClick(RichPath richPath);
    }

    RichPath(String name, Path source, int fillColor, int strokeColor, float strokeWidth) {
        super(source);
        this.name = name;
        this.source = source;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public String getName() {
        return name;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        changed();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        changed();
    }

    /** 0 hides the fill, 1 shows the fill colour as it is. */
    public void setFillAlpha(float fillAlpha) {
        this.fillAlpha = fillAlpha;
        changed();
    }

    /** The drawn share of the path, from its start: 0 nothing, 1 the whole path. */
    public void setTrimPathEnd(float trimPathEnd) {
        this.trimPathEnd = trimPathEnd;
        changed();
    }

    public void setOnPathClickListener(OnPathClickListener onPathClickListener) {
        this.onPathClickListener = onPathClickListener;
    }

    OnPathClickListener getOnPathClickListener() {
        return onPathClickListener;
    }

    void attach(RichPathView view) {
        this.view = view;
    }

    /** Maps the drawable's path into the view by the given matrix (uniform scale plus offset). */
    void mapToView(Matrix matrix, float scale) {
        source.transform(matrix, this);
        this.scale = scale;
    }

    void draw(Canvas canvas, Paint paint) {
        Path shape = this;
        if (trimPathEnd < 1f) {
            shape = new Path();
            PathMeasure measure = new PathMeasure(this, false);
            float total = 0;
            do {
                total += measure.getLength();
            } while (measure.nextContour());
            float left = total * Math.max(0f, trimPathEnd);
            measure = new PathMeasure(this, false);
            do {
                float length = Math.min(left, measure.getLength());
                measure.getSegment(0, length, shape, true);
                left -= length;
            } while (left > 0 && measure.nextContour());
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(withAlpha(fillColor, fillAlpha));
        canvas.drawPath(shape, paint);
        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth * scale);
            paint.setColor(strokeColor);
            canvas.drawPath(shape, paint);
        }
    }

    private static int withAlpha(int color, float alpha) {
        int a = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha)));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    private void changed() {
        if (view != null) {
            view.invalidate();
        }
    }
}
