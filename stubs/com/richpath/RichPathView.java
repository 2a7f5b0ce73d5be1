// Stand-in for tarek360's RichPathView (com.richpath.RichPathView): an ImageView that reads a
// vector drawable's named <path>s (pathData, fillColor, strokeColor, strokeWidth, fillAlpha),
// draws them scaled to fit its centre, finds them by name and passes clicks on a path to the
// path's OnPathClickListener. The drawable comes from setVectorDrawable or the XML attribute
// app:vector.
package com.richpath;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.core.graphics.PathParser;

import com.selrilia.teldevio428.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class RichPathView extends ImageView {
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private final List<RichPath> paths = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float viewportWidth;
    private float viewportHeight;

    public RichPathView(Context context) {
        super(context);
    }

    public RichPathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RichPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RichPathView, defStyleAttr, 0);
        int vector = a.getResourceId(R.styleable.RichPathView_vector, 0);
        a.recycle();
        if (vector != 0) {
            setVectorDrawable(vector);
        }
    }

    public void setVectorDrawable(int resId) {
        paths.clear();
        try (XmlResourceParser parser = getResources().getXml(resId)) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                // Only the vector and path tags are read here, so a group's translate, scale or
                // rotation is never applied to its paths. The library also parses group elements
                // and applies their transforms.
                if ("vector".equals(parser.getName())) {
                    viewportWidth = parser.getAttributeFloatValue(ANDROID, "viewportWidth", 0);
                    viewportHeight = parser.getAttributeFloatValue(ANDROID, "viewportHeight", 0);
                } else if ("path".equals(parser.getName())) {
                    RichPath path = new RichPath(parser.getAttributeValue(ANDROID, "name"),
                            PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID, "pathData")),
                            color(parser, "fillColor"), color(parser, "strokeColor"),
                            parser.getAttributeFloatValue(ANDROID, "strokeWidth", 0));
                    path.setFillAlpha(parser.getAttributeFloatValue(ANDROID, "fillAlpha", 1f));
                    path.attach(this);
                    paths.add(path);
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read vector drawable " + resId, e);
        }
        mapPaths();
        requestLayout();
        invalidate();
    }

    private int color(XmlResourceParser parser, String attr) {
        int ref = parser.getAttributeResourceValue(ANDROID, attr, 0);
        if (ref != 0) {
            return getResources().getColor(ref, null);
        }
        String value = parser.getAttributeValue(ANDROID, attr);
        return value == null ? Color.TRANSPARENT : Color.parseColor(value);
    }

    public RichPath findRichPathByName(String name) {
        for (RichPath path : paths) {
            if (name.equals(path.getName())) {
                return path;
            }
        }
        return null;
    }

    public RichPath[] findAllRichPaths() {
        return paths.toArray(new RichPath[0]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (viewportWidth * density), widthMeasureSpec),
                resolveSize((int) (viewportHeight * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mapPaths();
    }

    /** Fits the viewport into the view, centred, keeping its aspect. */
    private void mapPaths() {
        if (viewportWidth <= 0 || viewportHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / viewportWidth, getHeight() / viewportHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - viewportWidth * scale) / 2, (getHeight() - viewportHeight * scale) / 2);
        for (RichPath path : paths) {
            path.mapToView(matrix, scale);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (RichPath path : paths) {
            path.draw(canvas, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        for (int i = paths.size() - 1; i >= 0; i--) {
            RichPath path = paths.get(i);
            if (path.getOnPathClickListener() != null && contains(path, event.getX(), event.getY())) {
                path.getOnPathClickListener().onClick(path);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private static boolean contains(RichPath path, float x, float y) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        if (!bounds.contains(x, y)) {
            return false;
        }
        Region region = new Region();
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right + 1, (int) bounds.bottom + 1));
        return region.contains((int) x, (int) y);
    }
}
