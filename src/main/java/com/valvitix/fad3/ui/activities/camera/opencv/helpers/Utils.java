/*
 * Shrinks and straightens camera JPEGs in place. The image header is read first to get the size,
 * and the EXIF orientation decides the turn. A power-of-two sampled decode and one matrix pass
 * then build the bitmap that overwrites the file.
 */
package com.valvitix.fad3.ui.activities.camera.opencv.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Picture helpers of the capture screens.
 */
public class Utils {

    private static final String TAG = "opencv.Utils";
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Recompresses the JPEG at path in place: at most 1280 px on its longest side, turned upright
     * as its EXIF orientation says, at quality 80. A file already within that size and upright, a
     * missing or an unreadable one is left as it is; it never throws.
     */
    public static void compressImage(String path) {
        try {
            if (path == null || !new File(path).exists()) {
                return;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            // BitmapFactory leaves the bounds unset for data it can't read as an image, so such a
            // file is skipped.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return;
            }
            int longest = Math.max(bounds.outWidth, bounds.outHeight);
            int degrees = exifDegrees(path);
            if (longest <= MAX_SIDE && degrees == 0) {
                // Already small and upright: compressing again would only lose quality.
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size while the halved size still reaches 1280, so the decode
            // never falls below the target. For example, 4000 px gives a sample of 2 and about
            // 2000 px, and the matrix then scales by 0.64.
            while (longest / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null) {
                return;
            }

            Matrix matrix = new Matrix();
            float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
            // The scale only ever shrinks; a small image that is only turned keeps its size.
            if (scale < 1f) {
                matrix.postScale(scale, scale);
            }
            if (degrees != 0) {
                matrix.postRotate(degrees);
            }
            // This is identity when the sampled decode already lands on 1280 and no turn is
            // needed, for example 2560 px sampled by 2. The decoded bitmap is then written as it
            // is.
            Bitmap result = matrix.isIdentity() ? bitmap
                    : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            // Opening the stream truncates the original file, so it has to come after both
            // decodes.
            FileOutputStream out = new FileOutputStream(path);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
                out.flush();
            } finally {
                out.close();
            }
            // Only a separate scaled copy is recycled here; the decoded bitmap is always recycled
            // after it.
            if (result != bitmap) {
                result.recycle();
            }
            bitmap.recycle();
        } catch (Exception e) {
            Log.e(TAG, "compressImage: " + e.getMessage());
        }
    }

    /**
     * Maps the EXIF orientation to clockwise degrees. Mirrored orientations and any read error
     * count as 0.
     */
    private static int exifDegrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
