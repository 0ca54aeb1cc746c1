package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.widget.ImageView;

import com.nornera.android.core.log.LogTags;

public final class BitmapUtils
{

    private static final String tag = LogTags.getTag(BitmapUtils.class);

    private BitmapUtils()
    {
    }


    /**
     * Decode and sample down a bitmap from a byte array that matches the view width and height.
     *
     * @param rawBitmap    an array containing the raw Bitmap data.
     * @param destView     the destination {@linkplain ImageView}.
     * @param maxWidthPx   the maximum width that the Bitmap is desired to have in pixels.
     * @param maxHeightPx  the maximum height that the Bitmap is desired to have in pixels.
     * @return A decoded Bitmap. If no parameter is given this is a full {@linkplain Bitmap}.
     */
    public static Bitmap decodeSampledBitmap(byte[] rawBitmap, ImageView destView, int maxWidthPx, int maxHeightPx)
    {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // With both limits zero or negative, the image is decoded once at full size and no
        // sampling is applied.
        if (maxWidthPx > 0 || maxHeightPx > 0)
        {

            // First decode with inJustDecodeBounds=true to check dimensions
            options.inJustDecodeBounds = true;
            // This pass only fills outWidth and outHeight; no pixel memory is allocated.
            BitmapFactory.decodeByteArray(rawBitmap, 0, rawBitmap.length, options);

            if (destView != null)
            {
                // A view that is not measured yet reports 0, which drives the limit to 0; a limit
                // of zero or less ends up in full-size decoding.
                maxWidthPx = Math.min(destView.getMeasuredWidth(), maxWidthPx);
                maxHeightPx = Math.min(destView.getMeasuredHeight(), maxHeightPx);
            }

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, maxWidthPx, maxHeightPx);
        }

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        final Bitmap bitmap = BitmapFactory.decodeByteArray(rawBitmap, 0, rawBitmap.length, options);

        return bitmap;

    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int maxWidthPx, int maxHeightPx)
    {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Sampling stays at 1 unless the image exceeds a limit in at least one dimension.
        if (height > maxHeightPx || width > maxWidthPx)
        {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            // If value is greater or equal than 1 then a power of 2 will be calculated, so
            // inSampleSize MUST be always an integer greater or equal than 1.
            while ((halfHeight / inSampleSize) >= maxHeightPx && (halfWidth / inSampleSize) >= maxWidthPx)
            {
                inSampleSize *= 2;
                // Repeated doubling overflows to 0 after 32 steps; resetting to 1 keeps the sample
                // size valid.
                if (inSampleSize == 0)
                {
                    inSampleSize = 1;
                    break;
                }
            }
        }

        return inSampleSize;
    }


    /**
     * Gets the average color of an image. The alpha component is averaged only if the image has alpha.
     * @param source An image from which to get the color information.
     * @return A Color integer.
     */
    public static int getAverageColor(Bitmap source)
    {
        if (source == null)
        {
            return 0x00000000;
        }
        boolean transparent = source.hasAlpha();
        // A zero-area bitmap gives size 0, and the division in the return then throws.
        int size = source.getWidth() * source.getHeight();
        int pixels[] = new int[size];
        long r = 0;
        long g = 0;
        long b = 0;
        long a = 0;
        int col = 0;

        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        for (int y = 0, h = source.getHeight(); y < h; y++)
        {
            for (int x = 0, w = source.getWidth(); x < w; x++)
            {
                col = pixels[x + y * w];
                // Sums are longs, so very large images do not overflow the per-channel totals.
                r += (col >> 16) & 0xFF;
                g += (col >> 8) & 0xFF;
                b += (col) & 0xFF;
                if (transparent)
                {
                    // The unsigned shift yields alpha in 0..255; a signed shift would turn opaque
                    // pixels negative.
                    a += (col >>> 24);
                }
            }
        }
        // Opaque images always get full alpha, whatever their pixel alpha bytes hold.
        return Color.argb(transparent ? (int) (a / size) : 0xff, (int) (r / size), (int) (g / size), (int) (b / size));
    }

    /**
     * Return a text contrasting color given a background color.
     * @param backgroundColor The background color to contrast from the text.
     * @return The adjusted text color.
     */
    @ColorInt
    public static int getContrastingTextColor(@ColorInt int backgroundColor)
    {
        int red = Color.red(backgroundColor);
        int green = Color.green(backgroundColor);
        int blue = Color.blue(backgroundColor);

        // Weighted luma; for example pure red gives 255*299/1000 = 76, under the threshold, so the
        // text is white.
        int brightness = (red * 299 + green * 587 + blue * 114) / 1000;
        // 255 * 0.675 = 172.125, truncated to 172.
        int brightnessTreshold = (int) (255 * 0.675);
        int translucidTextColor = Color.BLACK;

        if (brightness < brightnessTreshold)
        {
            translucidTextColor = Color.WHITE;
        }

        return translucidTextColor;
    }

}
