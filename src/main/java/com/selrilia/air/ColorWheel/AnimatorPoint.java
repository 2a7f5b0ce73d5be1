/*
 * Holds a point whose starting position is kept apart from its movable x and y, plus static
 * helpers that convert pixels to dp and stroke a quadratic curve.
 */
package com.selrilia.air.ColorWheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

class AnimatorPoint extends PointF {
    private float baseX;
    private float baseY;

    public AnimatorPoint(float x, float y) {
        super(x, y);
        this.baseX = x;
        this.baseY = y;
    }

    /*
  像素值按屏幕密度换算成dp值
   */
    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 301 px at density 2 gives 150.5 + 0.5 =
        // 151.
        return (int) (pxValue / scale + 0.5f);
    }
    /*
    用二次贝塞尔曲线连接起点和终点
     */

    public static void drawQuadCurve(List<PointF> points, Canvas canvas, Paint paint) {
        Path path = new Path();
        // The list is read as start, end, control, so it needs at least three points; any beyond
        // the third are ignored.
        PointF startPoint = points.get(0);
        path.moveTo(startPoint.x, startPoint.y);
        PointF endPoint = points.get(1);
        PointF controlPoint = points.get(2);
        path.quadTo(controlPoint.x, controlPoint.y, endPoint.x, endPoint.y);
        canvas.drawPath(path, paint);
    }

    public float getBaseX() {
        return baseX;
    }

    public float getBaseY() {
        return baseY;
    }
}
