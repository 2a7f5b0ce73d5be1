package app.ui.common.image;

import android.graphics.Bitmap;

public class BitmapScaler {

    /** A copy of src stretched to newWidth x newHeight px (at least 1 px each way). */
    public static Bitmap scale(Bitmap src, float newWidth, float newHeight) {
        return Bitmap.createScaledBitmap(src, Math.max(1, (int) newWidth), Math.max(1, (int) newHeight), true);
    }
}
