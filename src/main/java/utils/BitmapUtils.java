package utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes a drawable resource sampled down by a whole factor, to no less than about the given
     * size.
     */
    public static Bitmap decodeSampledBitmap(int resId, int width, int height, Resources resources) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        // The smaller ratio keeps both sides at least the asked size: 2000x1000 for 500x500 gives
        // 2. A size of 0 counts as 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(width, 1),
                options.outHeight / Math.max(height, 1)));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resId, options);
    }
}
