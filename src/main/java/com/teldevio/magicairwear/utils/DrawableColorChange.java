/*
 * Every method builds its result from the drawables and colour resource ids passed in, and
 * resolves those ids through the context stored at construction.
 */
package com.teldevio.magicairwear.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Recolours the button art: a tint by colour resource, a top-to-bottom gradient kept inside the
 * drawable's opaque pixels, and the normal/pressed/selected state list.
 */
public class DrawableColorChange {
    private Context context;

    public DrawableColorChange(Context context) {
        this.context = context;
    }

    public Drawable changeColorById(int drawableId, int colorId) {
        // mutate gives this drawable its own state, so the filter does not carry over to other
        // drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableId).mutate();
        // SRC_IN keeps each pixel's alpha and replaces its colour, so the shape is kept and
        // transparent pixels stay transparent.
        drawable.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(colorId), PorterDuff.Mode.SRC_IN));
        return drawable;
    }

    public Bitmap toGradient(Drawable drawable, int startColorId, int endColorId) {
        // The drawable must report a positive intrinsic width and height; a drawable with no
        // intrinsic size reports -1, and createBitmap then fails.
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        Paint paint = new Paint();
        // The gradient runs from the start colour at y = 0 down to the end colour at y = h.
        paint.setShader(new LinearGradient(0, 0, 0, h, context.getResources().getColor(startColorId),
                context.getResources().getColor(endColorId), Shader.TileMode.CLAMP));
        // SRC_IN over the drawn bitmap paints the gradient only where the drawable left opaque
        // pixels, keeping their alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, w, h, paint);
        return bitmap;
    }

    public Drawable addStateDrawable(Context context, Drawable normal, Drawable pressed, Drawable selected) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state that matches, so pressed wins over selected, and
        // the empty set added last matches every other state.
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{android.R.attr.state_selected}, selected);
        states.addState(new int[]{}, normal);
        return states;
    }
}
