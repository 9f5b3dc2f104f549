/*
 * Stand-in for the Face client library's com.microsoft.projectoxford.face.FaceServiceRestClient,
 * the client of the remote Face service. There is no service to call here (nothing is sent to
 * the endpoint): the answers are computed on the device from the images given.
 * - detect: an image that decodes to a non-empty bitmap gives one face, whose id is derived from
 *   the image bytes (UUID.nameUUIDFromBytes); anything else gives no face. The client keeps a
 *   16x16 grey thumbnail of each image it found a face in, as the service keeps detected faces.
 * - verify: the confidence is the correlation of the two thumbnails' grey levels, from 0 (unlike
 *   or inverse) to 1 (the same picture); isIdentical when it reaches 0.5. An id this client
 *   didn't detect is an error.
 */
package com.microsoft.projectoxford.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.microsoft.projectoxford.face.contract.Face;
import com.microsoft.projectoxford.face.contract.VerifyResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FaceServiceRestClient implements FaceServiceClient {

    private static final int SIDE = 16;
    private static final double IDENTICAL_THRESHOLD = 0.5;

    private final Map<UUID, double[]> faces = new HashMap<>();

    /**
     * Nothing is connected: the answers are computed here.
     */
    public FaceServiceRestClient(String endpoint, String subscriptionKey) {
    }

    @Override
    public Face[] detect(InputStream image, boolean returnFaceId, boolean returnFaceLandmarks,
                         FaceAttributeType[] returnFaceAttributes) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = image.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        byte[] bytes = out.toByteArray();
        Bitmap bitmap = bytes.length > 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return new Face[0];
        }
        Face face = new Face();
        face.faceId = UUID.nameUUIDFromBytes(bytes);
        double[] grey = greyThumbnail(bitmap);
        synchronized (faces) {
            faces.put(face.faceId, grey);
        }
        return new Face[]{face};
    }

    @Override
    public VerifyResult verify(UUID faceId1, UUID faceId2) {
        double[] a;
        double[] b;
        synchronized (faces) {
            a = faces.get(faceId1);
            b = faces.get(faceId2);
        }
        if (a == null || b == null) {
            throw new IllegalArgumentException("Face not found: " + (a == null ? faceId1 : faceId2));
        }
        VerifyResult result = new VerifyResult();
        result.confidence = similarity(a, b);
        result.isIdentical = result.confidence >= IDENTICAL_THRESHOLD;
        return result;
    }

    private static double[] greyThumbnail(Bitmap bitmap) {
        Bitmap small = Bitmap.createScaledBitmap(bitmap, SIDE, SIDE, true);
        double[] grey = new double[SIDE * SIDE];
        for (int y = 0; y < SIDE; y++) {
            for (int x = 0; x < SIDE; x++) {
                int pixel = small.getPixel(x, y);
                grey[y * SIDE + x] = 0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel);
            }
        }
        return grey;
    }

    /**
     * Pearson correlation of the grey levels, clamped to [0, 1]. A flat image has no pattern to
     * correlate, so two of them compare by their brightness alone.
     */
    private static double similarity(double[] a, double[] b) {
        double meanA = 0;
        double meanB = 0;
        for (int i = 0; i < a.length; i++) {
            meanA += a[i];
            meanB += b[i];
        }
        meanA /= a.length;
        meanB /= b.length;
        double cov = 0;
        double varA = 0;
        double varB = 0;
        for (int i = 0; i < a.length; i++) {
            cov += (a[i] - meanA) * (b[i] - meanB);
            varA += (a[i] - meanA) * (a[i] - meanA);
            varB += (b[i] - meanB) * (b[i] - meanB);
        }
        if (varA < 1e-9 || varB < 1e-9) {
            return varA < 1e-9 && varB < 1e-9 ? 1 - Math.abs(meanA - meanB) / 255 : 0;
        }
        return Math.max(0, Math.min(1, cov / Math.sqrt(varA * varB)));
    }
}
