/*
 * Shows its image with a moving colour fill composited onto it. The bitmap from the attribute or
 * from setBackground is XORed onto what the image view drew. A full-view rect is then drawn behind
 * the result, filled with a sliding red-green-blue-magenta gradient or with a solid theme colour.
 * onSizeChanged creates the gradient, matrix, bounds and transfer modes and picks the shader, and
 * onDraw adds nothing until that has run. Each onDraw composites, shifts the gradient for the next
 * frame and asks for a redraw 60 ms later.
 */
package com.selrilia.air.drawview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.util.LogUtil;
import com.selrilia.teldevio428.R;

public class ChromaImg extends AppCompatImageView {
    private LinearGradient gradient;//梯度
    private Matrix matrix;  //使用矩阵改变渐变效果坐标
    private int viewWidth; //控件的宽度
    private int offset;//渐变的偏移量
    private Paint paint = new Paint();
    private Rect bounds;
    private Bitmap bgBitmap ;
    private PorterDuffXfermode xferXor;
    private PorterDuffXfermode xferDstOver;
    private int themeColor;
    public ChromaImg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    public ChromaImg(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChromaImg);
        // Index 0 holds the drawable to composite, and -1 is the fallback when it is absent.
        int showDrawableId = a.getResourceId(0, -1);
        bgBitmap = BitmapFactory.decodeResource(getResources(), showDrawableId);
        a.recycle();
    }

    public ChromaImg(Context context) {
        super(context);
    }

    /**
     * Rasterises a drawable at its intrinsic size. An opaque drawable gets RGB_565, which has no
     * alpha, and any other gets ARGB_8888 so its transparency reaches the XOR step in onDraw.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        // A drawable without an intrinsic size (-1, e.g. a plain colour) becomes one pixel, which
        // onDraw stretches over the bounds; createBitmap rejects zero or negative dimensions.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        System.out.println("Drawable转Bitmap");
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first onSizeChanged there is no matrix, gradient, bounds or transfer mode, so
        // only the image view's own drawing appears.
        if (null == matrix) {
            return;
        }

        // The step is width/100 for widths over 100 and width/30 otherwise, in integer math. A
        // 1000 px view moves 10 px and wraps past 2000, a 60 px view moves 2 px, and below 30 px
        // the step is 0.
        if (viewWidth > 100) {
            offset += viewWidth / 100;
        } else {
            offset += viewWidth / 30;
        }
        if (offset > 2 * viewWidth) {
            offset = offset - 2 * viewWidth;
        }
        // The bitmap is XORed onto what super.onDraw drew; the DST_OVER fill then only shows where
        // the result is still transparent. Without a bitmap (e.g. no drawable attribute) only the
        // fill is drawn.
        paint.setXfermode(xferXor);
        Rect rect_ost = new Rect();
        if (bgBitmap != null) {
            // The whole bitmap is the source rect, and it is scaled to fill the view bounds.
            rect_ost.set(0,0,bgBitmap.getWidth(),bgBitmap.getHeight());
            canvas.drawBitmap(bgBitmap,rect_ost,bounds,paint);
        }
        paint.setXfermode(xferDstOver);
        canvas.drawRect(bounds,paint);
        // 移动矩阵，达到渐变滚动的效果
        matrix.setTranslate(offset, 0);
        // The translation is set after drawing, so it takes effect on the next frame.
        gradient.setLocalMatrix(matrix);
        postInvalidateDelayed(60);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // If the new width is 0, the measured width is used instead.
        viewWidth = w == 0 ? getMeasuredWidth() : w;
        //设置抗锯齿
        paint.setAntiAlias(true);
        // 创建线性梯度
        gradient = new LinearGradient(-viewWidth*2.7f, 0, 0, 0,
                new int[]{ Color.RED, Color.GREEN, Color.BLUE,
                        Color.rgb(255, 0, 255)}, null, Shader.TileMode.CLAMP);
        // Theme colour 0 selects the gradient, and any other value replaces the shader with that
        // solid colour. Repeating the choice here keeps a setColorBg call made before the first
        // size change.
        if (themeColor == 0) {
            paint.setShader(gradient);
            LogUtil.logInfo("ChromaImg", "setShader-currentThemeColor"+gradient);
        } else {
            paint.setShader(null);
            paint.setColor(themeColor);
            LogUtil.logInfo("ChromaImg", "currentThemeColor"+themeColor);
        }
        // 初始化一个矩阵，对线性梯度进行基于矩阵变换
        matrix = new Matrix();
        LogUtil.logInfo("ChromaImg", "onSizeChanged" + viewWidth);
        bounds = new Rect();
        // The bounds cover the full view and serve both as the bitmap target and as the fill rect.
        bounds.set(0,0,getWidth(),getHeight());
        xferXor = new PorterDuffXfermode(PorterDuff.Mode.XOR);
        xferDstOver = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        // Each non-null background replaces the bitmap composited in onDraw, while null keeps the
        // previous one.
        if (background != null)
        bgBitmap = drawableToBitmap(background);
    }

    /**
     * Makes the same choice as onSizeChanged. If this is called with 0 before the first size
     * change, gradient is still null, so the shader stays empty until onSizeChanged sets it.
     */
    public void setColorBg(int themeColor) {
        this.themeColor = themeColor;
        if (themeColor == 0) {
            paint.setShader(gradient);
            LogUtil.logInfo("ChromaImg", "setShader" + themeColor);
        } else {
            paint.setShader(null);
            paint.setColor(themeColor);
            LogUtil.logInfo("ChromaImg", "themeColor" + themeColor);
        }
    }
}
