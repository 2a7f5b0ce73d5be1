package app.geofence;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.selrilia.air.activitysetting.HeightDebug;

@SuppressLint("ClickableViewAccessibility")
public class ImageButtonHitTestListener implements View.OnTouchListener {
    /**
     * The button this instance was built for; its bitmap and size are what each touch is tested
     * against, whatever view v is.
     */
    private final ImageButton imageButton;
    public ImageButtonHitTestListener(ImageButton button) {
        imageButton = button;
    }
    private Bitmap getButtonBitmap(ImageButton button) {
        // Get the button's image drawable and wrap it as a BitmapDrawable.
        Drawable drawable = button.getDrawable();
        // getDrawable() must return a BitmapDrawable, or this cast throws ClassCastException.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable.getCurrent();
        return bitmapDrawable.getBitmap();
    }

    private boolean isPixelOpaque(int x, int y, ImageButton button) {
        Bitmap bitmap = getButtonBitmap(button);
        // Map the touch coordinates (from the button’s coordinate system)
        // to the bitmap’s coordinate system.
        int scaledX = x * bitmap.getWidth() / button.getWidth();
        int scaledY = y * bitmap.getHeight() / button.getHeight();
        // Check the alpha value (0 means transparent).
        int pixel = bitmap.getPixel(scaledX, scaledY);
        return (pixel >> 24 & 0xff) > 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pixel test runs only for DOWN. The flag is set here but never cleared. Returning
        // false leaves the click to the button.
        if((event.getAction() == MotionEvent.ACTION_DOWN)&&isPixelOpaque((int) event.getX(), (int) event.getY(), imageButton))
        {
            HeightDebug.isButtonClicked = true;
        }
        return false;
    }
}
