package ru.valvonex.client.view.widget.images.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

/**
 * A simple subclass of {@link ImageWorker} that resizes images given a target width
 * and height. Useful for when the input images might be too large to simply load directly into
 * memory.
 */
public class ImageResizer extends ImageWorker {
    private static final String TAG = "ImageResizer";
    protected int mImageWidth;
    protected int mImageHeight;


    /**
     * Metod Constructor
     *
     * @param context
     */
    public ImageResizer(Context context) {
        super(context);
        init(context);
    }

    private static BitmapFactory.Options sDefaultOptions;

    /**
     * default decoding options
     *
     * @param context
     */
    private void init(Context context) {
        // The defaults are built once per process, so inTargetDensity comes from the first
        // context's display.
        if (sDefaultOptions == null) {
            sDefaultOptions = new BitmapFactory.Options();
            sDefaultOptions.inDither = true;
            sDefaultOptions.inScaled = true;
            /* images are treated as 160 dpi and scaled to the screen density */
            sDefaultOptions.inDensity = 160;
            sDefaultOptions.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        }
    }

    /**
     * @param data
     * @return always null, subclasses do the actual work
     */
    @Override
    protected Bitmap processBitmap(Object data, ImageFetcher.ImageFetcherCallback callback) {
        return null;
    }

    /**
     * Decodes and samples down a bitmap from a stream to the requested width and height.
     * Decoding errors are logged and null is returned.
     */
    public static Bitmap decodeSampledBitmapFromStream(InputStream in, ImageFetcher.ImageFetcherCallback callback)
            throws IOException {
        InputStream temp_in = null, temp_in_one = null;
        Bitmap bitmap = null;

        // The whole response is buffered because the data is decoded twice, once for bounds and
        // once for pixels, and the network stream cannot be rewound. Peak memory is the full
        // compressed size. IOExceptions here propagate to the caller.
        ByteArrayOutputStream baos = toByteArrayStream(in);
        in.close();

        try {
            BitmapFactory.Options options = null;
            if (callback != null) {
                options = callback.getOptions();
            }

            byte[] inputArray = baos.toByteArray();
            temp_in = new ByteArrayInputStream(inputArray);
            if (options == null) {
                // inJustDecodeBounds and inSampleSize are written into whichever options object is
                // used. That is either the shared static defaults or the callback's own instance,
                // so the values stay there afterwards.
                options = sDefaultOptions;
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(temp_in, null, options);
            // Resets any sample size left over from an earlier decode with the same options
            // object.
            options.inSampleSize = 1;

            if (callback != null && callback.compressToRecommendedSize()) {
                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options,
                        callback.getReqSize() == null ? 0 : callback.getReqSize().x,
                        callback.getReqSize() == null ? 0 : callback.getReqSize().y);
            }

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;

            temp_in_one = new ByteArrayInputStream(inputArray);
            bitmap = BitmapFactory.decodeStream(temp_in_one, null, options);

        } catch (Exception e) {
            // Any decode failure is logged and null is returned.
            L.e(e);
        } finally {
            // prevent leak
            if (temp_in_one != null) temp_in_one.close();
            if (temp_in != null) temp_in.close();
        }

        return bitmap;
    }

    /**
     * write stream to ByteArrayOutputStream;
     *
     * @param in input stream;
     * @return byte array stream;
     * @throws IOException
     */
    private static ByteArrayOutputStream toByteArrayStream(InputStream in) throws IOException {
        final ByteArrayOutputStream
                baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[ImageFetcher.IO_BUFFER_SIZE];
        int len;
        while ((len = in.read(buffer)) > -1) {
            baos.write(buffer, 0, len);
        }
        // Closing a ByteArrayOutputStream has no effect; its bytes stay readable.
        baos.close();

        return baos;
    }

    /**
     * Calculates inSampleSize for the requested size; a non-positive requested size
     * is replaced by the display size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        final Point point = BaseUtils.getDisplaySize();

        int inSampleSize = 1;
        // A requested side of 0 or less is replaced by the matching display side.
        if (reqWidth <= 0) reqWidth = point.x;
        if (reqHeight <= 0) reqHeight = point.y;

        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            // Either ratio can round to 0, for example width 100 against a requested 1000. Then
            // the minimum is 0, and the loop below divides by zero, gets Infinity and increments
            // to at least 1. Example: 8000x1000 against 1000x500 gives ratios 8 and 2, so 2.
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large, so keep increasing inSampleSize until
            // the pixel count is below twice the requested one.
            final float totalPixels = width * height;

            // In the example the cap is 1000*500*2 = 1,000,000 pixels.
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // In the example, 8,000,000/4 = 2,000,000 exceeds the cap, so the size grows to 3.
            // Then 8,000,000/9 ≈ 889,000 stops the loop. This only runs when one side exceeds the
            // request; otherwise the result stays 1.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;

    }

}
