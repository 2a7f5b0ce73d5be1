/*
 * Draws a text label inside a rounded frame whose outer ring shows a red-green-blue gradient that
 * slides to the right. onSizeChanged builds the gradient, the matrix and the ring paint from the
 * view's width, and onDraw returns early until that has happened. After that, each onDraw moves
 * the gradient and schedules the next frame 100 ms later. It then paints the gradient rounded
 * rect, a filled rounded rect inset inside it and the attribute text in white near the centre.
 */
package com.selrilia.air.drawview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selrilia.teldevio428.R;

@SuppressLint("DrawAllocation")
public class BorderText extends AppCompatTextView {
    private int offset;// 偏移量

    private LinearGradient gradient;// 梯度

    private Matrix matrix;// 使用矩阵改变渐变效果坐标

    private int gradientWidth;// 渐变控件的宽度
    private Paint borderPaint;
    private float borderWidth;
    private int borderColor;
    private String text = "";

    public BorderText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the border width (default 3 px), 1 the fill colour and 2 the text. The other
        // two constructors skip this, so they keep empty text, a zero border width and colour 0,
        // which is fully transparent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BorderText);
        // Without the text attribute the label stays empty.
        if (a.hasValue(2)) text = a.getString(2);
        borderColor = a.getColor(1, Color.parseColor("#011935"));
        borderWidth = a.getDimension(0, 3);
        a.recycle();
        System.out.println("狂啊B" + getWidth());
    }

    public BorderText(Context context) {
        super(context);
        System.out.println("狂啊A" + getWidth());
    }

    public BorderText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //圆环的颜色
    public int[] getCircleColors() {

        return new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.RED};
    }
    public void setCircleColors(int[] mCircleColors){
        System.out.println("狂啊set" + getWidth());
    }
    // 使用canvas画布设置渐变的原理就是在给定的时间内绘制出一个渐变的图片，渐变效果是控制图片的渐变过程来实现的
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        RectF border = new RectF(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
        Rect rec = new Rect();

        // matrix, gradient and borderPaint are all set only in onSizeChanged, so returning here
        // keeps them from being used before the first size is known.
        if (null == matrix) {
            return;
        }

        // The step is gradientWidth/150 in integer math. A 300 px view moves 2 px per frame and
        // wraps once past 600, while a view narrower than 150 px gets a step of 0, so the gradient
        // stands still.
        offset += gradientWidth / 150;

        // 移动矩阵
        if (offset > 2 * gradientWidth) {
            offset = offset - 2 * gradientWidth;
        }

        matrix.setTranslate(offset, 0);
        gradient.setLocalMatrix(matrix);// 把矩阵变换用到渐变对象中，那么渐变产生的图片效果也会相应地发生变换

        // 要在指定时间内改变一次画布中的图像，就等同于在绘制控件上新建画布实现渐变效果。
        postInvalidateDelayed(100);// 在延迟的时间后重新刷新控件
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(borderColor);

        borderPaint.setColor(borderColor);
        fillPaint.setAntiAlias(true);
        Paint textPaint = new Paint();
        // The text size is a fifth of the width, e.g. 60 px for a 300 px view. The bounds measured
        // next are used to centre the string.
        textPaint.setTextSize(getWidth()/5);
        textPaint.getTextBounds(text, 0, text.length(), rec);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        // Both rects use a corner radius of 57. The gradient rect shows only as a ring borderWidth
        // wide, because the inset fill is drawn over it.
        canvas.drawRoundRect(rect, 57,57,borderPaint);
        canvas.drawRoundRect(border,57,57,fillPaint);
        // x centres the measured text width using integer division. Adding a quarter of the text
        // height to the midline lowers the baseline so the glyphs sit near the vertical middle.
        canvas.drawText(text,getWidth()/2-rec.width()/2, getHeight()/2+rec.height()/4, textPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 获取控件的宽度
        gradientWidth = w == 0 ? getMeasuredWidth() : w;
        // getPaint() returns the TextView's own paint, so the gradient shader set below is placed
        // on that paint.
        borderPaint = getPaint();
        // 创建线性梯度
        gradient = new LinearGradient(-gradientWidth, 0, 0, 0,
                new int[]{Color.RED, Color.GREEN, Color.BLUE,
                        Color.rgb(255, 0, 128)}, null, Shader.TileMode.CLAMP);
        borderPaint.setShader(gradient);
        borderPaint.setColor(Color.BLACK);
        // 初始化一个矩阵，对线性梯度进行基于矩阵变换
        matrix = new Matrix();
    }
}
